/*
 * Holds one chronic-disease management app: its id, name, description, logo, level, type, version,
 * issue time, subscription flag and last use time. All ten fields are Strings with plain
 * accessors.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 慢病管理应用
 */
public class SlowManagerBean {

	private String appid;
	private String appname;
	private String appdesc;
	private String applogo;
	private String applevel;
	private String apptype;
	/**
	 * A String, so version order is not worked out here.
	 */
	private String appversion;
	/**
	 * appissuetime and lastusetime are text and are not parsed or compared here.
	 */
	private String appissuetime;
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	private String issubscribed;
	private String lastusetime;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppdesc() {
		return appdesc;
	}

	public void setAppdesc(String appdesc) {
		this.appdesc = appdesc;
	}

	public String getApplogo() {
		return applogo;
	}

	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}

	public String getApplevel() {
		return applevel;
	}

	public void setApplevel(String applevel) {
		this.applevel = applevel;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getAppissuetime() {
		return appissuetime;
	}

	public void setAppissuetime(String appissuetime) {
		this.appissuetime = appissuetime;
	}

	public String getIssubscribed() {
		return issubscribed;
	}

	public void setIssubscribed(String issubscribed) {
		this.issubscribed = issubscribed;
	}

	public String getLastusetime() {
		return lastusetime;
	}

	public void setLastusetime(String lastusetime) {
		this.lastusetime = lastusetime;
	}
}
