/*
 * Draws the activity's decor view into a bitmap, saves it as a PNG in the cache folder and returns
 * the file path.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cmcc.healthcare.android.independence.app.http.StaticField;

/**
 * 当前界面的截图，存成PNG供分享
 */
public class ScreenShot {

	private Activity activity;

	public ScreenShot(Activity activity) {
		this.activity = activity;
	}

	/** 截图并返回文件路径，失败返回"" */
	public String screenShotUrl() {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has zero size, and createBitmap rejects zero dimensions.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return "";
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(StaticField.CACHE_PATH);
		dir.mkdirs();
		// Millisecond timestamps give each screenshot its own file name.
		File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(e);
			return "";
		} finally {
			// The bitmap is recycled whether or not saving succeeded, since only the file is
			// returned.
			bitmap.recycle();
		}
	}
}
