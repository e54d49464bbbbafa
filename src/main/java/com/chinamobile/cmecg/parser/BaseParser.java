/*
 * Parses the common reply envelope and then hands the whole object to parserInfo. Subclasses
 * override parserInfo for the info part; its return value becomes the result of parser.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 心电云平台应答的公共部分：{"errorCode":"0","errorMsg":"...","sessionId":"...","info":...}。
 * 子类在 parserInfo 中解析 info。
 */
public abstract class BaseParser {
	public static final int SUCCESS_CODE = 0;
	/** 解析失败或应答非法时的状态 */
	public static final int ERROR_CODE = -1;

	/**
	 * Stays ERROR_CODE until a reply is parsed; a missing errorCode key reads as 0, which equals
	 * SUCCESS_CODE.
	 */
	public int status = ERROR_CODE;
	public String sessionId = "";
	public String error = "";

	public Object parser(String json) {
		try {
			JSONObject obj = JSON.parseObject(json);
			status = obj.getIntValue("errorCode");
			if (obj.containsKey("sessionId")) {
				sessionId = obj.getString("sessionId");
			}
			if (obj.containsKey("errorMsg")) {
				error = obj.getString("errorMsg");
			}
			// Exceptions from subclass parsing are caught below as well, so they also end in
			// ERROR_CODE.
			return parserInfo(obj);
		} catch (RuntimeException e) {
			status = ERROR_CODE;
			// A null exception message is stored as the text "null".
			error = String.valueOf(e.getMessage());
			return null;
		}
	}

	/** 解析应答中的内容，默认无内容 */
	protected Object parserInfo(JSONObject obj) {
		return null;
	}
}
