/*
 * Holds the account details found during password recovery: email, email status, nickname and
 * mobile, all strings.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 找回密码时查到的账户信息
 */
public class ResetPasswdBean {

	private String userEmail;
	/**
	 * A String, not a boolean, so its exact text decides how the email state is read.
	 */
	private String userEmailStatus;
	private String userNickName;
	private String userPreferredMobile;

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserEmailStatus() {
		return userEmailStatus;
	}

	public void setUserEmailStatus(String userEmailStatus) {
		this.userEmailStatus = userEmailStatus;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserPreferredMobile() {
		return userPreferredMobile;
	}

	public void setUserPreferredMobile(String userPreferredMobile) {
		this.userPreferredMobile = userPreferredMobile;
	}
}
