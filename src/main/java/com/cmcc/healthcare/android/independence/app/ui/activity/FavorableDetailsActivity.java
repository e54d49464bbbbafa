/*
 * Shows either a web page or a full-screen activity poster, chosen by exact string match on the
 * "flag" extra of the starting Intent. For product and about-us flags, onCreate sets the title,
 * hides the image button and loads a page under StaticField.HOST_HTML through HttpClient.toHost
 * into the WebView. For poster flags it instead sets a drawable background on the root layout,
 * hides the WebView and may wire the image button to navigate elsewhere. Flags "13", "4" and "20"
 * check the login status first and start SignInActivity for a result when logged out. A flag that
 * matches no branch leaves the layout as inflated.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independences.R;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;

/**
 * 优惠活动详情
 */
public class FavorableDetailsActivity extends Activity {
	/**
	 * 标题
	 */
	private TextView title;
	/**
	 * 左上角按钮
	 */
	private Button mBtnBack;
	/**
	 * Starts as "0" but is always overwritten in onCreate by the Intent extra; every branch below
	 * compares it by exact string.
	 */
	private String flag = "0";
	/**
	 * Application
	 */
	AppContext appContext;
	/**
	 * Used only by the web-page branches; the poster branches hide it so the layout background
	 * shows through.
	 */
	private WebView webView;
	/**
	 * 整个页面背景
	 */
	private RelativeLayout rl;
	/**
	 * 按钮
	 */
	private ImageView img1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorable_details);
		appContext = (AppContext) getApplicationContext();
		title = (TextView) findViewById(R.id.title_middle_tv);
		// The extra chooses the branch, e.g. "aboutUs" loads /h5/about.html with the title 关于我们,
		// while "3" shows a poster only.
		flag = getIntent().getStringExtra("flag");
		rl=(RelativeLayout) findViewById(R.id.rl_favorable);
		// 返回
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The image button drawn over a poster; it is hidden in every web-page branch and given
		// the btn_leadup drawable in the action poster branches.
		img1 = (ImageView) findViewById(com.example.test3.R.id.imageView1);
		webView = (WebView) findViewById(R.id.web_view);
		// Flags "0", "1" and "2" share the title 商品详细 and differ only in the static page they
		// load.
		if (flag.equals("0")) {
			title.setText("商品详细");
			img1.setVisibility( View.GONE );
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML
					+ "/html/static/goodsDzxyj.html"));

		} else if (flag.equals("aboutUs")) {
			title.setText("关于我们");
			img1.setVisibility( View.GONE );
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/h5/about.html"));

		} else if (flag.equals("1")) {
			title.setText("商品详细");
			img1.setVisibility( View.GONE );
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML
					+ "/html/static/healthGoods.html"));

		} else if (flag.equals("2")) {
			title.setText("商品详细");
			img1.setVisibility( View.GONE );
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/goodsXt.html"));

		}else if (flag.equals("13")) {//幸运抽奖
			title.setText("活动详情");
			rl.setBackground( getResources().getDrawable( R.drawable.img_activity_detail00 ) );
			img1.setImageDrawable( getResources().getDrawable( R.drawable.btn_leadup ) );
			img1.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!appContext.isUserLoginStatus()) {
						Intent signIntent = new Intent(
								FavorableDetailsActivity.this,
								SignInActivity.class);
						// This uses request code ME_SIGNiN_RESULT_CODE. The finish() below still runs, so this page
						// closes whether or not login follows.
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					} else {
						//跳开html5
						Intent intent = new Intent( getApplicationContext(),AppWebViewNewsBack.class );
						// The draw page URL carries the current user uid as the useruid query
						// value, so it is only built on the logged-in path.
						intent.putExtra( "h5_url", StaticField.HOST_HTML+"/h5/choujiang/choujiang.html?useruid="+appContext.getUserUid() );
						startActivity( intent );
					}
					// Runs after either path, so this page closes once the button is tapped.
					finish();
				}
			} );
			webView.setVisibility(View.GONE);
			
		}else if(flag.equals("3")){
			// A poster with no action: both the button and the WebView are hidden.
			title.setText("活动详情");
			rl.setBackgroundResource(R.drawable.img_activity_detail01);
			img1.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		}
		//积分抽奖
		else if(flag.equals("4")){
			title.setText("活动详情");
			rl.setBackgroundResource(R.drawable.img_activity_detail02);
			img1.setImageDrawable( getResources().getDrawable( R.drawable.btn_leadup ) );
			// The points poster: a logged-in user goes to IntegralActivity, anyone else goes to
			// sign-in; the page closes either way.
			img1.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!appContext.isUserLoginStatus()) {
						Intent signIntent = new Intent(
								FavorableDetailsActivity.this,
								SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					} else {
						Intent intent = new Intent( FavorableDetailsActivity.this,IntegralActivity.class );
						startActivity( intent );
					}
					finish();
				}
			} );
			webView.setVisibility(View.GONE);
		}
		//在线商城
		else if(flag.equals("5")){
			title.setText("活动详情");
			rl.setBackgroundResource(R.drawable.img_activity_detail03);
			img1.setImageDrawable( getResources().getDrawable( R.drawable.btn_leadup ) );
			img1.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The online-shop poster needs no login: it opens FindSecondFavorableActivity,
					// passing the value "4" as its own flag extra.
					Intent shangchengIntent = new Intent( getApplicationContext(),FindSecondFavorableActivity.class );
					shangchengIntent.putExtra( "flag", "4" );
					startActivity( shangchengIntent );
					finish();
				}
			} );
			webView.setVisibility(View.GONE);
		}else if(flag.equals("20")){
			title.setText("活动详情");
			rl.setBackgroundResource(R.drawable.img_activity_detail04);
			img1.setImageDrawable( getResources().getDrawable( R.drawable.btn_leadup ) );
			img1.setOnClickListener( new View.OnClickListener() {
				
				// Same targets as flag "4", but there is no finish() here, so this page stays open
				// behind the next screen.
				@Override
				public void onClick(View v) {
					if (!appContext.isUserLoginStatus()) {
						Intent signIntent = new Intent(
								getApplicationContext(),
								SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					} else {
						Intent intent = new Intent( getApplicationContext(),IntegralActivity.class );
						startActivity( intent );
					}
					
				}
			} );
			webView.setVisibility(View.GONE);
		}	
		//商城
		else if(flag.equals("10")){
			// Flags "10" and "7" load the same healthGoods2 page, and "11" and "8" load the same
			// oldGoods page; only their titles differ.
			title.setText("商品详情");
			img1.setVisibility(View.GONE);
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/healthGoods2.html"));

		}else if(flag.equals("11")){
			title.setText("商品详情");
			img1.setVisibility(View.GONE);
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/oldGoods.html"));

		}else if(flag.equals("6")){
			title.setText("健康商城详情");
			img1.setVisibility(View.GONE);
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/oldSoldier.html"));

		}else if(flag.equals("7")){
			title.setText("健康商城详情");
			img1.setVisibility(View.GONE);
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/healthGoods2.html"));

		}else if(flag.equals("8")){
			title.setText("健康商城详情");
			img1.setVisibility(View.GONE);
			webView.loadUrl(HttpClient.toHost(StaticField.HOST_HTML + "/html/static/oldGoods.html"));

		}
	}
}
