package com.obmero.ecc.kernel.util;

import java.util.TreeMap;

/**
 * The settings of one equipment record (field name to value), as the connections and monitors
 * read them. Field names are case-insensitive, as in the business-object store.
 */
public class DataMap extends TreeMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public DataMap() {
		// CASE_INSENSITIVE_ORDER makes get("HOST") and get("host") find the same entry. A null key
		// throws NullPointerException.
		super(String.CASE_INSENSITIVE_ORDER);
	}

	/** The value as text; "" when the field is absent or empty. */
	public String getString(String key) {
		Object value = get(key);
		return value == null ? "" : value.toString();
	}

	/** The value as a number; defaultValue when the field is absent, empty or not a number. */
	public int getInt(String key, int defaultValue) {
		// Surrounding spaces are ignored: " 42 " gives 42, while "4.2" or "abc" give defaultValue.
		String value = getString(key).trim();
		try {
			return "".equals(value) ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
