/*
 * Holds one search result from the find page: an id, a title and a content string, each with plain
 * accessors.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 发现-搜索结果条目
 */
public class FindInformationBean {

	private String id;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
