/*
 * Indexes a fixed set of monitor logs, status periods, a daily rollup, alarms and syslogs into the
 * embedded Elasticsearch node, adds a two-row H2 Monitor table, then drives each
 * ElasticSearchReportData report and checks its JSON or filled collections. indexDocuments runs
 * once before every test and sets the static api and reports that all tests share. The helpers es,
 * log, period and alarm build the documents; params builds the report parameters; report, keys and
 * entry read the results. Tests only read the fixture data, except the scroll test, which indexes
 * a separate day of its own.
 */
package com.obmero.ecc.report.elasticsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obmero.ecc.annotation.Report;
import com.obmero.ecc.annotation.ReportParam;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.report.bean.DetailBean;
import com.obmero.ecc.report.bean.ReturnValueBean;
import com.obmero.ecc.report.bean.StateBean;
import com.obmero.ecc.report.bean.StatisticsReportBean;
import com.obmero.stubs.elasticsearch.EmbeddedElasticsearch;
import com.obmero.utils.date.DateUtils;

import Siteview.Api.SiteviewApi;

/**
 * Every report over documents indexed into the embedded node, day 2021-06-15, range 10:00-10:30:
 * M1 logs CPU 10,20,30,40 and MEMORY 50,50,60,60 at 10:00-10:03 (good, good, warning, error), M2
 * CPU 5,15 (good), M3 CPU 90; status periods of M1 good 10:00-10:10 (6 times), warning and error
 * (1 time each) to 10:20, M2 good 10:00-10:20 (4 times); in the Monitor table M1 good since 10:20
 * (2 times), M2 error since 10:20 (1 time); the daily rollup of M1 CPU max 99, avg 33, min 1.
 * Outside the range M1 CPU 70 at 11:00 and a syslog of two days ago in today's index; monitor m4
 * (stored in lower case) CPU 30 at 10:04, good 09:00-10:25 (1 time), warning 10:25-10:40 (3 times).
 */
public class ElasticSearchReportDataTest {
	/**
	 * DAY is the day of every fixture document; EMPTY_DAY has no document in any index, so it
	 * checks the empty results.
	 */
	private static final String DAY = "2021-06-15";
	private static final String EMPTY_DAY = "2021-06-10";
	/**
	 * Set once in indexDocuments and shared by every test.
	 */
	private static SiteviewApi api;
	private static ElasticSearchReportData reports;

	@BeforeClass
	public static void indexDocuments() throws Exception {
		// Started before any index call, so the ElasticSearchIndexerImpl calls below have a node
		// to reach.
		EmbeddedElasticsearch.startShared();
		// DB_CLOSE_DELAY=-1 keeps the named H2 database in memory after its connections close, so
		// the reports can query it later.
		api = new SiteviewApi("jdbc:h2:mem:reports;MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "", "admin", Locale.ENGLISH);
		// The current-status row of a monitor: the tests show StatusCreateTime as the begin,
		// LastModDateTime as the end, MonitorStatusTimes as the times and MonitorValue as the
		// value of its state record, e.g. M1 gives good 10:20-10:25, 2 times, 5minutes, CPU=40.
		api.get_NativeSQLSupportService().ExecuteNativeSQL("CREATE TABLE Monitor (RecId VARCHAR(32) PRIMARY KEY, MonitorStatus VARCHAR(20), "
				+ "MonitorStatusTimes INT, MonitorValue VARCHAR(200), CreatedDateTime TIMESTAMP, StatusCreateTime TIMESTAMP, LastModDateTime TIMESTAMP)", null);
		api.get_NativeSQLSupportService().ExecuteNativeSQL("INSERT INTO Monitor VALUES ('M1', 'good', 2, 'CPU=40', '" + DAY + " 09:00:00', '" + DAY
				+ " 10:20:00', '" + DAY + " 10:25:00'), ('M2', 'error', 1, 'CPU=99', '" + DAY + " 09:00:00', '" + DAY + " 10:20:00', '" + DAY + " 10:22:00')", null);

		// The third index is the syslog of the machine's real date, which the syslog counts read;
		// it differs from the fixture day.
		String log = "itoss_" + DAY, syslog = "itoss_syslog_" + DAY, today = "itoss_syslog_" + DateUtils.formatYMDDate(new Date());
		// Indexes are created only when missing, so a node shared with other test classes that
		// already holds them does not fail here.
		for (String index : new String[] { log, syslog, today, "itoss_status_statistics", "itoss_log_statistics" }) {
			if (!ElasticSearchIndexerImpl.indexExists(index)) {
				ElasticSearchIndexerImpl.createIndex(index);
			}
		}
		// IMMEDIATE refresh makes every document searchable once the bulk call returns; without it
		// the reports could find nothing.
		BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
		String[] status = { "good", "good", "warning", "error" };
		// For i = 2 this gives CPU 30 and MEMORY 60 at 10:02 with status warning.
		for (int i = 0; i < 4; i++) {
			bulk.add(log(log, "M1", "CPU", status[i], "10:0" + i, 10 * (i + 1)));
			bulk.add(log(log, "M1", "MEMORY", status[i], "10:0" + i, i < 2 ? 50 : 60));
		}
		bulk.add(log(log, "M2", "CPU", "good", "10:00", 5));
		bulk.add(log(log, "M2", "CPU", "good", "10:01", 15));
		bulk.add(log(log, "M3", "CPU", "good", "10:02", 90));
		// The 11:00 reading lies outside the 10:00-10:30 range and must never show in a report.
		bulk.add(log(log, "M1", "CPU", "good", "11:00", 70));
		// Stored in lower case; the reports must still match it when asked for m4 and show it as
		// M4.
		bulk.add(log(log, "m4", "CPU", "good", "10:04", 30));
		bulk.add(period("m4", "good", "09:00", "10:25", 1));
		bulk.add(period("m4", "warning", "10:25", "10:40", 3));
		bulk.add(period("M1", "good", "10:00", "10:10", 6));
		bulk.add(period("M1", "warning", "10:10", "10:15", 1));
		bulk.add(period("M1", "error", "10:15", "10:20", 1));
		bulk.add(period("M2", "good", "10:00", "10:20", 4));
		// A rollup document with no time field; only a whole-day range uses it.
		bulk.add(new IndexRequest("itoss_log_statistics").source("MonitorId", "M1", "MonitorEntry", "CPU", "MaxValue", 99, "AvgValue", 33, "MinValue", 1));
		// Two "CPU high" alarms of E1 (10:05, 10:07) and one "MEM low" of E2 give the name filter
		// 2 hits and the equipment filter 3.
		bulk.add(alarm(log, "CPU high", "E1", "10:05"));
		bulk.add(alarm(log, "MEM low", "E2", "10:06"));
		bulk.add(alarm(log, "CPU high", "E1", "10:07"));
		bulk.add(new IndexRequest(syslog).source("ip", "10.0.0.1", "levels", "error", "facility", "kern", "message", "disk failure", "CreatedDateTime", es(DAY + " 10:00")));
		bulk.add(new IndexRequest(syslog).source("ip", "10.0.0.1", "levels", "warning", "facility", "daemon", "message", "slow", "CreatedDateTime", es(DAY + " 10:01")));
		bulk.add(new IndexRequest(syslog).source("ip", "10.0.0.2", "levels", "error", "facility", "kern", "message", "fan failure", "CreatedDateTime", es(DAY + " 10:02")));
		// Today's syslogs are stamped with the current minute, so they fall into the today-only
		// counts.
		String now = es(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		for (String[] s : new String[][] { { "10.0.0.1", "error" }, { "10.0.0.1", "error" }, { "10.0.0.2", "warning" } }) {
			bulk.add(new IndexRequest(today).source("ip", s[0], "levels", s[1], "facility", "kern", "message", "m", "CreatedDateTime", now));
		}
		// 2 * 86400000 ms is two days back; this info entry sits in today's index but outside
		// today, and must not be counted.
		bulk.add(new IndexRequest(today).source("ip", "10.0.0.3", "levels", "info", "facility", "kern", "message", "m", "CreatedDateTime",
				es(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 2 * 86400000L)))));
		ElasticSearchIndexerImpl.getIndexImpl().getClient().bulk(bulk, RequestOptions.DEFAULT);
		reports = new ElasticSearchReportData();
	}

	/** Local "yyyy-MM-dd HH:mm" as the documents' UTC time text. */
	private static String es(String localTime) throws Exception {
		// Parses in the JVM's default zone and formats in UTC; under UTC+8, "2021-06-15 10:00"
		// becomes "2021-06-15T02:00:00.000Z".
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(localTime));
	}

	/**
	 * The value goes in twice: as a number and as text; a double such as 10 becomes the text
	 * "10.0".
	 */
	private static IndexRequest log(String index, String id, String entry, String status, String time, double value) throws Exception {
		return new IndexRequest(index).source("MonitorId", id, "MonitorEntry", entry, "MonitorStatus", status, "LogTime", es(DAY + " " + time),
				"MonitorIntValue", value, "MonitorStringValue", value + "", "IsReturnInt", true);
	}

	/**
	 * Duration is always "5minutes" and the last message is "CPU=" plus the times, so the warning
	 * period of 1 time reads back as CPU=1.
	 */
	private static IndexRequest period(String id, String status, String start, String end, int times) throws Exception {
		return new IndexRequest("itoss_status_statistics").source("MonitorId", id, "MonitorStatus", status, "StatusStartTime", es(DAY + " " + start),
				"StatusEndTime", es(DAY + " " + end), "Times", times, "Duration", "5minutes", "MonitorLastMessage", "CPU=" + times);
	}

	/**
	 * AlarmEmail "true" and AlarmSMS "false" come back on the page as "Sent" and "Not sent".
	 */
	private static IndexRequest alarm(String index, String name, String equipment, String time) throws Exception {
		return new IndexRequest(index).source("AlarmName", name, "EquipmentId", equipment, "AlarmStatus", "error", "AlarmTime", es(DAY + " " + time),
				"ServerAddress", "127.0.0.1", "MonitorName", "cpu", "AlarmEmail", "true", "AlarmSMS", "false", "AlarmWechar", "false",
				"AlarmSound", "false", "AlarmScript", "false", "MonitorValue", "CPU=40", "MonitorType", "EccMonitor.Cpu", "MonitorId", "M1");
	}

	/**
	 * BEGIN and END are the epoch milliseconds, as text, of 10:00 and 10:30 on the day; a comma in
	 * ids chooses MUTI_MOID, so "M1,M2" is a multi-monitor request and "M1" a single one.
	 */
	private static Map<ReportParam, String> params(String day, String ids) throws Exception {
		Map<ReportParam, String> p = new EnumMap<ReportParam, String>(ReportParam.class);
		p.put(ReportParam.BEGIN, DateUtils.parseDefaultDate(day + " 10:00:00").getTime() + "");
		p.put(ReportParam.END, DateUtils.parseDefaultDate(day + " 10:30:00").getTime() + "");
		p.put(ids.contains(",") ? ReportParam.MUTI_MOID : ReportParam.MOID, ids);
		return p;
	}

	/**
	 * Parses the report's JSON text into an object.
	 */
	private static JSONObject report(Report report, Map<ReportParam, String> params) {
		return JSONObject.parseObject(reports.getReportForJson(report, params, api));
	}

	/** The keys, in order, of the one object in a report's JSON array. */
	private static String keys(String array) {
		// Strips the outer brackets of a one-object array and parses into a LinkedHashMap, keeping
		// the key order of the text; "[{"M3":..,"M1":..}]" gives "[M3, M1]".
		return new ArrayList<String>(JSONObject.parseObject(array.replaceFirst("^\\[", "").replaceFirst("]$", ""), LinkedHashMap.class).keySet()).toString();
	}

	/**
	 * Reads return_value, then the entry (e.g. CPU), then the field.
	 */
	private static String entry(JSONObject report, String entry, String field) {
		return report.getJSONObject("return_value").getJSONObject(entry).getString(field);
	}

	@Test
	public void trendAndCompareGiveRatesAndFiguresPerEntry() throws Exception {
		JSONObject trend = report(Report.TREND, params(DAY, "M1"));
		JSONObject state = trend.getJSONObject("state");
		// M1's four CPU readings are good, good, warning, error: 2/4 = 50, 1/4 = 25 each, none
		// disabled.
		assertEquals("50.00/25.00/25.00/0.00", state.getString("percent_good") + "/" + state.getString("percent_warning") + "/"
				+ state.getString("percent_error") + "/" + state.getString("percent_disabled"));
		// CPU (10+20+30+40)/4 = 25 and MEMORY (50+50+60+60)/4 = 55; the values carry two decimals
		// in this report.
		assertEquals("25.00/40.00/10.00", entry(trend, "CPU", "avg") + "/" + entry(trend, "CPU", "max") + "/" + entry(trend, "CPU", "min"));
		assertEquals("55.00/60.00/50.00", entry(trend, "MEMORY", "avg") + "/" + entry(trend, "MEMORY", "max") + "/" + entry(trend, "MEMORY", "min"));
		assertEquals("40.00", entry(trend, "CPU", "current_value"));
		// The time of the maximum, 40 at 10:03.
		assertEquals(DAY + " 10:03:00", entry(trend, "CPU", "max_time"));
		// Eight readings: four CPU and four MEMORY in range; the 11:00 one is left out.
		assertEquals("8", trend.getString("monitorcount"));
		// one detail per minute with data; empty minutes of the range leave none
		assertEquals(4, trend.getJSONObject("detail").size());
		assertEquals("CPU=30.00,MEMORY=60.00", trend.getJSONObject("detail").getString(DAY + " 10:02:00"));

		// a whole day: figures from the daily rollups
		Map<ReportParam, String> day = params(DAY, "M1");
		day.put(ReportParam.BEGIN, DateUtils.parseDefaultDate(DAY + " 00:00:00").getTime() + "");
		day.put(ReportParam.END, DateUtils.parseDefaultDate(DAY + " 23:59:59").getTime() + "");
		trend = report(Report.TREND, day);
		assertEquals("33.00/99.00/1.00", entry(trend, "CPU", "avg") + "/" + entry(trend, "CPU", "max") + "/" + entry(trend, "CPU", "min"));
		// a whole day of a monitor without a rollup
		day.put(ReportParam.MOID, "M2");
		// With no rollup for M2 the report falls back to its two log readings.
		assertEquals("2", report(Report.TREND, day).getString("monitorcount"));
		// an id stored in lower case
		assertEquals("30.00", entry(report(Report.TREND, params(DAY, "m4")), "CPU", "avg"));

		JSONObject compare = JSONObject.parseObject(reports.getReportForJson(Report.COMPARE, params(DAY, "M1,M2"), api));
		// 8 readings of M1 plus 2 of M2.
		assertEquals("10", compare.getString("monitorcount"));
		assertEquals("25.00", entry(compare.getJSONObject("report").getJSONObject("M1"), "CPU", "avg"));
		// M2 averages (5+15)/2 = 10 with maximum 15.
		assertEquals("10.00/15.00", entry(compare.getJSONObject("report").getJSONObject("M2"), "CPU", "avg") + "/"
				+ entry(compare.getJSONObject("report").getJSONObject("M2"), "CPU", "max"));
		// each monitor its own rates: M1 good, good, warning, error; M2 good only
		for (String m : new String[] { "M1 50.00/25.00/25.00", "M2 100.00/0.00/0.00" }) {
			state = compare.getJSONObject("report").getJSONObject(m.substring(0, 2)).getJSONObject("state");
			// The first three characters of m ("M1 ") prefix the rates, so the whole expected
			// string is compared in one go.
			assertEquals(m, m.substring(0, 3) + state.getString("percent_good") + "/" + state.getString("percent_warning") + "/" + state.getString("percent_error"));
		}
	}

	@Test
	public void stateErrorAndStatisticsFromStatusPeriodsAndMonitorTable() throws Exception {
		Map<ReportParam, String> params = params(DAY, "M1");
		// Times 6 good from the period plus 2 from the Monitor table make 8 of 10, with 1 warning
		// and 1 error.
		JSONObject state = report(Report.STATE, params).getJSONObject("state");
		// Times 6 good + 2 good (Monitor table), 1 warning, 1 error
		assertEquals("80.00/10.00/10.00/0.00", state.getString("percent_good") + "/" + state.getString("percent_warning") + "/"
				+ state.getString("percent_error") + "/" + state.getString("percent_disabled"));
		JSONArray recs = state.getJSONArray("recored");
		// Three status periods plus the Monitor table row; that row is the last record.
		assertEquals(4, recs.size());
		assertEquals("good " + DAY + " 10:20:00 " + DAY + " 10:25:00 2 5minutes CPU=40", rec(recs.getJSONObject(3)));
		assertEquals("warning " + DAY + " 10:10:00 " + DAY + " 10:15:00 1 5minutes CPU=1", rec(recs.getJSONObject(1)));
		// The state report writes into the caller's map: BEGIN is 10:25 afterwards, so this map
		// must not be reused for another range.
		assertEquals(DateUtils.parseDefaultDate(DAY + " 10:25:00").getTime() + "", params.get(ReportParam.BEGIN));
		// a period from inside the range to after its end counts
		state = report(Report.STATE, params(DAY, "m4")).getJSONObject("state");
		// m4's good period (1 time) begins before the range and its warning one (3 times) ends
		// after it; both count, giving 1/4 and 3/4.
		assertEquals("25.00/75.00 2", state.getString("percent_good") + "/" + state.getString("percent_warning") + " " + state.getJSONArray("recored").size());

		JSONObject error = JSONObject.parseObject(reports.getReportForJson(Report.ERROR, params(DAY, "M1,M2"), api));
		JSONArray m1 = error.getJSONObject("M1").getJSONArray("recored");
		// The error report keeps only M1's non-good periods, in time order.
		assertEquals("warning error", m1.getJSONObject(0).getString("type") + " " + m1.getJSONObject(1).getString("type"));
		assertEquals(2, m1.size());
		// From the Monitor table row of M2: 10:20 to 10:22 gives 2minutes.
		assertEquals("error " + DAY + " 10:20:00 " + DAY + " 10:22:00 1 2minutes CPU=99", rec(error.getJSONObject("M2").getJSONArray("recored").getJSONObject(0)));

		Map<ReportParam, String> p = params(DAY, "M1,M2");
		p.put(ReportParam.ISERROR, "true");
		p.put(ReportParam.ISWARN, "true");
		p.put(ReportParam.ISDETAIL, "true");
		JSONObject statistics = JSONObject.parseObject(reports.getReportForJson(Report.STATISTICS, p, api));
		JSONObject s1 = statistics.getJSONObject("M1"), s2 = statistics.getJSONObject("M2");
		assertEquals("80.00/10.00/10.00", s1.getJSONObject("state").getString("percent_good") + "/"
				+ s1.getJSONObject("state").getString("percent_warning") + "/" + s1.getJSONObject("state").getString("percent_error"));
		// M2's good period of 4 times and its current error of 1 time give 80 and 20.
		assertEquals("80.00/20.00", s2.getJSONObject("state").getString("percent_good") + "/" + s2.getJSONObject("state").getString("percent_error"));
		// This report shows one decimal, unlike the two of the trend report.
		assertEquals("25.0/40.0/10.0", entry(s1, "CPU", "avg") + "/" + entry(s1, "CPU", "max") + "/" + entry(s1, "CPU", "min"));
		assertEquals("55.0", entry(s1, "MEMORY", "avg"));
		assertEquals("CPU=40.0,MEMORY=60.0", s1.getJSONObject("detail").getString(DAY + " 10:03:00"));
		// the range only (not M1's 11:00 reading); the current value is the latest
		assertEquals(4, s1.getJSONObject("detail").size());
		assertEquals("40.0", entry(s1, "CPU", "current_value"));
		// The result is keyed M4 in upper case though the request and the stored id are lower
		// case.
		JSONObject s4 = JSONObject.parseObject(reports.getReportForJson(Report.STATISTICS, params(DAY, "m4"), api)).getJSONObject("M4").getJSONObject("state");
		assertEquals("25.00/75.00", s4.getString("percent_good") + "/" + s4.getString("percent_warning"));
		JSONArray r1 = s1.getJSONObject("state").getJSONArray("recored");
		// Here the records run newest first, error before warning, the reverse of the error
		// report.
		assertEquals("error warning", r1.getJSONObject(0).getString("type") + " " + r1.getJSONObject(1).getString("type"));
		// without ISDETAIL only the first entry
		p = params(DAY, "M1");
		assertEquals("[CPU]", JSONObject.parseObject(reports.getReportForJson(Report.STATISTICS, p, api)).getJSONObject("M1")
				.getJSONObject("return_value").keySet().toString());
		// without an id every monitor, the Monitor table's rows too
		p.remove(ReportParam.MOID);
		// Without an id every monitor is reported, M2 with its Monitor table row included.
		s2 = JSONObject.parseObject(reports.getReportForJson(Report.STATISTICS, p, api)).getJSONObject("M2").getJSONObject("state");
		assertEquals("80.00/20.00", s2.getString("percent_good") + "/" + s2.getString("percent_error"));
		p = params(DAY, "M1");
		p.remove(ReportParam.MOID);
		// M2's one record comes from its Monitor table row.
		assertEquals(1, JSONObject.parseObject(reports.getReportForJson(Report.ERROR, p, api)).getJSONObject("M2").getJSONArray("recored").size());
	}

	/**
	 * Joins a state record's fields with spaces for one comparison.
	 */
	private static String rec(JSONObject r) {
		return r.getString("type") + " " + r.getString("begin") + " " + r.getString("end") + " " + r.getString("times") + " "
				+ r.getString("duration") + " " + r.getString("current_value");
	}

	@Test
	public void topnOrdersByAverageAndInspectionFiltersByLimit() throws Exception {
		Map<ReportParam, String> p = params(DAY, "M1,M2,M3");
		p.put(ReportParam.RETURNNAME, "CPU");
		p.put(ReportParam.TAKE, "AVG");
		p.put(ReportParam.ORDER, "DESC");
		// The same report is fetched twice: parsed here for its values, and as text for keys,
		// since only the text keeps the order.
		JSONObject topn = JSONArray.parseArray(reports.getReportForJson(Report.TOPN, p, api)).getJSONObject(0);
		// Descending averages: M3 90, M1 25, M2 10.
		assertEquals("[M3, M1, M2]", keys(reports.getReportForJson(Report.TOPN, p, api)));
		assertEquals("90.0 25.0 10.0", entry(topn.getJSONObject("M3"), "CPU", "avg") + " " + entry(topn.getJSONObject("M1"), "CPU", "avg") + " "
				+ entry(topn.getJSONObject("M2"), "CPU", "avg"));
		// the three newest readings: M1 at 10:02 and 10:03, M3 at 10:02; M2 shows its average
		assertEquals(2, topn.getJSONObject("M1").getJSONObject("current_value").size());
		assertEquals("{\"dd\":\"CPU=10.0\"}", topn.getJSONObject("M2").getJSONObject("current_value").toJSONString());

		p.put(ReportParam.OPERATOR, ">=");
		p.put(ReportParam.LIMITVALUE, "20");
		JSONObject inspection = JSONArray.parseArray(reports.getReportForJson(Report.INSPECTION, p, api)).getJSONObject(0);
		// Averages of at least 20 are M1 (25) and M3 (90); the TreeMap sorts the keys because
		// their order is not checked.
		assertEquals("[M1, M3]", new TreeMap<String, Object>(inspection).keySet().toString());
		assertEquals("25.00", entry(inspection.getJSONObject("M1"), "CPU", "avg"));
		p.put(ReportParam.OPERATOR, "<");
		// Only M2's average of 10 is below 20.
		assertEquals("[M2]", JSONArray.parseArray(reports.getReportForJson(Report.INSPECTION, p, api)).getJSONObject(0).keySet().toString());

		// by maximum: M1 (max 40) before m4 (max 30, the higher average); m4 stored in lower case
		p = params(DAY, "M1,m4");
		p.put(ReportParam.RETURNNAME, "CPU");
		p.put(ReportParam.TAKE, "MAX");
		p.put(ReportParam.ORDER, "DESC");
		// Ordered by maximum: M1's 40 before m4's 30, though m4's average is higher.
		assertEquals("[M1, M4]", keys(reports.getReportForJson(Report.TOPN, p, api)));
		p.put(ReportParam.OPERATOR, ">=");
		p.put(ReportParam.LIMITVALUE, "20");
		assertEquals("[M1, M4]", keys(reports.getReportForJson(Report.INSPECTION, p, api)));
		// neither average is below 20, under a locale with a decimal comma
		p.put(ReportParam.TAKE, "AVG");
		p.put(ReportParam.OPERATOR, "<");
		Locale locale = Locale.getDefault();
		// Under German number format a value such as 25.0 prints as "25,0"; the previous default
		// locale is restored in finally so the other tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			// Neither M1's 25 nor m4's 30 is below 20, so the result is one empty object.
			assertEquals("[{}]", reports.getReportForJson(Report.INSPECTION, p, api));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void vlanSeriesAndTwoHoursReport() throws Exception {
		Map<ReportParam, String> p = params(DAY, "M1");
		JSONObject vlan = report(Report.VLAN, p);
		// The result holds 24 series, one per key, even those with no data.
		assertEquals(24, vlan.size());
		JSONArray cpu = vlan.getJSONArray("CPU");
		// Flat pairs of time and value: 4 readings give 8 items, the first a time in milliseconds,
		// the second 10.0, the last 40.0.
		assertEquals(8, cpu.size());
		assertEquals(DateUtils.parseDefaultDate(DAY + " 10:00:00").getTime() + " 10.0 40.0", cpu.getString(0) + " " + cpu.getString(1) + " " + cpu.getString(7));
		assertEquals(0, vlan.getJSONArray("VPORT0_IN_BYTES").size());

		List<String> statusList = new ArrayList<String>();
		Map<String, StringBuilder> messageMap = new TreeMap<String, StringBuilder>();
		Map<String, List<String>> returnMap = new HashMap<String, List<String>>();
		List<Map<String, String>> returnValue = new ArrayList<Map<String, String>>();
		// Fills the four collections passed in instead of returning a result.
		reports.getTwohoursReport(p, api, statusList, messageMap, returnMap, returnValue);
		// good, warning, error, disabled: per distinct second
		assertEquals("[2, 1, 1, 0]", statusList.toString());
		assertEquals(4, messageMap.size());
		// The regex accepts either order of the entries within one second.
		assertTrue(messageMap.get(DAY + " 10:03:00").toString().matches("error\\$(CPU=40.0,MEMORY=60.0|MEMORY=60.0,CPU=40.0)"));
		assertEquals("[10.0$" + DAY + " 10:00:00, 20.0$" + DAY + " 10:01:00, 30.0$" + DAY + " 10:02:00, 40.0$" + DAY + " 10:03:00]",
				returnMap.get("CPU").toString());
		assertEquals("{MonitorEntry=CPU, MonitorId=M1, avg=25.00, max=40.00, min=10.00}", returnValue.get(0).toString());
		// counts of the range only, not M1's 11:00 reading
		assertEquals("[4, 2, 2, 0]", TwohoursReport.getStatus(ElasticSearchIndexerImpl.getIndexImpl(), p).toString());
	}

	@Test
	public void alarmLogListAndPage() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("begin", DAY + " 10:00:00");
		map.put("end", DAY + " 10:30:00");
		map.put("AlarmName", "CPU high");
		List<String[]> rows = new ArrayList<String[]>();
		// Fills rows and writes the hit count into map under num.
		reports.getAlarmLog(map, api, rows);
		assertEquals("2", map.get("num"));
		assertEquals(2, rows.size());
		// The newest alarm comes first; column 14 holds the equipment id.
		assertEquals("error " + DAY + " 10:07:00 CPU high E1", rows.get(0)[0] + " " + rows.get(0)[1] + " " + rows.get(0)[2] + " " + rows.get(0)[14]);

		map.remove("AlarmName");
		// A comma list matches either equipment, giving all three alarms.
		map.put("EquipmentId", "E1,E2");
		map.put("sort", "AlarmTime asc");
		map.put("size", "2");
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		// The return value is the total of 3, while the page of size 2 holds only two.
		assertEquals(3, reports.getAlarmLogPage(map, api, page));
		assertEquals(2, page.size());
		assertEquals(DAY + " 10:05:00 Sent Not sent CPU=40", page.get(0).get("alarmTime") + " " + page.get(0).get("alarmEmail") + " "
				+ page.get(0).get("alarmSMS") + " " + page.get(0).get("monitorValue"));
		assertEquals("MEM low", page.get(1).get("alarmName"));
		map.put("sort", "AlarmTime desc");
		page.clear();
		reports.getAlarmLogPage(map, api, page);
		// Descending sort puts the 10:07 alarm first.
		assertEquals(DAY + " 10:07:00", page.get(0).get("alarmTime"));
	}

	@Test
	public void syslogCountsAndPage() throws Exception {
		Map<String, Integer> levels = new TreeMap<String, Integer>();
		List<String> ips = new ArrayList<String>();
		// Reads today's syslog only: two errors and a warning of the current minute; the info
		// entry two days old is left out.
		reports.getStaticSyslog(levels, ips, api);
		assertEquals("{error=2, warning=1}", levels.toString());
		// Each address as count=ip, highest count first.
		assertEquals("[2=10.0.0.1, 1=10.0.0.2]", ips.toString());

		Map<String, String> map = new HashMap<String, String>();
		map.put("start", DAY + " 00:00:00");
		map.put("end", DAY + " 23:59:59");
		map.put("from", "0");
		map.put("to", "2");
		List<String[]> logs = new ArrayList<String[]>();
		// The total is text; from 0 to 2 returns two of the day's three logs.
		assertEquals("3", reports.getSyslog(map, logs, api));
		assertEquals(2, logs.size());
		map.put("levels", "error");
		map.put("facility", "kern,daemon");
		logs.clear();
		// Both filters take comma lists; the error level leaves the two failure messages, both
		// kern.
		assertEquals("2", reports.getSyslog(map, logs, api));
		assertTrue(logs.get(0)[4].endsWith("failure"));
	}

	@Test
	public void vlanReadsPastOnePageAndReportsReleaseTheirScrolls() throws Exception {
		String day = "2021-06-16", index = "itoss_" + day;
		ElasticSearchIndexerImpl.createIndex(index);
		BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long start = DateUtils.parseDefaultDate(day + " 10:00:00").getTime();
		// 10001 readings 100 ms apart span 1000 s from 10:00, all within the 10:00-10:30 range.
		for (int i = 0; i <= 10000; i++) {
			bulk.add(new IndexRequest(index).source("MonitorId", "V1", "MonitorEntry", "CPU", "LogTime", f.format(new Date(start + i * 100L)), "MonitorIntValue", i));
		}
		ElasticSearchIndexerImpl.getIndexImpl().getClient().bulk(bulk, RequestOptions.DEFAULT);
		// Open search contexts before the reports run; the same count afterwards shows each report
		// cleared its scroll.
		int contexts = openContexts();
		// 10001 readings make 20002 items of time and value, so every document was read, not only
		// a first page.
		assertEquals(20002, report(Report.VLAN, params(day, "V1")).getJSONArray("CPU").size());
		report(Report.TREND, params(DAY, "M1"));
		report(Report.STATISTICS, params(DAY, "M1"));
		assertEquals(contexts, openContexts());
	}

	/** Search contexts open on the node, scrolls among them. */
	private static int openContexts() throws Exception {
		// The node statistics of search, with open_contexts per node.
		JSONObject nodes = JSONObject.parseObject(EntityUtils.toString(ElasticSearchIndexerImpl.getIndexImpl().getClient().getLowLevelClient()
				.performRequest(new Request("GET", "/_nodes/stats/indices/search")).getEntity())).getJSONObject("nodes");
		// Reads the first node listed; the embedded node is the one expected.
		return nodes.getJSONObject(nodes.keySet().iterator().next()).getJSONObject("indices").getJSONObject("search").getIntValue("open_contexts");
	}

	@Test
	public void entryDetailsByNameStatusRunsAndMergedStateRows() throws Exception {
		DetailBean detail = new DetailBean();
		// MEMORY must match exactly, not FREEMEMORY or MEMORYFREE, which also contain it.
		detail.setDetail(new TreeMap<String, String>(Collections.singletonMap(DAY + " 10:00:00", "FREEMEMORY=1,MEMORY=2,MEMORYFREE=3")));
		String memory = "{" + DAY + " 10:00:00=2}";
		assertEquals(memory, ElasticSearchStatistics.getEntryDetails("MEMORY", detail).toString());
		assertEquals(memory, ElasticSearchTrend.getEntryDetails("MEMORY", detail).toString());
		assertEquals(memory, StatisticsReportBean.getInstance().getEntryDetails("MEMORY", detail).toString());
		// An empty entry name matches nothing.
		assertEquals("{}", StatisticsReportBean.getInstance().getEntryDetails("", detail).toString());

		// good, then error with two entries at one time: the error run holds both, counted once
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String r : new String[] { "10:00 good CPU=1", "10:01 error CPU=2", "10:01 error MEM=3" }) {
			String[] v = r.split(" ");
			Map<String, String> row = new HashMap<String, String>();
			row.put("LogTime", DAY + " " + v[0] + ":00");
			row.put("MonitorStatus", v[1]);
			row.put("MonitorEntry", v[2]);
			rows.add(row);
		}
		List<String[]> runs = new ArrayList<String[]>();
		// Groups consecutive rows of one status into runs; both rows at 10:01 join one error run.
		ElasticSearchState.statisticsStatusDataFromLog(rows, runs, true);
		// Item 5 is null for the good run; the error run counts 1 time and lists CPU=2,MEM=3.
		assertEquals("null error 1 CPU=2,MEM=3", runs.get(0)[5] + " " + runs.get(1)[2] + " " + runs.get(1)[3] + " " + runs.get(1)[5]);

		// two state rows merged into one report keep both records
		ReturnValueBean.report rp = new ReturnValueBean.report();
		List<Map<String, String>> states = new ArrayList<Map<String, String>>();
		states.add(Collections.singletonMap("type", "good"));
		states.add(Collections.singletonMap("type", "error"));
		// Merges both state rows into one report, and both records must stay.
		StatisticsReportBean.getInstance().getMinMap(states, new StateBean(), rp, new TreeMap<Integer, String>(), false, null);
		assertEquals(2, rp.getState().getRecored().size());
	}

	@Test
	public void emptyRangeGivesNoData() throws Exception {
		// With no documents every count is "0" and every collection is empty, but all keys are
		// still present.
		assertEquals("{\"detail\":{},\"monitorcount\":\"0\",\"return_value\":{},\"state\":{\"percent_count\":\"0\",\"percent_disabled\":\"0\","
				+ "\"percent_error\":\"0\",\"percent_good\":\"0\",\"percent_warning\":\"0\",\"recored\":[]}}",
				reports.getReportForJson(Report.TREND, params(EMPTY_DAY, "M1"), api));
		assertEquals("0", report(Report.STATE, params(EMPTY_DAY, "M1")).getString("monitorcount"));
		assertEquals(0, report(Report.STATE, params(EMPTY_DAY, "M1")).getJSONObject("state").getJSONArray("recored").size());
		// The TreeMap gives a fixed key order for comparing the text.
		assertEquals("{monitorcount=0, report={}}", new TreeMap<String, Object>(report(Report.COMPARE, params(EMPTY_DAY, "M1,M2"))).toString());
		assertEquals("{}", reports.getReportForJson(Report.ERROR, params(EMPTY_DAY, "M1,M2"), api));
		assertEquals("{}", reports.getReportForJson(Report.STATISTICS, params(EMPTY_DAY, "M1,M2"), api));
		Map<ReportParam, String> p = params(EMPTY_DAY, "M1,M2");
		p.put(ReportParam.RETURNNAME, "CPU");
		p.put(ReportParam.TAKE, "AVG");
		p.put(ReportParam.ORDER, "DESC");
		JSONObject topn = JSONArray.parseArray(reports.getReportForJson(Report.TOPN, p, api)).getJSONObject(0);
		// An empty range still lists every requested monitor, with 0 values.
		assertEquals("0 0", entry(topn.getJSONObject("M1"), "CPU", "avg") + " " + entry(topn.getJSONObject("M2"), "CPU", "max"));
		p.put(ReportParam.OPERATOR, ">=");
		p.put(ReportParam.LIMITVALUE, "20");
		assertEquals("[{}]", reports.getReportForJson(Report.INSPECTION, p, api));
		assertEquals(0, report(Report.VLAN, params(EMPTY_DAY, "M1")).getJSONArray("CPU").size());
		List<String> statusList = new ArrayList<String>();
		List<Map<String, String>> returnValue = new ArrayList<Map<String, String>>();
		reports.getTwohoursReport(params(EMPTY_DAY, "M1"), api, statusList, new TreeMap<String, StringBuilder>(),
				new HashMap<String, List<String>>(), returnValue);
		// Four zero counts and no entry values.
		assertEquals("[0, 0, 0, 0] []", statusList + " " + returnValue);
		Map<String, String> map = new HashMap<String, String>();
		map.put("begin", EMPTY_DAY + " 10:00:00");
		map.put("end", EMPTY_DAY + " 10:30:00");
		map.put("EquipmentId", "E1");
		// No alarm on that day gives a total of 0.
		assertEquals(0, reports.getAlarmLogPage(map, api, new ArrayList<Map<String, String>>()));
		map.clear();
		map.put("start", EMPTY_DAY + " 00:00:00");
		map.put("end", EMPTY_DAY + " 23:59:59");
		map.put("from", "0");
		map.put("to", "10");
		assertEquals("0", reports.getSyslog(map, new ArrayList<String[]>(), api));
	}
}
