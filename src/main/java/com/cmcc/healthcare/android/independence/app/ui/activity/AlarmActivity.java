/*
 * Shows the text passed in the "alertMessage" extra under a title, and closes when the button is
 * pressed.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;

/**
 * 闹钟响时的提醒(AlarmReceiver打开，extra "alertMessage")
 */
public class AlarmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = titledLayout("提醒");
		TextView message = new TextView(this);
		// A missing extra gives null, which TextView shows as empty text.
		message.setText(getIntent().getStringExtra("alertMessage"));
		layout.addView(message);
		Button ok = new Button(this);
		ok.setText("知道了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
