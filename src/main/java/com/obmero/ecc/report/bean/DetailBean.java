/*
 * Wraps a string-to-string detail map; StatisticsReportBean.getEntryDetails casts it to TreeMap,
 * so it must be one.
 */
package com.obmero.ecc.report.bean;

import java.util.Map;

public class DetailBean extends ReportBean{
	
	private Map<String,String> details;

	public Map<String, String> getDetail() {
		return details;
	}

	public void setDetail(Map<String, String> detail) {
		this.details = detail;
	}
	
	
}
