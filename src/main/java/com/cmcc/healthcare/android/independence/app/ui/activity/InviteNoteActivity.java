package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;

/**
 * 邀请说明
 */
public class InviteNoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("邀请说明");
		title.setTextSize(20);
		layout.addView(title);
		TextView note = new TextView(this);
		note.setText("把你的邀请码分享给好友，好友注册时填写邀请码，你和好友都可获得积分。");
		layout.addView(note);
		setContentView(layout);
	}
}
