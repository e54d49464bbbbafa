/*
 * Holds the user's basic profile. The fields marked @Column sit under the @Table name profile for
 * the db package, and the class comment notes it is also parsed from JSON.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import com.cmcc.healthcare.android.independence.app.db.Column;
import com.cmcc.healthcare.android.independence.app.db.Table;

/**
 * 用户基本信息（本地表 profile，也由接口 JSON 解析）
 */
@Table("profile")
public class Profile extends AbstractEntity {

	@Column
	public String userUid; // 用户内部唯一标示
	@Column
	public String userId; // 用户id
	@Column
	public String userNickName; // 昵称
	@Column
	public String userPic; // 头像
	@Column
	public String userPreferredMobile; // 手机号
	@Column
	public String userEmail; // 邮箱
	@Column
	public String userBirthday; // 生日
	/**
	 * A String, so its values are not checked here.
	 */
	@Column
	public String userGenderDict; // 性别
	@Column
	public String userPostalAddress; // 地址

	public String getUserUid() {
		return userUid;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getUserPreferredMobile() {
		return userPreferredMobile;
	}

	public void setUserPreferredMobile(String userPreferredMobile) {
		this.userPreferredMobile = userPreferredMobile;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public String getUserGenderDict() {
		return userGenderDict;
	}

	public String getUserPostalAddress() {
		return userPostalAddress;
	}
}
