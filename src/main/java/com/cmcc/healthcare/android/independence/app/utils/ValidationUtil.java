/*
 * Regex checks that return false for null text.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.util.regex.Pattern;

import com.cmcc.healthcare.android.independence.app.AppConfig;

/**
 * 输入校验：邮箱、手机号(用AppConfig的正则)、网址
 */
public class ValidationUtil {

	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$",
			Pattern.CASE_INSENSITIVE);

	public static boolean isEmail(String text) {
		// Pattern.matches compiles the regex on each call and requires the whole text to match.
		return text != null && Pattern.matches(AppConfig.REGEX_EMAIL, text);
	}

	public static boolean isMobileNumber(String text) {
		return text != null && Pattern.matches(AppConfig.REGEX_PHONE, text);
	}

	public static boolean isUrl(String text) {
		// Surrounding whitespace is trimmed first; the URL then needs an http, https or ftp scheme
		// and no inner whitespace.
		return text != null && URL.matcher(text.trim()).matches();
	}
}
