/*
 * Static typed accessors for the private "config" preferences file, which is opened through the
 * given Context on each call.
 */
package ixrator.mhealth.portal.sports.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写运动模块的配置（与设置页的"config"为同一文件）
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // getInt throws ClassCastException if the key holds a string, and the settings screens
        // store their values as strings.
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously and returns whether the change reached disk.
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
