/*
 * Exercises the points features for a signed-in user: daily check-in from the points list popup
 * and from the main screen's launch, the points total, task rows, detail records and store link,
 * and invitation sharing by SMS and the weixin button. Each test signs up its own account and
 * reaches the points screen through points(), which clicks the main screen's title button and
 * builds IntegralActivity from the intent that was started. Check-ins are expected to count once
 * per day, so a second attempt on the same day is refused.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.IntegraBean;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** Daily check-in, points and invitations against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private Me me;
    private PortalServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        server = me.server;
        app = me.app;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the points screen, opened from the main screen's title button, with its task list loaded */
    private IntegralActivity points() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_btn_back).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Building the main screen may start other screens first, such as the check-in screen in
        // the first test, so started intents are drained until the IntegralActivity one.
        while (!next.getComponent().getClassName().equals(IntegralActivity.class.getName()))
            next = shadowOf(main).getNextStartedActivity();
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class, next).setup().get();
        ListView list = (ListView) points.findViewById(R.id.listview_integral);
        // The task list is filled from the server; nine rows mark a complete load, and callers
        // pick rows 1, 3 and 6 by position.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        return points;
    }

    @Test
    public void checkInCountsOnceADayFromThePointsPopupAndTheMainScreen() throws Exception {
        me.signUpAndIn("13900000001", "secret1");
        IntegralActivity points = points();
        ListView list = (ListView) points.findViewById(R.id.listview_integral);
        // Row 3 is the daily check-in task, and clicking it opens a popup, not a new screen.
        shadowOf(list).performItemClick(3);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView num = (TextView) popup.getContentView().findViewById(R.id.text_check_in_num);
        // The count text loads after the popup shows, and reads zero days before the first
        // check-in.
        await(() -> num.getText().toString().startsWith("已连续签到0天"));
        popup.getContentView().findViewById(R.id.button1).performClick();
        // After confirming, the popup closes and the row's isfinish becomes 2, the value the tests
        // treat as done.
        await(() -> !popup.isShowing() && ((IntegraBean) list.getAdapter().getItem(3)).getIsfinish() == 2);

        // the main screen asks for today's check-in: the count is 1, a second one is refused
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first intent the main screen starts is expected to be the check-in screen.
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        SignActivity signActivity = Robolectric.buildActivity(SignActivity.class, sign).setup().get();
        // After one check-in the text shows a streak of 1, the daily 5 points and a total of 1.
        await(() -> text(signActivity, R.id.text_check_in_num).equals("已连续签到1天，每天签到可得5分，累计签到1天"));
        signActivity.findViewById(R.id.button1).performClick();
        await(signActivity::isFinishing);
        // A second check-in on the same day finishes the screen with a refusal toast.
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsShowTotalTasksDetailsAndStore() throws Exception {
        String uid = me.signUpAndIn("13900000002", "secret1");
        String code = server.users.get(uid).getString("invitationCode");
        // A second account registers with the first one's invitation code, which is expected to
        // give the inviter points.
        me.register("13900000003", "secret1", code);
        // Checks in by building SignActivity directly, without the main screen.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.button1).performClick();
        await(sign::isFinishing);

        IntegralActivity points = points();
        // The total 25 comes from two records: the check-in's 5 and 20 from the other one.
        await(() -> text(points, R.id.text_integer_red).equals("25"));
        ListView list = (ListView) points.findViewById(R.id.listview_integral);
        assertEquals("每日签到", ((IntegraBean) list.getAdapter().getItem(3)).getContentTitle());
        assertEquals(2, ((IntegraBean) list.getAdapter().getItem(3)).getIsfinish());
        // a recycled task row pads a one-digit score as a new row does
        android.view.View row = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        assertEquals("  5", ((TextView) row.findViewById(R.id.text_point)).getText().toString());

        points.findViewById(R.id.text_integral_detail).performClick();
        Intent detail = shadowOf(points).getNextStartedActivity();
        IntegralDetailActivity details = Robolectric.buildActivity(IntegralDetailActivity.class, detail).setup().get();
        ListView rows = (ListView) details.findViewById(R.id.list_integral_detail);
        assertEquals(3, rows.getAdapter().getCount()); // head + 2 records
        // Row 0 is the header, which shows the total.
        assertEquals("25", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_integra_datil_sum)).getText().toString());

        points.findViewById(R.id.btn_integral_store).performClick();
        Intent store = shadowOf(points).getNextStartedActivity();
        assertEquals(AppWebViewNewsBack.class.getName(), store.getComponent().getClassName());
        // The store is an H5 page that gets the uid as its userid parameter.
        assertTrue(store.getStringExtra("h5_url").endsWith("/h5/jifen.html?userid=" + uid));
    }

    @Test
    public void inviteShowsTheCodeAndSharesBySmsAndWeixin() throws Exception {
        String uid = me.signUpAndIn("13900000004", "secret1");
        String code = server.users.get(uid).getString("invitationCode");
        IntegralActivity points = points();
        // Row 6 is the invite task, which starts InviteFriendsActivity.
        shadowOf((ListView) points.findViewById(R.id.listview_integral)).performItemClick(6);
        Intent next = shadowOf(points).getNextStartedActivity();
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, next).setup().get();
        // The invite code is loaded from the server and must equal the one stored at sign-up.
        await(() -> text(invite, R.id.invite_code).equals(code));

        invite.findViewById(R.id.duanxin).performClick();
        InviteNoteActivity note = Robolectric.buildActivity(InviteNoteActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        // The SMS note screen sends through ACTION_SENDTO, with the code at the end of sms_body.
        note.findViewById(R.id.btn_submit).performClick();
        Intent sms = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("邀请码：" + code));

        invite.findViewById(R.id.weixin).performClick();
        // The weixin share goes through a chooser, so the share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码：" + code));
    }
}
