package com.obmero.ecc.datamanage.impl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;

import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.utils.date.DateUtils;

/**
 * The monitor log in Elasticsearch: each monitor run adds one document per result to the day's
 * index "itoss_yyyy-MM-dd", with the seven fields the reports read (MonitorId, MonitorEntry,
 * MonitorStatus, LogTime in UTC, MonitorIntValue, MonitorStringValue, IsReturnInt).
 */
public class MonitorLogImpl {

	/** Writes the results of one run of the monitor; a text result has MonitorIntValue 0. */
	public static synchronized void writeMonitorLog(String monitorId, String monitorStatus, Map<String, String> results)
			throws IOException {
		if (results.isEmpty())
			return;
		Date now = new Date();
		String index = ElasticSearchIndexerImpl.ITOSS + "_" + DateUtils.formatYMDDate(now);
		if (!ElasticSearchIndexerImpl.indexExists(index))
			ElasticSearchIndexerImpl.createIndex(index);
		SimpleDateFormat esTime = new SimpleDateFormat(DateUtils.ES_PATTERN);
		esTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		String logTime = esTime.format(now);
		BulkRequest bulk = new BulkRequest();
		for (Map.Entry<String, String> result : results.entrySet()) {
			String value = result.getValue() == null ? "" : result.getValue();
			Double number = toNumber(value);
			bulk.add(new IndexRequest(index).source("MonitorId", monitorId, "MonitorEntry", result.getKey(),
					"MonitorStatus", monitorStatus, "LogTime", logTime, "MonitorIntValue",
					number == null ? 0d : number.doubleValue(), "MonitorStringValue", value, "IsReturnInt",
					number != null));
		}
		BulkResponse response = ElasticSearchIndexerImpl.getIndexImpl().getClient().bulk(bulk, RequestOptions.DEFAULT);
		if (response.hasFailures())
			throw new IOException(response.buildFailureMessage());
	}

	private static Double toNumber(String value) {
		try {
			double d = Double.parseDouble(value.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
