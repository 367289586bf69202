package com.obmero.utils.html;

/**
 * Text helpers for values read from the database.
 */
public class StringUtils {

	private StringUtils() {
	}

	/** "" for null, else the value's text. */
	public static String getNotNullStr(Object value) {
		// Takes database values of any type; a non-string gives its toString() text.
		return value == null ? "" : value.toString();
	}

	/**
	 * The text without its part from the last point on, e.g. "2020-01-02 10:00:00.0" becomes
	 * "2020-01-02 10:00:00"; a text without a point stays as it is.
	 */
	public static String removeLastPoint(String value) {
		if (value == null) {
			return "";
		}
		// Only the last point counts: "1.2.3" gives "1.2", and a text like "a.b" is cut to "a".
		int point = value.lastIndexOf('.');
		return point < 0 ? value : value.substring(0, point);
	}
}
