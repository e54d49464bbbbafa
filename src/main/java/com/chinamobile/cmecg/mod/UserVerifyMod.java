/*
 * Holds the registration number and password digest for a login request; only setters are defined.
 */
package com.chinamobile.cmecg.mod;

/**
 * 登录心电服务的请求(USER_LOGIN_MOBILE)：注册号和密码摘要。
 */
public class UserVerifyMod {
	private String registNo;
	private String pwd;

	public void setRegistNo(String registNo) {
		this.registNo = registNo;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
