/*
 * App-wide constants plus two mutable statics. The push receiver looks up SERVICE_NO, parses
 * USER_SEQ as an int, and matches broadcasts against the judge action string.
 */
package com.chinamobile.cmecg.utils;

public class GlobalConstant
{
	// remote key
	public static final String REMOTE_KEY = "YOUR_APP_KEY";
	public static String SERVICE_NO = "";
	/**
	 * Kept as text, but read through Integer.parseInt, so it must hold a decimal integer before a
	 * push message arrives.
	 */
	public static String USER_SEQ = "";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String INVOKE_KEY = "YOUR_INVOKE_KEY";
	
	public static final String USER_LOGIN_MOBILE = "USER_LOGIN_MOBILE";
	public static final String USER_REGISTER_MOBILE = "USER_REGISTER_MOBILE";

	// 成功错误码
	public static final int SUCCESS_CODE = 0;

	public final static String CMCC_USER = "http://203.0.113.160:81/healthcare_service_restful/s/userService/getUserByUid";
	public final static String CMCC_UID = "http://203.0.113.160:81/healthcare_service_restful/s/auth/getUidBySessionData";
	
	// action 
	public static final String HEARTELC_JUGDE_ACTION = "cmcc.health.intent.action.push.message";
	
	/* 服务协议页面 */
	public static final String SERVICE_PROTOCOL = "http://www.portal.example:29205/portalCMS/r/cms/www/vendor/license.html";

}
