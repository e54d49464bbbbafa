/*
 * Shows the registration notice page: it sets the title text, loads a bundled HTML asset into a
 * WebView with JavaScript enabled and UTF-8 as the default encoding, and makes the title bar's
 * left button act as back.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 * 注册须知Activity
 *
 */
public class RegistrationInstructionsActivity extends BaseActivity {
	WebView wView;
	TextView textViewTitle;
	String ret = "";
	private Button btnBack;
	/**
	 * layout中绑定account_register_instructions布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register_instructions);
		textViewTitle = (TextView) findViewById(R.id.title_middle_tv);
		textViewTitle.setText("注册须知");
		wView = (WebView) findViewById(R.id.webView1);
		WebSettings settings =wView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		wView.loadUrl("file:///android_asset/register3.htm");
        // A software layer with background color 0, a fully transparent ARGB value, lets the page
        // draw over the layout's own background.
        wView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		wView.setBackgroundColor(0);
		btnBack=(Button) findViewById(R.id.title_left_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to onBackPressed so this button behaves the same as the system back
				// key.
				onBackPressed();
			}
		});
	}
}
