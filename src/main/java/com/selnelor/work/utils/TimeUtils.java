/*
 * Converts between date strings in several fixed patterns, Date objects and millisecond
 * timestamps, and getTime renders a timestamp as a relative label. Each formatting method builds a
 * new SimpleDateFormat per call, in the device's default locale and time zone. The parse methods
 * throw ParseException when the text doesn't match their pattern. isWhichYear and the duration
 * constants stand apart from the formatters.
 */
package com.selnelor.work.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	/**
	 * These durations are in seconds, not milliseconds: DAY is 86400, and YEAR counts 365 days,
	 * which is 31536000.
	 */
	public static final long YEAR = 24 * 60 * 60 * 365;
	public static final long DAY = 24 * 60 * 60;
	public static final long HOUR = 60 * 60;
	public static final long MINUTE = 60;

	/**
	 * Return codes of isWhichYear.
	 */
	public static final int DEFAULT = -1;

	public static final int CURRENTYEAR = 0;
	public static final int YESTERYEAR = 1;
	
	private static final String TAG = TimeUtils.class.getSimpleName();

	public TimeUtils() {
	}

	/**
	 * Reformats a yyyy-MM-dd string as month and day marked with Chinese characters, dropping the
	 * year.
	 */
	public static String formatYearMonthDay2BirthDayCh(String dateStr2StandardDate) throws ParseException {

		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat newFormarter = new SimpleDateFormat("MM月dd日");

		Date date = formarter.parse(dateStr2StandardDate);

		return newFormarter.format(date);
	}
	
	public static String getYearMonthFromDate(Date standardDate) {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM");
		return formarter.format(standardDate);
	}
	
	/**
	 * Turns yyyy-MM into year and month marked with Chinese characters.
	 */
	public static String formatYearMonth2Ch(String dateStr2StandardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat newFormarter = new SimpleDateFormat("yyyy年MM月");

		Date date = formarter.parse(dateStr2StandardDate);

		return newFormarter.format(date);
	}
	
	public static Date parseYearMonth2Date(String dateStr2StandardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM");
		return formarter.parse(dateStr2StandardDate);
	}
	
	/**
	 * Parses a yyyy-MM-dd HH:mm string and returns it without the year, with month and day marked
	 * in Chinese and the time kept as HH:mm.
	 */
	public static String getMonthAndDayTime(String standardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = formarter.parse(standardDate);
		formarter = new SimpleDateFormat("MM月dd日 HH:mm");
		return formarter.format(date);
	}
	
	/**
	 * 返回例如 05-20
	 * @param standardDate
	 * @return
	 * @throws ParseException
	 */
	public static String getMonthAndDay(String standardDate) throws ParseException {
		// The year is parsed but not shown in the result.
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = formarter.parse(standardDate);
		formarter = new SimpleDateFormat("MM-dd");
		return formarter.format(date);
	}
	
	public static Date parseDateTime(String standardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formarter.parse(standardDate);
	}
	
	/**
	 * The pattern has no year, so the result falls in the epoch year that SimpleDateFormat fills
	 * in.
	 */
	public static Date parseDateTime2(String standardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("MM-dd HH:mm");
		return formarter.parse(standardDate);
	}
	
	public static Date parseDayTime(String standardDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");
		return formarter.parse(standardDate);
	}
	
	/**
	 * 按HH:mm格式的字符串转换为Date对象.
	 * @param standardDate
	 * @return
	 * @throws ParseException
	 */
	public static Date parseHourTime(String standardDate) throws ParseException {
		// Only the hour and minute are set, so the date part is the epoch day in the default time
		// zone.
		SimpleDateFormat formarter = new SimpleDateFormat("HH:mm");
		return formarter.parse(standardDate);
	}
	
	/**
	 * 
	 * @param chineseDate 如: 10点06分
	 * @return
	 * @throws ParseException
	 */
	public static Date parseTime(String chineseDate) throws ParseException {
		// Hour and minute are separated by the Chinese characters for hour and minute, as in the
		// Javadoc example.
		SimpleDateFormat formarter = new SimpleDateFormat("HH点mm分");
		return formarter.parse(chineseDate);
	}
	
	public static String formatTime(Date date) {
		SimpleDateFormat formarter = new SimpleDateFormat("HH:mm");
		return formarter.format(date);
	}
	
	/**
	 * 中文日期字符串转换为Date对象.
	 * @param chineseDate
	 * @return
	 * @throws ParseException
	 */
	public static Date parseDate(String chineseDate) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy年MM月dd日");
		return formarter.parse(chineseDate);
	}
	
	/**
	 * 按HH:mm格式的字符串转换为Date对象.
	 * @param standardDate
	 * @return
	 * @throws ParseException
	 */
	public static Date parseTime2(String standardDate) throws ParseException {
		// Same pattern as parseHourTime, so both methods return the same Date for the same text.
		SimpleDateFormat formarter = new SimpleDateFormat("HH:mm");
		return formarter.parse(standardDate);
	}
	
	/**
	 * Date 转化为 yyyy-MM-dd 字符串
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");
		return formarter.format(date);
	}
	

	public static String formatDate(String datePart, String timePart) throws ParseException {
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy年MM月dd日HH点mm分");
		// The two parts are joined before parsing, so datePart must end with the day character and
		// timePart must start with the hour digits, with nothing between them.
		Date date = formarter.parse(datePart + timePart);
		formarter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return formarter.format(date);
	}
	
	public static String formatDate(String date2ChineseDate) throws ParseException {
		// Converts the Chinese year-month-day form into yyyy-MM-dd.
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = formarter.parse(date2ChineseDate);
		formarter = new SimpleDateFormat("yyyy-MM-dd");

		return formarter.format(date);
	}
	
	
	/**
	 * 对打印出的订单时间，进行格式化处理
	 * 
	 * @param datepart
	 * @param timepart
	 * @return
	 */
	public static String formatOrderTime(String datepart, String timepart) {
		// Both arguments are epoch millisecond timestamps written as decimal text; non-numeric
		// input throws NumberFormatException. The month and day come from the first argument and
		// the hour and minute from the second, so the two may be different instants.
		Date date = new Date(Long.parseLong(datepart));
		Date time = new Date(Long.parseLong(timepart));
		SimpleDateFormat formarter = new SimpleDateFormat("MM-dd");
		SimpleDateFormat formarter1 = new SimpleDateFormat("HH:mm");

		return formarter.format(date) + " " + formarter1.format(time);
	}
	
	public static String formatOrderTime2(String datepart, String timepart) {
		// Same as formatOrderTime, but the date part includes the full year.
		Date date = new Date(Long.parseLong(datepart));
		Date time = new Date(Long.parseLong(timepart));
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formarter1 = new SimpleDateFormat("HH:mm");

		return formarter.format(date) + " " + formarter1.format(time);
	}
	
	public static String formatOrderDate(String date) {
		// Takes epoch milliseconds as text and keeps only the day.
		Date date1 = new Date(Long.parseLong(date));
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd");

		return formarter.format(date1);
	}
	
	
	/**
	 * 格式化日期时间，精确到分
	 * 
	 * @param datetime
	 * @return
	 */
	public static String formatDateTime(long datetime) {
		Date date = new Date(datetime);
		SimpleDateFormat formarter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return formarter.format(date);
	}
	
	/**
	 * 转化为YYYY-MM-dd格式的字符串
	 * @param milliseconds - 毫秒的时间戳
	 * @return
	 */
	public static String formatDate(long milliseconds) {
		Date date = new Date(milliseconds);
		// Delegates to formatDate(Date), so both methods produce yyyy-MM-dd.
		return formatDate(date);
	}
	
	public static int isWhichYear(int year) {
		int result = -1;
		Calendar calendar = Calendar.getInstance();

		// Only the year of the current calendar in the default zone is compared: the same year
		// gives 0, one year earlier gives 1, and anything else, including future years, gives -1.
		int currentYear = calendar.get(Calendar.YEAR);
		if (currentYear == year) {// 当前年
			result = TimeUtils.CURRENTYEAR;
		} else if (currentYear - 1 == year) {// 去年 
			result = TimeUtils.YESTERYEAR;
		} else {
			result = TimeUtils.DEFAULT;
		}
		return result;
	}
	
	
	public static String getTime(long time) {

		String timeString = "";
		long currentTime = System.currentTimeMillis();

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		Date yearDate1 = new Date(time);
		// The year of both the given time and now is found by formatting it and parsing the text
		// back as an int.
		int year1 = Integer.parseInt(yearFormat.format(yearDate1));

		Date yearDate2 = new Date(currentTime);
		int year2 = Integer.parseInt(yearFormat.format(yearDate2));

		// Any earlier calendar year gets the full date with the year. The branches below compare
		// the day of the year.
		if (year2 - year1 >= 1) {
			SimpleDateFormat formarter = new SimpleDateFormat("yyyy年MM月dd日");
			timeString = formarter.format(new Date(time));

		} else {
			// D is the day of the year, so the branches below compare days within one calendar
			// year. With today as day 100, a time on day 98 shows month and day, day 99 shows the
			// word for yesterday, and day 100 shows HH:mm.
			SimpleDateFormat dayFormat = new SimpleDateFormat("D");
			Date date = new Date(time);
			int day = Integer.parseInt(dayFormat.format(date));

			Date date2 = new Date(currentTime);
			int day2 = Integer.parseInt(dayFormat.format(date2));
			// Seconds elapsed, used only in the same-day case: a time 30000 ms ago gives 30, and
			// 120000 ms gives 120.
			long differ = (currentTime - time) / 1000;

			if (day2 - day >= 2) {
				SimpleDateFormat formarter = new SimpleDateFormat("MM月dd日");
				timeString = formarter.format(new Date(time));
				
			} else if (day2 - day >= 1) {
				timeString = "昨天";
				
			} else {
				if (differ >= 60) {
					SimpleDateFormat formarter = new SimpleDateFormat("HH:mm");
					timeString = formarter.format(new Date(time));

				} else {
					// Less than 60 seconds old gives the word for "just now".
					timeString = "刚刚";
					return timeString;
				}

			}

		}

		return timeString;

	}

	@Override
	public String toString() {
		return "TimeUtils [toString()=" + super.toString() + "]";
	}
	
	
	
}
