package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，与CircularImage相同
 */
public class RoundImageView extends CircularImage {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
