/*
 * Holds three independent String topic values, specialtopic, companytopic and friendtopic. Each is
 * null until its setter runs and is returned unchanged by its getter, and no method combines or
 * checks them.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class TopicNotice {
	private String specialtopic;
	private String companytopic;
	private String friendtopic;
	
	
	public String getCompanytopic() {
		return companytopic;
	}
	public void setCompanytopic(String companytopic) {
		this.companytopic = companytopic;
	}
	public String getFriendtopic() {
		return friendtopic;
	}
	public void setFriendtopic(String friendtopic) {
		this.friendtopic = friendtopic;
	}
	public String getSpecialtopic() {
		return specialtopic;
	}
	public void setSpecialtopic(String specialtopic) {
		this.specialtopic = specialtopic;
	}
	
}
