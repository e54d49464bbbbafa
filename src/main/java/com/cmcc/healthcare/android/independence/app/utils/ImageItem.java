/*
 * An image record holding its MediaStore id and file path as strings. It is Serializable, so it
 * can be carried in Intent extras or bundles.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageId;
	private String imagePath;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
