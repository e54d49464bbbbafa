/*
 * A lazily created singleton that groups device images from MediaStore by folder name. init must
 * run before getImagesBucketList, because the query uses the stored ContentResolver. The result is
 * cached in bucketList and rebuilt only when refresh is true or on first use.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 按文件夹列出设备上的图片(MediaStore)
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context's resolver is kept; later init calls do nothing.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/** refresh为true或还没读过时重新读取 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list on each call, ordered by each folder's first appearance in the cursor
		// because bucketList is a LinkedHashMap.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketName = cur.getString(2);
				// Buckets are keyed by display name alone, so two folders with the same name share
				// one bucket.
				ImageBucket bucket = bucketList.get(bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketName, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.setImageId(cur.getString(0));
				imageItem.setImagePath(cur.getString(1));
				bucket.imageList.add(imageItem);
			}
			cur.close();
		}
		// Set even when the query returns null, so a later call without refresh gives an empty
		// list instead of querying again.
		hasBuildImagesBucketList = true;
	}
}
