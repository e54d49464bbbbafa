/*
 * Turns the info array into a list of HeartRecord.
 */
package com.chinamobile.cmecg.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.cmecg.mod.HeartRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * GET_HEARTLIST 的应答：服务器上的心电记录列表。
 */
public class HealthListParser extends BaseParser {

	@Override
	protected Object parserInfo(JSONObject obj) {
		List<HeartRecord> list = new ArrayList<HeartRecord>();
		JSONArray items = obj.getJSONArray("info");
		// A missing info array gives an empty list instead of null.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// fastjson binds each element's keys onto HeartRecord's public fields by name.
				list.add(JSON.toJavaObject(items.getJSONObject(i), HeartRecord.class));
			}
		}
		return list;
	}
}
