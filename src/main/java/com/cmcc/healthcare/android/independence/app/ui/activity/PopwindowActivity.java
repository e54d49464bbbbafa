/*
 * Shows a small pop-up menu for one notification-center entry, taking the entry's identifiers,
 * read status and list position from the launching Intent in onCreate. Tapping "read" posts a
 * mark-as-read request and tapping "delete" posts a delete request. Each success callback compares
 * the server's result text with a fixed message, shows a toast, hands the operation type, outcome
 * and position back through setResult, and closes. The result code is 0 when sourcetype is "0" and
 * 1 otherwise. Touches that no view consumes, and both exit handlers, simply close the menu.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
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
 * 通知中心弹出菜单对话框
 *
 */
public class PopwindowActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These defaults are overwritten in onCreate; getStringExtra yields null for an absent extra,
	 * so the launcher must supply "sourcetype" and "status", which are later compared with equals.
	 */
	private String sourcetype = "0";
	private String id = "0";
	private String messageId = "0";
	private String status = "0";
	private int position = 0;
	AppContext appContext;
	LinearLayout layout;
	private TextView read,delete;
	/**
	 * layout中绑定popwindow_activity布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_activity);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		// The key for messageId is lowercase "messageid", unlike the request parameter "messageId"
		// built in getData.
		sourcetype = intent.getStringExtra("sourcetype");
		id = intent.getStringExtra("id");
		messageId = intent.getStringExtra("messageid");
		status = intent.getStringExtra("status");
		position = intent.getIntExtra("position", 0);
		initView();
	}
	//初始化控件
	private void initView() {
		layout =(LinearLayout) findViewById(R.id.popLy);
		read = (TextView) findViewById(R.id.read);
		delete = (TextView) findViewById(R.id.delete);
		layout.setOnClickListener(this);
		read.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Delete is hidden for sourcetype "0"; deleteItem only builds parameters for sourcetype
		// "1".
		if (sourcetype.equals("0")) {
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * Both exit handlers take a View, the signature a layout onClick attribute needs, and only
	 * close the menu.
	 */
	public void exitbutton1(View v) {
		finish(); 
	}

	public void exitbutton0(View v) { 
		finish(); 
	}
	/**
	 * 提交数据，返回标记成功或失败
	 */
	private void getData() {
		Map<String,String> input = new HashMap<String,String>();
		input.put("userId", appContext.getUserUid());
		// The request always carries userId; sourcetype "0" adds messageId, "1" adds id, and an
		// empty or other value sends userId alone.
		if (!StringUtils.isEmpty(sourcetype)){
			if (sourcetype.equals("0")){
				input.put("sourcetype", "0");
				input.put("messageId", messageId);
			}else if (sourcetype.equals("1")){
				input.put("sourcetype", "1");
				input.put("id", id);
			}
		}
		HttpClient.post(URLs.UPDATE_READ_STATUS, input,new HttpCallback(){


			@Override
			public void onSuccess(HttpResult httpResult) {
				System.out.println("httpResult.getResult()-->" + httpResult.getResult().toString());
				// Only the exact text "修改成功" counts as success; any other result still returns a
				// result intent, with operatResult "false".
				if (httpResult.getResult().toString().equals("修改成功")){
					showShortToast("标记成功");
					Intent intent = new Intent();
					intent.putExtra("operatType", "mark");
					intent.putExtra("operatResult", "true");
					intent.putExtra("position", position);
					if (sourcetype.equals("0")){
						// The result code tells the caller which source the entry came from (0 for
						// "0", 1 for anything else), and position lets it update that row.
						setResult(0, intent);
					}else {
						setResult(1, intent);
					}
					finish();
				}else {
					showShortToast("标记失败");
					// setResult only carries this Intent back as data; its target component does
					// not start that activity.
					Intent intent = new Intent(PopwindowActivity.this,NoticeCenterListActivity.class);
					intent.putExtra("operatType", "mark");
					intent.putExtra("operatResult", "false");
					intent.putExtra("position", position);
					if (sourcetype.equals("0")){
						setResult(0, intent);
					}else {
						setResult(1, intent);
					}
					finish();
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				// No result is set here, so the caller receives the default cancelled result with
				// no data.
				showShortToast("标记失败");
				finish();
			}
		});
	}
	private void deleteItem() {
		Map<String, String> input = new HashMap<String,String>();
		// With sourcetype "0" or empty, the delete request is posted with no parameters.
		if (!StringUtils.isEmpty(sourcetype)){
			if (sourcetype.equals("1")){
				input.put("sourcetype", "1");
				input.put("id", id);
			}
		}
		HttpClient.post(URLs.DELETE_REMIND_ITEM, input,new HttpCallback(){


			@Override
			public void onSuccess(HttpResult httpResult) {
				if (httpResult.getResult().toString().equals("删除成功")){
					showShortToast("删除成功");
					Intent intent = new Intent();
					intent.putExtra("operatType", "delete");
					intent.putExtra("operatResult", "true");
					intent.putExtra("position", position);
					if (sourcetype.equals("0")){
						setResult(0, intent);
					}else {
						setResult(1, intent);
					}
					finish();
				}else {
					showShortToast("删除失败");
					Intent intent = new Intent(PopwindowActivity.this,NoticeCenterListActivity.class);
					intent.putExtra("operatType", "delete");
					intent.putExtra("operatResult", "false");
					intent.putExtra("position", position);
					if (sourcetype.equals("0")){
						setResult(0, intent);
					}else {
						setResult(1, intent);
					}
					finish();
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				showShortToast("删除失败");
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.read:
				// Status "1" means already read, so the menu closes with a toast and sends no
				// request.
				if (status.equals("1")){
					showShortToast("该条信息已读,不能标记");
					finish();
				}else {
					getData();
				}
				break;
			case R.id.delete:
				deleteItem();
				break;
			default:
				break;
		}
	}
}
