/*
 * Colours every occurrence of a key red in a copy of the text.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 把文字中出现的关键字标红
 */
public class TextHighLighttTool {

	public static SpannableStringBuilder highlight(String text, String key) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null || StringUtils.isEmpty(key)) {
			return builder;
		}
		int index = text.indexOf(key);
		while (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.RED), index, index + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Resuming the search after the end of each match keeps matches from overlapping: the
			// key aa in aaaa marks 0-2 and 2-4, not 1-3.
			index = text.indexOf(key, index + key.length());
		}
		return builder;
	}
}
