/*
 * Holds one feedback entry and its reply, plus two public fields used by a list. One is the row's
 * detail layout and the other records whether its content is hidden. Because it keeps a
 * LinearLayout, the entity holds on to that view for as long as the entity itself is kept.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import android.widget.LinearLayout;

/**
 * 意见反馈
 */
public class Feedback {

	/** 列表中这一条的详情部分及是否展开 */
	public LinearLayout detail;
	/**
	 * Public flag toggled by the list code; it defaults to false until set.
	 */
	public boolean isHideContent;
	/**
	 * An int that defaults to 0 when never set, which cannot be told apart from a real id of 0.
	 */
	private int feedbackId;
	private String feedbackTitle;
	private String feedbackContent;
	private String feedbackTypeDict;
	/**
	 * An int flag rather than a boolean; this class gives no meaning to its values.
	 */
	private int feedbackIsfeedback;
	/**
	 * The reply fields are independent strings and may be null when not set.
	 */
	private String replyUser;
	private String replyContent;
	private String replyTime;
	private String createTime;
	private String userId;

	public int getFeedbackId() {
		return feedbackId;
	}

	public void setFeedbackId(int feedbackId) {
		this.feedbackId = feedbackId;
	}

	public String getFeedbackTitle() {
		return feedbackTitle;
	}

	public void setFeedbackTitle(String feedbackTitle) {
		this.feedbackTitle = feedbackTitle;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getFeedbackTypeDict() {
		return feedbackTypeDict;
	}

	public void setFeedbackTypeDict(String feedbackTypeDict) {
		this.feedbackTypeDict = feedbackTypeDict;
	}

	public int getFeedbackIsfeedback() {
		return feedbackIsfeedback;
	}

	public void setFeedbackIsfeedback(int feedbackIsfeedback) {
		this.feedbackIsfeedback = feedbackIsfeedback;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
