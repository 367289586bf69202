/*
 * Abstract base for the return-value, state, detail and statistics beans, supplying the shared
 * JSON key names and a static formatBeans method.
 */
package com.obmero.ecc.report.bean;

import java.util.List;
import java.util.Map;

public abstract class ReportBean {

	public static  List<Map<String, String>> formatBeans(List<Object> rets)
			throws Exception {

		return null;
	}

	public static final String JSON_KEY_RETURN_VALUE = "return_value";
	public static final String JSON_KEY_STATE = "state";
	public static final String JSON_KEY_DETAIL = "details";

}
