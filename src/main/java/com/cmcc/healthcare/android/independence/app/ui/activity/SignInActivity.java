/*
 * Sign-in screen that hashes the typed password, submits it through AppContext and then records
 * the logged-in user. onCreate builds the views and the preferences handle, and onResume refills
 * the fields from saved preferences. The submit click runs doSignIn_H5, whose callback parses the
 * server reply, stores user data in AppContext and SharedPreferences, and sets a JPush alias. It
 * then either opens MainActivity or returns a result to the caller. Clear buttons beside each
 * field appear only when the field has focus and text, and leaving by back returns loginResult
 * false with result code 110.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the view references and the login input shared between the click handler and the
 * asynchronous result callbacks, which read the checkbox states and edit texts when the reply
 * arrives.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application object cast in initContentView; its preferences field backs sp and it sends the
     * login requests.
     */
    AppContext appContext;
    /**
     * Shown while a login request is in flight; closed by each callback, when starting the request
     * fails, and in onStop.
     */
    LoadingDialog dialog;
    private EditText mEditLoginName, mEditPwd;
    private RelativeLayout mCleanLoginName, mCleanPwd;
    private TextView mTextForgotPwd, title;
    private Button mBtnSubmit, mBtnSignUp, mBtnBack;
    private CheckBox mCheckboxRememBerPwd;
    private CheckBox mCheckboxAutoLogin;
    private String pwd1;//加密后的密码
    private String encryptNewPwd;//加盐后的密码
    private String mUserName;//用户名
    private String mUserPwd;//原始密码（用户输入的密码）

    /**
     * Same SharedPreferences instance as appContext.preferences, so writes through either are seen
     * by both.
     */
    SharedPreferences sp;
    /**
     * Result code sent back to the caller both on cancel and on doSignIn_H5 success; the caller
     * tells them apart by the loginResult extra, "true" or "false".
     */
    private int resultCode = 110;
    /**
     * Overwritten in onCreate by the fromActivityFlag extra, which is null when absent; the value
     * "activityToMain" makes a successful login open MainActivity instead of returning a result.
     */
    private String fromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity1);
        fromActivity = getIntent().getStringExtra("fromActivityFlag");
        mBtnBack = (Button) findViewById(R.id.title_left_button);
        dialog = new LoadingDialog(this);
        mBtnBack.setOnClickListener(this);
        // initContentView must run before the next two lines because it assigns appContext;
        // calling them first would throw NullPointerException.
        initContentView();
        // Clears the stored logged-in ids on every creation, so they stay empty unless a login
        // from this screen succeeds and writes them again.
        appContext.preferences.edit().putString("LoginedUserUid", "").commit();
        appContext.preferences.edit().putString("LoginedUserId", "").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate's prefill; when remember-password is off this blanks both fields,
        // overriding the values set at the end of initContentView.
        if (sp.getBoolean("REMEMBER_PWD", false)) {
            mCheckboxRememBerPwd.setChecked(true);
            mEditLoginName.setText(sp.getString("USER_NAME", ""));
            mEditPwd.setText(sp.getString("mUserPwd", ""));
        } else {
            mEditLoginName.setText("");
            mEditPwd.setText("");
        }
        // Auto-login only copies the field text into mUserName and mUserPwd, and only when
        // isLogout is false; no request is sent from here.
        if (sp.getBoolean("AUTO_ISCHECK", false)) {
            mCheckboxAutoLogin.setChecked(true);
            if (!sp.getBoolean("isLogout", false)) {
                mUserName = mEditLoginName.getText().toString().trim();
                mUserPwd = mEditPwd.getText().toString().trim();
            }
        }
    }

    /**
     * Binds appContext and sp first, since the rest of setup and every later method reads them,
     * then wires the fields, clear buttons and checkboxes.
     */
    private void initContentView() {
        appContext = (AppContext) getApplication();
        sp = appContext.preferences;
        dialog = new LoadingDialog(this);

        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.account_signin));
        mEditLoginName = (EditText) findViewById(R.id.login_name);
        mEditPwd = (EditText) findViewById(R.id.edit_passwd);
        mCleanLoginName = (RelativeLayout) findViewById(R.id.clean_login_name);
        mCleanPwd = (RelativeLayout) findViewById(R.id.clean_login_pwd);
        // Each watcher shows its field's clear button as soon as the text is non-empty.
        mEditLoginName
                .addTextChangedListener(new InputTextChangeWatcher(
                        mEditLoginName, mCleanLoginName));
        mEditPwd.addTextChangedListener(new InputTextChangeWatcher(mEditPwd,
                mCleanPwd));

        mCheckboxRememBerPwd = (CheckBox) findViewById(R.id.checkbox_remember_pwd);
        mCheckboxAutoLogin = (CheckBox) findViewById(R.id.checkbox_auto_login);
        // On first run REMEMBER_PWD is absent, so it is stored as true and onResume then treats
        // remember-password as on.
        if (!sp.contains("REMEMBER_PWD")) {
            sp.edit().putBoolean("REMEMBER_PWD", true).commit();
        }

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSignUp = (Button) findViewById(R.id.btn_signup);
        mTextForgotPwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        mTextForgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextForgotPwd.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnSignUp.setOnClickListener(this);

        mEditLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEditorState(mEditLoginName, mCleanLoginName, hasFocus);
            }
        });

        mEditPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateEditorState(mEditPwd, mCleanPwd, hasFocus);
            }
        });
        // Clearing the login name also empties the password, while clearing the password leaves
        // the name.
        mCleanLoginName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanEditorContent(mEditLoginName);
                mEditPwd.setText("");
            }
        });
        mCleanPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanEditorContent(mEditPwd);
            }
        });
        // Prefills from saved values before the checkbox listeners are attached; onResume may
        // still replace these.
        mEditLoginName.setText(sp.getString("USER_NAME".toString(), ""));
        mEditPwd.setText(sp.getString("mUserPwd".toString(), ""));
        // Attached after the prefill; the setChecked(true) calls in onResume happen later and do
        // reach these listeners.
        setCheckboxListener();
    }

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Handles the submit, sign-up, forgot-password and title back buttons registered in onCreate
     * and initContentView.
     */
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            case R.id.btn_submit:
                try {
                    // Without a network the request is skipped and the dialog dismissed; the catch
                    // also absorbs the RuntimeException doSignIn_H5 throws when the request cannot
                    // be started.
                    if (isNetworkConnected()) {
                        doSignIn_H5(mEditLoginName.getText().toString().trim(), mEditPwd.getText().toString().trim());
                    } else {
                        dialog.dismiss();
                        showShortToast("网络异常，请检查网络设置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_signup:
                doSignUp();
                break;
            case R.id.tv_forgot_pwd:
                doResetPwd();
                break;
            case R.id.title_left_button:
                // Cancelling returns loginResult "false" with result code 110, the same result
                // onKeyDown gives for the back key.
                Intent intent = new Intent();
                intent.putExtra("loginResult", "false");
                setResult(resultCode, intent);
                finish();
                break;

            default:
                break;
        }
    }

    // 增加点击事件监听器
    private void setCheckboxListener() {
        // Each toggle commits its new state at once, so the preference changes even if no login
        // succeeds.
        mCheckboxRememBerPwd
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (mCheckboxRememBerPwd.isChecked() == true) {
                            LogUtil.d("记住密码已选中");
                            sp.edit().putBoolean("REMEMBER_PWD", true).commit();
                        } else {
                            LogUtil.d("记住密码没有选中");
                            sp.edit().putBoolean("REMEMBER_PWD", false).commit();
                        }
                    }
                });
        mCheckboxAutoLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (mCheckboxAutoLogin.isChecked() == true) {
                            LogUtil.d("自动登录已选中");
                            sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
                            // Turning auto-login on forces remember-password on, which fires that
                            // box's listener and stores REMEMBER_PWD true; turning it off leaves
                            // remember-password unchanged.
                            mCheckboxRememBerPwd.setChecked(true);
                        } else {
                            LogUtil.d("自动登录没有选中");
                            sp.edit().putBoolean("AUTO_ISCHECK", false).commit();

                        }
                    }
                });
    }

    /***
     * 密码重置
     */
    private void doResetPwd() {
        openActivity(ResetPasswordNewActivity.class);
    }

    /**
     * Same flow as doSignIn_H5 but posts through loginDoLogin, reads no ticket or invitation data,
     * has no user status check and takes its input from the fields itself.
     */
    private void doSignIn() {
        mUserName = mEditLoginName.getText().toString().trim();
        mUserPwd = mEditPwd.getText().toString().trim();
        // Both values are trimmed, so whitespace-only input counts as empty and stops here before
        // the dialog is shown.
        if (mUserName == null || mUserName.equals("") || mUserPwd == null || mUserPwd.equals("")) {
            showShortToast("用户名或密码不能为空，请重新输入");
            return;
        }
        dialog.show();
        // The password is hashed in two steps: SHA over the typed text, then a salted SHA over
        // that result with StaticField.SALT; only the second value is sent.
        try {
            // 对原始密码加密
            pwd1 = AuthUtl.calculateUserPassword("sha", mUserPwd);
            // 对加密后的密码加盐
            encryptNewPwd = AuthUtl.calculateUserPasswordWithSalt("sha", pwd1,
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
                try {
                    // The reply wraps its payload as a JSON string under jsonResult, so it is
                    // parsed a second time; resultCode 0 means success, and any other value shows
                    // resultMsg.
                    String result = response.getString("jsonResult");
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("resultCode");
                    String msg = object.getString("resultMsg");

                    if (resultCode == 0) {
                        // Each getString here throws JSONException if its key is missing, which
                        // falls to the catch below and shows the failure toast; only
                        // bossCustomerNumber is optional and stays "" when absent.
                        String userUidString = object.getJSONObject("data").getString("userUid");
                        String userIdString = object.getJSONObject("data").getString("userId");
                        String userStatus = object.getJSONObject("data").getString("userStatus");
                        String userPic = object.getJSONObject("data").getString("userPic");
                        String userName = object.getJSONObject("data").getString("userName");
                        String userNick = object.getJSONObject("data").getString("userNickName");
                        String userPreferredMobile = object.getJSONObject("data").getString("userPreferredMobile");
                        String customerNumber = "";
                        try{
                            customerNumber = object.getJSONObject("data").getString("bossCustomerNumber");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //通知我的页面刷新

                        Intent meIntent = new Intent();
                        // Lets screens registered for this action refresh for the new user.
                        meIntent.setAction("action_mefregment_refresh_new");
                        sendBroadcast(meIntent);
                        // Sets the JPush alias to userUid; the callback only logs when the
                        // returned code is 0.
                        JPushInterface.setAlias(SignInActivity.this, userUidString, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                if (i == 0) {
                                    Log.i("tag--singInActivity", "onSuccess ==" + s);
                                }
                            }
                        });

                        if (fromActivity != null && fromActivity.equals("activityToMain")) {
                            openActivity(MainActivity.class);
                        } else {
                            //onActivityResult
                            Log.d("signActivity", "else");
                            Intent intent = new Intent();
                            intent.putExtra("loginResult", "true");
                            setResult(resultCode, intent);
                        }
                        // finish() does not end this method; everything below still runs and saves
                        // the session.
                        SignInActivity.this.finish();
                        loginSuccess(userUidString);
                        appContext.setUserUid(userUidString);
                        appContext.setUserId(userIdString);
                        appContext.setUserLoginStatus(true);
                        appContext.setUserPic(userPic);
                        appContext.setUserTel(userPreferredMobile);
                        appContext.setUserNick(userNick);
                        appContext.setUserName(userName);
                        appContext.setCustomerNumber(customerNumber);

                        //保存userUid到配置文件中
                        if (!StringUtils.isEmpty(userUidString)) {
                            sp.edit().putString("Login", null).commit();
                            sp.edit().putString("Login", userUidString).commit();
                        }
                        //模块数据不包含
                        if (!sp.contains(userUidString)) {
                            // Ten per-module flags, all 1, written only when the user has no entry
                            // yet, so existing settings survive a later login.
                            sp.edit().putString(userUidString, "1,1,1,1,1,1,1,1,1,1").commit();
                        }
                        String pushString = userUidString + "_push";
                        //推送数据不包含时写入默认值
                        if (!sp.contains(pushString)) {
                            // Three push flags defaulting to true under the key userUid + "_push",
                            // likewise written only when absent.
                            sp.edit().putString(pushString, "true,true,true").commit();
                        }
                        appContext.preferences.edit().putString("LoginedUserUid", userUidString).commit();
                        appContext.preferences.edit().putString("LoginedUserId", userIdString).commit();
                        // The typed name and password are saved only with remember-password
                        // checked; otherwise earlier saved values stay as they were.
                        if (mCheckboxRememBerPwd.isChecked()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("USER_NAME", mUserName);
                            editor.putString("mUserPwd", mUserPwd);
                            editor.commit();
                        }
                        if (mCheckboxAutoLogin.isChecked()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("AUTO_ISCHECK", true);
                            editor.commit();
                        }

                        SharedPreferences.Editor editor = sp.edit();

                        // Set to false so the auto-login branch in onResume applies on the next
                        // visit.
                        editor.putBoolean("isLogout", false);
                        editor.commit();
                        finish();

                    } else {
                        showShortToast(msg);
                        showShortToast("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("登录失败");
                }
                // Reached on every path, JSON errors included, so the dialog closes whatever the
                // outcome.
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // Handles this error variant as a normal reply with status 200 and no headers, so
                // the same parsing and success or failure handling apply.
                onSuccessJSONObject(200, null, response);
                dialog.dismiss();
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                          JSONObject response) {
                // A transport failure only shows a toast; the form stays filled for another try.
                showShortToast("登录失败，请检查您的网络");
                if (dialog != null)
                    dialog.dismiss();
            }

        };
        try {
            //使用加盐后的密码加载接发送
            appContext.loginDoLogin(mUserName, encryptNewPwd, hanlder, true);
        } catch (Exception e) {
            // If starting the request throws, the dialog is closed before the exception is
            // rethrown unchecked.
            if (dialog != null) {
                dialog.dismiss();
            }
            throw new RuntimeException(e);
        }
    }
    //登录H5
    public void doSignIn_H5(String mUserName,String mUserPwd) {
        if (mUserName == null || mUserName.equals("") || mUserPwd == null || mUserPwd.equals("")) {
            showShortToast("用户名或密码不能为空，请重新输入");
            return;
        }
        dialog.show();
        try {
            // 对原始密码加密
            pwd1 = AuthUtl.calculateUserPassword("sha", mUserPwd);
            // 对加密后的密码加盐
            encryptNewPwd = AuthUtl.calculateUserPasswordWithSalt("sha", pwd1, StaticField.SALT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        IResult hanlder = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("SignInActivity",  "doSignIn_H5");
                    String result = response.getString("jsonResult");
                    JSONObject object = new JSONObject(result);
                    int resultCode = object.getInt("resultCode");
                    String msg = object.getString("resultMsg");

                    if (resultCode == 0) {
                        String userUidString = object.getJSONObject("data").getString("userUid");
                        String userIdString = object.getJSONObject("data").getString("userId");
                        String userStatus = object.getJSONObject("data").getString("userStatus");
                        // ticketData and expiryTime come from a separate dataMap object; a missing
                        // one throws JSONException like the data fields, and so does a missing
                        // invitationCode.
                        String ticketData = object.getJSONObject("dataMap").getString("ticketData");
                        String expiryTime = object.getJSONObject("dataMap").getString("expiryTime");
                        String userPic = object.getJSONObject("data").getString("userPic");
                        String userNick = object.getJSONObject("data").getString("userNickName");
                        String userName = object.getJSONObject("data").getString("userName");
                        String userPreferredMobile = object.getJSONObject("data").getString("userPreferredMobile");
                        String userInvitationCode = object.getJSONObject("data").getString("invitationCode");
                        String customerNumber = "";
                        try{
                            customerNumber = object.getJSONObject("data").getString("bossCustomerNumber");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        //保存票据和过期时间
                        sp.edit().putString("TICKET_DATA", ticketData).commit();
                        // The ticket and its expiry are stored before the status check, so they
                        // are saved even when the user's status is rejected below.
                        sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
                        System.out.println("expiryTime11-->" + sp.getString("TICKET_DATA_TIME", ""));

                        //如果用户状态正常才能登录
                        if (!userStatus.equals("正常")) {
                            // Any status other than the normal-status string stops here: no alias,
                            // no navigation, and the activity stays open while the dialog is
                            // dismissed below.
                            showShortToast("用户状态不正确请联系管理员");
                        } else {
                            //用户登录成功后，把用户的UID作为别名传给极光推送，确保指定id推送到指定设备
                            Log.i("tag", "alias===" + userUidString);
                            JPushInterface.setAlias(SignInActivity.this, userUidString, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                    if (i == 0) {
                                        Log.i("tag---singInActivity", "onSuccess ==" + s);
                                    }
                                }
                            });

                            if (fromActivity != null && fromActivity.equals("activityToMain")) {
                                openActivity(MainActivity.class);
                            } else {
                                //onActivityResult
                                Intent intent = new Intent();
                                intent.putExtra("loginResult", "true");
                                // Uses the activity field, 110, not the local server resultCode
                                // declared above.
                                setResult(SignInActivity.this.resultCode, intent);

                            }
                            // As in doSignIn, the rest of this block still runs after finish().
                            SignInActivity.this.finish();
                            loginSuccess(userUidString);
                            appContext.setUserUid(userUidString);
                            appContext.setUserId(userIdString);
                            appContext.setUserLoginStatus(true);
                            appContext.setUserPic(userPic);
                            appContext.setUserTel(userPreferredMobile);
                            appContext.setUserNick(userNick);
                            appContext.setUserName(userName);
                            appContext.setCustomerNumber(customerNumber);
                            //保存邀请码
                            if (!StringUtils.isEmpty(userInvitationCode)) {
                                // Stored only when non-empty; otherwise a previously stored code
                                // is kept.
                                sp.edit().putString("InvitationCode", null).commit();
                                sp.edit().putString("InvitationCode", userInvitationCode).commit();
                            }
                            //保存userUid到配置文件中
                            if (!StringUtils.isEmpty(userUidString)) {
                                sp.edit().putString("Login", null).commit();
                                sp.edit().putString("Login", userUidString).commit();
                            }

                            //模块数据不包含
                            if (!sp.contains(userUidString)) {
                                sp.edit().putString(userUidString, "1,1,1,1,1,1,1,1,1,1").commit();
                            }
                            String pushString = userUidString + "_push";
                            //推送数据不包含时写入默认值
                            if (!sp.contains(pushString)) {
                                sp.edit().putString(pushString, "true,true,true").commit();
                            }
                            appContext.preferences.edit().putString("LoginedUserUid", userUidString).commit();
                            appContext.preferences.edit().putString("LoginedUserId", userIdString).commit();
                            if (mCheckboxRememBerPwd.isChecked()) {
                                SharedPreferences.Editor editor = sp.edit();
                                // Reads the edit texts because this attempt's input is held by the
                                // method parameters, not the fields.
                                editor.putString("USER_NAME", mEditLoginName.getText().toString().trim());
                                editor.putString("mUserPwd", mEditPwd.getText().toString().trim());
                                editor.commit();
                            }
                            if (mCheckboxAutoLogin.isChecked()) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("AUTO_ISCHECK", true);
                                editor.commit();
                            }

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("isLogout", false);
                            editor.commit();
                            finish();
                        }


                    } else {
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("登录失败");
                }
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // Same fallback as in doSignIn: the reply is handled as a success with status 200.
                onSuccessJSONObject(200, null, response);
                dialog.dismiss();
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("登录失败，请检查您的网络");
                if (dialog != null)
                    dialog.dismiss();
            }

        };
        try {
            //使用加盐后的密码加载接发送
            appContext.loginDoLogin_H5(mUserName, encryptNewPwd, hanlder, true);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Caught by the try in onClick, where it is only printed.
            throw new RuntimeException(e);
        }
    }


    /***
     * 登录成功返回
     */
    private void loginSuccess(String userUid) {
        // The callbacks are empty, so the outcome of this notification is ignored; a thrown
        // exception is only printed.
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

    /***
     * 打开注册页面
     */
    private void doSignUp() {
        openActivity(AccountRegisterActivity.class);
    }

    /**
     * Binds one edit text to its clear button; only onTextChanged acts.
     */
    private class InputTextChangeWatcher implements TextWatcher {

        private EditText mEditor;
        private View mCleaner;

        public InputTextChangeWatcher(EditText editor, View cleaner) {
            this.mEditor = editor;
            this.mCleaner = cleaner;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Passes focused as true, so text set in code, such as the prefill in initContentView,
            // also shows the clear button while the field has no focus.
            updateEditorState(mEditor, mCleaner, true);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    private void cleanEditorContent(EditText editor) {
        // An already empty field is left as it is and the keyboard is not shown.
        if (null == editor.getText() || editor.getText().length() == 0) {
            return;
        }

        editor.setText("");
        // After clearing, the field is refocused and the keyboard opened.
        showKeyboardDelayed(editor);
    }

    private void showKeyboardDelayed(final EditText editor) {
        // The Handler binds to the calling thread's looper; the callers here are click listeners
        // on the main thread, so the runnable runs there 200 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editor);
            }
        }, 200);
    }

    private void updateEditorState(EditText editor, View cleaner,
                                   boolean focused) {
        // Example: a focused field holding "abc" shows the button; the same field unfocused, or
        // focused but empty, hides it with GONE so it takes no space.
        boolean showCleaner = focused && editor.getText() != null
                && editor.getText().length() > 0;
        cleaner.setVisibility(showCleaner ? View.VISIBLE : View.GONE);
    }

    private void showKeyboard(EditText editor) {
        LogUtil.d("JkyAndroid", "showing keyboard:request focus..");
        // The keyboard is requested only if the field actually took focus.
        if (editor.requestFocus()) {
            LogUtil.d("JkyAndroid", "showing keyboard: focus requested");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editor, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog whenever the screen stops being visible, including after
        // finish() on success.
        dialog.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Commits an editor with no pending changes; returning super's result keeps normal
                // dispatch, which delivers the key to onKeyDown.
                SharedPreferences.Editor editor = sp.edit();
                editor.commit();
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event acts, so a held key does not finish twice; it returns
        // loginResult "false" with code 110.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("loginResult", "false");
            setResult(resultCode, intent);
            finish();
        }

        // Returns false for every key without calling super.onKeyDown.
        return false;
    }

}
