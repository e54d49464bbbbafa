/*
 * Returns the Base64 heartData string and stores the device type and data properties for their
 * getters. When info is missing, the result is null and both getters stay null.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * DOWLOAD_HEART 的应答：info 里是 Base64 的心电数据(heartData)、设备类型和数据属性(heartDrawPro)。
 */
public class DownloadHeartParser extends BaseParser {
	private String deviceType;
	private String heartDrawPro;

	@Override
	protected Object parserInfo(JSONObject obj) {
		JSONObject info = obj.getJSONObject("info");
		if (info == null) {
			return null;
		}
		deviceType = info.getString("deviceType");
		heartDrawPro = info.getString("heartDrawPro");
		// The heart data is returned as a string and not decoded here.
		return info.getString("heartData");
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getHeartDrawPro() {
		return heartDrawPro;
	}
}
