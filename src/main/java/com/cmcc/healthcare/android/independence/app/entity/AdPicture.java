/*
 * Plain bean for one home-page advert picture: an id, the image address and a type string, each
 * read and written through its own getter and setter.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 首页广告图
 */
public class AdPicture {

	private String id;
	private String imgurl;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
