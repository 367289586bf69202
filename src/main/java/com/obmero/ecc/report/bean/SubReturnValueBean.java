/*
 * Holds one monitor entry's return-value statistics as strings, plus a details map. getMinMap
 * creates one per row, defaulting avg, max and min to "0" and current_value and max_time to "",
 * and leaves details null when it has no DetailBean.
 */
package com.obmero.ecc.report.bean;

import java.util.Map;

public class SubReturnValueBean {
	private Map<String,String> details;
	private String current_value;
	private String max;
	private String max_time;
	private String min;
	private String avg;
	
	public Map<String, String> getDetails() {
		return details;
	}
	public void setDetails(Map<String, String> details) {
		this.details = details;
	}
	public String getAvg() {
		return avg;
	}
	public void setAvg(String avg) {
		this.avg = avg;
	}
	public String getCurrent_value() {
		return current_value;
	}
	public void setCurrent_value(String current_value) {
		this.current_value = current_value;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	public String getMax_time() {
		return max_time;
	}
	public void setMax_time(String max_time) {
		this.max_time = max_time;
	}
	public String getMin() {
		return min;
	}
	public void setMin(String min) {
		this.min = min;
	}
	
}
