/*
 * Null-safe string checks and number parsing.
 */
package com.cmcc.healthcare.android.independence.app.utils;

/**
 * 字符串操作工具类
 */
public class StringUtils {

	/**
	 * null 或长度为 0 时为空
	 */
	public static boolean isEmpty(CharSequence input) {
		return input == null || input.length() == 0;
	}

	public static boolean notEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 字符串转长整型，转换失败返回 0
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		// Null, non-numeric or out-of-range text all give 0, which cannot be told apart from a
		// real zero.
		return 0;
	}
}
