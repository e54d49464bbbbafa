/*
 * Request parameters for the ECG cloud calls, built on AjaxParams.
 */
package com.chinamobile.cmecg.parser;

import net.zhulin.android.atools.http.AjaxParams;

/**
 * 心电云平台的请求参数：service(接口名)、info(JSON内容)，可带 sessionId。
 */
public class BaseParam extends AjaxParams {

	public void putService(String service) {
		// Each call stores the value under its fixed key, so a later call replaces the earlier
		// one.
		put("service", service);
	}

	public void putInfo(String info) {
		put("info", info);
	}
}
