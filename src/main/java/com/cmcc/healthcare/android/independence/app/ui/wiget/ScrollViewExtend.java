/*
 * A ScrollView that intercepts a gesture only while it stays mostly vertical, so horizontal drags
 * can reach child views. A gesture detector judges direction from scroll distances and keeps its
 * verdict in canScroll until the finger lifts.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
	private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
	private boolean canScroll = true;
	OnTouchListener mGestureListener;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// Both must agree: the ScrollView's own decision and the detector's verdict on this event.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * 监听手势：纵向滑动为主时才允许拦截
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (canScroll) {
				// Once a gesture turns horizontal, for example distanceX 10 against distanceY 4,
				// canScroll stays false until ACTION_UP resets it.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}

			return canScroll;
		}
	}
}
