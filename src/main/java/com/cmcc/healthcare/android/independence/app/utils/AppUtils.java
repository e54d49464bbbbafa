/*
 * Builds usage-statistics records into a static list and supplies the values they carry: the app's
 * version name and a device IP taken from an external lookup page. appStatistics creates one
 * StatisticsBean per call, stamps it with the current time, the user from AppContext and the
 * version, and appends it to stList; nothing here sends or clears that list. The IP comes from
 * getPhoneIpAddress, which does nothing unless isNerWork is true and otherwise starts a background
 * fetch that refreshes the static currentIp for later calls.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.StatisticsBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUtils {
    private static String eventTypeName;
    private static String operateTypeName;
    public static boolean isDisplay;
    /**
     * A one-shot marker: when non-empty, the next appStatistics call records an upgrade event and
     * then resets it to "".
     */
    public static String NewVersion = "";
    /**
     * Prefix for the object name of an upgrade record; the new version is appended to it.
     */
    private static String upObjectName = "示例/和健康门户/android/";
    /**
     * Shared, unsynchronized ArrayList that every appStatistics call appends to.
     */
    public static List<StatisticsBean> stList = new ArrayList<StatisticsBean>();
    /**
     * Gates getPhoneIpAddress; while false, that method returns "" and makes no request.
     */
    public static boolean isNerWork;
    /**
     * Written by the background fetch thread and read by later getPhoneIpAddress calls.
     */
    private static String currentIp;

    /**
     * 获取手机当前运营商的IP
     */
    public static String getPhoneIpAddress() {
        String mCurrentIp = "";
        if (AppUtils.isNerWork) {
            // The HTTP request runs on a new thread, so the caller does not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL infoUrl = new URL("http://city.ip138.com/ip2city.asp");
                        URLConnection connection = infoUrl.openConnection();
                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
                        try {
                        int responseCode = httpConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inStream = httpConnection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                            StringBuilder strber = new StringBuilder();
                            String line = null;
                            try {
                                while ((line = reader.readLine()) != null) {
                                    strber.append(line + "\n");
                                }
                            } finally {
                                inStream.close();
                            }
                            if (strber.length() > 0) {
                                // Takes the text between the first '[' and the next ']'; a page
                                // containing "abc[value]" yields "value".
                                int start = strber.indexOf("[");
                                int end = strber.indexOf("]", start + 1);
                                // start > 0 rejects a '[' at position 0. When no bracket pair
                                // matches, line is still null from the end of the readLine loop,
                                // so currentIp becomes null.
                                if (start > 0 & end > 0 & strber.length() > end) {
                                    line = strber.substring(start + 1, end);
                                }
                                AppUtils.currentIp = line;
                                Log.d("AppUtils", "currentIp:" + AppUtils.currentIp);
                            }
                        }
                        } finally {
                            httpConnection.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Read straight after start(), so this returns whatever an earlier completed fetch
            // stored (initially null), not the result of the thread just started.
            mCurrentIp = AppUtils.currentIp;
        }
        return mCurrentIp;
    }

    /**
     * Fills one record from the user data held by appContext and the given type and object codes,
     * then queues it in stList.
     */
    public static void appStatistics(AppContext appContext, String operateType, String eventType, String objectDict, String ObjectName, String detail,
            String value) {
        StatisticsBean stBean = new StatisticsBean();
        // One millisecond timestamp is used for operate, begin and end time, so each record has
        // zero duration.
        Long currentTime = System.currentTimeMillis();
        stBean.setOperateTime(String.valueOf(currentTime));
        stBean.setBeginTime(String.valueOf(currentTime));
        stBean.setEndTime(String.valueOf(currentTime));
        stBean.setUseruid(appContext.getUserUid());
        stBean.setMobile(appContext.getUserTel());
        stBean.setOperateTypeDict(operateType);
        stBean.setEventTypeDict(eventType);
        stBean.setOperateChannelDict("2");// 操作渠道
        stBean.setOperateChannelVersion(AppUtils.currentVersion(appContext));// 版本号
        // Upgrade branch: it replaces the caller's object name with the prefix plus NewVersion and
        // clears NewVersion, so only this one record is marked with the "aspire" channel code.
        if (!"".equals(NewVersion)) {// 判断是否有升级事件
            ObjectName = AppUtils.upObjectName + NewVersion;// 对象名称前缀加版本号
            NewVersion = "";
            stBean.setChannelCode("aspire");
        }
        stBean.setOperateObjectDict(objectDict);// 操作对象
        stBean.setOperateObjectName(ObjectName);// 操作对象名称
        // May be "", null or a result from an earlier fetch, as getPhoneIpAddress explains.
        stBean.setOperateIp(AppUtils.getPhoneIpAddress());
        stBean.setOperateDetail(detail);// 操作详细
        stBean.setValue("1");
        AppUtils.stList.add(stBean);
    }

    /**
     * Parses a "yyyy-MM-dd" string, returning null and printing the stack trace when parsing
     * fails.
     */
    private Date getUtilDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns null when package info cannot be read, because the exception is swallowed.
     */
    public static String currentVersion(AppContext appContext) {
        String version = null;
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {}
        return version;
    }

}
