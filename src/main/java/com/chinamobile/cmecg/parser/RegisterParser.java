/*
 * Copies userId, serviceNo and userSeq out of info and returns info itself, or null when the reply
 * has no info.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * USER_REGISTER_MOBILE 的应答：新用户的 userId、serviceNo、userSeq。
 */
public class RegisterParser extends BaseParser {
	public String userId;
	public String serviceNo;
	public String userSeq;

	@Override
	protected Object parserInfo(JSONObject obj) {
		JSONObject info = obj.getJSONObject("info");
		if (info != null) {
			userId = info.getString("userId");
			serviceNo = info.getString("serviceNo");
			// userSeq is kept as a string here, while the login parser reads it as an int.
			userSeq = info.getString("userSeq");
		}
		return info;
	}
}
