/*
 * Shows a share chooser built from the title, url, shareFlag, path and content Intent extras. The
 * two WeixinShared rows build a sharer from those values, call regToWx, then call shareToFriend or
 * share; the other two rows only show a toast. Every choice closes the window, and so does any
 * touch its views leave unhandled.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.listener.WeixinShared;
import com.cmcc.healthcare.android.independences.R;

public class ShareWindowActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout pengyouquan;
	private LinearLayout weixin;
	private ImageView qinyouquan;
	private ImageView jiatingquan;
	private String url;
	private String title;
	private String shareFlag;
	private String path;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_window);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		shareFlag = intent.getStringExtra("shareFlag");
		path = intent.getStringExtra("path");
		content =intent.getStringExtra("content");
		initView();
	}
	
	private void initView() {
		pengyouquan = (LinearLayout) findViewById(R.id.pengyouquan);
		weixin = (LinearLayout) findViewById(R.id.weixin);
		qinyouquan = (ImageView) findViewById(R.id.qinyouquan);
		jiatingquan = (ImageView) findViewById(R.id.jiatingquan);
		
		pengyouquan.setOnClickListener(this);
		weixin.setOnClickListener(this);
		qinyouquan.setOnClickListener(this);
		jiatingquan.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Each row makes a fresh WeixinShared and registers it before sharing; finish() follows
		// the share call at once.
		case R.id.weixin:
			WeixinShared weixinSharedFriend = new WeixinShared(this,shareFlag, title, url,path,content);
			weixinSharedFriend.regToWx();
			weixinSharedFriend.shareToFriend();
			finish();
			break;
		case R.id.pengyouquan:
			WeixinShared weixinShared = new WeixinShared(this,shareFlag, title, url,path,content);
			weixinShared.regToWx();
			weixinShared.share();
			finish();
			break;
		case R.id.qinyouquan:
			showToast("亲友圈");
			finish();
			break;
		case R.id.jiatingquan:
			showToast("家庭圈");
			finish();
			break;
		}
	}

	// 触屏监听：点击空白处关闭分享框
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// Activity.onTouchEvent receives only touches that no view consumed, so taps on the
			// four rows never arrive here; any other press closes the window, and returning true
			// marks the event handled.
			finish();
		return true;
	}
	
	/**
	 * Both exit methods only close the window; the View argument is not read.
	 */
	public void exitbutton1(View v) {
		this.finish();
	}
	
	public void exitbutton0(View v) {
		this.finish();
	}
}
