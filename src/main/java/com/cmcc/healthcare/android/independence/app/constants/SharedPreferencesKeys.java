/*
 * Key strings for saved preference entries: several domain addresses and one stored device list.
 * Unlike the other keys, HOST_HTML's value is "html_url", not its own name in lower case.
 */
package com.cmcc.healthcare.android.independence.app.constants;

public class SharedPreferencesKeys {
	
//	域名 spkey
	public static final String HOST_HTML = "html_url";
	public static final String HOST_URL = "host_url";
	public static final String YUER_URL = "yuer_url";	
	public static final String HAIJK_URL = "haijk_url";
	public static final String YIZHONGYI_URL = "yizhongyi_url";
	public static final String CHUNYU_URL = "chunyu_url";
	public static final String HEAD_URL = "head_url";
	public static final String SPLASH_PIC_URL = "splash_pic_url";

	
//	蓝牙我的设备
	public static final String MY_DEVICE_LIST = "my_device_list";

}
