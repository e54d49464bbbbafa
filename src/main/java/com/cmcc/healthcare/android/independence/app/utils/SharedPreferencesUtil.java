/*
 * Reads and writes int, String and boolean values in a single private SharedPreferences file named
 * by PREFS_NAME, obtained from AppContext.context. Every getter and setter first creates the
 * preferences object if it is still null and then reuses it from a static field.
 * AppContext.context must therefore be set before the first call.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cmcc.healthcare.android.independence.app.AppContext;

public class SharedPreferencesUtil {
	public static final String PREFS_NAME = "cmcc_health_sp_name";
	/**
	 * Stays null until the first get or set call; initSharedPreferences fills it, and the same
	 * object serves every later call.
	 */
	private static SharedPreferences SHARED_PROFERENCES_TINYLINK = null;
	private static void initSharedPreferences() {
		SHARED_PROFERENCES_TINYLINK = AppContext.context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setPrefInt(String key, int value) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();

		Editor e = SHARED_PROFERENCES_TINYLINK.edit();
		e.putInt(key, value);
		// commit writes synchronously and blocks until the change is stored; its boolean success
		// result is discarded here.
		e.commit();
	}

	public static int getPrefInt(String key, int dft) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();
		// Returns dft when the key is absent, for example getPrefInt("missing", 0) yields 0.
		return SHARED_PROFERENCES_TINYLINK.getInt(key, dft);
	}

	public static void setPrefString(String key, String value) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();
		Editor e = SHARED_PROFERENCES_TINYLINK.edit();
		e.putString(key, value);
		e.commit();
	}

	public static boolean getPrefBoolean(String key, boolean dft) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();
		return SHARED_PROFERENCES_TINYLINK.getBoolean(key, dft);
	}

	public static void setPrefBoolean(String key, boolean value) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();
		Editor e = SHARED_PROFERENCES_TINYLINK.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public static String getPrefString(String key, String dft) {
		if (SHARED_PROFERENCES_TINYLINK == null)
			initSharedPreferences();
		return SHARED_PROFERENCES_TINYLINK.getString(key, dft);
	}

}
