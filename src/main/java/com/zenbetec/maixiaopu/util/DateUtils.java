/*
 * Formats and parses dates using SimpleDateFormat patterns, and turns a past instant into a
 * Chinese relative label such as minutes, hours or days ago. It also holds string, email, number
 * and array helpers, plus Calendar arithmetic on days and minutes. Most methods build a new
 * formatter on each call. parseDateTime, isToday and both formatRelativeTime overloads instead
 * share two formatters held in ThreadLocal fields, so each thread reuses its own instance. Some
 * parse helpers swallow failures and return null, 0, false or a default, while parseDate and
 * parseDateTimeMinute throw ParseException to the caller.
 */
package com.zenbetec.maixiaopu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtils {

	// 日期格式模式
	public static final int MODE_DATE = 1;
	public static final int MODE_DATE_TIME = 2;

	/**
	 * A null date returns "". MODE_DATE uses the "yyyy-MM-dd" shape and MODE_DATE_TIME uses
	 * "yyyy-MM-dd HH:mm". Any other mode keeps the date-only formatter built first.
	 */
	public static String formatDate(Date date, int formatMode) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (date == null) {
			return "";
		}
		if (formatMode == MODE_DATE) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		} else if (formatMode == MODE_DATE_TIME) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}

		result = sdf.format(date);
		return result;
	}

	// 将long型毫秒转化为需要的时间格式的字符串
	public static String formatDateTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	// 将long型毫秒转化为需要的时间格式的字符串
	public static String formatWeekday(long time, int weekday) {
		Date date = new Date(time);
		// The week number is spliced into the pattern as literal text, so the output reads
		// "yyyy.MM.dd 第N周" with N the passed weekday value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd 第" + weekday
				+ "周");
		return sdf.format(date);
	}

	/**
	 * time must be a decimal millisecond count; Long.valueOf throws NumberFormatException on
	 * anything else, including null.
	 */
	public static String formatDateTimeMinute(String time) {
		Date date = new Date(Long.valueOf(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return sdf.format(date);
	}

	// 日期时间格式
	private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {

		// initialValue calls this the first time a thread calls get(), so every thread holds its
		// own formatter rather than sharing one mutable SimpleDateFormat.
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}

		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};

	// 日期格式
	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {

		// Same per-thread arrangement as dateTimeFormat, for the date-only pattern used to compare
		// calendar days.
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}

		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};

	/**
	 * Expects the "yyyy-MM-dd HH:mm:ss" shape; a ParseException is swallowed and null is returned,
	 * which callers treat as unparseable.
	 */
	public static Date parseDateTime(String date) {
		Date result = null;
		try {
			result = dateTimeFormat.get().parse(date);
		} catch (ParseException e) {

		}
		return result;
	}

	// 将long型毫秒转化为需要展示的时间格式的字符串
	public static String formatRelativeTime(long time) {
		String result = "";
		Date date = new Date(time);
		Calendar currentDate = Calendar.getInstance();
		int diffDay;

		if (dateFormat.get().format(currentDate.getTime())
				.equals(dateFormat.get().format(date))) {
			diffDay = 0;
		} else {
			TimeZone zone = currentDate.getTimeZone();
			// Adds the zone offset to both instants before dividing by milliseconds per day, so
			// the difference counts local calendar-day boundaries, not elapsed 24-hour spans.
			// Example: now is 00:30 and time is 23:50 the previous day; the day numbers differ by
			// 1, so the label is "昨天" although only 40 minutes passed.
			diffDay = (int) ((currentDate.getTimeInMillis() + zone.getOffset(currentDate.getTimeInMillis())) / (24 * 60 * 60 * 1000)
					- (date.getTime() + zone.getOffset(date.getTime())) / (24 * 60 * 60 * 1000));
		}

		if (diffDay == 0) {
			// The hour count truncates, so 150 minutes ago gives 2 and "2小时前". Under one hour, the
			// minutes are floored at 1, so a time just now, or up to an hour ahead, reads "1分钟前".
			int diffH = (int) ((currentDate.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
			if (diffH == 0) {
				long diffMin = Math.max(((currentDate.getTimeInMillis() - date
						.getTime()) / (60 * 1000)), 1);
				result = diffMin + "分钟前";
			} else {
				result = diffH + "小时前";
			}
		} else if (diffDay == 1) {
			result = "昨天";
		} else if (diffDay == 2) {
			result = "前天";
		} else if (diffDay > 2 && diffDay <= 10) {
			result = diffDay + "天前";
		} else if (diffDay > 10) {
			result = dateFormat.get().format(date);
		}
		return result;
	}

	// 根据日期时间字符串展示相对的时间
	public static String formatRelativeTime(String time) {
		Date date = parseDateTime(time);
		if (date == null) {
			return "Unknown";
		}

		Calendar currentDate = Calendar.getInstance();
		String result = "";
		int diffDay;

		if (dateFormat.get().format(currentDate.getTime())
				.equals(dateFormat.get().format(date))) {
			diffDay = 0;
		} else {
			TimeZone zone = currentDate.getTimeZone();
			diffDay = (int) ((currentDate.getTimeInMillis() + zone.getOffset(currentDate.getTimeInMillis())) / (24 * 60 * 60 * 1000)
					- (date.getTime() + zone.getOffset(date.getTime())) / (24 * 60 * 60 * 1000));
		}

		if (diffDay == 0) {
			int diffH = (int) ((currentDate.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
			if (diffH == 0) {
				long diffMin = Math.max(((currentDate.getTimeInMillis() - date
						.getTime()) / (60 * 1000)), 1);
				result = diffMin + "分钟前";
			} else {
				result = diffH + "小时前";
			}
		} else if (diffDay == 1) {
			result = "昨天";
		} else if (diffDay == 2) {
			result = "前天";
		} else if (diffDay > 2 && diffDay <= 10) {
			result = diffDay + "天前";
		} else if (diffDay > 10) {
			result = dateFormat.get().format(date);
		}

		return result;
	}

	/**
	 * True only when time parses and falls on the same local yyyy-MM-dd as now; unparseable text
	 * gives false.
	 */
	public static boolean isToday(String time) {
		Date date = parseDateTime(time);
		Date currentDate = new Date();
		if (date != null
				&& dateFormat.get().format(currentDate)
						.equals(dateFormat.get().format(date))) {
			return true;
		}
		return false;
	}

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/**
	 * Only space, tab, CR and LF count as blank, so a string holding any other whitespace
	 * character is not blank.
	 */
	public static boolean isBlank(String str) {
		if (str == null || "".equals(str))
			return true;

		int length = str.length();
		char c;

		for (int i = 0; i < length; i++) {
			c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
				return false;
		}
		return true;
	}

	/**
	 * Null or whitespace-only input is rejected first. matches() then needs the whole untrimmed
	 * string to fit the pattern, so leading or trailing spaces fail.
	 */
	public static boolean isEmail(String str) {
		if (str == null || str.trim().length() == 0)
			return false;
		return EMAIL_PATTERN.matcher(str).matches();
	}

	static Calendar calendar = Calendar.getInstance();

	/**
	 * Any failure, such as null, non-digits or a value past int range like "3000000000", returns
	 * defaultValue.
	 */
	public static int parseIntOrDefault(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Parses obj.toString(), so both Integer 42 and "42" give 42; null or non-numeric objects give
	 * 0.
	 */
	public static int objectToInt(Object obj) {
		return obj != null ? parseIntOrDefault(obj.toString(), 0) : 0;
	}

	/**
	 * Null, non-numeric or out-of-range text gives 0.
	 */
	public static long parseLong(String s) {
		long result = 0;
		try {
			result = Long.parseLong(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; everything else, null
	 * included, gives false.
	 */
	public static boolean parseBoolean(String s) {
		boolean result = false;
		try {
			result = Boolean.parseBoolean(s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将时间字符串根据格式转换为时间毫秒数，并设置到当前时间上
	 * 
	 * @param timeString
	 *            时间字符串格式 如：10:01
	 * @param sep
	 *            分隔字符 如 ":"...
	 */
	public static long timeToMillis(String timeString, String sep) {
		// split treats sep as a regular expression, so a separator like "." must be escaped.
		// Unless exactly two parts result, the current time is returned unchanged. Non-numeric
		// parts throw NumberFormatException. Seconds and milliseconds come from now, so "10:01"
		// with ":" gives today at 10:01 plus the current seconds.
		String[] cs = timeString.split(sep);

		Calendar cal = Calendar.getInstance();
		if (cs.length == 2) {
			int hour = Integer.parseInt(cs[0]);
			int minute = Integer.parseInt(cs[1]);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
		}

		return cal.getTimeInMillis();
	}

	/**
	 * 计算指定毫秒加上若干分钟后的毫秒数.
	 * 
	 * @param millis
	 *            当前毫秒数.
	 * @param minutes
	 *            分钟数.
	 * @return 加分钟后的毫秒数.
	 */
	public static long addMinutes(long millis, int minutes) {
		// Calendar.add carries into larger fields, so adding 90 minutes to 23:45 lands at 01:15
		// the next day.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTimeInMillis();
	}

	/**
	 * 字符"yyyy-MM-dd HH:mm" 转换成Date类型
	 */
	public static Date parseDateTimeMinute(String dateStr)
			throws ParseException {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return d.parse(dateStr);
	}

	// 把"yyyy-MM-dd"转换成Date
	public static Date parseDate(String str) throws ParseException {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		return d.parse(str);
	}

	// 按指定格式转换日期
	public static String formatDateWithPattern(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}

	// 找不到时返回0
	public static int indexOf(String[] array, String element) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(element))
				return i;
		}
		return 0;
	}

	/**
	 * 从date中扣除amount天
	 */
	public static Date minusDays(Date date, int amount) {
		// The lenient Calendar normalises an out-of-range day: day 3 minus 5 sets DAY_OF_MONTH to
		// -2, which becomes the 29th of a preceding 31-day month. The time of day is kept.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - amount);
		return cal.getTime();
	}

	/**
	 * 给date增加amount天
	 */
	public static Date plusDays(Date date, int amount) {
		// Overflow carries into the next month: day 30 plus 5 in a 30-day month sets 35, which
		// becomes the 5th of the following month.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + amount);
		return cal.getTime();
	}
}
