/*
 * Holds one of the user's devices. The class comment notes it is also submitted as a request
 * parameter, so its field names form the shape of that request.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 我的设备，也作为请求参数提交
 */
public class MyDevice {

	private String userid;
	private String devicename;
	/**
	 * active and binding are strings, not booleans, so the exact text matters to whoever reads
	 * them.
	 */
	private String active;
	private String binding;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}
}
