package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independences.R;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Users of the circle tests: registered on the stand-in server and signed in through SignInActivity. */
final class CircleScreens {

    private CircleScreens() {
    }

    /** lets the main looper run until cond holds (replies of the server come through it) */
    static void await(BooleanSupplier cond) {
        for (int i = 0; i < 3000 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** registers mobile with the SMS code the server sent (AccountRegisterActivity's calls) */
    static void register(AppContext app, PortalServer server, String mobile, String pwd) throws Exception {
        final boolean[] done = new boolean[1];
        IResult h = new IResult() {
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                done[0] = true;
            }

            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
            }

            public void onErrorSkipJSONObject(JSONObject response) {
            }
        };
        app.registerSendSMS(mobile, h, true);
        await(() -> done[0]);
        done[0] = false;
        app.registerSubmitNo(mobile, pwd, server.outbox.get(mobile), h, true);
        await(() -> done[0]);
    }

    /** signs in on SignInActivity */
    static void signIn(String mobile, String pwd) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.edit_passwd)).setText(pwd);
        signIn.findViewById(R.id.btn_submit).performClick();
        await(signIn::isFinishing);
    }

    /** the next screen that activity started of the given class, opened */
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** taps row position as a user would */
    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }
}
