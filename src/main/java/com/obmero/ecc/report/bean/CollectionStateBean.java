/*
 * Holds a map from string keys to StateBean values, with a plain getter and setter.
 */
package com.obmero.ecc.report.bean;

import java.util.Map;

public class CollectionStateBean {

	private Map<String,StateBean> multi;

	public Map<String, StateBean> getMulti() {
		return multi;
	}

	public void setMulti(Map<String, StateBean> multi) {
		this.multi = multi;
	}
}
