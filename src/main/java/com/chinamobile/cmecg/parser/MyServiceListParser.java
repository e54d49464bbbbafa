/*
 * Turns the info array into a list of service items, each with its code and remaining count. A
 * missing array gives an empty list.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * QUERY_MYSERVICE 的应答：用户购买的服务项及剩余次数。
 */
public class MyServiceListParser extends BaseParser {

	/**
	 * One service item: its code and how many uses remain.
	 */
	public static class UserSProductRes {
		public String serviceItemCode;
		public int serviceItemRemain;
	}

	@Override
	protected Object parserInfo(JSONObject obj) {
		List<UserSProductRes> list = new ArrayList<UserSProductRes>();
		JSONArray items = obj.getJSONArray("info");
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject o = items.getJSONObject(i);
				UserSProductRes res = new UserSProductRes();
				res.serviceItemCode = o.getString("serviceItemCode");
				// A missing or null count reads as 0.
				res.serviceItemRemain = o.getIntValue("serviceItemRemain");
				list.add(res);
			}
		}
		return list;
	}
}
