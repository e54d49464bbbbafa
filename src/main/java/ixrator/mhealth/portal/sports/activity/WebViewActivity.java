/*
 * Shows a web page in a full-screen WebView. The title comes from the "title" extra, and the page
 * is the "UserInfo" extra after it passes through HttpClient.toHost.
 */
package ixrator.mhealth.portal.sports.activity;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：extra "UserInfo"为地址，"title"为标题
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(HttpClient.toHost(getIntent().getStringExtra("UserInfo")));
    }
}
