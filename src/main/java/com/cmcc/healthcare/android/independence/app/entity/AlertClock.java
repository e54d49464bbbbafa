/*
 * Holds one reminder: its id, message text, the weekdays it fires on and the times within each
 * day. Days and times are kept in two separate objects, held as a nested AlertDays and a list of
 * AlertTime. Nothing here checks them, so a null alertDays or alertTime stays null until a caller
 * sets it.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.List;

/**
 * 提醒闹钟：每周哪几天、每天哪几个时间
 */
public class AlertClock {

	private String alertID;
	private String alertMessage;
	private AlertDays alertDays;
	/**
	 * One entry per time of day; going by the class comment, the same list applies to every day
	 * marked in alertDays.
	 */
	private List<AlertTime> alertTime;

	public String getAlertID() {
		return alertID;
	}

	public void setAlertID(String alertID) {
		this.alertID = alertID;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public AlertDays getAlertDays() {
		return alertDays;
	}

	public void setAlertDays(AlertDays alertDays) {
		this.alertDays = alertDays;
	}

	public List<AlertTime> getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(List<AlertTime> alertTime) {
		this.alertTime = alertTime;
	}

	/** 每周的哪几天提醒，值为"true"/"false" */
	public static class AlertDays {
		/**
		 * Each day is a String, not a boolean, so callers compare against the text "true". Any
		 * other value, null included, is just a different string to this class.
		 */
		private String MON, TUE, WED, THU, FRI, SAT, SUN;

		public String getMON() { return MON; }
		public void setMON(String v) { MON = v; }
		public String getTUE() { return TUE; }
		public void setTUE(String v) { TUE = v; }
		public String getWED() { return WED; }
		public void setWED(String v) { WED = v; }
		public String getTHU() { return THU; }
		public void setTHU(String v) { THU = v; }
		public String getFRI() { return FRI; }
		public void setFRI(String v) { FRI = v; }
		public String getSAT() { return SAT; }
		public void setSAT(String v) { SAT = v; }
		public String getSUN() { return SUN; }
		public void setSUN(String v) { SUN = v; }
	}

	/** 提醒的时刻，与AlertTime1相同 */
	public static class AlertTime extends AlertTime1 {
	}
}
