/*
 * Holds one alert time as three strings, an id, an hour and a minute; nothing parses or
 * range-checks them, so an hour such as "25" is stored as given.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class AlertTime1 {
	private String alertTimeID;
	private String alertHour;
	private String alertMinute;
	public String getAlertTimeID() {
		return alertTimeID;
	}
	public void setAlertTimeID(String alertTimeID) {
		this.alertTimeID = alertTimeID;
	}
	public String getAlertHour() {
		return alertHour;
	}
	public void setAlertHour(String alertHour) {
		this.alertHour = alertHour;
	}
	public String getAlertMinute() {
		return alertMinute;
	}
	public void setAlertMinute(String alertMinute) {
		this.alertMinute = alertMinute;
	}
	
}
