package com.obmero.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of one monitor run: result key to value, in the order they were set. A failed run
 * keeps its error text under STATUS, and its declared keys with the value "n/a".
 */
public class ReturnValueMap extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public static final String STATUS = "STATUS";
	public static final String NO_VALUE = "n/a";

	private boolean error;

	public void setReturnItems(String key, String value) {
		put(key, value);
	}

	/** Declares the keys: each one not set yet gets "n/a", so a failed run reports them too. */
	public void initItemsKey(String[] keys) {
		for (String key : keys) {
			if (!containsKey(key))
				put(key, NO_VALUE);
		}
	}

	/** Marks the run as failed, with the text under STATUS. */
	public void setError(String message) {
		error = true;
		put(STATUS, message == null ? "" : message);
	}

	public void setError(Exception e) {
		// An exception with a null message falls back to its toString, so STATUS still gets some
		// text.
		setError(e.getMessage() != null ? e.getMessage() : e.toString());
	}

	public boolean isError() {
		return error;
	}

	/** The results as the monitor record's MonitorValue: "KEY=value,KEY=value". */
	public String toMonitorValue() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : entrySet()) {
			if (sb.length() > 0)
				sb.append(',');
			// A null value is written as empty text, so the pair still appears, e.g. "KEY=".
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Clearing the entries also resets the error flag, so a reused map starts the next run as not
	 * failed.
	 */
	public void clear() {
		super.clear();
		error = false;
	}
}
