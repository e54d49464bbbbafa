/*
 * Shows a fading splash screen with the app version, then, when the fade ends, optionally starts
 * an automatic sign-in from saved credentials and forwards either to the welcome screen or to
 * SplashActivity2. Sign-in hashes the stored password twice with AuthUtl and sends it through
 * AppContext. An IResult callback then parses the nested JSON reply, copies the user profile into
 * AppContext and writes login keys into sp. All preference reads and writes go through the single
 * SharedPreferences held by AppContext, the same instance SplashActivity2 reads its show_intro
 * flag from.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    SharedPreferences sp;
    AppContext appContext;
    TextView tvVersion;
    private String mUserName;
    private String mUserPwd;
    /**
     * Salted second-stage hash that is actually sent to the server; it is kept in a field, so a
     * failed hash leaves the value from an earlier call, or null on the first one.
     */
    private String encryptNewPwd;
    /**
     * Intermediate unsalted hash of the stored password, used only as input to the salted hash.
     */
    private String pwd1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.splash_activity, null);
        setContentView(view);
        tvVersion = (TextView) findViewById(com.example.test3.R.id.tv_version);
        appContext = (AppContext) getApplication();
        sp = appContext.preferences;
        // Guarded because the lookup may return null; when found, the version is appended after
        // the layout's existing label text as " V" plus the version string.
        if (tvVersion != null) {
            tvVersion.setText(tvVersion.getText().toString() + " V" + AppInfoQuery.getOldVersion(appContext));
        }
        // Fades the whole splash view from 20% to full opacity over 2000 ms; the animation's end,
        // not a timer, drives everything that follows.
        AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        // The animation only begins on a later draw pass, so a listener attached right after
        // startAnimation still receives onAnimationEnd.
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Auto sign-in runs only when "AUTO_ISCHECK" is true, and the default is false
                // when the key is absent. afterSplash runs as soon as doSignIn_H5 returns,
                // whatever the login outcome turns out to be.
                if (sp.getBoolean("AUTO_ISCHECK", false)) {
                    doSignIn_H5();
                }
                afterSplash();
                defaultFinish();
            }
        });
    }

    /**
     * The show_intro flag defaults to true, so a missing key counts as a first run. That path
     * wipes the local database and opens WelcomActivity; otherwise SplashActivity2 opens. The fade
     * transition is applied after the new activity is started and this one is finished, as
     * overridePendingTransition requires.
     */
    private void afterSplash() {
        boolean show = appContext.preferences.getBoolean(
                "com.cmcc.healthcare.android.independence.app.show_intro", true);
        if (show) {
            // 删除前端数据库数据
            Sql_Lite sqLite = new Sql_Lite(this);
            sqLite.delete_all_database();
            sqLite.close();
            openActivity(WelcomActivity.class);
            defaultFinish();
            overridePendingTransition(R.anim.splash_fade_in_anim, R.anim.splash_fade_out_anim);
        } else {
            openActivity(SplashActivity2.class);
            defaultFinish();
            overridePendingTransition(R.anim.splash_fade_in_anim, R.anim.splash_fade_out_anim);
        }
    }

    /**
     * Plain login variant. It returns early when either the saved user name or the saved password
     * is empty, and it also stores the optional customer number.
     */
    private void doSignIn() {
        mUserName = sp.getString("USER_NAME", "");
        mUserPwd = sp.getString("mUserPwd", "");
        if (mUserName == null || mUserName.equals("")) {
            return;
        }
        if (mUserPwd == null || mUserPwd.equals("")) {
            return;
        }

        try {
            // Two steps: the plain password is hashed with "sha", then that hash is hashed again
            // with StaticField.SALT. Any exception is only printed, and the login is still
            // attempted with whatever encryptNewPwd holds.
            pwd1 = AuthUtl.calculateUserPassword("sha", mUserPwd);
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
                    // The reply carries a JSON string under "jsonResult" that has to be parsed a
                    // second time. A resultCode of 0 means success; any other code shows resultMsg
                    // as a toast.
                    String jsonString = response.getString("jsonResult");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int responseCode = jsonObject.getInt("resultCode");
                    String msg = jsonObject.getString("resultMsg");
                    if (responseCode == 0) {
                        String userUid = jsonObject.getJSONObject("data").getString("userUid");
                        String userId = jsonObject.getJSONObject("data").getString("userId");
                        String userStatus = jsonObject.getJSONObject("data").getString("userStatus");
                        String userPic = jsonObject.getJSONObject("data")
                                .getString("userPic");
                        String userNick = jsonObject.getJSONObject("data").getString("userNickName");
                        String userTel = jsonObject.getJSONObject("data")
                                .getString("userPreferredMobile");
                        String customerNumber = "";
                        // "bossCustomerNumber" is optional. When it is missing, the exception is
                        // swallowed and the customer number stays "".
                        try {
                            customerNumber = jsonObject.getJSONObject("data").getString("bossCustomerNumber");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only a userStatus equal to "正常" completes the login; any other status
                        // shows a toast and writes no user data.
                        if (!userStatus.equals("正常")) {
                            showShortToast("用户状态不正确请联系管理员");
                        } else {
                            finish();
                            appContext.setUserUid(userUid);
                            appContext.setUserId(userId);
                            appContext.setUserLoginStatus(true);
                            appContext.setUserPic(userPic);
                            appContext.setUserTel(userTel);
                            appContext.setUserNick(userNick);
                            appContext.setCustomerNumber(customerNumber);
                            if (!StringUtils.isEmpty(userUid)) {
                                // The first commit removes the "Login" key, because a null value
                                // removes it; the second commit stores the UID.
                                sp.edit().putString("Login", null).commit();
                                sp.edit().putString("Login", userUid).commit();
                            }
                            // Per-user default settings go under the UID (ten "1" flags) and under
                            // UID + "_push" (three "true" flags). Each is written only when its
                            // key is absent, so settings from an earlier login survive.
                            if (!sp.contains(userUid)) {
                                sp.edit().putString(userUid,
                                        "1,1,1,1,1,1,1,1,1,1").commit();
                            }

                            String pushUid = userUid + "_push";
                            if (!sp.contains(pushUid)) {
                                sp.edit().putString(pushUid,
                                        "true,true,true").commit();
                            }

                            appContext.preferences.edit()
                                    .putString("LoginedUserUid", userUid).commit();
                            appContext.preferences.edit()
                                    .putString("LoginedUserId", userId).commit();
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
                }
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // A skipped-error reply is treated as a success with status 200, so the resultCode
                // inside it decides the outcome.
                onSuccessJSONObject(200, null, response);
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("登录失败，请检查您的网络");
            }
        };
        try {
            // Checked exceptions from the login request are rethrown unchecked and propagate to
            // the caller.
            appContext.loginDoLogin(mUserName, encryptNewPwd, hanlder, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Login variant that also saves the session ticket, registers a push alias and reports the
     * login. The empty-credential checks and the hashing are the same as in doSignIn.
     */
    private void doSignIn_H5() {
        mUserName = sp.getString("USER_NAME", "");
        mUserPwd = sp.getString("mUserPwd", "");
        if (mUserName == null || mUserName.equals("")) {
            return;
        }
        if (mUserPwd == null || mUserPwd.equals("")) {
            return;
        }

        try {
            pwd1 = AuthUtl.calculateUserPassword("sha", mUserPwd);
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
                    String jsonString = response.getString("jsonResult");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int responseCode = jsonObject.getInt("resultCode");
                    String msg = jsonObject.getString("resultMsg");
                    if (responseCode == 0) {
                        String userUid = jsonObject.getJSONObject("data").getString("userUid");
                        String userId = jsonObject.getJSONObject("data").getString("userId");
                        String userStatus = jsonObject.getJSONObject("data").getString("userStatus");
                        // "dataMap" must contain both ticketData and expiryTime. If either is
                        // missing, a JSONException skips the rest and is caught below, so nothing
                        // is stored.
                        String ticketData = jsonObject.getJSONObject("dataMap").getString(
                                "ticketData");
                        String expiryTime = jsonObject.getJSONObject("dataMap").getString(
                                "expiryTime");
                        String userPic = jsonObject.getJSONObject("data")
                                .getString("userPic");
                        String userNick = jsonObject.getJSONObject("data").getString("userNickName");
                        String userTel = jsonObject.getJSONObject("data").getString(
                                "userPreferredMobile");
                        // The ticket and its expiry are committed before the status check, so they
                        // are saved even when the status then rejects the login.
                        sp.edit().putString("TICKET_DATA", ticketData).commit();
                        sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
                        System.out.println("expiryTime11-->" + sp.getString("TICKET_DATA_TIME", ""));

                        if (!userStatus.equals("正常")) {
                            showShortToast("用户状态不正确请联系管理员");
                        } else {
                            // Registers the user UID as this device's push alias; the callback
                            // only logs, and only when the result code is 0.
                            JPushInterface.setAlias(SplashActivity.this, userUid, new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    if (code == 0) {
                                        Log.i("tag", "alias===" + alias);
                                    }
                                }
                            });
                            finish();
                            // Reports the successful login to the server before the profile is
                            // copied into AppContext; the report's result is ignored.
                            loginSuccess(userUid);
                            appContext.setUserUid(userUid);
                            appContext.setUserId(userId);
                            appContext.setUserLoginStatus(true);
                            appContext.setUserPic(userPic);
                            appContext.setUserTel(userTel);
                            appContext.setUserNick(userNick);
                            if (!StringUtils.isEmpty(userUid)) {
                                sp.edit().putString("Login", null).commit();
                                sp.edit().putString("Login", userUid).commit();
                            }
                            if (!sp.contains(userUid)) {
                                sp.edit().putString(userUid,
                                        "1,1,1,1,1,1,1,1,1,1").commit();
                            }

                            String pushUid = userUid + "_push";
                            if (!sp.contains(pushUid)) {
                                sp.edit().putString(pushUid,
                                        "true,true,true").commit();
                            }

                            appContext.preferences.edit()
                                    .putString("LoginedUserUid", userUid).commit();
                            appContext.preferences.edit()
                                    .putString("LoginedUserId", userId).commit();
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
                }
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // Same handling as in doSignIn: a skipped-error reply is parsed as a success.
                onSuccessJSONObject(200, null, response);
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                showShortToast("登录失败，请检查您的网络");
            }
        };
        try {
            appContext.loginDoLogin_H5(mUserName, encryptNewPwd, hanlder, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    // 上报登录成功
    private void loginSuccess(String userID) {
        // Every callback is a no-op and exceptions are only printed, so a failed report never
        // affects the login flow.
        IResult iResult = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
            }
        };
        try {
            appContext.loginSuccess(userID, iResult, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

}
