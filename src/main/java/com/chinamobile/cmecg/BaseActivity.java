/*
 * Provides a base fragment activity that keeps a per-instance string cache and sends messages
 * through a UiHnadler built around this activity. Subclasses read and write the cache through the
 * protected helpers. onDestroy empties the cache and, while the destroy flag is still true, drops
 * the handler reference. Each send or obtain helper uses the stored handler if there is one, and
 * otherwise builds a new UiHnadler around this activity for that single call.
 */
package com.chinamobile.cmecg;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.solmeza.healthe100.UiHnadler;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

	/**
	 * Defaults to true, so onDestroy releases the handler reference unless a subclass calls
	 * setDestroyUiHandler(false) first.
	 */
	private boolean isDestroyUiHandler = true;// 页面销毁时，是否销毁handler
	private HashMap<String, String> caches = new HashMap<String, String>();

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取缓存
	 */
	protected String getCacheValue(String key) {
		return caches.get(key);
	}

	/**
	 * 添加缓存
	 */
	protected void putCache(String key, String value) {
		// Null keys are ignored rather than stored, so getCacheValue(null) returns null; a null
		// value is stored and also reads back as null.
		if (key != null) {
			caches.put(key, value);
		}
	}

	/**
	 * 清除缓存
	 */
	protected void removeCache(String key) {
		if (key != null) {
			caches.remove(key);
		}
	}

	private void clearCache() {
		caches.clear();
	}

	public void onHandleMessage(Message msg) {
	}

	/**
	 * ui消息处理
	 */
	private UiHnadler mUiHnadler;

	/**
	 * @category 是否销毁ui 处理器，默认销毁：true
	 */
	public boolean isDestroyUiHandler() {
		return isDestroyUiHandler;
	}

	public void setDestroyUiHandler(boolean isDestroyUiHandler) {
		this.isDestroyUiHandler = isDestroyUiHandler;
	}

	private void onDestroyUiHandler() {
		if (isDestroyUiHandler) {
			if (mUiHnadler != null) {
				mUiHnadler = null;
			}
		}
	}

	public final UiHnadler getUiHandler() {
		return mUiHnadler;
	}

	public final void sendUiMessage(Message msg) {
		UiHnadler h = getUiHandler();
		// A handler created here is not kept in mUiHnadler, so the next call builds another one.
		if (h == null)
			h = new UiHnadler(this);
		h.sendMessage(msg);
	}

	public final void sendEmptyMessageDelayed(int what, long delayMillis) {
		UiHnadler h = getUiHandler();
		if (h == null)
			h = new UiHnadler(this);
		h.sendEmptyMessageDelayed(what, delayMillis);
	}

	public final void sendUiMessage(int what) {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(this);
		}
		h.sendEmptyMessage(what);
	}

	public final Message obtainMessage(int what) {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(this);
		}
		return h.obtainMessage(what);
	}

	public final Message obtainMessage() {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(this);
		}
		return h.obtainMessage();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs after super.onDestroy, and any exception is printed instead of rethrown so
		// the activity still finishes tearing down.
		try {
			// 清理缓存
			clearCache();
			// 释放消息处理器
			onDestroyUiHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
