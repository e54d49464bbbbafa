/*
 * Helpers based on display metrics.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class ViewUtils {

	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.5 is 15 px, and 3 dip at 1.5
		// is 4.5 + 0.5, giving 5.
		return (int) (dip * density + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
