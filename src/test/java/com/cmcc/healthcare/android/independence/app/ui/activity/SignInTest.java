/*
 * Checks sign-in against the portal created in setUp, which registers one phone account, and reads
 * the outcome from the app's SharedPreferences, the portal's user map and its login log. The
 * home-tab test walks the screens by hand, the refusal test goes through portal.signIn, and the
 * splash test seeds the auto-login keys and lets the splash run three seconds. The preference keys
 * read here (Login, TICKET_DATA, USER_NAME, mUserPwd, AUTO_ISCHECK, TICKET_DATA_TIME) are the ones
 * the app is expected to have written.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.click;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.type;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import com.cmcc.healthcare.android.independences.R;

/** Sign in from the home tab, its refusals, and the background sign-in of the splash. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Me portal;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        portal = new Me();
        // Kept so that tests can seed preferences before a screen starts and read back what the
        // app wrote.
        sp = portal.app.preferences;
        portal.register("13900000001", "abc123");
    }

    @After
    public void tearDown() throws Exception {
        portal.stop();
    }

    @Test
    public void signInFromTheHomeTabStoresTheUserAndTellsTheCaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.home_btn_back);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        // One tap on auto-login must both store AUTO_ISCHECK and check remember-password.
        click(signIn, R.id.checkbox_auto_login);
        assertTrue(sp.getBoolean("AUTO_ISCHECK", false));
        assertTrue(((CheckBox) signIn.findViewById(R.id.checkbox_remember_pwd)).isChecked());
        type(signIn, R.id.login_name, "13900000001");
        type(signIn, R.id.edit_passwd, "abc123");
        click(signIn, R.id.btn_submit);
        // Sign-in finishes only after the portal answers, so the checks below wait for the screen
        // to finish.
        await(signIn::isFinishing);

        // Login holds the uid; the server must know it and the app must report the same uid.
        String uid = sp.getString("Login", "");
        assertTrue(portal.server.users.containsKey(uid));
        assertTrue(portal.app.isUserLoginStatus());
        assertEquals(uid, portal.app.getUserUid());
        assertEquals("13900000001", portal.app.getUserTel());
        assertFalse(sp.getString("TICKET_DATA", "").isEmpty());
        assertEquals("13900000001", sp.getString("USER_NAME", ""));
        assertEquals("abc123", sp.getString("mUserPwd", ""));
        // Result code 110 and a loginResult of "true" are what a caller that started sign-in for a
        // result reads.
        assertEquals(110, shadowOf(signIn).getResultCode());
        assertEquals("true", shadowOf(signIn).getResultIntent().getStringExtra("loginResult"));
        // Awaited rather than asserted at once, since the log entry may arrive after the screen
        // has finished.
        await(() -> portal.server.loginLog.stream().anyMatch(l -> uid.equals(l.getString("userUid"))));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreAnsweredOnScreen() throws Exception {
        // An empty password leaves the screen open with the empty-field toast; a wrong password
        // gives the wrong-credentials toast and sets no login state.
        SignInActivity signIn = portal.signIn("13900000001", "");
        assertEquals("用户名或密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        signIn = portal.signIn("13900000001", "abc124");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(portal.app.isUserLoginStatus());
    }

    @Test
    public void splashSignsInInTheBackgroundWhenAutoLoginIsSaved() throws Exception {
        sp.edit().putBoolean("AUTO_ISCHECK", true).putString("USER_NAME", "13900000001")
                .putString("mUserPwd", "abc123").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds of main-looper time lets the splash's delayed work, including the
        // background sign-in, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A stored ticket marks that the background sign-in has completed.
        await(() -> !sp.getString("TICKET_DATA", "").isEmpty());

        assertTrue(portal.app.isUserLoginStatus());
        assertTrue(portal.server.users.containsKey(sp.getString("Login", "")));
        assertFalse(sp.getString("TICKET_DATA_TIME", "").isEmpty());
    }
}
