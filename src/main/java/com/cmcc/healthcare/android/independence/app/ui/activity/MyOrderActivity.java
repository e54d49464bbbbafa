/*
 * Static "my orders" screen that only sets its title text and closes when the title bar's left
 * button is tapped.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 * @description 我的订单
 */
public class MyOrderActivity extends BaseActivity{

	private TextView title;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		title = (TextView)findViewById(R.id.title_middle_tv);
		title.setText("我的订单");
		mBtnBack = (Button)findViewById(R.id.title_left_button);
		// The left title button is the only control wired up here; tapping it finishes the
		// activity.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyOrderActivity.this.finish();
			}
		});
	}
}
