/*
 * Holds an important string, a map of string current values and a map of SubReturnValueBean return
 * values, each with a plain getter and setter and none checked for null.
 */
package com.obmero.ecc.report.bean;

import java.util.Map;

public class TopNBean {
	
    private String important;
    
    private Map<String,String> current_value;
    
    private Map<String,SubReturnValueBean> return_value;

	public Map<String, String> getCurrent_value() {
		return current_value;
	}

	public void setCurrent_value(Map<String, String> current_value) {
		this.current_value = current_value;
	}

	public String getImportant() {
		return important;
	}

	public void setImportant(String important) {
		this.important = important;
	}

	public Map<String,SubReturnValueBean> getReturn_value() {
		return return_value;
	}

	public void setReturn_value(Map<String,SubReturnValueBean> return_value) {
		this.return_value = return_value;
	}

}
