/*
 * Opens the chat of one circle, taken from a "circleBean" extra or a pushed "message" extra, and
 * loads its messages into a ConversationAdapter. The title and the circle id both come from
 * whichever extra is present.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.entity.CircleMessageBean;
import com.cmcc.healthcare.android.independence.app.entity.MessageBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.ConversationAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;

/**
 * 圈子的聊天界面(extra "circleBean"，或推送来的"message")
 */
public class ConversationActivity extends BaseActivity {

	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(20);
		title.setPadding(30, 30, 30, 30);
		CircleBean circleBean = (CircleBean) getIntent().getSerializableExtra("circleBean");
		CircleMessageBean message = (CircleMessageBean) getIntent().getSerializableExtra("message");
		String circleId = null;
		// When both extras are present, circleBean wins; when neither is, the title stays empty
		// and no request is made.
		if (circleBean != null) {
			title.setText(circleBean.getCirclename());
			circleId = circleBean.getCircleid();
		} else if (message != null) {
			title.setText(message.getCircleName());
			circleId = message.getCircleId();
		}
		layout.addView(title);
		ListView listView = new ListView(this);
		adapter = new ConversationAdapter(this, messages);
		listView.setAdapter(adapter);
		layout.addView(listView);
		setContentView(layout);
		if (circleId != null) {
			getMessages(circleId);
		}
	}

	/**
	 * 获取圈子的聊天消息
	 */
	private void getMessages(String circleId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("circleId", circleId);
		params.put("uid", ((AppContext) getApplication()).getUserUid());
		HttpClient.post(URLs.CMCC_CHAT_CIRCLE, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				List<MessageBean> list = JsonUtil.parseList(httpResult.getResult(), MessageBean.class);
				if (list != null) {
					// New messages are added to the end without clearing, so each call adds to
					// what the list already holds.
					messages.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}
}
