/*
 * Builds an invitation text with the invitation code stored in preferences at login, and shows it
 * with an explanation. The send button passes the text to the system's SMS app.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 * 短信邀请：邀请说明和带邀请码(登录时保存的InvitationCode)的短信，发送交给系统的短信
 */
public class InviteNoteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String message = "我在用和健康，真是不错！你快来下载试试吧，记得输入我的邀请码："
				+ ((AppContext) getApplication()).preferences.getString(StaticField.LOGIN_INVITATION_CODE, "");
		LinearLayout layout = titledLayout("短信邀请");
		TextView note = new TextView(this);
		note.setText("把你的邀请码分享给好友，好友注册时填写邀请码，你和好友都可获得积分。");
		layout.addView(note);
		TextView text = new TextView(this);
		text.setText(message);
		layout.addView(text);
		Button send = new Button(this);
		send.setId(R.id.btn_submit);
		send.setText("发送短信");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "smsto:" URI names no recipient, so the user chooses one in the SMS app;
				// "sms_body" fills in the text.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", message);
				startActivity(sms);
			}
		});
		layout.addView(send);
		setContentView(layout);
	}
}
