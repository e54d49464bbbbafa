/*
 * Static entry points that pass a measurement request, a command or a close to the DeviceScan and
 * DeviceControl singletons. Apart from getBleData, each returns JS_SUCCESS_DATA as soon as the
 * call it makes returns. getBleData returns whatever DeviceScan.deviceData currently holds.
 */
package com.galvevio.bluetooth.le;

import android.content.Context;
import android.os.Handler;

import org.apache.cordova.CordovaWebView;

public class AnyCheckBleTools {

	public static DeviceData measureDataFromBLE(CordovaWebView webView, Context context, Handler handler, String mDeviceAddress, String mType) {
		// The static type and address are set before the singleton is fetched.
		DeviceScan.type = mType;
		DeviceScan.macAddress = mDeviceAddress;
		
		DeviceScan ds = DeviceScan.getInstance(webView, context, handler);
		ds.connectScanBLE(mType, mDeviceAddress);
		return DeviceData.JS_SUCCESS_DATA;
	}
	
	public static DeviceData sendCommandToXueya(CordovaWebView webView, Context context, Handler handler, boolean send) {
		DeviceControl dc = DeviceControl.getInstance(webView, context, handler);
		dc.sentAction(send);
		return DeviceData.JS_SUCCESS_DATA;
	}
	
	public static DeviceData getBleData() {
		return DeviceScan.deviceData;
	}
	
	public static DeviceData closeBle(CordovaWebView webView, Context context, Handler handler) {
		DeviceScan ds = DeviceScan.getInstance(webView, context, handler);
		// matualClose is set before close runs. Afterwards deviceData becomes DISCOUNT_DATA.
		DeviceScan.matualClose = true;
		ds.close();
		DeviceScan.deviceData = DeviceData.DISCOUNT_DATA;
		return DeviceData.JS_SUCCESS_DATA;
	}

}
