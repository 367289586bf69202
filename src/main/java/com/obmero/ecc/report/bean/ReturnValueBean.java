/*
 * Holds per-entry return values as a map of SubReturnValueBean, and nests the report type that
 * groups a StateBean, such a return-value map, a detail map and a monitor count.
 * StatisticsReportBean.getMinMap fills a report's return_value from return-value rows and its
 * state from state rows. The fields here are plain holders with no checks, so any of them is null
 * until it is set.
 */
package com.obmero.ecc.report.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReturnValueBean extends ReportBean {

	private Map<String, SubReturnValueBean> srbMap;

	public Map<String, SubReturnValueBean> getSrbMap() {
		return srbMap;
	}

	public void setSrbMap(Map<String, SubReturnValueBean> srbMap) {
		this.srbMap = srbMap;
	}

	/**
	 * Static nested, so it is created without an enclosing ReturnValueBean, as in new
	 * ReturnValueBean.report(); getMinMap replaces return_value whole on each call but appends to
	 * the record list inside state.
	 */
	public static class report {

		private StateBean state;

		private Map<String, SubReturnValueBean> return_value;
		
		private Map<String, String> detail;
		
		private String monitorcount;
		
		public String getMonitorcount() {
			return monitorcount;
		}

		public void setMonitorcount(String monitorcount) {
			this.monitorcount = monitorcount;
		}

		public Map<String, String> getDetail() {
			return detail;
		}

		public void setDetail(Map<String, String> detail) {
			this.detail = detail;
		}

		public StateBean getState() {
			return state;
		}

		public void setState(StateBean state) {
			this.state = state;
		}

		public Map<String, SubReturnValueBean> getReturn_value() {
			return return_value;
		}

		public void setReturn_value(
				Map<String, SubReturnValueBean> return_value) {
			this.return_value = return_value;
		}

	}

	/**
	 * Builds a sample report with "cpu" and "memory" entries in a TreeMap, so they iterate in
	 * alphabetical order, plus a state holding one record; the result is discarded and only
	 * exceptions are printed.
	 */
	public static void main(String[] args) {
		try {
			// 组装SubReturnValueBean
			SubReturnValueBean cpu = new SubReturnValueBean();
			cpu.setAvg("29");
			cpu.setCurrent_value("cpu_29");
			cpu.setMax("29");
			cpu.setMax_time("13454365546546");
			cpu.setMax("0");

			SubReturnValueBean memory = new SubReturnValueBean();
			memory.setAvg("29");
			memory.setCurrent_value("cpu_29");
			memory.setMax("29");
			memory.setMax_time("13454365546546");
			memory.setMax("0");

			Map<String, SubReturnValueBean> srbMap = new TreeMap<String, SubReturnValueBean>();
			srbMap.put("cpu", cpu);
			srbMap.put("memory", memory);

			// 组装ReturnValueBean
			ReturnValueBean rvb = new ReturnValueBean();
			rvb.setSrbMap(srbMap);

			report rp = new ReturnValueBean.report();
			Map<String, SubReturnValueBean> svbmap = new TreeMap<String, SubReturnValueBean>();
			svbmap = rvb.getSrbMap();
			rp.setReturn_value(svbmap);
			// 组装StateBean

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
			rp.setState(sb);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
