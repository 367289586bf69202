package com.obmero.ecc.datamanage.impl;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.BucketOrder;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.Avg;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.TopHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.text.TextUtils;

/**
 * The monitor log in Elasticsearch: each monitor run adds one document per result to the day's
 * index "itoss_yyyy-MM-dd", with the seven fields the reports read (MonitorId, MonitorEntry,
 * MonitorStatus, LogTime in UTC, MonitorIntValue, MonitorStringValue, IsReturnInt).
 */
public class MonitorLogImpl {

	/** Writes the results of one run of the monitor; a text result has MonitorIntValue 0. */
	public static synchronized void writeMonitorLog(String monitorId, String monitorStatus, Map<String, String> results)
			throws IOException {
		// An empty run logs nothing and creates no index.
		if (results.isEmpty())
			return;
		Date now = new Date();
		String index = ElasticSearchIndexerImpl.ITOSS + "_" + DateUtils.formatYMDDate(now);
		// The day's index is created on the first write of the day; createIndex also tolerates
		// another writer creating it at the same time.
		if (!ElasticSearchIndexerImpl.indexExists(index))
			ElasticSearchIndexerImpl.createIndex(index);
		SimpleDateFormat esTime = new SimpleDateFormat(DateUtils.ES_PATTERN);
		esTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Every document of one run gets this same timestamp.
		String logTime = esTime.format(now);
		BulkRequest bulk = new BulkRequest();
		for (Map.Entry<String, String> result : results.entrySet()) {
			// A null result is logged as empty text, and so as a non-numeric one.
			String value = result.getValue() == null ? "" : result.getValue();
			// A numeric result goes into both fields: MonitorIntValue for the aggregations,
			// MonitorStringValue for display.
			Double number = toNumber(value);
			bulk.add(new IndexRequest(index).source("MonitorId", monitorId, "MonitorEntry", result.getKey(),
					"MonitorStatus", monitorStatus, "LogTime", logTime, "MonitorIntValue",
					number == null ? 0d : number.doubleValue(), "MonitorStringValue", value, "IsReturnInt",
					number != null));
		}
		// One bulk request per run. If any item fails, the call throws IOException, but the other
		// items may already be indexed.
		BulkResponse response = ElasticSearchIndexerImpl.getIndexImpl().getClient().bulk(bulk, RequestOptions.DEFAULT);
		if (response.hasFailures())
			throw new IOException(response.buildFailureMessage());
	}

	/**
	 * Null for text and also for NaN and the infinities, which would spoil max, avg and min; " 42
	 * " and "1e3" count as numbers.
	 */
	private static Double toNumber(String value) {
		try {
			double d = Double.parseDouble(value.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Each return value of the monitor logged from start to end ("yyyy-MM-dd HH:mm:ss", the end
	 * second included), by name:
	 * maps with "monitorentry", the "max", "avg" and "min" of its logged numbers (two decimals; ""
	 * for a text value) and "new", its value in returnValue (the monitor's value "KEY=value,...")
	 * or else the newest logged one.
	 */
	public static List<Map<String, String>> getRealtimeMonitorLog(String monitorId, String start, String end,
			String returnValue, ISiteviewApi api) throws IOException, ParseException {
		String begin = String.valueOf(DateUtils.parseDefaultDate(start).getTime());
		// the end second as a whole (the times have no milliseconds, the log has)
		String until = String.valueOf(DateUtils.parseDefaultDate(end).getTime() + 999);
		Map<String, String> current = new HashMap<String, String>();
		// Split at every comma and at the first "=": "CPU=12.5,Mem=80" gives CPU → "12.5" and Mem
		// → "80". A part with nothing before "=" is dropped.
		if (returnValue != null) {
			for (String part : returnValue.split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					current.put(part.substring(0, eq), part.substring(eq + 1));
			}
		}
		// Only the daily indices of the days in range are searched; when there are none, the bare
		// "itoss" name is searched instead.
		SearchRequest request = new SearchRequest(ElasticSearchIndexerImpl.getItossIndicesFromDate(begin, until));
		// no monitor log index yet: no rows
		request.indicesOptions(IndicesOptions.lenientExpandOpen());
		// size(0): only the aggregations are read, no hits.
		request.source(new SearchSourceBuilder().size(0)
				.query(QueryBuilders.boolQuery().must(QueryBuilders.termQuery("MonitorId", monitorId))
						.filter(QueryBuilders.rangeQuery("LogTime").gte(begin).lte(until)))
				.aggregation(AggregationBuilders.terms("entries").field("MonitorEntry").size(1000).order(BucketOrder.key(true))
						.subAggregation(AggregationBuilders.filter("numbers", QueryBuilders.termQuery("IsReturnInt", true))
								.subAggregation(AggregationBuilders.max("max").field("MonitorIntValue"))
								.subAggregation(AggregationBuilders.avg("avg").field("MonitorIntValue"))
								.subAggregation(AggregationBuilders.min("min").field("MonitorIntValue")))
						.subAggregation(AggregationBuilders.topHits("newest").size(1).sort("LogTime", SortOrder.DESC))));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Terms entries = ElasticSearchIndexerImpl.getIndexImpl().getClient().search(request, RequestOptions.DEFAULT)
				.getAggregations().get("entries");
		for (Terms.Bucket bucket : entries.getBuckets()) {
			String entry = bucket.getKeyAsString();
			Filter numbers = bucket.getAggregations().get("numbers");
			// An entry with no numeric document gets "" for max, avg and min.
			boolean numeric = numbers.getDocCount() > 0;
			Map<String, String> row = new HashMap<String, String>();
			row.put("monitorentry", entry);
			row.put("max", numeric ? TextUtils.format(((Max) numbers.getAggregations().get("max")).getValue(), 2) : "");
			row.put("avg", numeric ? TextUtils.format(((Avg) numbers.getAggregations().get("avg")).getValue(), 2) : "");
			row.put("min", numeric ? TextUtils.format(((Min) numbers.getAggregations().get("min")).getValue(), 2) : "");
			String newest = current.get(entry);
			if (newest == null) {
				TopHits top = bucket.getAggregations().get("newest");
				// Every terms bucket holds at least one document, so hit 0 always exists.
				Object value = top.getHits().getAt(0).getSourceAsMap().get("MonitorStringValue");
				newest = value == null ? "" : value.toString();
			}
			row.put("new", newest);
			list.add(row);
		}
		return list;
	}
}
