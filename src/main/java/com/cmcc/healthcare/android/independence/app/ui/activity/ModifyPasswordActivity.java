/*
 * Lets the signed-in user change their password. The three fields are read and trimmed, then
 * checked in turn: none may be empty, the new and confirmation entries must match, and the new one
 * must pass a strength pattern. Only then are they sent with the user id through
 * AppContext.modifyPwd. The reply arrives through an IResult callback, which closes the loading
 * dialog. When the reply marks success, the callback saves the new password under mUserPwd in the
 * shared preferences and closes the screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleActionBar;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements TitleActionBar.TitleActionBarListener {
    private LoadingDialog loadingDialog;
    private Button btnDone;
    private EditText confirm_pwd, old_pwd, new_pwd;
    /**
     * Filled in by validatePwd on each click. checkBeforeSubmit assigns newPwd again, and that
     * last value is what gets sent and stored.
     */
    private String oldPwd, newPwd, confirmPwd; // 原密码、新密码、确认密码
    private TitleActionBar titleBar;
    private AppContext appContext;
    private SharedPreferences sp;
    private String userUid;// 用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_activity);
        appContext = (AppContext) getApplication();
        sp = appContext.preferences;
        userUid = appContext.getUserUid();
        // titleBar
        titleBar = (TitleActionBar) findViewById(R.id.title_action_bar);
        titleBar.setTitleActionBar(1, null, 0, getString(R.string.me_modify_password), " ");
        // The right slot gets only a blank label and setRightButtonClickable(false);
        // OnActionButtonClicked acts only on LEFT.
        titleBar.setRightButtonClickable(false);
        titleBar.setTitleActionBarListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("正在修改...");
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        confirm_pwd = (EditText) findViewById(R.id.et_confirm_new_pwd);
        btnDone = (Button) findViewById(R.id.btn_modified_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePwd(false);
            }
        });
    }

    /**
     * 校验密码
     */
    private void validatePwd(boolean statusCode) {
        oldPwd = old_pwd.getText().toString().trim();
        newPwd = new_pwd.getText().toString().trim();
        confirmPwd = confirm_pwd.getText().toString().trim();
        // 判断所填内容
        if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(confirmPwd)) {
            showShortToast("所填内容不能为空");
        } else {
            // 判断新密码是否和确认密码相同
            if (newPwd.equals(confirmPwd)) {
                if (checkBeforeSubmit()) {
                    loadingDialog.show();
                    IResult iResult = new IResult() {
                        @Override
                        public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                            loadingDialog.dismiss();
                            String result = response.optString("jsonResult");
                            if (result.equals("0")) {
                                Toast.makeText(ModifyPasswordActivity.this, getString(R.string.common_modify_pwd_sccess), 0).show();
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("mUserPwd", newPwd);
                                // commit writes synchronously, so the new value is stored before
                                // finish closes the screen.
                                editor.commit();
                                finish();
                            } else if (result.equals("1")) {
                                Toast.makeText(ModifyPasswordActivity.this, getString(R.string.common_modify_pwd_failed), 0).show();
                            }
                            String status = response.optString("status");
                            if (status.equals("0")) {// 0
                                showShortToast("修改密码失败");
                            }
                        }

                        @Override
                        public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                            loadingDialog.dismiss();
                            showShortToast("修改密码失败，请检查网络设置");
                        }

                        @Override
                        public void onErrorSkipJSONObject(JSONObject response) {
                            loadingDialog.dismiss();
                            showShortToast("修改密码失败");
                            // After its own toast this passes the response on to
                            // onSuccessJSONObject, so the jsonResult and status checks still run
                            // and may add more toasts.
                            onSuccessJSONObject(0, null, response);
                        }
                    };
                    try {
                        appContext.modifyPwd(userUid, oldPwd, newPwd, iResult, statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showShortToast("修改密码失败");
                    }
                }
            } else {
                loadingDialog.dismiss();
                showShortToast(R.string.common_password_error);
            }
        }
    }

    /**
     * 密码提交前的校验
     */
    private boolean checkBeforeSubmit() {
        boolean flag = true;
        // Re-reads the field without trim. From here newPwd holds the raw text, and that text is
        // what the pattern checks, what modifyPwd sends and what the success callback stores.
        newPwd = new_pwd.getText().toString();
        // 密码校验
        String passwordRegex = "^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$";
        Pattern pattern = Pattern.compile(passwordRegex);
        Matcher matcher = pattern.matcher(newPwd);
        if (!matcher.matches()) {
            showShortToast("密码由6至18位数字、字母组成");
            flag = false;
            return flag;
        }
        return flag;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog if a request is still pending when the screen leaves view.
        loadingDialog.dismiss();
    }

    @Override
    public void OnActionButtonClicked(TitleActionBar.TitleButton btn) {
        switch (btn) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
