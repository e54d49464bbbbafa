/*
 * Paging parameters for list requests. Both are held as strings, so they are passed on unchanged
 * and never range-checked here.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 分页请求参数
 */
public class BaseDto {

	private String pageIndex;
	private String pageSize;

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
