/*
 * KEditText that swallows Enter key-down events, and prints instead of throwing any
 * IndexOutOfBoundsException that still escapes the inherited key handling.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyEnterIgnoredEditText extends KEditText {

	public KeyEnterIgnoredEditText(Context context) {
		super(context);
	}

	public KeyEnterIgnoredEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyEnterIgnoredEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean myresult = false;
		// Enter returns false without reaching super, so this view's key-down handling does
		// nothing for it; onKeyUp is still inherited unchanged.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
		} else {
			try {
				myresult = super.onKeyDown(keyCode, event);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return myresult;
	}

}
