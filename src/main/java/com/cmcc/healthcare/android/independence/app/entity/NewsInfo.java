/*
 * Holds one health news article: id, title, content, time, praise count, comment count and picture
 * address.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 健康资讯
 */
public class NewsInfo {

	private String infoid;
	private String title;
	private String content;
	/**
	 * Text only; it is not parsed here.
	 */
	private String infotime;
	/**
	 * praise and commentnum are strings, so showing them needs no conversion but counting does.
	 */
	private String praise;
	private String commentnum;
	private String pictureurl;

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfotime() {
		return infotime;
	}

	public void setInfotime(String infotime) {
		this.infotime = infotime;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}
}
