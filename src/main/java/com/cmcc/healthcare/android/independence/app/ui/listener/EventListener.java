package com.cmcc.healthcare.android.independence.app.ui.listener;

/**
 * 推送事件的监听者(JPushReceiver.ehList)
 */
public interface EventListener {
}
