/*
 * Shows one circle member's details, read as a serialized Profile from the "profile" intent extra.
 * It fills in the nickname, preferred mobile number and an avatar loaded through Universal Image
 * Loader. If the extra is missing, it shows an error toast and finishes without binding any views.
 * The header's confirm button is hidden, and the back text finishes the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 圈子成员详细资料界面
 * 
 */
public class CircleMemberInfoActivity extends BaseActivity implements View.OnClickListener {
	private Profile profile;// 圈子成员信息
	private DisplayImageOptions options;

	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_member_info_layout);

		// 获取intent中传过来的成员信息
		profile = (Profile) getIntent().getSerializableExtra("profile");
		// getSerializableExtra returns null when the extra is absent. Calling finish does not stop
		// the rest of onCreate, so the else branch is what keeps every view lookup and profile
		// access off that path.
		if (profile == null) {
			showToast("该成员详情出现异常");
			finish();
		} else {
			TextView backButton = (TextView) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);

			TextView circle_title = (TextView) findViewById(R.id.circle_title);
			circle_title.setText("详细资料");

			TextView create_ok_button = (TextView) findViewById(R.id.create_ok_button);
			create_ok_button.setVisibility(View.INVISIBLE);

			// 成员姓名
			TextView circleName = (TextView) findViewById(R.id.tv_name);
			circleName.setText(profile.getUserNickName());

			// 成员手机号
			TextView phoneNumber = (TextView) findViewById(R.id.tv_phone);
			phoneNumber.setText(profile.getUserPreferredMobile());

			// 成员头像
			ImageView ivIcon = (ImageView) findViewById(com.example.test3.R.id.iv_icon);
			// One placeholder icon covers loading, an empty URI and a failed load, so the avatar
			// slot is never left blank. Caching in memory and on disk avoids fetching the same
			// picture again, and the displayer rounds the corners with radius 5.
			options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(5))
					.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.icon_title)
					.showImageForEmptyUri(R.drawable.icon_title).showImageOnFail(R.drawable.icon_title)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			// displayImage loads asynchronously. The view shows the placeholder until the picture
			// arrives or the load fails.
			ImageLoader.getInstance().displayImage(profile.getUserPic(), ivIcon, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}
}
