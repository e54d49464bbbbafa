/*
 * Final step of password recovery: takes the SMS code, phone number and user UID from the
 * launching intent and collects a new password typed twice. In onClick, the two fields are first
 * checked for emptiness, then for equality, then against a strength pattern. Only then is the
 * password sent with the SMS code and phone number. Success, failure and the back button all clear
 * the stored user UID, and both server outcomes then send the user to the sign-in screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
 * 修改为新密码
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener {
    
    AppContext appContext;
    /**
     * 短信验证码
     */
    String smsCode = "";
    /**
     * 手机号
     */
    String userTelephone = "";
    /**
     * 用户UID
     */
    String userUid = "";
    
    private EditText newPwd;// 新密码
    private EditText confirmNewPwd;// 确认新密码
    
    private String pwd, cPwd;// 新密码确认新密码
    
    private Button btnBack;// 返回
    private Button btnReset;// 重置密码
    private TextView title;// 标题
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_pwd_activity);
        // smsCode
        Intent mainIntent = getIntent();
        // Expects the launching intent to carry extras. All three values are read from that
        // bundle.
        Bundle bundle = mainIntent.getExtras();
        smsCode = bundle.getString("smsCode");
        userTelephone = bundle.getString("userTelephone");
        userUid = bundle.getString("userUid");
        
        initViews();
    }
    
    /**
     * 初始化控件
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.submit_new_password));
        newPwd = (EditText) findViewById(R.id.et_new_pwd);
        confirmNewPwd = (EditText) findViewById(R.id.et_confirm_new_pwd);
        
        btnBack = (Button) findViewById(R.id.title_left_button);
        btnReset = (Button) findViewById(R.id.btn_submit_pwd);
        btnBack.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        
        appContext = (AppContext) getApplication();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_pwd: // 提交新密码
                // Both fields are trimmed before the empty and equality checks. checkBeforeSubmit
                // later re-reads the untrimmed new-password text.
                pwd = newPwd.getText().toString().trim();
                cPwd = confirmNewPwd.getText().toString().trim();
                IResult hanIResult = new IResult() {
                    
                    @Override
                    public void onSuccessJSONObject(int statusCode, Header[] headers,
                            JSONObject response) {
                        try {
                            // jsonResult is compared as the string "true". Any other value shows
                            // the failure toast, but the flow still goes to sign-in. A missing key
                            // throws JSONException, which is caught, and the screen stays open.
                            String result = response.getString("jsonResult");
                            if ("true".equals(result)) {
                                showShortToast("密码修改成功！");
                            } else {
                                showShortToast("密码修改失败！");
                            }
                            appContext.setUserUid("");
                            openActivity(SignInActivity.class);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // A skip-type error response does nothing: no toast, and no navigation.
                    @Override
                    public void onErrorSkipJSONObject(JSONObject response) {
                    }
                    
                    @Override
                    public void onErrorJSONObject(int statusCode, Header[] headers,
                            JSONObject response) {
                        showShortToast("新密码提交错误");
                        appContext.setUserUid("");
                        openActivity(SignInActivity.class);
                        finish();
                    }
                };
                
                // Order of checks: an empty field is reported first, then a mismatch, and only
                // then the strength pattern, so a failing pattern is reported only for matching
                // non-empty entries.
                if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(cPwd)) {
                    showShortToast("密码不能为空");
                } else if (!pwd.equals(cPwd)) {
                    showShortToast("两次输入密码不一致");
                } else {
                    if (checkBeforeSubmit()) {
                        try {
                            // The first argument is passed as an empty string, and the stored
                            // userUid is not sent. The server gets the password, the SMS code and
                            // the phone number.
                            appContext.loginFindPWDSubmitNewPWD("", pwd, smsCode,
                                    userTelephone, hanIResult, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                break;
            case R.id.title_left_button: // 返回键
                // Leaving through back also clears the stored UID before closing, the same as both
                // server outcomes.
                appContext.setUserUid("");
                finish();
                break;
        
        }
    }
    
    /**
     * 提交之前先检测密码
     */
    private boolean checkBeforeSubmit() {
        boolean flag = true;
        pwd = newPwd.getText().toString();
        // Needs 6 to 18 non-space characters that are not all letters, not all digits, and not all
        // symbols or underscores. For example, "abc123" passes, while "abcdef", "123456" and
        // "ab12" (too short) fail. A leading or trailing space also fails, because the text here
        // is not trimmed.
        Pattern pattern = Pattern.compile("^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$");
        Matcher matcher = pattern.matcher(pwd);
        if (!matcher.matches()) {
            showShortToast("密码由6至18位数字、字母组成");
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }
}
