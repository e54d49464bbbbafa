/*
 * Shows an advertisement or feature page in a WebView, with a button that opens the linked
 * service. The launching intent supplies adType, which sets the title and whether the image block
 * stays visible, plus skipUrl and imglink paths that get prefixed with the HTML host. Every URL,
 * whether the starting one or a clicked link, goes through loadPage: pages on the HTML host stay
 * in the WebView and anything else goes to another app. Pages can also call back into this
 * activity through a JavaScript bridge named demo.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.GetSessionDataUtil;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AdIntroductionActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnBack;
	private ImageView img;
	private String adType, skipUrl, imglink;
	private AppContext appContext;
	private TextView title, name;
	private RelativeLayout imgRela;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_introduction_activity);
		Intent intent = getIntent();
		adType = intent.getStringExtra("adType");
		skipUrl = StaticField.HOST_HTML + intent.getStringExtra("skipUrl");
		imglink = StaticField.HOST_HTML + intent.getStringExtra("imglink");

		appContext = (AppContext) getApplicationContext();
		title = (TextView) findViewById(R.id.title_middle_tv);
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		webview = (WebView) findViewById(R.id.webview);
		mBtnBack.setOnClickListener(this);

		// Exposes this activity's @JavascriptInterface methods to page scripts as the object demo;
		// the scripts can only reach it because JavaScript is enabled next.
		webview.addJavascriptInterface(this, "demo");
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself, so loadPage alone
				// decides where each link opens.
				loadPage(url);
				return true;
			}
		});

		img = (ImageView) findViewById(R.id.img);
		button = (ImageView) findViewById(com.example.test3.R.id.button);
		button.setOnClickListener(this);
		imgRela = (RelativeLayout) findViewById(R.id.imgRela);

		// Every adType loads the page. "0" keeps the image block, "1" hides it and sets its own
		// title, and any other value only hides it.
		if (adType.equals("0")) {
			loadPage(skipUrl);
		} else if (adType.equals("1")) {
			loadPage(skipUrl);
			imgRela.setVisibility(View.GONE);
			title.setText("每日一练");
		} else {
			loadPage(skipUrl);
			imgRela.setVisibility(View.GONE);
		}
	}

	private void loadPage(String url) {
		if (isHostPage(url)) {
			webview.loadUrl(url);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isHostPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(StaticField.HOST_HTML);
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	private ImageView button;
	private WebView webview;
	private DisplayImageOptions options;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_button) {
			finish();
		} else if (id == com.example.test3.R.id.button) {
			GetSessionDataUtil getSessionDataUtil = new GetSessionDataUtil(this);
			// A signed-out user is sent to sign-in, with a request code so the result comes back
			// to this activity.
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(this, SignInActivity.class);
				startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				// Each adType opens a different service through GetSessionDataUtil; any other
				// value does nothing.
				if (adType.equals("0")) {
					getSessionDataUtil.getSessionData("体检通", "ZSTJ", StaticField.HOST
							+ "/yjxtj/h5.php?m=app&a=index");
				} else if(adType.equals("1")){
					getSessionDataUtil.getSessionData("血糖高管", "XTGG",
							"http://www.xtgg.com/cmcc/index.php/BloodSugar/getUserTokenTest");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes and pauses the WebView along with the activity, so page processing stops while
		// the activity is off screen.
		webview.onResume();
	};

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}

	@JavascriptInterface
	public void playVideos(String url) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		String type = "video/*";
		Uri uri = Uri.parse(url);
		mIntent.setDataAndType(uri, type);
		startActivity(mIntent);
	}

	@JavascriptInterface
	public void fullScreen() {

	}
}
