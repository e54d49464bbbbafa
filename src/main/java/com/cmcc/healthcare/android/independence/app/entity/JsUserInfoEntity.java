/*
 * Holds the user fields handed to an H5 page: uid, blood type, weight and stature.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 给H5页面的用户信息
 */
public class JsUserInfoEntity {

	private String useruid;
	private String bloodtype;
	/**
	 * weight and stature are strings, so no unit or number format is fixed here.
	 */
	private String weight;
	private String stature;

	public String getUseruid() {
		return useruid;
	}

	public void setUseruid(String useruid) {
		this.useruid = useruid;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getStature() {
		return stature;
	}

	public void setStature(String stature) {
		this.stature = stature;
	}
}
