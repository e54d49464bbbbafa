/*
 * TextView version of the same span-stripping recovery, with three differences. onMeasure also
 * catches NullPointerException and only prints it. setText retries with the plain string of the
 * incoming text instead of clearing the current buffer. onDraw catches NullPointerException by
 * resetting the text, without retrying the draw.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class KTextView extends TextView {

	public KTextView(Context context) {
		super(context);
	}

	public KTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// getEditableText returns null unless the buffer is editable, so for an ordinary
			// TextView this recovery replaces the text with an empty string.
			Editable text = clearAllSpan(getEditableText());
			setText(text != null ? text.toString() : "");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (IndexOutOfBoundsException e) {
			Editable text = clearAllSpan(getEditableText());
			setText(text != null ? text.toString() : "");
			super.setGravity(gravity);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch (IndexOutOfBoundsException e) {

			// For example, a spanned "abc" that fails is retried as the plain "abc", and a null
			// text becomes "".
			super.setText(text != null ? text.toString() : "", type);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean myresult;
		try {
			myresult = super.onKeyDown(keyCode, event);
		} catch (IndexOutOfBoundsException e) {
			Editable text = clearAllSpan(getEditableText());
			setText(text != null ? text.toString() : "");
			myresult = super.onKeyDown(keyCode, event);
		}
		return myresult;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean myresult;
		try {
			myresult = super.onKeyUp(keyCode, event);
		} catch (IndexOutOfBoundsException e) {
			Editable text = clearAllSpan(getEditableText());
			setText(text != null ? text.toString() : "");
			myresult = super.onKeyUp(keyCode, event);
		}
		return myresult;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (NullPointerException e) {
			Editable text = clearAllSpan(getEditableText());
			// The failed frame is not drawn here; setText invalidates the view, so drawing happens
			// again on a later pass.
			setText(text != null ? text.toString() : "");
		}
	}

	private Editable clearAllSpan(Editable editable) {
		if (editable != null) {
			editable.clearSpans();
		}
		return editable;
	}
}
