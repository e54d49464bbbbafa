/*
 * Holds one conversation-list entry: a name, a signature text, the time of the last message, an
 * unread-message count and two int fields named as icon ids. It is a plain mutable holder: values
 * come in through the full constructor or the setters and go out through the getters, with no
 * checks and no derived state.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.sql.Date;

public class ConversationData {

	private String conversationName;

	private String conversationSignature;

	/**
	 * The type is java.sql.Date, a subclass of java.util.Date, so a java.util.Date must be
	 * converted first, for example new java.sql.Date(d.getTime()).
	 */
	private Date conversationLastMessageTime;

	private int converstaionUnreadMessage;

	private int conversationIconId;

	private int conversationStateIconId;

	/**
	 * Leaves both strings and the date null and every int field at zero until the setters fill
	 * them.
	 */
	public ConversationData() {

	}
	
	public ConversationData(String conversationName, String conversationSignature, Date conversationLastMessageTime, int converstaionUnreadMessage, int conversationIconId,
			int conversationStateIconId) {
		super();
		this.conversationName = conversationName;
		this.conversationSignature = conversationSignature;
		this.conversationLastMessageTime = conversationLastMessageTime;
		this.converstaionUnreadMessage = converstaionUnreadMessage;
		this.conversationIconId = conversationIconId;
		this.conversationStateIconId = conversationStateIconId;
	}

	public String getConversationName() {
		return conversationName;
	}

	public void setConversationName(String conversationName) {
		this.conversationName = conversationName;
	}

	public String getConversationSignature() {
		return conversationSignature;
	}

	public void setConversationSignature(String conversationSignature) {
		this.conversationSignature = conversationSignature;
	}

	public int getConverstaionUnreadMessage() {
		return converstaionUnreadMessage;
	}

	public void setConverstaionUnreadMessage(int converstaionUnreadMessage) {
		this.converstaionUnreadMessage = converstaionUnreadMessage;
	}

	public int getConversationIconId() {
		return conversationIconId;
	}

	public void setConversationIconId(int conversationIconId) {
		this.conversationIconId = conversationIconId;
	}

	public int getConversationStateIconId() {
		return conversationStateIconId;
	}

	public void setConversationStateIconId(int conversationStateIconId) {
		this.conversationStateIconId = conversationStateIconId;
	}

	/**
	 * Returns the stored Date object itself, so changing it through its own setters also changes
	 * this entry.
	 */
	public Date getConversationLastMessageTime() {
		return conversationLastMessageTime;
	}

	public void setConversationLastMessageTime(Date conversationLastMessageTime) {
		this.conversationLastMessageTime = conversationLastMessageTime;
	}
	
	
}
