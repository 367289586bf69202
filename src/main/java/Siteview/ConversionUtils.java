package Siteview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Conversions between dates and their text forms. */
public class ConversionUtils {

	public enum DateTimeFormat {
		/** yyyy-MM-dd'T'HH:mm:ss.SSS, the form of an optimistic-lock version. */
		ISOFormat,
		/** yyyy-MM-dd HH:mm:ss */
		DefaultFormat
	}

	private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Text forms that {@link #StringToDateTime(String)} reads, the longest first. */
	private static final String[] PATTERNS = { ISO_PATTERN, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
			DEFAULT_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	private ConversionUtils() {
	}

	/**
	 * A null date gives null. Any format other than ISOFormat uses the default pattern. A new
	 * SimpleDateFormat is made on each call because that class is not thread-safe.
	 */
	public static String DateTimeToString(Date date, DateTimeFormat format) {
		if (date == null) {
			return null;
		}
		String pattern = format == DateTimeFormat.ISOFormat ? ISO_PATTERN : DEFAULT_PATTERN;
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The date that the text gives in one of the usual forms, or null if it gives none. */
	public static Date StringToDateTime(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
			// them over.
			f.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = f.parse(s, pos);
			// Only a full match counts. A pattern that reads just a prefix of the text, such as
			// the date part alone, falls through to the next pattern.
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Same as StringToDateTime, but throws ParseException with offset 0 when no pattern matches.
	 */
	static Date parse(String text) throws ParseException {
		Date d = StringToDateTime(text);
		if (d == null) {
			throw new ParseException("Not a date: " + text, 0);
		}
		return d;
	}
}
