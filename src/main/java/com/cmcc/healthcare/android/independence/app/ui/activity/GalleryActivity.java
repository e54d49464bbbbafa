/*
 * Stacks every image selected in Bimp.tempSltBmp vertically in a scrolling column.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.Bimp;
import com.cmcc.healthcare.android.independence.app.utils.ImageItem;

/**
 * 预览相册中已选的图片(Bimp.tempSltBmp)
 */
public class GalleryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels, which
		// keeps memory down when many images are stacked.
		options.inSampleSize = 2;
		for (ImageItem item : Bimp.tempSltBmp) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// Images are decoded one after another on the main thread inside onCreate; a path that
			// cannot be decoded gives null and an empty ImageView.
			imageView.setImageBitmap(BitmapFactory.decodeFile(item.getImagePath(), options));
			layout.addView(imageView);
		}
		scrollView.addView(layout);
		setContentView(scrollView);
	}
}
