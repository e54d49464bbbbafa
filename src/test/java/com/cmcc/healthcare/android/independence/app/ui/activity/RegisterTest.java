/*
 * Covers account registration against the test server: the current flow from the sign-in screen's
 * sign-up button, its refusals for a taken phone and a wrong code, its terms page, and two older
 * two-step flows. Screens are chained by taking the intent each one started, through opened, and
 * building the next activity from it, while SMS codes are read back from the server's outbox,
 * keyed by phone. askCode notes the toast count before asking, so the toast it returns answers
 * that request only.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.click;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.opened;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.toastAfter;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.type;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independences.R;

/** Register from the sign-in screen, its refusals and terms, and the older register screens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Me portal;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        portal = new Me();
        sp = portal.app.preferences;
    }

    @After
    public void tearDown() throws Exception {
        portal.stop();
    }

    private AccountRegisterActivity registerScreen() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The sign-up button on the sign-in screen leads to AccountRegisterActivity, built from
        // the intent it started.
        click(signIn, R.id.btn_signup);
        return Robolectric.buildActivity(AccountRegisterActivity.class, opened(signIn)).setup().get();
    }

    /** phone typed, code asked for; returns the toast that answers */
    private String askCode(android.app.Activity screen, String mobile) throws Exception {
        type(screen, R.id.et_user_account, mobile);
        // The count is taken before the click so that earlier toasts are skipped.
        int shown = ShadowToast.shownToastCount();
        click(screen, R.id.btn_get_verification_code);
        return toastAfter(shown);
    }

    @Test
    public void registerCreatesTheAccountSignsInAndOpensTheMainScreen() throws Exception {
        AccountRegisterActivity register = registerScreen();
        // The server's outbox holds the code sent for this phone, and the test types it back.
        assertEquals("验证码已发送，请注意查收短信", askCode(register, "13900000011"));
        type(register, R.id.et_verification_code, portal.server.outbox.get("13900000011"));
        type(register, R.id.et_user_pwd_hint, "abc123");
        click(register, R.id.register_checkbox);
        click(register, R.id.btn_register_next);

        // A successful register signs in at once: Login holds a uid the server knows, a ticket is
        // saved, USER_NAME is the phone and auto sign-in is on.
        assertEquals(MainActivity.class.getName(), opened(register).getComponent().getClassName());
        assertTrue(portal.app.isUserLoginStatus());
        assertEquals("13900000011", portal.app.getUserTel());
        assertTrue(portal.server.users.containsKey(sp.getString("Login", "")));
        assertFalse(sp.getString("TICKET_DATA", "").isEmpty());
        assertEquals("13900000011", sp.getString("USER_NAME", ""));
        assertTrue(sp.getBoolean("AUTO_ISCHECK", false));
    }

    @Test
    public void takenPhoneAndWrongCodeAreAnsweredOnScreen() throws Exception {
        // Registers this phone first so that the code request for it is refused.
        portal.register("13900000012", "abc123");
        AccountRegisterActivity register = registerScreen();
        assertEquals("该手机号已注册", askCode(register, "13900000012"));

        askCode(register, "13900000013");
        String code = portal.server.outbox.get("13900000013");
        // Picks a code that surely differs from the one sent: 000000, or 111111 when 000000 was
        // sent.
        type(register, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.et_user_pwd_hint, "abc123");
        click(register, R.id.register_checkbox);
        int shown = ShadowToast.shownToastCount();
        click(register, R.id.btn_register_next);
        assertEquals("验证码错误", toastAfter(shown));
        assertFalse(portal.app.isUserLoginStatus());
        // Only the pre-registered account exists after the refused attempt.
        assertEquals(1, portal.server.users.size());
    }

    @Test
    public void termsShowTheRegisterPage() throws Exception {
        AccountRegisterActivity register = registerScreen();
        click(register, R.id.tv_regisger_instruction);
        RegistrationInstructionsActivity terms = Robolectric
                .buildActivity(RegistrationInstructionsActivity.class, opened(register)).setup().get();
        WebView page = (WebView) terms.findViewById(R.id.webView1);
        // The terms screen loads a bundled asset page; opening the asset too makes a missing file
        // fail here.
        assertEquals("file:///android_asset/register3.htm", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = terms.getAssets().open("register3.htm")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void olderRegisterScreensCreateTheNamedAccount() throws Exception {
        AccountRegisterActivityNew first = Robolectric.buildActivity(AccountRegisterActivityNew.class).setup().get();
        // The older first screen answers the code request with its own toast text.
        assertEquals("短信验证码已发送！", askCode(first, "13900000014"));
        type(first, R.id.et_verification_code, portal.server.outbox.get("13900000014"));
        click(first, R.id.register_checkbox);
        click(first, R.id.btn_register_account);
        Intent next = opened(first);
        assertEquals(AccountRegisterNameActivity.class.getName(), next.getComponent().getClassName());

        AccountRegisterNameActivity name = Robolectric.buildActivity(AccountRegisterNameActivity.class, next).setup().get();
        type(name, R.id.nickName, "zhang_san");
        type(name, R.id.password, "abc123");
        type(name, R.id.confirm_password, "abc123");
        click(name, R.id.register_checkbox);
        click(name, R.id.btn_register_account);
        assertEquals(MainActivity.class.getName(), opened(name).getComponent().getClassName());
        await(portal.app::isUserLoginStatus);
        // In this flow the chosen nickname becomes the uid, while USER_NAME keeps the phone.
        assertEquals("zhang_san", portal.app.getUserUid());
        assertEquals("13900000014", sp.getString("USER_NAME", ""));

        // the other second step, with the code sent for another phone, leads to sign-in
        while (shadowOf(name).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        // A code is asked for a new phone on a fresh first screen, and the other name screen is
        // then started by hand with the phone and that code as the mPhoneNumber and
        // mVerificationCode extras.
        askCode(Robolectric.buildActivity(AccountRegisterActivityNew.class).setup().get(), "13900000015");
        Intent intent = new Intent(portal.app, AccountRegisterNameActivityNew.class)
                .putExtra("mPhoneNumber", "13900000015")
                .putExtra("mVerificationCode", portal.server.outbox.get("13900000015"));
        AccountRegisterNameActivityNew nameNew = Robolectric.buildActivity(AccountRegisterNameActivityNew.class, intent).setup().get();
        type(nameNew, R.id.nickName, "li_si01");
        type(nameNew, R.id.password, "abc456");
        type(nameNew, R.id.confirm_password, "abc456");
        click(nameNew, R.id.btn_register_account);
        // This variant ends at the sign-in screen without signing in; the record is stored under
        // the nickname, with the phone as its preferred mobile.
        assertEquals(SignInActivity.class.getName(), opened(nameNew).getComponent().getClassName());
        JSONObject user = portal.server.users.get("li_si01");
        assertNotNull(user);
        assertEquals("13900000015", user.getString("userPreferredMobile"));
        // Signing in with the new nickname and password is expected to finish the sign-in screen.
        assertTrue(portal.signIn("li_si01", "abc456").isFinishing());
    }
}
