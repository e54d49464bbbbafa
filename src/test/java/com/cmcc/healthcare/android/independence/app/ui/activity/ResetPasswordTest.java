/*
 * Drives the password-reset screens under Robolectric against the portal created in setUp, which
 * registers one phone account with password abc123; tearDown stops it, so each test starts from
 * that one account. The newer flow runs from the sign-in screen through lookUp on the reset
 * screen, then a code sent by SMS or e-mail, then setNewPassword on the next screen. The older
 * flow runs from its own reset screen to the new-password screen and back to sign-in. Every flow
 * ends by signing in with the new password, and the codes are read from portal.server.outbox under
 * the address they went to.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.click;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.opened;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.toastAfter;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.type;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.cmcc.healthcare.android.independences.R;

/** Reset password by phone or e-mail code from the sign-in screen, and the older reset screens. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * The account's phone number, used both as the sign-in name and as the outbox key for its SMS
     * codes.
     */
    private static final String MOBILE = "13900000021";
    private Me portal;

    @Before
    public void setUp() throws Exception {
        portal = new Me();
        portal.register(MOBILE, "abc123");
    }

    @After
    public void tearDown() throws Exception {
        portal.stop();
    }

    /** the account looked up by what the user typed */
    private ResetPasswordNewActivity lookUp(String keyword) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(signIn, R.id.tv_forgot_pwd);
        // The reset screen is built from the intent the sign-in screen started, so it receives
        // whatever extras that screen passed.
        ResetPasswordNewActivity reset = Robolectric.buildActivity(ResetPasswordNewActivity.class, opened(signIn)).setup().get();
        type(reset, R.id.et_user, keyword);
        click(reset, R.id.btn_reset_done);
        // Both waits must pass before returning: the name text fills once the lookup is answered,
        // and the SMS button shows because phone is the default method, which the e-mail test then
        // switches away from.
        await(() -> ((TextView) reset.findViewById(R.id.text_reset_pswd_name)).length() > 0);
        await(() -> reset.findViewById(R.id.btn_get_sms_code).isShown()); // by phone, first
        return reset;
    }

    /** the code sent to address typed, then the new password set; true once it signs in */
    private boolean setNewPassword(ResetPasswordNewActivity reset, String address) throws Exception {
        // The code is taken from the outbox entry for this address, so the send step has to happen
        // before this helper is called.
        type(reset, R.id.et_sms_code, portal.server.outbox.get(address));
        click(reset, R.id.btn_reset_next);
        Activity set = Robolectric.buildActivity(SetNewPasswordActivity.class, opened(reset)).setup().get();
        type(set, R.id.et_new_pwd, "new456");
        type(set, R.id.et_confirm_new_pwd, "new456");
        // The count is read just before the submit click and passed on with the check, so the
        // asserted toast belongs to this click.
        int shown = ShadowToast.shownToastCount();
        click(set, R.id.btn_submit_pwd);
        assertEquals("密码重置成功", toastAfter(shown));
        assertTrue(set.isFinishing());
        // Returns true when the screen from a fresh sign-in with the new password is finishing; a
        // screen left open means that sign-in was refused.
        return portal.signIn(MOBILE, "new456").isFinishing();
    }

    @Test
    public void resetByPhoneCode() throws Exception {
        ResetPasswordNewActivity reset = lookUp(MOBILE);
        int shown = ShadowToast.shownToastCount();
        click(reset, R.id.btn_get_sms_code);
        assertEquals("短信验证码已发送！", toastAfter(shown));
        assertTrue(setNewPassword(reset, MOBILE));
        // The old password must no longer work, so its sign-in screen stays open.
        assertFalse(portal.signIn(MOBILE, "abc123").isFinishing());
    }

    @Test
    public void resetByEmailCode() throws Exception {
        // the e-mail bound as the personal info screen binds it
        String uid = portal.server.users.keySet().iterator().next(), email = "wang@mail.example";
        // The first key of users is taken as the uid of the account registered in setUp;
        // modifyEmail needs both the token from getSendEmail and the code mailed to the address to
        // bind it.
        String token = Me.call(h -> portal.app.getSendEmail(uid, email, h)).getString("result");
        Me.call(h -> portal.app.modifyEmail(uid, email, token, portal.server.outbox.get(email), h));
        // With the e-mail bound, looking it up reaches the same account as the phone number.
        ResetPasswordNewActivity reset = lookUp(email);
        ((Spinner) reset.findViewById(R.id.spinner_reset_pswd)).setSelection(1);
        ShadowLooper.idleMainLooper(); // the screen laid out for the e-mail
        int shown = ShadowToast.shownToastCount();
        click(reset, R.id.btn_reset_send_email);
        assertEquals("邮箱验证码已发送！", toastAfter(shown));
        assertTrue(setNewPassword(reset, email));
    }

    @Test
    public void olderResetScreensSetTheNewPassword() throws Exception {
        // The older screen is built without any intent, so it does not depend on the sign-in
        // screen.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_mobile, MOBILE);
        int shown = ShadowToast.shownToastCount();
        click(reset, R.id.btn_get_sms_code);
        assertEquals("短信验证码已发送！", toastAfter(shown));
        type(reset, R.id.et_sms_code, portal.server.outbox.get(MOBILE));
        click(reset, R.id.btn_reset_done);
        // Submitting the code must open the new-password screen, and that screen is then built
        // from this same intent.
        Intent next = opened(reset);
        assertEquals(NewPasswordActivity.class.getName(), next.getComponent().getClassName());

        NewPasswordActivity set = Robolectric.buildActivity(NewPasswordActivity.class, next).setup().get();
        type(set, R.id.et_new_pwd, "new789");
        type(set, R.id.et_confirm_new_pwd, "new789");
        shown = ShadowToast.shownToastCount();
        click(set, R.id.btn_submit_pwd);
        assertEquals("密码修改成功！", toastAfter(shown));
        // On success the older flow sends the user back to the sign-in screen.
        assertEquals(SignInActivity.class.getName(), opened(set).getComponent().getClassName());
        assertTrue(portal.signIn(MOBILE, "new789").isFinishing());
    }
}
