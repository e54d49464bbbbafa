/*
 * Fans measurement state changes out to registered EcgObserver objects and turns Wi-Fi off and
 * back on around a measurement. Network status is captured when the object is built.
 * settingWifi(false) records that it turned Wi-Fi off, so a later settingWifi(true) restores only
 * what this object disabled.
 */
package com.solmeza.healthe100.imp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量状态的分发，以及测量期间对 Wi-Fi 的开关(关掉 Wi-Fi 以免干扰蓝牙，测完再打开)。
 */
public class EcgInstance {
	/** 网络状态：1 已连接；0 未连接；2 被本类关掉 */
	private int mNetWorkStatusWiFi;
	/**
	 * Refreshed each time getmNetWorkStatusMobile is called.
	 */
	private int mNetWorkStatusMobile;
	private final Context mContext;
	private final List<EcgObserver> observers = new ArrayList<EcgObserver>();

	public EcgInstance(Activity activity) {
		mContext = activity.getApplicationContext();
		mNetWorkStatusWiFi = isConnected(ConnectivityManager.TYPE_WIFI) ? 1 : 0;
		mNetWorkStatusMobile = isConnected(ConnectivityManager.TYPE_MOBILE) ? 1 : 0;
	}

	public void addEcgObserver(EcgObserver observer) {
		// Adding the same observer twice has no effect; the check uses equals.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void delEcgObserver(EcgObserver observer) {
		observers.remove(observer);
	}

	public void notifyEcgState(int state, String msg) {
		// Iterates over a copy, so an observer may add or remove observers inside its callback.
		for (EcgObserver observer : new ArrayList<EcgObserver>(observers)) {
			observer.onEcgStateChange(state, msg);
		}
	}

	/** on 为 true：把本类关掉的 Wi-Fi 打开；false：关掉已开的 Wi-Fi */
	@SuppressWarnings("deprecation")
	public void settingWifi(boolean on) {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return;
		}
		if (on) {
			// Only Wi-Fi this object switched off (status 2) is switched back on; for example
			// status 1, then false sets 2, then true re-enables and sets 1.
			if (mNetWorkStatusWiFi == 2) {
				wifi.setWifiEnabled(true);
				mNetWorkStatusWiFi = 1;
			}
		} else if (wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(false);
			mNetWorkStatusWiFi = 2;
		}
	}

	/**
	 * Returns the stored value, not a fresh query.
	 */
	public int getmNetWorkStatusWiFi() {
		return mNetWorkStatusWiFi;
	}

	public int getmNetWorkStatusMobile() {
		mNetWorkStatusMobile = isConnected(ConnectivityManager.TYPE_MOBILE) ? 1 : 0;
		return mNetWorkStatusMobile;
	}

	@SuppressWarnings("deprecation")
	private boolean isConnected(int type) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
		// A missing service or network type counts as not connected.
		return info != null && info.isConnected();
	}
}
