/*
 * Runs the first step of password recovery: the user enters an account, a mobile number and an SMS
 * code. The get-code button validates the number against AppConfig.REGEX_PHONE, asks
 * appContext.findPwdSendSMS for a code and starts the countdown button when a response arrives.
 * Submit checks the phone and the code, sends them with the user name to appContext.loginFindPWD
 * and, on a "true" jsonResult, hands all three to NewPasswordActivity. The fields userName, code
 * and phone are filled before each request and read later by the anonymous IResult callbacks.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CountDownButton;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private Button btnBack;
	private Button btnReset;
	private Button btnGetSmsCode;

	private EditText etUserUid;
	private EditText etMobile;
	private EditText etSmsCode;

	/**
	 * Filled from the input fields just before a request and read back by the asynchronous
	 * callbacks, so each request's own values reach NewPasswordActivity.
	 */
	private String userName;
	private String code;
	private String phone;

	private TextView title;
	private CountDownButton countDownButton;

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reset_password_activity);

		appContext = (AppContext) getApplication();
		// initViews must run before countDownButton.init, because it is what assigns
		// btnGetSmsCode; in the other order the countdown would be bound to null.
		initViews();
		countDownButton = new CountDownButton();
		countDownButton.init(this, btnGetSmsCode);
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.reset_password));

		etUserUid = (EditText) findViewById(R.id.et_user);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);

		btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		btnBack = (Button) findViewById(R.id.title_left_button);
		btnReset = (Button) findViewById(R.id.btn_reset_done);

		btnBack.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnGetSmsCode.setOnClickListener(this);

		etUserUid.setOnFocusChangeListener(this);
		etMobile.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocused) {
		// Losing focus on a filled field currently triggers no verification
		if (hasFocused == false) {
			// An empty field returns early, so the switch below only ever sees non-empty text.
			if (((EditText) v).getText().toString().equals("")) {
				return;
			}
			switch (v.getId()) {
			case R.id.et_user:
				break;
			case R.id.et_mobile:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset_done:
			this.submit();
			break;

		case R.id.title_left_button:
			this.finish();
			break;

		case R.id.btn_get_sms_code:
			// The phone field is checked for emptiness here, and sendSMS then reads and checks it
			// again before its format check.
			phone = etMobile.getText().toString().trim();
			if (!StringUtils.isEmpty(phone)) {
				this.sendSMS();
			} else {
				showShortToast("请输入手机号");
			}
			break;
		}
	}

	/**
	 * 提交按钮响应事件处理
	 */
	void submit() {
		userName = etUserUid.getText().toString().trim();
		code = etSmsCode.getText().toString().trim();
		phone = etMobile.getText().toString().trim();

		// Only the phone and the code are required here; the user name is read but may be empty
		// and is sent as it stands.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)) {
			showShortToast("用户名、手机号、验证码不能为空");
			return;
		}

		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				LogUtil.d("reset response:" + response);
				String result;
				try {
					// getString throws when "jsonResult" is missing, which lands in the catch
					// below with no toast, so the page stays as it is.
					result = response.getString("jsonResult");
					if ("true".equals(result)) {
						Bundle bundle = new Bundle();
						// The code, the phone and the account travel in the bundle under these
						// keys, and this page closes so that Back does not return to it.
						bundle.putString("smsCode", code);
						bundle.putString("userTelephone", phone);
						bundle.putString("userUid", userName);

						openActivity(NewPasswordActivity.class, bundle);
						finish();
					} else {
						showShortToast("请获取并输入正确的验证码");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("找回密码提交错误！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}
		};

		// The length check runs after the handler is built but before any request, so "12345" or
		// "1234567" only shows a toast and nothing is sent.
		if (code.length() != 6) {
			showShortToast("请输入正确的验证码");
		} else {
			try {
				appContext.loginFindPWD(userName, code, phone, hanlder, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送验证码
	 */
	void sendSMS() {

		phone = etMobile.getText().toString().trim();
		if (phone == null || phone.equals("")) {
			showShortToast("手机号不能为空");
			return;
		}
		// The phone must be 11 digits starting with 13 to 19, such as "13812345678".
		// "12812345678" or a 12-digit number is rejected.
		String regex = AppConfig.REGEX_PHONE;

		// matches() needs the whole trimmed string to fit the pattern, so a valid number with
		// extra trailing characters is rejected.
		Pattern p2 = Pattern.compile(regex);
		Matcher m2 = p2.matcher(phone);
		if (!m2.matches()) {
			showShortToast("手机号码格式错误");
			return;
		}

		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

				String result;
				try {
					result = response.getString("jsonResult");
					if ("true".equals(result)) {
						showShortToast("短信验证码已发送！");
					} else {
						showShortToast("短信验证码发送失败");
					}
					// The countdown starts for both "true" and other results, which limits
					// repeated requests even after a failed send. It does not start on a JSON
					// error or on the error callbacks.
					countDownButton.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("短信验证码获取错误！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}
		};
		try {
			appContext.findPwdSendSMS(phone, hanlder, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	private void verifyUserName(String _userName) {
		// The argument replaces the shared userName field before the request is made, so a later
		// submit uses this value until the field is read again.
		userName = _userName;
		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String str = response.getString("jsonResult");
					if (!str.equals("false")) {
						showShortToast("用户名不存在！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {

				showShortToast("验证用户名失败！");
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

				showShortToast("验证用户名失败！");
			}
		};

		try {
			appContext.registerCheckUserName(userName, hanlder, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void verifyUserNameAndPhone(String _phone) {
		userName = etUserUid.getText().toString();
		phone = etMobile.getText().toString().trim();
		// The parameter overwrites the value just read from etMobile, so it is _phone that is
		// validated and checked against the user name.
		phone = _phone;

		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				String result;
				try {
					result = response.getString("jsonResult");
					if ("true".equals(result)) {
						// When the server reports a match, sendSMS reads the phone from etMobile
						// again, so the SMS goes to the number in the field, not necessarily to
						// _phone.
						sendSMS();
					} else {
						showShortToast("用户名和手机号不匹配");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("验证手机号失败！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				showShortToast("验证手机号失败！");
			}
		};
		// This validation runs after the handler is built but before the request, so an empty or
		// malformed _phone shows a toast and sends nothing.
		if (phone == null || phone.equals("")) {
			showShortToast("手机号不能为空！");
			return;
		}
		String regex = AppConfig.REGEX_PHONE;
		Pattern p2 = Pattern.compile(regex);
		Matcher m2 = p2.matcher(phone);
		if (!m2.matches()) {
			showShortToast("手机号码格式错误！");
			return;
		}
		try {
			appContext.loginCheckUserNameAndPhone(userName, phone, hanlder,
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
