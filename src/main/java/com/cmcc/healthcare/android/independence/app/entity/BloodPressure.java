/*
 * Holds one blood-pressure reading as strings: check time, systolic and diastolic values, and the
 * previous and next dates. Nothing converts or checks them.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class BloodPressure {
	/**
	 * Package access, so classes in this package can set these fields without using the setters.
	 */
	String checkTime;
	String sistolicPressure;
	String diastolicPressure;
	String prvdate;
	String nextdate;
	
	
	
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public String getSistolicPressure() {
		return sistolicPressure;
	}
	public void setSistolicPressure(String sistolicPressure) {
		this.sistolicPressure = sistolicPressure;
	}
	public String getDiastolicPressure() {
		return diastolicPressure;
	}
	public void setDiastolicPressure(String diastolicPressure) {
		this.diastolicPressure = diastolicPressure;
	}
	public String getPrvdate() {
		return prvdate;
	}
	public void setPrvdate(String prvdate) {
		this.prvdate = prvdate;
	}
	public String getNextdate() {
		return nextdate;
	}
	public void setNextdate(String nextdate) {
		this.nextdate = nextdate;
	}
	
}
