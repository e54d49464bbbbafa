/*
 * Reads the app's package name, version code, version name and release channel once, in a static
 * initializer that runs when the class is first loaded. Getters then serve these values, alongside
 * checks of the API level. The channel comes from the UMENG_CHANNEL manifest meta-data and falls
 * back to RELEASE_CHANNEL; the update-check, beta and dev flags are all derived from it.
 * AppContext.context must be set before any member is touched, because the initializer reads it.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cmcc.healthcare.android.independence.app.AppContext;

public class SystemUtil
{
  private static final String packageName;
  private static final int currentVersionCode;
  private static final String currentVersionName;

  private static final String CHANNEL_KEY         = "UMENG_CHANNEL";
  private static final String CHANNEL_BETA        = "BETA_CHANNEL";
  private static final String CHANNEL_RELEASE     = "RELEASE_CHANNEL";
  private static final String CHANNEL_DEV         = "DEV_CHANNEL";
  private static final String CHANNEL_SAMSUNG     = "SamsungApp";
  private static final String umengChannel;

  static
  {
    packageName = AppContext.context.getPackageName();

    PackageManager pm = AppContext.context.getPackageManager();
    assert pm != null;

    // These fallbacks are kept if getPackageInfo throws NameNotFoundException, so both final
    // fields are always assigned.
    int            versionCode = 1;
    String versionName = "1.0.0";

    try
    {
      PackageInfo pi = pm.getPackageInfo(packageName, 0);
      versionCode = pi.versionCode;
      versionName = pi.versionName;
    }
    catch (PackageManager.NameNotFoundException ignore)
    {
    }
    currentVersionCode = versionCode;
    currentVersionName = versionName;


    String channel = CHANNEL_RELEASE;
    try
    {
      ApplicationInfo appInfo = pm.getApplicationInfo(AppContext.context.getPackageName(),
                                                      PackageManager.GET_META_DATA);
      // If the application has no meta-data bundle, the resulting exception is swallowed and
      // channel keeps RELEASE_CHANNEL.
      channel = appInfo.metaData.getString(CHANNEL_KEY);
    }
    catch (Exception ignore)
    {
    }
    // Covers both a missing key, where getString returns null, and an empty value; both cases
    // become RELEASE_CHANNEL.
    if (channel == null || channel.length() <= 0)
    {
      channel = CHANNEL_RELEASE;
    }
    umengChannel = channel;
    LogUtil.d("Channel is " + channel);
  }


  private static Boolean onDevServer = null;

  public static String getPackageName()
  {
    return packageName;
  }

  public static int getCurrentVersionCode()
  {
    return currentVersionCode;
  }

  public static String getCurrentVersionName()
  {
    return currentVersionName;
  }

  public static boolean isCheckUpdateEnabled()
  {
    // Only the SamsungApp channel turns update checks off; every other channel, including the
    // RELEASE_CHANNEL default, returns true.
    return !umengChannel.equals(CHANNEL_SAMSUNG);
  }

  public static boolean isBeta()
  {
    // Dev builds count as beta as well, so this is true for both BETA_CHANNEL and DEV_CHANNEL.
    return (umengChannel.equals(CHANNEL_BETA) || isDev()) ;
  }

  public static boolean isDev()
  {
    return (umengChannel.equals(CHANNEL_DEV));
  }

  public static int getAPILevel()
  {
    return Build.VERSION.SDK_INT;
  }

  public static boolean isVideoRecorderSupport()
  {
    // True from API level 10 upward. For example, on level 9 this and isSupportGetVideoFrame
    // return false while isFrontCameraSupported returns true.
    return getAPILevel() >= 10;
  }

  public static boolean isAudioSupport()
  {
    return true;
  }

  public static boolean isFrontCameraSupported()
  {
    return getAPILevel() >= 9;
  }

  public static boolean useSystemCamera()
  {
    // The exact complement of isFrontCameraSupported: below API 9 the system camera is used.
    return getAPILevel() < 9;
  }

  public static boolean isSupportGetVideoFrame()
  {
    return getAPILevel() >= 10;
  }

  public static boolean isUnicode6Support()
  {
    return getAPILevel() >= 14;
  }
}
