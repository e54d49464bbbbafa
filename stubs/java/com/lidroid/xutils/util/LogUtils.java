package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for the xUtils 2 log helper (library not served): logs under the caller's class name.
 */
public class LogUtils {
    public static void e(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.e(className.substring(className.lastIndexOf('.') + 1), msg);
    }
}
