package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.widget.EditText;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** Test users: registered with the SMS code the stand-in server sent, signed in on the sign-in screen. */
final class Users {

    private static final IResult IGNORE = new IResult() {
        public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorSkipJSONObject(JSONObject response) {
        }
    };

    private Users() {
    }

    /** points the app at the server (host_url, html_url) */
    static void useServer(AppContext app, PortalServer server) {
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base()).commit();
    }

    /** registers mobile (password "secret1", optional invitation code) as the register screen does */
    static void register(AppContext app, PortalServer server, String mobile, String inviteCode) throws Exception {
        app.registerSendSMS(mobile, IGNORE, true);
        await(() -> server.outbox.containsKey(mobile));
        app.registerSubmit(mobile, "secret1", server.outbox.get(mobile), inviteCode, IGNORE, true);
        await(() -> server.users.values().stream().anyMatch(u -> mobile.equals(u.getString("userPreferredMobile"))));
    }

    /** registers and signs in on SignInActivity; returns the user's uid */
    static String signIn(AppContext app, PortalServer server, String mobile) throws Exception {
        register(app, server, mobile, "");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.edit_passwd)).setText("secret1");
        signIn.findViewById(R.id.btn_submit).performClick();
        await(() -> app.isUserLoginStatus());
        return app.getUserUid();
    }

    /** runs the main looper until done holds (replies of the stand-in server come on it) */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
