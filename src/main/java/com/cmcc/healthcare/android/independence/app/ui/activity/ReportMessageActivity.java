/*
 * Shows a text box and posts its trimmed content with the user's uid and nickname. Subclasses
 * choose the address through getReportUrl and add their own fields through putParams. Both are
 * read when the user presses the button, and on success the screen closes.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.HashMap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

/**
 * 发布健康话题(extra "topicId")。家庭圈、企业圈的发布是它的子类。
 */
public class ReportMessageActivity extends BaseActivity {

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = titledLayout("发布话题");
		content = new EditText(this);
		content.setHint("说点什么吧");
		content.setMinLines(4);
		layout.addView(content);
		Button send = new Button(this);
		send.setText("发布");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	/** 发布的地址 */
	protected String getReportUrl() {
		return URLs.CMCC_REPORT_TOPIC;
	}

	/** 除用户和内容外的参数 */
	protected void putParams(HashMap<String, String> params) {
		params.put("topicId", getIntent().getStringExtra("topicId"));
	}

	private void report() {
		String text = content.getText().toString().trim();
		if (StringUtils.isEmpty(text)) {
			showShortToast("请输入内容");
			return;
		}
		AppContext appContext = (AppContext) getApplication();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", appContext.getUserUid());
		params.put("nickname", appContext.getUserNick());
		params.put("content", text);
		// Called after the common fields are in, so a subclass can add keys and could also
		// overwrite uid, nickname or content.
		putParams(params);
		showProgress("正在发布...");
		HttpClient.post(getReportUrl(), params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				hideProgress();
				showShortToast("发布成功");
				finish();
			}

			@Override
			public void onError(HttpResult httpResult) {
				hideProgress();
				showShortToast(httpResult.getErrmsg());
			}
		});
	}
}
