/*
 * Store landing page: the back button finishes the activity, and four content views send their
 * clicks to onClick. The two images open FavorableDetailsActivity with a "flag" extra of "10" or
 * "11"; the two layouts reach the default branch.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

public class StoreActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_new;
	private LinearLayout ll_experience;
	private ImageView imageView6;
	private ImageView imageView7;
	private Button mBtnBack;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		ll_experience = (LinearLayout) findViewById(R.id.ll_experience);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		imageView7 = (ImageView) findViewById(R.id.imageView7);
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("企业商城");
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		// The back button has its own listener, so the activity's onClick handles only the four
		// content views.
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_new.setOnClickListener(this);
		ll_experience.setOnClickListener(this);
		imageView6.setOnClickListener(this);
		imageView7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both images open the same detail screen, and the string passed as "flag" is the only
		// difference between them.
		case R.id.imageView6:
			intent = new Intent(getApplicationContext(),FavorableDetailsActivity.class);
			intent.putExtra("flag", "10");
			startActivity(intent);
			break;
		case R.id.imageView7:
			intent = new Intent(getApplicationContext(),FavorableDetailsActivity.class);
			intent.putExtra("flag", "11");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
