package com.cmcc.healthcare.android.independence.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;

import org.apache.http.HttpRequest;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultUserTokenHandler;
import org.apache.http.protocol.HttpContext;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device every test and the start run on (robolectric.properties names these shadows).
 * Network: the device is online only once the setting host_url points the app at a server here, so
 * what the app sends while it starts (the prefetches of AppContext.onCreate) never reaches the fixed
 * host. MountedStorage: the SD card is there, so onCreate makes its folders. NoProxy, NoUserToken:
 * no proxy, no login and no TLS client here, so the proxy credentials and the connection's user
 * token have nothing to add; the desktop httpclient that stands in for Android's Apache HTTP classes
 * would otherwise read them from the connection in the context that android-async-http shares
 * between its requests, and fail one of two requests running at once with "Connection has been
 * shut down".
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

    @Implements(RequestProxyAuthentication.class)
    public static class NoProxy {
        @Implementation
        protected void process(HttpRequest request, HttpContext context) {
        }
    }

    @Implements(DefaultUserTokenHandler.class)
    public static class NoUserToken {
        @Implementation
        protected Object getUserToken(HttpContext context) {
            return null;
        }
    }
}
