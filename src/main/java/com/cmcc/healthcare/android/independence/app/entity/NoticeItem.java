/*
 * Holds one notice entry: several ids (id, systemid, messageId, businessid), a title, time,
 * address, status and type, all strings.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 提醒/通知条目
 */
public class NoticeItem {

	/**
	 * The four id fields are independent; none is derived from another.
	 */
	private String id;
	private String systemid;
	private String title;
	private String time;
	private String url;
	private String messageId;
	/**
	 * status and type are free strings with no values checked here.
	 */
	private String status;
	private String businessid;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemid() {
		return systemid;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
