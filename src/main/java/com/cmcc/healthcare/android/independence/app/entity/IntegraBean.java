/*
 * Holds one item of the member points screen. It carries text fields for a title, points and
 * accumulated score, an int layout flag that sorts items into groups, an int icon, and the user's
 * task list and points-detail list. It implements Serializable, so serializing an instance also
 * serializes both lists and their elements, which must themselves be serializable.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员积分数实体类
 */
public class IntegraBean implements Serializable{
    private String title; //任务标题
    private String point;
    private String sumscore; //累计任务积分
    private String contentTitle; //根据不同列表类型制定的标题
    private int icon;
    private int differentLayout; //不同的分组的layout标志
    /**
     * Both lists stay null until set; no getter substitutes an empty list.
     */
    private List<IntegralTaskBean> userTask;
    private List<IntegralDetailBean> scorelist;
    private int isfinish; //1. 已完成  0.未完成
    /**
     * isfinish is a plain int, and the setter does not restrict it to the 1 and 0 values noted on
     * the field.
     */
    public int getIsfinish() {
		return isfinish;
	}
	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}
	public List<IntegralTaskBean> getUserTask() {
		return userTask;
	}
	public void setUserTask(List<IntegralTaskBean> userTask) {
		this.userTask = userTask;
	}
	public List<IntegralDetailBean> getScorelist() {
		return scorelist;
	}
	public void setScorelist(List<IntegralDetailBean> scorelist) {
		this.scorelist = scorelist;
	}
	public int getDifferentLayout() {
		return differentLayout;
	}
	public void setDifferentLayout(int differentLayout) {
		this.differentLayout = differentLayout;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getSumscore() {
		return sumscore;
	}
	public void setSumscore(String sumscore) {
		this.sumscore = sumscore;
	}
    
    
    
	
}
