package com.obmero.ecc.elasticsearchutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obmero.stubs.elasticsearch.EmbeddedElasticsearch;

public class ElasticSearchIndexerImplTest {

	@BeforeClass
	public static void startServer() throws Exception {
		EmbeddedElasticsearch.startShared();
	}

	private static long millis(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}

	@Test
	public void dailyIndicesOfTheRangeElseTheAlias() throws Exception {
		assertTrue(ElasticSearchIndexerImpl.isconnected());
		for (String index : new String[] { "itoss_2020-03-01", "itoss_2020-03-02", "itoss_2020-03-05", "itoss_syslog_2020-03-02" }) {
			if (!ElasticSearchIndexerImpl.indexExists(index)) {
				ElasticSearchIndexerImpl.createIndex(index);
			}
		}
		ElasticSearchIndexerImpl.createIndex("itoss_2020-03-01"); // exists: no error
		assertArrayEquals(new String[] { "itoss_2020-03-01", "itoss_2020-03-02" }, ElasticSearchIndexerImpl
				.getItossIndicesFromDate(millis("2020-02-28 10:00:00") + "", millis("2020-03-04 23:59:59") + ""));
		// the text form, as the alarm log passes it when it cannot parse a time
		assertArrayEquals(new String[] { "itoss_2020-03-01", "itoss_2020-03-02" },
				ElasticSearchIndexerImpl.getItossIndicesFromDate(null, "2020-03-04 00:00:00"));
		assertArrayEquals(new String[] { "itoss" },
				ElasticSearchIndexerImpl.getItossIndicesFromDate(millis("2020-03-03 00:00:00") + "", millis("2020-03-03 23:00:00") + ""));
		assertArrayEquals(new String[] { "itoss_syslog_2020-03-02" },
				ElasticSearchIndexerImpl.getItossSysLogIndicesFromDate("2020-03-02 08:00:00", "2020-03-02 09:00:00"));

		// the fallback name is an alias of the daily indices; strings are keywords
		IndexRequest doc = new IndexRequest("itoss_2020-03-05").source("MonitorId", "M-1", "LogTime", "2020-03-05T01:02:03.000Z")
				.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
		ElasticSearchIndexerImpl.getIndexImpl().getClient().index(doc, RequestOptions.DEFAULT);
		SearchResponse r = ElasticSearchIndexerImpl.getIndexImpl().getClient().search(new SearchRequest("itoss")
				.source(new SearchSourceBuilder().query(QueryBuilders.termQuery("MonitorId", "M-1"))), RequestOptions.DEFAULT);
		assertEquals(1, r.getHits().getTotalHits().value);
		Map<String, Object> mapping = ElasticSearchIndexerImpl.getIndexImpl().getClient().indices()
				.getMapping(new org.elasticsearch.client.indices.GetMappingsRequest().indices("itoss_2020-03-05"), RequestOptions.DEFAULT)
				.mappings().get("itoss_2020-03-05").getSourceAsMap();
		assertTrue(mapping.toString().contains("MonitorId={type=keyword}"));
	}

	@Test
	public void scrollIteratorYieldsEveryPageOnce() throws Exception {
		String index = "itoss_scroll_test";
		if (!ElasticSearchIndexerImpl.indexExists(index)) {
			ElasticSearchIndexerImpl.createIndex(index);
		}
		for (int i = 0; i < 5; i++) {
			ElasticSearchIndexerImpl.getIndexImpl().getClient().index(new IndexRequest(index).id("s" + i).source("MonitorId", "S")
					.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
		}
		SearchRequest scrolled = new SearchRequest(index).scroll(new TimeValue(60000)).source(new SearchSourceBuilder().size(2));
		SearchResponse response = ElasticSearchIndexerImpl.getIndexImpl().getClient().search(scrolled, RequestOptions.DEFAULT);
		SearchHitScrollIterator it = new SearchHitScrollIterator(ElasticSearchIndexerImpl.getIndexImpl().getClient(), response);
		int pages = 0, hits = 0;
		while (it.hasNext()) {
			SearchHit[] page = it.next();
			pages++;
			hits += page.length;
		}
		assertEquals(3, pages);
		assertEquals(5, hits);

		// no scroll: the first page only
		response = ElasticSearchIndexerImpl.getIndexImpl().getClient()
				.search(new SearchRequest(index).source(new SearchSourceBuilder().size(2)), RequestOptions.DEFAULT);
		it = new SearchHitScrollIterator(ElasticSearchIndexerImpl.getIndexImpl().getClient(), response);
		assertEquals(2, it.next().length);
		assertFalse(it.hasNext());
	}
}
