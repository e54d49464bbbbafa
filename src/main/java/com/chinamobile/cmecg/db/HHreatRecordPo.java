/*
 * Plain record holding a heart record id, ECG text, arg, row id and time, ordered by time.
 */
package com.chinamobile.cmecg.db;

public class HHreatRecordPo implements Comparable<HHreatRecordPo>{
	private String heartRecordId;
	private String ecg64;
	private String arg;
	private String id;
	private String time;
	public String getArg() {
		return arg;
	}
	public void setArg(String arg) {
		this.arg = arg;
	}
	public String getHeartRecordId() {
		return heartRecordId;
	}
	public void setHeartRecordId(String heartRecordId) {
		this.heartRecordId = heartRecordId;
	}
	public String getEcg64() {
		return ecg64;
	}
	public void setEcg64(String ecg64) {
		this.ecg64 = ecg64;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String ti) {
		this.time = ti;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public int compareTo(HHreatRecordPo another) {
		return another.time.compareTo(time);
	}
	
	
}
