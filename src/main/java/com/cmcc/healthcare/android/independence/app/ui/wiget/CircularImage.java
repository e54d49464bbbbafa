package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形的ImageView(指示圆点、头像)
 */
public class CircularImage extends MaskedImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			generateMaskPath(w, h);
		}
	}

	@Override
	public void generateMaskPath(int w, int h) {
		if (mMaskPath == null) {
			mMaskPath = new Path();
		}
		mMaskPath.reset();
		mMaskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// 圆外的部分被擦除
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}
}
