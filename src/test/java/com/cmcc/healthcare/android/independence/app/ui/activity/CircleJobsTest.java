/*
 * Drives the family-circle screens end to end under Robolectric, against a PortalServer that the
 * Me helper starts along with the app context, registration and sign-in. createCircleWithB is the
 * shared setup: signed in as A, it walks from the circles tab to a listed circle with B.
 * deliverPushes replays the server's recorded pushes for the current user as JPush broadcasts.
 * acceptAsB signs B in and opens the invitation from its notification. Signing in switches the
 * user that app, the preferences and the pushes refer to, so the order of signIn calls in each
 * test matters.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.next;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.row;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.tap;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.ui.fragment.CircleFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.CircleWebView;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import portal.PortalServer;

/** The family-circle jobs, from the circles tab, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /**
     * The phone numbers double as display names: circle names and message lines are asserted as
     * these numbers joined to text.
     */
    private static final String A = "13900000001", B = "13900000002", PWD = "secret1";
    private Me me;
    private PortalServer server;
    private AppContext app;

    /**
     * Both users are registered before every test, so any test can sign in either one.
     */
    @Before
    public void setUp() throws Exception {
        me = new Me();
        server = me.server;
        app = me.app;
        me.register(A, PWD);
        me.register(B, PWD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A: circles tab → family circle → add → B found by phone → message → the circle listed */
    private FamilyCircleActivity createCircleWithB() {
        // Sign-in must have gone through, which the returned screen shows by finishing.
        assertTrue(me.signIn(A, PWD).isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_rb_3)).performClick();
        // Idling the main looper runs the tab's fragment transaction, so the fragment can be
        // looked up.
        ShadowLooper.idleMainLooper();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        tab.getView().findViewById(R.id.familyRL).performClick();
        FamilyCircleActivity family = next(main, FamilyCircleActivity.class);
        family.findViewById(R.id.family_btn_add).performClick();
        AddCircleMemberActivity add = next(family, AddCircleMemberActivity.class);
        ListView found = (ListView) add.findViewById(R.id.search_result_listview);
        // An unregistered number must only raise the not-registered toast and add no row, so the
        // later count of one can hold only B.
        search(add, "13900000009");
        await(() -> "该用户不是和健康用户，建议先注册".equals(ShadowToast.getTextOfLatestToast()));
        search(add, B);
        await(() -> found.getAdapter().getCount() == 1);
        tap(found, 0);
        add.findViewById(R.id.create_ok_button).performClick();
        SendCreateCircleActivity send = next(add, SendCreateCircleActivity.class);
        ((EditText) send.findViewById(R.id.send_message_edittext)).setText("一起来关注健康");
        send.findViewById(R.id.create_ok_button).performClick();
        await(send::isFinishing);
        FamilyCircleActivity listed = next(send, FamilyCircleActivity.class);
        // The family list loads from the server asynchronously, hence the wait for its single row.
        await(() -> circles(listed).getAdapter().getCount() == 1);
        return listed;
    }

    private static void search(AddCircleMemberActivity add, String mobile) {
        ((EditText) add.findViewById(R.id.search_user_edittext)).setText(mobile);
        add.findViewById(R.id.search_button).performClick();
    }

    private static ListView circles(Activity family) {
        return (ListView) family.findViewById(R.id.family_circle_listview);
    }

    /** what the portal pushed to the signed-in user, delivered to the app's receiver */
    private Notification deliverPushes() {
        // The server keeps pushes for every user. Only those whose alias matches the signed-in uid
        // are broadcast, each with the app's category so the app's JPush receiver handles it. The
        // looper is idled after each broadcast so the receiver posts its notification before the
        // next one.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (JSONObject push : server.circles.pushes) {
            if (push.getString("alias").equals(app.getUserUid())) {
                Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
                message.addCategory("com.cmcc.healthcare.android.independences");
                message.putExtra(JPushInterface.EXTRA_MESSAGE, push.getString("message"));
                app.sendBroadcast(message);
                ShadowLooper.idleMainLooper();
            }
        }
        // The first notification held by the manager is returned, so a caller needing a fresh one
        // must clear older notifications first. If none was posted, get(0) throws.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** B taps the pushed invitation and accepts it */
    private HandleCreateCircleActivity acceptAsB() {
        assertTrue(me.signIn(B, PWD).isFinishing());
        // The notification's PendingIntent is unwrapped to the intent it carries, so the handler
        // screen starts as if the notification had been tapped.
        Intent open = shadowOf(deliverPushes().contentIntent).getSavedIntent();
        HandleCreateCircleActivity handle = Robolectric.buildActivity(HandleCreateCircleActivity.class, open).setup().get();
        assertEquals(A + "邀请你加入交友圈，圈子成员可以相互看健康信息，随时随地表达关心哦~", text(handle.getWindow().getDecorView(), R.id.message));
        handle.findViewById(R.id.accept_button).performClick();
        await(handle::isFinishing);
        return handle;
    }

    private static String circleId(AppContext app) {
        // The circle id is read from the circle JSON the app saved in preferences under
        // circleBean, so callers read it only after a circle has been opened.
        return JsonUtil.parseObject(app.preferences.getString("circleBean", null), CircleBean.class).getCircleid();
    }

    /** types text into a report screen and sends it */
    private static void post(Activity report, String content) {
        // The report screens are walked by child position: child 1 of the root layout is the text
        // field and child 2 is the send control. Reordering their layouts breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(content);
        form.getChildAt(2).performClick();
    }

    @Test
    public void createdCircleWithItsMemberIsListed() {
        // A circle's name is its members' numbers joined by a comma, and its last message is the
        // sender's number, a colon and the text.
        View circle = row(circles(createCircleWithB()), 0);
        assertEquals(A + "," + B, text(circle, R.id.circle_name_textview));
        assertEquals(A + ":一起来关注健康", text(circle, R.id.cricle_last_message_textview));
        // first circle today: the points dialog
        boolean points = false;
        // Any shown dialog may be the points dialog. Dialogs without complete_txt are skipped, and
        // one dialog whose text contains the +10 award is enough.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(R.id.complete_txt);
            points |= text != null && text.getText().toString().contains("获得积分+10");
        }
        assertTrue(points);
        IntegralActivity integral = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        await(() -> "10".equals(((TextView) integral.findViewById(R.id.text_integer_red)).getText().toString()));
    }

    @Test
    public void atMostTenMembersAreChosen() throws Exception {
        // Eleven more users are registered, with numbers ending 10 through 20, one more than the
        // member limit.
        for (int i = 10; i < 21; i++) {
            me.register("139000000" + i, PWD);
        }
        assertTrue(me.signIn(A, PWD).isFinishing());
        AddCircleMemberActivity add = Robolectric.buildActivity(AddCircleMemberActivity.class).setup().get();
        ListView found = (ListView) add.findViewById(R.id.search_result_listview);
        for (int i = 10; i < 21; i++) {
            // Each search adds one row, so after searching number i the list holds i−9 rows: 1
            // after the first search, 11 after the last. n is a per-iteration copy that the lambda
            // can capture.
            int n = i - 9;
            search(add, "139000000" + i);
            await(() -> found.getAdapter().getCount() == n);
        }
        // The eleventh tap must be refused with the limit toast, so only ten chosen users reach
        // the send screen's users extra.
        for (int i = 0; i < 11; i++) {
            tap(found, i);
        }
        assertEquals("最多只能添加10个成员", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.create_ok_button).performClick();
        SendCreateCircleActivity send = next(add, SendCreateCircleActivity.class);
        assertEquals(10, ((List<?>) send.getIntent().getSerializableExtra("users")).size());
    }

    @Test
    public void invitationPushedToTheMemberIsAcceptedAndMakesHimAMember() {
        createCircleWithB();
        HandleCreateCircleActivity handle = acceptAsB();
        FamilyCircleActivity family = next(handle, FamilyCircleActivity.class);
        await(() -> circles(family).getAdapter().getCount() == 1);
        // After B accepts, B's own list shows the circle with B's join as its last message.
        assertEquals(B + ":加入了圈子", text(row(circles(family), 0), R.id.cricle_last_message_textview));

        // Accepting the same invitation a second time must only raise the already-a-member toast.
        Robolectric.buildActivity(HandleCreateCircleActivity.class, handle.getIntent()).setup().get()
                .findViewById(R.id.accept_button).performClick();
        await(() -> "您已在圈子中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void circleSettingsShowMembersRenameShareAndQuit() {
        FamilyCircleActivity family = createCircleWithB();
        tap(circles(family), 0);
        CircleWebView page = next(family, CircleWebView.class);
        String circleId = circleId(app);
        // The page's bridge method is called directly, the way its page script would call it.
        page.familySetting(circleId);
        CircleSettingActivity setting = next(page, CircleSettingActivity.class);
        GridView grid = (GridView) setting.findViewById(R.id.gridView);
        // B has not accepted yet, so the grid holds A at position 0 and, at position 1, a tile
        // that opens adding members for this circle.
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals(A, text(grid.getAdapter().getView(0, null, grid), R.id.name));

        grid.performItemClick(null, 0, 0);
        assertEquals(A, text(next(setting, CircleMemberInfoActivity.class).getWindow().getDecorView(), R.id.tv_phone));
        grid.performItemClick(null, 1, 1);
        assertEquals(circleId, next(setting, AddCircleMemberActivity.class).getIntent().getStringExtra("circleId"));

        setting.findViewById(R.id.ll_name).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.circle_name)).setText("我们一家");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename takes effect only once the server replies, so the test waits for the settings
        // row's name to change.
        await(() -> "我们一家".equals(text(setting.findViewById(R.id.ll_name), R.id.name)));

        setting.findViewById(R.id.cb_auto_share_service).performClick();
        // Toggling auto-share stores "1" under the circle id followed by ShareService.
        await(() -> "1".equals(app.preferences.getString(circleId + "ShareService", null)));

        setting.findViewById(R.id.exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(setting::isFinishing);
        FamilyCircleActivity after = next(setting, FamilyCircleActivity.class);
        // After quitting, A's only circle is gone: the list is hidden and the empty message is
        // shown instead.
        await(() -> circles(after).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, after.findViewById(R.id.family_empty_textview).getVisibility());
    }

    @Test
    public void circlePageCallsOpenTheirScreensThatPostTopics() {
        FamilyCircleActivity family = createCircleWithB();
        tap(circles(family), 0);
        CircleWebView page = next(family, CircleWebView.class);

        page.familyReport(circleId(app));
        // A family report posts into the circle, so a freshly built family list must show it as
        // the circle's last message.
        ReportFamilyMessageActivity familyReport = next(page, ReportFamilyMessageActivity.class);
        post(familyReport, "晚饭后一起散步");
        await(familyReport::isFinishing);
        FamilyCircleActivity listed = Robolectric.buildActivity(FamilyCircleActivity.class).setup().get();
        await(() -> circles(listed).getAdapter().getCount() == 1
                && (A + ":晚饭后一起散步").equals(text(row(circles(listed), 0), R.id.cricle_last_message_textview)));

        page.report("7");
        ReportMessageActivity report = next(page, ReportMessageActivity.class);
        post(report, "多喝水");
        await(report::isFinishing);

        page.companyReport();
        ReportCompanyMessageActivity companyReport = next(page, ReportCompanyMessageActivity.class);
        post(companyReport, "工间操");
        // A company report is refused with a toast while the user belongs to no company, and the
        // screen stays open. After the server adds A to a company, the same post goes through.
        await(() -> "您还没有加入企业".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(companyReport.isFinishing());
        server.circles.company("健康科技公司", app.getUserUid());
        post(companyReport, "工间操");
        await(companyReport::isFinishing);

        page.companyDetails();
        // The company list is child 1 of the root layout. Its single row is the company name
        // followed by its member count.
        ListView companies = (ListView) ((ViewGroup) ((ViewGroup) next(page, CompanyDetailsActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        await(() -> companies.getAdapter().getCount() == 1);
        assertEquals("健康科技公司（1人）", companies.getAdapter().getItem(0));
    }

    @Test
    public void circleListIsKeptInTheLocalStoreForPushesAndTheChat() throws Exception {
        createCircleWithB();
        acceptAsB();
        // CircleFragment is hosted in a bare FragmentActivity. Once its list has loaded, the local
        // database must hold exactly one CircleBean for B's uid, named after both members.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CircleFragment fragment = new CircleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.circle_listview);
        await(() -> list.getAdapter().getCount() == 1);
        List<CircleBean> stored = DbUtils.create(app).findAll(Selector.from(CircleBean.class).where("useruid", "=", app.getUserUid()));
        assertEquals(1, stored.size());
        String name = stored.get(0).getCirclename();
        assertEquals(A + "," + B, name);

        // A posts in the circle; the push B gets names the circle from the local store
        assertTrue(me.signIn(A, PWD).isFinishing());
        Intent toFamily = new Intent(app, ReportFamilyMessageActivity.class).putExtra("fcircleId", stored.get(0).getCircleid());
        ReportFamilyMessageActivity report = Robolectric.buildActivity(ReportFamilyMessageActivity.class, toFamily).setup().get();
        post(report, "今天走了一万步");
        await(report::isFinishing);
        assertTrue(me.signIn(B, PWD).isFinishing());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications left from the earlier invitation delivery are cleared, so the one
        // deliverPushes returns comes from this delivery.
        manager.cancelAll();
        Notification chat = deliverPushes();
        assertEquals(name, shadowOf(chat).getContentTitle());
        assertEquals(A + ":今天走了一万步", shadowOf(chat).getContentText());

        tap(list, 0);
        ConversationActivity conversation = next(host, ConversationActivity.class);
        ViewGroup content = (ViewGroup) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0);
        // The conversation's title view, child 0 of its layout, shows the circle name from the
        // store.
        assertEquals(name, ((TextView) content.getChildAt(0)).getText().toString());
        // the chat, from the list or from the push, shows B's join and A's topic
        ConversationActivity pushed = Robolectric.buildActivity(ConversationActivity.class, shadowOf(chat.contentIntent).getSavedIntent()).setup().get();
        // Both conversations, one opened from the list and one from the push, are checked the same
        // way. Child 1 of each layout is the message list, and each row's nick and text are joined
        // for comparison.
        for (ConversationActivity c : new ConversationActivity[] {conversation, pushed}) {
            ListView messages = (ListView) ((ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            await(() -> messages.getAdapter().getCount() == 2);
            assertEquals(B + "加入了圈子", text(row(messages, 0), R.id.tv_nick) + text(row(messages, 0), R.id.tv_message));
            assertEquals(A + "今天走了一万步", text(row(messages, 1), R.id.tv_nick) + text(row(messages, 1), R.id.tv_message));
        }
    }

    @Test
    public void familyListKeepsItsRowsWhenTheReplyCantBeRead() {
        createCircleWithB();
        ActivityController<FamilyCircleActivity> family = Robolectric.buildActivity(FamilyCircleActivity.class).setup();
        await(() -> circles(family.get()).getAdapter().getCount() == 1);
        // The circle-list route now answers status 1 with a plain string result, not a list of
        // circles.
        server.route("/hjk/circle/findcirclebyuid", p -> JSONObject.parseObject("{\"status\":\"1\",\"result\":\"服务繁忙\",\"errmsg\":\"\"}"));
        // The loading dialog is shown before pause and resume trigger a reload. Waiting for it to
        // close shows the reload finished, after which the earlier row must still be there.
        family.get().loadingDialog.show();
        family.pause().resume();
        await(() -> !family.get().loadingDialog.isShowing());
        assertEquals(1, circles(family.get()).getAdapter().getCount());
    }
}
