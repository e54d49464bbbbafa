/*
 * Plain holder for a reminder's time text and integer type, with no logic of its own.
 */
package com.chinamobile.cmecg.db;

/**
 * 一条提醒：时间和类型（2 为心电数据已上传）。
 */
public class Disease {
	private int type;
	private String time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
