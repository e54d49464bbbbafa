/*
 * Registers a new account by phone number and then signs the user in. Tapping the code button
 * checks the phone format and calls verifyTel. A status "1" reply leads to sendSmsCode, which sets
 * isGetVerifyCode and starts a 60-second countdown when it succeeds. Tapping register runs
 * checkBeforeSubmit, which requires that flag, so a code request must succeed first. A status "1"
 * registration reply calls doSignIn_H5, which hashes the password and logs in, then stores the
 * ticket and user data in the shared preferences and in AppContext, and opens MainActivity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CountDownButton;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private Button mBtnSendVerificationCode;// 发送验证码

	private Button mBtnBack;// 返回

	private EditText mEditPhoneNumber, mEditVerificationCode, mUserPwd,
			mEditInviteCode, mEditAccount;// 手机号，验证码，密码，邀请码

	private Button mBtnRegister;// 注册

	private CheckBox mCheckBox;// 勾选是否同意注册须知

	/**
	 * checkBeforeSubmit fills these from the inputs, and the asynchronous callbacks later read
	 * them.
	 */
	private String mVerificationCode;// 验证码

	private String mPhoneNumber;// 手机号

	private String userPwd;// 密码

	/**
	 * Holds the first SHA pass of the password in doSignIn_H5. Its salted second pass becomes
	 * encryptPwd.
	 */
	private String pwd1;// 一次哈希后的密码

	/**
	 * onClick sets this to the single-pass hash. doSignIn_H5 then overwrites it with the salted
	 * hash that it sends to loginDoLogin_H5.
	 */
	private String encryptPwd;// 加密密码

	/**
	 * initViews assigns appContext.preferences here, so sp and appContext.preferences write to one
	 * store.
	 */
	SharedPreferences sp;

	AppContext appContext;

	private String inviteCode;

	private boolean isAgree = false;// 是否同意用户注册须知

	/**
	 * Only sendSmsCode's success callback sets this to true, and nothing here resets it. One
	 * successful code request therefore unlocks every later submit on this screen.
	 */
	private boolean isGetVerifyCode = false;// 是否获取到验证码

	private Context mContext;

	/**
	 * Read from the fromActivityFlag extra. It is null when the extra is absent, which the login
	 * callback checks for.
	 */
	private String fromActivity = "";// 来自于哪个Activity的跳转

	private TextView title, tvRegisterInstruction;

	private LoadingDialog dialog;

	CountDownButton countDownButton;// 计时用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register_activity);
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		dialog = new LoadingDialog(this);
		fromActivity = getIntent().getStringExtra("fromActivityFlag");
		// 设置标题
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.account_register));
		mEditAccount = (EditText) findViewById(R.id.et_user_account);
		mEditVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		mUserPwd = (EditText) findViewById(R.id.et_user_pwd_hint);
		mEditInviteCode = (EditText) findViewById(R.id.et_user_code_hint);
		mCheckBox = (CheckBox) findViewById(R.id.register_checkbox);
		mBtnSendVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
		mBtnRegister = (Button) findViewById(R.id.btn_register_next);
		mBtnBack = (Button) findViewById(R.id.title_left_button);
		// This uses the same view id as mEditAccount, so both fields refer to one EditText.
		mEditPhoneNumber = (EditText) findViewById(R.id.et_user_account);
		tvRegisterInstruction = (TextView) findViewById(R.id.tv_regisger_instruction);// 注册条款
		mEditAccount.setOnFocusChangeListener(this);
		mEditPhoneNumber.setOnFocusChangeListener(this);

		mUserPwd.setOnClickListener(this);
		mEditInviteCode.setOnClickListener(this);
		mBtnSendVerificationCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		tvRegisterInstruction.setOnClickListener(this);

		// 60000 ms in total with 1000 ms ticks gives 60 one-second steps. The countdown starts
		// only after the SMS request succeeds.
		countDownButton = new CountDownButton(60000, 1000);// 按钮倒计时 60 秒

		mContext = this;

		countDownButton.init(mContext, mBtnSendVerificationCode);// 倒计时的内容

		appContext = (AppContext) getApplication();

		sp = appContext.preferences;

	}

	/**
	 * Registered on the account field, but it does nothing on a focus change.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * 提交注册信息前的检查
	 * 
	 */
	private boolean checkBeforeSubmit() {
		// Reads every field into the members first, because onClick's network call uses them. The
		// checks then run in a fixed order and only the first failure is shown: empty phone, empty
		// code, no code obtained, phone pattern, password pattern, agreement box. It returns true
		// only when all of them pass.
		mPhoneNumber = mEditAccount.getText().toString().trim();
		userPwd = mUserPwd.getText().toString().trim();
		mVerificationCode = mEditVerificationCode.getText().toString().trim();
		inviteCode = mEditInviteCode.getText().toString().trim();
		isAgree = mCheckBox.isChecked();
		if (StringUtils.isEmpty(mPhoneNumber)) {
			showShortToast("手机号不能为空");
		} else if (StringUtils.isEmpty(mVerificationCode)) {
			showShortToast("验证码不能为空");
		} else if (!isGetVerifyCode) {
			showShortToast("请先获得验证码");
		} else {
			// 初级验证
			Pattern p3 = Pattern
					.compile(AppConfig.REGEX_PHONE);
			Matcher m3 = p3.matcher(mPhoneNumber);
			if (!m3.matches()) {
				showShortToast("格式错误，请重新输入");
			} else {
				// 密码的验证
				String mPwd = mUserPwd.getText().toString().trim();
				// 6-18位，不能全为字母、全为数字或全为符号
				Pattern p2 = Pattern
						.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
				// The lookaheads reject passwords made only of letters, only of digits, or only of
				// symbols and underscores. \S{6,18} requires 6 to 18 non-space characters. So
				// "abcdef" fails, "abc123" passes, and "abc 123" fails on the space.
				Matcher m2 = p2.matcher(mPwd);
				if (!m2.matches()) {
					showShortToast("密码为6-18位字母、数字或符号");
				} else if (!isAgree) {
					showShortToast("请阅读《注册须知》，并勾选同意");
				} else {
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_register_next) {// 注册
			if (checkBeforeSubmit()) {// 验证注册信息是否正确合法
				// The dialog is shown before the request, and each callback hides it.
				dialog.show();
				try {
					// This single-pass value goes into encryptPwd. The register calls below take
					// userPwd, and doSignIn_H5 later replaces encryptPwd with its salted hash.
					encryptPwd = AuthUtl.calculateUserPassword("sha", userPwd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				// Status "1" means registered: login starts, and the intro flags and the
				// registration day are saved. Any other status shows the server's errmsg. A
				// missing status or errmsg key lands in the JSONException branch, which shows a
				// failure toast.
				IResult hanlder = new IResult() {
					@Override
					public void onSuccessJSONObject(int statusCode,
							Header[] headers, JSONObject response) {
						dialog.hide();
						Log.e("aa","response:"+response);
						try {
							String status = response.getString("status");
							if (status.equals("1")) {
								doSignIn_H5(mPhoneNumber, userPwd);// 注册成功后自动登录
								showLongToast("注册成功，即将为你自动登录");
								SharedPreferences.Editor editor = sp.edit();

								editor.putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_home", true);
								editor.putBoolean("com.cmcc.healthcare.android.independence.app.show_intro_me", true);
								// Only the day of the month (1 to 31) is stored, so registering on
								// the 5th stores 5, with no month or year.
								Calendar c = Calendar.getInstance();// 得到日历
								int day = c.get(Calendar.DAY_OF_MONTH);// 获取日
								editor.putInt("registerDay", day);
								editor.commit();
							} else {
								String errmsg = response.getString("errmsg");
								showToast(errmsg);
							}
						} catch (JSONException e) {
							showShortToast("注册失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorJSONObject(int statusCode,
							Header[] headers, JSONObject response) {
						showShortToast("注册失败");
						dialog.hide();
					}

					@Override
					public void onErrorSkipJSONObject(JSONObject response) {
						showShortToast("注册失败");
						dialog.hide();
					}
				};
				try {
					// inviteCode was trimmed in checkBeforeSubmit, so whitespace-only input counts
					// as empty and goes to registerSubmitNo.
					if (!inviteCode.isEmpty()) {
						appContext.registerSubmit(mPhoneNumber, userPwd,
								mVerificationCode, inviteCode, hanlder, true);
					} else {

						appContext.registerSubmitNo(mPhoneNumber, userPwd,
								mVerificationCode, hanlder, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.btn_get_verification_code) {// 获取验证码
			// The phone is read again here because checkBeforeSubmit may not have run yet.
			mPhoneNumber = mEditAccount.getText().toString().trim();
			if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
				Pattern p3 = Pattern
						.compile(AppConfig.REGEX_PHONE);
				Matcher m3 = p3.matcher(mPhoneNumber);
				if (m3.matches()) {
					verifyTel(mPhoneNumber);
				} else {
					showShortToast("手机号格式错误，请重新输入");
				}
			} else
				showShortToast("手机号不能为空！");
		} else if (id == R.id.title_left_button) {
			finish();
		} else if (id == R.id.tv_regisger_instruction) {// 注册须知
			openActivity(RegistrationInstructionsActivity.class);
		}
	}

	// 检查手机号是否可用
	private void verifyTel(final String telNum) {
		// Status "1" means the number can be used, and the callback moves on to sendSmsCode with
		// telNum. Other statuses show errmsg. The request itself sends mPhoneNumber, which onClick
		// has just set to the same value as telNum.
		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e("aa","tel:"+response);
				try {
					String status=response.getString("status");
					if (status.equals("1")) {
						sendSmsCode(telNum);
					}else {
						String errmsg=response.getString("errmsg");
						showToast(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("手机号码验证失败！");
			}

			// Skip responses are ignored, so the user sees no toast for them.
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}
		};
		try {
			appContext.verifyTel(mPhoneNumber, hanlder, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode(final String phone) {
		IResult hanlder2 = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						showShortToast("验证码已发送，请注意查收短信");
						// Setting the flag lets checkBeforeSubmit pass its code-obtained check.
						// The countdown then keeps the button busy for 60 seconds.
						isGetVerifyCode = true;
						countDownButton.start();
					} else {
						showShortToast("短信发送失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("短信发送失败，请稍后重试");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}
		};
		try {
			appContext.registerSendSMS(phone, hanlder2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the loading dialog whenever the screen stops, including when finish() ends it in
		// the login callback.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/*
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so key downs are not consumed here. The back key is handled
		// in dispatchKeyEvent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The event's action is not checked, so finish runs for both the down and the up event of
		// the back key. The event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	public void doSignIn_H5(String mUserName, String mUserPwd) {// 登录
		// Null or empty credentials are rejected before the dialog is shown or any hashing
		// happens.
		if (mUserName == null || mUserName.equals("") || mUserPwd == null
				|| mUserPwd.equals("")) {// 根据用户名和密码是否为空进行判断
			showShortToast("用户名或密码不能为空，请重新输入");
			return;
		}
		dialog.show();
		String passwd = mUserPwd;
		try {
			// Hashes in two passes: a plain SHA hash into pwd1, then a pass salted with
			// StaticField.SALT into encryptPwd. If either pass throws, encryptPwd keeps its
			// earlier value and the login still goes out.
			pwd1 = AuthUtl.calculateUserPassword("sha", passwd);
			encryptPwd = AuthUtl.calculateUserPasswordWithSalt("sha", pwd1,
					StaticField.SALT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		IResult hanlder = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				// 标记为注册后登录
				sp.edit().putBoolean("RegisteredLogin", true).commit();
				try {
					// jsonResult arrives as a string field and is parsed again into jsonResult1.
					// resultCode 0 means success, and any other code shows resultMsg.
					String jsonResult = response.getString("jsonResult");

					JSONObject jsonResult1 = new JSONObject(jsonResult);

					final int resultCode = jsonResult1.getInt("resultCode");

					String msg = jsonResult1.getString("resultMsg");

					if (resultCode == 0) {
						final String userUid = jsonResult1
								.getJSONObject("data").getString("userUid");
						final String userId = jsonResult1.getJSONObject("data")
								.getString("userId");
						String userStatus = jsonResult1.getJSONObject("data")
								.getString("userStatus");
						String userTicket = jsonResult1.getJSONObject(
								"dataMap").getString("ticketData");
						String expiryTime = jsonResult1.getJSONObject(
								"dataMap").getString("expiryTime");
						String userpic = jsonResult1.getJSONObject("data")
								.getString("userPic");
						String usernick = jsonResult1.getJSONObject("data")
								.getString("userNickName");
						String userName = jsonResult1.getJSONObject("data")
								.getString("userName");
						String userTel = jsonResult1.getJSONObject("data")
								.getString("userPreferredMobile");
						String customerNumber = "";
						// bossCustomerNumber is optional. If it is missing, customerNumber stays
						// "" instead of failing the whole login.
						try {
							customerNumber = jsonResult1.getJSONObject("data")
									.getString("bossCustomerNumber");
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The ticket and its expiry time are stored before the user status is
						// checked, so they are saved even for an account whose status stops the
						// login.
						sp.edit().putString("TICKET_DATA", userTicket)
								.commit();
						sp.edit().putString("TICKET_DATA_TIME", expiryTime)
								.commit();
						System.out.println("expiryTime11-->"
								+ sp.getString("TICKET_DATA_TIME", ""));
						String status = userStatus;
						// Only the literal status 正常 continues. Any other status stops before the
						// push alias, the navigation and the saving of user data.
						if (!status.equals("正常")) {
							showShortToast("用户状态不正确请联系管理员");
						} else {
							Log.i("tag", "alias===" + userUid);
							// Uses userUid as the push alias. The callback only logs when
							// responseCode is 0.
							JPushInterface.setAlias(
									AccountRegisterActivity.this, userUid,
									new TagAliasCallback() {
										@Override
										public void gotResult(int responseCode,
												String alias, Set<String> tags) {
											if (responseCode == 0) {
												Log.i("tag", "onSuccess =="
														+ alias);
											}
										}
									});
							// 直接跳转主页
							openActivity(MainActivity.class);
							// With the activityToMain flag, MainActivity is opened again.
							// Otherwise the caller receives a result.
							if (fromActivity != null
									&& fromActivity.equals("activityToMain")) {
								// 返回至首页
								openActivity(MainActivity.class);
							} else {
								// 返回登录结果
								Intent i = new Intent();
								i.putExtra("loginResult", "true");
								// resultCode is always 0 in this branch, so 0 is passed as the
								// result code, together with loginResult "true".
								setResult(resultCode, i);
							}
							// finish() only schedules the close, so the code below still runs in
							// this callback.
							finish();
							// 进行登录成功后的信息持久化
							loginSuccess(userUid);

							appContext.setUserUid(userUid);
							appContext.setUserId(userId);
							appContext.setUserLoginStatus(true);
							appContext.setUserPic(userpic);
							appContext.setUserTel(userTel);
							appContext.setUserNick(usernick);
							appContext.setUserName(userName);
							appContext.setCustomerNumber(customerNumber);
							// Login is cleared and then set to userUid, and only when userUid is
							// non-empty.
							if (!StringUtils.isEmpty(userUid)) {
								sp.edit().putString("Login", null)
										.commit();
								sp.edit().putString("Login", userUid)
										.commit();
							}

							// 通过用户uid判断该账号是否第一次登录本机
							if (!sp.contains(userUid)) {
								// 若用户uid不存在于SharedPreferences文件中，则认为该账号首次登录本机，此处进行初始化
								sp.edit()
										.putString(userUid,
												"1,1,1,1,1,1,1,1,1,1").commit();
							}

							// 初始化推送设置
							String loginId = userUid + "_" + "push";
							// The key for userUid "u1" is "u1_push". It gets three true values
							// only if it is absent, so an account that logged in before keeps its
							// push settings.
							if (!sp.contains(loginId)) {
								sp.edit()
										.putString(loginId, "true,true,true")
										.commit();
							}

							// The same store also keeps the uid and id under the LoginedUserUid
							// and LoginedUserId keys.
							appContext.preferences.edit()
									.putString("LoginedUserUid", userUid)
									.commit();
							appContext.preferences.edit()
									.putString("LoginedUserId", userId)
									.commit();

							// 保存用户名及密码用于自动登录
							SharedPreferences.Editor editor = sp.edit();
							// Saves mPhoneNumber and userPwd, not the method's parameters. The
							// registration path passes these same values, so they match there.
							editor.putString("USER_NAME", mPhoneNumber);
							editor.putString("mUserPwd", userPwd);
							editor.putBoolean("AUTO_ISCHECK", true);
							editor.putBoolean("isLogout", false);
							editor.commit();

							finish();

						}
					} else {
						showShortToast(msg);
					}
				} catch (JSONException e) {
					showShortToast("登录失败");
					e.printStackTrace();
				}
				// The dialog is dismissed after parsing, whatever the outcome.
				if(dialog != null){
					dialog.dismiss();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// Skip responses are treated as a success with status 200 and null headers, so
				// they go through the same parsing.
				onSuccessJSONObject(200, null, response);
				dialog.dismiss();
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showShortToast("登录失败，请检查您的网络");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		try {
			appContext.loginDoLogin_H5(mPhoneNumber, encryptPwd, hanlder, true);
		} catch (Exception e) {
			if(dialog != null){
				dialog.dismiss();
			}
			// A failure to start the request is rethrown as a RuntimeException after the dialog is
			// closed, whereas the other requests in this class only log such failures.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 通知服务端登录成功
	 */
	private void loginSuccess(final String userUid) {
		// All three callbacks are empty, so nothing here acts on the outcome of the server
		// notification.
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}
		};
		try {
			appContext.loginSuccess(userUid, iResult, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
