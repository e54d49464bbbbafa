/*
 * Holds the fields of a registration request, set through setters only; the class has no getters
 * or checks.
 */
package com.chinamobile.cmecg.mod;

/**
 * 注册心电服务的用户信息(USER_REGISTER_MOBILE)。
 */
public class UserDataInfo {
	private String phoneNo;
	private String password;
	private String memberName;
	private String birthDate;
	private String userId;
	private String height;
	private String weight;

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// The text includes every field except the password.
		return "UserDataInfo[phoneNo=" + phoneNo + ", memberName=" + memberName + ", birthDate=" + birthDate
				+ ", userId=" + userId + ", height=" + height + ", weight=" + weight + "]";
	}
}
