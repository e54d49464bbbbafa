/*
 * Holds the data of one pushed news item: a page flag, an address, a business id and a title, all
 * strings.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 推送的资讯
 */
public class JPushNewsEntity {

	private String pageFlag;
	/**
	 * The field and its accessors use the upper-case name URL, giving getURL and setURL.
	 */
	private String URL;
	private String businessId;
	private String title;

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
