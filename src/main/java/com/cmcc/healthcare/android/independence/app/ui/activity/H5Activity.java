/*
 * Hosts a Cordova web view under a title bar and loads a page given by the launching intent.
 * onCreate reads the "h5_title" and "h5_url" extras, then calls init, which builds the web view
 * and calls the overridden createViews. createViews stacks the inflated title bar above the web
 * view in a vertical LinearLayout and shows titleStr as the title. Tapping the title bar's middle
 * area finishes the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independences.R;

import org.apache.cordova.CordovaActivity;

/**
 * 带标题栏的页面，加载第三方网页
 */
public class H5Activity extends CordovaActivity {
	private LoadingDialog loading;
	String titleStr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // titleStr is read before init because createViews, reached through init, sets it as the
        // title text.
        titleStr = intent.getStringExtra("h5_title");
        String launchUrl = intent.getStringExtra("h5_url");

        loading = new LoadingDialog(this);
        super.init();
        // The page is loaded only after init, since loading needs the web view that init creates.
        loadUrl(HttpClient.toHost(launchUrl));
	}
	
	@Override
	protected void createViews() {
		RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.title_of_third_h5, null);
		// The title bar fills the width at the title_height dimension; the web view added below it
		// takes the remaining height.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.title_height));
		relativeLayout.setLayoutParams(params1);
		
		LinearLayout parentView = new LinearLayout(this);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		parentView.addView(relativeLayout);
		
		appView.getView().setId(100);
		appView.getView().setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		parentView.addView(appView.getView());
		
		setContentView(parentView);
		// Applied only when the Cordova preferences define BackgroundColor, so otherwise the web
		// view keeps its default background.
		if (preferences.contains("BackgroundColor")) {
            int bgColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(bgColor);
        }
        appView.getView().requestFocusFromTouch();
        findViewById(R.id.title_middle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				H5Activity.this.finish();
			}
		});
        TextView title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(titleStr);
        
        ((WebView) appView.getEngine().getView()).getSettings().setUseWideViewPort(true);
        ((WebView) appView.getEngine().getView()).getSettings().setDefaultTextEncodingName("utf-8");
        
	}

}
