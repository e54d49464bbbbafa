/*
 * Fetches the circles of the signed-in user's company by uid and lists each circle's name with its
 * member count. names is the list behind the ArrayAdapter: the callback changes it in place and
 * then calls notifyDataSetChanged.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;

/**
 * 企业详情：当前用户所属企业的圈子列表
 */
public class CompanyDetailsActivity extends BaseActivity {

	/**
	 * The adapter holds this same list, so it must be changed in place, not replaced, for the
	 * ListView to see new rows.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("企业详情");
		title.setTextSize(20);
		title.setPadding(30, 30, 30, 30);
		layout.addView(title);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		layout.addView(listView);
		setContentView(layout);
		loadData();
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", ((AppContext) getApplication()).getUserUid());
		HttpClient.post(URLs.CMCC_GET_COMPANYEDETAILS_BY_ID, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				List<CircleBean> circles = JsonUtil.parseList(httpResult.getResult(), CircleBean.class);
				// JsonUtil.parseList returning null is treated as a parse failure; the current
				// rows stay unchanged.
				if (circles == null) {
					showShortToast("数据解析失败");
					return;
				}
				// Cleared before filling so a reload replaces the rows instead of adding
				// duplicates.
				names.clear();
				for (CircleBean circle : circles) {
					// Each row reads like "name（12人）", using the circle's name and its num field.
					names.add(circle.getCirclename() + "（" + circle.getNum() + "人）");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(HttpResult httpResult) {
				showShortToast(httpResult.getErrmsg());
			}
		});
	}
}
