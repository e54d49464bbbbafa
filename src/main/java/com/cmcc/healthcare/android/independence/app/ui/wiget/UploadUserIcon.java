package com.cmcc.healthcare.android.independence.app.ui.wiget;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

/**
 * 头像：从相册选(请求码0)、拍照(1)、裁剪(2)。裁剪结果存到getFinalImagePath(源)给出的文件。
 */
public class UploadUserIcon {

	private static final int CROP_SIZE = 200;
	private Activity activity;

	public UploadUserIcon(Activity activity) {
		this.activity = activity;
	}

	/** 从相册选图 */
	public void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/** 拍照，照片存到uri */
	public void startActionCamera(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, 1);
	}

	/** 裁剪data，结果存到getFinalImagePath(data) */
	public void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", Uri.fromFile(new File(getFinalImagePath(data))));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("scale", true);
		activity.startActivityForResult(intent, 2);
	}

	/** 拍照用的临时文件 */
	public static Uri getCameraTempFile() {
		File dir = new File(StaticField.SDCARD_IMAGES_PATH);
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
	}

	/** 源图片对应的裁剪结果文件路径 */
	public static String getFinalImagePath(Uri uri) {
		File dir = new File(StaticField.SDCARD_IMAGES_PATH);
		dir.mkdirs();
		String name = uri == null ? null : uri.getLastPathSegment();
		if (name == null) {
			name = String.valueOf(System.currentTimeMillis());
		}
		name = name.replaceAll("[^A-Za-z0-9_]", "_");
		return new File(dir, "crop_" + name + ".jpg").getAbsolutePath();
	}
}
