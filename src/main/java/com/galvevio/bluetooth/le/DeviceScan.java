/*
 * Singleton that sends a device type and address on to DeviceControl. The four known types,
 * "tiwen", "xuetang", "xueya" and "xueyang", are all forwarded in the same way. Any other type
 * clears the static type and address and posts WRONG_DEVICE_DATA to the page. The static volatile
 * fields carry state shared with AnyCheckBleTools and the rest of the package.
 */
package com.galvevio.bluetooth.le;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import org.apache.cordova.CordovaWebView;

@SuppressLint("NewApi")
public class DeviceScan {
	private Context mContext;

	private static volatile DeviceScan instance = null;

	public static volatile DeviceData returnValue = null;
	public static volatile String type = null;
	public static volatile String macAddress = null;
	public static volatile boolean scanEnd = false;
	/**
	 * This is the value that AnyCheckBleTools.getBleData returns.
	 */
	public static DeviceData deviceData = null;
	public static volatile boolean matualClose = false;

	private CordovaWebView webView = null;

	// 过滤的蓝牙名字数组
	static String[] aFilter = { "Tv221u", "finltop",
			"SZLSD SPPLE Module", "POD" };

	private Handler mHander;

	/**
	 * When the device lacks the BLE feature, a short Toast is shown and construction still
	 * completes.
	 */
	public DeviceScan(CordovaWebView webView, Context hostContext, Handler handler) {
		this.mContext = hostContext;
		this.webView = webView;
		this.mHander = handler;
		// 检查设备是否支持BLE
		if (!hostContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, "\ufffd\ufffd\u01f0\ufffd\u8c78\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd4.0", Toast.LENGTH_SHORT).show();
		}
	}

	public static DeviceScan getInstance(CordovaWebView webView,
			Context hostContext, Handler handler) {
		// The first call's web view, context and handler are kept, and later arguments are
		// ignored.
		if (instance == null)
			instance = new DeviceScan(webView, hostContext, handler);

		return instance;
	}

	public void connectScanBLE(String mtype, String macs) {
		System.out.println(mtype + "------------------" + macs);
		// A null mtype throws NullPointerException at this equals.
		if (mtype.equals("tiwen")) {
			DeviceControl.getInstance(webView, mContext, mHander).DeviceGetControl(
					macs, mtype);
		} else if (mtype.equals("xuetang")) {
			DeviceControl.getInstance(webView, mContext, mHander).DeviceGetControl(
					macs, mtype);
		} else if (mtype.equals("xueya")) {
			DeviceControl.getInstance(webView, mContext, mHander).DeviceGetControl(
					macs, mtype);
		} else if (mtype.equals("xueyang")) {
			DeviceControl.getInstance(webView, mContext, mHander).DeviceGetControl(
					macs, mtype);
		} else {
			type = null;
			macAddress = null;
			DeviceData.WRONG_DEVICE_DATA.postRun(mHander, webView);
		}
	}
	
	public void sendCommendToBle() {
		DeviceControl.getInstance(webView, mContext, mHander).sentAction(true);
	}

	/**
	 * Always returns null.
	 */
	public String getDeviceData() {
		return null;
	}
	
	public void close() {
		DeviceControl.getInstance(webView, mContext, mHander).disconnect();
	}
	
}
