/*
 * Wires the back button of a page's title bar to a click listener given by the page.
 */
package com.chinamobile.cmecg.manager;

import android.app.Activity;
import android.view.View;

import com.chinamobile.cmecg.utils.Utils;

/**
 * 页面标题栏：左边的返回按钮(hwyl_rl_back)交给页面的点击监听。
 */
public class ActionBarManager {
	private static ActionBarManager instance;

	public static ActionBarManager getInstance() {
		if (instance == null) {
			instance = new ActionBarManager();
		}
		return instance;
	}

	public void setActionBarLeftButton(Activity activity, View.OnClickListener listener) {
		// The view id is looked up by resource name at run time; when the layout has no such view,
		// findViewById returns null and nothing is wired.
		View back = activity.findViewById(Utils.getIdByName(activity, "hwyl_rl_back", "id"));
		if (back != null) {
			back.setOnClickListener(listener);
		}
	}
}
