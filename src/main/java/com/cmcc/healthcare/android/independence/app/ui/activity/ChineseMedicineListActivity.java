/*
 * Shows a screen whose title is the "flag" string extra. For one specific flag value the image
 * view gets a fixed drawable. The title bar's back button finishes the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

/**
 *中医科普
 */
public class ChineseMedicineListActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private Button mBtnBack;
    private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chinese_medicine_list);

		String flag = getIntent().getStringExtra("flag");
		
		title = (TextView) findViewById(R.id.title_middle_tv);
		// Concatenating with an empty string turns a missing flag into the text "null" rather than
		// passing null to setText.
		title.setText(flag + "");
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(this);
        imageView=(ImageView) findViewById(R.id.imageView);
        // Only an exact match with this label selects the drawable. Any other flag leaves the
        // image view as the layout defines it.
        if(flag.equals("企业关爱")){
        	imageView.setImageResource(R.drawable.qiyeguanai);
        	imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        }
		
	}
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_button:
			finish();
			break;

		default:
			break;
		}
	}

}
