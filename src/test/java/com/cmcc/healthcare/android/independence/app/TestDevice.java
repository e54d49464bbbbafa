package com.cmcc.healthcare.android.independence.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device every test and the start run on (robolectric.properties names these shadows).
 * Network: the device is online only once the setting host_url points the app at a server here, so
 * what the app sends while it starts (the prefetches of AppContext.onCreate) never reaches the fixed
 * host. MountedStorage: the SD card is there, so onCreate makes its folders.
 */
public class TestDevice {

    @Implements(ConnectivityManager.class)
    public static class Network extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected NetworkInfo getActiveNetworkInfo() {
            return RuntimeEnvironment.getApplication() != null && PreferenceManager
                    .getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .contains(SharedPreferencesKeys.HOST_URL) ? super.getActiveNetworkInfo() : null;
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
