/*
 * Builds a key as the lowercase hex MD5 of uid followed by timestamp, encoded as UTF-8.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 合作方(春雨医生)页面的app_key：用户uid与时间戳的MD5(十六进制小写)
 */
public class Getkey {

	public static String spring(String uid, String timestamp) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((uid + timestamp).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
				// exactly two hex digits; for example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
