/*
 * A status code with an optional map of values, delivered to a web page. Shared constant instances
 * cover the fixed states, and getConnect and getSuccess wrap a data map. postRun turns an instance
 * into JSON with fastjson and passes it to the page's parseDeviceData function.
 */
package com.galvevio.bluetooth.le;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class DeviceData {
	
	private static final int NO_DEVICE = 0;
	private static final int CONNECT = 100;
	private static final int SUCCESS = 200;
	private static final int DISCOUNT = 300;
	private static final int TESTING = 400;
	private static final int SEND_COMMAND_SUCCESS = 500;
	private static final int MATUAL_DISCOUNT = 600;
	private static final int SERVICE_BIND_SUCCESS = 700;
	private static final int SERVICE_BIND_FAILED = 800;
	private static final int WRONG_DEVICE = 0;
	private static final int JS_SUCCESS = 1000;
	
	/**
	 * These shared instances can be changed through setStatus and setData, and any change is seen
	 * by every user of them.
	 */
	public static DeviceData NO_DEVICE_DATA = new DeviceData(NO_DEVICE, null);
	public static DeviceData DISCOUNT_DATA = new DeviceData(DISCOUNT, null);
	public static DeviceData MATUAL_DISCOUNT_DATA = new DeviceData(MATUAL_DISCOUNT, null);
	public static DeviceData TESTING_DATA = new DeviceData(TESTING, null);
	public static DeviceData SERVICE_BIND_SUCCESS_DATA = new DeviceData(SERVICE_BIND_SUCCESS, null);
	public static DeviceData SERVICE_BIND_FAILED_DATA = new DeviceData(SERVICE_BIND_FAILED, null);
	public static DeviceData SEND_COMMAND_SUCCESS_DATA = new DeviceData(SEND_COMMAND_SUCCESS, null);
	public static DeviceData WRONG_DEVICE_DATA = new DeviceData(WRONG_DEVICE, null);
	public static DeviceData JS_SUCCESS_DATA = new DeviceData(JS_SUCCESS, null);

	private int status;
	
	private Map<String, Object> data;

	/**
	 * Each call makes a new object, so the map is not shared with the constant instances.
	 */
	public static DeviceData getConnect(Map<String, Object> data) {
		return new DeviceData(CONNECT, data);
	}
	
	public static DeviceData getSuccess(Map<String, Object> data) {
		return new DeviceData(SUCCESS, data);
	}
	
	private DeviceData(int status, Map<String, Object> data) {
		this.status = status;
		this.data = data;
	}
	
	@Override
	public String toString() {
		// Only the status is printed. The data map is left out.
		return "status: " + this.status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	public void postRun(Handler handler, final CordovaWebView webView) {
		final DeviceData deviceData = this;
		// The handler runs loadUrl on its own thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// fastjson serializes through the getters, so the JSON holds status and data. It
				// is placed inside single quotes in a javascript: URL.
				webView.loadUrl("javascript:parseDeviceData('" + JSON.toJSONString(deviceData) + "')");
			}
		});
	}
}
