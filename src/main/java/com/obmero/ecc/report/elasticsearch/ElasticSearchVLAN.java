/*
 * Collects time series for a fixed set of device metrics and returns them as one JSON object keyed
 * by metric entry. One monitor id, a comma list of ids, or neither limits the monitors. That
 * condition is ANDed with "entry is one of the listed metrics" and with a LogTime post filter. The
 * results are read in LogTime order through a scroll. Each hit appends its time in milliseconds
 * and its integer value to its entry's flat list.
 */
package com.obmero.ecc.report.elasticsearch;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.elasticsearchutil.SearchHitScrollIterator;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchVLAN {

	
	/**
	 * Every entry here is queried and preset to an empty list, so all of them appear in the JSON
	 * even with no data.
	 */
	static String[] monitorEntries = {
			"CPU",
			"MEMORY",
			"NUMBER_OF_PROCESSES",
			"REMAINING_MEMORY",
			"VPORT0_IN_BYTES",
			"VPORT1_IN_BYTES",
			"VPORT2_IN_BYTES",
			"VPORT3_IN_BYTES",
			"VPORT4_IN_BYTES",
			"VPORT0_OUT_BYTES",
			"VPORT1_OUT_BYTES",
			"VPORT2_OUT_BYTES",
			"VPORT3_OUT_BYTES",
			"VPORT4_OUT_BYTES",
			"VPORT0_IN_BYTES_RATE",
			"VPORT1_IN_BYTES_RATE",
			"VPORT2_IN_BYTES_RATE",
			"VPORT3_IN_BYTES_RATE",
			"VPORT4_IN_BYTES_RATE",
			"VPORT0_OUT_BYTES_RATE",
			"VPORT1_OUT_BYTES_RATE",
			"VPORT2_OUT_BYTES_RATE",
			"VPORT3_OUT_BYTES_RATE",
			"VPORT4_OUT_BYTES_RATE"
	};
	
	
	public static String getJsonForTrendReport(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params)
			throws ElasticsearchException, ParseException, IOException {
		
		Map<String, List<String>> return_value = new HashMap<>();
		

				String startTime = params.get(ReportParam.BEGIN);
				String endTime = params.get(ReportParam.END);
				String monitorId =   params.get(ReportParam.MOID);
				String [] indices = ElasticSearchIndexerImpl.getItossIndicesFromDate(startTime, endTime);
				
				// With no indices for the range, the method returns null rather than an empty JSON
				// object.
				if(indices==null){
					return null;
				}
				
				// When MOID is present, it takes precedence and this id list is ignored.
				String[] ids =   params.get(ReportParam.MUTI_MOID) == null ? null : params.get(ReportParam.MUTI_MOID).split(",");
				
				SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
				
				/**指标查询拼装*/
				if (monitorId != null){
					BoolQueryBuilder qb = QueryBuilders.boolQuery();
					qb.must(QueryBuilders.matchQuery("MonitorId", monitorId));
					sourceBuilder.query(qb);
				}else {
					
				// A bool query holding only should clauses matches a document that fits at least
				// one id.
				if(ids != null) {  
					BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
					for(String id : ids) {
						idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId", id));
					}
					sourceBuilder.query(idsQueryBuilder);
					}
				}
				

				BoolQueryBuilder entryQueryBuilder = QueryBuilders.boolQuery();
				for(String s : monitorEntries) {
					return_value.put(s, new ArrayList<>());
					entryQueryBuilder.should(QueryBuilders.matchQuery("MonitorEntry",s));
				}
				// 指标条件与监测器条件同时生效
				if (sourceBuilder.query() != null) {
					// The monitor condition and the entry condition are both must clauses, so a
					// hit has to satisfy each of them.
					sourceBuilder.query(QueryBuilders.boolQuery().must(sourceBuilder.query()).must(entryQueryBuilder));
				} else {
					sourceBuilder.query(entryQueryBuilder);
				}
				sourceBuilder.postFilter(QueryBuilders.rangeQuery("LogTime").from(startTime).to(endTime));
				sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.ASC));
		        // Pages of 10000 hits, read through the scroll to the last.
		        sourceBuilder.size(10000);
				sourceBuilder.explain(true);
				SearchRequest searchRequest = new SearchRequest(indices);
				// The scroll context is kept alive for 120000 ms, which is two minutes between
				// page fetches.
				searchRequest.scroll(new TimeValue(120000L));
				searchRequest.source(sourceBuilder);
				SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
	    	    // The iterator yields page after page from the first response onward, each of up
	    	    // to 10000 hits in ascending LogTime.
	    	    SearchHitScrollIterator hitScrollIterator = new SearchHitScrollIterator(indexer.getClient(), response);
	    	    while (hitScrollIterator.hasNext()) {
		    	    for(SearchHit hit : hitScrollIterator.next()) {
		    	    	Map<String, Object> map = hit.getSourceAsMap();
		    	    	String key = map.get("MonitorEntry").toString();
		    	    	List<String> values = new ArrayList<>();
		    	    	// Each hit adds a time and a value to the list, so a series reads [t1, v1,
		    	    	// t2, v2, ...]; for example, two CPU readings give four strings.
		    	    	values.add(ElasticSearchReportData.getTime(map.get("LogTime").toString()).getTime()+"");
		    	    	values.add(map.get("MonitorIntValue").toString());
		    	    	// Only entries listed in monitorEntries can arrive here, since the query requires
		    	    	// one of them, so the list lookup finds a series.
		    	    	return_value.get(key).addAll(values);
		    	    }
	    	    }
	    	    // Serialized with fastjson; entries that got no hits appear as empty arrays.
	    	    return JSONObject.toJSONString(return_value);
	    	    
	}
}
