/*
 * Holds small static string helpers: an equality check, a blank-or-"null" test, date formatting
 * and parsing with a given pattern, and seconds-to-clock-time formatting.
 */
package com.pd.jlm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static boolean isEquealStr(String str01, String str02) {
		// str01 must be non-null, while str02 may be null, which gives false.
		return str01.equals(str02);
	}

	/**
	 * 判断数据是否为空串或者null字符串
	 */
	public static boolean isNull(String str) {
		// The literal text "null" counts as empty in any case, with surrounding spaces ignored. So
		// " NULL " gives true.
		return str == null || str.trim().equals("") ||
				str.trim().equalsIgnoreCase("null");
	}


	/**
	 * @param date    : 要转换的date
	 * @param pattern : 要转化成的格式
	 */
	public static String dateToStr(Date date, String pattern) {
		String returnValue = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// A bad pattern or a null date is caught and printed, and null is returned.
			returnValue = sdf.format(date);
		} catch (Exception e) {
			System.out.println("dateToStr Exception:" + e.getMessage());
		}
		return returnValue;
	}


	/**
	 * 按指定格式解析日期，失败或为空时返回null
	 */
	public static Date strToDate(String value, String pattern) {
		Date returnValue = null;
		// Blank or "null" input skips parsing and returns null directly.
		if (!isNull(value)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				returnValue = sdf.parse(value);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("'" + pattern + "' Patterned Failed ");
			}
		}
		return returnValue;
	}


	/**
	 * 返回时间10:30:21
	 */
	public static String getTimeStr(int time) {
		StringBuffer sb = new StringBuffer();
		long second = time % 60;
		long minute = time / 60 % 60;
		// The hour part appears only when it is above 0. For example, 3661 gives "01:01:01" and 75
		// gives "01:15".
		long hour = time / 3600 % 60;
		if (hour > 0) {
			sb.append(hour > 9 ? (hour + "") : ("0" + hour)).append(":");//小时
		}
		sb.append(minute > 9 ? (minute + "") : ("0" + minute)).append(":");//分钟
		sb.append(second > 9 ? (second + "") : ("0" + second));//秒
		return sb.toString();
	}
}
