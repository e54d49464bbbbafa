/*
 * Looks up resources by name, shows short toasts, and fixes a ListView's height to fit all of its
 * rows.
 */
package com.chinamobile.cmecg.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 心电模块的工具：按名字取资源 id、提示、让 ListView 在 ScrollView 中显示全部行。
 */
public class Utils {

	/** 按名字和类型(layout、id、drawable、color、string...)取本应用的资源 id，没有时为 0 */
	public static int getIdByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void Toast(Context context, String msg) {
		// Always shows the message for the short duration.
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** 把 ListView 的高度设为所有行的高度之和 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 means unspecified, so each row measures to its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n−1 dividers, e.g. 3 rows of 50 px with 2 px dividers give 154; an empty
		// adapter gives height 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
