/*
 * Splits a device response into two MyDeviceBean lists, myDevices and otherDevices. Each list is
 * null until set and is returned by reference, so changing a returned list changes this object.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.List;

public class MyDeviceBeanresult {
	
	private List<MyDeviceBean> myDevices;
	private List<MyDeviceBean> otherDevices;

	public List<MyDeviceBean> getMyDevices() {
		return myDevices;
	}

	public void setMyDevices(List<MyDeviceBean> myDevices) {
		this.myDevices = myDevices;
	}

	public List<MyDeviceBean> getOtherDevices() {
		return otherDevices;
	}

	public void setOtherDevices(List<MyDeviceBean> otherDevices) {
		this.otherDevices = otherDevices;
	}
	
	
}
