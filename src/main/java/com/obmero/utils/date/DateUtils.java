package com.obmero.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date texts of the program: the default form "yyyy-MM-dd HH:mm:ss" (as the database keeps
 * times), the day "yyyy-MM-dd" (also the suffix of the daily Elasticsearch indices) and the UTC
 * form "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" of Elasticsearch documents.
 */
public class DateUtils {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String YMD_PATTERN = "yyyy-MM-dd";
	public static final String ES_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static String formatDefaultDate(Date date) {
		// A new formatter on each call, because SimpleDateFormat keeps state and must not be
		// shared between threads. The JVM's default time zone applies.
		return new SimpleDateFormat(DEFAULT_PATTERN).format(date);
	}

	public static Date parseDefaultDate(String date) throws ParseException {
		return new SimpleDateFormat(DEFAULT_PATTERN).parse(date);
	}

	public static String formatYMDDate(Date date) {
		return new SimpleDateFormat(YMD_PATTERN).format(date);
	}

	/** Parses the day at the start of the text; the time after it, if any, is ignored. */
	public static Date parseYMDDate(String date) throws ParseException {
		return new SimpleDateFormat(YMD_PATTERN).parse(date);
	}

	/** Parses an Elasticsearch UTC time; on a parse failure it gives the current time. */
	public static Date getESTime(String time) {
		SimpleDateFormat f = new SimpleDateFormat(ES_PATTERN);
		// The 'Z' in the pattern is only a literal, so UTC has to be set here; without it the time
		// would be read as local time.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			// A malformed text gives the current time instead of an exception.
			return new Date();
		}
	}
}
