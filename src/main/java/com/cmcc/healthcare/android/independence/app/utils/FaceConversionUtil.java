/*
 * A lazily created singleton for chat text. getFileText does nothing, and getExpressionString only
 * wraps the text, turning null into an empty string.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * 聊天文字中的表情。应用没有表情图片，文字原样显示。
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读入表情列表(没有表情图片时为空) */
	public void getFileText(Context context) {
	}

	public SpannableString getExpressionString(Context context, String str) {
		return new SpannableString(str == null ? "" : str);
	}
}
