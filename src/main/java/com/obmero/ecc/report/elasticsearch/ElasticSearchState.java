/*
 * Builds monitor status reports from Elasticsearch and the Monitor database table.
 * queryFromStatusStatisticsIndex gathers status periods that overlap the requested window from the
 * itoss_status_statistics index. It then adds each monitor's current state from the Monitor table,
 * and through setQueryData fills per-monitor String[6] records and, optionally, per-monitor status
 * rates. getStatusReportData turns those records into column maps, and getJsonForTrendReport
 * serializes them with the rates as JSON. A second path reads raw log documents with query and
 * folds them into status runs with statisticsStatusDataFromLog via reAdjustData, while
 * getRunningConditionTable computes rates for one monitor from an aggregation.
 */
package com.obmero.ecc.report.elasticsearch;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.elasticsearchutil.SearchHitScrollIterator;
import com.obmero.ecc.report.bean.RecoredBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBUtils;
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

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Column names for one status record, in the same order as the String[6] built in setQueryData: 0
 * start, 1 end, 2 status, 3 times, 4 duration, 5 current value. getStatusReportData pairs
 * cols.get(i) with record[i], so reordering this list changes which value lands under which key.
 */
public class ElasticSearchState {
	public static final List<String> cols = new ArrayList<String>();
	public  static final String COL_START_TIME = "";
	public  static final String COL_END_TIME = "";
	/**
	 * Field names shared by the Elasticsearch documents and the log row maps that query builds.
	 */
	public  static final String COL_MONITORID = "MonitorId";
	public  static final String COL_MONITORSTATUS = "MonitorStatus";
	public  static final String COL_LOGTIME = "LogTime";
	static{
		cols.add("starttime");
		cols.add("endtime");
		cols.add("type");
		cols.add("lasttimes");
		cols.add("duration");	
		cols.add("current_value");	
	}
	/**
	 * Builds the trend report JSON for the single monitor in MOID. countList is a one-slot holder
	 * that the status query overwrites with the monitor total, and runningConditionData receives
	 * the rate maps. getStatusReportData also moves params BEGIN to the end of the last status
	 * record, so the caller's map changes.
	 */
	public static String getJsonForTrendReport( ElasticSearchIndexerImpl indexer, Map<ReportParam,String> params, ISiteviewApi api) throws ElasticsearchException, ParseException {		
		List<Map<String,String>> runningConditionData=new ArrayList<Map<String,String>>();
		List<Long> countList=new ArrayList<Long>();
		countList.add(0l);
		// ********************从ES中获取state情况******************
		Map<String,List<Map<String,String>>> recordsById = getStatusReportData(indexer,params,null, countList, false,runningConditionData, api);
		// Only the MOID monitor's records are used; when MOID is null or has no records,
		// setRecored is skipped below.
		List<Map<String,String>> records = recordsById.get(params.get(ReportParam.MOID));
		List<RecoredBean> recordBeans = new ArrayList<RecoredBean>();
		Map<String,String> map = null;
		Iterator iter = null;
		Map.Entry entry = null;
		String key = "", value = "";
		RecoredBean rb = null;
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				map = records.get(i);
				rb = new RecoredBean();
				iter = map.entrySet().iterator();
				while (iter.hasNext()) {
					entry = (Map.Entry) iter.next();
					key = (String) entry.getKey();
					value = (String) entry.getValue();
					// Each map entry is matched against the column names, so a map missing a
					// column leaves that bean field unset.
					if (key.equals(cols.get(0))) {
						rb.setBegin(value);
						continue;
					}
					if (key.equals(cols.get(1))) {
						rb.setEnd(value);
						continue;
					}
					if (key.equals(cols.get(4))) {
						rb.setDuration(value);
						continue;
					}
					if (key.equals(cols.get(3))) {
						rb.setTimes(value);
						continue;
					}
					if (key.equals(cols.get(2))) {
						rb.setType(value);
						continue;
					}
					
					if (key.equals(cols.get(5))) {
						rb.setCurrent_value(value);
						continue;
					}
				}
				recordBeans.add(rb);			
			}
		}	
		ReturnValueBean.report rp = new ReturnValueBean.report();
		// getState receives the rate maps; records are attached afterwards only when there are
		// any.
		ElasticSearchTrend.getState(rp, runningConditionData);
		if (records != null && records.size() > 0) {
			rp.getState().setRecored(recordBeans);
		}
		
		try {
			// Failures here are printed and the JSON is still produced.
			ElasticSearchReportData.fillNullReportObject(rp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The total is the statistics hit count plus the Monitor table row count, as set by
		// queryFromStatusStatisticsIndex.
		rp.setMonitorcount(countList.get(0)+"");
		
		return JSONObject.toJSONString(rp);

	}
	/**
	 * 查询状态统计索引中状态时段是否在查询时段内
	 * @param indexer
	 * @param params
	 * @return
	 */
	
	public static boolean queryFromStatusStatisticsIndexFlag(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params ) {
		// Only the earliest status record of MOID, by StatusStartTime, is examined. The result is
		// true when its start lies inside [BEGIN, END] and its end is not after END. With window
		// 1000 to 2000, a record 1200 to 1800 gives true, 1200 to 2500 gives false, and 500 to
		// 1500 gives false. No hits or an IOException give false.
		String monitorId = params.get(ReportParam.MOID);		
		SearchRequest searchRequest = new SearchRequest(
				new String[] { "itoss_status_statistics" });

		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		sourceBuilder
				.query(QueryBuilders.matchQuery(COL_MONITORID, monitorId));
		sourceBuilder.sort(SortBuilders.fieldSort("StatusStartTime").unmappedType("date").order(SortOrder.ASC));

		searchRequest.source(sourceBuilder);
		SearchResponse response;
		try {
			response = indexer.getClient().search(searchRequest,
			RequestOptions.DEFAULT);
			String startTime = params.get(ReportParam.BEGIN);
			String endTime = params.get(ReportParam.END);					
			Iterator<SearchHit> it = response.getHits().iterator();
			boolean isHit = false;
			if(it.hasNext()){
				SearchHit hit = it.next();
				Map<String, Object> map = hit.getSourceAsMap();
				Date sDate = ElasticSearchReportData.getTime(map.get("StatusStartTime").toString());
				Date eDate = ElasticSearchReportData.getTime(map.get("StatusEndTime").toString());
				if(sDate.getTime() >= Long.parseLong(startTime) && sDate.getTime() <= Long.parseLong(endTime)){
					// in range or contains
					isHit = true;									
				}
				if(eDate.getTime() > Long.parseLong(endTime)){
					// contains
					isHit = false;
				}
			}
			return isHit;			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * @param indexer
	 * @param params
	 * @param countList 监测器总数
	 * @param statusEntrys 监测器 的信息,key 监测器ID
	 * @param runningConditionData
	 * @param api
	 * @return 最后一条状态记录的结束时间
	 */
	public static Date queryFromStatusStatisticsIndex(ElasticSearchIndexerImpl indexer,
			Map<ReportParam, String> params, List<Long> countList,
			Map<String, List<String[]>> statusEntrys, List<Map<String, String>> runningConditionData, ISiteviewApi api) {
		// BEGIN and END are epoch millisecond strings. They go into range queries as given and are
		// parsed with Long.parseLong later, so a non-numeric value throws NumberFormatException
		// out of this method.
		String startTime = params.get(ReportParam.BEGIN);
		String endTime = params.get(ReportParam.END);

		// The three should clauses match a period that overlaps [BEGIN, END]. With window 1000 to
		// 2000, period 500 to 1500 matches the first, 1200 to 1800 the second, and both 1500 to
		// 2500 and 500 to 2500 the third. Periods wholly before 1000 or after 2000 match none.
		BoolQueryBuilder overlapQuery = QueryBuilders.boolQuery();
		BoolQueryBuilder startboolQueryBuilder = QueryBuilders.boolQuery();
		startboolQueryBuilder.must(QueryBuilders.rangeQuery("StatusStartTime").lte(startTime))
							  .must(QueryBuilders.rangeQuery("StatusEndTime").lte(endTime))
							  .must(QueryBuilders.rangeQuery("StatusEndTime").gte(startTime));
		overlapQuery.should(startboolQueryBuilder);//开始包括
		
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
		boolQueryBuilder.must(QueryBuilders.rangeQuery("StatusStartTime").gte(startTime))
						.must(QueryBuilders.rangeQuery("StatusEndTime").lte(endTime));
		overlapQuery.should(boolQueryBuilder);//包括
		
		BoolQueryBuilder endboolQueryBuilder = QueryBuilders.boolQuery();
		endboolQueryBuilder.must(QueryBuilders.rangeQuery("StatusEndTime").gte(endTime))
						   .must(QueryBuilders.rangeQuery("StatusStartTime").lte(endTime));
		overlapQuery.should(endboolQueryBuilder);//结束包括
		
		// The statistics index is created when absent, so the search below does not fail on a
		// missing index.
		if (!ElasticSearchIndexerImpl.indexExists("itoss_status_statistics")) {
			ElasticSearchIndexerImpl.createIndex("itoss_status_statistics");
		}
		

		SearchRequest searchRequest = new SearchRequest(new String[] { "itoss_status_statistics" });
		// The one-minute scroll keep-alive lets SearchHitScrollIterator page past the 10000 hits
		// of the first response.
		searchRequest.scroll(new TimeValue(60000));
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		String monitorId = params.get(ReportParam.MOID);
		String[] ids = params.get(ReportParam.MUTI_MOID) == null ? null : params.get(ReportParam.MUTI_MOID).split(",");
		String idSql = "";
		// MOID takes precedence over MUTI_MOID. When neither is set, the search has no id query
		// and the SQL condition below takes every monitor.
		if (monitorId != null) {
			sourceBuilder.query(QueryBuilders.matchQuery(COL_MONITORID, monitorId));
			// Single quotes are doubled because idSql is pasted into the SQL text later; ids a,b
			// give 'a','b'.
			idSql = "'" + monitorId.replace("'", "''") + "'";
		}else if(ids != null){
			BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
			for(String id : ids){
				idsQueryBuilder.should(QueryBuilders.matchQuery(COL_MONITORID, id));
				if(idSql.length() > 0){
					idSql += ",";
				}
				idSql += "'" + id.replace("'", "''") + "'";
			}
			sourceBuilder.query(idsQueryBuilder);
		}


		sourceBuilder.postFilter(overlapQuery);
		// Ascending start order means lastDate after the loop is the end of the latest-starting
		// statistics record processed.
		sourceBuilder.sort(SortBuilders.fieldSort("StatusStartTime").unmappedType("date").order(SortOrder.ASC));
		sourceBuilder.size(10000);
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);

		SearchResponse response = null;
		Date lastDate = null;
		try {// 滚动查询状态统计索引，得到监测器的状态信息
			response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
			if (countList != null) {
				// Slot 0 is replaced, not added to, with the statistics hit total; Monitor table
				// rows are added to it below.
				countList.set(0, response.getHits().getTotalHits().value);
			}
			SearchHitScrollIterator hitScrollIterator = new SearchHitScrollIterator(indexer.getClient(), response);
			Map<String, Map<String, Double>> idStaNumMap = new HashMap<String, Map<String, Double>>();
			while (hitScrollIterator.hasNext()) {
				SearchHit[] hits = hitScrollIterator.next();
				for (SearchHit hit : hits) {
					Map<String, Object> map = hit.getSourceAsMap();

					// StatusStartTime, StatusEndTime, MonitorId, MonitorStatus, Times and Duration
					// are read without null checks, and Times must be stored as an integer because
					// it is cast to Integer.
					Date sDate = ElasticSearchReportData.getTime(map.get("StatusStartTime").toString());
					Date eDate = ElasticSearchReportData.getTime(map.get("StatusEndTime").toString());

					String mid = map.get(COL_MONITORID).toString();//监测器ID
					String status = map.get(COL_MONITORSTATUS).toString();
					String currentVal = (map.get("MonitorLastMessage") == null ? "" : map.get("MonitorLastMessage").toString());//监测器返回的信息
					//更新状态统计
					lastDate = setQueryData(statusEntrys, runningConditionData, idStaNumMap, startTime, endTime, mid,
							status, (Integer)map.get("Times"), map.get("Duration").toString(), currentVal, sDate, eDate);
					
				}
			}
			// 接下来从监测器表里获取统计索引中没有的最新状态
			Date paramStartDate = new Date(Long.parseLong(startTime));
			Date paramEndDate = new Date(Long.parseLong(endTime));
			String paramStartTimeStr = DateUtils.formatDefaultDate(paramStartDate);// 开始时间
			String paramEndTimeStr = DateUtils.formatDefaultDate(paramEndDate);// 结束时间

			// Without an id every monitor.
			String condition = " IS NOT NULL";
			if (monitorId != null) {
				condition = " = " + idSql;
			}else if(ids != null ){
				condition = " IN (" + idSql +")";
			}
			// Picks monitors whose status began, or that were last modified, at or before END,
			// limited by the id condition. MUTI_MOID a,b gives AND RecId IN ('a','b'). Each row
			// becomes one more status record appended after that monitor's statistics records.
			String sql = "SELECT * FROM Monitor " + "WHERE (( StatusCreateTime<= '" + paramEndTimeStr + "')"
					+ " OR LastModDateTime <= '" + paramEndTimeStr + "')" + " AND RecId " + condition;
			DataTable dt = DBUtils.select(sql,api);
			if (dt != null) {
				if (countList != null) {
					// Every Monitor row counts once more toward the total.
					Long count = countList.get(0) + dt.get_Rows().size();
					countList.set(0, count);
				}
				for (DataRow row : dt.get_Rows()) {
					String id = row.get("RecId").toString();
					// A null MonitorStatusTimes counts as 0, adding nothing to the rates.
					int num = row.get("MonitorStatusTimes") == null ? 0
							: Integer.parseInt(row.get("MonitorStatusTimes").toString());
					String status = row.get("MonitorStatus").toString();

					// The period starts at StatusCreateTime, falling back to CreatedDateTime when
					// that is null.
					String sDateStr = row.get("StatusCreateTime") == null ? row.get("CreatedDateTime").toString()
							: row.get("StatusCreateTime").toString();
					Date sDate;
					try {
						sDate = DateUtils.parseDefaultDate(sDateStr);
						Date eDate = DateUtils.parseDefaultDate(row.get("LastModDateTime").toString());
						// Equal start and end are treated as a status still running: the end is
						// stretched to now, or to END when now is past END. now goes through
						// format and parse so it has the resolution of the default date format.
						if (sDate.equals(eDate)) {
							Date now = new Date();
							Date endDate = new Date(Long.parseLong(endTime));
							if (now.before(endDate)) {
								eDate = DateUtils.parseDefaultDate(DateUtils.formatDefaultDate(now));
							} else {
								eDate = endDate;
							}
						}
						// sDate is also round-tripped through the default format before
						// subtracting, so both ends share that resolution. A start at 10:00:00 and
						// an end at 10:05:00 pass 300000 ms to formatLongToTimeStr.
						String duration = TimeUtils
								.formatLongToTimeStr(eDate.getTime()
								- DateUtils.parseDefaultDate(DateUtils.formatDefaultDate(sDate)).getTime());
						lastDate = setQueryData(statusEntrys, runningConditionData, idStaNumMap, startTime, endTime, id,
								status, num, duration, row.get("MonitorValue").toString(), sDate, eDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// idStaNumMap is only filled when runningConditionData is non-null, so this adds one
			// map per monitor that had at least one record. setQueryData writes all five counters
			// together, so each get below finds a value.
			if (runningConditionData != null) {
				Map<String, String> map = null;
				for (String id : idStaNumMap.keySet()) {
					map = new TreeMap<String, String>();
					Map<String, Double> numMap = idStaNumMap.get(id);
					double sum = numMap.get("sumnum");
					double good = numMap.get("goodnum");
					double warning = numMap.get("warningnum");
					double error = numMap.get("errornum");
					double disabled = numMap.get("disablednum");

					// Rates are percentages of the summed Times, not of record counts. Good 7 and
					// error 3 give sum 10, goodrate 70.0 and errorrate 30.0. A status outside the
					// four adds to sum only, so the rates then total under 100.
					if (sum > 0) {
						map.put("goodrate", (good * 100) / (sum ) + "");
						map.put("disabledrate", (disabled * 100) / (sum ) + "");
						map.put("warningrate", (warning * 100) / (sum ) + "");
						map.put("errorrate", (error * 100) / (sum ) + "");
					} else {
						map.put("goodrate", "0");
						map.put("disabledrate", "0");
						map.put("warningrate", "0");
						map.put("errorrate", "0");
					}
					runningConditionData.add(map);
				}
			}

			// lastDate is the end of the last record passed to setQueryData: a Monitor row when
			// any parsed, otherwise the last statistics hit. It is null when nothing was recorded.
			return lastDate;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lastDate;
	}
	/**
	 * 设置 状态数据
	 * @param statusEntrys 监测器信息
	 * @param runningConditionData 统计信息
	 * @param idStaNumMap  各个状态的次数
	 * @param startTime 设置查询的开始时间
	 * @param endTime	设置查询的结束时间
	 * @param mid 监测器ID
	 * @param status 状态
	 * @param num 状态次数
	 * @param duration 状态持续时间
	 * @param monitorLastMessage 监测器返回的信息
	 * @param sDate 	状态开始时间
	 * @param eDate 	状态结束时间
	 * @return 本条状态记录的结束时间
	 */
	private static Date setQueryData(Map<String, List<String[]>> statusEntrys,
			List<Map<String, String>> runningConditionData, Map<String, Map<String, Double>> idStaNumMap, String startTime,
			String endTime,  String mid, String status, int num, String duration, String monitorLastMessage, Date sDate,
			Date eDate) {
		List<String[]> list;
		Date lastDate = null;
		// Records are appended to the monitor's existing list, so statistics records come before
		// the Monitor row in arrival order.
		list = statusEntrys.get(mid);
		if (list == null) {
			list = new ArrayList<String[]>();
		}
		String[] arr;
		// Counters are only kept when the caller wants rates, while a record is added on every
		// call.
		if (runningConditionData != null) {// 获取一个状态在选择时间内的次数统计					
			Map<String, Double> numMap = idStaNumMap.get(mid);
			if (numMap == null) {
				numMap = new HashMap<String, Double>();
			}
			double good = 0.0;
			double warning = 0.0;
			double error = 0.0;
			double disabled = 0.0;
			double sum = 0.0;
			// Running totals are read back from the map, increased by num and written again, so
			// each monitor accumulates across every call within one queryFromStatusStatisticsIndex
			// run.
			sum += numMap.get("sumnum") == null ? 0.0 : numMap.get("sumnum");
			good += numMap.get("goodnum") == null ? 0.0 : numMap.get("goodnum");
			warning += numMap.get("warningnum") == null ? 0.0 : numMap.get("warningnum");
			error += numMap.get("errornum") == null ? 0.0 : numMap.get("errornum");
			disabled += numMap.get("disablednum") == null ? 0.0 :  numMap.get("disablednum");
			sum+=num;
			// Status matching is exact and case sensitive; other values count toward sum only.
			if ("good".equals(status)) {
				good += num;
			} else if ("warning".equals(status)) {
				warning += num;
			} else if ("error".equals(status)) {
				error += num;
			} else if("disabled".equals(status)){
				disabled += num;	
			}
			
			numMap.put("sumnum", sum);
			numMap.put("goodnum", good);
			numMap.put("warningnum", warning);
			numMap.put("errornum", error);
			numMap.put("disablednum", disabled);
			idStaNumMap.put(mid, numMap);
		}
		lastDate = eDate;
		// The array layout must match cols, because getStatusReportData maps arr[i] to
		// cols.get(i). Dates are written in the DateUtils default format.
		arr = new String[6];
		arr[0] = DateUtils.formatDefaultDate(sDate);
		arr[1] = DateUtils.formatDefaultDate(lastDate);
		arr[4] = duration;
		arr[2] = status;
		arr[3] = num + "";
		arr[5] = monitorLastMessage;
		list.add(arr);
		statusEntrys.put(mid, list);
		return lastDate;
	}
	
	
	/**
	 * 
	 * @param indexer
	 * @param params 
	 * @param statusFilter
	 * @param countList
	 * @param isErrorOrWarn
	 * @param runningConditionData
	 * @param api
	 * @return Map<String,List<Map<String,String>>>----key 监测器ID ；List<Map<String,String>> 在的状态改变记录
	 */
	public static Map<String,List<Map<String,String>>> getStatusReportData(ElasticSearchIndexerImpl indexer,Map<ReportParam,String> params,
			String statusFilter, List<Long> countList, boolean isErrorOrWarn,List<Map<String, String>> runningConditionData, ISiteviewApi api){
		// Exceptions anywhere below are printed, and whatever retsMap already holds is returned.
		Map<String, List<Map<String, String>>> retsMap = new HashMap<String, List<Map<String,String>>>();
		try {
			
			Map<String, String> map = null;
			String[] record;
			Map<String, List<String[]>> recordsById = new HashMap<String, List<String[]>>();
			// countList and runningConditionData are filled as side effects of this call.
			Date lastDate = queryFromStatusStatisticsIndex(indexer, params, countList, recordsById, runningConditionData, api);
			if(lastDate != null){
				// params is changed in place: BEGIN moves to the end time of the last record,
				// which any caller reusing params will see.
				params.put(ReportParam.BEGIN, lastDate.getTime() + "");
			}
			Set<String> idSet = recordsById.keySet();				
			for (String id : idSet) {				
				List<Map<String, String>> rets = retsMap.get(id);
				if (rets == null) {
					rets = new ArrayList<Map<String, String>>();
				}
				List<String[]> records = recordsById.get(id);
				for (int j = 0; j < records.size(); j++) {
					record = records.get(j);
					// With any non-null statusFilter, only records whose status is exactly error
					// are kept, whatever the filter's text.
					if (statusFilter != null && !record[2].equals("error")) {
						continue;
					}
					map = new HashMap<String, String>();
					// Each record has six entries, one per cols name.
					for (int i = 0; i < record.length; i++) {
						map.put(cols.get(i), record[i]);
					}
					rets.add(map);
				}	
				// A monitor whose records are all filtered out still gets an empty list.
				retsMap.put(id, rets);
			}
			
			return retsMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retsMap;
	}
	
	/**
	 * Groups log rows, assumed ordered by LogTime, into runs of one status. Each run becomes one
	 * fields array: start, end, status, count of distinct LogTimes, duration, and, when
	 * isErrorOrWarn is set, the monitor entries. A run closes when the status changes, and the
	 * last row closes the final run. Results are appended to runs.
	 */
	public static void statisticsStatusDataFromLog(List<Map<String, String>> queryResults, List<String[]> runs, boolean isErrorOrWarn){
		Map<String, String> record = null;
		String status = null;
		// Maps each status seen to the number of distinct LogTimes in its current run; a closed
		// run's count is reset to 0 but its key stays, so size counts distinct statuses ever seen.
		Map<String, Integer> statusCounts = new HashMap<String, Integer>();
		int i = 0;
		// fields[5] exists only when isErrorOrWarn is set and holds the monitor entries of a
		// non-good run.
		String[] fields = isErrorOrWarn ? new String[6] : new String[5];
		// lastlogTime is the LogTime last counted. time is the first LogTime of the current
		// non-good run, and entries are merged only at that time.
		String lastlogTime = "",time="";//.yyyy-MM-dd HH:mm:ss
		// Rows (t1 good), (t1 good), (t2 good), (t3 error) give a good run from t1 to t3 with
		// count 2, since t1 is counted once. They then give an error run from t3 to t3 with count
		// 1, closed by the last row.
		for (int n = 0; n < queryResults.size(); n++) {
			
			// Once five distinct statuses have been seen in statusCounts, every remaining row is
			// skipped. That includes the last-row close, so the open run is not added.
			if(statusCounts.size()==5){
				continue;
			}
			record = queryResults.get(n);
			// Seeded from the first row so that later rows at the same LogTime are not counted
			// again.
			if(lastlogTime.length()==0){
				lastlogTime=record.get(COL_LOGTIME).toString();
			}
			if (status == null) {
				status = record.get(COL_MONITORSTATUS).toString();
				fields[0] = record.get(COL_LOGTIME).toString();
				fields[2] = record.get(COL_MONITORSTATUS).toString();

				statusCounts.put(status, 1);
				if(isErrorOrWarn && !status.equals("good")){
					fields[5] =  record.get("MonitorEntry").toString() ;
					statusCounts.put(status, 1);
					time = fields[0];
				}
				// A single-row input closes here with start equal to end and count 1.
				if (n == queryResults.size() - 1) {
					fields[1] = record.get(COL_LOGTIME).toString();
					fields[3] = statusCounts.get(fields[2]) + "";
					fields[4] = ElasticSearchReportData.getTime(fields[1], fields[0]);
					runs.add(fields);
				}
			} else {
				if (!status.equals(record.get(COL_MONITORSTATUS).toString())   ) {// 前面的状态%和当前的状态不一致，所以前面保存一条记录
					fields[1] = record.get(COL_LOGTIME).toString();
					fields[3] = statusCounts.get(fields[2]) + "";
					statusCounts.put(fields[2], 0);
					fields[4] = ElasticSearchReportData.getTime(fields[1], fields[0]);
					runs.add(fields);

					fields = isErrorOrWarn ? new String[6] : new String[5];
					fields[0] = record.get( COL_LOGTIME).toString();
					fields[2] = record.get(COL_MONITORSTATUS).toString();
					// The new run's first time is counted, so rows at the same time are not.
					lastlogTime = fields[0];

					// Tested against the new run's status.
					if(isErrorOrWarn && !fields[2].equals("good")  ){
						fields[5] =  record.get("MonitorEntry").toString(); 
						time = fields[0];
					}
					status = record.get(COL_MONITORSTATUS).toString();
					statusCounts.put(status, 1);
				} else {// 当前的状态和前面的状态一致
					status = record.get(COL_MONITORSTATUS).toString();
					if(statusCounts.get(status)==null){
						continue;
					}
					// A new LogTime increases the run's count; a repeat of the last LogTime only
					// matters for merging entries.
					if(!lastlogTime.equals(record.get( COL_LOGTIME).toString())){
						i = statusCounts.get(status) + 1;			
						statusCounts.put(status, i);
						lastlogTime=record.get( COL_LOGTIME).toString();
					}else if(isErrorOrWarn  ){
						String entry = record.get("MonitorEntry").toString();
						// Another entry logged at the run's first LogTime is appended, comma
						// separated, to fields[5]. This happens only when the run is not good and
						// fields[5] does not already start with or contain this entry text
						// followed by '='.
						if(!status.equals("good") && fields[5] != null && !(fields[5].contains(","+entry+"=") || fields[5].startsWith(entry+"="))&&time.equals(lastlogTime)){
							String previous = fields[5];
							fields[5] = previous + "," + record.get("MonitorEntry").toString();
						}
					}
				}
				// The last row closes whichever run is open, using its own LogTime as the end; a
				// row that takes the continue above never reaches this.
				if (n == queryResults.size() - 1) {
					fields[1] = record.get( COL_LOGTIME).toString();
					fields[3] = statusCounts.get(fields[2]) + "";
					fields[4] = ElasticSearchReportData.getTime(fields[1], fields[0]);
					runs.add(fields);
				}
			}
		}
	}
	
	/**
	 * Runs statisticsStatusDataFromLog for every key in runsById, appending to its existing list.
	 * With an empty map, a single list is stored under MOID, or under the raw MUTI_MOID string
	 * when MOID is null. A null queryResults returns runsById unchanged.
	 */
	public static Map<String, List<String[]>> reAdjustData(
			List<Map<String, String>> queryResults, Map<ReportParam, String> params,
			Map<String, List<String[]>> runsById,boolean isErrorOrWarn)throws Exception {
		if (queryResults == null) {
			 return runsById;
		}
		try{
			Set<String> idSet = runsById.keySet();
			if(idSet == null || idSet.isEmpty()){
				List<String[]> runs = new ArrayList<String[]>();
				statisticsStatusDataFromLog(queryResults,runs,isErrorOrWarn);
				runsById.put(params.get(ReportParam.MOID)!=null?params.get(ReportParam.MOID):params.get(ReportParam.MUTI_MOID),runs);
				return runsById;
			}
			for(String key : idSet){
				// Each existing value must be a non-null list, since runs.add is called on it once
				// a run closes. Every key receives the same queryResults, so all lists get the
				// same runs appended.
				List<String[]> runs = runsById.get(key);
				statisticsStatusDataFromLog(queryResults, runs, isErrorOrWarn);
				runsById.put(key, runs);
			}	
			return runsById;
		}catch(Exception e){
			throw e;
		}
	}
	
	
	/**
	 * 获取监测器状态
	 * @param indexer
	 * @param params
	 * @return
	 * @throws ElasticsearchException
	 * @throws ParseException
	 * @throws IOException
	 */
	public static List<Map<String,String>> getRunningConditionTable(ElasticSearchIndexerImpl indexer,Map<ReportParam, String> params) throws ElasticsearchException, ParseException, IOException{
		// Computes the status rates of the MOID monitor over [BEGIN, END] from aggregations rather
		// than from hits: one date range bucket with a terms sub-aggregation on MonitorStatus.
		List<Map<String, String>> list=new ArrayList<Map<String, String>>();
		Map<String,String> map=new TreeMap<>();
		SearchRequest searchRequest = new SearchRequest();


		// ElasticSearchIndexerImpl picks the indices from the BEGIN and END strings.
		searchRequest.indices(ElasticSearchIndexerImpl.getItossIndicesFromDate(params
				.get(ReportParam.BEGIN), params.get(ReportParam.END)));

		SearchSourceBuilder sourceBuilder  = new SearchSourceBuilder(); 
		sourceBuilder.query(QueryBuilders.matchQuery(COL_MONITORID, params.get(ReportParam.MOID)));
		sourceBuilder.postFilter(QueryBuilders.rangeQuery(COL_LOGTIME)
				.from(params.get(ReportParam.BEGIN))
	   		    .to(params.get(ReportParam.END)));
		
		sourceBuilder.aggregation(AggregationBuilders
                .dateRange("agg")
                .field(COL_LOGTIME)
                .addRange(params.get(ReportParam.BEGIN), params.get(ReportParam.END))
                .subAggregation(AggregationBuilders.terms(COL_MONITORSTATUS).field(COL_MONITORSTATUS)));
		
		sourceBuilder.from(0);
		sourceBuilder.size(10000);
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);
		SearchResponse response = indexer.getClient().search(searchRequest,
				RequestOptions.DEFAULT);

		Map<String, Aggregation> aggMap = response.getAggregations().asMap();
		ParsedDateRange range = (ParsedDateRange)aggMap.get("agg");
		// Only one range was added, so get(0) is that range's bucket.
		Range.Bucket rangeBucket = range.getBuckets().get(0);
		List<Aggregation> aggs = rangeBucket.getAggregations().asList();
	
		// Slots: 0 total docs, 1 good, 2 disabled, 3 warning, 4 error. Statuses match ignoring
		// case, and any other status still adds to the total.
		double[] counts = {0.0,0.0,0.0,0.0,0.0};
		if(aggs.size()>0){
			ParsedStringTerms statusTerms = (ParsedStringTerms)aggs.get(0);
			List<? extends Terms.Bucket> statusBuckets = statusTerms.getBuckets();
			int docCount;
			for (Terms.Bucket statusBucket : statusBuckets) {
				String status=statusBucket.getKeyAsString();
				docCount = (int) statusBucket.getDocCount();
				counts[0]+=docCount;
				if(status.equalsIgnoreCase("good")){
					counts[1]=docCount;
				}else if(status.equalsIgnoreCase("disabled")){
					counts[2]=docCount;

				}
				if(status.equalsIgnoreCase("warning")){
					counts[3]=docCount;
				}
				if(status.equalsIgnoreCase("error")){
					counts[4]=docCount;
				}
			}
		}
		Double value=0.0;
		// Rates are percentages of log documents: 90 good and 10 error documents give goodrate
		// 90.0 and errorrate 10.0. With no documents every rate is 0.0.
		if(counts[0]>0){
			value=(counts[1]/counts[0])*100;
			map.put("goodrate", value+"");
			value=(counts[2]/counts[0])*100;
			map.put("disabledrate", value+"");
			value=(counts[3]/counts[0])*100;
			map.put("warningrate", value+"");
			value=(counts[4]/counts[0])*100;
			map.put("errorrate", value+"");
		}else{
			map.put("goodrate", value+"");
			map.put("disabledrate", value+"");
			map.put("warningrate", value+"");
			map.put("errorrate", value+"");
		}
		list.add(map);
		return list; 
	}
	/**
	 * Returns the monitor's log rows in [BEGIN, END], oldest first, reshaped into MonitorStatus,
	 * LogTime and MonitorEntry maps, which is the input statisticsStatusDataFromLog expects.
	 */
	public static List<Map<String,String>> query(ElasticSearchIndexerImpl indexer,Map<ReportParam,String> params, List<Long> counts)throws ElasticsearchException, ParseException, IOException{
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String monitorId = params.get(ReportParam.MOID);
		String[] ids = params.get(ReportParam.MUTI_MOID) == null ? null : params.get(ReportParam.MUTI_MOID).split(",");
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.indices(ElasticSearchIndexerImpl.getItossIndicesFromDate(params
				.get(ReportParam.BEGIN), params.get(ReportParam.END)));
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		// MOID wins over MUTI_MOID; with neither, no query is set and every document in the picked
		// indices passes the id part.
		if (monitorId != null) {
			sourceBuilder.query(QueryBuilders.matchQuery(
					COL_MONITORID, monitorId));
		}else if(ids != null){
			BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
			for(String id : ids){
				idsQueryBuilder.should(QueryBuilders.matchQuery(COL_MONITORID, id));
			}
			sourceBuilder.query(idsQueryBuilder);
		}
		sourceBuilder.postFilter(QueryBuilders.rangeQuery(
				COL_LOGTIME).from(
				params.get(ReportParam.BEGIN)).to(
				params.get(ReportParam.END)));
		
		sourceBuilder.aggregation(AggregationBuilders
                .dateRange("agg")
                .field(COL_LOGTIME)
                .addRange(params.get(ReportParam.BEGIN), params.get(ReportParam.END))
                .subAggregation(AggregationBuilders.terms("aggs").field(
                        COL_LOGTIME)));

		// Ascending LogTime order is what the run grouping in statisticsStatusDataFromLog relies
		// on.
		sourceBuilder.sort(SortBuilders.fieldSort(COL_LOGTIME).unmappedType("date").order(SortOrder.ASC));
		sourceBuilder.size(10000);
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);	
		SearchResponse response = indexer.getClient().search(
				searchRequest, RequestOptions.DEFAULT);
		SearchHitScrollIterator hitScrollIterator = new SearchHitScrollIterator(
				indexer.getClient(), response);

		// Slot 0 is added to here, unlike queryFromStatusStatisticsIndex, which overwrites it
		// first.
		if (counts != null) {// 累加命中的文档数
			Long count = counts.get(0)
					+ response.getHits().getTotalHits().value;
			counts.set(0, count);
		}	
		// 滚动获取值
		while (hitScrollIterator.hasNext()) {
			SearchHit[] hits = hitScrollIterator.next();
			for (SearchHit hit : hits) {
				Map<String,String> map=new HashMap<>();
				Map<String, Object> result = hit.getSourceAsMap();
				String status=result.get("MonitorStatus").toString();
				String logtime=result.get("LogTime").toString();
				String monitorEntry=result.get("MonitorEntry").toString();
				// IsReturnInt decides whether the integer or the string value is shown.
				// MonitorStatus, LogTime, MonitorEntry, IsReturnInt and the chosen value are all
				// read without null checks.
				String isReturnInt=result.get("IsReturnInt").toString();
				String value="";
				if(isReturnInt.equals("true")){
					value=result.get("MonitorIntValue").toString();
				}else{
					value=result.get("MonitorStringValue").toString();
				}
				// LogTime is parsed by ElasticSearchReportData.getTime and reformatted as
				// yyyy-MM-dd HH:mm:ss, giving one-second resolution, so rows in the same second
				// share a LogTime in the run grouping.
				logtime=simp.format(ElasticSearchReportData.getTime(logtime));
				map.put("MonitorStatus", status);
				map.put("LogTime", logtime);
				// MonitorEntry becomes entry=value, for example cpu=42 when IsReturnInt is true
				// and MonitorIntValue is 42.
				map.put("MonitorEntry", monitorEntry+"="+value);
				list.add(map);
			}

		}
		return list;
	}
}
