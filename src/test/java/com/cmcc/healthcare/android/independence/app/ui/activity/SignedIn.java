package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** The health services' tests: the stand-in server with the setting pointing at it, a user signed in. */
public class SignedIn {

    public static final String MOBILE = "13800138000", PASSWORD = "secret1";

    public static PortalServer start() throws Exception {
        PortalServer server = PortalServer.start();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base() + "/static").commit();
        return server;
    }

    /** an account on the server, signed in through the sign-in screen; returns its userUid */
    public static String signIn(PortalServer server) throws Exception {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"userNickName", "userPic", "userEmail", "userBirthday", "userPostalAddress",
                "invitationCode", "bossCustomerNumber"})
            u.put(k, "");
        u.put("userUid", "hjk10001");
        u.put("userId", "10001");
        u.put("userPreferredMobile", MOBILE);
        u.put("userEmailStatus", "0");
        u.put("userGenderDict", "0");
        u.put("userStatus", "正常");
        u.put("pwd", AuthUtl.calculateUserPassword("sha", PASSWORD));
        server.users.put("hjk10001", u);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.edit_passwd)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_submit).performClick();
        final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        waitFor(() -> app.isUserLoginStatus());
        return "hjk10001";
    }

    /** runs the main looper until the replies the app waits for have come */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        assertTrue("no reply", ok);
    }

    /** the screen started last (the started screens are one queue for the whole app), null if none */
    public static Intent started(Activity activity) {
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
            last = i;
        return last;
    }

    /** waits for a reply that starts a screen, and returns that screen */
    public static Intent waitForStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(activity)) != null);
        return next[0];
    }
}
