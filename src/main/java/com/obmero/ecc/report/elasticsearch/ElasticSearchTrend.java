/*
 * Builds the JSON trend report for one monitor from Elasticsearch log indices.
 * getJsonForTrendReport runs two searches over the indices that cover the BEGIN–END span.
 * getRunningConditionTable turns per-monitor MonitorStatus counts into percentage rates. query
 * collects per-entry max/avg/min statistics and a time series of per-entry maxima, and adds the
 * total hit count. getState and getReturnValue then copy those maps into the report bean, using
 * getEntryDetails to cut the shared series into one series per entry. Every intermediate map is
 * keyed by upper-cased MonitorId, so lookups must upper-case the id as well.
 */
package com.obmero.ecc.report.elasticsearch;

import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.DetailBean;
import com.obmero.ecc.report.bean.RecoredBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.ecc.report.bean.StateBean;
import com.obmero.ecc.report.bean.SubReturnValueBean;
import com.obmero.utils.text.TextUtils;
import com.obmero.utils.time.TimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.ExtendedBounds;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.InternalDateHistogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.aggregations.bucket.range.DateRangeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.range.ParsedDateRange;
import org.elasticsearch.search.aggregations.bucket.range.Range;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Holds only static helpers and no fields, so calls share state only through the maps and lists
 * passed between them.
 */
public class ElasticSearchTrend {

	/**
	 * MOID must be present, because it is upper-cased below for the lookups; MUTI_MOID only widens
	 * the searches.
	 */
	public static String getJsonForTrendReport(ElasticSearchIndexerImpl indexer, Map<ReportParam, String> params)
			throws ElasticsearchException, ParseException, IOException {

		List<String> return_value = new ArrayList<String>();
		Map<String, List<Map<String, String>>> runningConditionData = getRunningConditionTable(indexer, params,
				return_value);
		Map<String, Map<String, String>> detailmap = new TreeMap<String, Map<String, String>>();
		// A one-element list serves as a mutable long holder, so query can report its total hit
		// count back; it starts at 0.
		List<Long> countList = new ArrayList<Long>();
		countList.add(0l);
		Map<String, List<Map<String, String>>> dataFromMonitorLog = query(indexer, params, detailmap, return_value,
				countList);
		// The maps are keyed by upper-cased MonitorId, so MOID is looked up upper-cased.
		String monitorId = params.get(ReportParam.MOID).toUpperCase();
		DetailBean detail = new DetailBean();
		// Null when no histogram bucket held this monitor; getEntryDetails then returns null for
		// every entry.
		detail.setDetail(detailmap.get(monitorId));
		ReturnValueBean.report rp = new ReturnValueBean.report();
		rp.setDetail(detail.getDetail());
		// Must follow rp.setDetail, because getState takes the current value from the last element
		// of that detail map.
		getState(rp, runningConditionData.get(monitorId));
		getReturnValue(rp, dataFromMonitorLog.get(monitorId), detail);

		try {
			// Any exception here is printed and swallowed, so the report is still serialized.
			ElasticSearchReportData.fillNullReportObject(rp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rp.setMonitorcount(countList.get(0) + "");
		return JSONObject.toJSONString(rp);
	}

	/**
	 * Builds one SubReturnValueBean per entry statistics map, keyed by MonitorEntry in a TreeMap,
	 * so the output is sorted by entry name and a repeated entry name replaces the earlier bean.
	 * Missing numbers default to "0" and missing text to "". When data is null, rp's return value
	 * is left untouched.
	 */
	public static void getReturnValue(ReturnValueBean.report rp, List<Map<String, String>> data, DetailBean details) {
		Map<String, SubReturnValueBean> srbMap = new TreeMap<String, SubReturnValueBean>();
		Map<String, String> detail = null;
		if (data != null) {

			for (Map<String, String> map : data) {
				SubReturnValueBean srvb = new SubReturnValueBean();
				srvb.setAvg(map.get("avg") == null ? "0" : map.get("avg"));
				srvb.setCurrent_value(map.get("current_value") == null ? "" : map.get("current_value"));
				try {
					// Extracts this entry's time-to-value series from the "ENTRY=value,..." series
					// that query built for the whole monitor.
					detail = ElasticSearchTrend.getEntryDetails(
							map.get("MonitorEntry") == null ? "" : map.get("MonitorEntry"), details);
				} catch (Exception e) {
					e.printStackTrace();
				}
				srvb.setDetails(detail);
				srvb.setMax(map.get("max") == null ? "0" : map.get("max"));
				srvb.setMax_time(map.get("max_time") == null ? "" : map.get("max_time"));
				srvb.setMin(map.get("min") == null ? "0" : map.get("min"));
				srbMap.put(map.get("MonitorEntry") == null ? "" : map.get("MonitorEntry"), srvb);

			}
			// The map passes through a ReturnValueBean and is read back before being stored on the
			// report.
			ReturnValueBean rvb = new ReturnValueBean();
			rvb.setSrbMap(srbMap);
			rp.setReturn_value(rvb.getSrbMap());
		}
	}

	/**
	 * Each map in the list overwrites the same StateBean fields and calls rp.setState again, so
	 * the last map decides the state; getRunningConditionTable puts exactly one map per monitor. A
	 * null list leaves the state unset.
	 */
	public static void getState(ReturnValueBean.report rp, List<Map<String, String>> list) {
		if (list != null) {
			String lastCurrentValue = "";
			Map<String, String> detail = rp.getDetail();
			if (detail != null) {
				if (detail.size() > 0) {
					// The detail keys are "yyyy-MM-dd HH:mm:ss" strings in a TreeMap, so the last
					// entry is the newest bucket. Its whole "ENTRY=value,..." string becomes the
					// state's current value. The cast needs the map to be a TreeMap, which query
					// always creates.
					if (((TreeMap) detail).lastEntry() != null) {
						lastCurrentValue = ((TreeMap) detail).lastEntry().getValue() == null ? ""
								: (String) ((TreeMap) detail).lastEntry().getValue();
					}

				}
			}
			StateBean sb = new StateBean();
			for (Map<String, String> map : list) {
				// Maps from getRunningConditionTable carry no totalcount key, so for them
				// percent_count is "0".
				sb.setPercent_count(map.get("totalcount") == null ? "0" : map.get("totalcount"));
				String disrate = map.get("disabledrate") == null ? "0" : map.get("disabledrate");
				// Rates arrive as Double.toString text such as "75.0"; parseDouble throws on
				// anything non-numeric, and the value is passed to TextUtils.format with 2.
				sb.setPercent_disabled(TextUtils.format((Double.parseDouble(disrate)), 2));
				String errorrate = (map.get("errorrate") == null ? "0" : map.get("errorrate"));
				sb.setPercent_error(TextUtils.format((Double.parseDouble(errorrate)), 2));
				String goodrate = map.get("goodrate") == null ? "0" : map.get("goodrate");
				sb.setPercent_good(TextUtils.format((Double.parseDouble(goodrate)), 2));
				String warnrate = map.get("warningrate") == null ? "0" : map.get("warningrate");
				sb.setPercent_warning(TextUtils.format((Double.parseDouble(warnrate)), 2));
				sb.setCurrent_value(lastCurrentValue == null ? "" : lastCurrentValue);
				List<RecoredBean> recorded = new ArrayList<RecoredBean>();
				// A record is built only for maps that carry starttime; the running-condition maps
				// have none, so recored stays unset for them.
				if (map.get("starttime") != null) {
					RecoredBean record = new RecoredBean();
					record.setBegin(map.get("starttime") == null ? "" : map.get("starttime"));
					record.setCurrent_value(map.get("current_value") == null ? "" : map.get("current_value"));
					record.setEnd(map.get("endtime") == null ? "" : map.get("endtime"));
					record.setTimes(map.get("times") == null ? "0" : map.get("times"));
					record.setType(map.get("type") == null ? "" : map.get("type"));
					record.setDuration(map.get("duration") == null ? "" : map.get("duration"));
					recorded.add(record);
					sb.setRecored(recorded);
				}
				rp.setState(sb);
			}
		}
	}

	//获取Running Condition 表格中的值
	public static Map<String, List<Map<String, String>>> getRunningConditionTable(ElasticSearchIndexerImpl indexer,
			Map<ReportParam, String> params, List<String> returnvalue)
			throws ElasticsearchException, ParseException, IOException {
		// For each monitor in the single date-range bucket, divides the document count of each
		// MonitorStatus by the monitor's total document count. Statuses other than the four named
		// ones count toward the total but toward no rate, so the four rates can sum to less than
		// 100.
		Map<String, List<Map<String, String>>> rmap = new HashMap<String, List<Map<String, String>>>();
		String monitorId = params.get(ReportParam.MOID);
		String startTime = params.get(ReportParam.BEGIN);
		String endTime = params.get(ReportParam.END);
		// MUTI_MOID is a comma-separated id list that is used only when MOID is absent.
		String[] ids = params.get(ReportParam.MUTI_MOID) == null ? null
				: params.get(ReportParam.MUTI_MOID).split(",");
		String[] indices = ElasticSearchIndexerImpl.getItossIndicesFromDate(startTime, endTime);
		// No matching index means an empty result, and every later lookup returns null.
		if (indices.length > 0) {
			SearchRequest searchRequest = new SearchRequest(indices);
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			// MOID gives a single match; otherwise any listed id may match. If both are absent no
			// query is set, so every document in the indices counts.
			if (monitorId != null) {
				sourceBuilder.query(QueryBuilders.matchQuery("MonitorId", monitorId));
			} else if (ids != null) {
				BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
				for (String id : ids) {
					idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId", id));
				}
				sourceBuilder.query(idsQueryBuilder);
			}
			// postFilter trims only the returned hits; the aggregations are limited by the
			// date-range aggregation on the same bounds.
			sourceBuilder.postFilter(QueryBuilders.rangeQuery("LogTime").from(startTime).to(endTime));
			// Aggregation tree: one LogTime range, then up to 100 MonitorId terms, then up to 100
			// MonitorStatus terms under each.
			sourceBuilder.aggregation(
					AggregationBuilders.dateRange("agg").field("LogTime").addRange(startTime, endTime).subAggregation(
							AggregationBuilders.terms("MonitorId").field("MonitorId").size(100)
									.subAggregation(AggregationBuilders.terms("MonitorStatus").field("MonitorStatus")
											.size(100))));

			sourceBuilder.from(0);
			// Up to 1000 hits come back, but only the aggregations are read.
			sourceBuilder.size(1000);
			sourceBuilder.explain(true);
			searchRequest.source(sourceBuilder);
			SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
			Map<String, Aggregation> aggMap = response.getAggregations().asMap();
			ParsedDateRange range = (ParsedDateRange) aggMap.get("agg");
			// Exactly one range was added, so the buckets hold one element.
			Range.Bucket rangeBucket = range.getBuckets().get(0);
			List<Aggregation> aggs = rangeBucket.getAggregations().asList();
			if (aggs.size() > 0) {
				// The MonitorId terms aggregation is the range bucket's only sub-aggregation.
				ParsedStringTerms monitorTerms = (ParsedStringTerms) aggs.get(0);
				Iterator<? extends Terms.Bucket> monitorBucketIt = monitorTerms.getBuckets().iterator();
				while (monitorBucketIt.hasNext()) {
					Terms.Bucket monitorBucket = monitorBucketIt.next();
					// Slots: 0 total documents, 1 good, 2 disabled, 3 warning, 4 error. Each
					// monitor starts from zero.
					double counts[] = { 0, 0, 0, 0, 0 };
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					Map<String, String> map = new TreeMap<String, String>();
					String id = monitorBucket.getKeyAsString().toUpperCase();

					int docCount = (int) monitorBucket.getDocCount();
					// MonitorStatus terms is the monitor bucket's only sub-aggregation.
					ParsedStringTerms statusTerms = (ParsedStringTerms) monitorBucket.getAggregations().asList().get(0);
					Iterator<? extends Terms.Bucket> statusBucketIt = statusTerms.getBuckets().iterator();
					while (statusBucketIt.hasNext()) {
						Terms.Bucket statusBucket = statusBucketIt.next();
						long statusCount = statusBucket.getDocCount();
						String status = statusBucket.getKeyAsString();
						// Status names are compared case-insensitively, so "GOOD" and "good" fill
						// the same slot.
						if (status.equalsIgnoreCase("good")) {
							counts[1] = statusCount;
						} else if (status.equalsIgnoreCase("disabled")) {
							counts[2] = statusCount;
						} else if (status.equalsIgnoreCase("warning")) {
							counts[3] = statusCount;
						} else if (status.equalsIgnoreCase("error")) {
							counts[4] = statusCount;
						}
					}
					// counts[0] is 0 only when the monitor bucket has no documents; every rate is
					// then "0.0".
					counts[0] += docCount;
					map.put("MonitorId", id);
					Double value = 0.0;
					if (counts[0] > 0) {
						// For example, 150 good documents out of 200 gives (150 / 200) * 100 =
						// 75.0, stored as "75.0".
						value = (counts[1] / counts[0]) * 100.00;
						map.put("goodrate", value + "");
						value = (counts[2] / counts[0]) * 100.00;
						map.put("disabledrate", value + "");
						value = (counts[3] / counts[0]) * 100.00;
						map.put("warningrate", value + "");
						value = (counts[4] / counts[0]) * 100.00;
						map.put("errorrate", value + "");
					} else {
						map.put("goodrate", value + "");
						map.put("disabledrate", value + "");
						map.put("warningrate", value + "");
						map.put("errorrate", value + "");
					}
					// lattstatus always starts empty here; addDate splits it into name=value
					// pairs.
					map.put("lattstatus", "");
					list.add(map);
					rmap.put(id, list);
				}
				return rmap;
			}
		}
		return rmap;
	}

	/**
	 * Fills detailMap with one series per monitor, mapping each time bucket to
	 * "ENTRY=value,ENTRY=value". It also returns per-monitor lists of entry statistics and adds
	 * the search's total hits to countList[0].
	 */
	public static Map<String, List<Map<String, String>>> query(ElasticSearchIndexerImpl indexer,
			Map<ReportParam, String> params, Map<String, Map<String, String>> detailMap, List<String> returnvalue,
			List<Long> countList) throws ElasticsearchException, ParseException, IOException {
		// Maps upper-cased MonitorId to that monitor's entry statistics maps. The later histogram
		// pass adds current_value and max_time to those same maps.
		Map<String, List<Map<String, String>>> rMap = new HashMap<String, List<Map<String, String>>>();
		SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = params.get(ReportParam.BEGIN);
		String endTime = params.get(ReportParam.END);
		String monitorId = params.get(ReportParam.MOID);
		String[] indices = ElasticSearchIndexerImpl.getItossIndicesFromDate(startTime, endTime);
		if (indices == null || indices.length == 0) {
			return rMap;
		}
		String[] ids;
		// Without MUTI_MOID the id array holds just MOID, which may itself be null.
		if (params.get(ReportParam.MUTI_MOID) == null) {
			ids = new String[] { params.get(ReportParam.MOID) };
		} else {
			ids = params.get(ReportParam.MUTI_MOID).split(",");
		}
		// Keyed by entry name alone, so the same entry under two monitors keeps only the later
		// map.
		Map<String, Map<String, String>> keys = new HashMap<String, Map<String, String>>();
		// The loop below expects monitor terms, each with entry terms as its first
		// sub-aggregation, which carry metrics named max_, min_ and avg_MonitorIntValue.
		ParsedStringTerms statisticsTerms = ElasticSearchReportUtils.getMaxAvgMinAggregationTerms(indexer, ids, monitorId,
				startTime, endTime, indices);
		if (statisticsTerms != null) {
			Iterator<? extends Terms.Bucket> statisticsBucketIt = statisticsTerms.getBuckets().iterator();
			while (statisticsBucketIt.hasNext()) {
				Terms.Bucket bucket = statisticsBucketIt.next();
				String id = bucket.getKeyAsString().toUpperCase();
				// Ids that differ only in case upper-case to the same key, so their entries are
				// appended to one list.
				List<Map<String, String>> list = rMap.get(id);
				if (list == null) {
					list = new ArrayList<Map<String, String>>();
				}
				ParsedStringTerms entryTerms = (ParsedStringTerms) bucket.getAggregations().asList().get(0);
				Iterator<? extends Terms.Bucket> entryBucketIt = entryTerms.getBuckets().iterator();
				while (entryBucketIt.hasNext()) {
					Terms.Bucket entryBucket = entryBucketIt.next();
					String entry = entryBucket.getKeyAsString().toUpperCase();
					Map<String, String> map = new TreeMap<String, String>();
					map.put("MonitorEntry", entry);
					Max max = (Max) entryBucket.getAggregations().get("max_MonitorIntValue");
					// Statistics are stored rounded to two places; the max comparison in the
					// histogram pass depends on this rounding.
					map.put("max", TextUtils.format(Double.parseDouble(max.getValueAsString()), 2));
					Min min = (Min) entryBucket.getAggregations().get("min_MonitorIntValue");
					map.put("min", TextUtils.format(Double.parseDouble(min.getValueAsString()), 2));
					Avg avg = (Avg) entryBucket.getAggregations().get("avg_MonitorIntValue");
					map.put("avg", TextUtils.format(Double.parseDouble(avg.getValueAsString()), 2));
					map.put("MonitorId", id);
					keys.put(entry, map);
					list.add(map);
				}
				rMap.put(id, list);
			}
		}
		SearchRequest searchRequest = new SearchRequest(indices);
		// 整个指定时间段有多少个点
		long minutes = TimeUtils.formatLongToTimeMinute(Long.parseLong(endTime) - Long.parseLong(startTime));
		// For example, a 1440-minute span exceeds 1296 and gets daily buckets, while a 300-minute
		// span gets one bucket per minute.
		DateHistogramInterval interval;
		// The span in minutes picks the bucket size: above 1296 gives daily buckets, 432 through 1296
		// hourly, below 432 per minute. The scroll set here is replaced by the two-minute scroll
		// set further down.
		if (minutes > 1296l) {
			interval = DateHistogramInterval.DAY;
			searchRequest.scroll(new TimeValue(60000 * 60 * 24));
		} else if (minutes >= 432l) {
			interval = DateHistogramInterval.HOUR;
			searchRequest.scroll(new TimeValue(60000 * 60));
		} else {
			interval = DateHistogramInterval.MINUTE;
			searchRequest.scroll(new TimeValue(60000));
		}
		// Tree: one LogTime range, then a date histogram whose extended bounds create buckets
		// across the whole span even where no data falls. Under each time bucket come up to 100
		// MonitorId terms, then up to 100 MonitorEntry terms, each with avg and then max of
		// MonitorIntValue. The loops below read the max by position, as the second
		// sub-aggregation.
		DateRangeAggregationBuilder dateRangeBuilder = AggregationBuilders.dateRange("agg").field("LogTime")
				.addRange(startTime, endTime);
		DateHistogramAggregationBuilder dateHistogramBuilder = AggregationBuilders.dateHistogram("agg2").field("LogTime")
				.extendedBounds(new ExtendedBounds(startTime, endTime)).calendarInterval(interval)
				.subAggregation(AggregationBuilders.terms("MonitorId").field("MonitorId").size(100)
						.subAggregation(AggregationBuilders.terms("MonitorEntryTerms").field("MonitorEntry").size(100)
								.subAggregation(AggregationBuilders.avg("avg_MonitorIntValue").field("MonitorIntValue"))
								.subAggregation(AggregationBuilders.max("max_MonitorValue").field("MonitorIntValue"))));
		dateRangeBuilder.subAggregation(dateHistogramBuilder);
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		// Same id selection as getRunningConditionTable, with MOID wrapped in a bool must clause.
		if (monitorId != null) {
			BoolQueryBuilder qb = QueryBuilders.boolQuery();
			qb.must(QueryBuilders.matchQuery("MonitorId", monitorId));
			sourceBuilder.query(qb);
		} else if (ids != null) {
			BoolQueryBuilder idsQueryBuilder = QueryBuilders.boolQuery();
			for (String id : ids) {
				idsQueryBuilder.should(QueryBuilders.matchQuery("MonitorId", id));
			}
			sourceBuilder.query(idsQueryBuilder);
		}
		sourceBuilder.postFilter(QueryBuilders.rangeQuery("LogTime").from(startTime).to(endTime));
		// unmappedType lets indices that have no LogTime mapping be sorted without failing the
		// search.
		sourceBuilder.sort(SortBuilders.fieldSort("LogTime").unmappedType("date").order(SortOrder.ASC));
		sourceBuilder.aggregation(dateRangeBuilder);
		sourceBuilder.size(10000);
		sourceBuilder.explain(true);
		searchRequest.source(sourceBuilder);
		searchRequest.scroll(new TimeValue(1000 * 120));
		SearchResponse response = indexer.getClient().search(searchRequest, RequestOptions.DEFAULT);
		// Only the first page is read, so the scroll is released at once.
		ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
		clearScrollRequest.addScrollId(response.getScrollId());
		indexer.getClient().clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
		Long count = countList.get(0);
		// count is a boxed copy; countList changes only when it is written back at the end, so an
		// exception in between leaves it unchanged.
		count += response.getHits().getTotalHits().value;
		// The date range is the only top-level aggregation.
		ParsedDateRange range = (ParsedDateRange) response.getAggregations().asList().get(0);
		List<? extends Range.Bucket> buckets = range.getBuckets();
		for (Range.Bucket bucket : buckets) {
			List<Aggregation> aggs = bucket.getAggregations().asList();
			if (aggs.size() > 0) {
				Aggregation firstAgg = aggs.get(0);
				// Handles the histogram either as an internal or as a parsed object. This branch
				// writes the raw max string into the series, while the parsed branch rounds it to
				// two places.
				if (firstAgg instanceof InternalDateHistogram) {
					InternalDateHistogram histogram = (InternalDateHistogram) aggs.get(0);
					List<? extends InternalDateHistogram.Bucket> timeBuckets = histogram.getBuckets();
					for (InternalDateHistogram.Bucket timeBucket : timeBuckets) {
						String logtime = timeBucket.getKeyAsString();
						// Bucket keys are reformatted as "yyyy-MM-dd HH:mm:ss", so the TreeMap
						// series sorts in time order.
						logtime = simp.format(ElasticSearchReportData.getTime(logtime));
						ParsedStringTerms stringTerms = (ParsedStringTerms) timeBucket.getAggregations().asList()
								.get(0);
						List<? extends Terms.Bucket> idBuckets = stringTerms.getBuckets();
						for (Terms.Bucket idBucket : idBuckets) {
							String id = idBucket.getKeyAsString().toUpperCase();
							// A monitor's series grows across time buckets. The entries of one
							// bucket are joined with commas under the bucket's time, e.g.
							// "CPU=12.5,MEM=40.0".
							Map<String, String> detail = detailMap.get(id);
							List<Map<String, String>> list = rMap.get(id);
							if (detail == null) {
								detail = new TreeMap<String, String>();
							}
							ParsedStringTerms entryTerms = (ParsedStringTerms) idBucket.getAggregations().asList().get(0);
							List<? extends Terms.Bucket> entryBuckets = entryTerms.getBuckets();
							// i and size find the bucket's last entry, so setCurrentValue runs
							// once per bucket with the complete message.
							int i = 0, size = entryBuckets.size();
							for (Terms.Bucket entryBucket : entryBuckets) {
								ParsedMax max = (ParsedMax) entryBucket.getAggregations().asList().get(1);

								String key = entryBucket.getKeyAsString().toUpperCase();
								String message = detail.get(logtime);
								if (message == null) {
									message = "";
								} else {
									message = message + ",";
								}
								message = message + key + "=" + max.getValueAsString();
								detail.put(logtime, message);
								// After the last entry of a bucket, message lists every entry, so
								// current_value ends up as each entry's value in the latest bucket
								// processed. list is null when the statistics pass saw no bucket
								// for this monitor, e.g. a day without its rollup.
								if (i == (size - 1) && list != null) {
									setCurrentValue(list, message, id);
								}
								Map<String, String> map = null;
								if (list != null) {
									// Linear scan; if two maps share the entry name, the last one
									// is used.
									for (Map<String, String> entryMap : list) {
										if (key.equalsIgnoreCase(entryMap.get("MonitorEntry"))) {
											map = entryMap;
										}
									}
								}
								if (map != null) {
									// The max from the statistics pass is rounded to two places, so
									// this bucket's max is rounded the same before they are compared.
									if (map.get("max").equals(TextUtils.format(Double.parseDouble(max.getValueAsString()), 2))) {
										map.put("max_time", logtime);
									}
									keys.put(key, map);
								}
								i++;
							}
							detailMap.put(id, detail);
							// Stores null for monitors that had no statistics; getReturnValue
							// skips a null list.
							rMap.put(id, list);
						}
					}
					continue;
				}
				// Same walk as the branch above, except the max is rounded to two places before it
				// goes into the series.
				ParsedDateHistogram histogram = (ParsedDateHistogram) aggs.get(0);
				List<? extends Histogram.Bucket> timeBuckets = histogram.getBuckets();
				for (Histogram.Bucket timeBucket : timeBuckets) {
					String logtime = timeBucket.getKeyAsString();
					logtime = simp.format(ElasticSearchReportData.getTime(logtime));
					ParsedStringTerms stringTerms = (ParsedStringTerms) timeBucket.getAggregations().asList().get(0);
					List<? extends Terms.Bucket> idBuckets = stringTerms.getBuckets();
					for (Terms.Bucket idBucket : idBuckets) {
						String id = idBucket.getKeyAsString().toUpperCase();
						Map<String, String> detail = detailMap.get(id);
						List<Map<String, String>> list = rMap.get(id);
						if (detail == null) {
							detail = new TreeMap<String, String>();
						}
						ParsedStringTerms entryTerms = (ParsedStringTerms) idBucket.getAggregations().asList().get(0);
						List<? extends Terms.Bucket> entryBuckets = entryTerms.getBuckets();
						int i = 0, size = entryBuckets.size();
						for (Terms.Bucket entryBucket : entryBuckets) {
							ParsedMax max = (ParsedMax) entryBucket.getAggregations().asList().get(1);

							String key = entryBucket.getKeyAsString().toUpperCase();
							String message = detail.get(logtime);
							if (message == null) {
								message = "";
							} else {
								message = message + ",";
							}
							message = message + key + "="
									+ TextUtils.format(Double.parseDouble(max.getValueAsString()), 2);
							detail.put(logtime, message);
							if (i == (size - 1) && list != null) {
								setCurrentValue(list, message, id);
							}
							Map<String, String> map = null;
							if (list != null) {
								for (Map<String, String> entryMap : list) {
									if (key.equalsIgnoreCase(entryMap.get("MonitorEntry"))) {
										map = entryMap;
									}
								}
							}
							if (map != null) {
								if (map.get("max").equals(TextUtils.format(Double.parseDouble(max.getValueAsString()), 2))) {
									map.put("max_time", logtime);
								}
								keys.put(key, map);
							}
							i++;
						}
						detailMap.put(id, detail);
						rMap.put(id, list);
					}
				}
			}
		}
		// Adds this search's total hits to the caller's running count.
		countList.set(0, count);
		return rMap;
	}

	/**
	 * For each entry in list, sets current_value to the value after "=" in the matching
	 * "KEY=value" pair of message. The match is case-sensitive and needs every map to have a
	 * MonitorEntry.
	 */
	public static void setCurrentValue(List<Map<String, String>> list, String message, String id) {
		// Splits on commas, then at each pair's first "=". For example, "CPU=12.5,MEM=40" sets the
		// CPU map's current_value to "12.5". Names that contain "," would split wrongly.
		String[] pairs = message.split(",");
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < pairs.length; j++) {
				int index = pairs[j].indexOf("=");
				if (index != -1) {
					String key = pairs[j].substring(0, index);
					String value = pairs[j].substring(index + 1);
					if (list.get(i).get("MonitorEntry").equals(key)) {
						list.get(i).put("current_value", value);
					}
				}
			}

		}
	}

	/**
	 * Merges the name=value pairs from every row's lattstatus into one map, where later rows
	 * replace earlier ones. It then sets each log entry's current_value to "ENTRY=value", or
	 * "ENTRY=0" when no pair names that entry. With the empty lattstatus that
	 * getRunningConditionTable writes, every entry gets "ENTRY=0". Each row must have a lattstatus
	 * key.
	 */
	public static void addDate(List<Map<String, String>> runningConditionData,
			List<Map<String, String>> dataFromMonitorLog) {

		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < runningConditionData.size(); i++) {
			String lastvalue = runningConditionData.get(i).get("lattstatus").toString();
			if (lastvalue != null) {
				String[] lastvalues = lastvalue.split(",");
				for (String s : lastvalues) {
					if (s.contains("=")) {
						// Splits at the first "=", so a value may itself contain "=".
						map.put(s.substring(0, s.indexOf("=")), s.substring(s.indexOf("=") + 1));
					}
				}
			}
		}
		for (int i = 0; i < dataFromMonitorLog.size(); i++) {
			Map<String, String> keymap = dataFromMonitorLog.get(i);
			String current_value = "";
			String monitorentry = keymap.get("MonitorEntry");
			String cvalue = map.get(monitorentry);
			if (cvalue == null) {
				current_value = monitorentry + "=0";
			} else {
				current_value = monitorentry + "=" + cvalue;
			}
			keymap.put("current_value", current_value);
		}
		return;

	}

	/**
	 * Collects, for each time key, the value of the pair in that key's "ENTRY=value" list whose
	 * name is matchedEntryName. Returns null when detail or its map is absent.
	 */
	public static Map<String, String> getEntryDetails(String matchedEntryName, DetailBean detail) throws Exception {
		// The TreeMap keeps the result in the same sorted time order as the source series.
		Map<String, String> retMap = new TreeMap<String, String>();
		int pos = -1;
		if (detail == null || (detail != null && detail.getDetail() == null)) {
			return null;
		}
		try {
			Map<String, String> details = detail.getDetail();
			Iterator<String> iter = details.keySet().iterator();
			String timeKey = null;
			String value = null;
			String[] infos = null;
			while (iter.hasNext()) {
				timeKey = iter.next();
				value = details.get(timeKey);
				if (value != null && value.length() > 0) {
					infos = value.split(",");
					if (infos != null && infos.length > 0) {
						for (String info : infos) {
							// Only the pair whose name is matchedEntryName.
							if (info.startsWith(matchedEntryName + "=")) {
								pos = info.indexOf("=");
								// pos is 0 only for an empty name, so pairs like "=5" are never
								// stored.
								if (pos > 0) {
									retMap.put(timeKey, info.substring(pos + 1));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Rethrows the exception unchanged, so the caller's catch handles it.
			throw e;
		}

		return retMap;
	}

}
