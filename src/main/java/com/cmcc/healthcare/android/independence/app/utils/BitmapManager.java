/*
 * Shows the image at a URL in an ImageView through universal-image-loader, with memory and disk
 * caching.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片，加载完成前及失败时显示默认图片（由 universal-image-loader 下载和缓存）
 */
public class BitmapManager {

	private final Bitmap defaultBmp;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public void loadBitmap(String url, ImageView imageView) {
		// Set before the request so a reused view does not keep its previous image while loading.
		imageView.setImageBitmap(defaultBmp);
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
