/*
 * Holds one system setting as a code/value pair of strings.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 系统配置项(code/value)
 */
public class SystemSettingUrl {

	private String code;
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
