/*
 * Static helpers that format and parse dates with SimpleDateFormat in the default locale and time
 * zone, plus a relative-time label.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间的格式化
 */
public class DateUtil {

	private static final String DETAIL_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，精确到毫秒 */
	public static String getDetailDateTime() {
		// Creates a new formatter per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DETAIL_PATTERN).format(new Date());
	}

	/** 毫秒数对应的时间 */
	public static String getDateTime(long millis) {
		return new SimpleDateFormat(PATTERN).format(new Date(millis));
	}

	/** 按pattern解析，解析不了返回null */
	public static Date getDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 友好的时间：刚刚、n分钟前、n小时前、昨天、n天前，更早的显示日期 */
	public static String friendlyTime(Date time) {
		if (time == null) {
			return "";
		}
		// Future times give a negative difference and so are shown as just now.
		long diff = System.currentTimeMillis() - time.getTime();
		long minutes = diff / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		// Days are whole days rounded down: 47 hours is 1 day and shows yesterday, 48 hours shows
		// 2 days ago, and 240 hours shows the date.
		long days = hours / 24;
		if (days == 1) {
			return "昨天";
		}
		if (days < 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}
}
