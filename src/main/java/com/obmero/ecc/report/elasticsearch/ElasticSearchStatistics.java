/*
 * Builds a per-monitor trend report as JSON out of two Elasticsearch searches, a third aggregation
 * query and one SQL query. getJsonForTrendReport creates a set of empty maps and hands them to
 * getRunning, which fills them. A date-histogram search gives each monitor a time-keyed line of
 * per-entry maxima plus a current value, while a scrolled search over status periods and the
 * Monitor table rows give status counts and error and warning logs; a further aggregation adds
 * max, min and avg per entry. getJsonForTrendReport then reads those maps per monitor and passes
 * lists of string maps to getErrorMinMap and getMinMap, which copy them into report beans, with
 * getEntryDetails cutting one entry's values out of the time line. All state moves through
 * parameters; the class holds no fields.
 */
package com.obmero.ecc.report.elasticsearch;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.elasticsearchutil.SearchHitScrollIterator;
import com.obmero.ecc.report.bean.DetailBean;
import com.obmero.ecc.report.bean.MultiMonitorBean;
import com.obmero.ecc.report.bean.RecoredBean;
import com.obmero.ecc.report.bean.ReportBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.ecc.report.bean.StateBean;
import com.obmero.ecc.report.bean.SubReturnValueBean;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.text.TextUtils;
import com.obmero.utils.time.TimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.ShardSearchFailure;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.terms.UnmappedTerms;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Stateless holder of static helpers; every call works only on the maps and beans passed to it.
 */
public class ElasticSearchStatistics {
	

	/**
	 * Runs getRunning to fill the working maps, then builds one ReturnValueBean.report per monitor
	 * and serialises the id-to-report map. The ISERROR, ISWARN and ISDETAIL params must equal
	 * "true" exactly to turn on error logs, warning logs and all-entry output.
	 */
	public static String getJsonForTrendReport(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params, ISiteviewApi api)
			throws ElasticsearchException, ParseException {
		List<List<Map<String, String>>> inspectDataForMultipleMonitors = new ArrayList<>();
		List<List<Map<String, String>>> state_lists = new ArrayList<List<Map<String, String>>>();
		Map<String, ReturnValueBean.report> multi = new TreeMap<String, ReturnValueBean.report>();
		MultiMonitorBean mmb = new MultiMonitorBean();

		Map<String, Map<String, String>> detailMap = new TreeMap<>(); // 设备 --> 时间，监测值 
		Map<String, Map<String, Map<String, String>>> detailsMap = new HashMap<>();  // 获取设备的监测状态 状态跟着时间变化   
		Map<String, Map<String, Map<String, String>>> return_valueMap = new TreeMap<>();   // 获取设备的返回值 
		Map<String, Map<String, String>> return_statusMap = new HashMap<>(); //获取每个监测项在一个时间段内的状态 
		Map<String, List<String>> entrysMap = new HashMap<>(); // 监测项集合 
		Map<String, List<Map<String, String>>> error_logMap = new HashMap<>(); // 状态异常log 
		Map<String, List<Map<String, String>>> warning_logMap = new HashMap<>(); // 状态Warning log 
		// Any exception from getRunning or from the per-monitor loop is printed and swallowed, so
		// the JSON holds only the monitors finished before it.
		try {
			// 获取监测值和状态统计 
			getRunning(api, indexer, params, detailMap, detailsMap, return_valueMap, return_statusMap,entrysMap,error_logMap,warning_logMap);

		// 循环 每台机子  
		Set<String> idSet = detailMap.keySet();
		// detailMap is a TreeMap, so monitors come in sorted id order; an id with a time line but
		// no status entry gets no report.
		for(String id: idSet){
			List<Map<String, String>> return_value_monitor = new ArrayList<>();
			List<Map<String, String>> state_lists_monitor = new ArrayList<>();
			Map<String, String> return_status = return_statusMap.get(id); // 一台机子的状态 
			if(return_status != null){
				ReturnValueBean.report rp = new ReturnValueBean.report();
				// The id is written into the shared status map itself, so it also appears among
				// the keys read later by getMinMap.
				return_status.put("MonitorId", id);    // 监测项状态赋值 
				state_lists_monitor.add(return_status);   // 机子状态赋值 
				state_lists.add(state_lists_monitor);
				
				DetailBean detailbean = new DetailBean();
				Map<String, String> detail = detailMap.get(id); // 时间，监测值记录 
				detailbean.setDetail(detail);
				
				// These lists exist only when getRunning was told to collect them, since it reads
				// the same ISERROR and ISWARN flags.
				List<Map<String, String>>  error_log = error_logMap.get(id); // 日志 
				List<Map<String, String>>  warning_log = warning_logMap.get(id); // 日志 
				
				// 把日至加到 StateBean
				if(params.get(ReportParam.ISERROR) != null && params.get(ReportParam.ISERROR).equals("true")){
					if(error_log != null){
						// Logs are attached before the state pass at getMinMap, so the records
						// list is already non-empty there and getMinMap keeps it instead of adding
						// a blank record.
						getErrorMinMap(error_log, new StateBean(), rp, null);
					}
				}
				
				if(params.get(ReportParam.ISWARN) != null && params.get(ReportParam.ISWARN).equals("true")){
					if(warning_log != null){
						getErrorMinMap(warning_log, new StateBean(), rp, null);
					}
				}
				

				// 把监测项的值 加入到ReturnValueBean 
				Map<String, Map<String, String>> return_value = return_valueMap.get(id); //监测项,#,avg等等 
				List<String> entrys = entrysMap.get(id); //监测项  
				if(params.get(ReportParam.ISDETAIL) != null && params.get(ReportParam.ISDETAIL).equals("true")){
					// getMinMap rebuilds the whole return-value map from the growing list on each
					// call, so after the last entry rp holds every entry.
					for(String s:entrys){
						return_value_monitor.add(return_value.get(s)); 
						getMinMap(return_value_monitor,new ReturnValueBean(),rp,detailbean); // 解析到pojo  
					}		
				}else{
					// 只取第一个监测项内容 
					if(entrys.size()>0){
						// Without ISDETAIL only the first entry seen in the histogram pass is
						// reported.
						return_value_monitor.add(return_value.get(entrys.get(0))); 
						getMinMap(return_value_monitor,new ReturnValueBean(),rp,detailbean);
					}
				}
				
				
				// Fills the status percentages from the single status map; the records already set
				// from the logs are kept.
				getMinMap(state_lists_monitor,new StateBean(),rp,detailbean);
				

				rp.setDetail(detailbean.getDetail());
				inspectDataForMultipleMonitors.add(return_value_monitor); // 机子
				multi.put(id, rp);
			}
		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mmb.setMulti(multi);
		
		// The result is a JSON object keyed by monitor id, in sorted order.
		return JSONObject.toJSONString(mmb.getMulti());
		
	}
	
	/**
	 * Fills the caller's maps in three passes: histogram search for the time line and current
	 * values, status periods from the status index and the Monitor table for rates and logs, and
	 * an aggregation for max, min and avg. BEGIN and END must be epoch-millisecond strings, since
	 * they go through Long.parseLong. detailsMap is read but never written.
	 */
	public static void getRunning(ISiteviewApi api,ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params, 
			Map<String, Map<String, String>> detailMap, Map<String, Map<String, Map<String, String>>> detailsMap, 
			Map<String, Map<String, Map<String, String>>> return_valueMap, Map<String, Map<String, String>> return_statusMap,
			Map<String, List<String>> entrysMap,Map<String, List<Map<String, String>>> error_logMap,Map<String, List<Map<String, String>>> warning_logMap
	)throws IOException{
		
		// This pattern sorts as text in time order, which the TreeMap time lines rely on.
		SimpleDateFormat simp =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String startTime = params.get(ReportParam.BEGIN);
		String endTime = params.get(ReportParam.END);

		String monitorId = params.get(ReportParam.MOID);
		// MUTI_MOID is a comma-separated id list, used only when MOID is absent.
		String[] ids = params.get(ReportParam.MUTI_MOID) == null ? null : params.get(ReportParam.MUTI_MOID).split(",");
		
		// With no index for the range every map stays empty and the caller returns an empty
		// report.
		String[] indices = ElasticSearchIndexerImpl.getItossIndicesFromDate(startTime, endTime);
		
		if (indices == null || indices.length == 0) {
			return;
		}
		
		// ------------------ 获取平均值，最大值 ------  开始 ---------
		final SearchRequest searchRequest = new SearchRequest(indices);
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();

		// A single MOID wins over the id list; with neither, every monitor in the indices is
		// searched.
		if (monitorId != null) {
			sourceBuilder.query(QueryBuilders.matchQuery("MonitorId", monitorId));
		} else if (ids != null) {
			BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
			for (String id : ids) {
				idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId", id));
			}
			sourceBuilder.query(idsQueryBuilder);
		}

		long startMillis = System.currentTimeMillis();
		DateHistogramInterval interval;
		// The bucket size follows the span in minutes: above 1296 gives daily buckets, 432 to 1296
		// hourly, below 432 per minute; a span of 600 minutes, for instance, gives hourly buckets.
		long minutes = TimeUtils.formatLongToTimeMinute(Long.parseLong(endTime) - Long.parseLong(startTime));

		if (minutes > (24*54)) {
			interval = DateHistogramInterval.DAY;
			searchRequest.scroll(new TimeValue(1, TimeUnit.DAYS));
		} else if (minutes >= (24 * 18)) {
			interval = DateHistogramInterval.HOUR;
			searchRequest.scroll(new TimeValue(1, TimeUnit.HOURS));
		} else {
			interval = DateHistogramInterval.MINUTE;
			searchRequest.scroll(new TimeValue(1, TimeUnit.MINUTES));
		}
		// Nesting is time bucket, then MonitorId terms, then MonitorEntry terms, then avg and max
		// of MonitorIntValue.
		DateHistogramAggregationBuilder aggregation = AggregationBuilders.dateHistogram("agg").field("LogTime")
				.calendarInterval(interval);				
		// 设备 --> 监测项 --> 平均值，最大值 

		TermsAggregationBuilder term =  		
				
				AggregationBuilders.terms("MonitorId").field("MonitorId")
				.subAggregation(AggregationBuilders.terms("aggs").field("MonitorEntry")
						.subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
						.subAggregation(AggregationBuilders.max("max_MonitorIntValue").field("MonitorIntValue")));
		
		// 时间桶下一层是设备 
		aggregation.subAggregation(term); 
		sourceBuilder.aggregation(aggregation);
		// The time range is part of the query, so it limits the histogram as well as the hits.
		sourceBuilder.query(QueryBuilders.boolQuery().must(sourceBuilder.query() == null ? QueryBuilders.matchAllQuery() : sourceBuilder.query())
				.filter(QueryBuilders.rangeQuery("LogTime").from(params.get(ReportParam.BEGIN)).to(params.get(ReportParam.END))));
		sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.ASC));
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);

		// 开始搜索，获取设备下面一层 
		SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
		// Only the aggregations are read, so the scroll is released at once.
		ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
		clearScrollRequest.addScrollId(response.getScrollId());
		indexer.getClient().clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
		long endMillis = System.currentTimeMillis();

		System.out.println(
				"start=" + startMillis + ",end=" + endMillis + ",statistics interval time: " + (endMillis - startMillis));
	
		// 设备 --> 有监测值的时间桶数量  
		Map<String, Double> sumMap = new HashMap<>();
		// Shard failures are only printed; the partial aggregations are still used.
		for (ShardSearchFailure shardSearchFailure : response.getShardFailures()) {
			System.err.println(shardSearchFailure.reason());
		}

		// 第一层 
		ParsedDateHistogram histogram = (ParsedDateHistogram) response.getAggregations().asList().get(0);
		// The histogram is the only top-level aggregation, so index 0 is it.
		List<? extends Histogram.Bucket> timeBuckets = histogram.getBuckets();
		for (Histogram.Bucket timeBucket : timeBuckets) {
			
			// The bucket key is reformatted to the sortable pattern above and used as the time key
			// in detailMap.
			String logtime = timeBucket.getKeyAsString();
			
			// 格式化日期 
			logtime = simp.format(ElasticSearchReportData.getTime(logtime));
			
			// 判断设备数为0的桶 
			Aggregation firstAgg = timeBucket.getAggregations().asList().get(0);
			// A time bucket with no matching monitors carries unmapped terms instead of string
			// terms and is skipped.
			if(firstAgg instanceof UnmappedTerms){continue;}

			// 读取设备 
			ParsedStringTerms stringTerms = (ParsedStringTerms) timeBucket.getAggregations().asList().get(0);
			List<? extends Terms.Bucket> idBuckets = stringTerms.getBuckets();
			for (Terms.Bucket idBucket : idBuckets) {
				// Ids are uppercased here, in the status pass and in the aggregation pass so the
				// three sources meet under one key.
				String id = idBucket.getKeyAsString().toUpperCase(); // 得到设备ID 

				List<String> entrys = entrysMap.get(id);
				if(entrys==null){
					entrys = new ArrayList<String>();
				}
			
				// 当前Id默认值  
				Map<String, String> detail = detailMap.get(id); //   时间，监测值 
				if(detail == null){
					detail = new TreeMap<String, String>();
				}
				
				// Null means this is the first entry written for this monitor and time; later
				// entries are appended with a comma.
				String message = detail.get(logtime); // 时间，监测值   
			
				// 监测项
				ParsedStringTerms entryTerms =  (ParsedStringTerms) (idBucket.getAggregations().asList().get(0));
				List<? extends Terms.Bucket> entryBuckets = entryTerms.getBuckets(); // 筛选出来的监测项 
				
				
				for (Terms.Bucket entryBucket : entryBuckets) {
					// Index 1 is taken as the max, matching the order avg then max were added to
					// the entry terms.
					ParsedMax max = (ParsedMax) (entryBucket.getAggregations().asList().get(1));
					String key = entryBucket.getKeyAsString().toUpperCase();
					if(!entrys.contains(key)){
						entrys.add(key);
					}
					entrysMap.put(id, entrys);
					
					// sumMap counts, per monitor, the time buckets that carried values; it is not
					// read afterwards.
					if (message == null) {
						Double sum = sumMap.get(id);
						if(sum == null){
							sum = 0d;
						}
						message = "";
						sum = sum + 1;
						sumMap.put(id, sum);
					} else {
						message += ",";

					}
					

					
					// Each bucket's text ends up like "CPU=80.0,MEM=50.0", because max.getValue()
					// is a double; getEntryDetails splits this back apart.
					message += key + "=";
					
					// 跟着时间变化的状态监测项 
					Map<String, Map<String, String>> details =  detailsMap.get(id); // id,监测项, log   
					if(details == null){
						details = new HashMap<String, Map<String, String>>();
					}

					// 第二层 
					Map<String, String> map = details.get(key);   // 监测项 -—> 时间---->值 
					
					
					// 当前机子的所有的监测项 
					Map<String, Map<String, String>> return_value = return_valueMap.get(id); // 当前ID所在的监测项 
					if(return_value == null){
						return_value = new TreeMap<>();
					}
					// 当前监测项 
					Map<String, String> return_new = return_value.get(key);  //当前监测项 
					// current_value is set at every time bucket, so the latest one, in ascending
					// time order, is kept.
					if(return_new == null){
						return_new = new HashMap<>();
						return_value.put(key, return_new); // 监测项
						return_valueMap.put(id, return_value); // 一台机子 
					}
					return_new.put("current_value", max.getValue()+"");  // 当前值
					
					
					if(map == null){
						map = new HashMap<>();
					}
					message += max.getValue();
					map.put(logtime, max.getValue()+"");
				}
				
				// The time line is put back each time so a newly created TreeMap is kept.
				detail.put(logtime, message);
				detailMap.put(id, detail);
				
			}

		}
		// ----end --- 获取监测值 ---------

		
		
		    
			// ------------ 获取状态和其他东西  ---------------
		    // 获取查询条件，
			startMillis = System.currentTimeMillis();
			// The status index is created when missing, so the search below finds an empty index
			// instead of failing.
			if (!ElasticSearchIndexerImpl.indexExists("itoss_status_statistics")) {
				ElasticSearchIndexerImpl.createIndex("itoss_status_statistics");
			}

			SearchRequest statusRequest = new SearchRequest("itoss_status_statistics");
			// Each scroll page is kept alive for 60000 ms, which is 60 seconds.
			statusRequest.scroll(new TimeValue(60000));

			SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();

			String idSql = ""; 
			if (monitorId != null) {
				// idSql collects the same ids as quoted SQL literals, with single quotes doubled,
				// for the Monitor query further down.
				idSql = "'" + monitorId.replace("'", "''") + "'";
				searchSourceBuilder.query(QueryBuilders.matchQuery("MonitorId", monitorId));
			} else if (ids != null) {
				BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();

				for (String id : ids) {
					BoolQueryBuilder boolquery = QueryBuilders.boolQuery();
					boolquery.must(QueryBuilders.matchQuery("MonitorId", id));
					idsQueryBuilder.should(boolquery);	
					if(idSql.length() > 0){
						idSql += ",";
					}
					idSql += "'"  + id.replace("'", "''") + "'";
				}
				searchSourceBuilder.query(idsQueryBuilder);
			}

			// A status period is kept when it overlaps the report range; any of the three should
			// clauses is enough.
			BoolQueryBuilder overlapQuery = QueryBuilders.boolQuery();

			// 状态时间在两个时间中间 

			// 方式一:StatusStart <= Start  StatusEnd <= End  StatusEnd >= Start  
			BoolQueryBuilder startboolQueryBuilder = QueryBuilders.boolQuery();
			startboolQueryBuilder
					.must(QueryBuilders.rangeQuery("StatusStartTime").lte(startTime))
					.must(QueryBuilders.rangeQuery("StatusEndTime").lte(endTime))
					.must(QueryBuilders.rangeQuery("StatusEndTime").gte(startTime));
			overlapQuery.should(startboolQueryBuilder);

			// 方式二:StatusStart >= Start  StatusEnd <= End
			BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
			boolQueryBuilder.must(QueryBuilders.rangeQuery("StatusStartTime").gte(startTime))
					.must(QueryBuilders.rangeQuery("StatusEndTime").lte(endTime));
			overlapQuery.should(boolQueryBuilder);

			// 方式三:StatusEnd >= End  StatusStart <= End 
			BoolQueryBuilder endboolQueryBuilder = QueryBuilders.boolQuery();
			endboolQueryBuilder.must(QueryBuilders.rangeQuery("StatusEndTime").gte(endTime))
					.must(QueryBuilders.rangeQuery("StatusStartTime").lte(endTime));
			// This case also takes periods that started before BEGIN and end after END, since only
			// the end side is checked.
			overlapQuery.should(endboolQueryBuilder);

			// Applied as a post filter; this search has no aggregations, so it acts like a normal
			// filter on the hits.
			searchSourceBuilder.postFilter(overlapQuery); // OR 搜索 ，方式一，方式二， 方式三
		
			searchSourceBuilder.sort(SortBuilders.fieldSort("StatusStartTime").unmappedType("date").order(SortOrder.ASC));
			// Up to 10000 hits per page; the iterator below fetches the following pages through
			// the scroll.
			searchSourceBuilder.size(10000);
			searchSourceBuilder.explain(true);
			statusRequest.source(searchSourceBuilder);

			SearchResponse statusResponse = indexer.getClient().search(statusRequest, RequestOptions.DEFAULT);

			// 滚动读取状态记录，按设备统计各类状态 
			SearchHitScrollIterator hitScrollIterator = new SearchHitScrollIterator(indexer.getClient(), statusResponse);
			
			// 是否有监测详情  
			boolean isErrorDetails = params.get(ReportParam.ISERROR) != null && params.get(ReportParam.ISERROR).equals("true");
			boolean isWarnDetails = params.get(ReportParam.ISWARN) !=null && params.get(ReportParam.ISWARN).equals("true");
			
			Map<String, Map<String, Double>> idStaNumMap = new HashMap<>();
			
			while (hitScrollIterator.hasNext()) {
				for (SearchHit hit : hitScrollIterator.next()) {
					
					Map<String, Object> map = hit.getSourceAsMap();
					String id = ((String) map.get("MonitorId")).toUpperCase();
					String status = (String) map.get("MonitorStatus");
					// Times must be stored as an integer; each hit adds that many counts to its
					// status.
					int num = (Integer) map.get("Times");
					String stime = map.get("StatusStartTime").toString();
					String etime = map.get("StatusEndTime").toString();

					Date sDate = DateUtils.getESTime(stime);
					Date eDate = DateUtils.getESTime(etime);
					// Each period adds to the monitor's status counts and, when asked, to its
					// error or warning log.
					setQueryData(idStaNumMap,error_logMap,warning_logMap,isErrorDetails,isWarnDetails,endTime,id,num,status,sDate,eDate);
				}
			}
			
			// The range bounds are rendered in the default date format to compare with the Monitor
			// table's text columns.
			Date paramStartDate = new Date(Long.parseLong(startTime));
			Date paramEndDate = new Date(Long.parseLong(endTime));
			String paramStartTimeStr = DateUtils.formatDefaultDate(paramStartDate);
			String paramEndTimeStr = DateUtils.formatDefaultDate(paramEndDate);

			// Without an id every monitor.
			String condition = " IS NOT NULL";
			
			// The id condition mirrors the Elasticsearch filter: equal for one id, IN for a list,
			// otherwise any non-null RecId.
			if(monitorId != null){
				condition = " = " + idSql;
			}else if(ids != null){
				condition = " IN ("+idSql+")";
			}
			
			// SQL方式的一个查询,,，，Monitor 表  
			DataTable dt = DBUtils.select("SELECT * FROM Monitor WHERE "
					+ "(( StatusCreateTime<= '"+paramEndTimeStr +"') OR LastModDateTime <= '"+paramEndTimeStr+"') "
							+ "AND RecId "+condition,api);
			
			// Each Monitor row adds the monitor's latest status period on top of the indexed ones.
			if (dt != null) {
				for (DataRow row : dt.get_Rows()) {
					String id = row.get("RecId").toString().toUpperCase();
					// A null MonitorStatusTimes counts as 0, so the row can still add a log record
					// without changing the rates.
					int num = row.get("MonitorStatusTimes") == null ? 0 : Integer.parseInt(row.get("MonitorStatusTimes").toString());
					String status = row.get("MonitorStatus").toString();
					// When StatusCreateTime is null the creation time starts the period.
					String sDateStr = row.get("StatusCreateTime") == null ? row.get("CreatedDateTime").toString():row.get("StatusCreateTime").toString();
					try {
						Date sDate = DateUtils.parseDefaultDate(sDateStr);
						Date eDate = DateUtils.parseDefaultDate(row.get("LastModDateTime").toString());
						setQueryData(idStaNumMap,error_logMap,warning_logMap,isErrorDetails,isWarnDetails,endTime,id,num,status,sDate,eDate);
						
					} catch (ParseException e1) {
						// A row whose dates do not parse is printed and left out.
						e1.printStackTrace();
					}
				}
			}
			
			// 计算各状态所占比例 
			for(String id:idStaNumMap.keySet()){
				Map<String, String> return_status = return_statusMap.get(id);
				if(return_status == null){
					return_status = new HashMap<>();
				}
				
				Map<String, Double> numMap = idStaNumMap.get(id); 
				// setQueryData always writes all five counts, so these unboxings find values for
				// every id here.
				double sum = numMap.get("sumnum");
				double good = numMap.get("goodnum");
				double warning = numMap.get("warningnum");
				double error = numMap.get("errornum");
				double disabled = numMap.get("disablednum");
				// Rates are percentages of the summed counts: good 90 and error 10 out of 100 give
				// goodrate "90.0" and errorrate "10.0"; a zero sum gives "0" for each.
				if(sum > 0){
					return_status.put("goodrate", (good*100/sum)+"");
					return_status.put("disabledrate", (disabled*100/sum)+"");
					return_status.put("warningrate", (warning*100/sum)+"");
					return_status.put("errorrate",(error*100/sum)+"");
				}else{
					return_status.put("goodrate", "0");
					return_status.put("disabledrate", "0");
					return_status.put("warningrate", "0");
					return_status.put("errorrate","0");
				}
				return_statusMap.put(id, return_status);
			}

			//------------ 获取状态和其他东西  结束 ---------------
			// -------获取状态总量  结束   ----------------

			endMillis = System.currentTimeMillis();
			System.out.println(
					"start=" + startMillis + ",end=" + endMillis + ",statistics status term time: " + (endMillis - startMillis));	
			
		// ------------ 获取最大值，平均值 ---------
			Map<String, Map<String, String>> keys = new TreeMap<>();
			// These per-entry figures go into the entry map of the histogram pass, which holds
			// current_value.
			ParsedStringTerms statisticsTerms = ElasticSearchReportUtils.getMaxAvgMinAggregationTerms(indexer,ids,monitorId,startTime,endTime,indices);
			
			// Null means no figures came back, and the entry maps keep only current_value.
			if (statisticsTerms != null) {
				List<? extends Terms.Bucket> totalBuckets = statisticsTerms.getBuckets();
				for (Terms.Bucket idBucket : totalBuckets) {
					String id = idBucket.getKeyAsString().toUpperCase(); // 得到设备ID 
					Map<String, Map<String, String>> return_value = return_valueMap.get(id);
					if (return_value == null) {
						return_value = new TreeMap<>();
					}
					ParsedStringTerms entryTerms = (ParsedStringTerms) (idBucket.getAggregations().asList().get(0)); 
					List<? extends Terms.Bucket> entryBucketIt = entryTerms.getBuckets();
					for (Terms.Bucket  entryBucket : entryBucketIt) {
						String entry = entryBucket.getKeyAsString().toUpperCase();
						// An entry map from the histogram pass is reused so its current_value
						// stays next to max, min and avg.
						Map<String, String> map = return_value.containsKey(entry) ? return_value.get(entry) : new TreeMap<>();

						map.put("MonitorEntry", entry);
						Max max = entryBucket.getAggregations().get("max_MonitorIntValue");
						map.put("max", max.getValueAsString());
						Min min = entryBucket.getAggregations().get("min_MonitorIntValue");
						map.put("min", min.getValueAsString());
						Avg avg = entryBucket.getAggregations().get("avg_MonitorIntValue");
						map.put("avg", avg.getValueAsString());
						
						map.put("MonitorId", id); // 当前设备 
						keys.put(entry, map);
						
						return_value.put(entry, map);
					}

					return_valueMap.put(id, return_value);

				}
			}

			// ------------ 获取最大值，平均值 结束 ---------
		} 


	/**
	 * Adds num to the monitor's total and to the matching status count, and for error or warning,
	 * when that detail is on, appends a log record. A status other than good, warning, error or
	 * disabled adds only to the total. For example, status "warning" with num 3 on counts sumnum 5
	 * and warningnum 1 leaves 8 and 4.
	 */
	private static void setQueryData(Map<String, Map<String, Double>> idStaNumMap,
			Map<String, List<Map<String, String>>> error_logMap, Map<String, List<Map<String, String>>> warning_logMap,
			boolean isErrorDetails, boolean isWarnDetails, String endTime, String id, int num, String status,
			Date sDate, Date eDate) {
		Map<String, Double> numMap = idStaNumMap.get(id);
		
		if(numMap == null){
			numMap = new HashMap<>();
		}

		double sum = 0,good=0,warning=0,error=0,disabled = 0;
		// Missing counts start at 0, so the first period for a monitor builds the map.
		sum = (numMap.get("sumnum") == null ? 0:numMap.get("sumnum"));
		good = (numMap.get("goodnum") == null ? 0:numMap.get("goodnum"));
		warning = (numMap.get("warningnum") == null ? 0:numMap.get("warningnum"));
		error = (numMap.get("errornum") == null ? 0:numMap.get("errornum"));
		disabled = (numMap.get("disablednum") == null ? 0:numMap.get("disablednum"));
		sum += num;

		boolean isError =false,isWarn = false;
		if("good".equals(status)){
			good  += num;
		}else if("warning".equals(status)){
			warning += num;
			isWarn = true;
		}else if("error".equals(status)){
			error  += num;
			isError = true;
		}else if("disabled".equals(status)){
			disabled += num;
		}

		numMap.put("sumnum", sum);
		numMap.put("goodnum", good);
		numMap.put("warningnum", warning);
		numMap.put("errornum", error);
		numMap.put("disablednum", disabled);
		idStaNumMap.put(id, numMap);
		//设备错误或警告
		String endTimeStr = null;
		String startTimeStr = DateUtils.formatDefaultDate(sDate);
		// When start and end are equal the record's end becomes the earlier of now and the report
		// END, instead of a zero-length period.
		if (sDate.equals(eDate)) {
			Date now = new Date();
			Date endDate = new Date(Long.parseLong(endTime));
			Date saveEndDate = now.before(endDate) ? now : endDate;
			endTimeStr = DateUtils.formatDefaultDate(saveEndDate);

		} else {
			endTimeStr = DateUtils.formatDefaultDate(eDate);
		}
		
		// Records are appended in the order periods arrive: status hits sorted by start time, then
		// Monitor rows.
		if (isError && isErrorDetails) {
				List<Map<String, String>> error_log = error_logMap.get(id);
				if(error_log == null){
					error_log = new ArrayList<Map<String, String>>();
				}
				Map<String, String> errorRecord = new HashMap<>();
				errorRecord.put("starttime", startTimeStr);
				errorRecord.put("endtime", endTimeStr);
				errorRecord.put("type", "error");
				errorRecord.put("times",num+"");
				error_log.add(errorRecord);
				error_logMap.put(id, error_log);
		}

		if (isWarn && isWarnDetails) {
				List<Map<String, String>> warning_log = warning_logMap.get(id);
				if(warning_log == null){
					warning_log = new ArrayList<Map<String, String>>();
				}
				Map<String, String> warningRecord = new HashMap<>();
				warningRecord.put("starttime", startTimeStr);
				warningRecord.put("endtime", endTimeStr);
				warningRecord.put("type", "warning");
				warningRecord.put("times",num+"");
				warning_log.add(warningRecord);
				warning_logMap.put(id, warning_log);	
		}
	}
	
	/**
	 * Copies string maps into rp according to the bean's type: ReturnValueBean rebuilds rp's
	 * return values from all maps in data, and StateBean fills rp's state. Missing numbers default
	 * to "0" and missing text to "". Any exception is caught and dropped, leaving rp with what was
	 * set before it.
	 */
	public static void getMinMap(List<Map<String, String>> data, ReportBean bean,ReturnValueBean.report rp,DetailBean details) throws Exception{
		try{

			if(bean instanceof ReturnValueBean){

				// Entries are keyed by MonitorEntry, so a map without that key is stored under ""
				// and a repeated entry replaces the earlier one.
				Map<String, SubReturnValueBean> srbMap = new TreeMap<String, SubReturnValueBean>();
				Map<String, String> detail = null;
				for (Map<String,String> map : data) {
					
					SubReturnValueBean srvb = new SubReturnValueBean();
					srvb.setAvg(map.get("avg")==null ? "0" :map.get("avg"));
					srvb.setCurrent_value(map.get("current_value")==null ? "" :map.get("current_value"));
					// Each entry gets its own time-to-value line cut from the monitor's detail
					// time line.
					detail = getEntryDetails(map.get("MonitorEntry")==null ? "" :map.get("MonitorEntry"),details);

					srvb.setDetails(detail);

					srvb.setMax(map.get("max")==null ? "0" : map.get("max"));
					// getRunning never writes max_time, so its maps always give "" here.
					srvb.setMax_time(map.get("max_time")==null ? "" :map.get("max_time"));
					srvb.setMin(map.get("min")==null ? "0" : map.get("min"));
					srbMap.put(map.get("MonitorEntry")==null ? "" :map.get("MonitorEntry"), srvb);
				}
				
				ReturnValueBean rvb = new ReturnValueBean();
				rvb.setSrbMap(srbMap);
				// This replaces rp's return values as a whole, which is why the caller passes the
				// full list each time.
				rp.setReturn_value(rvb.getSrbMap());
			}
			// The state bean on rp is reused when present, keeping whatever getErrorMinMap set on
			// it.
			if(bean instanceof StateBean){
				StateBean sb = rp.getState();
				if(sb==null){
					sb = new StateBean();
				}
				for (Map<String,String> map : data) {


					// Rates are formatted with TextUtils.format at precision 2; the status maps
					// from getRunning hold no totalcount, errornum or warningnum, so those become
					// "0".
					sb.setPercent_count(map.get("totalcount")==null ? "0" :	map.get("totalcount"));

					String disrate = map.get("disabledrate")==null ? "0" :	map.get("disabledrate");
					sb.setPercent_disabled(TextUtils.format(Double.parseDouble(disrate), 2));

					String errorrate = map.get("errorrate")==null ? "0" :	map.get("errorrate");
					sb.setPercent_error(TextUtils.format(Double.parseDouble(errorrate), 2));

					String goodrate = map.get("goodrate")==null ? "0" :	map.get("goodrate");
					sb.setPercent_good(TextUtils.format(Double.parseDouble(goodrate), 2));

					String warnrate = map.get("warningrate")==null ? "0" :	map.get("warningrate");
					sb.setPercent_warning(TextUtils.format(Double.parseDouble(warnrate), 2));

					sb.setError(map.get("errornum")==null ? "0" :map.get("errornum"));
					sb.setWarning(map.get("warningnum")==null ? "0" :map.get("warningnum"));
					sb.setCurrent_value(map.get("current_value")==null ? "" :map.get("current_value"));


					// Records already on rp, from the error or warning logs, are kept as they are.
					if(rp.getState()!=null && rp.getState().getRecored()!=null && rp.getState().getRecored().size()>0){
						sb.setRecored(sb.getRecored());
					}else{
						// With no logs one record is built from this map; a status map has no
						// starttime or endtime, so its fields come out empty.
						List<RecoredBean> recorded = new ArrayList<RecoredBean>();
						RecoredBean record = new RecoredBean();
						record.setBegin(map.get("starttime")==null ? "" :map.get("starttime"));
						record.setCurrent_value(map.get("current_value")==null ? "" :map.get("current_value"));
						record.setEnd(map.get("endtime")==null ? "" :map.get("endtime"));
						record.setTimes(map.get("times")==null ? "" :map.get("times"));
						record.setType(map.get("type")==null ? "" :map.get("type"));
						record.setDuration(map.get("duration")==null ? "" :map.get("duration"));

						recorded.add(record);
						sb.setRecored(recorded);
					}
					rp.setState(sb);
				}
			}
		}catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Returns, for one entry name, a TreeMap from time key to that entry's value, read from the
	 * comma-joined time line built in getRunning; it returns null when there is no time line.
	 * Times with blank text are skipped, and so is every time where the entry is absent.
	 */
	public static Map<String,String> getEntryDetails(String matchedEntryName,DetailBean detail) throws Exception{
		
		Map<String,String> retMap= new TreeMap<String, String>();
		int pos=-1;
		if(detail==null || (detail!=null && detail.getDetail()==null)){
			return null;
		}
		try{
			// The cast needs the detail map to be a TreeMap, which getRunning creates, so the
			// result is in time order.
			Iterator<Map.Entry<String,String>> iter = ((TreeMap<String,String>)detail.getDetail()).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if(StringUtils.isBlank(value )){
					continue;
				}
				String[] infos = value.split(",");
				if(infos!=null && infos.length >0){
					for(String info:infos){
						// Only the item whose name is matchedEntryName; the first with '=' after
						// position 0 wins.
						if(info.startsWith(matchedEntryName + "=")){
							pos = info.indexOf("=");
							// With an empty name the item begins with "=", pos is 0 and the item
							// is not taken.
							if(pos >0){
								retMap.put(key, info.substring(pos + 1));
								break;
							}
						}
					}
				}
				
				
			}
			return retMap;
		}catch(Exception e){
			throw e;
		}

	}
	
	/**
	 * Appends one record per log map to the StateBean found on rp, or to the passed bean when rp
	 * has none, and sets it on rp. The caller runs it for errors and then warnings on the same rp,
	 * so both kinds collect in one list. Log maps carry no rate keys, so the percentages set here
	 * are zeros until getMinMap overwrites them.
	 */
	public static void getErrorMinMap(List<Map<String, String>> data, ReportBean bean,ReturnValueBean.report rp,DetailBean details) throws Exception{
		if(bean instanceof StateBean){
			StateBean sb = rp.getState();
			if(sb ==null){
				sb = (StateBean)bean;
			}
			// The existing list is extended rather than replaced, so the error records stay when
			// the warning records are added.
			List<RecoredBean> recorded = sb.getRecored();
			if(recorded ==null){
				recorded = new ArrayList<RecoredBean>();
			}
			for (Map<String,String> map : data) {
				
				sb.setPercent_count(map.get("totalcount")==null ? "0" :	map.get("totalcount"));

				String disrate = map.get("disabledrate")==null ? "0" :	map.get("disabledrate");
				sb.setPercent_disabled(TextUtils.format(Double.parseDouble(disrate), 2));

				String errorrate = map.get("errorrate")==null ? "0" :	map.get("errorrate");
				sb.setPercent_error(TextUtils.format(Double.parseDouble(errorrate), 2));

				String goodrate = map.get("goodrate")==null ? "0" :	map.get("goodrate");
				sb.setPercent_good(TextUtils.format(Double.parseDouble(goodrate), 2));

				String warnrate = map.get("warningrate")==null ? "0" :	map.get("warningrate");
				sb.setPercent_warning(TextUtils.format(Double.parseDouble(warnrate), 2));

				sb.setError(map.get("errornum")==null ? "0" :map.get("errornum"));

				sb.setCurrent_value(map.get("current_value")==null ? "" :map.get("current_value"));
				
				RecoredBean record = new RecoredBean();
				
				record.setBegin(map.get("starttime")==null ? "" :map.get("starttime"));
				record.setCurrent_value(map.get("current_value")==null ? "" :map.get("current_value"));
				record.setEnd(map.get("endtime")==null ? "" :map.get("endtime"));
				// This value is overwritten two lines below by times; log maps from setQueryData
				// hold times and no lasttimes.
				record.setTimes(map.get("lasttimes")==null ? "" :map.get("lasttimes"));
				record.setType(map.get("type")==null ? "" :map.get("type"));
				record.setTimes(map.get("times")==null ? "" :map.get("times"));
				record.setDuration(map.get("duration")==null ? "" :map.get("duration"));
				recorded.add(record);		
			}
			sb.setRecored(recorded);
			// Setting the state again covers the case where bean was used because rp had no state
			// yet.
			rp.setState(sb);
		}
	}
}
