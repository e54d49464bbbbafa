/*
 * Opens the parent screen with its "flag" extra fixed to "3".
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;

/**
 * 热门活动：即FindSecondFavorableActivity的“热门活动”(flag 3)
 */
public class HuodongActivity extends FindSecondFavorableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, because the parent reads the flag while it builds the screen.
		getIntent().putExtra("flag", "3");
		super.onCreate(savedInstanceState);
	}
}
