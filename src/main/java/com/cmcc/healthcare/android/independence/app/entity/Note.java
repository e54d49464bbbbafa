/*
 * Holds one system message, plus two public fields used by a list. One is the row's detail layout
 * and the other records whether its content is hidden. Because it keeps a LinearLayout, the entity
 * holds on to that view for as long as the entity is kept.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import android.widget.LinearLayout;

/**
 * 系统消息
 */
public class Note {

	/** 列表中这一条的详情部分及是否展开 */
	public LinearLayout detail;
	/**
	 * Public flag toggled by the list code; it defaults to false until set.
	 */
	public boolean isHideContent;
	/**
	 * The int ids default to 0 when never set.
	 */
	private int messageId;
	private String messageTitle;
	private String messageContent;
	/**
	 * A String, not an enum, so its values are not checked here.
	 */
	private String messageStatus;
	private String messageGroup;
	private String createTime;
	/**
	 * receiveTime is stored separately from createTime; the two are not compared here.
	 */
	private String receiveTime;
	private int applicationId;
	private int createUserId;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getMessageGroup() {
		return messageGroup;
	}

	public void setMessageGroup(String messageGroup) {
		this.messageGroup = messageGroup;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}
}
