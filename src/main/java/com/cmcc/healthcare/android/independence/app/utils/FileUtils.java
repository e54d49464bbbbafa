/*
 * Static file helpers: closing quietly, recursive deletion, extracting a file name, and resolving
 * a file or content URI to a path through MediaStore's data column.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件操作
 */
public class FileUtils {

	/** 关闭流；c为null时不做事，关闭出错只记日志 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/** 删除文件夹下的所有文件，deleteThisPath为true时连同文件夹本身 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		if (StringUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Each child is removed with its whole subtree. A child that cannot be deleted
					// throws, which stops the remaining deletions.
					deleteFolderFile(f.getAbsolutePath(), true);
				}
			}
		}
		// With deleteThisPath false, only the contents are removed and the folder stays. A path
		// that does not exist is not an error.
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("can not delete " + filePath);
		}
	}

	/** 路径中的文件名 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// With no separator, lastIndexOf returns -1, so the whole string is returned; a trailing
		// separator gives an empty name.
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	/** content://或file://地址对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Only the data column of the first row is read. Null is returned for other schemes, a
			// null cursor or an empty result.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
