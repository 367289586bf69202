/*
 * Starts an embedded Elasticsearch node on port 9250 and points the es.url property at it. It then
 * creates the day's index, named itoss_ plus the formatted date, and writes the readings into it.
 * Finally it prints the JSON report and closes the client before the node.
 */
package com.obmero.ecc.report.elasticsearch;

import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;

import com.obmero.ecc.annotation.Report;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.stubs.elasticsearch.EmbeddedElasticsearch;
import com.obmero.utils.date.DateUtils;

/**
 * The README's example: starts the embedded Elasticsearch, indexes three CPU readings of monitor
 * M1 into today's monitor log and prints its TREND report for the last hour.
 */
public class ReportExample {
	public static void main(String[] args) throws Exception {
		EmbeddedElasticsearch node = EmbeddedElasticsearch.startNode(9250, Files.createTempDirectory("es-example"));
		System.setProperty("es.url", "127.0.0.1:9250");
		long now = System.currentTimeMillis();
		String index = "itoss_" + DateUtils.formatYMDDate(new Date(now));
		ElasticSearchIndexerImpl.createIndex(index);
		double[] cpu = { 12.5, 40, 27.5 };
		for (int i = 0; i < cpu.length; i++) {
			// For i = 0, 1, 2 the log time is 3, 2 and 1 minutes before now, so all three readings
			// fall inside the one-hour BEGIN..END window.
			String logTime = Instant.ofEpochMilli(now - (3 - i) * 60000L).toString();
			// The IMMEDIATE refresh makes each document searchable before the report query runs.
			// The middle reading (40) is the only one with status warning.
			ElasticSearchIndexerImpl.getIndexImpl().getClient().index(new IndexRequest(index).source("MonitorId", "M1", "MonitorEntry", "CPU",
					"MonitorStatus", i == 1 ? "warning" : "good", "LogTime", logTime, "MonitorIntValue", cpu[i], "MonitorStringValue", cpu[i] + "",
					"IsReturnInt", true).setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
		}
		Map<ReportParam, String> params = new EnumMap<ReportParam, String>(ReportParam.class);
		params.put(ReportParam.MOID, "M1");
		// BEGIN and END are epoch milliseconds passed as strings; 3600000 ms is one hour before
		// now.
		params.put(ReportParam.BEGIN, (now - 3600000L) + "");
		params.put(ReportParam.END, now + "");
		System.out.println(new ElasticSearchReportData().getReportForJson(Report.TREND, params, null));
		ElasticSearchIndexerImpl.getIndexImpl().getClient().close();
		node.close();
	}
}
