package com.eltaro.app.user.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the server sends them: timestamps in seconds; parseToString and the timeout checks
 * take milliseconds.
 */
public class DateUtil {

	public static String parseToString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * "yyyy/M/d" to the seconds of that day's start; 0 when the text is no such date.
	 */
	public static long getTime(String date) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static long getTimeStampNow() {
		return System.currentTimeMillis() / 1000;
	}

	public static long getTimeStamp() {
		return getTimeStampNow();
	}

	/**
	 * Seconds, days from now.
	 */
	public static long getTimeStamp(int days) {
		return getTimeStampNow() + days * 24L * 60 * 60;
	}

	public static String getTimes(long seconds) {
		return parseToString(seconds * 1000L, "yyyy-MM-dd");
	}

	public static String getTimess(long seconds) {
		return parseToString(seconds * 1000L, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Start hour and end hour, e.g. 9 and 11 give "9:00-11:00".
	 */
	public static String getTimeBucket(int shours, int duration) {
		return shours + ":00-" + duration + ":00";
	}

	public static String getWeeksNameTotal(long millis) {
		return CalendarUtil.getWeeksNameTotal(millis);
	}

	/**
	 * Message time in seconds: "刚刚" within a minute, minutes within an hour, the time of day for
	 * today, "昨天" and the time for yesterday, else the date and time.
	 */
	public static String getGreetingTime(long seconds) {
		long millis = seconds * 1000L;
		long diff = System.currentTimeMillis() - millis;
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar today = CalendarUtil.getDate000(Calendar.getInstance());
		if (millis >= today.getTimeInMillis()) {
			return parseToString(millis, "HH:mm");
		}
		if (millis >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
			return "昨天 " + parseToString(millis, "HH:mm");
		}
		return parseToString(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * True when more than half an hour has passed since the given time (ms).
	 */
	public static boolean isTimeoutHalfhour(long millis) {
		return System.currentTimeMillis() - millis > 30 * 60 * 1000L;
	}

	/**
	 * True when the given time (ms) is less than 24 hours away (or already past).
	 */
	public static boolean isTimeoutIn24hour(long millis) {
		return millis - System.currentTimeMillis() < 24 * 60 * 60 * 1000L;
	}
}
