/*
 * Holds one row of a member's points history as five strings: expiry time, entry name, change
 * amount, rule id and completion time. All are stored exactly as given, with no parsing.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;

/**
 * 会员积分明细实体类
 */
public class IntegralDetailBean implements Serializable{

	private String expired_time; //积分过期时间 
	private String mission_name; //积分明细
	/**
	 * Kept as a String, so callers that sum amounts must parse it and handle non-numeric text
	 * themselves.
	 */
	private String oper_num; //积分变动数量 
	private String rule_id;
	private String oper_time; //任务完成时间
	public String getExpired_time() {
		return expired_time;
	}
	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
	}
	public String getMission_name() {
		return mission_name;
	}
	public void setMission_name(String mission_name) {
		this.mission_name = mission_name;
	}
	public String getOper_num() {
		return oper_num;
	}
	public void setOper_num(String oper_num) {
		this.oper_num = oper_num;
	}
	public String getRule_id() {
		return rule_id;
	}
	public void setRule_id(String rule_id) {
		this.rule_id = rule_id;
	}
	
	public String getOper_time() {
		return oper_time;
	}
	public void setOper_time(String oper_time) {
		this.oper_time = oper_time;
	}
	/**
	 * Prints all five fields in declaration order, and null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "IntegralDetailBean [expired_time=" + expired_time
				+ ", mission_name=" + mission_name + ", oper_num=" + oper_num
				+ ", rule_id=" + rule_id + ", oper_time=" + oper_time + "]";
	}
	
	
	
}
