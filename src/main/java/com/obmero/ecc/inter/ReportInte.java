package com.obmero.ecc.inter;

import java.util.List;
import java.util.Map;

import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.annotation.Report;
import com.obmero.ecc.annotation.ReportParam;

/**
 * The reports over the monitor log: each report type as JSON, the two-hours report, the alarm
 * log and the syslog.
 */
public interface ReportInte {

	/** The report as JSON; null when it cannot be made. */
	String getReportForJson(Report report, Map<ReportParam, String> params, ISiteviewApi api);

	/**
	 * Takes the same report type and parameters as getReportForJson.
	 */
	Map<String, String> checkParam(Report report, Map<ReportParam, String> params);

	String getTwohoursReport(Map<ReportParam, String> map, ISiteviewApi api, List<String> statusList,
			Map<String, StringBuilder> messageMap, Map<String, List<String>> returnMap, List<Map<String, String>> returnValue);

	void getAlarmLog(Map<String, String> map, ISiteviewApi api, List<String[]> returnvalue);

	long getAlarmLogPage(Map<String, String> map, ISiteviewApi api, List<Map<String, String>> returnvalue);

	void getStaticSyslog(Map<String, Integer> levels, List<String> ips, ISiteviewApi api);

	String getSyslog(Map<String, String> map, List<String[]> logs, ISiteviewApi api);

	int deleteLog(Map<String, String> map, ISiteviewApi api);
}
