/*
 * Static helpers that convert between epoch milliseconds, Date and strings in several fixed
 * patterns, compare or shift yyyy-MM-dd strings, and build relative display labels. Every call
 * shares the same SimpleDateFormat instances. format(Context, long) also reuses two static
 * Calendar fields, which each call overwrites. Most helpers that parse catch parse failures and
 * return false, an empty string or null instead of throwing, but isOneMinute(String, String) lets
 * a NumberFormatException escape.
 */
package com.chinamobile.cmecg.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeFormatter {
    /**
     * Scratch calendars for format(Context, long); each call resets both before reading them.
     */
    private static final Calendar nowCalender = Calendar.getInstance();
    private static final Calendar sinceCalender = Calendar.getInstance();
    
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat SQL_TIME_FORMAT_NO_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat SQL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SQL_DATA_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat SQL_TIME_FORMAT_DISEASE = new SimpleDateFormat("yyyy-MM月dd");
    public static final SimpleDateFormat BLOOD_OXYGEN_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    public static final SimpleDateFormat INTEGRAL_RECORD_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Turns a millisecond count into minutes:seconds, with minutes not capped at 59. For example,
     * "125000" gives 125 s and so "2:05", and "3900000" gives "65:00". "0", non-numeric text and
     * null all end as an empty string, since the catch swallows any exception.
     */
    public static String formatTimeAsMMSS(String time) {
		String result = "";
		try {
			if (time.equals("0")) {
				result = "";
			} else {
				long seconds = Long.parseLong(time) / 1000;
				int i = (int) (seconds / 60);
				int j = (int) (seconds % 60);
				StringBuffer tmp = new StringBuffer();
				tmp.append(i).append(":");
				if (j < 10)
					tmp.append('0');
				tmp.append(j);
				result = tmp.toString();
			}
		} catch (Exception e) {
		}

		return result;
	}
    
    /**
     * Numeric text is treated as epoch milliseconds and formatted by the long overload. Numeric
     * text that fails to parse is returned unchanged, and input that StringHelper.isText rejects
     * becomes an empty string.
     */
    public static String format(Context context, String time) {
		if (StringHelper.isText(time)) {
			try {
				long timestamp = Long.parseLong(time);
				return format(context, timestamp);
			} catch (NumberFormatException e) {
			}
		} else {
			time = "";
		}
		return time;
	}

	public final static boolean isOneMinute(String time0, String time1) {
		return isOneMinute(Long.parseLong(time0), Long.parseLong(time1));
	}

	/**
	 * True only when both times share the minute-of-hour and lie under 60 s apart. For example,
	 * hh:00:59.5 and hh:01:00.1 are 0.6 s apart but fall in different minutes, so the result is
	 * false.
	 */
	public final static boolean isOneMinute(long time0, long time1) {
		boolean mbean = false;
		Date date0 = new Date(time0);
		Date date1 = new Date(time1);
		int m0 = date0.getMinutes();
		int m1 = date1.getMinutes();
		if (m0 == m1 && Math.abs(time0 - time1) < 60 * 1000)
			mbean = true;
		return mbean;
	}

    /**
     * Today yields a locale time and the previous calendar day yields the fixed yesterday label.
     * Another day in the same year and week yields the weekday name, and anything else yields a
     * locale medium date.
     */
    public static String format(Context context, long timestamp) {
		String result;

		if (DateUtils.isToday(timestamp)) {
			result = DateFormat.getTimeFormat(context).format(new Date(timestamp));
		} else {

			sinceCalender.setTimeInMillis(timestamp);
			nowCalender.setTimeInMillis(System.currentTimeMillis());

			// The second clause covers the year boundary: now is day 1 and the timestamp falls on
			// the last day of the previous year, which getActualMaximum gives as 365 or 366.
			if (((sinceCalender.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR)) && ((nowCalender.get(Calendar.DAY_OF_YEAR) - sinceCalender.get(Calendar.DAY_OF_YEAR)) == 1))
					|| ((nowCalender.get(Calendar.YEAR) - sinceCalender.get(Calendar.YEAR)) == 1 && nowCalender.get(Calendar.DAY_OF_YEAR) == 1 && sinceCalender.get(Calendar.DAY_OF_YEAR) == sinceCalender.getActualMaximum(Calendar.DAY_OF_YEAR))) {
				result = "昨天";
			} else if ((sinceCalender.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR)) && (sinceCalender.get(Calendar.WEEK_OF_YEAR) == nowCalender.get(Calendar.WEEK_OF_YEAR))) {
				CharSequence c = DateFormat.format("EEEE", timestamp);
				result = c.toString();
			} else {
				result = DateFormat.getMediumDateFormat(context).format(new Date(timestamp));
			}
		}
		return result;
	}
    
    /**
	 * 比较时间大小
	 * 
	 * @param compA
	 * @param compB
	 * @return boolean
	 */
	public static boolean compareDate(String compA, String compB) {

		boolean tag = false;

		try {
			Date dt1 = SQL_TIME_FORMAT.parse(compA);
			Date dt2 = SQL_TIME_FORMAT.parse(compB);
			if (dt1.getTime() >= dt2.getTime()) {
				tag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tag;
	}

	/**
	 * Same as compareDate but strict, so equal dates give false.
	 */
	public static boolean compareDate2(String compA, String compB) {

		boolean tag = false;

		try {
			Date dt1 = SQL_TIME_FORMAT.parse(compA);
			Date dt2 = SQL_TIME_FORMAT.parse(compB);
			if (dt1.getTime() > dt2.getTime()) {
				tag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tag;
	}


	/**
	 * 取得一周前时间
	 * 
	 * @return String
	 */
	public final static String getPreviousWeekTime() {
		// The date seven days before now, as yyyy-MM-dd.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		return SQL_TIME_FORMAT.format(cal.getTime());
	}
	
	/**
	 * 取得一周前时间
	 * 
	 * @return Date
	 */
	public final static Date getPreviousWeekTimeDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -7);
		return cal.getTime();
	}

	public final static Date getNextWeekTime() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, +7);
		return cal.getTime();
	}

	/**
	 * 比较日期大小
	 * 
	 * @param compA
	 * @param compB
	 * @return boolean
	 */
	public static boolean compareCurrDate(String compA, String compB) {

		boolean tag = false;

		try {
			Date dt1 = SQL_TIME_FORMAT.parse(compA);
			Date dt2 = SQL_TIME_FORMAT.parse(compB);
			if (dt1.getTime() > dt2.getTime()) {
				tag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tag;
	}

	/**
	 * Formats a time as a String value that is ready for Health
	 * 
	 * @param time
	 *            The time to format
	 * @return The time represented as a string in health time format
	 */
	public final static String formatAtHealthTime(long time) {
		// Only the time of day, so the date part is lost.
		return df.format(new Date(time));
	}
	
	public final static String formatAsSqlDateTime2(long time) {
		return BLOOD_OXYGEN_FORMAT.format(new Date(time));
	}
	
	/**
	 * Formats a time as a String value that is ready for Health
	 * 
	 * @param time
	 *            The time to format
	 * @return The time represented as a string in health time format
	 */
	public final static String formatAsIntegralTime(long time) {
		return INTEGRAL_RECORD_FORMAT.format(new Date(time));
	}

	/**
	 * Formats a time as a String value that is ready for SQL
	 * 
	 * @param time
	 *            The time to format
	 * @return The time represented as a string in SQL format
	 */
	public final static String formatAsSqlTime(long time) {
		return SQL_TIME_FORMAT.format(new Date(time));
	}

	public final static String formatAsSqlTime(Date date) {
		return SQL_TIME_FORMAT.format(date);
	}

	/**
	 * Formats a time as a String value that is ready for SQL
	 * 
	 * @param time
	 *            The time to format
	 * @return The time represented as a string in SQL format
	 */
	public final static String formatAsSqlDateTime(long time) {
		return SQL_DATA_TIME_FORMAT.format(new Date(time));
	}

	public final static String formatAsSqlDateTime(Date date) {
		return SQL_DATA_TIME_FORMAT.format(date);
	}
	
	public final static String formatAsSqlDateTimeNoSecond(Date date){
		return SQL_TIME_FORMAT_NO_SECOND.format(date);
	}

	/**
	 * Formats a time as a String value that is ready for SQL
	 * 
	 * @param time
	 *            The time to format
	 * @return The time represented as a string in SQL format
	 */
	public final static String formatAsSqlTimeDisease(long time) {
		return SQL_TIME_FORMAT_DISEASE.format(new Date(time));
	}
	
	/**
	 * Epoch milliseconds of local midnight for the given date as a decimal string, or an empty
	 * string if parsing fails.
	 */
	public final static String formatDateNoHour(String compA) {
		Date date;
		String result = "";
		try {
			date = SQL_TIME_FORMAT.parse(compA);
			result = String.valueOf(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	public final static String formatDateHasHour(String compA) {
		Date date;
		String result = "";
		try {
			date = SQL_DATA_TIME_FORMAT.parse(compA);
			result = String.valueOf(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 时间加上1天减去1秒的时间
	 * @param compA
	 * @return
	 */
	public final static String formatNextTime(String compA){
		Date date;
		String result = "";
		try {
			date = SQL_TIME_FORMAT.parse(compA);
			result = String.valueOf(date.getTime()+(24*60*60*1000-1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null both for text that isText rejects and for text that fails to parse.
	 */
	public static final Date formatAsStringDateTime(String time){
		Date currentTime = null;
		if (StringHelper.isText(time)) {
			
			try {
				currentTime = SQL_TIME_FORMAT.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return currentTime;
	}
	
	public static final Date formatAsStringDateTime2(String time){
		Date currentTime = null;
		if (StringHelper.isText(time)) {
			
			try {
				currentTime = SQL_DATA_TIME_FORMAT.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return currentTime;
	}

	/**
	 * 计算间隔
	 * @param formatA
	 * @param interval
	 * @param unit
	 * @return
	 */
	public static final String computeTime(String formatA, int interval, String unit) {
		
		try {
			Date date = SQL_TIME_FORMAT.parse(formatA);
			GregorianCalendar gc = new GregorianCalendar();
			int field = -1;
			int value = interval;
			unit = unit.trim();
			gc.setTime(date);

			if (unit.equals("年")) {
				field = Calendar.YEAR;
			} else if (unit.equals("月")) {
				field = Calendar.MONTH;
			} else if (unit.equals("周")) {
				// When used with add, WEEK_OF_MONTH and DAY_OF_WEEK shift by whole weeks and days.
				field = Calendar.WEEK_OF_MONTH;
			} else if (unit.equals("天") || unit.equals("日")) {
				field = Calendar.DAY_OF_WEEK;
			} else if (unit.trim().equals("季度")) {
				field = Calendar.MONTH;
				value = value * 3;
			}
			gc.add(field, value);
			String result = SQL_TIME_FORMAT.format(gc.getTime());

			// An unchanged date, for example when interval is 0, yields null rather than the
			// input.
			if (result.equals(formatA)) {
				result = null;
			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
}
