/*
 * Activity that shows an H5 page in a WebView, with the address read from the "h5_url" extra and
 * passed through HttpClient.toHost before loading. A loading dialog is shown in onCreate and
 * dismissed by the WebViewClient when a page finishes. When the page asks for a custom view, as
 * with full-screen HTML5 video, the chrome client hides the WebView, moves that view into the
 * full_screen frame and switches to landscape full screen; the back key or onHideCustomView
 * reverses this, and both share customViewCallback. Page script reaches shareDialog and
 * closeWebview through the object registered as "demo".
 */
package com.cmcc.healthcare.android.independence.app.ui.webviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.ui.activity.ShareWindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.ScreenShot;
import com.cmcc.healthcare.android.independences.R;

@SuppressLint("SetJavaScriptEnabled")
public class VideoWebView extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView title;
    private FrameLayout video;
    /**
     * Set only while a custom view is shown, and cleared before it is invoked, so the hide
     * callback runs at most once per shown view.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Stays null when the intent carries no extras or no "h5_url" entry.
     */
    private String urls;
    private Button mBtnBack;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.video_activity);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // intiview must run first because it fills urls and webView, both of which LoadUrl uses.
        intiview();
        LoadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    //WebView 切换到非页面时暂停js 相关
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * 获取组件，添加监听事件
     */
    private void intiview() {
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            urls = b.getString("h5_url", null);
        }
        webView = (WebView) findViewById(R.id.webview);
        video = (FrameLayout) findViewById(R.id.full_screen);
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * 加载连接
     */
    private void LoadUrl() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Registered before loadUrl so the first page can already call demo.shareDialog and
        // demo.closeWebview; only the methods marked @JavascriptInterface are exposed to the page.
        webView.addJavascriptInterface(this, "demo");

        webView.setWebChromeClient(new DefaultWebChromeClient());

        webView.getSettings().setLoadWithOverviewMode(true);
        // Every load goes to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(HttpClient.toHost(urls));
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 退出全屏模式
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the full-screen bit and keeps every other window flag as it was.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 是否是全屏
                if (VideoWebView.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (customViewCallback != null) {
                        WebChromeClient.CustomViewCallback callback = customViewCallback;
                        // Cleared before onCustomViewHidden so that, if the WebView answers by
                        // calling onHideCustomView, that handler finds null and does not invoke
                        // the callback a second time.
                        customViewCallback = null;
                        callback.onCustomViewHidden();
                    }
                    video.removeAllViews();
                    webView.setVisibility(View.VISIBLE);
                    VideoWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // 设置竖屏显示
                    quitFullScreen();
                    // 退出全屏显示
                } else {
                    // Outside full screen, back walks the WebView history and closes the activity
                    // only when no history is left.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                // Other keys return false without calling super.onKeyDown, so this activity does
                // not handle them.
                return false;
        }
        // True marks the back key as consumed in both branches.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    private class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customViewCallback = callback;
            // The WebView is hidden so that only the supplied video view is visible, inside the
            // full_screen frame.
            webView.setVisibility(View.GONE);
            video.addView(view);
            VideoWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 设置横屏显示
            setFullScreen();
            // 设置全屏显示

        }

        @Override
        public void onHideCustomView() {
            if (customViewCallback != null) {
                CustomViewCallback callback = customViewCallback;
                customViewCallback = null;
                callback.onCustomViewHidden();
            }
            video.removeAllViews();
            VideoWebView.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 设置竖屏显示
            quitFullScreen();
            // 退出全屏显示
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps navigation inside this WebView instead of handing links to another app.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for each finished page, including later navigations, although the dialog is
            // shown only once, in onCreate.
            loadingDialog.dismiss();
        }

    }

    /**
     * Called from page JavaScript rather than on the UI thread. With shareFlag "1" a screenshot is
     * taken first and its path is passed on; any other flag sends an empty path. All values go to
     * ShareWindowActivity as extras.
     */
    @JavascriptInterface
    public void shareDialog(String shareFlag, String title, String url, String content) {
        String path = "";
        if (shareFlag.equals("1")) {
            ScreenShot screenShot = new ScreenShot(VideoWebView.this);
            path = screenShot.screenShotUrl();
        }
        Intent intent = new Intent(this, ShareWindowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareFlag", shareFlag);
        intent.putExtra("path", path);
        intent.putExtra("content", content);
        startActivity(intent);
    }


    /**
     * Three-argument variant for pages that pass no content; it builds the same intent without the
     * "content" extra.
     */
    @JavascriptInterface
    public void shareDialog(String shareFlag, String title, String url) {
        String path = "";
        if (shareFlag.equals("1")) {
            ScreenShot screenShot = new ScreenShot(VideoWebView.this);
            path = screenShot.screenShotUrl();
        }
        Intent intent = new Intent(this, ShareWindowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareFlag", shareFlag);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @JavascriptInterface
    public void closeWebview() {
        finish();
    }

}
