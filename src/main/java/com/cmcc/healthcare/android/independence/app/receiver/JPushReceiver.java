/*
 * Receives push broadcasts from the JPush SDK and dispatches on the action. Registration, incoming
 * notifications, rich-push callbacks and connection changes are only logged. A custom message is
 * parsed as a circle message and shown as a local notification by notificationMethod, whose target
 * screen and wording depend on the message type. A tapped notification is unwrapped from its extra
 * JSON into a type and data payload: type si1 opens a news page in AppWebViewNewsBack, and any
 * other type opens the notice list. Unrecognized actions are logged.
 */
package com.cmcc.healthcare.android.independence.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.bluetooth.lib.R;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.entity.CircleMessageBean;
import com.cmcc.healthcare.android.independence.app.entity.JPushNewsEntity;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.ConversationActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.HandleCreateCircleActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.NoticeCenterListActivity;
import com.cmcc.healthcare.android.independence.app.ui.listener.EventListener;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Static, so the list is shared by every receiver instance in the process.
     */
    public static ArrayList<EventListener> ehList = new ArrayList<EventListener>();
    private DbUtils dbUtils;
    private AppContext appContext;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private String type = "";
    private String data = "";
    /**
     * Every notification posted here uses this same id, so each new one replaces the previous one
     * in the status bar.
     */
    private static final int NOTIFICATION_FLAG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The database helper, app context and preferences are set on each broadcast;
        // notificationMethod and notificationMethodNews read dbUtils and appContext afterwards, so
        // they rely on onReceive having run first.
        dbUtils = DbUtils.create(context);
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        appContext = (AppContext) context.getApplicationContext();
        sp = appContext.preferences;
        editor = sp.edit();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Falls back to the plain message body when the extras JSON is missing or empty.
            if (null == extras || extras.equals("")) {
                extras = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            }
            Log.i("tag", "extras===" + extras);
            // Only a payload that parses to a non-null CircleMessageBean produces a local
            // notification.
            CircleMessageBean circleMessageBean = JsonUtil.parseObject(extras, CircleMessageBean.class);
            if (circleMessageBean != null) {
                notificationMethod(context, circleMessageBean);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("tag", "extras===" + extras);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The extras JSON wraps a nested JSON string under extra; that string holds the type
            // and the data payload.
            JSONObject extraJson = JSONObject.parseObject(extras);
            String extra = extraJson.getString("extra");
            // type and data are fields and are assigned only when extra is non-empty; on a fresh
            // instance they stay empty, so the system-message branch below is taken.
            if(extra != null && !extra.equals("")) {
                JSONObject object = JSONObject.parseObject(extra);
                data = object.getString("data");
                type = object.getString("type");
            }
            if ("si1".equals(type)) {//资讯频道
                // 通知页面跳转
                JPushNewsEntity parseObject = JsonUtil.parseObject(data,JPushNewsEntity.class);
                String pageFlag = "";
                if (parseObject != null) {
                    pageFlag = parseObject.getPageFlag();
                }
                // When data yields a null entity, pageFlag stays empty, neither branch matches,
                // and no page is opened.
                if (pageFlag.equals("0")) {//flag为0跳转网页
                    Intent intent1 = new Intent(context, AppWebViewNewsBack.class);
                    intent1.putExtra("h5_url", parseObject.getURL());
                    // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                    // brings an existing instance forward and finishes activities above it.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);

                }else if (parseObject != null) {
                    //跳转资讯详情
                    Intent intent2 = new Intent(context, AppWebViewNewsBack.class);
                    // Example: business id 42 and user uid 7 give HOST_HTML +
                    // "/h5/infoDetail.html?infoid=42&userid=7&from=app".
                    intent2.putExtra("h5_url", StaticField.HOST_HTML + "/h5/infoDetail.html?infoid=" + parseObject.getBusinessId() + "&userid=" + appContext.getUserUid() + "&from=app");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } else {//系统消息
                Intent i = new Intent(context, NoticeCenterListActivity.class);
                // Forwards the whole push bundle so the notice list can read the original extras.
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, so they are read with matching getters;
            // every other key is read as a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 通知显示的界面
     */
    public void notificationMethod(Context context,
                                   CircleMessageBean circleMessageBean) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        // Type "0" opens the circle-invitation handler; every other type opens the conversation
        // screen.
        if ("0".equals(circleMessageBean.getType())) {
            intent = new Intent(context, HandleCreateCircleActivity.class);
        } else {
            intent = new Intent(context, ConversationActivity.class);
        }
        // The target screen receives the message, its circle id and a CircleBean filled with only
        // the circle's name and id.
        intent.putExtra("message", circleMessageBean);
        intent.putExtra("circleId", circleMessageBean.getCircleId());
        CircleBean circleBean = new CircleBean();
        circleBean.setCirclename(circleMessageBean.getCircleName());
        circleBean.setCircleid(circleMessageBean.getCircleId());
        intent.putExtra("circleBean", circleBean);
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notify = null;
        // The notification text also depends on type: "0" shows the circle name with a join
        // invitation, "2" a system-message title with the message body, and any other type the
        // sender's name and message.
        if ("0".equals(circleMessageBean.getType())) {
            notify = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有新的和健康消息，请注意查收！")
                    .setContentTitle(circleMessageBean.getCircleName())
                    .setContentText("圈主邀请您加入圈子")
                    .setContentIntent(pintent).build();
        } else if ("2".equals(circleMessageBean.getType())) {
            notify = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有新的和健康消息，请注意查收！")
                    .setContentTitle("系统消息")
                    .setContentText(circleMessageBean.getMessage())
                    .setContentIntent(pintent).build();
        } else {
            // Ordinary circle messages take their title from the locally stored circle with the
            // same id; a database error is only printed, and a missing row leaves the fixed
            // default title.
            Selector selector = Selector.from(CircleBean.class).where(
                    "circleid", "=", circleMessageBean.getCircleId());
            CircleBean cb = null;
            try {
                cb = dbUtils.findFirst(selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
            String circleName = "圈子消息";
            if (cb != null) {
                circleName = cb.getCirclename();
            }
            notify = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有新的和健康消息，请注意查收！")
                    .setContentTitle(circleName)
                    .setContentText(
                            circleMessageBean.getFromUserName()
                                    + ":"
                                    + circleMessageBean
                                    .getMessage())
                    .setContentIntent(pintent)
                    .build();
        }
        // Auto-cancel removes the notification once the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_FLAG, notify);
    }

    /**
     * Builds the same kind of notification for a news push: pageFlag "0" opens the entity's own
     * URL, and any other flag opens the detail page built from its business id.
     */
    public void notificationMethodNews(Context context,
                                       JPushNewsEntity jPushNewsEntity) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        String pageFlag = "";
        if (jPushNewsEntity != null) {
            pageFlag = jPushNewsEntity.getPageFlag();
        }
        if (pageFlag.equals("0")) {
            //h5资讯
            intent = new Intent(context, AppWebViewNewsBack.class);
            intent.putExtra("h5_url", jPushNewsEntity.getURL());


        }else {
            //资讯详情
            intent = new Intent(context, AppWebViewNewsBack.class);
            intent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/infoDetail.html?infoid=" + jPushNewsEntity.getBusinessId() + "&userid=" + appContext.getUserUid() + "&from=app");
        }

        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title is fixed and the text is the news item's title.
        Notification notify = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("您有新的和健康消息，请注意查收！")
                .setContentTitle("和健康")
                .setContentText(jPushNewsEntity.getTitle())
                .setContentIntent(pintent).build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_FLAG, notify);
    }

}
