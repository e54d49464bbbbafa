package com.cmcc.healthcare.android.independence.app.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录密码摘要：calculateUserPassword 为明文密码 UTF-8 的摘要，
 * calculateUserPasswordWithSalt 为 (摘要 + salt) 的摘要，均为小写十六进制
 */
public class AuthUtl {

	/**
	 * @param algorithm 摘要算法，如 "sha"（SHA-1）
	 * @param password 明文密码
	 */
	public static String calculateUserPassword(String algorithm, String password)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		byte[] bytes = digest.digest(password.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * @param password calculateUserPassword 得到的摘要
	 * @param salt 本次登录的 salt（StaticField.SALT）
	 */
	public static String calculateUserPasswordWithSalt(String algorithm, String password, String salt)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return calculateUserPassword(algorithm, password + salt);
	}
}
