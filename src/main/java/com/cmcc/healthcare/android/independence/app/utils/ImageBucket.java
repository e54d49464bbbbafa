/*
 * A folder name together with the images MediaStore listed under it.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.util.List;

/**
 * 相册中的一个文件夹
 */
public class ImageBucket {

	public String bucketName;
	public List<ImageItem> imageList;
}
