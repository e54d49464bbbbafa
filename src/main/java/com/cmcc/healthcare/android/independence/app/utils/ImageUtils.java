/*
 * Turns a file URI into a filesystem path after URL-decoding it.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.net.Uri;
import android.os.Environment;

/**
 * 图片路径
 */
public class ImageUtils {

	/** 非content://的图片地址(file://、/mnt/sdcard/…)对应的绝对路径，其他返回"" */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		String filePath = "";
		String mUriString = Uri.decode(mUri.toString());
		String pre1 = "file://" + Environment.getExternalStorageDirectory().getPath() + "/";
		if (mUriString.startsWith(pre1)) {
			filePath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ mUriString.substring(pre1.length());
		} else if (mUriString.startsWith("file://")) {
			filePath = mUriString.substring("file://".length());
		}
		return filePath;
	}
}
