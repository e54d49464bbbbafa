/*
 * Shows a fixed enquiry-info layout whose title comes from the "flag" intent extra, with a back
 * button that closes the screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

public class EnquiryInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack;
	private TextView title;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enquiry_info);
		
		String flag = getIntent().getStringExtra("flag");
		title = (TextView) findViewById(R.id.title_middle_tv);
		// Concatenating with "" makes a missing extra display as the text "null".
		title.setText(flag+"");
		mBtnBack  = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is registered with this listener, so the default case does nothing.
		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}

}
