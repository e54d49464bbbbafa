package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.function.BooleanSupplier;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;

import portal.PortalServer;

/** Test users: registered with the SMS code the stand-in server sent (and an invitation code), signed in on the sign-in screen (CircleScreens). */
final class Users {

    private Users() {
    }

    /** points the app at the server (host_url, html_url) */
    static void useServer(AppContext app, PortalServer server) {
        app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                .putString(SharedPreferencesKeys.HOST_HTML, server.base()).commit();
    }

    /** registers mobile (password "secret1", optional invitation code) as the register screen does */
    static void register(AppContext app, PortalServer server, String mobile, String inviteCode) throws Exception {
        app.registerSendSMS(mobile, Me.IGNORE, true);
        await(() -> server.outbox.containsKey(mobile));
        app.registerSubmit(mobile, "secret1", server.outbox.get(mobile), inviteCode, Me.IGNORE, true);
        await(() -> server.users.values().stream().anyMatch(u -> mobile.equals(u.getString("userPreferredMobile"))));
    }

    /** registers and signs in on SignInActivity; returns the user's uid */
    static String signIn(AppContext app, PortalServer server, String mobile) throws Exception {
        register(app, server, mobile, "");
        CircleScreens.signIn(mobile, "secret1");
        return app.getUserUid();
    }

    static void await(BooleanSupplier done) {
        CircleScreens.await(done);
    }
}
