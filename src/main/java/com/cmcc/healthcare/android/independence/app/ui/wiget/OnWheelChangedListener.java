package com.cmcc.healthcare.android.independence.app.ui.wiget;

/**
 * 滚轮的改变监听器
 */
public interface OnWheelChangedListener {

    /**
     * 回调方法
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
