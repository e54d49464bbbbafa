/*
 * Lazily created singleton that finishes every Activity recorded in PublicWay.activityList.
 */
package com.cmcc.healthcare.android.independence.app;

import android.app.Activity;

import com.cmcc.healthcare.android.independence.app.utils.PublicWay;

/**
 * 应用程序Activity管理类：用于退出应用程序，activity 列表在 PublicWay.activityList
 */
public class AppManager {

	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : PublicWay.activityList) {
			// Skips null entries and activities that are already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied afterwards, so a second call finds nothing to finish.
		PublicWay.activityList.clear();
	}
}
