package com.cmcc.healthcare.android.independence.app.ui.webviews;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

/**
 * 第三方H5页面：与AppWebViewNewsBack相同，页面地址在extra "urls"，标题在"title"
 */
public class AppWebView1 extends AppWebViewNewsBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.hasExtra("urls")) {
			intent.putExtra("h5_url", intent.getStringExtra("urls").trim());
		}
		super.onCreate(savedInstanceState);
		String title = intent.getStringExtra("title");
		TextView titleView = (TextView) findViewById(R.id.title_middle_tv);
		if (title != null && titleView != null) {
			titleView.setText(title);
		}
	}
}
