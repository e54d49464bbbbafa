/*
 * Holds static, process-wide settings for the ECG network code: a device address, a device id, and
 * server endpoint strings made by joining a gateway or app base with fixed paths. Any caller can
 * read or replace these values through the static getters and setters, and every later reader sees
 * the change.
 */
package com.cmcc.ecg.net;

public class Constant {
	
	public static String ipaddress = "192.168.1.121";
	
	/** 设备地址*/
	private static String bleAddress = "02:00:00:00:00:01";
	/**
	 * Starts empty; getDeviceId returns whatever setDeviceId last stored.
	 */
	private static String deviceId = "";

	/**终端连接的网关*/
	private static String gwIP = "http://203.0.113.60:8080/";
	/**与服务器通信发用户,如登陆，注册等等*/
	private static String appIP = "http://203.0.113.60:8080/";

	/**
	 * Each endpoint is joined to its base only once, when the class is initialised. The bases have
	 * no setters, so changing an endpoint means passing the full string to that endpoint's setter.
	 */
	private static String gwUrl = gwIP+"DADS/service/uploadEcgDatas";
	private static String getDeviceIdUrl=gwIP+"DADS/service/getDeviceIdByPhone/";
	private static String loginUrl = appIP+"ECG/userLogin.json?";
	private static String datalistUrl = appIP+"ECG/getEcgDataList.json?";
	private static String dataUrl=appIP+"ECG/getEcgRawdataList.json?";
	private static String registUrl=appIP+"ECG/registerUser.json";

	public static String getBleAddress() {
		return bleAddress;
	}
	public static void setBleAddress(String bleAddress) {
		Constant.bleAddress = bleAddress;
	}
	public static String getGwUrl() {
		return gwUrl;
	}
	public static void setGwUrl(String gwurl) {
		gwUrl = gwurl;
	}

	public static String getLoginUrl() {
		return loginUrl;
	}
	public static void setLoginUrl(String loginUrl) {
		Constant.loginUrl = loginUrl;
	}
	public static String getDatalistUrl() {
		return datalistUrl;
	}
	public static void setDatalistUrl(String datalistUrl) {
		Constant.datalistUrl = datalistUrl;
	}
	public static String getGetDeviceIdUrl() {
		return getDeviceIdUrl;
	}
	public static void setGetDeviceIdUrl(String getDeviceIdUrl) {
		Constant.getDeviceIdUrl = getDeviceIdUrl;
	}
	public static String getDataUrl() {
		return dataUrl;
	}
	public static void setDataUrl(String dataUrl) {
		Constant.dataUrl = dataUrl;
	}
	public static String getRegistUrl() {
		return registUrl;
	}
	public static void setRegistUrl(String registUrl) {
		Constant.registUrl = registUrl;
	}

	public static String getDeviceId() {
		return deviceId;
	}
	public static void setDeviceId(String deviceId) {
		Constant.deviceId = deviceId;
	}
}
