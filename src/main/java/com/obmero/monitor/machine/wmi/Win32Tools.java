package com.obmero.monitor.machine.wmi;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the WQL queries of the WMI classes in this package. */
public class Win32Tools {

	/**
	 * Case-insensitive and DOTALL, so "SELECT" and queries spanning several lines match. The lazy
	 * group stops at the first " from ".
	 */
	private static final Pattern SELECT_LIST = Pattern.compile("(?is)^(\\s*select\\s+)(.*?)(\\s+from\\s.*)$");

	/**
	 * The query with its select list replaced by the fields, e.g. "Select * from Win32_LogicalDisk"
	 * and {DriveType, Name} give "Select DriveType,Name from Win32_LogicalDisk". No fields: unchanged.
	 */
	public static String convertCommandByQueryFields(String wqlTemplate, Set<String> fields) {
		if (fields == null || fields.isEmpty())
			return wqlTemplate;
		Matcher m = SELECT_LIST.matcher(wqlTemplate);
		// A query that does not have the select-from form is returned unchanged.
		if (!m.matches())
			return wqlTemplate;
		// The iteration order of the set decides the column order.
		return m.group(1) + String.join(",", fields) + m.group(3);
	}
}
