/*
 * Collects a phone number and a password, stores both under "PHONENUM" and "PASSWORD" in the
 * "config" preferences, then closes; no request is sent from here. The phone field starts with the
 * saved number, and the password field always starts empty.
 */
package ixrator.mhealth.portal.sports.appversion;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 运动模块登录：填写手机号与密码，保存为当前账号（config/PHONENUM、PASSWORD）
 */
public class PreLoadLoginActivity extends Activity {

    private EditText mPhone, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        mPhone = new EditText(this);
        mPhone.setHint("手机号码");
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhone.setText(getSharedPreferences("config", 0).getString("PHONENUM", ""));
        layout.addView(mPhone);
        mPassword = new EditText(this);
        mPassword.setHint("密码");
        // The password variation masks the typed characters.
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(mPassword);
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(login);
        setContentView(layout);
    }

    private void login() {
        // The phone number is trimmed but the password is not, so spaces in a password are kept as
        // typed.
        String phone = mPhone.getText().toString().trim();
        String password = mPassword.getText().toString();
        // If either field is empty, a toast is shown and the screen stays open.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入手机号码和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both keys are written in one commit. finish() then runs without setResult, so a caller
        // that started this for a result gets RESULT_CANCELED even after a successful save.
        getSharedPreferences("config", 0).edit().putString("PHONENUM", phone).putString("PASSWORD", password).commit();
        finish();
    }
}
