/*
 * Checks the password change screen reached from the Me tab's settings, against the portal server:
 * setUp registers and signs in a fresh account, modify walks from MainActivity through
 * PersonSettingsActivity to ModifyPasswordActivity, and submit fills old, new and confirm and taps
 * done. Outcomes are read from the latest toast and from whether a later sign-in with the old or
 * the new password finishes SignInActivity.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.cmcc.healthcare.android.independences.R;

/** Settings → 修改密码: old, new, confirm; the new password signs in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private Me me;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        me.signUpAndIn("13900000002", "abc123");
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    private ModifyPasswordActivity modify() {
        PersonSettingsActivity settings = me.open(R.id.me_settings, PersonSettingsActivity.class);
        settings.findViewById(R.id.settings_pwd_panel).performClick();
        // Me.next fails the test if tapping the password panel did not start this screen.
        return Me.next(settings, ModifyPasswordActivity.class);
    }

    private static void submit(ModifyPasswordActivity screen, String old, String pwd, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_confirm_new_pwd)).setText(confirm);
        screen.findViewById(R.id.btn_modified_done).performClick();
    }

    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() {
        ModifyPasswordActivity screen = modify();
        submit(screen, "abc123", "xyz789", "xyz789");
        Me.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.common_modify_pwd_sccess), ShadowToast.getTextOfLatestToast());

        // signIn returns once the screen either finishes or shows a sign-in toast, so a refused
        // password leaves it open with the server's message.
        assertFalse(me.signIn("13900000002", "abc123").isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(me.signIn("13900000002", "xyz789").isFinishing());
    }

    @Test
    public void emptyFieldMismatchAndWrongOldPasswordAreAnswered() {
        ModifyPasswordActivity screen = modify();
        submit(screen, "abc123", "xyz789", "");
        // Empty and mismatched fields are answered at once, before any request, so no wait is
        // needed.
        assertEquals("所填内容不能为空", ShadowToast.getTextOfLatestToast());
        submit(screen, "abc123", "xyz789", "xyz788");
        assertEquals(screen.getString(R.string.common_password_error), ShadowToast.getTextOfLatestToast());
        submit(screen, "abc124", "xyz789", "xyz789");
        // A wrong old password is refused only by the server's reply, hence the wait for the
        // toast.
        Me.awaitToast(screen.getString(R.string.common_modify_pwd_failed));
        assertFalse(screen.isFinishing());
        // The failed change leaves the old password working.
        assertTrue(me.signIn("13900000002", "abc123").isFinishing());
    }
}
