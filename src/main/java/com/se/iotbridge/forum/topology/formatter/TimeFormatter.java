/*
 * Converts epoch milliseconds and Forum timestamps into UTC text, and turns an interval in seconds
 * into whole minutes.
 */
package com.se.iotbridge.forum.topology.formatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {

	private static final DateFormat CEWS_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Forum timestamps carry milliseconds and an ISO 8601 zone offset.
	 */
	private static final DateFormat FORUM_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	static {
		// With UTC set, the Forum format's XXX offset is written as 'Z', and the literal 'Z' of
		// the other format is accurate.
		CEWS_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		FORUM_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static String formatTime(long time) {
		return CEWS_TIME_FORMAT.format(new Date(time));
	}

	public static String formatForumTime(long time) {
		return FORUM_TIME_FORMAT.format(new Date(time));
	}
	
	public static String forumTimeToSystemTime(String forumTime) throws ParseException {
		Date forumDateTime = FORUM_TIME_FORMAT.parse(forumTime);
        return CEWS_TIME_FORMAT.format(forumDateTime);
	}

	public static String getSecondInMinute(String interval) {
		if(interval == null || interval.isEmpty()) {
			return "";
		}

		// Integer division drops the remainder: '90' gives '1' and '59' gives '0'. Non-numeric
		// text throws NumberFormatException.
		return String.valueOf(Integer.parseInt(interval) / 60);
	}
}
