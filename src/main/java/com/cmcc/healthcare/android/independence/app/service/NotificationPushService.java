/*
 * Runs in the background and, on each start after the first, checks three kinds of server data for
 * the logged-in user. Which checks run depends on three flags in the app's shared preferences. The
 * requests go through AppContext, and their answers come back in IResult callbacks. These
 * callbacks write short summaries into the same SharedPreferences under the keys HOME, HJK, MSG,
 * ADL, TJT and AHX. Only a newer note message leads to a notification, through
 * showUnreadNotification and then showNotification. The sp and userUid fields are set in onStart
 * before any request, and the callbacks read them later; appList is rebuilt on each start by
 * getAppList before getVersionInfoFromNet reads it.
 */
package com.cmcc.healthcare.android.independence.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.bluetooth.lib.R;
import com.cmcc.healthcare.android.independence.app.AppConfig;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.AppEntity;
import com.cmcc.healthcare.android.independence.app.ui.activity.MainActivity;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service with no binding: onStart drives all the work, and each network call returns
 * its result through an anonymous IResult.
 */
public class NotificationPushService extends Service {
    private NotificationManager mManager;

    public static final String ACTION = "com.jky.android.service.NotificationPushService";
    public NotificationPushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service and can only start it.
        return null;
    }
/**
 * Replaced with an empty list on every checking start, filled by the getAppList callback, and then
 * walked by getVersionInfoFromNet, so version data is matched against the list fetched in the same
 * start.
 */
List<AppEntity> appList =null;

AppContext appContext;
    /**
     * Holds the newest note messageId seen in the latest note response; it is compared against the
     * value stored under "MSG".
     */
    int msgId;


/**
 * True only until the first onStart, so the very first start performs no requests at all.
 */
boolean bDelay=true;
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The cast requires the application object to be an AppContext; any other application
        // class throws ClassCastException here.
        appContext=(AppContext)getApplicationContext();
        initNotifiManager();

        Log.e("aa", "************service onCreate**********");
    }
    /**
     * The platform still reaches this deprecated callback through the default onStartCommand, once
     * per startService call.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        Log.e("aa","push service is started");

        // 第一次启动时跳过，之后每次启动才检查推送
        if(bDelay) {
            // Example: the service is started twice; the first call only clears the flag, and only
            // the second call fetches anything.
            bDelay=false;
        }
        else {
            // A fresh list on each check keeps entities from an earlier run from piling up,
            // because getAppList only appends.
            appList=new ArrayList<AppEntity>();

            sp=appContext.preferences;
            // This is null when no "Login" value is stored, and the empty check below then ends
            // the start.
            userUid = sp.getString("Login", null);


            String key = userUid+"_push";
            // When nothing is stored the default enables all three checks, and the stored value
            // needs at least three comma-separated fields because indexes 0 to 2 are read.
            String valueString = sp.getString(key,"true,true,true");
            String[] array = valueString.split(",");

            // Without a logged-in user no request is made, though the list and sp have already
            // been reset.
            if (StringUtils.isEmpty(userUid))
                return;
            // Flag 0 controls health data, flag 1 controls version and app-list checks, and flag 2
            // controls notes; for example "true,false,true" runs getHomeDataFromNet and
            // getNoteDataFromNet only.
            if(array[0].equals("true"))
            {
                getHomeDataFromNet(true);
            }
            if(array[1].equals("true"))
            {
                checkUpdate();
                // These two requests are independent; checkUpdate writes only HJK, and getAppList
                // may chain into getVersionInfoFromNet.
                getAppList(true);
            }

            if(array[2].equals("true")) {

                getNoteDataFromNet(true);
            }
        }
    }
    SharedPreferences sp;
    String userUid;


    /**
     * This must run before any showNotification call, which onCreate ensures by calling it before
     * onStart can run.
     */
    private void initNotifiManager() {
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * Builds a notification with the legacy Notification fields. The type argument serves both as
     * the notification id and as the PendingIntent request code, so a new notification of the same
     * type replaces the old one instead of stacking.
     */
    private void showNotification(CharSequence contentTitle, CharSequence contentText, Class<?> cls, int type) {
        Notification mNotification = new Notification();

        // 设置属性值
        mNotification.icon = R.drawable.ic_launcher;
        mNotification.tickerText = "和健康";
        mNotification.when = System.currentTimeMillis();

        // 向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults = Notification.DEFAULT_SOUND;// 默认声音
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;// 默认闪光
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 默认振动

        // 设置 LED 指示灯
        mNotification.ledARGB = Color.BLUE;
        // The LED on-time is in milliseconds; ledOffMS is left at its default.
        mNotification.ledOnMS = 5000;

        // 设置PendingIntent
        Intent notificationIntent = new Intent(this, cls);
        // A Service is not an Activity context, so starting an activity from here needs
        // FLAG_ACTIVITY_NEW_TASK.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The "pushkey" extra names the screen MainActivity should show: type 1 gives
        // NewHomeFragment, 2 gives MeFragment, and 3 to 5 give AppFragment. Any other type leaves
        // the bundle empty.
        Bundle bd=new Bundle();
        {
            switch (type)
            {
                case 1:
                {
                    bd.putString("pushkey","NewHomeFragment");
                }
                break;
                case 2:
                {
                    bd.putString("pushkey","MeFragment");
                }
                break;
                case 3:
                case 4:
                case 5:
                {
                    bd.putString("pushkey","AppFragment");
                }
                break;
            }
        }
        notificationIntent.putExtra("NotificationBundle",bd);
        // Using type as the request code gives each type its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same type.
        PendingIntent contentIntent = PendingIntent.getActivity(this, type,
                notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置通知的事件消息
        mNotification.setLatestEventInfo(this, contentTitle, contentText,
                contentIntent);

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 注册此通知，并支持通知更新功能
        mManager.notify(type, mNotification);
    }

    @Override
    public void onDestroy()
    {
        Log.e("aa","push service is destroyed");
        super.onDestroy();
    }

    /**
     * Asks AppContext for the user's unread count and reads it from result[0]. A count above zero
     * shows a type 2 notification whose text includes the number; for example, a response of [3]
     * yields a message about 3 unread items.
     */
    private void showUnreadNotification() {


        IResult iResult = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                               JSONObject response) {

                try {
                    JSONArray result = response.getJSONArray("result");
                    int num = result.getInt(0);
                    // 有未读消息时通知，点开进入"我的"页
                    if (num > 0) {
                        showNotification("和健康", "您有" + num + "条未读消息", MainActivity.class, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // The skip-error path reuses the success parser; the status code of 0 does not
                // matter because this parser never reads it.
                onSuccessJSONObject(0, null, response);

            }

            // A real error is ignored, so no notification is shown for that check.
            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                             JSONObject response) {

            }


        };
        try {
            // Exceptions thrown while the request is being set up are only printed, and the start
            // continues.
            appContext.getUnReadNum(userUid, iResult,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the first note's messageId from result[0].dataList[0] and compares it with the value
     * stored under "MSG", which defaults to 0. Example: stored 40, received 42, so 42 is saved and
     * the unread count is requested; a later check that again returns 42 is not greater, so
     * nothing happens.
     */
    private void getNoteDataFromNet(boolean isRefresh)
    {
        IResult iResult = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                               JSONObject response) {

                if(response!=null){
                    try {

                        // If "result" is missing, getJSONArray throws and the catch below handles
                        // it. A missing first element or dataList yields null through the opt
                        // calls and is treated as no data.
                        JSONObject firstResult = response.getJSONArray("result").optJSONObject(0);
                        JSONArray dataList = firstResult == null ? null : firstResult.optJSONArray("dataList");

                        if(dataList!=null&&dataList.length()>0)
                        {
                            JSONObject optJSONObject = dataList.optJSONObject(0);
                        // optInt gives 0 when messageId is absent, and 0 never exceeds the stored
                        // default, so no notification follows.
                        msgId = optJSONObject.optInt("messageId");

                        //  判断当前的id是否比保存的id新
                            if (msgId>sp.getInt("MSG", 0)) {
                                    // 改sharedpreference
                                sp.edit().putInt("MSG", msgId).commit();
                                // The new id is committed before the unread request, so a repeated
                                // start will not notify again for the same message even if the
                                // count request fails.
                                showUnreadNotification();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                }



            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                onSuccessJSONObject(0, null, response);

            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                             JSONObject response) {

            }
        };
        try {
            // Any exception here is swallowed without logging, so a failed note request leaves no
            // trace.
            appContext.getNoteList(userUid, null, null, iResult, isRefresh);
        } catch (Exception e) {

        }
    }
    /**
     * Turns a sport time string into a float and maps non-numeric text to 0, so one bad value
     * cannot abort the sum. For example, "1.5" gives 1.5 and "abc" gives 0.
     */
    private static float parseSportTime(String content) {
        try {
            return Float.valueOf(content);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Requests the health items listed in ids and maps each returned item by its item id into one
     * of eight strings that default to "-". Items 56, 57 and 58 are added together into sportTime.
     * The results are joined into a comma-separated record stored under "HOME".
     */
    private void getHomeDataFromNet(boolean isRefresh) {
        IResult iResult = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,

                                               JSONObject response) {

                try {
                    // "result" holds a JSON array encoded as a string, so it is parsed in a second
                    // step; malformed text throws JSONException and nothing is stored.
                    String valueString = response.getString("result");
                    JSONArray dataArray = new JSONArray(valueString);
                    String ssy="-",szy="-",bs="-",ydjl="-",kll="-",tz="-",xl="-",xt="-";
                    float sportTime = 0;
                    for (int index = 0; index < dataArray.length(); index++) {
                        if (dataArray.get(index) != null) {
                            JSONObject object = dataArray.getJSONObject(index);
                            String content = object.getString("content");
                            // Each element needs both "content" and item.id. If either is missing,
                            // the whole parse aborts and HOME keeps its old value.
                            int itemid = object.getJSONObject("item").getInt("id");
                            // Unknown ids are ignored, and a repeated id overwrites the earlier
                            // value. The exception is the sport ids, which keep adding to the
                            // total.
                            switch (itemid){
                                case 2:
                                    tz=content;
                                    break;
                                case 4:
                                    ssy=content;
                                    break;
                                case 5:
                                    szy=content;
                                    break;
                                case 7:
                                    xl=content;
                                    break;
                                case 50:
                                    kll=content;
                                    break;
                                case 51:
                                    bs=content;
                                    break;
                                case 52:
                                    ydjl=content;
                                    break;
                                case 56:
                                	// Example: item 56 is "10", 57 is "5.5" and 58 is "x", which
                                	// gives sportTime 15.5.
                                	sportTime+=parseSportTime(content);
                                    break;
                                case 57:
                                	sportTime+=parseSportTime(content);
                                    break;
                                case 58:
                                	sportTime+=parseSportTime(content);
                                    break;
                                case 127:
                                    xt=content;
                                    break;
                            }
                        }
                    }
                    // The field order here defines the stored format. A float is printed with a
                    // decimal point, so a response with no matching items gives
                    // "-,-,-,0.0,-,-,-,-,-".
                    String dataStr = bs+","+ydjl+","+kll+","+sportTime+","+tz+","+ssy+","+szy+","+xl+","+xt;

                    // Both branches write the same string; the only effect of the check is to skip
                    // the commit when HOME already holds exactly this value.
                    if (sp.getString("HOME", null)==null) {
                        sp.edit().putString("HOME", dataStr).commit();
                    }else
                    {
                        if (!dataStr.equals(sp.getString("HOME", null))) {

                            sp.edit().putString("HOME", dataStr).commit();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                // The skip path passes 200, but the parser ignores the status code and treats the
                // response as a normal success.
                onSuccessJSONObject(200, null, response);

            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                             JSONObject response) {


            }
        };
        // This list matches the switch cases one for one, so adding an item requires a new id here
        // and a new case above.
        String ids = "2,4,5,7,50,51,52,127,56,57,58";
        try {
            appContext.getHealthData(userUid, ids, iResult, isRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Seeds "HJK" with the installed version on first use, then requests the server's version list
     * and looks for this app's entry by softwareName. The two versions are compared part by part
     * as numbers. HJK changes only when the server reports a newer version that differs from the
     * stored one.
     */
    private void checkUpdate() {
        String version = AppInfoQuery.getOldVersion(appContext);

        if(sp.getString("HJK",null)==null)
        {
            sp.edit().putString("HJK",version).commit();
        }

        IResult iResult = new IResult() {

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                             JSONObject response) {

            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {

            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                               JSONObject response) {
                // The catch-all below also absorbs NumberFormatException and runtime exceptions
                // from parsing, so a malformed version string just leaves HJK unchanged.
                try {
                    boolean isNeedUpdate = false;
                    String result = "";
                    if (response != null) {

                        String valueString = response.getString("jsonResult");
                        JSONArray jsonArray = new JSONArray(valueString);
                        JSONObject object = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            if (obj.getString("softwareName").equals("和健康")) {
                                object = obj;
                                break;
                            }
                        }

                        if (object.getString("currentVersion") != null) {
                            result = object.getString("currentVersion");
                        }
                        if (result != null && result.length() > 0) {
                            // The version is split on a literal dot. A server version with fewer
                            // than three parts skips the comparison, and isNeedUpdate stays false.
                            String[] newstr = result.split("\\.");
                            if (newstr.length >= 3) {
                                int netH = Integer.valueOf(newstr[0]);
                                int netM = Integer.valueOf(newstr[1]);
                                int netL = Integer.valueOf(newstr[2]);
                                String[] oldstr = version.split("\\.");
                                // The local version must also have three numeric parts; otherwise
                                // the exception ends the callback before anything is stored.
                                int localH = Integer.valueOf(oldstr[0]);
                                int localM = Integer.valueOf(oldstr[1]);
                                int localL = Integer.valueOf(oldstr[2]);
                                String msgString = "本地版本是：" + version + "\n"
                                        + "最新版本是：" + result;
                                // The comparison runs from major to patch. Example: local 2.3.9
                                // against server 2.3.10 gives 10 > 9, so an update is needed,
                                // which a plain string comparison would get wrong.
                                if (netH > localH) {
                                    isNeedUpdate = true;
                                } else if (netH == localH && netM > localM) {
                                    isNeedUpdate = true;
                                } else if (netH == localH && netM == localM && netL > localL) {
                                    isNeedUpdate = true;
                                } else {
                                    isNeedUpdate = false;
                                }
                            }

                        }

                        if (isNeedUpdate)
                        {
                            // Commits only when the value changes, so repeated checks against the
                            // same server version do not rewrite HJK.
                            if (!result.equals(sp.getString("HJK", null))) {

                                sp.edit().putString("HJK",result).commit();
                            }
                        }

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                }

            }


        };
        try {
            appContext.updateVersion(iResult, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AppEntity for each item in result with its name and status, and appends it to
     * appList. If any of the first three entities has access, it then fetches version data through
     * getVersionInfoFromNet, which reads the same list.
     */
    private void getAppList(boolean isRefresh) {
        IResult iResult = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,

                                               JSONObject response) {

                try {
                    // Only status 200 is parsed; the skip path passes 200 explicitly so that it
                    // reaches this parsing too.
                    if (statusCode == 200) {

                        JSONArray result = response.getJSONArray("result");
                        for (int index = 0; index < result.length(); index++) {
                            if (result.opt(index) != null) {
                                JSONObject object = result.getJSONObject(index);
                                AppEntity entity = new AppEntity();

                                String name = object.getString("applicationName");
                                entity.setName(name);
                                int status = object.getInt("status");
                                entity.setAppStatus(status);
                                // Only status 3 counts as having access; every other status value
                                // gives false.
                                if (entity.getAppStatus() == 3)
                                    entity.setHasRight(true);
                                else {
                                    entity.setHasRight(false);
                                }
                                appList.add(entity);

                            }

                        }
                        // Up to the first three entries are read by position. Version data is
                        // fetched only if one of them has access.
                        AppEntity aEntity=appList.size()>0?appList.get(0):null;
                        AppEntity bEntity=appList.size()>1?appList.get(1):null;
                        AppEntity cEntity=appList.size()>2?appList.get(2):null;
                        if((aEntity!=null&&aEntity.isHasRight())||(bEntity!=null&&bEntity.isHasRight())||(cEntity!=null&&cEntity.isHasRight()))
                        {
                            getVersionInfoFromNet(isRefresh);
                        }
                        else
                        {
                            return;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                onSuccessJSONObject(200, null,

                        response);

            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,

                                             JSONObject response) {


            }

        };
        try {
            appContext.commonGetAppList(userUid, iResult, isRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entity in appList, scans the server version list for a matching softwareName. On a
     * match it sets the new version, and it sets the installed version looked up through
     * AppConfig.appNamePackageMap. For three known app names that have access, a per-app key is
     * seeded with the installed version and then overwritten by the server version.
     */
    void getVersionInfoFromNet(boolean isRefresh) {

        IResult iResult = new IResult() {

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers,
                                             JSONObject response) {

            }

            @Override
            public void onErrorSkipJSONObject(JSONObject response) {
                onSuccessJSONObject(200, null, response);

            }

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers,
                                               JSONObject response) {
                try {
                    if (response != null) {

                        String valueString = response.getString("jsonResult");
                        JSONArray jsonArray = new JSONArray(valueString);
                            // This relies on getAppList having filled appList in the same start,
                            // since the list was emptied in onStart.
                            for (int i = 0; i < appList.size(); i++) {
                                AppEntity entity = appList.get(i);
                                String appName = entity.getName();
                                String version = "";
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    if (jsonArray.opt(index) != null) {
                                        JSONObject object = jsonArray.getJSONObject(index);
                                        if (object.getString("softwareName").equals(appName)) {
                                            if (object.getString("currentVersion") != null) {

                                                String result = object.getString("currentVersion");
                                                entity.setNewVersion(result);
                                            } else {
                                                entity.setNewVersion("");
                                            }

                                            // The installed version is looked up by package,
                                            // through the name-to-package map.
                                            version = AppInfoQuery.getOldVersion(appContext, AppConfig.appNamePackageMap.get(appName));
                                            entity.setCurrentVersion(version);


                                        }
                                    }
                                }

                                // An empty version means no entry matched this name or the lookup
                                // gave an empty value, and such entities are skipped.
                                if (StringUtils.isEmpty(version))
                                    continue;
                                if (entity.isHasRight()) {
                                    // The three app names map to the keys ADL, TJT and AHX, and
                                    // any other name stores nothing. Unlike checkUpdate, there is
                                    // no numeric comparison here: any different server string
                                    // replaces the stored one. Example: the key is absent, 1.0.0
                                    // is installed and the server reports 1.2.0, so 1.0.0 is
                                    // written first and then replaced by 1.2.0.
                                    if(appName.equals("爱动力"))
                                    {
                                        if(sp.getString("ADL",null)==null)
                                        {
                                            sp.edit().putString("ADL", entity.getCurrentVersion()).commit();
                                        }
                                        if (!entity.getNewVersion().equals(sp.getString("ADL", null))) {
                                            sp.edit().putString("ADL", entity.getNewVersion()).commit();

                                        }
                                    }else
                                    if (appName.equals("体检通")) {
                                        if (sp.getString("TJT",null)==null) {
                                            sp.edit().putString("TJT", entity.getCurrentVersion()).commit();
                                        }
                                        if (!entity.getNewVersion().equals(sp.getString("TJT",null))) {
                                            sp.edit().putString("TJT", entity.getNewVersion()).commit();
                                        }
                                    }else
                                    if (appName.equals("爱护心")) {
                                        if (sp.getString("AHX",null)== null) {

                                            sp.edit().putString("AHX", entity.getCurrentVersion()).commit();
                                        }
                                        if (!entity.getNewVersion().equals(sp.getString("AHX",null))) {
                                            sp.edit().putString("AHX", entity.getNewVersion()).commit();

                                        }
                                    }


                                }
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        try {
            // isRefresh from getAppList's caller is passed through unchanged, which is true when
            // the call comes from onStart.
            appContext.updateVersion(iResult, isRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
