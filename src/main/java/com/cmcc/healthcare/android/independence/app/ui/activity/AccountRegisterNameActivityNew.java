/*
 * Collects an account name and a password entered twice, checks them on the device, then registers
 * them along with the phone number and verification code that the launching screen passed as
 * extras. When the account field loses focus, the name is pattern-checked and sent to the server
 * to see whether it is already in use; that check speaks up only when the name is taken. Pressing
 * register runs the local checks, hashes the password through AuthUtl, shows the loading dialog
 * and calls registerSubmitName. Its callback hides the dialog and branches on the first entry of
 * the returned result array, and on success it opens the sign-in screen and closes this one.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterNameActivityNew extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	AppContext appContext;
	private Context mContext;
	private Button mBtnBack, mBtnRegister;
	private TextView title;
	private EditText mEditAccount, mEditUserPwd, mEditConfirmPwd;
	/**
	 * The phone number and verification code come from the intent; the name and both passwords are
	 * filled by checkBeforeSubmit; encryptPwd is set in onClick just before submitting.
	 */
	private String mPhoneNumber, mVerificationCode, mUserPwd, mConfirmPwd,
			encryptPwd, mAccountName;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register_name_activity);
		Intent intent = getIntent();
		// These extra keys must match the ones the launching screen uses, otherwise the fields
		// stay null and are submitted as null.
		mPhoneNumber = intent.getStringExtra("mPhoneNumber");
		mVerificationCode = intent.getStringExtra("mVerificationCode");

		initViews();

	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("正在注册...");
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.welcome_account_register));

		mEditAccount = (EditText) findViewById(R.id.nickName);
		mEditUserPwd = (EditText) findViewById(R.id.password);
		mEditConfirmPwd = (EditText) findViewById(R.id.confirm_password);

		mBtnRegister = (Button) findViewById(R.id.btn_register_account);
		mBtnBack = (Button) findViewById(R.id.title_left_button);

		mBtnRegister.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mEditAccount.setOnFocusChangeListener(this);

		mContext = this;
		appContext = (AppContext) getApplication();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The listener is attached only to the account field, so this runs when that field loses
		// focus; gaining focus does nothing.
		if (!mEditAccount.isFocused()) {
			String userUid = mEditAccount.getText().toString();
			verifyUserName(userUid, true);
		}
	}

	private void verifyUserName(String userName, final boolean tipToast) {
		// Reads the account field again, trimmed, rather than using the text passed in.
		final String userUidTemp = mEditAccount.getText().toString().trim();
		// A letter followed by 5 to 11 letters, digits or underscores, so 6 to 12 characters in
		// total: "a12345" matches, while "1abcde" and "abcde" do not.
		Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,11}$");
		Matcher matcher = pattern.matcher(userUidTemp);
		IResult handler = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String result = response.getString("jsonResult");
					// Any value other than the exact string "true" is taken as a name in use; a
					// missing key throws and is only logged.
					if (!"true".equals(result)) {
						showShortToast("用户名已存在！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(getClass().getSimpleName(), e.toString());
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
			}

		};
		// The server is contacted only after the name passes the local pattern.
		if (!matcher.matches()) {
			showShortToast("帐号以字母开头，包含6-18位字母、数字、下划线");
		} else {
			try {
				appContext.registerCheckUserName(userUidTemp, handler, true);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), e.toString());
			}
		}
	}

	/**
	 * Returns true only when every check passes; the checks stop at the first failure, which shows
	 * its own toast, and the trimmed values stay in the fields for onClick.
	 */
	private boolean checkBeforeSubmit() {
		boolean flag = false;
		mAccountName = mEditAccount.getText().toString().trim();
		mUserPwd = mEditUserPwd.getText().toString().trim();
		mConfirmPwd = mEditConfirmPwd.getText().toString().trim();

		if (StringUtils.isEmpty(mAccountName) || StringUtils.isEmpty(mUserPwd) || StringUtils.isEmpty(mConfirmPwd)) {
			showShortToast("注册信息不能为空");
		} else {
			Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,11}$");
			Matcher matcher = pattern.matcher(mAccountName);
			if (!matcher.matches()) {
				showShortToast("帐号以字母开头，只能包含6-18位字母、数字、下划线");
			} else {
				Pattern pattern2 = Pattern
						.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
				Matcher matcher2 = pattern2.matcher(mUserPwd);
				if (!matcher2.matches()) {
					showShortToast("密码为6-18位字母、数字或符号");
				} else if (!mUserPwd.equals(mConfirmPwd)) {
					showShortToast("两次输入密码不一致");
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}
	 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_register_account) {

			if (checkBeforeSubmit()) {			 
				loadingDialog.show();
				try {  
					// Exceptions here are only printed, and the request below is still sent with
					// whatever encryptPwd then holds.
					encryptPwd = AuthUtl.calculateUserPassword("sha", mUserPwd);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}   
				
				IResult handler = new IResult() {
					// 成功
					@Override
					public void onSuccessJSONObject(int statusCode,
							Header[] headers, JSONObject response) { 
						loadingDialog.hide();  
						try {
							JSONArray array = response.getJSONArray("result");
							// An empty array hides the dialog and shows nothing; a missing key
							// throws and is only printed.
							if (array.length() > 0) {
								JSONObject jsonObject = array.getJSONObject(0);
								String resultCode = jsonObject.getString("resultCode");
								String resultMsg = jsonObject.getString("resultMsg");

								// Code "0" means registered and "1" shows the server's message;
								// "200" shows a fixed verification-code error, and any other code
								// is ignored.
								if (resultCode.equals("0")) {
									Intent intent = new Intent(
											AccountRegisterNameActivityNew.this,
											SignInActivity.class);
									startActivity(intent); 
									showShortToast(resultMsg); 
									finish();
								} else if (resultCode.equals("1")) {
									showShortToast(resultMsg);
								} else if (resultCode.equals("200")) {
									// 验证码错误
									showShortToast("验证码错误");
								} 
							}
						} catch (JSONException e) {  
							e.printStackTrace(); 
						}
						
					}
					// 失败
					@Override
					public void onErrorJSONObject(int statusCode,
							Header[] headers, JSONObject response) {
						showShortToast("发送请求失败！");
						loadingDialog.hide(); 
					}

					@Override
					public void onErrorSkipJSONObject(JSONObject response) { 
						loadingDialog.hide();
					}
				};
				try {
					// If the call throws before any callback can run, the dialog is hidden here so
					// it does not stay up.
					appContext.registerSubmitName(mAccountName, encryptPwd, mPhoneNumber, mVerificationCode, handler);
				} catch (Exception e) {
					e.printStackTrace();
					loadingDialog.hide();
				}

			}
		} else if (id == R.id.title_left_button) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed whenever the activity leaves the screen, so it cannot outlive
		// the window it belongs to.
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}
}
