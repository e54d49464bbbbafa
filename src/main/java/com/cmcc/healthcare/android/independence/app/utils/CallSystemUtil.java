/*
 * Hides the soft keyboard using the window token of the activity's focused view.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 调用系统功能
 */
public class CallSystemUtil {

	/** 收起软键盘 */
	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no token to pass, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
