/*
 * Describes one home button. All five values come in through the constructor and there are no
 * setters, so a button is fixed once built.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 首页功能按钮：id、名称、角标文字、图标资源
 */
public class HomeButton {

	private String id;
	private String name;
	private String value;
	/**
	 * An int, taken as a drawable resource id per the class comment.
	 */
	private int icon;
	private int type;

	public HomeButton(String id, String name, String value, int icon, int type) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.icon = icon;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIcon() {
		return icon;
	}
}
