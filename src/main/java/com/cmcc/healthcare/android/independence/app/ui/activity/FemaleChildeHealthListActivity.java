/*
 * Shows a screen that only sets the activity_persion_settings layout, binding no views and setting
 * no listeners.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 * 女性儿童健康
 */
public class FemaleChildeHealthListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_settings);
	}
}
