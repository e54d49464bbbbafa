/*
 * Lets a user set a new password, using the phone, email, verification code and channel flag
 * passed in the launching Intent's extras. Clicking submit checks both fields locally, then sends
 * the request through AppContext by phone or by email. One IResult callback reports the outcome.
 * On success, on a request error or on back, it clears the stored user uid and closes the screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class SetNewPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText newPwd;
	private EditText confirmNewPwd;
	private Button btnReset;
	private Button btnBack;
	private TextView title;
	private String phone;
	private String pwd;
	private String cPwd;
	private String email;
	private String isPhone;
	String code = "";
	AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd_activity);
		
		Intent intent = getIntent();
		// The launching Intent must carry extras, because the bundle is read directly; "isPhone"
		// equal to "1" later picks the phone route, and any other value, null included, picks the
		// email route.
		Bundle bundle = intent.getExtras();
		phone = bundle.getString("phone");
		email = bundle.getString("email");
		isPhone = bundle.getString("isPhone");
		code = bundle.getString("code");
		initViews();

	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.submit_new_password));
		newPwd = (EditText) findViewById(R.id.et_new_pwd);
		confirmNewPwd = (EditText) findViewById(R.id.et_confirm_new_pwd);
		btnBack = (Button) findViewById(R.id.title_left_button);// 返回按钮
		btnReset = (Button) findViewById(R.id.btn_submit_pwd);// 重置按钮
		btnBack.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		appContext = (AppContext) this.getApplication();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_pwd:
			pwd = newPwd.getText().toString().trim();
			cPwd = confirmNewPwd.getText().toString().trim();
			// One callback serves both request routes; inside it, code names the callback's status
			// parameter, not the verification-code field.
			IResult hanIResult=new IResult() {
				
				@Override
				public void onSuccessJSONObject(int code, Header[] headers,
						JSONObject json) {
					Log.d("SetNewPasswordActivity", "confirmNewPwd"+json);
					try {
						// Status "1" shows the server's result text, clears the uid and closes the
						// screen; any other status shows errmsg and keeps the form open for
						// another try. A missing key throws JSONException, which is only logged,
						// so the screen stays.
						if("1".equals(json.getString("status"))){
							String result = json.getString("result");
							showToast(result);
							appContext.setUserUid("");
							finish();
						}else {
							String errmsg = json.getString("errmsg");
							showShortToast(errmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorSkipJSONObject(JSONObject json) {
					
				}
				// A request failure also clears the uid and closes the screen, so the user has to
				// start the reset again.
				@Override
				public void onErrorJSONObject(int code, Header[] headers,
						JSONObject json2) {
					showShortToast("新密码提交错误");
					appContext.setUserUid("");
					finish();
				}
			};
			// Checks run in order: empty new password, empty confirmation (same message),
			// mismatch, then the pattern in checkBeforeSubmit; the request goes out only if all
			// pass. Both values are trimmed first, so "abc123 " equals "abc123".
			if(!StringUtils.isEmpty(pwd)){
				if(!StringUtils.isEmpty(cPwd)){
					if(!pwd.equals(cPwd)){
						showShortToast("两次输入密码不一致");
					}else if (checkBeforeSubmit()) {
						try {
							if ("1".equals(isPhone)) {
								appContext.resetPwdSetNewPWD(phone, pwd,code,
										hanIResult,true);
							} else {
								appContext.resetPwdSetNewPWDEmail(email, pwd,code,
										hanIResult,true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					showShortToast("密码不能为空");
				}
				
				}else{
					showShortToast("密码不能为空");
				}
			
			break;
		// Leaving by the back button clears the uid as well, the same as after a finished request.
		case R.id.title_left_button:
			appContext.setUserUid("");
			finish();
			break;
		}
	}

	/**
	 * Returns true only when the new password matches the pattern, showing the format message
	 * otherwise. It re-reads the field without trimming, so a leading or trailing space fails \S
	 * even after the equality check passed.
	 */
	private boolean checkBeforeSubmit() {
		boolean valid = true;
		pwd = newPwd.getText().toString();
		// The lookaheads reject text made only of letters, only of digits, or only of symbols and
		// underscores; the rest allows 6 to 18 non-space characters. "abc123" passes, "abcdef" and
		// "123456" fail, and a 19-character mix fails on length.
		Pattern p = Pattern.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
		Matcher m = p.matcher(pwd);
		if (!m.matches()) {
			valid = false;
			showShortToast("密码由6到18位数字、字母组成");
			return valid;
		}
		return valid;
	}
}
