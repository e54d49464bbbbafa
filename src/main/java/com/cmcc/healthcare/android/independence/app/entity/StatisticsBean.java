/*
 * Records one user operation for statistics as fifteen strings. They cover the user uid and
 * mobile; the type, channel, object and event values; the object name, device address, detail and
 * value; and the channel version, operation time, channel code, and begin and end times. No field
 * is parsed or validated, and times are held as text in whatever format the producer wrote. It
 * implements Serializable, and since every field is a String, an instance can be serialized as it
 * is.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;

/**
 * 操作统计实体类
 */
public class StatisticsBean implements Serializable{
	private String useruid; //用户Uid
	private String mobile; //手机号
	/**
	 * The fields ending in Dict hold free text, and the class does not restrict them to any set of
	 * allowed values.
	 */
	private String operateTypeDict; //操作类型
	private String operateChannelDict; //操作渠道
	private String operateObjectDict; //操作对象
	private String operateObjectName; //操作对象名称
	private String operateIp; //操作设备地址
	private String operateDetail; //操作详情
	/**
	 * A String even when it holds a number, so callers must parse it before doing arithmetic.
	 */
	private String value; //操作值
	private String eventTypeDict; //事件类型
	private String operateChannelVersion; //操作渠道版本
	private String operateTime; //操作时间
	private String channelCode; //渠道code
	/**
	 * The begin and end times are independent strings; nothing checks that the begin precedes the
	 * end or relates either one to operateTime.
	 */
	private String beginTime; //开始时间
	private String endTime; //结束时间
	public String getUseruid() {
		return useruid;
	}
	public void setUseruid(String useruid) {
		this.useruid = useruid;
	}
	
	public String getChannelCode() {
		return channelCode;
	}
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	
	
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOperateTypeDict() {
		return operateTypeDict;
	}
	public void setOperateTypeDict(String operateTypeDict) {
		this.operateTypeDict = operateTypeDict;
	}
	public String getOperateChannelDict() {
		return operateChannelDict;
	}
	public void setOperateChannelDict(String operateChannelDict) {
		this.operateChannelDict = operateChannelDict;
	}
	public String getOperateObjectDict() {
		return operateObjectDict;
	}
	public void setOperateObjectDict(String operateObjectDict) {
		this.operateObjectDict = operateObjectDict;
	}
	public String getOperateIp() {
		return operateIp;
	}
	public void setOperateIp(String operateIp) {
		this.operateIp = operateIp;
	}
	public String getOperateDetail() {
		return operateDetail;
	}
	public void setOperateDetail(String operateDetail) {
		this.operateDetail = operateDetail;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getEventTypeDict() {
		return eventTypeDict;
	}
	public void setEventTypeDict(String eventTypeDict) {
		this.eventTypeDict = eventTypeDict;
	}
	public String getOperateChannelVersion() {
		return operateChannelVersion;
	}
	public void setOperateChannelVersion(String operateChannelVersion) {
		this.operateChannelVersion = operateChannelVersion;
	}
	public String getOperateObjectName() {
		return operateObjectName;
	}
	public void setOperateObjectName(String operateObjectName) {
		this.operateObjectName = operateObjectName;
	}
}
