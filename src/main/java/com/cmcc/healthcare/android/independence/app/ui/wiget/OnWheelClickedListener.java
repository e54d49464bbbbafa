package com.cmcc.healthcare.android.independence.app.ui.wiget;

/**
 * WheelView的点击监听器
 */
public interface OnWheelClickedListener {

    /**
     * 回调方法
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
