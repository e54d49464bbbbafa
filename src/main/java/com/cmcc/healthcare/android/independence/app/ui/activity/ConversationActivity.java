package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.ArrayList;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.entity.CircleMessageBean;
import com.cmcc.healthcare.android.independence.app.entity.MessageBean;
import com.cmcc.healthcare.android.independence.app.ui.adapter.ConversationAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;

/**
 * 圈子的聊天界面(extra "circleBean"，或推送来的"message")
 */
public class ConversationActivity extends BaseActivity {

	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();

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
		if (circleBean != null) {
			title.setText(circleBean.getCirclename());
		} else if (message != null) {
			title.setText(message.getCircleName());
		}
		layout.addView(title);
		ListView listView = new ListView(this);
		listView.setAdapter(new ConversationAdapter(this, messages));
		layout.addView(listView);
		setContentView(layout);
	}
}
