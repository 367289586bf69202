package com.obmero.ecc.annotation;

/**
 * The report types that ReportInte.getReportForJson answers.
 */
public enum Report {
	/**
	 * Which ReportParam keys a report reads depends on its type; see ReportParam.
	 */
	STATE, COMPARE, ERROR, TREND, STATISTICS, TOPN, INSPECTION, VLAN
}
