/*
 * An activity that edits one piece of text and hands it back to the activity that started it. A
 * title extra picks one of three layouts: a free-text box (also used for nicknames), an
 * email-change flow and a phone-change flow. initWidget reads the launch Intent extras and binds
 * the views, then initializedData shows the matching layout and applies the length and line
 * limits. Email mode runs sendEmailCode, then verifyCodeIsRight, then modifyEmail; phone mode runs
 * sendVerifyCode, then modifyPhone. The code field, filled from a send-code response, links those
 * steps, and each success path returns "key_input_content_result" plus the widget id with
 * RESULT_OK.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CountDownButton;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleBar;
import com.cmcc.healthcare.android.independence.app.utils.CallSystemUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independence.app.utils.ValidationUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入内容 名字  ／邮箱／地址
 */
public class InputContentActivity extends BaseActivity implements TitleBar.TitleBarOnClickListener, View.OnClickListener {
    private TitleBar titleBar;
    /**
     * Character limit enforced by mTextWatcher; a positive "key_input_content_lenght" extra
     * replaces the default of 100.
     */
    private int length = 100;
    /**
     * Line counts for the free-text box, default 5 each, replaced only by positive extras.
     */
    private int minLine = 5;
    private int maxLine = 5;
    /**
     * Stays -1 when no "key_input_type" extra is given, which leaves the layout's own input type
     * in place.
     */
    private int inputType;
    private String titleName;
    private EditText inputContent, inputeEmaile, inputePhone, etSmsCode;
    private String content;
    private String name;
    private String email;
    private String phone;
    /**
     * Holds the "result" value of a successful send-code response; it stays null until one
     * arrives, which the phone submit branch checks.
     */
    private String code;
    /**
     * Code typed by the user, read from the email field in email mode or from etSmsCode in phone
     * mode.
     */
    private String verifyCode;
    private String uid;
    /**
     * Echoed back with the result so the caller can tell which of its fields was edited.
     */
    private int widgetId;
    private TextView warnMsg, emailTitle, emailWarnMsg, pnoneWarnMsg;
    private ImageView inputDelBtn, emailDelBtn;
    private Button btnGetEmailCode, btnSubmit, btnGetSmsCode, btnPhoneSubmit;
    private AppContext appContext;
    /**
     * These three flags come from extras and are checked only in setResultValue, not in the email
     * or phone flows.
     */
    private boolean isValidateNotNull = false;
    private boolean isValidateEmail = false;
    private boolean isValidatePhone = false;
    private CountDownButton countDownButton;
    private RelativeLayout rlBook, rlEmail, rlPhone;

    @Override
    public void onClick(View v) {
        // The clear button is matched by reference; the other branches are matched by view id.
        if (inputDelBtn == v) {
            inputContent.setText("");
        } else if (v.getId() == R.id.btn_update_get_verify_code) {
            email = inputeEmaile.getText().toString();
            Pattern pattern = Pattern.compile("^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+\\.){1,63}[a-z0-9]+$");
            Matcher matcher = pattern.matcher(email);
            // Emptiness is tested before the pattern result so a blank field gets the
            // empty-content message rather than the format error.
            if (!email.isEmpty()) {
                if (matcher.matches()) {
                    emailWarnMsg.setVisibility(View.GONE);
                    sendEmailCode(uid, email);//修改邮箱获取验证码接口
                } else {
                    emailWarnMsg.setVisibility(View.VISIBLE);
                    emailWarnMsg.setText("邮箱格式错误，请重新输入");
                }
            } else {
                emailWarnMsg.setVisibility(View.VISIBLE);
                emailWarnMsg.setText("内容不能为空");
            }
        } else if (v.getId() == R.id.btn_update_del) {
            inputeEmaile.setText("");
        } else if (v.getId() == R.id.btn_update_submit) {
            // After a code is sent, sendEmailCode clears the email field and reuses it for code
            // entry, so the submit button reads the code from that same field.
            verifyCode = inputeEmaile.getText().toString().trim();
            verifyCodeIsRight();
        } else if (v.getId() == R.id.btn_get_sms_code) {
            // The untrimmed number is validated and kept in phone; modifyPhone later sends this
            // stored value, not whatever the field holds at submit time.
            phone = inputePhone.getText().toString();
            Pattern pattern = Pattern.compile(AppConfig.REGEX_PHONE);
            Matcher matcher = pattern.matcher(phone);
            if (!phone.isEmpty()) {
                if (matcher.matches()) {
                    pnoneWarnMsg.setVisibility(View.GONE);
                    sendVerifyCode(inputePhone.getText().toString().trim()); //发送验证码
                } else {
                    pnoneWarnMsg.setVisibility(View.VISIBLE);
                    pnoneWarnMsg.setText("手机号格式错误，请重新输入");
                }
            } else {
                pnoneWarnMsg.setVisibility(View.VISIBLE);
                pnoneWarnMsg.setText("手机号不能为空");
            }
        } else if (v.getId() == R.id.btn_update_phone_submit) {
            verifyCode = etSmsCode.getText().toString().trim();
            if (!verifyCode.isEmpty()) {
                // code is set only by a successful sendVerifyCode response, so submitting before a
                // code has arrived shows the error and sends nothing.
                if (code != null && !code.isEmpty()) {
                    pnoneWarnMsg.setVisibility(View.GONE);
                    modifyPhone(verifyCode, code);
                } else {
                    pnoneWarnMsg.setVisibility(View.VISIBLE);
                    pnoneWarnMsg.setText("验证码错误");
                }

            } else {
                pnoneWarnMsg.setVisibility(View.VISIBLE);
                pnoneWarnMsg.setText("验证码不能为空");
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_content);
        // initWidget must run first: initializedData uses the views it binds and the extras it
        // reads.
        initWidget();
        initializedData();

    }

    protected void initWidget() {
        appContext = (AppContext) getApplication();
        appContext = (AppContext) getApplication();
        countDownButton = new CountDownButton();
        titleName = getIntent().getStringExtra("key_title_name");
        content = getIntent().getStringExtra("key_signature_content");
        uid = getIntent().getStringExtra("key_input_validate_uid");
        widgetId = getIntent().getIntExtra("key_input_widget_id", 0);
        inputType = getIntent().getIntExtra("key_input_type", -1);
        isValidateNotNull = getIntent().getBooleanExtra("key_input_validate_not_null", false);
        isValidateEmail = getIntent().getBooleanExtra("key_input_validate_email", false);
        isValidatePhone = getIntent().getBooleanExtra("key_input_validate_phone", false);

        // Missing extras default to 0, and zero or negative values keep the defaults; for example,
        // an extra of 20 makes the limit 20, while 0 keeps 100.
        int tempLenght = getIntent().getIntExtra("key_input_content_lenght", 0);
        int min = getIntent().getIntExtra("key_input_min_line", 0);
        int max = getIntent().getIntExtra("key_input_max_line", 0);

        if (tempLenght > 0) {
            length = tempLenght;
        }
        if (min > 0) {
            minLine = min;
        }
        if (max > 0) {
            maxLine = max;
        }

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The right button is shown by default; the email and phone branches in initializedData
        // hide it again.
        titleBar.showBtnRight(true);
        titleBar.setmClickListener(this);
        warnMsg = (TextView) findViewById(R.id.input_warn_msg);
        inputContent = (EditText) findViewById(R.id.input_content);
        inputDelBtn = (ImageView) findViewById(R.id.input_del_btn);
        emailTitle = (TextView) findViewById(R.id.text_update_title_hint);
        emailWarnMsg = (TextView) findViewById(R.id.text_update_warn_msg);
        pnoneWarnMsg = (TextView) findViewById(R.id.text_update_phnoe_warn_msg);
        inputeEmaile = (EditText) findViewById(R.id.edtext_update_inpute);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        inputePhone = (EditText) findViewById(R.id.et_update_phone);
        emailDelBtn = (ImageView) findViewById(R.id.btn_update_del);
        btnGetEmailCode = (Button) findViewById(R.id.btn_update_get_verify_code);
        btnSubmit = (Button) findViewById(R.id.btn_update_submit);
        btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        btnPhoneSubmit = (Button) findViewById(R.id.btn_update_phone_submit);
        rlBook = (RelativeLayout) findViewById(R.id.rl_edit_address_book);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_update);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_update_phone);
        inputDelBtn.setOnClickListener(this);
        // The watcher reads length, so length must already be set by the checks above before any
        // text changes.
        inputContent.addTextChangedListener(mTextWatcher);
        emailDelBtn.setOnClickListener(this);
        btnGetEmailCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnGetSmsCode.setOnClickListener(this);
        btnPhoneSubmit.setOnClickListener(this);
        // Binds the countdown to the SMS button; sendVerifyCode starts it.
        countDownButton.init(this, btnGetSmsCode);
    }

    protected void initializedData() {
        // The title string picks the mode; any other title keeps the free-text layout rlBook.
        if ("邮箱".equals(titleName)) {
            rlBook.setVisibility(View.GONE);
            rlEmail.setVisibility(View.VISIBLE);
            titleBar.getBtnRight().setText("");
            titleBar.showBtnRight(false);

            // In email and phone modes the passed content is shown as the warning text instead of
            // a prefill for the edit field.
            if (StringUtils.notEmpty(content)) {
                emailWarnMsg.setText(content);
            }
        }
        if ("修改手机号".equals(titleName)) {
            rlBook.setVisibility(View.GONE);
            rlPhone.setVisibility(View.VISIBLE);
            titleBar.showBtnRight(false);

            if (StringUtils.notEmpty(content)) {
                pnoneWarnMsg.setText(content);
            }

        }
        // An empty or missing title falls back to the generic "内容" title.
        if (StringUtils.notEmpty(titleName)) {
            titleBar.setTitleName(titleName);
        } else {
            titleBar.setTitleName("内容");
        }

        // Set after the mode branches, so the button text changes even in modes where the button
        // stays hidden.
        titleBar.getBtnRight().setText("确定");

        // Prefills the free-text box in every mode; setting it after addTextChangedListener also
        // updates the remaining-character count.
        if (StringUtils.notEmpty(content)) {
            inputContent.setText(content);
        }
        // -1 means no "key_input_type" extra was given, so the layout's input type is kept.
        if (inputType != -1) {
            inputContent.setInputType(inputType);
        }
        // Min and max lines both come from extras or the default of 5.
        inputContent.setMaxLines(maxLine);
        inputContent.setMinLines(minLine);
    }

    @Override
    public void onBtnLeftClick() {
        CallSystemUtil.hideInputMethod(this);
        finish();
    }

    @Override
    public void onBtnRightClick() {
        CallSystemUtil.hideInputMethod(this);
        // name is captured here and sent by modifyNickname.
        name = inputContent.getText().toString();
        if ("昵称".equals(titleName)) {
            modifyNickname();
        } else {
            setResultValue();
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and keeps the screen open. The phone
     * and email checks apply only to non-empty text, so with isValidateEmail true and
     * isValidateNotNull false an empty box is still returned as the empty string.
     */
    private void setResultValue() {
        // The local variable hides the field content; the box is read again so any edits since
        // launch are included.
        String content = inputContent.getText().toString();
        if (isValidateNotNull && StringUtils.isEmpty(content)) {
            showToast("内容不能为空");

        } else if (isValidatePhone && StringUtils.notEmpty(content) && !ValidationUtil.isMobileNumber(content)) {
            showToast("电话格式不正确，请重新输入");

        } else if (isValidateEmail && StringUtils.notEmpty(content) && !ValidationUtil.isEmail(content)) {
            showToast("电子邮箱不正确，请重新输入");

        } else {
            Intent data = new Intent();
            data.putExtra("key_input_content_result", content);
            data.putExtra("key_input_widget_id", widgetId);
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * Shows how many characters remain and trims input that goes past length.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the full new text so afterTextChanged can measure it.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = inputContent.getSelectionStart();
            editEnd = inputContent.getSelectionEnd();
            if (temp != null) {
                // Example: with length 100 and 101 characters entered, size is -1; the trim below
                // then brings the text back within the limit.
                int size = length - temp.length();
                warnMsg.setText("还剩下" + size + "个字");
                if (temp.length() > length) {
                    showToast("输入的字数已经超过了限制");
                    // Removes the one character just before the cursor, which for normal typing is
                    // the character just entered.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    // setText runs the watcher again on the shortened text, so the remaining-count
                    // label is refreshed.
                    inputContent.setText(s);
                    inputContent.setSelection(tempSelection);
                }
            }
        }
    };


    /**
     * 修改邮箱获取验证码
     */
    void sendEmailCode(String uid, final String email) {
        // On status "1", stores the code, clears the email field, sets its hint to ask for the
        // emailed code, and swaps the get-code button for the submit button.
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                // The response carries the verification code, so only its status is logged
                Log.d("InputContentActivity", "sendEmailCode()" + response.optString("status"));
                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        showShortToast("邮箱验证码已发送！");
                        // Kept for verifyCodeIsRight and modifyEmail, which send it with the code
                        // the user types.
                        code = response.getString("result");
                        inputeEmaile.setText("");
                        inputeEmaile.setHint("请输入邮箱中的验证码");
                        btnGetEmailCode.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                    } else {
                        // If the reply has no "errmsg", a JSONException is thrown and caught
                        // below, so nothing is shown.
                        String merrmsg = response.getString("errmsg");
                        emailWarnMsg.setVisibility(View.VISIBLE);
                        emailWarnMsg.setText(merrmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("邮件发送失败！");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                showShortToast("邮件发送失败！");
            }
        };

        try {
            // Exceptions thrown while starting the request are only printed; the user sees no
            // message.
            appContext.getSendEmail(uid, email, hanlder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定邮箱
     */
    void modifyEmail(String uid, final String emaill, String code) {
        // On status "1", returns the email field, which holds the address captured when the code
        // was requested, then closes the screen.
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                Log.d("InputContentActivity", "modifyEmail()" + response);
                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        showShortToast("邮箱修改成功");
                        Intent data = new Intent();
                        data.putExtra("key_input_content_result", email);
                        data.putExtra("key_input_widget_id", widgetId);
                        setResult(RESULT_OK, data);
                        finish();

                    } else {
                        String merrmsg = response.getString("errmsg");
                        emailWarnMsg.setVisibility(View.VISIBLE);
                        emailWarnMsg.setText(merrmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("邮箱绑定失败");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                showShortToast("邮箱绑定失败");
            }
        };

        try {
            // Sends both the stored server code and the user's verifyCode.
            appContext.modifyEmail(uid, emaill, code, verifyCode, hanlder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改手机号获取验证码
     */
    void sendVerifyCode(String newMobile) {
        // The countdown starts before the request is made, whatever the request's result.
        countDownButton.start();
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                // The response carries the verification code, so only its status is logged
                Log.d("ResetPasswordNewActivity", "sendVerifyCode()" + response.optString("status"));
                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        showShortToast("短信验证码已发送！");
                        // Storing code here is what lets the phone submit branch go on to
                        // modifyPhone.
                        code = response.getString("result");
                    } else {
                        String merrmsg = response.getString("errmsg");
                        pnoneWarnMsg.setVisibility(View.VISIBLE);
                        pnoneWarnMsg.setText(merrmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("短信验证码获取错误！");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                showShortToast("短信验证码获取错误！");
            }
        };
        try {
            appContext.getSMSCode(newMobile, hanlder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改手机号
     */
    void modifyPhone(String verifyCode, String code) {
        // On status "1", returns the stored phone number as the result and finishes; otherwise the
        // server's errmsg is shown under the phone field.
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                Log.d("InputContentActivity", "modifyPhone()" + response);
                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        showShortToast("手机号修改成功");

                        Intent data = new Intent();
                        data.putExtra("key_input_content_result", phone);
                        data.putExtra("key_input_widget_id", widgetId);
                        setResult(RESULT_OK, data);
                        finish();

                    } else {
                        String merrmsg = response.getString("errmsg");
                        pnoneWarnMsg.setVisibility(View.VISIBLE);
                        pnoneWarnMsg.setText(merrmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("手机号修改失败");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                showShortToast("手机号修改失败");
            }
        };
        try {
            // Sends the uid from the launch extras, the number captured at the last get-code
            // click, and the typed code.
            appContext.modifyMobile(uid, phone, verifyCode, hanlder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断验证码是否正确
     */
    void verifyCodeIsRight() {
        // A status "1" reply chains straight into modifyEmail with the stored email and code; any
        // other status shows the server's errmsg as a toast.
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                Log.d("ResetPasswordNewActivity", "verifyCodeIsRight" + response);
                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        modifyEmail(uid, email, code);

                    } else {
                        String errmsg = response.getString("errmsg");
                        showToast(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {

            }
        };

        // The trimmed field text must be exactly 6 characters, so "12345" shows a toast and no
        // request is made.
        if (inputeEmaile.getText().toString().trim().length() != 6) {
            showShortToast("请输入正确的验证码");
        } else {
            try {
                // Sends the stored server code together with the typed verifyCode.
                appContext.verifyCodeIsRight(code, verifyCode, hanlder2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改用户名
     */
    void modifyNickname() {
        // Saves name for the uid from the extras. On status "1", setResultValue applies the
        // validation flags and returns the box text; otherwise errmsg replaces the remaining-count
        // label, shown in red.
        IResult hanlder2 = new IResult() {
            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                Log.d("ResetPasswordNewActivity", "modifyNickname" + response);

                try {
                    String status = response.getString("status");
                    if ("1".equals(status)) {
                        setResultValue();
                    } else {
                        String errmsg = response.getString("errmsg");
                        warnMsg.setText(errmsg);
                        warnMsg.setTextColor(Color.RED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("昵称修改失败");
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                showShortToast("昵称修改失败");
            }
        };


        try {
            Log.d("ResetPasswordNewActivity", "modifyNickname" + name + "modifyuid" + uid);
            // name holds the text captured when the right button was pressed, not any later edits.
            appContext.updateNickname(name, uid, hanlder2);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
