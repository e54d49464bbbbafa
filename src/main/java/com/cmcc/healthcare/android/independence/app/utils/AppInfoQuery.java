/*
 * Static helpers that ask the package manager and activity manager about app state: whether a
 * non-system package is installed, whether a named process is running, the installed non-system
 * packages with their version names, and the version name or code of this app or another one.
 * compareVersion works only on dotted version strings, such as those version names. Each
 * installed-package lookup scans the whole list from getInstalledPackages(0) and skips entries
 * flagged FLAG_SYSTEM, so system apps are never reported as installed and never appear in the
 * results. The lookups that catch exceptions fall back to an empty string or zero instead of
 * throwing.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cmcc.healthcare.android.independence.app.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取应用信息工具类
 */
public class AppInfoQuery {
    /**
     * 判断应用是否已安装
     * @param context 上下文
     * @param packageName 包名
     * @return 应用是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Stays false unless a matching non-system package is found, so a system app with this
        // name also gives false.
        boolean result = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // The FLAG_SYSTEM bit test drops preinstalled system apps before the package name is
            // compared.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && packageInfo.packageName.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断应用是否正在运行
     * @param context 上下文
     * @param processName 进程名
     * @return 应用是否正在运行
     */
    public static boolean isRunning(Context context, String processName) {
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> run = am.getRunningAppProcesses();
        PackageManager pm = context.getPackageManager();
        for (RunningAppProcessInfo ra : run) {
            // Compares the full process name exactly; there is no prefix or package-name matching.
            if (ra.processName.equals(processName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获取已安装的所有应用
     * @param context 上下文
     * @return 应用列表（Key:包名, Value:版本号）
     */
    public static Map<String, String> getInstalledPackageList(Context context) {
        Map<String, String> packageNameMap = new HashMap<String, String>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The key is the package name and the value is versionName, which is null for a
                // package that declares no version name.
                packageNameMap.put(packageInfo.packageName, packageInfo.versionName);
            }
        }
        return packageNameMap;
    }

    /**
     * 版本号比较
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     * @return 是否需要更新
     */
    public static boolean compareVersion(String oldVersion, String newVersion) {
        // Three states: null means no segment has decided the result yet.
        Boolean needUpdate = null;
        // Null or empty newVersion, or a string identical to oldVersion, goes straight to false
        // without parsing.
        if (newVersion != null && !oldVersion.equals(newVersion) && !newVersion.equals("")) {
            String[] oldArray = oldVersion.split("\\.");
            String[] newArray = newVersion.split("\\.");
            for (int i = 0; i < oldArray.length && i < newArray.length; i++) {
                // An empty segment counts as 0, so "1..2" is read as 1, 0, 2. A non-numeric
                // segment such as "2a" makes Integer.valueOf throw NumberFormatException.
                Integer oldBite = Integer.valueOf(oldArray[i].equals("") ? "0" : oldArray[i]);
                Integer newBite = Integer.valueOf(newArray[i].equals("") ? "0" : newArray[i]);
                // The first segment that differs decides. "1.2" against "1.10" compares 2 with 10
                // as numbers and returns true, where a string comparison would not.
                if (newBite > oldBite) {
                    needUpdate = true;
                    break;
                } else if (newBite < oldBite) {
                    needUpdate = false;
                    break;
                }
            }
            // All shared segments are equal, so the longer string wins: "1.2" to "1.2.1" gives
            // true, "1.2.1" to "1.2" gives false, and "1.2" to "1.2.0" also gives true.
            if (needUpdate == null) {
                if (newArray.length > oldArray.length) {
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
        } else {
            needUpdate = false;
        }
        return needUpdate;
    }

    /**
     * 获取当前应用旧版本号
     * @param context 上下文
     * @return 版本名
     */
    public static String getOldVersion(Context context) {
        // Stays "" if this app's own package cannot be found.
        String oldVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            oldVersion = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return oldVersion;
    }

    /**
     * 获取其它应用版本
     * @param context 上下文
     * @param packageName 包名
     * @return 版本名
     */
    public static String getOldVersion(Context context, String packageName) {
        // Stays "" when the package is missing or is a system app.
        String oldVersion = "";
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && packageInfo.packageName.equals(packageName)) {
                oldVersion = packageInfo.versionName;
                break;
            }
        }
        return oldVersion;
    }

    /**
     * 获取本地应用的versionCode
     */
    public static int getAppVersionCode() {
        // Reads from the static AppContext.context rather than a parameter, and returns 0 after
        // logging if any exception occurs.
        int versionCode = 0;
        try {
            PackageManager pm = AppContext.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppContext.context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            MyLog.e("VersionInfo", "Exception", e);
        }
        MyLog.i("", "versionCode = " + versionCode);
        return versionCode;
    }
}
