/*
 * A SwipeListener whose onOpen does nothing, for subclasses that override only what they need.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout;

/**
 * SwipeListener的空实现
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}
}
