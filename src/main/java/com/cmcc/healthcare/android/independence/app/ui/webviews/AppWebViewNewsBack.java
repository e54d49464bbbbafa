/*
 * Shows an H5 page in a WebView and lets page scripts call back into the activity through a bridge
 * registered as "demo". onCreate clears cookies, takes the start address from the "h5_url" extra,
 * configures the WebView and then calls isNoNetwork, which either loads the page or shows the
 * offline panel. Bridge calls can close the screen, open sharing or start sign-in. Sign-in results
 * come back through onActivityResult, which reloads the page or calls chunyu again. Links stay
 * inside the WebView only when their host matches the start page or the app's HTML host.
 */
package com.cmcc.healthcare.android.independence.app.ui.webviews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.IntegralActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.ShareWindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.Getkey;
import com.cmcc.healthcare.android.independence.app.utils.ScreenShot;
import com.cmcc.healthcare.android.independences.R;

import java.lang.reflect.InvocationTargetException;

public class AppWebViewNewsBack extends BaseActivity {

	private WebView webview = null;
	private String urls;
	String userId;
	private String title;
	private TextView common_title_middle_tv;
	private LoadingDialog loading;
	AppContext appContext;
	String payFlag="0";
	private ImageView btn_reload;
	private RelativeLayout no_network;
	private RelativeLayout top;
	/**
	 * Set by login() from the page and read in onActivityResult, so the same page can be reopened
	 * after a successful sign-in.
	 */
	private String reloadUrl = "";
	private Button mBtnBack;
	
	private String url = "http://health.example/portal/";
	String tips;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_news_back);
		
		// Every launch drops session and persistent cookies, so the WebView starts with no earlier
		// login state.
		CookieManager cm = CookieManager.getInstance();
        cm.removeSessionCookie();
        cm.removeAllCookie();

		appContext = (AppContext) getApplication();
			
		Intent intent = getIntent();

		Bundle data = intent.getExtras();

		// urls is assigned only when extras exist; a bundle without "h5_url" falls back to the
		// portal address in url.
		if (data != null) {
			urls = data.getString("h5_url",url);
		}
		
		loading = new LoadingDialog(this);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		btn_reload = (ImageView) findViewById(R.id.btn_reload);
		top = (RelativeLayout) findViewById(R.id.sign_up_activity_title);
		common_title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts reach this activity's @JavascriptInterface methods as window.demo, e.g.
		// demo.closeWebview().
		webview.addJavascriptInterface(this, "demo");
		webview.setWebViewClient(new HelloWebViewClient());
		loading.show();
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity progress runs from 0 to 10000, so a WebView percentage is scaled by
				// 100; 40 becomes 4000.
				AppWebViewNewsBack.this.setProgress(progress * 100);
				if (progress >= 40) {
					// Each callback at 40 or above starts a thread that posts message 2. The
					// handler then dismisses the loading dialog on the thread that created it, so
					// several such messages can arrive during one load.
					new Thread(new Runnable() {
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}).start();
					setTitle(com.cmcc.healthcare.R.string.app_name);
				}
			}
			
			// Replaces the JavaScript alert with a dialog the user can't cancel. Returning true
			// marks the alert as handled, and result.confirm() on OK lets the page script
			// continue.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				AlertDialog.Builder b2 = new AlertDialog.Builder(
						AppWebViewNewsBack.this).setTitle(title)
						.setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});

				b2.setCancelable(false);
				b2.create();
				b2.show();
				return true;
			};
		});

		WebSettings s = webview.getSettings();
		s.setJavaScriptEnabled(true);
		// 开启 database storage API 功能
		s.setDatabaseEnabled(true);

		// Calls the WebView's onPause and then onResume through reflection. Any of the four
		// reflective failures is only printed, and setup carries on.
		try {
			webview.getClass()
					.getMethod("onPause")
					.invoke(webview, (Object[]) null);
			webview.getClass()
					.getMethod("onResume")
					.invoke(webview, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		isNoNetwork();
		btn_reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webview.setVisibility(View.VISIBLE); 
				no_network.setVisibility(View.GONE);
				isNoNetwork();
			}
		});
	}
	
	@JavascriptInterface
	public void closeWebview(){
		finish();
	}
	
	@JavascriptInterface
	public void login(String urls){
		reloadUrl = urls;
		Intent signIntent = new Intent(AppWebViewNewsBack.this,SignInActivity.class);
		startActivityForResult(signIntent,ActivityRequestCode.WEBVIEW_LOGIN_CODE);
	}
	
	/**
	 * With an active or connecting network, the start page is loaded through HttpClient.toHost.
	 * Otherwise the title bar is shown, the WebView is hidden behind the offline panel and a toast
	 * is shown.
	 */
	private void isNoNetwork(){
		if(isNetworkConnected()){
			webview.loadUrl(HttpClient.toHost(urls));
			top.setVisibility(View.GONE);
		}else{
			loading.dismiss();
			top.setVisibility(View.VISIBLE);
			common_title_middle_tv.setText(title);
	    	webview.setVisibility(View.GONE); 
	    	no_network.setVisibility(View.VISIBLE); 
	    	Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Login for the page reloads reloadUrl. The sign-in started by chunyu calls chunyu again
		// so that it re-checks login state. Any other request code is ignored.
		switch (arg0) {
		case ActivityRequestCode.WEBVIEW_LOGIN_CODE:
			// 登录成功后重新打开页面交来的地址（登录页被取消时 data 为空）
			if (data != null && "true".equals(data.getStringExtra("loginResult"))) {
				webview.loadUrl(HttpClient.toHost(reloadUrl));
			}
			break;
		case ActivityRequestCode.ME_SIGNiN_RESULT_CODE:
			if (data != null && "true".equals(data.getStringExtra("loginResult"))) {
				chunyu();
			}
			break;
		}
	}
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo ni = cm.getActiveNetworkInfo();  
        return ni != null && ni.isConnectedOrConnecting();  
    }
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Trusted hosts are the start page's host and the host of StaticField.HOST_HTML,
			// compared ignoring case. Links to either load in this WebView. Any other link,
			// including one without a host, goes to an external ACTION_VIEW handler. Returning
			// true means the WebView never follows a link by itself.
			String start = HttpClient.toHost(urls);
			String trustedHost = start == null ? null : Uri.parse(start).getHost();
			String appHost = Uri.parse(HttpClient.toHost(StaticField.HOST_HTML + "/")).getHost();
			String host = Uri.parse(url).getHost();
			if (host != null && (host.equalsIgnoreCase(trustedHost) || host.equalsIgnoreCase(appHost))) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
	
	@JavascriptInterface
	public void shareDialog(String shareFlag,String title,String url,String content){
		String path = "";
		// Flag "1" takes a screenshot first and sends its path along; for any other flag, path
		// stays empty.
		if (shareFlag.equals("1")) {
			ScreenShot screenShot = new ScreenShot(AppWebViewNewsBack.this);
			path = screenShot.screenShotUrl();
		}	
		Intent intent = new Intent(AppWebViewNewsBack.this,ShareWindowActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("shareFlag", shareFlag);
		intent.putExtra("path", path);
		intent.putExtra("content", content);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void shareDialog(String shareFlag,String title,String url){
		String path = "";
		if (shareFlag.equals("1")) {
			ScreenShot screenShot = new ScreenShot(AppWebViewNewsBack.this);
			path = screenShot.screenShotUrl();
		}	
		Intent intent = new Intent(AppWebViewNewsBack.this,ShareWindowActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("shareFlag", shareFlag);
		intent.putExtra("path", path);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void chunyu(){
		// Without a logged-in user, this opens sign-in with ME_SIGNiN_RESULT_CODE. With one, it
		// passes the user id and the current millisecond timestamp to Getkey.spring, and puts the
		// returned key, the id and the timestamp in the query of the page opened in AppWebView1.
		if (!appContext.isUserLoginStatus()) {
			Intent signIntent = new Intent(this, SignInActivity.class);
			startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
		} else {
			String time = String.valueOf(System.currentTimeMillis());
			String appkey = Getkey.spring(appContext.getUserUid(), time);
			Intent intent = new Intent(AppWebViewNewsBack.this,AppWebView1.class);
			intent.putExtra("urls", "http://www.chunyuyisheng.com/ehr/ask_service/?app_key="+appkey+"&user_id="+appContext.getUserUid()+"&timestamp="+time);
			intent.putExtra("title", getString(R.string.common_doc_question));
			intent.putExtra("flag", "1");
			startActivity(intent);
		}	
	}
	
	@JavascriptInterface
	public void baoXiang(){
		openActivity(IntegralActivity.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back first steps through WebView history; only when there is none does the key get
		// default activity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}
	
	/**
	 * Message 1 dismisses the loader and shows the bundled error page; message 2 only dismisses
	 * the loader.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading.dismiss();
				webview.loadUrl("file:///android_asset/erreopage.html");// 加载错误页面
				break;
			case 2:
				loading.dismiss();
				break;
			}
		}
	};
}
