package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertTrue;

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

/** The account tests' device: the stand-in server with the app pointed at it, and a user's hands. */
class Portal {

    final PortalServer server;
    final AppContext app;

    Portal() throws Exception {
        server = PortalServer.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base()).commit();
    }

    /** stops the server once what the screens sent last (e.g. the login log) is answered */
    void stop() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
    }

    /** idles the main looper, where the replies' callbacks come, until done holds */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** waits for a toast after the ones shown so far and returns its text */
    static String toastAfter(int shown) throws InterruptedException {
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** taps a view that is shown */
    static void click(Activity a, int id) {
        assertTrue("not shown", a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    /** the screen an activity opened, once it opened one */
    static Intent opened(Activity a) throws InterruptedException {
        waitFor(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** an account as the register screen makes it (server-sent SMS code, then register) */
    void register(String mobile, String pwd) throws Exception {
        call(h -> app.registerSendSMS(mobile, h, true));
        String code = server.outbox.get(mobile);
        call(h -> app.registerSubmitNo(mobile, pwd, code, h, true));
        assertTrue(server.users.values().stream().anyMatch(u -> mobile.equals(u.getString("userPreferredMobile"))));
    }

    /** name and password typed into the sign-in screen and sent; returns the screen once answered */
    SignInActivity signIn(String name, String pwd) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.login_name, name);
        type(signIn, R.id.edit_passwd, pwd);
        int shown = ShadowToast.shownToastCount();
        click(signIn, R.id.btn_submit);
        waitFor(() -> signIn.isFinishing() || ShadowToast.shownToastCount() > shown);
        return signIn;
    }

    interface Request {
        void send(IResult handler) throws Exception;
    }

    /** sends a request as the screens do; returns the reply */
    static JSONObject call(Request request) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        request.send(new IResult() {
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                reply[0] = response;
            }

            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                reply[0] = new JSONObject();
            }

            public void onErrorSkipJSONObject(JSONObject response) {
                reply[0] = response;
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
