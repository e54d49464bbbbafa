/*
 * Static wrappers over android.util.Log that use the tag Jky unless a tag is given.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	private static final String TAG = "Jky";

	public static void d(String msg) {
		// String.valueOf prints a null message as the text null, instead of letting Log throw on a
		// null message.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Throwable tr) {
		Log.d(TAG, "", tr);
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable tr) {
		Log.e(TAG, "", tr);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
