/*
 * Shows a chart or report web page for the current user in a WebView and lets that page call back
 * into the activity. The "flag" extra picks the page; both pages are built from
 * StaticField.HOST_HTML with the user id as a query parameter and pass through HttpClient.toHost.
 * Page scripts see the activity under the name "demo" and can close the screen or open
 * ShareWindowActivity, optionally with a screenshot. Links stay in the WebView only when their
 * scheme, host and port match HOST_HTML; other links go to whatever app handles them.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.ScreenShot;
import com.cmcc.healthcare.android.independences.R;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;

public class LoadReportDataFragmentActivity extends BaseActivity {

    private WebView webview = null;
    private AppContext appContext;

    /**
     * Overwritten in onCreate by the "flag" extra.
     */
    private String flag = "1"; //1：chart.html 其他：report.html

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_report_data_fragment_activity);

        this.flag = getIntent().getStringExtra("flag");

        this.appContext = (AppContext) getApplicationContext();

        webview = (WebView) findViewById(R.id.webView);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(this, "demo");
        webview.setWebViewClient(new HelloWebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Example: flag "1" loads HOST_HTML + "/h5/chart.html?userid=" followed by the uid; "2" or
        // any other value loads report.html with the same parameter.
        if(flag.equals("1")){
            webview.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/h5/chart.html?userid=" + appContext.getUserUid()));
        }else{
            webview.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/h5/report.html?userid=" + appContext.getUserUid()));
        }

    }

    @JavascriptInterface
    public void closeWebview() {
        this.finish();
    }

    /**
     * When sharFlag is "1", a screenshot is taken first and its path is passed on; otherwise path
     * stays the empty string. The remark is sent as the "content" extra.
     */
    @JavascriptInterface
    public void shareDialog(String sharFlag, String title, String url, String remark) {
        //screenShot

        String path = "";
        if(sharFlag.equals("1")){
            ScreenShot screenShot = new ScreenShot(this);
            path = screenShot.screenShotUrl();
        }

        Intent intent = new Intent(this, ShareWindowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareFlag", sharFlag);
        intent.putExtra("path", path);
        intent.putExtra("content", remark);
        startActivity(intent);
    }

    /**
     * Same as the four-argument form, but it sends no "content" extra.
     */
    @JavascriptInterface
    public void shareDialog(String sharFlag, String title, String url) {
        //screenShot

        String path = "";
        if(sharFlag.equals("1")){
            ScreenShot screenShot = new ScreenShot(this);
            path = screenShot.screenShotUrl();
        }
        Intent intent = new Intent(this, ShareWindowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareFlag", sharFlag);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(String.valueOf(StaticField.HOST_HTML));
        Uri target = Uri.parse(url);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-origin pages are loaded here explicitly. Because the method returns true below,
            // the WebView never navigates on its own, so this call is what keeps app pages inside
            // it.
            if (isAppPage(url)) {
                view.loadUrl(url);
            } else if (url != null) {
                try {
                    // Other links go to an external viewer; if none is installed, the exception is
                    // swallowed and the click does nothing. A null URL is simply consumed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
            }
            return true;
        }
    }
}
