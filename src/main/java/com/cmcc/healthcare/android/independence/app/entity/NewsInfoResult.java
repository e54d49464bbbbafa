/*
 * Wraps a list of news articles; data stays null until it is set.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.List;

/**
 * 健康资讯列表
 */
public class NewsInfoResult {

	private List<NewsInfo> data;

	public List<NewsInfo> getData() {
		return data;
	}

	public void setData(List<NewsInfo> data) {
		this.data = data;
	}
}
