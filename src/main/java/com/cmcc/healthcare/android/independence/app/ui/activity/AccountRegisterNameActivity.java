/*
 * Second registration step. It takes the phone number and verification code passed from the first
 * step, collects a nickname and a password entered twice, and submits them through
 * AppContext.registerSubmitName. Leaving the nickname field runs verifyUserName, which applies the
 * local pattern and asks the server whether the name is taken. On a result code of "0" the new
 * user is logged in automatically by doSignIn_H5. That method salts the password hash, calls
 * loginDoLogin_H5, stores the ticket, user fields and default settings in the shared preferences
 * sp, and opens MainActivity. loadingDialog is built in initViews and shown only around the submit
 * request.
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

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterNameActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener {

    private EditText mEditAccount, mEditUserPwd, mEditConfirmPwd;
    private TextView title;
    private TextView tvRegisterInstruction;
    private Button mBtnRegister, mBtnBack;
    /**
     * Filled by checkBeforeSubmit from the trimmed fields. pwd1 holds the unsalted hash built
     * during sign-in.
     */
    private String mAccountName, mUserPwd, mConfirmPwd, pwd1;

    /**
     * Passed in through Intent extras from the first step. mPhoneNumber also serves as the login
     * name for the automatic sign-in.
     */
    private String mPhoneNumber, mVerificationCode;
    private boolean isAgree = false;

    private CheckBox mCheckBox;

    AppContext appContext;
    LoadingDialog dialog;
    private Context mContext;
    private LoadingDialog loadingDialog;


    /**
     * encryptPwd is the unsalted hash sent at registration. encryptNewPwd is the salted hash sent
     * at login.
     */
    private String encryptPwd, encryptNewPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_name_activity);
        Intent intent = getIntent();

        // getStringExtra returns null for an absent key, and such nulls are passed as they are to
        // the registration request.
        mPhoneNumber = intent.getStringExtra("mPhoneNumber");
        mVerificationCode = intent.getStringExtra("mVerificationCode");
        
        initViews();
    }

    private void initViews() {
        //第二步

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("正在注册...");

        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.welcome_account_register));

        tvRegisterInstruction = (TextView) findViewById(R.id.tv_regisger_instruction);

        mEditAccount = (EditText) findViewById(R.id.nickName);
        mEditUserPwd = (EditText) findViewById(R.id.password);
        mEditConfirmPwd = (EditText) findViewById(R.id.confirm_password);

        mCheckBox = (CheckBox) findViewById(R.id.register_checkbox);

        mBtnRegister = (Button) findViewById(R.id.btn_register_account);

        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mBtnBack.setVisibility(View.VISIBLE);

        tvRegisterInstruction.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mEditAccount.setOnFocusChangeListener(this);

        // This overrides the VISIBLE set above, so the title back button ends up hidden. Its case
        // in onClick does nothing either.
        mBtnBack.setVisibility(View.GONE);
        mContext = this;
        appContext = (AppContext) getApplication();
        // sp is the application's shared preferences object, which doSignIn_H5 later writes the
        // login state into.
        sp = appContext.preferences;
       
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Called on every focus change of the nickname field, but acts only once the field has
        // lost focus, that is, when the user leaves it.
        if (!mEditAccount.isFocused()) {
            String userUid = mEditAccount.getText().toString();
            verifyUserName(userUid, true);
        }
    }

    /**
     * Both parameters go unused: the name is read again and trimmed from the field, and the server
     * check always passes true. A name that fails the pattern gets a toast and no request. A
     * passing name goes to registerCheckUserName. For example, "abc" fails as too short, while
     * "a_12345" (a letter plus six allowed characters) is sent.
     */
    private void verifyUserName(String userName, final boolean isShowProgress) {
        String mAccountName = mEditAccount.getText().toString().trim();
        String check = "^[a-zA-Z][a-zA-Z0-9_]{5,11}$";               //验证字母开头,只能包含6-12位字母、数字、下划线
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(mAccountName);

        IResult hanlder = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("jsonResult");
                    // Only the exact string "true" means the name is free, and then nothing is
                    // shown. A missing jsonResult key falls into the catch and is only logged.
                    if ("true".equals(result)) {
                    } else {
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
        if (!matcher.matches()) {
            showShortToast("帐号以字母开头，包含6-12位字母、数字、下划线");
        } else {
            try {
                appContext.registerCheckUserName(mAccountName, hanlder, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Stops at the first failure, in this order: agreement ticked, all three fields non-empty,
     * nickname pattern, password pattern, nickname length 6 to 12, then both passwords equal. Each
     * failure shows one toast. The trimmed values stay in the fields for the submit that follows.
     */
    private boolean checkBeforeSubmit() {
        isAgree = mCheckBox.isChecked();
        mAccountName = mEditAccount.getText().toString().trim();
        mUserPwd = mEditUserPwd.getText().toString().trim();
        mConfirmPwd = mEditConfirmPwd.getText().toString().trim();

        boolean result = false;
        if (!isAgree) {
        	showShortToast("请阅读《注册须知》，并勾选同意");
            result = false;
        } else {
            if (StringUtils.isEmpty(mAccountName) || StringUtils.isEmpty(mUserPwd) || StringUtils.isEmpty(mConfirmPwd)) {
                showShortToast("注册信息不能为空");
                result = false;
            } else {
                String check = "^[a-zA-Z][a-zA-Z0-9_]{5,11}$";               //验证字母开头,只能包含6-12位字母、数字、下划线
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(mAccountName);
                if (!matcher.matches()) {
                    showShortToast("帐号以字母开头，只能包含6-12位字母、数字、下划线");
                    result = false;
                } else {
                    // Accepts 6 to 18 non-whitespace characters that are not all letters, not all
                    // digits and not all symbols or underscores. For example, "abc123" passes,
                    // while "abcdef", "123456" and "!!!___" each fail one of the lookaheads.
                    String modelPwd1 = "^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$";
                    Pattern regexPwd = Pattern.compile(modelPwd1);
                    Matcher matcherPwd = regexPwd.matcher(mUserPwd);
                    if (!matcherPwd.matches()) {
                        showShortToast("密码为6-18位字母、数字或符号");
                        result = false;
                    } else if (mAccountName.length() < 6) {
                        showShortToast("昵称长度不能少于6位");
                        result = false;
                    } else if (mAccountName.length() > 12) {
                        showShortToast("昵称长度不能大于12位");
                        result = false;
                    } else if (!mUserPwd.equals(mConfirmPwd)) {
                        showShortToast("两次输入密码不一致");
                        result = false;
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so none of the Activity's
        // own onKeyDown handling runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_account:
                if (checkBeforeSubmit()) {
                	// Shown before hashing. Each callback below hides it, and the catch around the
                	// request hides it if the call itself throws.
                	loadingDialog.show();
                	 try {
                		 // Registration sends only the unsalted hash from AuthUtl with the "sha"
                		 // algorithm name. The salt is added only for login in doSignIn_H5.
                		 encryptPwd = AuthUtl.calculateUserPassword("sha", mUserPwd);	//密码加密
                	 	}catch (UnsupportedEncodingException e) {
                		 	e.printStackTrace();
                	 	}catch (NoSuchAlgorithmException e) {
                		 	e.printStackTrace();
                	 	}
                    IResult hanlder = new IResult() {
                        @Override
                        public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                            loadingDialog.hide();
                            try {
                                // Only the first element of the result array is read. An empty
                                // array, or any code other than 0, 1 or 200, ends with the dialog
                                // hidden and no message.
                                JSONArray array = response.getJSONArray("result");
                                if (array.length() > 0) {
                                    JSONObject jsonObject = array.getJSONObject(0);
                                    String resultCode = jsonObject.getString("resultCode");
                                    String resultMsg = jsonObject.getString("resultMsg");
                                   if (resultCode.equals("0")) {
                                        // Logs in with the phone number from the first step, not
                                        // the nickname. It passes the password text read again
                                        // from the field, which doSignIn_H5 hashes itself.
                                        doSignIn_H5(mPhoneNumber, mEditUserPwd.getText().toString().trim());	//自动登录
                                        showLongToast("注册成功，即将为你自动登录");
                                    } else if (resultCode.equals("1")) {
                                       showShortToast(resultMsg);
                                    } else if (resultCode.equals("200")) {
                                       showShortToast("验证码错误，请对照短信重新输入");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                            showShortToast("发送请求失败！");
                            loadingDialog.hide();
                        }
                        
                        
                        @Override
            			public void onErrorSkipJSONObject(JSONObject response) {
            				loadingDialog.hide();
            			}
                    };
                    try {
                        appContext.registerSubmitName(mAccountName, encryptPwd, mPhoneNumber, mVerificationCode, hanlder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.hide();
                    }
                }
                break;
            // Does nothing, which matches the button being hidden in initViews.
            case R.id.title_left_button:
                break;
            case R.id.tv_regisger_instruction:
                openActivity(RegistrationInstructionsActivity.class);
                break;

        }
    }

    /**
     * Dismisses the dialog when the screen stops so it does not stay up over the next activity.
     */
    @Override  
    protected void onStop() {  
    	 super.onStop();  
         if (loadingDialog != null) {  
            loadingDialog.dismiss(); 
        }
   }
    
    //登录操作
    
    SharedPreferences sp;
    /**
     * Does nothing unless both arguments are non-empty. The password is first hashed with "sha"
     * exactly as at registration. That hash is then salted with StaticField.SALT, and the salted
     * value is what loginDoLogin_H5 receives.
     */
    public void doSignIn_H5(String mUserName,String mUserPwd) {
    	if (null != mUserName && !mUserName.equals("")) {
    		if(null != mUserPwd && !mUserPwd.equals("")){
    			try {
    				pwd1 = AuthUtl.calculateUserPassword("sha", mUserPwd);							/*明文密码加密*/
    				encryptNewPwd = AuthUtl.calculateUserPasswordWithSalt("sha", pwd1, StaticField.SALT);	/*密码加盐*/
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			} catch (NoSuchAlgorithmException e) {
    				e.printStackTrace();
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    			IResult hanlder = new IResult() {

    				@Override
					public void onSuccessJSONObject(int statusCode,
													 Header[] headers,
													 JSONObject response) {
                        try {
    						System.out.println("login_h5-->");
    						// jsonResult carries a JSON document as a string, so it is parsed a
    						// second time into object. A resultCode of 0 means success; any other
    						// code shows resultMsg and opens MainActivity.
    						String result = response.getString("jsonResult");
                            JSONObject object = new JSONObject(result);
                            int resultCode = object.getInt("resultCode");
                            String msg = object.getString("resultMsg");

                            if (resultCode == 0) {
                                String userUidString = object.getJSONObject(
                                        "data").getString("userUid");
                                String userIdString = object.getJSONObject(
                                        "data").getString("userId");
                                String userStatus = object.getJSONObject(
                                        "data").getString("userStatus");
                                String ticketData = object.getJSONObject(
                                        "dataMap").getString("ticketData");
                                String expiryTime = object.getJSONObject(
                                        "dataMap").getString("expiryTime");
                                String userPic = object.getJSONObject(
                                        "data").getString("userPic");
                                String userNick = object.getJSONObject(
                                        "data").getString("userNickName");
                                String userPreferredMobile = object.getJSONObject(
                                        "data").getString("userPreferredMobile");
                                // bossCustomerNumber is optional. If it is missing, the exception
                                // is printed and the empty string is stored as the customer
                                // number.
                                String customerNumber="";
                                try{
                                    customerNumber = object.getJSONObject(
                                            "data").getString("bossCustomerNumber");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                // The ticket and its expiry are saved before the status check, so
                                // they are kept even when the account status stops the login.
                                sp.edit().putString("TICKET_DATA", ticketData).commit();
                                sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
                                // The status must equal this exact string. Any other value leaves
                                // the user on this screen with only a toast.
                                if (!userStatus.equals("正常")) {
                                    showShortToast("用户状态不正确请联系管理员");
                                } else {
                                    Log.i("tag", "alias===" + userUidString);
                                    // Registers the user uid as the JPush alias. The callback only
                                    // logs when the response code is 0.
                                    JPushInterface.setAlias(
                                            AccountRegisterNameActivity.this, userUidString,
                                            new TagAliasCallback() {
                                                @Override
                                                public void gotResult(int responseCode,
                                                                      String alias, Set<String> tags) {
                                                    if (responseCode == 0) {
                                                        Log.i("tag", "onSuccess ==" + alias);
                                                    }
                                                }
                                            });
                                    loginSuccess(userUidString);
                                    appContext.setUserUid(userUidString);
                                    appContext.setUserId(userIdString);
                                    appContext.setUserLoginStatus(true);
                                    appContext.setUserPic(userPic);
                                    appContext.setUserTel(userPreferredMobile);
                                    appContext.setUserNick(userNick);
                                    appContext.setCustomerNumber(customerNumber);
                                    if (!StringUtils.isEmpty(userUidString)) {
                                        // Writing null through putString removes the key, so Login
                                        // ends up holding just the new uid.
                                        sp.edit().putString("Login", null).commit();
                                        sp.edit().putString("Login", userUidString).commit();
                                    }
                                    // Per-user defaults are written only when the uid has no entry
                                    // yet, so a returning user keeps existing settings. The
                                    // defaults are ten comma-separated 1 flags under the uid and
                                    // three true flags under uid_push.
                                    if (!sp.contains(userUidString)) {
                                        sp.edit().putString(userUidString, "1,1,1,1,1,1,1,1,1,1").commit();
                                    }
                                    String pushConfig = userUidString + "_push";
                                    if (!sp.contains(pushConfig)) {
                                        sp.edit().putString(pushConfig, "true,true,true").commit();
                                    }
                                    appContext.preferences.edit().putString("LoginedUserUid", userUidString).commit();
                                    appContext.preferences.edit().putString("LoginedUserId", userIdString).commit();

                                    // One editor and one commit for these four values.
                                    // AUTO_ISCHECK set to true and isLogout set to false mark the
                                    // session as signed in.
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("USER_NAME", mUserName);
                                    editor.putString("mUserPwd", mUserPwd);
                                    editor.putBoolean("AUTO_ISCHECK", true);
                                    editor.putBoolean("isLogout", false);
                                    editor.commit();
                                    Intent intent = new Intent();
                                    intent.setClass(AccountRegisterNameActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                showShortToast(msg);
                                openActivity(MainActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            openActivity(MainActivity.class);
                        }
                    }

					@Override
					public void onErrorSkipJSONObject(JSONObject response) {
						// A skipped error is handled as a success with status 200 and no headers,
						// so its body goes through the same parsing.
						onSuccessJSONObject(200,null,response);
					}
					@Override
					public void onErrorJSONObject(int statusCode,
			    			 Header[] headers,
			    			 JSONObject response) {
						// A failed login still moves to MainActivity, but without any of the user
						// fields above being set.
						openActivity(MainActivity.class);
					}
    			};
    			try {
    				appContext.loginDoLogin_H5(mUserName, encryptNewPwd,hanlder, true);
    			} catch (Exception e) {
    				// A failure to start the login request is rethrown unchecked. The other
    				// request calls in this class only print their exceptions.
    				throw new RuntimeException(e);
    			}
    		}
    	}
    }
    
    /**
     * Reports the successful login for this uid to the server. All three callbacks are empty, so
     * the response is ignored, and an exception from the call is only printed.
     */
    private void loginSuccess(String userUid) {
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
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
