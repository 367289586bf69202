/*
 * Builds two syslog reports from Elasticsearch syslog indices. getStaticSysLog counts today's
 * documents per level and per ip with terms aggregations, and writes them into the map and list
 * the caller passes in. getSysLog runs two searches over the same indices and time range. The
 * first returns one page of hits, turned into five-column rows in the caller's list. The second
 * has no paging and supplies the total hit count, which is the return value. Both methods are
 * static and keep no state between calls.
 */
package com.obmero.ecc.report.elasticsearch;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.UnmappedTerms;
import org.elasticsearch.search.builder.SearchSourceBuilder;

/**
 * syslog动态报表
 */
public class ElasticSearchSyslog  {

	
	
	public static void getStaticSysLog(ElasticSearchIndexerImpl indexer, Map<String, Integer> levels,
			List<String> ips) {


		try {
			// Today's bounds come from the JVM's default time zone: the calendar is first set to
			// 00:00:00.000 of the current day.
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);// 控制时
			calendar.set(Calendar.MINUTE, 0);// 控制分
			calendar.set(Calendar.SECOND, 0);// 控制秒
			calendar.set(Calendar.MILLISECOND, 0);
			Date begin = calendar.getTime();// 得到开始时间点

			// The same calendar is moved to 23:59:59.999, so both bounds fall on one day; begin
			// was already copied out as its own Date.
			calendar.set(Calendar.HOUR_OF_DAY, 23);// 控制时
			calendar.set(Calendar.MINUTE, 59);// 控制分
			calendar.set(Calendar.SECOND, 59);// 控制秒
			calendar.set(Calendar.MILLISECOND, 999);
			Date end = calendar.getTime();// 得到结束时间点

			// Indices are picked from the two bounds given as epoch-millisecond strings.
			String[] indices = ElasticSearchIndexerImpl.getItossSysLogIndicesFromDate(begin.getTime() + "", end.getTime() + "");

			/** 根据级别动态报表 */

			SearchRequest searchRequest = new SearchRequest(indices);
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			// The range is the query, so the level counts below cover only today.
			sourceBuilder.query(QueryBuilders.rangeQuery("CreatedDateTime").from(begin.getTime()).to(end.getTime()));
			// A terms aggregation with no size set returns Elasticsearch's default of ten buckets,
			// so only the ten most frequent levels are counted.
			sourceBuilder.aggregation(AggregationBuilders.terms("levels").field("levels"));
			searchRequest.source(sourceBuilder);
			SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);

			Map<String, Aggregation> aggMap = response.getAggregations().asMap();

			Object aggregation = aggMap.get("levels");

			// Only string-term results are read; any other aggregation type leaves the levels map
			// as it was.
			if (!(aggregation instanceof UnmappedTerms)) {
				if (aggregation instanceof ParsedStringTerms) {
					ParsedStringTerms levelTerms = (ParsedStringTerms) aggMap.get("levels");
					List<?> buckets = levelTerms.getBuckets();
					for (Object levelObject : buckets) {
						Terms.Bucket levelBucket = (Terms.Bucket) levelObject;
						String level = levelBucket.getKeyAsString();
						int count = (int) levelBucket.getDocCount();
						// put overwrites any count already in the caller's map for that level; for
						// example, bucket "err" with 12 documents gives levels.put("err", 12).
						levels.put(level, count);
					}
				}
			}

			/** 根据ip动态报表 */

			SearchRequest ipRequest = new SearchRequest(indices);
			SearchSourceBuilder ipSource = new SearchSourceBuilder();
			// As with the level query, the ip counts cover only today.
			ipSource.query(QueryBuilders.rangeQuery("CreatedDateTime").from(begin.getTime()).to(end.getTime()));
			// Same default bucket limit as the level query: at most ten ips, the most frequent
			// first.
			ipSource.aggregation(AggregationBuilders.terms("ip").field("ip"));
			ipRequest.source(ipSource);
			response = indexer.getClient().search(ipRequest, RequestOptions.DEFAULT);
			
			Map<String, Aggregation> ipAggMap = response.getAggregations().asMap();
			
			aggregation = ipAggMap.get("ip");
			if (!(aggregation instanceof UnmappedTerms)) {
				if (aggregation instanceof ParsedStringTerms) {
					ParsedStringTerms ipTerms = (ParsedStringTerms) ipAggMap.get("ip");
					Iterator<? extends Terms.Bucket> ipIterator = ipTerms.getBuckets().iterator();
					while (ipIterator.hasNext()) {
						Terms.Bucket ipBucket = ipIterator.next();
						String ip = ipBucket.getKeyAsString();
						int count = (int) ipBucket.getDocCount();
						ips.add(count + "=" + ip);
					}
				}
			}
		
		} catch (IOException e) {
			// An IOException from either search is only printed. If the ip search fails, levels is
			// already filled and ips is unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Reads keys start and end (in yyyy-MM-dd HH:mm:ss), from, to, and the optional filters ip,
	 * levels, facility and message. It appends one row per hit to logs and returns the total match
	 * count as a string.
	 */
	public static String getSysLog(ElasticSearchIndexerImpl indexer, Map<String, String> map, List<String[]> logs)
			throws ElasticsearchException, ParseException, IOException {

		// One pattern serves two purposes: it parses the start and end bounds, and it formats each
		// row's time column.
		SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SearchResponse response = null;
		SearchResponse totalResponse = null;
		String[] indices = ElasticSearchIndexerImpl.getItossSysLogIndicesFromDate(map.get("start"), map.get("end"));
		// A map of exactly four entries is taken to hold no field filters. The search then matches
		// every document, and only the time-range post filter narrows the hits.
		if (map.size() == 4) {

			SearchRequest searchRequest = new SearchRequest(indices);
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			// Bounds are parsed to epoch milliseconds; a start or end that does not fit the
			// pattern throws ParseException to the caller.
			sourceBuilder.postFilter(QueryBuilders.rangeQuery("CreatedDateTime").from(simp.parse(map.get("start")).getTime())
					.to(simp.parse(map.get("end")).getTime()));
			// from is an offset and to is the page size; for example, from "20" and to "10" return
			// up to ten hits starting at the 21st.
			sourceBuilder.from(Integer.parseInt(map.get("from")));
			sourceBuilder.size(Integer.parseInt(map.get("to")));
			sourceBuilder.explain(true);
			searchRequest.source(sourceBuilder);
			response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);

			// This request sets no from or size, and its response is used only for the total hit
			// count.
			SearchRequest totalRequest = new SearchRequest(indices);
			SearchSourceBuilder totalSource = new SearchSourceBuilder();
			totalSource.postFilter(QueryBuilders.rangeQuery("CreatedDateTime").from(simp.parse(map.get("start")).getTime())
					.to(simp.parse(map.get("end")).getTime()));
			totalSource.explain(true);
			totalRequest.source(totalSource);
			totalResponse = indexer.getClient().search(totalRequest, RequestOptions.DEFAULT);

		} else {

			/** 封装查询条件 */
			BoolQueryBuilder qb = QueryBuilders.boolQuery();
			// Each non-null key adds a must clause, so the given filters combine with AND; a null
			// key adds nothing.
			if (map.get("ip") != null) {
				qb.must(QueryBuilders.matchQuery("ip", map.get("ip")));
			}
			
			if (map.get("levels") != null) {
				qb.must(QueryBuilders.matchQuery("levels", map.get("levels")));
			}
			if (map.get("facility") != null) {
				// A comma list becomes an any-of terms query on exact values, so "kern,user"
				// matches facility kern or user; a single value uses a match query instead.
				if (map.get("facility").contains(",")) {
					String[] facilities = map.get("facility").split(",");
					qb.must(QueryBuilders.termsQuery("facility", facilities));
				} else {
					qb.must(QueryBuilders.matchQuery("facility", map.get("facility")));
				}

			}
			if (map.get("message") != null) {
				qb.must(QueryBuilders.matchQuery("message", map.get("message")));
			}

			SearchRequest searchRequest = new SearchRequest(indices);
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			sourceBuilder.query(qb);

			sourceBuilder.postFilter(QueryBuilders.rangeQuery("CreatedDateTime").from(simp.parse(map.get("start")).getTime())
					.to(simp.parse(map.get("end")).getTime()));
			sourceBuilder.from(Integer.parseInt(map.get("from")));
			sourceBuilder.size(Integer.parseInt(map.get("to")));
			sourceBuilder.explain(true);
			searchRequest.source(sourceBuilder);

			response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);

			SearchRequest totalRequest = new SearchRequest(indices);
			SearchSourceBuilder totalSource = new SearchSourceBuilder();
			// The same bool query is reused, so the total counts exactly the conditions the page
			// uses.
			totalSource.query(qb);

			totalSource.postFilter(QueryBuilders.rangeQuery("CreatedDateTime").from(simp.parse(map.get("start")).getTime())
					.to(simp.parse(map.get("end")).getTime()));
			totalSource.explain(true);
			totalRequest.source(totalSource);
			totalResponse = indexer.getClient().search(totalRequest, RequestOptions.DEFAULT);
		}
		// Rows come only from the paged response, so logs grows by at most the page size.
		SearchHit[] hits = response.getHits().getHits();
		for (SearchHit hit : hits) {
			// Column order is ip, levels, facility, time, message.
			String[] text = new String[5];
			Map<String, Object> source = hit.getSourceAsMap();
			text[0] = source.get("ip").toString();
			text[1] = source.get("levels").toString();
			text[2] = source.get("facility").toString();
			// The stored CreatedDateTime is converted by ElasticSearchReportData.getTime, then
			// formatted in the same pattern as start and end.
			text[3] = simp.format(ElasticSearchReportData.getTime(source.get("CreatedDateTime").toString()));

			text[4] = source.get("message").toString();
			logs.add(text);
		}
   
		// Returns the unpaged total, for example "135", whatever the page size was.
		return totalResponse.getHits().getTotalHits().value + "";
	}
}
