/*
 * Carries a server reply with status, reason, info and deviceID. setValue copies these four fields
 * from another reply, which must be a MyJson or the cast throws, and logs each one at verbose
 * level.
 */
package com.cmcc.ecg.net;

import android.util.Log;

import com.cmcc.ishang.lib.net.gson.BaseNetItem;

public class MyJson extends BaseNetItem{
	public String info;
	public String deviceID;
	/**
	 * LOG的tag
	 */
	public static String TAG = "MyJson";

	@Override
	public boolean isValueData(BaseNetItem bni) {
		return true;
	}

	@Override
	public void setValue(BaseNetItem bni) {
		MyJson data = (MyJson) bni;
		this.status = data.status;
		Log.v(TAG, "status: " + this.status);
		this.reason = data.reason;
		Log.v(TAG, "reason: " + this.reason);
		this.info = data.info;
		Log.v(TAG, "info: " + this.info);
		this.deviceID = data.deviceID;
		Log.v(TAG, "deviceID: " + this.deviceID);
	}

}
