/*
 * A frame layout whose top (last) child can be dragged left to uncover the first child beneath it.
 * The drag works by setting the top child's translationX, which stays between minus the first
 * child's width and zero. onInterceptTouchEvent watches from the down point and claims the gesture
 * once it turns into a horizontal drag. onTouchEvent then moves the top child and, on release,
 * snaps it through open() or close(), which keep mOpen in step. Only open() notifies the
 * registered listeners.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑露出菜单的列表项：第一个子View是底下的菜单(靠右)，最后一个子View是上面的内容。
 * 向左拖过菜单宽度的一半松开即打开，否则合上。
 */
public class SwipeLayout extends FrameLayout {

	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging;
	/**
	 * Whether the row rests open; each drag in onTouchEvent starts from -menuWidth when true and
	 * from 0 when false.
	 */
	private boolean mOpen;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private int getMenuWidth() {
		// With fewer than two children there is no menu, so the width is 0 and a drag has no room
		// to move.
		return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
	}

	public void open() {
		getSurfaceView().setTranslationX(-getMenuWidth());
		mOpen = true;
		for (SwipeListener l : mSwipeListeners) {
			l.onOpen(this);
		}
	}

	public void close() {
		if (getChildCount() > 0) {
			getSurfaceView().setTranslationX(0);
		}
		mOpen = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag begins only once the horizontal move passes the touch slop and exceeds the
			// vertical move, so vertical scrolling still reaches the parent list.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Stops the parent from taking the gesture back once this row owns it.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		int menuWidth = getMenuWidth();
		// The offset is measured from where the row rested at down and clamped to [-menuWidth, 0].
		// For example, with a 200 px menu, a closed row and a finger 260 px left gives -200, and
		// 30 px right gives 0.
		float start = mOpen ? -menuWidth : 0;
		float tx = Math.max(-menuWidth, Math.min(0, start + ev.getX() - mDownX));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			getSurfaceView().setTranslationX(tx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The row snaps open past half the menu width: with a 200 px menu, a -tx of 120 opens
			// it and 80 closes it.
			if (-tx > menuWidth / 2f) {
				open();
			} else {
				close();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 滑动状态的回调 */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}
}
