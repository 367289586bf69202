/*
 * Carries a map of string lists, a status list, a map of StringBuilder messages and a list of row
 * maps, each with a plain getter and setter.
 */
package com.obmero.ecc.report.bean;

import java.util.List;
import java.util.Map;

public class TwoHoursReportBean {

	private Map<String, List<String>> returnMap;

	private List<String> liststatus;

	/**
	 * The values are mutable StringBuilder objects, so text appended through getMessageMap changes
	 * what every holder of this map sees.
	 */
	private Map<String, StringBuilder> messageMap;

	private List<Map<String, String>> returnvalue;

	public Map<String, List<String>> getReturnMap() {
		return returnMap;
	}

	public void setReturnMap(Map<String, List<String>> returnMap) {
		this.returnMap = returnMap;
	}

	public List<String> getListstatus() {
		return liststatus;
	}

	public void setListstatus(List<String> liststatus) {
		this.liststatus = liststatus;
	}

	public Map<String, StringBuilder> getMessageMap() {
		return messageMap;
	}

	public void setMessageMap(Map<String, StringBuilder> messageMap) {
		this.messageMap = messageMap;
	}

	public List<Map<String, String>> getReturnvalue() {
		return returnvalue;
	}

	public void setReturnvalue(List<Map<String, String>> returnvalue) {
		this.returnvalue = returnvalue;
	}
}
