/*
 * Wraps the list of app entries for one category; data stays null until it is set.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.List;

/**
 * 某类应用列表
 */
public class MenuTypeResult {

	private List<AppInfoEntity> data;

	public List<AppInfoEntity> getData() {
		return data;
	}

	public void setData(List<AppInfoEntity> data) {
		this.data = data;
	}
}
