/*
 * Lists four condition-management rows and a back button. On opening it parses the string resource
 * R.string.result through SlowManageJson and discards the return value. Each row sends a user who
 * is not logged in to SignInActivity. For a logged-in user, two rows open AppWebView1 on a fixed
 * page under the list's title, and the other two do nothing.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.SlowManageJson;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independences.R;

public class SlowDiseaseManageListActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout bloodSuger;
	private RelativeLayout yiSuger;
	private RelativeLayout baidekangXDB;
	private RelativeLayout aihuxin;
	private TextView title;
	private Button mBtnBack;
	private String result;
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slow_disease_manage_list);
		appContext=(AppContext) getApplication();
		
		result = getString(R.string.result);
		SlowManageJson slowManageJson=new SlowManageJson();
		slowManageJson.slowManagerJson(result);
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.common_low_manage));
		bloodSuger = (RelativeLayout) findViewById(R.id.inputLy1);
		yiSuger=(RelativeLayout) findViewById(R.id.inputLyTang);
		baidekangXDB=(RelativeLayout) findViewById(R.id.inputLy_xindian);
		aihuxin=(RelativeLayout) findViewById(R.id.inputLy_aihuxin);
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);
		
		bloodSuger.setOnClickListener(this);
		baidekangXDB.setOnClickListener(this);
		yiSuger.setOnClickListener(this);
		aihuxin.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.title_left_button:

			finish();

			break;
		case R.id.inputLy_aihuxin:
			// Login status is checked on each tap, so a user who signs in and returns gets the
			// page on the next tap.
			if(!appContext.isUserLoginStatus()){
				openActivity(SignInActivity.class);
			}else{
				// The page address goes in the "urls" extra and the header text in "title"; both
				// web rows reuse the list's own title string.
				Intent intent1 = new Intent(this, AppWebView1.class);
				intent1.putExtra("urls", "http://203.0.113.10:8081/endpoint/pageHome.html");
				intent1.putExtra("title", getString(R.string.common_low_manage));
				startActivity(intent1);
			}
			
			break;
		case R.id.inputLyTang:
			// This row and the next act only for users who are not logged in; a logged-in tap
			// leaves the screen unchanged.
			if(!appContext.isUserLoginStatus()){
				openActivity(SignInActivity.class);
			}
			break;
		case R.id.inputLy_xindian:
			if(!appContext.isUserLoginStatus()){
				openActivity(SignInActivity.class);
			}
			break;
		case R.id.inputLy1:
			if(!appContext.isUserLoginStatus()){
				openActivity(SignInActivity.class);
			}else{
				Intent intent1 = new Intent(this, AppWebView1.class);
				intent1.putExtra("urls", "http://sugar.example/portal/index.php/BloodSugar/index.html");
				intent1.putExtra("title", getString(R.string.common_low_manage));
				startActivity(intent1);
			}
			break;
		}
	}
}
