/*
 * Fetches max, average and minimum values per monitor and per monitored item for a window given as
 * epoch-millisecond strings. A window running from midnight to 23:59:59 reads the precomputed
 * itoss_log_statistics index when it exists; any other window aggregates the raw log indices
 * passed in. Both paths return the MonitorId terms aggregation, whose entry terms carry max_, avg_
 * and min_MonitorIntValue. The entry-level terms are named "MonitorEntryTerms" on the statistics
 * path and "aggs" on the raw path. Null is returned when no aggregation comes back or the search
 * fails with an I/O error.
 */
package com.obmero.ecc.report.elasticsearch;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticSearchReportUtils {

	/**
	 * 按监测器和监测项聚合查询最大值、平均值、最小值
	 */
	public static ParsedStringTerms getMaxAvgMinAggregationTerms(ElasticSearchIndexerImpl indexer,String[] ids,String monitorId,
			String startTime,String endTime,String[] indices){
		ParsedStringTerms statisticsTerms = null;
		Calendar sCalendar = Calendar.getInstance();
		// A non-numeric time string throws NumberFormatException. The calendars use the JVM
		// default time zone, so the midnight test below is in local time.
		sCalendar.setTime(new Date(Long.parseLong(startTime)));
		Calendar eCalendar = Calendar.getInstance();
		eCalendar.setTime(new Date(Long.parseLong(endTime)));
		
		boolean fromStatTypeFlag = false;
		//如果开始时间为某天0点且结束时间为某天23:59:59，则从统计表中找数据
		
		fromStatTypeFlag = sCalendar.get(Calendar.HOUR_OF_DAY) == 0 && sCalendar.get(Calendar.MINUTE) == 0 && sCalendar.get(Calendar.SECOND) == 0 &&
				eCalendar.get(Calendar.HOUR_OF_DAY) == 23 && eCalendar.get(Calendar.MINUTE) == 59 && eCalendar.get(Calendar.SECOND) == 59 ;
		
		if(fromStatTypeFlag && ElasticSearchIndexerImpl.indexExists("itoss_log_statistics")){
			
			SearchRequest searchRequest = new SearchRequest("itoss_log_statistics");
			
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			
			// A single monitorId takes precedence over the ids array; with both null the request
			// keeps the default match-all query.
			if(monitorId != null){
				sourceBuilder.query(QueryBuilders.matchQuery("MonitorId", monitorId));
			}else if(ids != null){
				// The bool query has only should clauses, so a document must match at least one
				// id.
				BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
				for(String id : ids){
					idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId",id));
				}
				sourceBuilder.query(idsQueryBuilder);
			}
			
			// At most 1000 monitor buckets are returned, each with at most 1000 entry buckets.
			TermsAggregationBuilder monitorIdTerms = AggregationBuilders.terms("MonitorId").field("MonitorId").size(1000);
			
			TermsAggregationBuilder monitorEntryTermsBuilder = AggregationBuilders
		            .terms("MonitorEntryTerms")
		            .field("MonitorEntry").size(1000)
			        .subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MaxValue"))
			        .subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("AvgValue"))
			        .subAggregation(AggregationBuilders.min("min_MonitorIntValue").field("MinValue"));
			
			monitorIdTerms.subAggregation(monitorEntryTermsBuilder);
			
			sourceBuilder.aggregation(monitorIdTerms);
			
			sourceBuilder.from(0);
			sourceBuilder.size(10000);
			sourceBuilder.explain(true);
			searchRequest.source(sourceBuilder);
			
			try {
				SearchResponse response= indexer.getClient().search(searchRequest,RequestOptions.DEFAULT);
				List<Aggregation> aggs = response.getAggregations().asList();
				if(aggs.size() > 0){
					// The MonitorId terms aggregation is the only top-level aggregation requested,
					// so it is the first element.
					statisticsTerms = (ParsedStringTerms) aggs.get(0);
				}else{
					return statisticsTerms;
				}
				
				
			} catch (IOException e) {
				// An I/O failure leaves the result null.
				e.printStackTrace();
			}
			
			
		}else{
			
			SearchRequest searchRequest = new SearchRequest(indices);
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			
			if(monitorId != null){
				sourceBuilder.query(QueryBuilders.matchQuery("MonitorId", monitorId));
			}else if(ids != null){
				BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
				for(String id : ids){
					idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId",id));
				}
				sourceBuilder.query(idsQueryBuilder);
			}
			sourceBuilder.aggregation(
					AggregationBuilders.dateRange("agg")
					.field("LogTime")
					.addRange(startTime, endTime)
						.subAggregation(AggregationBuilders.terms("MonitorId").field("MonitorId").size(1000)
						.subAggregation(AggregationBuilders.terms("aggs")
								.field("MonitorEntry").size(1000)
						        .subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MonitorIntValue"))
						        .subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
						        .subAggregation(AggregationBuilders.min("min_MonitorIntValue").field("MonitorIntValue"))
						        )
							)
					);
			
			sourceBuilder.from(0);
			// Only the aggregations are read, so a single hit is requested.
			sourceBuilder.size(1);
			sourceBuilder.explain(true);
			searchRequest.source(sourceBuilder);
			
			try {
				SearchResponse response= indexer.getClient().search(searchRequest,RequestOptions.DEFAULT);
				Map<String, Aggregation> aggMap = response.getAggregations().asMap();
				ParsedDateRange range = (ParsedDateRange)aggMap.get("agg");
				// One range was added, so its bucket is at index 0, and the MonitorId terms is its
				// only sub-aggregation.
				Range.Bucket rangeBucket = range.getBuckets().get(0);
				List<Aggregation> aggs = rangeBucket.getAggregations().asList();
				if(aggs.size() > 0){
					statisticsTerms = (ParsedStringTerms) aggs.get(0);
				}else{
					return statisticsTerms;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}
		
		return statisticsTerms;
	}

}
