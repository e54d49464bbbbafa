/*
 * Carries one circle push message: the circle it belongs to, the text, the users named in it, a
 * time and an avatar. It is Serializable with a fixed version id, and all nine fields are Strings,
 * so time arrives as text and is not parsed here.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;

/**
 * 圈子推送消息
 */
public class CircleMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A free string; no allowed values are checked here.
	 */
	private String type;
	private String circleId;
	private String circleName;
	private String message;
	/**
	 * fromUserName is kept apart from the creat* pair, so one message can name two different
	 * users.
	 */
	private String fromUserName;
	private String creatName;
	private String creatUserId;
	/**
	 * Text only; ordering or formatting by time needs parsing outside this class.
	 */
	private String time;
	private String userPic;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getCreatName() {
		return creatName;
	}

	public void setCreatName(String creatName) {
		this.creatName = creatName;
	}

	public String getCreatUserId() {
		return creatUserId;
	}

	public void setCreatUserId(String creatUserId) {
		this.creatUserId = creatUserId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
