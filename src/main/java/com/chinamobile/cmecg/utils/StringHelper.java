/*
 * Small string helpers.
 */
package com.chinamobile.cmecg.utils;

/**
 * 字符串工具。
 */
public class StringHelper {

	/** 非空且不全是空白 */
	public static boolean isText(String str) {
		// Whitespace only, such as "  ", trims to empty and returns false.
		return str != null && str.trim().length() > 0;
	}

	/** 字节转成十六进制串，如 {0x0a,0xff} 为 "0aff"；null 或空时为 null */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// The mask stops negative bytes from sign-extending, so 0xff prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
