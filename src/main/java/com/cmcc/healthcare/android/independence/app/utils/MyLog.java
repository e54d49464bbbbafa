/*
 * Static log shortcuts: log goes through LogUtil's debug methods, while i and e call
 * android.util.Log directly with the given tag.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.util.Log;

/**
 * 日志输出，写入 LogUtil 同一日志
 */
public class MyLog {

	public static void log(String msg) {
		LogUtil.d(msg);
	}

	public static void log(String tag, String msg) {
		LogUtil.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
