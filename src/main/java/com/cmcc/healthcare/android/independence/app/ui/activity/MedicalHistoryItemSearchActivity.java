/*
 * Shows a keyword passed in by the caller, plus three rows that each open DirectBrowser for that
 * keyword with a different source tag: "BDBK", "HDBK" or "MYZX". The keyword must arrive inside a
 * Bundle extra named "key", under "keywords". It is read in onCreate before initViews, which
 * displays it. The title bar's right button has blank text and is disabled, so only the left
 * button, which closes the screen, responds.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.DirectBrowser;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independences.R;

/**
 * 搜索助手
 * 
 */
public class MedicalHistoryItemSearchActivity extends BaseActivity implements View.OnClickListener,TitleActionBar.TitleActionBarListener{

	TextView mKeyWord;
	RelativeLayout mBDBK,mHDBK,mMYZX;
	
	
	/**
	 * Null until onCreate fills it; every row click passes this same value and differs only in its
	 * tag.
	 */
	String keyword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_search_activity);
		keyword = this.getIntent().getExtras().getBundle("key").getString("keywords");
		initViews();
	}

	void initViews() {
		TitleActionBar titleActionBar = (TitleActionBar) findViewById(R.id.title_action_bar);
		titleActionBar.setTitleActionBar(1, null, 0, "搜索助手", " ");
		titleActionBar.setRightButtonClickable(false);
		titleActionBar.setTitleActionBarListener(this);

		mKeyWord = (TextView) findViewById(R.id.key_words);
		mKeyWord.setText(keyword);
		mBDBK = (RelativeLayout) findViewById(R.id.baidubaike_rl);
		mHDBK = (RelativeLayout) findViewById(R.id.hudongbaike_rl);
		mMYZX = (RelativeLayout) findViewById(R.id.myzx_rl);
		mBDBK.setOnClickListener(this);
		mHDBK.setOnClickListener(this);
		mMYZX.setOnClickListener(this);
	}

	@Override
	public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
		switch (btn) {
		case LEFT:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.baidubaike_rl:
			DirectBrowser.startBrowser(this, keyword, "BDBK");
			break;
		case R.id.hudongbaike_rl:
			DirectBrowser.startBrowser(this, keyword, "HDBK");
			break;
		case R.id.myzx_rl:
			DirectBrowser.startBrowser(this, keyword, "MYZX");
			break;
	
		default:
			break;
		}

	}
}
