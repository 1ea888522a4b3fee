/*
 * Formats timestamps given in seconds with China-locale patterns, either as an absolute date or
 * relative to now.
 */
package com.seldevan.base.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示。参数为秒
 */
public class TimeUtil {
	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String formatTime(long seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/**
	 * 相对时间：刚刚、N分钟前、N小时前、昨天 HH:mm、MM-dd HH:mm（今年）、yyyy-MM-dd
	 */
	public static String formatTime(Context context, long seconds) {
		long diff = System.currentTimeMillis() / 1000 - seconds;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(seconds * 1000);
		// The day-of-year difference is only meaningful within one year, hence the sameYear
		// checks. E.g. 23:00 yesterday seen at 01:00 is 7200 s old but has days 1, so it shows "昨天
		// 23:00".
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
		// A future timestamp gives a negative diff and also shows "刚刚".
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (sameYear && days == 0) {
			return diff / 3600 + "小时前";
		} else if (sameYear && days == 1) {
			return "昨天 " + format("HH:mm", seconds);
		} else if (sameYear) {
			return format("MM-dd HH:mm", seconds);
		}
		return formatTime(seconds);
	}
}
