/*
 * Presents two consultation entries. Each opens AppWebView1 with its own fixed URL and the shared
 * consultation title, but only when the user is logged in; otherwise the tap opens SignInActivity.
 * The back button closes the screen.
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
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independences.R;

public class InterrogationOnlineListActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private Button mBtnBack;
	private RelativeLayout springDoctor,bloodSuger;
	/**
	 * Assigned in onCreate and read on every tap to check the login state.
	 */
	AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.interrogation_online_list);
		appContext = (AppContext) getApplication();
	    title = (TextView) findViewById(R.id.title_middle_tv);
	    title.setText(getString(R.string.common_doc_question));
	    mBtnBack = (Button) findViewById(R.id.title_left_button);
	    springDoctor = (RelativeLayout)findViewById(R.id.inputLy);
	    bloodSuger = (RelativeLayout)findViewById(R.id.inputLy1);
	    
	    mBtnBack.setOnClickListener(this);
	    springDoctor.setOnClickListener(this);
	    bloodSuger.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.inputLy:
			// Login is checked at tap time, so a user who signs in and returns can open the page
			// without this screen being recreated.
			if (!appContext.isUserLoginStatus()) {
        openActivity(SignInActivity.class);
      } else {
    	  Intent intent = new Intent(this, AppWebView1.class);
	    	// AppWebView1 takes the page address from the "urls" extra and the title from the
	    	// "title" extra.
	    	intent.putExtra("urls", "http://www.chunyuyisheng.com/ehr/ask_service/?app_key=YOUR_APP_KEY&user_id=0003&timestamp=1430995214671");
		    intent.putExtra("title", getString(R.string.common_doc_question));
		    startActivity(intent);
      }
			break;
		case R.id.inputLy1:
			if (!appContext.isUserLoginStatus()) {
        openActivity(SignInActivity.class);
      } else {
    	  Intent intentBlood = new Intent(this, AppWebView1.class);
    	  // This entry uses the same extras and title as the first entry; only the URL differs.
    	  intentBlood.putExtra("urls", "http://www.xtgg.com/cmcc/index.php/BloodSugar/index.html");
    	  intentBlood.putExtra("title", getString(R.string.common_doc_question));
		  startActivity(intentBlood);
      }
			break;
		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}
}
