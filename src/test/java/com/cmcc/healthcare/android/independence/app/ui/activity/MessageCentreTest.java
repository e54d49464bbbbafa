/*
 * Drives the message centre against the portal server that Me starts, with UID already signed in
 * by setUp. Each test seeds messages with Messages.inform, builds MainActivity, opens
 * NoticeCenterListActivity from the bell or the Me tab, and checks what the reminder and notice
 * fragments' adapters hold. Robolectric only records screens started for a result, so the tests
 * take each intent from the starter's shadow, build that screen themselves and hand its result
 * back with receiveResult. Server replies come on other threads, so every check on loaded data
 * waits through Me.await, which idles the main looper between polls.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.UID;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.adapter.RemindListFragmentAdapter;
import com.cmcc.healthcare.android.independence.app.ui.fragment.NoticeListFragmentNew;
import com.cmcc.healthcare.android.independence.app.ui.fragment.RemindListFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independences.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portal.Messages;
import portal.PortalServer;

/** The message centre from the main screen's bell: reminders and notices from the server. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * A new Me per test, so each test has its own started server and its own signed-in UID.
     */
    private Me me;
    private PortalServer server;
    private Messages messages;

    @Before
    public void setUp() throws Exception {
        // signedIn writes only the preferences and AppContext fields a sign-in leaves; no request
        // reaches the server.
        me = new Me().signedIn();
        server = me.server;
        messages = Messages.of(server);
    }

    @After
    public void tearDown() {
        // Stops the server at once; unlike Me.stop it does not first wait for requests still in
        // flight.
        server.stop();
    }

    private static ShadowActivity.IntentForResult started(Activity from, Class<?> cls) {
        // Drains the activity's queue of for-result starts until one targets cls, so entries for
        // other classes before it are used up; plain startActivity calls never show up here.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; )
            if (i.intent.getComponent().getClassName().equals(cls.getName()))
                return i;
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static int badge(MainActivity main) {
        // The drawable resource the bell's button was last given, compared by the tests with
        // R.drawable.note_icon_unread and R.drawable.note_icon.
        return shadowOf(((ImageButton) main.findViewById(R.id.home_btn_system_notes)).getDrawable()).getCreatedFromResId();
    }

    /** the bell opens the centre; returns it once its reminders are in */
    private NoticeCenterListActivity openFromBell(MainActivity main) throws Exception {
        main.findViewById(R.id.home_btn_system_notes).performClick();
        ShadowActivity.IntentForResult open = started(main, NoticeCenterListActivity.class);
        // The test fixes the request code the bell uses when it starts the centre.
        assertEquals(121, open.requestCode);
        NoticeCenterListActivity centre = Robolectric.buildActivity(NoticeCenterListActivity.class, open.intent).setup().get();
        // The reminder fragment builds its adapter only when the first reply comes, so both the
        // null check and a non-zero count are needed before rows are read.
        await(() -> remind(centre).adapter != null && remind(centre).adapter.getCount() > 0);
        return centre;
    }

    private static <T extends Fragment> T page(NoticeCenterListActivity centre, Class<T> cls) {
        // The first fragment of the given class in the centre's fragment manager; the test fails
        // with the class name if there is none.
        for (Fragment f : centre.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls.getSimpleName());
    }

    private static RemindListFragment remind(NoticeCenterListActivity centre) {
        return page(centre, RemindListFragment.class);
    }

    /** the rows' texts, as the list shows them */
    private static List<String> rows(RemindListFragmentAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.content)).getText().toString());
        return rows;
    }

    /** the row the list shows for item i */
    private static View shown(RemindListFragment fragment, int i) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.listView_remind);
        // Idling lets the list lay out its children; the item index then maps to a child, e.g. one
        // header, first visible position 0 and i = 1 give child 2, and getChildAt returns null for
        // an item that is off screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static void touch(ListView list, int action, float y) {
        // One event at x 10 and the given y, with down time and event time both now; DOWN at 0
        // then MOVE and UP at 200 is the downward drag the tests use to refresh a list.
        list.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void remindersArePagedAndRefreshedAndNoticesShown() throws Exception {
        // Twelve reminders and one notice for UID, plus one reminder for another user that must
        // never appear.
        for (int i = 1; i <= 12; i++)
            messages.inform(UID, "1", "r", "健康提醒", "提醒" + i, "", "");
        messages.inform(UID, "0", "n", "系统通知", "通知1", "", "");
        messages.inform("hjk99999", "1", "r", "健康提醒", "别人的提醒", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoticeCenterListActivity centre = openFromBell(main);
        RemindListFragment reminders = remind(centre);
        // The first page holds ten rows, newest first, so the last reminder sent leads.
        assertEquals(10, reminders.adapter.getCount());
        assertEquals("提醒12", rows(reminders.adapter).get(0));

        ListView list = (ListView) reminders.getView().findViewById(R.id.listView_remind);
        HeaderViewListAdapter withFooter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last item of the adapter the list wraps around the fragment's own;
        // tapping it loads the remaining two of UID's twelve, the other user's reminder left out.
        withFooter.getView(withFooter.getCount() - 1, null, list).performClick(); // 查看更多
        await(() -> reminders.adapter.getCount() == 12);
        assertEquals("提醒1", rows(reminders.adapter).get(11));

        // After one more reminder, the drag refreshes to the first page again: ten of thirteen
        // rows, the newest at the top.
        messages.inform(UID, "1", "r", "健康提醒", "提醒13", "", "");
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_UP, 200);
        await(() -> rows(reminders.adapter).get(0).equals("提醒13"));
        assertEquals(10, reminders.adapter.getCount());

        NoticeListFragmentNew notices = page(centre, NoticeListFragmentNew.class);
        assertEquals(List.of("通知1"), rows(notices.adapter));

        // that short first page ends the notices until a refresh brings a full one
        for (int i = 2; i <= 11; i++)
            messages.inform(UID, "0", "n", "系统通知", "通知" + i, "", "");
        // With eleven notices on the server, the drag reloads a full page of ten; the footer then
        // brings the eleventh, the oldest, at the end.
        ListView noticeList = (ListView) notices.getView().findViewById(R.id.listView_remind);
        touch(noticeList, MotionEvent.ACTION_DOWN, 0);
        touch(noticeList, MotionEvent.ACTION_MOVE, 200);
        touch(noticeList, MotionEvent.ACTION_UP, 200);
        await(() -> notices.adapter.getCount() == 10);
        HeaderViewListAdapter noticesWithFooter = (HeaderViewListAdapter) noticeList.getAdapter();
        noticesWithFooter.getView(noticesWithFooter.getCount() - 1, null, noticeList).performClick(); // 查看更多
        await(() -> notices.adapter.getCount() == 11);
        assertEquals("通知1", rows(notices.adapter).get(10));
    }

    @Test
    public void signedOutUserSignsInBeforeTheCentreShows() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Signed out, the centre must ask for a sign-in before it loads anything.
        app.setUserLoginStatus(false);
        me.register("13900000123", "secret1");
        // register does not return the new uid, so it is read from the server's user store by
        // mobile.
        String uid = server.users.values().stream().filter(u -> "13900000123".equals(u.getString("userPreferredMobile")))
                .findFirst().get().getString("userUid");
        messages.inform(uid, "1", "r", "健康提醒", "欢迎", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_btn_system_notes).performClick();
        NoticeCenterListActivity centre = Robolectric.buildActivity(NoticeCenterListActivity.class,
                started(main, NoticeCenterListActivity.class).intent).setup().get();

        ShadowActivity.IntentForResult asked = started(centre, SignInActivity.class);
        // The test fixes the request code the centre uses for its sign-in screen.
        assertEquals(114, asked.requestCode);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, asked.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText("13900000123");
        ((EditText) signIn.findViewById(R.id.edit_passwd)).setText("secret1");
        signIn.findViewById(R.id.btn_submit).performClick();
        await(signIn::isFinishing);
        // The sign-in result is handed to the centre by hand; the centre then loads the reminders
        // of the newly signed-in user.
        shadowOf(centre).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the new view is laid out
        // Only the one reminder sent to the new uid is listed.
        await(() -> remind(centre).adapter != null && remind(centre).adapter.getCount() == 1);
        assertEquals(List.of("欢迎"), rows(remind(centre).adapter));
    }

    @Test
    public void meTabOpensTheMessageCentreToo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_rb_4)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_message).performClick();
        // No wait is needed: started throws unless the tap has already queued the centre.
        started(main, NoticeCenterListActivity.class);
    }

    @Test
    public void longPressMarksReadOrDeletesAndTheBadgeFollows() throws Exception {
        JSONObject first = messages.inform(UID, "1", "r", "健康提醒", "量血压", "", "");
        JSONObject second = messages.inform(UID, "1", "r", "健康提醒", "吃药", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge turns unread once MainActivity's query finds the two unread reminders.
        await(() -> badge(main) == R.drawable.note_icon_unread);
        NoticeCenterListActivity centre = openFromBell(main);
        RemindListFragment reminders = remind(centre);
        // Rows are newest first, so the second reminder sent is row 0.
        assertEquals(List.of("吃药", "量血压"), rows(reminders.adapter));

        for (String op : new String[]{"read", "delete"}) {
            // The first round long-presses row 1 and marks it read; the second long-presses row 0
            // and deletes it, each through a PopwindowActivity whose result is handed back to the
            // centre.
            shown(reminders, op.equals("read") ? 1 : 0).performLongClick();
            ShadowActivity.IntentForResult menu = started(centre, PopwindowActivity.class);
            assertEquals(117, menu.requestCode);
            PopwindowActivity pop = Robolectric.buildActivity(PopwindowActivity.class, menu.intent).setup().get();
            pop.findViewById(op.equals("read") ? R.id.read : R.id.delete).performClick();
            await(pop::isFinishing);
            shadowOf(centre).receiveResult(menu.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        }
        // The server updates its stored message in place, so the object inform returned shows the
        // new status.
        assertEquals("1", first.getString("status"));
        assertTrue(!server.informs.contains(second));
        assertEquals(List.of("量血压"), rows(reminders.adapter));
        // The row left was marked read, so its new marker is hidden.
        assertEquals(View.GONE, reminders.adapter.getView(0, null, null).findViewById(R.id.msg_new).getVisibility());

        centre.finish();
        // Closing the centre and handing MainActivity a canceled result makes it query again; with
        // nothing unread left the plain icon returns.
        shadowOf(main).receiveResult(new Intent(main, NoticeCenterListActivity.class), Activity.RESULT_CANCELED, null);
        await(() -> badge(main) == R.drawable.note_icon);
    }

    @Test
    public void tapOpensTheItemsTarget() throws Exception {
        // Sent in this order, the rows show the report reminder first, then the draw, then the
        // circle invitation.
        messages.inform(UID, "1", "s2", "亲友圈", "邀请你加入圈子", "", "c1");
        messages.inform(UID, "1", "cj", "抽奖", "抽奖活动", "", "");
        messages.inform(UID, "1", "r", "健康提醒", "血压报告", server.base() + "/h5/report.html", "");
        JSONObject notice = messages.inform(UID, "0", "n", "系统通知", "版本说明", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoticeCenterListActivity centre = openFromBell(main);
        RemindListFragmentAdapter reminders = remind(centre).adapter;

        reminders.getView(0, null, null).performClick();
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        // A reminder with a URL opens H5Activity at that URL.
        assertEquals(server.base() + "/h5/report.html", web.getStringExtra("h5_url"));

        reminders.getView(1, null, null).performClick();
        Intent draw = shadowOf(centre).getNextStartedActivity();
        assertEquals(AppWebViewNewsBack.class.getName(), draw.getComponent().getClassName());
        // The draw item opens AppWebViewNewsBack at a page under StaticField.HOST_HTML with UID as
        // a query parameter.
        assertEquals(StaticField.HOST_HTML + "/h5/choujiang/choujiang.html?useruid=" + UID, draw.getStringExtra("h5_url"));

        reminders.getView(2, null, null).performClick();
        // The circle invitation asks in a dialog instead of starting a screen.
        AlertDialog join = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(join.isShowing());
        assertEquals("同意", join.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // a notice tapped is marked read on the server too
        NoticeListFragmentNew notices = page(centre, NoticeListFragmentNew.class);
        await(() -> notices.adapter != null && notices.adapter.getCount() == 1);
        notices.adapter.getView(0, null, null).performClick();
        // The tap sends a request, so the stored notice's status changes only once the server has
        // answered.
        await(() -> "1".equals(notice.getString("status")));
    }
}
