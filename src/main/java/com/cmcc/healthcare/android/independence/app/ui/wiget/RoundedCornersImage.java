/*
 * An image view whose inherited mask path is a rounded rectangle covering the whole view. The path
 * is rebuilt whenever the size changes, and the corner radius comes from the RoundedCornersImage
 * styleable.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cmcc.healthcare.android.independences.R;

public class RoundedCornersImage extends MaskedImage {

	private int mCornerRadius = 10;

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final int[] RoundedCornersImage = R.styleable.RoundedCornersImage;
		TypedArray typeArray = context.obtainStyledAttributes(attrs, RoundedCornersImage);
		// Overwrites the field default of 10; when the attribute is absent the radius becomes 0,
		// which gives square corners.
		mCornerRadius = typeArray.getDimensionPixelSize(0, 0);
		typeArray.recycle();
	}

	public RoundedCornersImage(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Skips rebuilding when a layout pass reports the same size as before.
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

		mMaskPath.addRoundRect(new RectF(0, 0, w, h), mCornerRadius, mCornerRadius, Path.Direction.CW);
		// Inverse winding makes the path's filled area everything outside the rounded rectangle,
		// that is, the four corners.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}
}
