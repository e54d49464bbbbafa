/*
 * Reports whether the device has an active network connection.
 */
package com.chinamobile.cmecg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查。
 */
public class NetworkHelper {

	/** 当前有可用且已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the device counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The active network must be both available and connected.
		return info != null && info.isAvailable() && info.isConnected();
	}
}
