package com.cmcc.healthcare.android.independence.app.ui.base;

import java.util.HashMap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;

/**
 * 所有界面的基类：提示、跳转、进度框
 */
public class BaseActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;

	/** 代码搭建的页面：竖排，顶上一行标题 */
	protected LinearLayout titledLayout(String text) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText(text);
		title.setTextSize(20);
		layout.addView(title);
		return layout;
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		showShortToast(text);
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showProgress(String text) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setLoadText(text);
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	public void hideProgress() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** 关闭当前界面 */
	public void defaultFinish() {
		super.finish();
	}

	/** 上报攒下的使用统计，成功后清空 */
	public void upAppStatistics() {
		if (AppUtils.stList.isEmpty()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", JsonUtil.toJSONString(AppUtils.stList));
		final int sent = AppUtils.stList.size();
		HttpClient.post(URLs.CMCC_APP_STATISTICS, params, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				AppUtils.stList.subList(0, Math.min(sent, AppUtils.stList.size())).clear();
			}

			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}
}
