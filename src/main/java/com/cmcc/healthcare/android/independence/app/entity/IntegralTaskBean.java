/*
 * Points-task bean: a name, a type and a score as strings, plus a separate int type.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 积分任务实体类
 */
public class IntegralTaskBean {

	private String mission_name;
	/**
	 * mission_type (String) and type (int) are separate fields; nothing here derives one from the
	 * other.
	 */
	private String mission_type;
	/**
	 * A String, so any arithmetic on the score needs parsing first.
	 */
	private String score_value;
	private int type;

	public String getMission_name() {
		return mission_name;
	}

	public void setMission_name(String mission_name) {
		this.mission_name = mission_name;
	}

	public String getMission_type() {
		return mission_type;
	}

	public void setMission_type(String mission_type) {
		this.mission_type = mission_type;
	}

	public String getScore_value() {
		return score_value;
	}

	public void setScore_value(String score_value) {
		this.score_value = score_value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
