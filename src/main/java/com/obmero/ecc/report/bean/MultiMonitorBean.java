/*
 * Holds a map from string keys to ReturnValueBean.report objects, with a plain getter and setter.
 */
package com.obmero.ecc.report.bean;

import java.util.Map;

public class MultiMonitorBean {

	private Map<String, ReturnValueBean.report> multi;

	public Map<String, ReturnValueBean.report> getMulti() {
		return multi;
	}

	public void setMulti(Map<String, ReturnValueBean.report> multi) {
		this.multi = multi;
	}
}
