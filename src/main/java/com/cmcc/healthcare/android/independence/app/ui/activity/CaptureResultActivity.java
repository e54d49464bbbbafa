/*
 * Shows a scan result passed in the "result" extra. If ValidationUtil accepts it as a URL, the
 * page loads in the WebView and the text view is hidden; otherwise the raw text stays visible. The
 * back button finishes the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.utils.ValidationUtil;
import com.cmcc.healthcare.android.independences.R;

public class CaptureResultActivity extends Activity {
	private Button mBtnBack;
	private TextView title;
	private TextView content;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_result);
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		content = (TextView) findViewById(com.example.test3.R.id.content);
		content.setText(result);
		webView=(WebView) findViewById(R.id.webView);
		
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.scan_title));
		mBtnBack=(Button) findViewById(R.id.title_left_button);
		
		
		// The first URL is loaded before the WebViewClient is set below; only later navigations
		// from inside the page go through the override.
		if(ValidationUtil.isUrl(result)){
			webView.loadUrl(result);
			
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
		}
		
		webView.getSettings();
		webView.setWebViewClient(new WebViewClient(){
			// Loading the URL here and returning true keeps tapped links inside this WebView
			// instead of handing them to an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  view.loadUrl(url);
				  return true;
				 }
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {//返回
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
