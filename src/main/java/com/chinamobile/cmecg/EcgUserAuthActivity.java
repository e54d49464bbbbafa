/*
 * Shows a license page in a WebView and lets the user either refuse, which closes the screen, or
 * agree, which passes this activity to the EcgCtronller singleton's getUserDataInfo.
 */
package com.chinamobile.cmecg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.utils.Utils;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;

public class EcgUserAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at runtime through Utils.getIdByName
		// instead of generated R constants.
		setContentView(Utils.getIdByName(this, "hwyl_activity_user_auth", "layout"));
		WebView mWebView = (WebView)findViewById(Utils.getIdByName(this, "webview", "id"));
		mWebView.loadUrl(HttpClient.toHost("http://portal.example:29205/portalCMS/r/cms/www/vendor/license.html"));
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	/**
	 * 拒绝授权
	 */
	public void rejectAuth(View v) {
		this.finish();
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick attribute needs.
	 */
	public void agreeAuth(View v) {
		EcgCtronller ecgCtroller = EcgCtronller.getEcgCtroller();
		ecgCtroller.getUserDataInfo(EcgUserAuthActivity.this);
	}

}
