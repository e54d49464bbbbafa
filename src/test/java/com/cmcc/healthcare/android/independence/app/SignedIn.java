package com.cmcc.healthcare.android.independence.app;

import static org.junit.Assert.assertTrue;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * The stand-in server with the app pointed at it, and the app as SignInActivity leaves it after a
 * sign-in (user fields, "Login", the push settings). await lets the async replies come in.
 */
public final class SignedIn {

    public static final String UID = "hjk10001";

    private SignedIn() {
    }

    public static PortalServer server() throws Exception {
        PortalServer server = PortalServer.start();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base())
                .putString("Login", UID).putString(UID + "_push", "true,true,true").commit();
        app.setUserUid(UID);
        app.setUserLoginStatus(true);
        return server;
    }

    /** runs the main looper until done (at most 30 s, for a loaded machine) */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
