/*
 * Shows a screen with a fixed title, and the title bar's back button is the only control with a
 * listener; it finishes the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 * 
 *中医问诊
 */
public class ChineseAskListActivtiy extends BaseActivity implements
		View.OnClickListener {
	AppContext appContext;
	private Button mBtnBack;
	private TextView title;
	private RelativeLayout springDoctor, bloodSuger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chinese_ask_list_activity);
		appContext = (AppContext) getApplication();
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("中医问诊");
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);

	
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and only the back button was given this listener, so in practice
		// only that id reaches a case; any other id falls to default and does nothing.
		switch (v.getId()) {
		
		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}
}
