/*
 * Callbacks that carry the WheelView whose scrolling has started or finished.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget;

/**
 * 监听滚轮的滚动变化
 */
public interface OnWheelScrollListener {

    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView wheel);
}
