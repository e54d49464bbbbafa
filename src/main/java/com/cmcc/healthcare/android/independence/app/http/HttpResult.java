/*
 * Holds the three top-level parts of an API reply as strings. status is compared as text, and
 * result must be parsed again by the caller into the expected entity.
 */
package com.cmcc.healthcare.android.independence.app.http;

/**
 * 接口返回结果 {"status","result","errmsg"}；result 为对象或数组时按 JSON 文本保存
 */
public class HttpResult {

	private String status;
	private String result;
	private String errmsg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
