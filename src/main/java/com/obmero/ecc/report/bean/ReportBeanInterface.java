package com.obmero.ecc.report.bean;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contract for turning raw history rows into the parts of a ReturnValueBean.report.
 */
public interface ReportBeanInterface {

	/**
	 * 合并参与报表历史数据计算的监测器返回值
	 * 
	 * @param data
	 * @param classtype
	 * @param rets
	 * @param rp
	 * @param imparams
	 * @param isDebug
	 * @param detail
	 */
	public void mergedReportMap(List<Map<String, String>> data,
			Class<?> classtype, List<Object> rets, ReturnValueBean.report rp,
			TreeMap<Integer, String> imparams, boolean isDebug, DetailBean detail)
			throws Exception;

	/**
	 * 获取报表的每一项参数
	 * 
	 * @param data
	 * @param bean
	 * @param rp
	 * @param imparams
	 * @param isDebug
	 * @param detail
	 */
	public void getMinMap(List<Map<String, String>> data, ReportBean bean,
			ReturnValueBean.report rp, TreeMap<Integer, String> imparams,
			boolean isDebug, DetailBean detail) throws Exception;

}
