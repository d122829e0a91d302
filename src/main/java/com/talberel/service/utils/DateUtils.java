package com.talberel.service.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String MM_FORMAT = "HH:mm";

	/**
	 * 日期转换为字符串
	 * 
	 * @param format
	 * @return
	 */
	public static String getTime(String format) {
		SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.CHINA);
		String nowTime = dateformat.format(new java.util.Date());
		return nowTime;
	}

	/**
	 * work out the value of times - timef
	 * 
	 * @param timef
	 * @param times
	 * @return
	 */
	public static long timeCompareValue(String timef, String times) {
		// The result is in milliseconds, e.g. "10:00:00" to "10:01:30" on the same day gives
		// 90000. A parse failure returns 0, which is the same as equal times.
		SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
		long value = 0;
		try {
			Date date1 = df.parse(timef);
			Date date2 = df.parse(times);
			value = date2.getTime() - date1.getTime();
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * work out the value of times - timef
	 * 
	 * @param timef
	 * @param times
	 * @return
	 */
	public static long timeCompareValue(String timef, String times, String timeFormat) {
		// Same as above, with a caller-supplied pattern.
		SimpleDateFormat df = new SimpleDateFormat(timeFormat, Locale.CHINA);
		long value = 0;
		try {
			Date date1 = df.parse(timef);
			Date date2 = df.parse(times);
			value = date2.getTime() - date1.getTime();
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * 日期转换为星期
	 * 
	 * @param time
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static int getWeek(String time, String format) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
		Date myDate = dateFormat.parse(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(myDate);
		// Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6. Monday 2 gives 0, and Sunday
		// 1 gives -1, which wraps to 6.
		int week = cal.get(Calendar.DAY_OF_WEEK) -  2;
		if(week < 0){
			week = 6;
		}
		return week;
	}

	/**
	 * 修改时间格式
	 * 
	 * @param time
	 * @param sourceformat
	 * @param dsrformat
	 * @return
	 * @throws ParseException
	 */
	public static String getTime(String time, String sourceformat, String dsrformat) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(sourceformat, Locale.CHINA);
		// Throws ParseException when time does not match sourceformat.
		Date myDate = dateFormat.parse(time);
		SimpleDateFormat destFormat = new SimpleDateFormat(dsrformat,Locale.CHINA);
		return destFormat.format(myDate);
	}
	
	/**
	 * 指定时间增加second秒
	 * @param time
	 * @param second
	 * @param dsrformat
	 * @return
	 */
	public static String getTime(String time,long second,String dsrformat) {
		String result = time;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dsrformat,Locale.CHINA);
		try {
			Date myDate = dateFormat.parse(time);
			// Seconds become milliseconds, and a negative second moves the time backward. If
			// parsing fails, the input string is returned unchanged.
			myDate.setTime(myDate.getTime() + (second * 1000));
			result = dateFormat.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * return true if time s1 > time s2
	 * 
	 * @param s1
	 * @param s2
	 * @return
	 * @throws ParseException
	 */
	public static boolean dateCompare(String s1, String s2) throws ParseException {
		// The three-argument form catches ParseException, so none reaches the caller from here.
		return dateCompare(s1, s2, TIME_FORMAT);
	}

	public static boolean dateCompare(String s1, String s2, String format) {
		boolean bool = false;
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		try {
			Date date1 = sdf.parse(s1);
			Date date2 = sdf.parse(s2);
			// True only when s1 is strictly later. Equal times and parse failures both give false.
			if (date1.getTime() - date2.getTime() > 0) {
				bool = true;
			} else {
				bool = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * 字符串转换为毫秒数, e.g. parse("yyyy-MM-dd HH:mm:ss", "2024-01-01 10:00:00"). A parse
	 * failure returns 0.
	 * 
	 * @param format
	 * @param text
	 * @return
	 */
	public static long parse(String format, String text) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
		long value = 0;
		try {
			value = df.parse(text).getTime();
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * return true if the two times (in milliseconds) are less than five minutes apart, so the
	 * later message needs no time header of its own
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < 5 * 60 * 1000;
	}
}
