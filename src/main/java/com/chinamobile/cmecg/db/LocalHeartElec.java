/*
 * Mutable holder of record fields: a send state, rate, group and user numbers, identifiers,
 * several text values and a raw byte array. It has no logic beyond getters and setters, so nothing
 * here checks or links the fields to each other.
 */
package com.chinamobile.cmecg.db;

public class LocalHeartElec
{
	/**
	 * Candidate values for send_statu. The field is a plain byte, so nothing limits it to these
	 * values, and a new object starts at 0, which matches neither.
	 */
	public static final byte STATE_SEND = 0x01;
	public static final byte STATE_SEND_NO = 0x02;
	
	private byte send_statu;
	private int heartRate;
	private int groupNo;
	/**
	 * Reference fields start as null until their setters run, and the getters return them
	 * unchanged.
	 */
	private String ifTranslation;
	
	private String serviceNo;
	private int userSeq;
	private String heartData;
	private String id;  
	private String propose;
	private String recordId;
	private String deviceType;
	private String diagnoseInfo;
	private String heartDrawPro;
	/**
	 * Holds whatever array the setter received; no length or content is checked.
	 */
	private byte[] tempecgtotal;
	private int  dataTypes;
	private String reviewString;
	
	
	public String getReviewString() {
		return reviewString;
	}
	public void setReviewString(String reviewString) {
		this.reviewString = reviewString;
	}
	public String getIfTranslation() {
		return ifTranslation;
	}
	public void setIfTranslation(String ifTranslation) {
		this.ifTranslation = ifTranslation;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getPropose() {
		return propose;
	}
	public void setPropose(String propose) {
		this.propose = propose;
	}
	public byte[] getTempecgtotal() {
		return tempecgtotal;
	}
	/**
	 * Stores the caller's array itself, and getTempecgtotal returns that same array, so changes
	 * made through either side are shared.
	 */
	public void setTempecgtotal(byte[] tempecgtotal) {
		this.tempecgtotal = tempecgtotal;
	}
	public int getDataTypes() {
		return dataTypes;
	}
	public void setDataTypes(int dataTypes) {
		this.dataTypes = dataTypes;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public byte getSend_statu() {
		return send_statu;
	}
	public void setSend_statu(byte send_statu) {
		this.send_statu = send_statu;
	}
	public String getServiceNo() {
		return serviceNo;
	}
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	public int getUserSeq() {
		return userSeq;
	}
	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}
	public int getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	public int getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}
	public String getHeartData() {
		return heartData;
	}
	public void setHeartData(String heartData) {
		this.heartData = heartData;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getDiagnoseInfo() {
		return diagnoseInfo;
	}
	public void setDiagnoseInfo(String diagnoseInfo) {
		this.diagnoseInfo = diagnoseInfo;
	}
	public String getHeartDrawPro() {
		return heartDrawPro;
	}
	public void setHeartDrawPro(String heartDrawPro) {
		this.heartDrawPro = heartDrawPro;
	}
}
