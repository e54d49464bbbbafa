/*
 * Thin static wrappers over fastjson's JSON class.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson 的封装，解析失败返回 null
 */
public class JsonUtil {

	/**
	 * Callers must check for null, since both malformed text and a mismatched target type end up
	 * here as null.
	 */
	public static <T> T parseObject(String text, Class<T> clazz) {
		try {
			return JSON.parseObject(text, clazz);
		} catch (Exception e) {
			LogUtil.e("JsonUtil.parseObject", e);
			return null;
		}
	}

	public static <T> List<T> parseList(String text, Class<T> clazz) {
		try {
			return JSON.parseArray(text, clazz);
		} catch (Exception e) {
			LogUtil.e("JsonUtil.parseList", e);
			return null;
		}
	}

	/**
	 * Serialization errors are not caught here and propagate to the caller.
	 */
	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}

	public static Object toJSON(Object object) {
		return JSON.toJSON(object);
	}
}
