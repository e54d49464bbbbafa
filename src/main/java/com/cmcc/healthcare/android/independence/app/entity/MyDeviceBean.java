/*
 * Holds one row of a device list: the app name and picture, the device name and its state.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 设备列表条目（我的设备/其他设备）
 */
public class MyDeviceBean {

	private String appName;
	private String appPic;
	private String deviceName;
	/**
	 * A free string; no state values are defined or checked here.
	 */
	private String state;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPic() {
		return appPic;
	}

	public void setAppPic(String appPic) {
		this.appPic = appPic;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
