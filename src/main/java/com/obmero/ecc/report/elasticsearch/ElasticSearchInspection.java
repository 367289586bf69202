/*
 * Builds the inspection report for one monitored item across a list of monitor ids over the
 * BEGIN–END window. It aggregates the max, average and minimum per monitor and adds zero-valued
 * entries for monitors with no data. It then attaches the newest raw values by log time and drops
 * every monitor whose average fails the OPERATOR/LIMITVALUE test. All steps share one
 * LinkedHashMap keyed by upper-cased monitor id: it is filled in bucket order, read by the hit
 * pass and pruned by the filter pass before being serialised as JSON.
 */
package com.obmero.ecc.report.elasticsearch;

import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.SubReturnValueBean;
import com.obmero.ecc.report.bean.TopNBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class ElasticSearchInspection{

	public static String getJsonForInspectionReport(ElasticSearchIndexerImpl indexer,Map<ReportParam, String> params) throws Exception{
		String operator = params.get(ReportParam.OPERATOR);
		// A missing or non-numeric LIMITVALUE throws here, and the exception propagates to the
		// caller.
		Double limit=Double.parseDouble(params.get(ReportParam.LIMITVALUE));
		// TAKE "MAX" or "MIN" orders the buckets by that figure, any other value by the average.
		String orderAggregation="avg_MonitorIntValue";
		if(params.get(ReportParam.TAKE).equals("AVG")){
			orderAggregation="avg_MonitorIntValue";
		}else{
			orderAggregation=params.get(ReportParam.TAKE).equals("MAX")?"max_MonitorIntValue":params.get(ReportParam.TAKE).equals("MIN")?"min_MonitorIntValue":"avg_MonitorIntValue";
		}
		// ORDER "DESC" sorts the buckets descending and anything else ascending. Bucket order
		// becomes the insertion order of the map and so the order in the JSON.
		boolean isasc =true;
		
		if(!params.get(ReportParam.ORDER).equals("DESC")){
			 isasc =true;
		}else{
			 isasc=false;
		}
		// A point as decimal separator whatever the locale, since the average is parsed back below.
		DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));  
		// The number of ids sets both the terms bucket size and the number of hits fetched.
		String[] monitorIds = params.get(ReportParam.MUTI_MOID).split(",");
		BoolQueryBuilder bqb = QueryBuilders.boolQuery();
		// The entry name is required, and minimumShouldMatch(1) makes at least one of the id
		// clauses match. A document therefore belongs to the named item and to one of the listed
		// monitors.
		bqb.must(QueryBuilders.matchQuery("MonitorEntry", params.get(ReportParam.RETURNNAME)));
		for(String s:monitorIds){
			bqb.should(QueryBuilders.matchQuery("MonitorId", s));
		}
		bqb.minimumShouldMatch(1);
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.indices(ElasticSearchIndexerImpl.getItossIndicesFromDate(params.get(ReportParam.BEGIN),params.get(ReportParam.END))); // 索引定位到哪个表
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
				sourceBuilder.query(bqb);
				// A post filter narrows only the returned hits; the aggregations are limited to
				// the window by the date-range aggregation instead.
				sourceBuilder.postFilter(QueryBuilders
						.rangeQuery("LogTime").from(params.get(ReportParam.BEGIN)).to(params.get(ReportParam.END)));
				
				// The second field() call replaces the first, so the terms buckets are keyed by
				// MonitorId. The buckets are sorted by the chosen max, avg or min value.
				sourceBuilder.aggregation(AggregationBuilders
						.dateRange("agg").field("LogTime")
						.addRange(params.get(ReportParam.BEGIN), params.get(ReportParam.END))
						.subAggregation(AggregationBuilders.terms("aggs")
						   .field("MonitorEntry")
						   .field("MonitorId")
						   .subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MonitorIntValue"))
							.subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
							.subAggregation(AggregationBuilders.min("min_MonitorIntValue").field("MonitorIntValue"))
							.size(monitorIds.length)
							.order(BucketOrder.aggregation(orderAggregation, isasc)))
						  );
						//按照时间倒序
				sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.DESC));
				sourceBuilder.from(0);
				// These are the newest N hits overall by LogTime, not N per monitor. With three
				// ids, all three hits can come from the same monitor.
				sourceBuilder.size(monitorIds.length);
				sourceBuilder.explain(true);
				searchRequest.source(sourceBuilder);
				SearchResponse response= indexer.getClient().search(searchRequest,RequestOptions.DEFAULT);
				Map<String, Aggregation> aggMap = response.getAggregations().asMap();
				ParsedDateRange range = (ParsedDateRange)aggMap.get("agg");
				// Only one range was added, so its bucket is at index 0 and its only
				// sub-aggregation is the terms one.
				ParsedDateRange.ParsedBucket rangeBucket = (ParsedDateRange.ParsedBucket) range.getBuckets().get(0);
				ParsedStringTerms monitorTerms = (ParsedStringTerms) rangeBucket.getAggregations().asList().get(0);
				Iterator<? extends Terms.Bucket> monitorBucketIt = monitorTerms.getBuckets().iterator();
				Map<String,TopNBean> multi = new LinkedHashMap<String,TopNBean>();
				TopNBean topn=null;
				while (monitorBucketIt.hasNext()) {
					topn=new TopNBean();
					SubReturnValueBean subReturnValueBean=new SubReturnValueBean();
					Map<String,String> current_value=new TreeMap<String,String>();
					Map<String,SubReturnValueBean> return_value=new TreeMap<String,SubReturnValueBean>();
					topn.setImportant(params.get(ReportParam.RETURNNAME));
					Terms.Bucket monitorBucket = monitorBucketIt.next();
					// Keys are upper-cased, and so are the ids in the lookups below.
					String key = monitorBucket.getKeyAsString().toUpperCase();
					//监测器最大值
					Max max = monitorBucket.getAggregations().get("max_MonitorIntValue");
					subReturnValueBean.setMax(max.getValueAsString());
					//监测器最小值
					Min min = monitorBucket.getAggregations().get("min_MonitorIntValue");
					subReturnValueBean.setMin(min.getValueAsString());
					//监测器平均值
					Avg avg = monitorBucket.getAggregations().get("avg_MonitorIntValue");
					// Formats to two decimals with a point; for example, 12.5 becomes "12.50". The
					// same string also serves as the current value.
					subReturnValueBean.setAvg(df.format(avg.getValue()));
					subReturnValueBean.setCurrent_value(df.format(avg.getValue()));
					return_value.put(params.get(ReportParam.RETURNNAME), subReturnValueBean);
					topn.setCurrent_value(current_value);
					topn.setReturn_value(return_value);
					multi.put(key,topn);
				}
				// Listed monitors absent from the buckets get an all-"0" entry. This keeps every
				// id present for the hit and filter passes, and its current value is stamped with
				// the present time.
				for(String s:monitorIds){
					if(multi.get(s.toUpperCase())==null){
						topn=new TopNBean();
						SubReturnValueBean subReturnValueBean=new SubReturnValueBean();
						Map<String,String> current_value=new TreeMap<String,String>();
						Map<String,SubReturnValueBean> return_value=new TreeMap<String,SubReturnValueBean>();
						topn.setImportant(params.get(ReportParam.RETURNNAME));
						subReturnValueBean.setMax("0");
						subReturnValueBean.setMin("0");
				        current_value.put(new Date().toString(), params.get(ReportParam.RETURNNAME)+"=0");
						subReturnValueBean.setAvg("0");
						subReturnValueBean.setCurrent_value("0");
						return_value.put(params.get(ReportParam.RETURNNAME), subReturnValueBean);
						topn.setCurrent_value(current_value);
						topn.setReturn_value(return_value);
						multi.put(s.toUpperCase(),topn);
					}
				}
				
				SearchHit[] hits = response.getHits().getHits();
				for (SearchHit hit : hits) {
					Map<String, Object> result = hit.getSourceAsMap();
					String id=result.get("MonitorId").toString();
					String intvalue=result.get("MonitorIntValue").toString();
					String logtime=result.get("LogTime").toString();
					String stringvalue=result.get("MonitorStringValue").toString();
					// IsReturnInt decides whether the numeric or the string field is shown for
					// that log line.
					boolean ismain=(boolean) result.get("IsReturnInt");
					topn=multi.get(id.toUpperCase());
					Map<String,String> current_value=topn.getCurrent_value();
					if(ismain){
						// The TreeMap is keyed by the LogTime string, so entries sort as text, and
						// two hits with the same time keep only the later one.
						current_value.put(logtime, params.get(ReportParam.RETURNNAME)+"="+intvalue);
					}else{
						current_value.put(logtime, params.get(ReportParam.RETURNNAME)+"="+stringvalue);
					}
				}
				// Filter pass over the requested ids. Each one reads back the formatted average
				// and removes the monitor when the comparison with the limit fails.
				for(String id:monitorIds){
					id=id.toUpperCase();
					topn=multi.get(id);
					Map<String,String> current_value=topn.getCurrent_value();
					double avg=0;
					SubReturnValueBean subReturnValueBean=topn.getReturn_value().get(params.get(ReportParam.RETURNNAME));
					 // The comparison uses the rounded two-decimal value. For example, an average
					 // of 79.996 is stored as "80.00" and passes ">= 80".
					 avg=Double.parseDouble(subReturnValueBean.getAvg());
					 // A monitor with no recent hits gets the placeholder key "dd" holding its
					 // average, so its current value map is never empty.
					 if(current_value.size()==0){
							current_value.put("dd", avg+"");
						}
					// Each branch keeps avg OPERATOR limit and removes the rest. An operator other
					// than the five listed removes nothing.
					if(operator.equals(">=")){
						if(avg<limit){
							multi.remove(id);
						}
					}else if(operator.equals(">")){
						if(avg<=limit){
							multi.remove(id);
						}
					}else if(operator.equals("<=")){
						if(avg>limit){
							multi.remove(id);
						}
					}else if(operator.equals("<")){
						if(avg>=limit){
							multi.remove(id);
						}
					}else if(operator.equals("=")){
						// Exact double equality on the rounded average; for example, "=" with
						// limit 5 keeps only averages stored as "5.00".
						if(avg!=limit){
							multi.remove(id);
						}
					}
				}
		// The surviving entries are serialised with json-lib, and the LinkedHashMap keeps the
		// bucket order followed by the zero-filled ids.
		return JSONArray.fromObject(multi).toString();
	}
}
