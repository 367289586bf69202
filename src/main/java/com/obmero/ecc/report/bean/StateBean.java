/*
 * Holds a monitor's state summary as strings: error, warning, disabled and good counts, their
 * percentages, a current value and a list of RecoredBean history entries.
 * StatisticsReportBean.getMinMap fills one from state query rows, writing each row's totalcount
 * into percent_count and appending records to a list already held by the report. The fields are
 * public and also have setters, so both paths change the same value.
 */
package com.obmero.ecc.report.bean;

import java.util.ArrayList;
import java.util.List;

public class StateBean extends ReportBean {

	private String current_value;
	public String error;
	public String warning;
	public String disabled;
	public String count;
	public String good;
	public String percent_error;
	public String percent_good;
	public String percent_warning;
	public String percent_count;
	public String percent_disabled;

	/**
	 * getMinMap appends to this list in place when the report already holds a non-empty one, so a
	 * list passed to setRecored can keep growing after the call.
	 */
	public List<RecoredBean> recored;

	public String getCurrent_value() {
		return current_value;
	}

	public void setCurrent_value(String current_value) {
		this.current_value = current_value;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getPercent_error() {
		return percent_error;
	}

	public void setPercent_error(String percent_error) {
		this.percent_error = percent_error;
	}

	public String getPercent_good() {
		return percent_good;
	}

	public void setPercent_good(String percent_good) {
		this.percent_good = percent_good;
	}

	public String getPercent_warning() {
		return percent_warning;
	}

	public void setPercent_warning(String percent_warning) {
		this.percent_warning = percent_warning;
	}

	public List<RecoredBean> getRecored() {
		return recored;
	}

	public void setRecored(List<RecoredBean> recored) {
		this.recored = recored;
	}

	public String getPercent_count() {
		return percent_count;
	}

	public void setPercent_count(String percent_count) {
		this.percent_count = percent_count;
	}

	public String getPercent_disabled() {
		return percent_disabled;
	}

	public void setPercent_disabled(String percent_disabled) {
		this.percent_disabled = percent_disabled;
	}

	/**
	 * Builds a sample state with one "good" record and discards it; only exceptions are printed.
	 */
	public static void main(String[] args) {
		try {
			StateBean sb = new StateBean();
			sb.setPercent_count("1");
			sb.setPercent_disabled("2");

			List<RecoredBean> recorded = new ArrayList<RecoredBean>();
			RecoredBean record = new RecoredBean();
			record.setBegin("1411719117819");
			record.setCurrent_value("cpu_29,memory_45");
			record.setEnd("1411719268934");
			record.setTimes("2");
			record.setType("good");
			recorded.add(record);

			sb.setRecored(recorded);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
