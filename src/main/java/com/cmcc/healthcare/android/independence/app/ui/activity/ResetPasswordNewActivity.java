/*
 * Walks a user through a password reset in two panels: an account lookup, then verification by
 * phone or verified email. The reset-done button runs next(), which calls getUserInfo; on success
 * the parsed account replaces bean, the second panel is shown and the spinner listener is
 * attached. The spinner sets isPhone and which controls are visible. The SMS or email send stores
 * the returned token in phoneCode or emailCode, and code. The next button then calls
 * verifyCodeIsRight, and a confirmed code opens SetNewPasswordActivity with the token, contact
 * data and mode. Sends read the mobile or email from bean, so the lookup has to succeed first.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.ResetPasswdBean;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CountDownButton;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordNewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Trimmed account text captured by next() and passed to the user lookup.
	 */
	private String eText;
	/**
	 * Set by whichever send succeeded last and never cleared; the next button only checks it is
	 * non-empty to know some code was requested.
	 */
	private String code = "";
	/**
	 * Token from the SMS send's "result"; it is sent back with the typed code and forwarded as
	 * "code" when isPhone is "1".
	 */
	private String phoneCode = "";
	/**
	 * Token from the email send's "result", used the same way when isPhone is "2".
	 */
	private String emailCode = "";
	private TextView title;
	private TextView name;
	private TextView mobileOrEmail;
	private TextView showHint;
	private Button btnBack;
	private Button btnNext;
	private Button btnReset;
	private String phone;
	private EditText et_user;
	private LinearLayout lluser;
	private LinearLayout llpawd;
	private EditText etSmsCode;
	private Button btnGetSmsCode;
	private Button btnSenEmail;
	private CountDownButton countDownButton;
	private AppContext appContext;
	private TextView firstHint;
	private Spinner spinner;
	private RelativeLayout reMobileVerify;
	/**
	 * Position 0 selects phone and position 1 selects email, which SpinnerSelectedListener maps to
	 * isPhone "1" and "2".
	 */
	private static final String[] spinnerItems = { "手机号", "已验证邮箱" };
	private ArrayAdapter<String> adapter;
	/**
	 * Starts as an empty bean and is replaced by the parsed account in getUserInfo; the send
	 * methods take their mobile and email from it.
	 */
	private ResetPasswdBean bean = new ResetPasswdBean();
	/**
	 * Verification mode, "1" for phone and "2" for email; the default "1" matches spinner position
	 * 0.
	 */
	private String isPhone="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_new_activity);
		// The application object performs every network request on this screen.
		appContext = (AppContext) getApplication();
		initViews();
		// Must come after initViews because the countdown is bound to btnGetSmsCode.
		countDownButton = new CountDownButton();
		countDownButton.init(this, btnGetSmsCode);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// No selection listener is set here; it is attached only after a successful lookup, so
		// mode changes have no effect before that.
		spinner.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.reset_password));
		name = (TextView) findViewById(R.id.text_reset_pswd_name);
		mobileOrEmail = (TextView) findViewById(R.id.text_reset_pswd_mobile_email);
		showHint = (TextView) findViewById(R.id.text_reset_pswd_show_hint);
		firstHint = (TextView) findViewById(R.id.text_first_hint);
		spinner = (Spinner) findViewById(R.id.spinner_reset_pswd);
		lluser = (LinearLayout) findViewById(R.id.user_uid);
		llpawd = (LinearLayout) findViewById(R.id.ll_reset_pawd);
		reMobileVerify = (RelativeLayout) findViewById(R.id.mobile_verify);
		et_user = (EditText) findViewById(R.id.et_user);
		etSmsCode = (EditText) findViewById(R.id.et_sms_code);
		// The callback reads btnSenEmail, which is assigned further down; this works because focus
		// events only arrive after initViews returns.
		etSmsCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("ResetPasswordNewActivity", "onFocusChange");
				if (hasFocus) {
					btnSenEmail.setVisibility(View.GONE);
				} else {
					btnSenEmail.setVisibility(View.VISIBLE);
				}
			}
		});
		btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
		btnSenEmail = (Button) findViewById(R.id.btn_reset_send_email);
		btnBack = (Button) findViewById(R.id.title_left_button);
		btnNext = (Button) findViewById(R.id.btn_reset_next);
		btnReset = (Button) findViewById(R.id.btn_reset_done);
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		btnGetSmsCode.setOnClickListener(this);
		lluser.setOnClickListener(this);
		btnSenEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids without a case fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.btn_reset_done:
			next();
			break;
		case R.id.title_left_button:
			finish();
			break;
		// The hint text is set at once, before the request result is known.
		case R.id.btn_get_sms_code:
			sendVerifyCode();
			showHint.setText("短信验证已发送到你的手机，60秒内如未收到，请重新获取");
			break;
		case R.id.btn_reset_next:
			// Two local gates run before the request: typed text must be present and a code must
			// have been requested; the length and mode checks follow in verifyCodeIsRight.
			if (!etSmsCode.getText().toString().isEmpty()) {
				if (!code.isEmpty()) {
					verifyCodeIsRight(code);
				} else {
					showToast("请先获取验证码");
				}
			} else {
				showToast("验证码不能为空");
			}
			break;
		case R.id.btn_reset_send_email:
			// Switches to the code-entry layout for email: it hides the SMS button, shows the code
			// row and next button, then asks for the email code.
			showHint.setTextColor(Color.BLUE);
			showHint.setText("已向你的邮箱发送邮件，请在30分钟内重置密码。");
			btnSenEmail.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			reMobileVerify.setVisibility(View.VISIBLE);
			btnGetSmsCode.setVisibility(View.GONE);
			sendEmailCode();
			break;
		default:
			break;
		}
	}

	private void next() {
		eText = et_user.getText().toString().trim();

		if (!eText.isEmpty()) {
			firstHint.setVisibility(View.GONE);
			// The lookup is asynchronous; the keyboard is hidden immediately, without waiting for
			// the reply.
			getUserInfo(eText);
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_user.getWindowToken(), 0);
		} else {
			showToast("请输入用户名/手机号/邮箱");
		}
	}

	/**
	 * 验证验证码是否正确
	 * 
	 **/
	void verifyCodeIsRight(String code) {

		// On status "1" it bundles the token for the current mode, the phone, the email and
		// isPhone, opens SetNewPasswordActivity and finishes this screen. Any other status shows
		// errmsg. The two error callbacks are empty, so transport failures show nothing here.
		IResult hanlder2 = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("ResetPasswordNewActivity", "verifyCodeIsRight"
						+ response);
				try {
					String status = response.getString("status");
					if ("1".equals(status)) {
						Bundle bundle = new Bundle();
						if("1".equals(isPhone)){
							bundle.putString("code", phoneCode);
						}else if("2".equals(isPhone)){
							bundle.putString("code", emailCode);
						}
						bundle.putString("phone", phone);
						bundle.putString("email", bean.getUserEmail());
						bundle.putString("isPhone", isPhone);
						openActivity(SetNewPasswordActivity.class, bundle);
						finish();
					} else {
						String errmsg = response.getString("errmsg");
						showToast(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};

		// The trimmed input must be exactly six characters; for example "12345" is rejected
		// locally and no request is made.
		if (etSmsCode.getText().toString().trim().length() != 6) {
			showShortToast("请输入正确的验证码");
		} else {
			try {
				// The stored token for the current mode is sent with the typed code; if that
				// mode's token is empty the user is told to request one first.
				if ("1".equals(isPhone)) {
					if (!phoneCode.isEmpty()) {
						appContext.verifyCodeIsRight(phoneCode, etSmsCode
								.getText().toString().trim(), hanlder2);
					} else {
						showToast("请先获取短信验证码");
					}
				} else if ("2".equals(isPhone)) {
					if (!emailCode.isEmpty()) {
						appContext.verifyCodeIsRight(emailCode, etSmsCode
								.getText().toString().trim(), hanlder2);
					} else {
						showToast("请先获取邮件验证码");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 发送短信验证码
	 * 
	 **/
	void sendVerifyCode() {
		// The countdown starts before the request is made, so the button is locked even if the
		// send later fails.
		countDownButton.start();
		IResult hanlder2 = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("ResetPasswordNewActivity", "sendVerifyCode()");
				try {
					String status = response.getString("status");
					if ("1".equals(status)) {
						// The same "result" fills both the shared flag field and the
						// phone-specific token.
						code = response.getString("result");
						phoneCode = response.getString("result");
						showShortToast("短信验证码已发送！");
					} else {
						String errmsg = response.getString("errmsg");
						showToast(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				showShortToast("请检查网络状态");
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};

		try {
			// The number comes from bean, which only holds real data after getUserInfo has
			// succeeded.
			appContext.getPwdSendSMS(bean.getUserPreferredMobile(), hanlder2);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 发送邮件验证码
	 * 
	 **/
	void sendEmailCode() {
		// Mirrors sendVerifyCode, but it has no countdown and stores its token in emailCode.
		IResult hanlder2 = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("ResetPasswordNewActivity", "sendEmailCode()");
				try {
					String status = response.getString("status");
					if ("1".equals(status)) {
						code = response.getString("result");
						emailCode = response.getString("result");
						showShortToast("邮箱验证码已发送！");
					} else {
						String errmsg = response.getString("errmsg");
						showToast(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				showShortToast("请检查网络状态");
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};

		try {
			// The address comes from bean as filled by the lookup.
			appContext.getPwdSendEmail(bean.getUserEmail(), hanlder2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserInfo(String eText) {
		Log.d("ResetPasswordNewActivity", "ResetPasswordNewActivity:getUserInfo");
		IResult hanlder = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.d("ResetPasswordNewActivity",
						"ResetPasswordNewActivity:getUserInfo" + response);
				try {
					// The reply nests a JSON string at result.jsonResult, so it is parsed a second
					// time with fastjson to read resultCode and data.
					String jsonResult = response.getJSONObject("result")
							.getString("jsonResult");
					com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject
							.parse(jsonResult);
					int resultCode = data.getIntValue("resultCode");
					Log.d("ResetPasswordNewActivity",
							"ResetPasswordNewActivity:resultCode" + resultCode);
					// resultCode 1 is treated as an unknown user: the hint is shown and the code
					// row is hidden. Any other code advances to the verification panel.
					if (resultCode == 1) {
						data.getString("resultMsg");
						firstHint.setVisibility(View.VISIBLE);
						firstHint.setText("该用户不存在");
						reMobileVerify.setVisibility(View.GONE);
					} else {
						firstHint.setVisibility(View.GONE);
						lluser.setVisibility(View.GONE);
						llpawd.setVisibility(View.VISIBLE);
						btnReset.setVisibility(View.GONE);
						String dates = data.getString("data");
						// Replacing bean here is what gives the later sends their mobile and
						// email; the spinner listener is attached only at this point.
						bean = JsonUtil.parseObject(dates,
								ResetPasswdBean.class);
						spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
						name.setText(bean.getUserNickName() + ",您好！");
						phone = bean.getUserPreferredMobile();
						// Masks digits 4 to 7, so "13812345678" becomes "138****5678"; a number
						// shorter than seven characters is shown whole, and null shows as empty.
						String ephone = phone == null ? "" : phone;
						if (ephone.length() >= 7) {
							String replacePace = phone.substring(3, 7);
							ephone = phone.substring(0, 3) + "****" + phone.substring(7);
						}
						mobileOrEmail.setText("你的手机号：" + ephone);
						showHint.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				showShortToast("请检查网络状态");
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {

			}
		};

		try {
			appContext.loginCheckGetUserInfo(eText, hanlder, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches between phone and email verification, updating isPhone and the visible controls; it
	 * is attached only after a successful lookup.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Phone mode restores the masked number, the code row and the SMS button, using the
			// same masking as getUserInfo.
			if (position == 0) {
				mobileOrEmail.setVisibility(View.VISIBLE);
				String ephone = phone == null ? "" : phone;
				if (ephone.length() >= 7) {
					String replacePace = phone.substring(3, 7);
					ephone = phone.substring(0, 3) + "****" + phone.substring(7);
				}
				mobileOrEmail.setText("你的手机号：" + ephone);
				showHint.setText("");
				btnSenEmail.setVisibility(View.GONE);
				btnNext.setVisibility(View.VISIBLE);
				reMobileVerify.setVisibility(View.VISIBLE);
				btnGetSmsCode.setVisibility(View.VISIBLE);
				isPhone="1";
			} else if (position == 1) {
				// Email mode hides the code row and next button until the send-email button is
				// pressed.
				isPhone="2";
				btnSenEmail.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.GONE);
				reMobileVerify.setVisibility(View.GONE);
				if(bean!=null){
					// Email status "1" is treated as having no verified email, so the address and
					// the send button are both hidden.
					if("1".equals(bean.getUserEmailStatus())){
						showHint.setText("您之前没有绑定验证邮箱，请通过手机号找回密码，或联系人工客服4001234567");
						mobileOrEmail.setVisibility(View.GONE);
						btnSenEmail.setVisibility(View.GONE);
					}else{
						String emailValueTemp = "";
						String emailValue = bean.getUserEmail();
						String[] emailParts = emailValue.split("@"); 
						if(emailParts[0].length()>3){
							String replacePace = emailParts[0].substring(3, emailParts[0].length());
							emailValueTemp = emailParts[0].substring(0, 3) + "***"
									+ emailValue.substring(emailParts[0].length());
						} else {
							emailValueTemp = "***" + emailValue.substring(emailParts[0].length());
						}
						mobileOrEmail.setText("将向邮箱"+emailValueTemp+"发送邮件");
					}
				}
			}
		}

		/**
		 * Nothing changes when the selection is cleared; the previous isPhone stays in effect.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
