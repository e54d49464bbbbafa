package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** The user's way to the Me tab's screens against the stand-in server: sign up, sign in, open a panel. */
class Me {

    static final IResult IGNORE = new IResult() {
        public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorSkipJSONObject(JSONObject response) {
        }
    };

    final PortalServer server;
    final AppContext app;

    Me() throws IOException {
        server = PortalServer.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base()).commit();
    }

    /** waits (at most 30 s) for the server's replies, running what they post on the main looper */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no answer in time", done.getAsBoolean());
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    JSONObject account(String mobile) {
        for (com.alibaba.fastjson.JSONObject u : server.users.values())
            if (mobile.equals(u.getString("userPreferredMobile")))
                return new JSONObject(u);
        return null;
    }

    /** registers with the SMS code the server sends (as AccountRegisterActivity), then signs in */
    void signUpAndIn(String mobile, String pwd) throws Exception {
        app.registerSendSMS(mobile, IGNORE, true);
        await(() -> server.outbox.containsKey(mobile));
        app.registerSubmitNo(mobile, pwd, server.outbox.get(mobile), IGNORE, true);
        await(() -> account(mobile) != null);
        assertTrue(signIn(mobile, pwd).isFinishing());
    }

    /** SignInActivity: name, password, submit; returns once signed in or refused */
    SignInActivity signIn(String name, String pwd) {
        ShadowToast.reset();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText(name);
        ((EditText) signIn.findViewById(R.id.edit_passwd)).setText(pwd);
        signIn.findViewById(R.id.btn_submit).performClick();
        await(() -> signIn.isFinishing() || ShadowToast.shownToastCount() > 0);
        return signIn;
    }

    /** the main screen's Me tab, where a tap on the given item opens a screen of that type */
    <T extends Activity> T open(int item, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_4).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(item).performClick();
        return next(main, type);
    }

    /** the screen of that type that the activity started last, created and shown */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
