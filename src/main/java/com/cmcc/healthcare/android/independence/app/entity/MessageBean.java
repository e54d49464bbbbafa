/*
 * Holds one circle chat message: its type, the sender's id, name, phone and avatar, the insert
 * time and the content.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 圈子聊天消息
 */
public class MessageBean {

	/**
	 * An int whose values are not interpreted here; it defaults to 0 when unset.
	 */
	private int messageType;
	private String fromUserId;
	private String fromUserName;
	/**
	 * Text only; it is not parsed or ordered by this class.
	 */
	private String insertTime;
	private String messageContent;
	private String phone;
	private String userPic;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
