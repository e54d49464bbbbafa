/*
 * Maps one row of the circle table through xUtils annotations: each field names its column, and
 * the string id is the primary key. Serializable, so a whole row object can be written to a stream
 * or a Bundle. The accessors only read and write the fields.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "circle")
public class CircleBean implements Serializable {
	/**
	 * id is the table key, while circleid is an ordinary column beside it.
	 */
	@Id
	@Column(column = "id")
	private String id;
	@Column(column = "circleid")
	private String circleid;
	@Column(column = "circlename")
	private String circlename;
	/**
	 * Int columns, unlike the strings, read 0 rather than null until set; this holds for num,
	 * unreadnumber and nottroubleflag.
	 */
	@Column(column = "num")
	private int num;
	/**
	 * creatuserid and createname are separate columns; nothing here keeps the creator's id and
	 * name in step.
	 */
	@Column(column = "creatuserid")
	private String creatuserid;
	@Column(column = "unreadnumber")
	private int unreadnumber;
	@Column(column = "lastmessage")
	private String lastmessage;
	@Column(column = "lastmessagecreatername")
	private String lastmessagecreatername;
	@Column(column = "nottroubleflag")
	private int nottroubleflag;
	@Column(column = "creattime")
	private String creattime;
	@Column(column = "useruid")
	private String useruid;

	@Column(column = "createname")
	private String createname;// 圈创建者名称

	/**
	 * A public no-argument constructor lets the ORM create objects by reflection when it loads
	 * rows.
	 */
	public CircleBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCircleid() {
		return circleid;
	}

	public void setCircleid(String circleid) {
		this.circleid = circleid;
	}

	public String getCirclename() {
		return circlename;
	}

	public void setCirclename(String circlename) {
		this.circlename = circlename;
	}

	public String getCreatuserid() {
		return creatuserid;
	}

	public void setCreatuserid(String creatuserid) {
		this.creatuserid = creatuserid;
	}

	public String getCreatename() {
		return createname;
	}

	public void setCreatename(String createname) {
		this.createname = createname;
	}

	public int getUnreadnumber() {
		return unreadnumber;
	}

	public void setUnreadnumber(int unreadnumber) {
		this.unreadnumber = unreadnumber;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public String getLastmessagecreatername() {
		return lastmessagecreatername;
	}

	public void setLastmessagecreatername(String lastmessagecreatername) {
		this.lastmessagecreatername = lastmessagecreatername;
	}

	public int getNottroubleflag() {
		return nottroubleflag;
	}

	public void setNottroubleflag(int nottroubleflag) {
		this.nottroubleflag = nottroubleflag;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getUseruid() {
		return useruid;
	}

	public void setUseruid(String useruid) {
		this.useruid = useruid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
