/*
 * First step of account registration. The screen collects a phone number and an SMS verification
 * code and lets the user ask the server to send the code. Once the terms checkbox is ticked and
 * the number matches AppConfig.REGEX_PHONE, it forwards both values to
 * AccountRegisterNameActivity. onCreate inflates the layout and wires every clickable view to
 * onClick. The send-code branch posts the number through HttpClient and starts a 60-second
 * CountDownButton only on a non-empty result. The register branch stores the trimmed inputs
 * through checkBeforeSubmit and then reads them back into Intent extras.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CountDownButton;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRegisterActivityNew extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private EditText mEditAccount, mEditVerificationCode;
	CountDownButton countDownButton;
	private TextView title;
    private TextView tvRegisterInstruction;
	private Button mBtnRegister, mBtnSendVerificationCode, mBtnBack;
	/**
	 * Trimmed field values captured by checkBeforeSubmit or by the send-code click. onClick reads
	 * them right after, so they reflect the last check rather than the live text.
	 */
	private String mPhoneNumber,mVerificationCode;
	private boolean isAgree = false;
	
	private CheckBox mCheckBox;
	
	AppContext appContext;
	private Context mContext;
	private LoadingDialog loadingDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register_activity);
		initViews();
	}

	private void initViews() {
		//注册
		
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.account_register));
        //注册验证码
        mEditAccount = (EditText) findViewById(R.id.et_user_account);
        mEditVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mBtnSendVerificationCode = (Button) findViewById(R.id.btn_get_verification_code);
        mBtnRegister = (Button) findViewById(R.id.btn_register_account);
        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mCheckBox = (CheckBox) findViewById(R.id.register_checkbox);
        tvRegisterInstruction = (TextView) findViewById(R.id.tv_regisger_instruction);
        mEditAccount.setOnFocusChangeListener(this);
        mBtnSendVerificationCode.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        tvRegisterInstruction.setOnClickListener(this);
        
        // Total time is 1000 * 60 ms with a tick every 1000 ms, so sixty one-second steps. It is
        // bound to the send-code button below but only started after a successful send response.
        countDownButton = new CountDownButton(1000 * 60, 1000);
        mContext = this;
        countDownButton.init(mContext, mBtnSendVerificationCode);
        appContext = (AppContext) getApplication();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!mEditAccount.isFocused()) {
			@SuppressWarnings("unused")
			String userUid = mEditAccount.getText().toString();
		}
	}

    /**
     * Checks in a fixed order and stops at the first failure with a single toast: the agreement
     * checkbox, then both fields non-empty, then the phone pattern. For example, an unticked box
     * with both fields empty reports only the agreement message. As a side effect the trimmed
     * inputs land in mPhoneNumber and mVerificationCode, which the register branch of onClick
     * depends on.
     */
    private boolean checkBeforeSubmit() {
        isAgree = mCheckBox.isChecked();
        mPhoneNumber = mEditAccount.getText().toString().trim();
        mVerificationCode = mEditVerificationCode.getText().toString().trim();
        
        boolean result = false;
        if (!isAgree) {
        	showShortToast("请阅读《注册须知》，并勾选同意");
			result = false;
		} else {
            if (StringUtils.isEmpty(mPhoneNumber) || StringUtils.isEmpty(mVerificationCode)) {
                showShortToast("信息不能为空");
                result = false;
            } else {
                String check = AppConfig.REGEX_PHONE;
                // The pattern is compiled on each call, and matches() requires the whole trimmed
                // number to fit, not just a prefix.
                Pattern regex2 = Pattern.compile(check);
                Matcher matcher2 = regex2.matcher(mPhoneNumber);
                if (!matcher2.matches()) {
                    showShortToast("手机号码格式错误！");
                    result = false;
                } else {
                    result = true;
                }
            }
		}
        return result;
    }

	public void onClick(View v) {
		switch (v.getId()) {
        // The code is not checked against the server here. It travels on to the next step, whose
        // registration request can answer with result code 200 for a wrong code.
        case R.id.btn_register_account:
            if (checkBeforeSubmit()) {
                // The extra keys must match the getStringExtra keys read in
                // AccountRegisterNameActivity.onCreate.
                Intent intent = new Intent(this,AccountRegisterNameActivity.class);
                intent.putExtra("mPhoneNumber", mPhoneNumber);
                intent.putExtra("mVerificationCode", mVerificationCode);
                this.startActivity(intent);
            }
            break;
            // Unlike the register branch, this path checks only the phone number, so a code can be
            // requested before the terms are accepted.
            case R.id.btn_get_verification_code:
            	mPhoneNumber = mEditAccount.getText().toString().trim();
            	// trim has already turned whitespace-only input into an empty string, which the
            	// equals test sends to the empty-number toast.
            	if(null != mPhoneNumber && !mPhoneNumber.equals("")){
            		String modelConfirm = AppConfig.REGEX_PHONE;
    				Pattern regexConfirm = Pattern.compile(modelConfirm);
    			    Matcher matcherConfirm = regexConfirm.matcher(mPhoneNumber);
    			    if (!matcherConfirm.matches()) {
    			    	showShortToast("手机号码格式错误！");
                    } else {
                    	sendSmsCode(mPhoneNumber);
                    }
            	}else{
            		showShortToast("手机号不能为空！");
            	}
            	break;
            case R.id.title_left_button:
                finish();
                break;
            case R.id.tv_regisger_instruction:
                openActivity(RegistrationInstructionsActivity.class);
                break;

		}
	}
	/**
	 * 发送短信验证码
	 * @param phone
	 */
    private void sendSmsCode(String phone) {
        // Sends the number under the form key mobile. Any non-empty result counts as sent and
        // starts the countdown. An empty result or an error callback shows the failure toast and
        // leaves the button usable, so the user can retry at once.
        Map<String, String> input = new HashMap<String, String>();
        input.put("mobile", phone);
        HttpClient.post(URLs.URL_REGISTER_SENDSMS, input, new HttpCallback() {

            @Override
            public void onSuccess(HttpResult httpResult) {

                if (!StringUtils.isEmpty(httpResult.getResult().toString())) {
                    showShortToast("短信验证码已发送！");
                    countDownButton.start();
                } else {
                    showShortToast("短信发送失败！");
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                showShortToast("短信发送失败！");
            }

        });
    }
    /**
     * Dismisses the loading dialog when the screen stops, if one has been created.
     */
    @Override  
    protected void onStop() {  
    	 super.onStop();  
         if (loadingDialog != null) {  
            loadingDialog.dismiss(); 
        }
   }
}
