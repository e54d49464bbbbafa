package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/**
 * The tests' user and device: the stand-in server with the app pointed at it, a user signed up with
 * the SMS code the server sends and signed in through SignInActivity (or the app as a sign-in leaves
 * it), await for the async replies, the screens a screen started.
 */
public class Me {

    public static final String MOBILE = "13800138000", PASSWORD = "secret1", UID = "hjk10001";

    public static final IResult IGNORE = new IResult() {
        public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
        }

        public void onErrorSkipJSONObject(JSONObject response) {
        }
    };

    public final PortalServer server;
    public final AppContext app;

    public Me() throws Exception {
        this("");
    }

    /** the server started, host_url set to it and html_url to the given path under it */
    public Me(String html) throws Exception {
        server = PortalServer.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base() + html).commit();
    }

    /** the app as SignInActivity leaves it after UID signed in (user fields, "Login", the push settings) */
    public Me signedIn() {
        app.preferences.edit().putString("Login", UID).putString(UID + "_push", "true,true,true").commit();
        app.setUserUid(UID);
        app.setUserLoginStatus(true);
        return this;
    }

    /** a new start of the app: the given singletons (static field instance) begin anew, an open store closed */
    public static void newStart(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof AutoCloseable)
                ((AutoCloseable) f.get(null)).close();
            f.set(null, null);
        }
    }

    /** stops the server once what the screens sent last (e.g. the login log) is answered */
    public void stop() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
    }

    /** waits (at most 60 s: CI may be a loaded 2-core machine) for the server's replies, running what they post on the main looper */
    public static void await(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();   // asked once a round: a condition may take what it looks at
        for (int i = 0; i < 6000 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ok = done.getAsBoolean();
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no answer in time", ok);
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** waits for a toast after the ones shown so far and returns its text */
    public static String toastAfter(int shown) {
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    JSONObject account(String mobile) {
        for (com.alibaba.fastjson.JSONObject u : server.users.values())
            if (mobile.equals(u.getString("userPreferredMobile")))
                return new JSONObject(u);
        return null;
    }

    /** an account as the register screen makes it (server-sent SMS code, then register) */
    public void register(String mobile, String pwd) throws Exception {
        register(mobile, pwd, null);
    }

    /** the same with an invitation code (AccountRegisterActivity's other submit) */
    public void register(String mobile, String pwd, String inviteCode) throws Exception {
        app.registerSendSMS(mobile, IGNORE, true);
        await(() -> server.outbox.containsKey(mobile));
        if (inviteCode == null)
            app.registerSubmitNo(mobile, pwd, server.outbox.get(mobile), IGNORE, true);
        else
            app.registerSubmit(mobile, pwd, server.outbox.get(mobile), inviteCode, IGNORE, true);
        await(() -> account(mobile) != null);
    }

    /** registers, then signs in; returns the user's uid */
    public String signUpAndIn(String mobile, String pwd) throws Exception {
        register(mobile, pwd);
        assertTrue(signIn(mobile, pwd).isFinishing());
        return app.getUserUid();
    }

    /** SignInActivity: name, password, submit; returns once signed in or refused */
    public SignInActivity signIn(String name, String pwd) {
        ShadowToast.reset();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.login_name, name);
        type(signIn, R.id.edit_passwd, pwd);
        click(signIn, R.id.btn_submit);
        // a toast that something else left on the main looper is not the screen's answer
        await(() -> signIn.isFinishing() || String.valueOf(ShadowToast.getTextOfLatestToast()).matches(".*(登录|用户).*"));
        return signIn;
    }

    /** the main screen's Me tab, where a tap on the given item opens a screen of that type */
    public <T extends Activity> T open(int item, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_4).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(item).performClick();
        return next(main, type);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** taps a view that is shown */
    public static void click(Activity a, int id) {
        assertTrue("not shown", a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** taps row position as a user would */
    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** the user pulls the list down: the layout's refresh listener runs */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** the screen of that type that the activity started last, created and shown */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " not started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the screen an activity opened, once it opened one */
    public static Intent opened(Activity a) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** the screen started last (the started screens are one queue for the whole app), null if none */
    public static Intent started(Activity activity) {
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
            last = i;
        return last;
    }

    /** waits for a reply that starts a screen, and returns that screen */
    public static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    public interface Request {
        void send(IResult handler) throws Exception;
    }

    /** sends a request as the screens do; returns the reply */
    public static JSONObject call(Request request) throws Exception {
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
        await(() -> reply[0] != null);
        return reply[0];
    }
}
