package com.obmero.utils.time;

import java.util.Calendar;

import com.obmero.utils.date.DateUtils;

/**
 * Time spans and time ranges.
 */
public class TimeUtils {
	public static final String DAY = "day";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";

	/** A span of milliseconds in whole minutes, leftover seconds dropped. */
	public static long formatLongToTimeMinute(long millis) {
		// Integer division drops the leftover seconds: 119999 gives 1.
		return millis / (1000 * 60);
	}

	/**
	 * A span of milliseconds as text in the report's form: 90061000 gives "1day1hour1minutes",
	 * 3700000 gives "1hour1minutes", anything under an hour the whole minutes only ("1minutes").
	 */
	public static String formatLongToTimeStr(long millis) {
		long time = millis / 1000;
		// 90061000 ms is 90061 s: 1 day (86400 s), then 3661 s gives 1 hour, and 61 s gives 1
		// minute.
		if (time / (24 * 3600) > 0) {
			return (time / (24 * 3600)) + DAY + (time % (24 * 3600) / 3600) + HOUR + (time % 3600 / 60) + MINUTES;
		} else if (time / 3600 > 0) {
			return (time / 3600) + HOUR + (time % 3600 / 60) + MINUTES;
		}
		return time / 60 + MINUTES;
	}

	/**
	 * "end*start": now and the time the given hours before now, both as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getHoursAgoTime(int hours) {
		Calendar cal = Calendar.getInstance();
		String endTime = DateUtils.formatDefaultDate(cal.getTime());
		// Calendar rolls the date over, so going back across midnight changes the day.
		cal.add(Calendar.HOUR, -hours);
		return endTime + "*" + DateUtils.formatDefaultDate(cal.getTime());
	}
}
