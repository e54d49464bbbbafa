/*
 * Shows the user's health charts in an embedded WebView. onCreateView enables JavaScript, attaches
 * view and chrome clients, and loads the chart page for the current user id, passing the URL
 * through HttpClient.toHost.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independences.R;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;

public class HealthDataFragment extends BaseFragment implements View.OnClickListener{
	private View rootView;
	private AppContext appContext;
	private WebView webview = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.health_data_fragment, null);
		appContext = (AppContext) getActivity().getApplicationContext();
		webview = (WebView) rootView.findViewById(R.id.webView);
		//WebView加载web资源
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient(){
		    });
		
		// The URL is HOST_HTML + "/h5/chart.html?userid=" + the user's uid, then passed to
		// HttpClient.toHost before loading.
		webview.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/h5/chart.html?userid=" + appContext.getUserUid()));
		return rootView;
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
