/*
 * Lets the user type a message and send it, either to create a new circle from the profiles in the
 * "users" extra or to add those profiles to an existing circle. The "circleId" extra chooses the
 * path: without it the confirm button calls sendCreateMessage, and with it addMember. Both build a
 * comma-joined id list from the profiles and post it with the typed message and the sender's
 * picture URL. On success they open the next screen and finish every activity in
 * PublicWay.activityList, a list this one joins in onCreate.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.PublicWay;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建之后发送信息页面
 *
 */
public class SendCreateCircleActivity extends BaseActivity {
    
    private EditText send_message_edittext;
    /**
     * Profiles taken from the "users" extra; the send methods need at least one entry to build
     * their comma-joined strings.
     */
    private ArrayList<Profile> datas;
    /**
     * Decides the confirm action: when empty a new circle is created, otherwise members are added
     * to this circle.
     */
    private String circleId;
    private AppContext mAppContext;
    private AppContext appContext;
    SharedPreferences sp;
    String loginId;
    
    private View.OnClickListener listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;

                case R.id.delete:
                    send_message_edittext.setText("");
                    break;
                case R.id.create_ok_button:
                    if (StringUtils.isEmpty(circleId)) {
                        sendCreateMessage();
                    } else {
                        addMember();
                    }
                    break;

                default:
                    break;
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_create_circle_layout);
        mAppContext = (AppContext) getApplication();
        // Joining the shared list lets successCreate and addMember finish this screen together
        // with the other listed screens.
        PublicWay.activityList.add(this);
        circleId = getIntent().getStringExtra("circleId");
        // Needs the intent to carry extras; the "users" value is cast to a Profile list without
        // any check.
        datas = (ArrayList<Profile>) getIntent().getExtras().get("users");
        appContext = (AppContext)getApplication();
        sp = appContext.preferences;
        loginId = ((AppContext)getApplication()).getUserId_2();
        ImageView delete =  (ImageView) findViewById(R.id.delete);
        TextView confirmButton = (TextView) findViewById(R.id.create_ok_button);
        confirmButton.setText("发送");
        send_message_edittext = (EditText) findViewById(R.id.send_message_edittext);
        TextView back_button = (TextView) findViewById(R.id.back_button);
        
        back_button.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }
    
    /**
     * 发送创建家庭圈通知信息
     */
    private void sendCreateMessage() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        String userIds = "";
        LogUtils.e(userIds);
        // 拼接创建群和圈项目的参数
        for (Profile userInfo : datas) {
            // Each id gets a trailing comma and the last character is cut off afterwards: ids "a"
            // and "b" give "a,b," and then "a,b".
            userIds += userInfo.getUserUid() + ",";
        }
        userIds = userIds.substring(0, userIds.length() - 1);
        
        // 创建群的名字
        String circleName = mAppContext.getUserNick() + ",";
        // The name starts with the user's own nickname and then adds each profile's: "Me", "Ann"
        // and "Bob" give "Me,Ann,Bob".
        for (int i = 0; i < datas.size(); i++) {
            circleName += datas.get(i).getUserNickName() + ",";
        }
        circleName = circleName.substring(0, circleName.length() - 1);
        String url = URLs.CMCC_CREATE_CIRCLE;
        
        requestParams.put("useruIds", userIds);
        requestParams.put("circleName", circleName);
        
        requestParams.put("creatUserId", loginId);
        requestParams.put("uid",appContext.getUserUid() );
        requestParams.put("extra", send_message_edittext.getEditableText().toString());
        // 发送用户头像地址
        String headImgUrl = sp.getString("head_url", "http://images.example/portal/pub/");
        requestParams.put("userPic", headImgUrl + ((AppContext)getApplication()).getUserPic());
        showProgress("正在发送，请稍候...");
        HttpClient.post(url, requestParams, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                hideProgress();
                String s = httpResult.getResult();
                Log.d("SendCreate", "s长度:" + s.length());
                // A result shorter than 90 characters is passed on as the result with isTodayFirst
                // true; any longer result passes false and null.
                if (s.length() < 90) {
                    successCreate(true, s);
                } else {
                    successCreate(false, null);
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                hideProgress();
                if (StringUtils.notEmpty(httpResult.getErrmsg())) {
                    showToast(httpResult.getErrmsg());
                } else {
                    // Only an error without a message closes the screen; with a message the user
                    // stays and can send again.
                    showToast("发送失败");
                    SendCreateCircleActivity.this.finish();
                }

            }
        });
    }
  /**
   * Starts FamilyCircleActivity with the flag and result, then finishes every registered activity,
   * this one included; the list itself is not emptied here.
   */
  private void successCreate(boolean isFirst, String result) {
        
        Intent intent = new Intent(SendCreateCircleActivity.this, FamilyCircleActivity.class);
        intent.putExtra("isTodayFirst", isFirst);
        intent.putExtra("result", result);
        startActivity(intent);
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            PublicWay.activityList.get(i).finish();
        }
    }
  
  private void addMember(){
      HashMap<String, String> requestParams = new HashMap<String, String>();
      String userIds = "";
      LogUtils.e(userIds);
      // 拼接创建群和圈项目的参数
      for (Profile userInfo : datas) {
          userIds += userInfo.getUserUid() + ",";
      }
      // Same joining as in sendCreateMessage, with the same need for at least one profile.
      userIds = userIds.substring(0, userIds.length() - 1);
      
      // 创建群的名字
      String circleName = mAppContext.getUserNick() + ",";
      for (int i = 0; i < datas.size(); i++) {
          circleName += datas.get(i).getUserNickName() + ",";
      }
      circleName = circleName.substring(0, circleName.length() - 1);
      String userid = ((AppContext)getApplication()).getUserId_2();
    
      
      
      String url = URLs.CMCC_ADD_MEMBER_BY_ID;
      requestParams.put("useruIds", userIds);
      requestParams.put("circleId", circleId);
      requestParams.put("extra", send_message_edittext.getEditableText().toString());
      
      // 邀请人的头像uri
      String headImgUrl = sp.getString("head_url", "http://images.example/portal/pub/");
      requestParams.put("userPic", headImgUrl + ((AppContext)getApplication()).getUserPic());
      showProgress("正在发送，请稍候...");
      // The response body is ignored; success opens CircleSettingActivity with the circle id under
      // "setcircleId" and finishes every registered activity.
      HttpClient.post(url, requestParams, new HttpCallback() {
          @Override
          public void onSuccess(HttpResult httpResult) {
              hideProgress();
              Intent intent = new Intent();
              intent.setClass(SendCreateCircleActivity.this, CircleSettingActivity.class);
              intent.putExtra("setcircleId", circleId);
              startActivity(intent);
              for (int i = 0; i < PublicWay.activityList.size(); i++) {
                  PublicWay.activityList.get(i).finish();
              }
          }

          @Override
          public void onError(HttpResult httpResult) {
              // Unlike creation, an error never closes the screen here, whether or not a message
              // came back.
              hideProgress();
              if (StringUtils.notEmpty(httpResult.getErrmsg())) {
                  showToast(httpResult.getErrmsg());
              } else {
                  showToast("发送失败");
              }
          }
      });
     
  }
}
