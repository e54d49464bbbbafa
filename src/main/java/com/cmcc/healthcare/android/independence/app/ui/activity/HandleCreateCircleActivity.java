/*
 * Shows a circle invitation carried as a CircleMessageBean in the "message" intent extra and lets
 * the user accept it. onCreate prepares the database helper, the application context and the image
 * options. onResume reads the extra again and fills the views each time the screen returns.
 * Accepting copies the invitation into a CircleBean and, once the user is logged in, posts a join
 * request. Success opens FamilyCircleActivity and closes this screen, while failure shows a toast.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.entity.CircleMessageBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

/**
 * 点击推送后处理加入圈子的邀请
 *
 */
public class HandleCreateCircleActivity extends BaseActivity{
	private AppContext appContext;
	private CircleMessageBean circleMessageBean;
	private TextView message,circle_name_textview,cricle_last_message_textview;
	private ImageView circle_imageview;
	private DbUtils dbUtils;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handle_create_circle_layout);
		dbUtils = DbUtils.create(this);
		appContext = (AppContext)getApplication();
		
		// Avatar images get corners rounded with radius 5 and are cached in memory and on disk.
		// They show icon_title while loading, for an empty URI or on failure.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory(true)
		.cacheOnDisk(true).showImageOnLoading(R.drawable.icon_title)
		.showImageForEmptyUri(R.drawable.icon_title)
		.showImageOnFail(R.drawable.icon_title)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();// 构建完成
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading the extra in onResume rather than onCreate refills the views every time the
		// activity returns to the foreground, for example after the sign-in screen closes.
		circleMessageBean=(CircleMessageBean)getIntent().getSerializableExtra("message");
		initWidget();
	}
	
	
	private void initWidget() {
		((TextView)this.findViewById(R.id.circle_title)).setText("圈子");
		((TextView)this.findViewById(R.id.create_ok_button)).setVisibility(View.INVISIBLE);
		TextView mAccepButton = (TextView)this.findViewById(R.id.accept_button);
		cricle_last_message_textview=(TextView)this.findViewById(R.id.cricle_last_message_textview);
		circle_name_textview=(TextView)this.findViewById(R.id.circle_name_textview);
		message=(TextView)this.findViewById(R.id.message);
		circle_imageview=(ImageView)this.findViewById(R.id.circle_imageview);
		
		// With no invitation extra the views keep their layout defaults, and the accept button
		// returns without doing anything.
		if(circleMessageBean!=null){
			ImageLoader.getInstance().displayImage(circleMessageBean.getUserPic(), circle_imageview ,options);
			cricle_last_message_textview.setText(circleMessageBean.getMessage());
			circle_name_textview.setText(circleMessageBean.getCircleName());
			message.setText(circleMessageBean.getCreatName()+"邀请你加入交友圈，圈子成员可以相互看健康信息，随时随地表达关心哦~");
		}
		
		mAccepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(circleMessageBean==null){
					return;
				}
				// Of this bean, joinCircle reads only the circle id. The other fields, including
				// the empty last message and the zero flag and unread count, are filled but not
				// sent.
				CircleBean circle=new CircleBean();
				circle.setCircleid(circleMessageBean.getCircleId());
				circle.setCirclename(circleMessageBean.getCircleName());
				circle.setCreatename(circleMessageBean.getCreatName());
				circle.setCreattime(circleMessageBean.getTime());
				circle.setCreatuserid(circleMessageBean.getCreatUserId());
				circle.setLastmessage("");
				circle.setNottroubleflag(0);
				circle.setUnreadnumber(0);
				joinCircle(circle);
			}
		});
}
	
	/**
	 * 加入圈子
	 * 
	 * @param circle
	 */
	private void joinCircle(final CircleBean circle) {
		// When not logged in, sign-in opens with request code ME_SIGNiN_RESULT_CODE and nothing is posted. Accept
		// must be tapped again while logged in.
		if (checkLogin()) {
			// The progress dialog is hidden in both callbacks, so every response path clears it.
			showProgress("正在提交，请稍候...");
			HashMap<String, String> maps = new HashMap<String, String>();
			String url = URLs.CMCC_JOIN_CIRCLE;
			((AppContext) getApplication()).getUserId_2();
			String userNickName = ((AppContext) getApplication()).getUserNick();
			// The request sends the circle id, the user's nickname and uid from AppContext, and an
			// empty message.
			maps.put("circleId", circle.getCircleid());
			maps.put("userNickName", userNickName);
			maps.put("useruId", ((AppContext) getApplication()).getUserUid());
			maps.put("message", "");
			HttpClient.post(url, maps, new HttpCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					hideProgress();
					Intent intent = new Intent(HandleCreateCircleActivity.this, FamilyCircleActivity.class);
					startActivity(intent);
					// Finishing after starting FamilyCircleActivity keeps back navigation from
					// returning to the already accepted invitation.
					finish();
				}

				@Override
				public void onError(HttpResult result) {
					hideProgress();
					// The server's error message is shown when it is non-empty; otherwise a
					// generic join-failure text is shown.
					if (StringUtils.notEmpty(result.getErrmsg()))
						showToast(result.getErrmsg());
					else
						showToast("加入圈子失败");
				}
			});
		}
	}

	/**
	 * 检查是否登录
	 */
	public boolean checkLogin() {
		// appContext is set in onCreate, so this must not be called before onCreate has run.
		if (!appContext.isUserLoginStatus()) {
			Intent intent = new Intent(HandleCreateCircleActivity.this,
					com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity.class);
			startActivityForResult(intent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			return false;
		}
		return true;
	}
}
