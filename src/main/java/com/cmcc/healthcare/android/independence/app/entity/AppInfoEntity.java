/*
 * Bean for one entry of an app or service list; MenuTypeResult wraps a list of these. All twelve
 * fields are Strings, and each one has a getter and setter pair.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 应用(服务)列表条目
 */
public class AppInfoEntity {

	private String appName;
	private String appLogo;
	private String appUrl;
	private String appDesc;
	private String appLevel;
	private String appType;
	private String partner;
	/**
	 * tagname and tagnameNotes are independent strings; nothing requires notes to come with a tag.
	 */
	private String tagname;
	private String tagnameNotes;
	/**
	 * Held as a String, so any count must be parsed by whoever reads it, and it is null when
	 * unset.
	 */
	private String usedpeople;
	/**
	 * appcategory and subCategory are separate fields, with no link between them enforced here.
	 */
	private String appcategory;
	private String subCategory;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppLevel() {
		return appLevel;
	}

	public void setAppLevel(String appLevel) {
		this.appLevel = appLevel;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public String getTagnameNotes() {
		return tagnameNotes;
	}

	public void setTagnameNotes(String tagnameNotes) {
		this.tagnameNotes = tagnameNotes;
	}

	public String getUsedpeople() {
		return usedpeople;
	}

	public void setUsedpeople(String usedpeople) {
		this.usedpeople = usedpeople;
	}

	public String getAppcategory() {
		return appcategory;
	}

	public void setAppcategory(String appcategory) {
		this.appcategory = appcategory;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
}
