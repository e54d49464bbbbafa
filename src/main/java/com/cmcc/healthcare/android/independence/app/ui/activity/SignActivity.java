/*
 * Shows the daily check-in screen. On opening it records a per-day, per-user visit flag in the
 * app's preferences and fetches a status sentence whose numbers are drawn larger. The button posts
 * the check-in; on success it stores an isSign flag and the server's message, then closes. Both
 * requests send the user's uid through HttpClient, and their callbacks update the view or close
 * the activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.common.utils.ToastUtils;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independences.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 签到的activity
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

	private TextView num;
	private Button btn_sign;
	private AppContext appContext;
	/**
	 * Day of month, 1 to 31, fixed when the screen opens and reused in the isSign key, so a
	 * check-in pressed after midnight still counts for the opening day.
	 */
	private int day;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_in);
		initView();
	}

	private void initView() {
		appContext = (AppContext) getApplication();
		sp = appContext.preferences;

		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The key joins the literal, the day and the uid: day 5 and uid "42" give
		// "signActivity542". The day of month alone repeats each month. commit() writes
		// synchronously.
		sp.edit().putBoolean("signActivity" + day + appContext.getUserUid(),
				true).commit();

		num = (TextView) findViewById(R.id.text_check_in_num);
		// Starts the count request before the button is wired; the text fills in whenever the
		// response arrives.
		getCheckInNum(num);
		btn_sign = (Button) findViewById(com.example.test3.R.id.button1);
		
		btn_sign.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.test3.R.id.button1:
			getIsSuccess();
			break;
		}
	}

	/*
	 * 获取签到页面签到的信息
	 */
	private void getCheckInNum(final TextView num) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", appContext.getUserUid());
		HttpClient.post(URLs.CMCC_CHECK_NUM, map, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				String result = httpResult.getResult();
				// The span offsets below are taken from title, the same text they are applied to.
				String title = result.replace(" ", "");
				
				if(title != null){
					// Each color list stays null if its XML fails to parse, and the error is only
					// logged.
					ColorStateList csl = null;
					ColorStateList csllink = null;
					XmlResourceParser xppcolor = getResources().getXml(R.color.text_num_color);
					try {
						csl = ColorStateList.createFromXml(getResources(), xppcolor);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					xppcolor.close();
					XmlResourceParser xpplinkcolor = getResources().getXml(R.color.text_link_color);
					try {
						csllink = ColorStateList.createFromXml(getResources(), xpplinkcolor);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					SpannableStringBuilder style=new SpannableStringBuilder(title);  
					xpplinkcolor.close();
					// Enlarges the numbers that sit between "到" and "天", between "得" and "分", and
					// between the last "到" and the last "天". If a marker is missing, that span is
					// left out.
					setNumSpan(style, title.indexOf("到")+1, title.indexOf("天"), csl, csllink);
					setNumSpan(style, title.indexOf("得")+1, title.indexOf("分"), csl, csllink);
					setNumSpan(style, title.lastIndexOf("到")+1, title.lastIndexOf("天"), csl, csllink);
					num.setText(style);
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				showToast("请检查网络连接!");
			}
		});

	}

	/**
	 * Adds one large monospace bold-italic span over [start, end). start is a marker index plus
	 * one, so a missing marker gives 0 and is skipped; an end before start is skipped too. For
	 * "签到5天", "到" at 1 gives start 2 and "天" is at 3, so only "5" is enlarged.
	 */
	private void setNumSpan(SpannableStringBuilder style, int start, int end, ColorStateList csl, ColorStateList csllink) {
		if (start > 0 && end >= start) {
			// TextAppearanceSpan takes the size 60 in pixels; EXCLUSIVE_EXCLUSIVE keeps text
			// inserted at either edge outside the span.
			style.setSpan(new TextAppearanceSpan("monospace", Typeface.BOLD_ITALIC,60, csl, csllink),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 获取签到的结果并setSharedPreferences(isSign)的值，进而作出相应的判断
	 */
	public void getIsSuccess() {
		// Fetches the application again; it is the same object stored in initView.
		appContext = (AppContext) getApplication();
		String url = URLs.CMCC_CHECK_IN_IS_SUCCESS;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", appContext.getUserUid());
		HttpClient.post(url, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				String status = httpResult.getStatus();
				// Status "1" stores "isSign"+day+uid as true, using the day from opening time, and
				// keeps the server message under the single key "signSuccessMsg", then closes.
				if ("1".equals(status)) {
					String result = httpResult.getResult();
					sp.edit().putBoolean("isSign" + day + appContext.getUserUid(), true)
							.commit();
					sp.edit().putString("signSuccessMsg", result).commit();
					finish();
				} else {
					// On another status the screen closes only when errmsg is present; a null
					// errmsg leaves it open with no message.
					String jsonString = httpResult.getErrmsg();
					if (jsonString != null) {
						ToastUtils.showToast(appContext, jsonString);
						finish();
					}
				}
			}

			@Override
			public void onError(HttpResult httpResult) {
				// A network failure keeps the screen open, so the user can press the button again.
				showToast("签到失败，请检查网络连接！");
			}
		});

	}

}
