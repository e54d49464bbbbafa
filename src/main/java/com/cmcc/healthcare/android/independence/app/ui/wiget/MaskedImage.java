package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按mMaskPath遮罩的ImageView：mMaskPath覆盖的区域(要去掉的部分)被擦除
 */
public abstract class MaskedImage extends ImageView {

	protected Path mMaskPath;
	private Paint mMaskPaint;

	public MaskedImage(Context context) {
		super(context);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public abstract void generateMaskPath(int w, int h);

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMaskPath == null) {
			super.onDraw(canvas);
			return;
		}
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(saveCount);
	}
}
