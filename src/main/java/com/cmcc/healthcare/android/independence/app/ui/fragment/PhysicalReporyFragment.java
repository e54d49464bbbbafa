/*
 * Shows a web report page for the signed-in user in an embedded WebView with JavaScript enabled.
 * onCreateView does all the work: it inflates the layout, takes the user id from the application
 * context, and loads the page with that id as a query parameter, while clicks are ignored.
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

public class PhysicalReporyFragment extends BaseFragment implements View.OnClickListener {
	private AppContext appContext;    
	private View rootView;  
	private WebView webview=null;
	 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.health_data_fragment, null);

	    appContext = (AppContext) getActivity().getApplicationContext();

		webview=(WebView)rootView.findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		
		// A default WebViewClient makes links open inside this WebView instead of handing them to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient(){
		});
		// The path is relative to StaticField.HOST_HTML and goes through HttpClient.toHost before
		// it is loaded.
		webview.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/h5/report.html?userid=" + appContext.getUserUid()));
		
		return rootView;
	}

	@Override
	public void onClick(View v) {		
	}

	
	
}
