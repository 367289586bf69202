package com.obmero.ecc.report.bean;

/**
 * One status period of a report's state: begin and end time, status type, times, duration and the
 * monitor's value then, all as text.
 */
public class RecoredBean {
	/**
	 * All values stay text; the bean neither parses nor checks them.
	 */
	private String begin;
	private String end;
	private String type;
	private String times;
	private String duration;
	private String current_value;

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Fastjson takes the property name current_value from this getter, so renaming the getter
	 * changes the report JSON.
	 */
	public String getCurrent_value() {
		return current_value;
	}

	public void setCurrent_value(String current_value) {
		this.current_value = current_value;
	}
}
