package com.cmcc.healthcare.android.independence.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device for tests that start the app: use with
 * {@code @Config(shadows = { TestDevice.Offline.class, TestDevice.MountedStorage.class })}.
 * Offline: AppContext's own requests (the start-up prefetches of onCreate among them) see no network
 * and reach no server. OnlineOnceSet: offline like that while the app starts, online once a test
 * has set the host setting and {@code online}. MountedStorage: the SD card is there, so onCreate makes its folders.
 */
public class TestDevice {

    @Implements(ConnectivityManager.class)
    public static class Offline extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected NetworkInfo getActiveNetworkInfo() {
            return null;
        }
    }

    @Implements(ConnectivityManager.class)
    public static class OnlineOnceSet extends ShadowConnectivityManager {
        public static boolean online;

        @Implementation
        @Override
        protected NetworkInfo getActiveNetworkInfo() {
            return online ? super.getActiveNetworkInfo() : null;
        }
    }

    @Implements(Environment.class)
    public static class MountedStorage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_MOUNTED;
        }
    }
}
