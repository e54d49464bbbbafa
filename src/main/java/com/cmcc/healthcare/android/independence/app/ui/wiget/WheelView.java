package com.cmcc.healthcare.android.independence.app.ui.wiget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcc.healthcare.android.independence.app.ui.adapter.WheelViewAdapter;

/**
 * 滚轮选择：竖排显示当前项及其上下各几项，上下拖动一项的高度即换一项
 */
public class WheelView extends LinearLayout {

	private int visibleItems = 5;
	private int currentItem = 0;
	private WheelViewAdapter viewAdapter;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
			buildViews();
		}
	};

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildViews();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		buildViews();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			buildViews();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void buildViews() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(i, null, this);
			} else {
				view = viewAdapter.getEmptyItem(null, this);
			}
			if (view == null) {
				view = new View(getContext());
			}
			// 当前项突出显示
			view.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getChildCount() == 0 ? 0 : getHeight() / getChildCount();
			if (itemHeight > 0) {
				int steps = (int) ((event.getY() - lastY) / itemHeight);
				if (steps != 0) {
					setCurrentItem(currentItem - steps);
					lastY += steps * itemHeight;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
