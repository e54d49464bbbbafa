/*
 * Reads the user fields from info and returns info itself; a missing info leaves the defaults.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * USER_LOGIN_MOBILE 的应答：用户的 userId、serviceNo、userSeq 和是否已绑定服务。
 */
public abstract class UserVerifyParser extends BaseParser {
	public String userId;
	public String serviceNo;
	public int userSeq;
	/**
	 * Stays "0" unless the reply contains isBindService.
	 */
	public String isBindService = "0";

	@Override
	protected Object parserInfo(JSONObject obj) {
		JSONObject info = obj.getJSONObject("info");
		if (info != null) {
			userId = info.getString("userId");
			serviceNo = info.getString("serviceNo");
			// A missing userSeq reads as 0.
			userSeq = info.getIntValue("userSeq");
			if (info.containsKey("isBindService")) {
				isBindService = info.getString("isBindService");
			}
		}
		return info;
	}
}
