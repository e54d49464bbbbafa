/*
 * Lets a logged-in user send free-text feedback. onCreate checks the login status. If the user is
 * logged out, it starts SignInActivity for a result without setting any layout, and
 * onActivityResult later either builds the form or closes this screen. initView must follow
 * setContentView, because it looks up views from the activity_feedback layout. Submitting checks
 * that the text is not empty, posts it to CMCC_ADD_FEEDBACK, and closes the screen on success or
 * shows a toast on error.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TextView	title;
	private EditText	etFeedbackContent;
	private Button		submit;
	private AppContext	appContext;
	private Button		mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the login status and the user uid that the request below
		// sends.
		appContext = (AppContext) getApplication();
		if (!appContext.isUserLoginStatus()) {
			Intent signIntent = new Intent(FeedbackActivity.this, SignInActivity.class);
			startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
		} else {
			setContentView(R.layout.activity_feedback);
			initView();
		}
	}

	/**
	 * Binds the title, the input box and both buttons; this activity handles both clicks in
	 * onClick.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.me_advice_feedback));
		etFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		submit = (Button) findViewById(R.id.submit);
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		submit.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	/**
	 * Sends the current uid, the fixed os value "android" and the text as "feed"; only the success
	 * callback closes the screen, so after an error the typed text stays for a retry.
	 */
	private void submitFeedback(String content) {
		Map<String, String> input = new HashMap<String, String>();
		input.put("uid", appContext.getUserUid());
		input.put("os", "android");
		input.put("feed", content);
		HttpClient.post(URLs.CMCC_ADD_FEEDBACK, input, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				showToast("反馈成功！");
				finish();
			}

			@Override
			public void onError(HttpResult httpResult) {
				// Prefers the server's error message and falls back to a generic failure toast
				// when it is empty.
				if (StringUtils.notEmpty(httpResult.getErrmsg())) {
					showToast(httpResult.getErrmsg());
				} else {
					showToast("反馈失败！");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.submit:
			String content = etFeedbackContent.getText().toString();
			// An empty entry never reaches the network and only shows a toast.
			if (!StringUtils.isEmpty(content)) {
				submitFeedback(content);
			} else {
				showToast("内容不能为空！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the sign-in request code is handled; results with any other code are ignored.
		switch (requestCode) {
		case ActivityRequestCode.ME_SIGNiN_RESULT_CODE:
			// 登录页被直接关闭时没有返回数据
			String isSuccess = data != null ? data.getStringExtra("loginResult") : null;
			// The form is built only when loginResult is exactly "true"; null data, a missing
			// extra or any other value closes this screen.
			if ("true".equals(isSuccess)) {
				setContentView(R.layout.activity_feedback);
				initView();
			} else {
				FeedbackActivity.this.finish();
			}
			break;
		}
	}
}
