/*
 * Shows the user's invitation code and offers two ways to invite others: a text-message screen, or
 * a share through the WeixinShared helper. onCreate reads a stored code from the application's
 * preferences. It then calls initView, which binds the views and calls getTaskData to post that
 * code and the user id to the invite endpoint. A successful reply is kept in inviteResult and
 * shown in the code view. The share text prefers that reply over the stored code, so a share made
 * before the reply arrives uses the stored value.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.listener.WeixinShared;
import com.cmcc.healthcare.android.independences.R;

import java.util.HashMap;

/**
 * 邀请
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout duanxin;
    private LinearLayout weixin;
    private TextView title;
    private Button mBtnBack;
    private TextView code;
    /**
     * Preferences object owned by the application context; it is read only once, in onCreate.
     */
    SharedPreferences sp;
    private String invitationCode;
    private AppContext appContext;
    /**
     * Stays null until the invite request succeeds with a non-null result; onClick tests it to
     * choose between the server code and the stored one.
     */
    private String inviteResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        appContext = (AppContext)getApplication();
        sp = appContext.preferences;
        // A missing key yields the empty string rather than null, and that string is what the
        // request sends as userCode.
        invitationCode = sp.getString("InvitationCode".toString(), "");
        // Must come after invitationCode is read, because initView starts the request that sends
        // it.
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText(getString(R.string.invite_friends));

        mBtnBack = (Button) findViewById(R.id.title_left_button);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        duanxin = (LinearLayout) findViewById(R.id.duanxin);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        code = (TextView) findViewById(R.id.invite_code);
        // The request starts before the click listeners are set; its callback only touches code,
        // which is bound just above.
        getTaskData();

        duanxin.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.duanxin:
                openActivity(InviteNoteActivity.class);
                break;
            case R.id.weixin:
                String title = "和健康注册邀请";
                String textUrl = StaticField.HOST_HTML + "/h5/appdownload.html";
                String description ="";
                // The shared text carries inviteResult, the code returned by the server, or the
                // locally stored invitationCode while there is none.
                String text = "我在用和健康，真是不错！你快来下载试试吧，记得输入我的邀请码：" + (inviteResult != null ? inviteResult : invitationCode);

                // Each click builds a new helper and registers it before sharing through it.
                WeixinShared weixinSharedFriend = new WeixinShared(InviteFriendsActivity.this, "0", title, textUrl, description, text);
                weixinSharedFriend.regToWx();
                weixinSharedFriend.shareToFriend();
                break;
        }
    }

    /**
     * Posts userCode and userId as form fields. On success with a null result, the shown code and
     * inviteResult stay as they were, so sharing keeps using the stored code. On error the server
     * message is shown as a toast and nothing else changes.
     */
    public void getTaskData() {
        String url = URLs.CMCC_INVITE_FRIENDS;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userCode", invitationCode);
        map.put("userId", appContext.getUserUid());
        HttpClient.post(url, map, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                inviteResult = httpResult.getResult();
                Log.d("InvireFriend", "s:" + inviteResult);
                if (inviteResult != null) {
                    code.setText(inviteResult);
                }
            }
            @Override
            public void onError(HttpResult httpResult) {
                showToast(httpResult.getErrmsg());
            }
        });
    }
}
