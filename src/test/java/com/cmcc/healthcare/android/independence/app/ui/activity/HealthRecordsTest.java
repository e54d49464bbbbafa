/*
 * Robolectric tests for the health pages: medical history, the health data chart and the physical
 * report, reached through the Me tab or by launching MeHealthInfoActivity directly. health() opens
 * MainActivity on its fourth tab, opens the 健康 rows, taps one and returns the activity started.
 * items and awaitShown read the three history grids in sorted order and poll until all three
 * match. tick clicks a checkbox by its tag, stored reads the server's history map for the current
 * uid, and shown finds the fragment of a given type. Tests edit and save the history, check the
 * stored map, change it through the app and refresh, and check the URLs and intents the pages
 * produce.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthDataFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthDetailsHistoryFragment;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HealthHistoryFramlayout;
import com.cmcc.healthcare.android.independence.app.ui.fragment.PhysicalReporyFragment;
import com.cmcc.healthcare.android.independences.R;

import portal.Records;

/** Me tab → 健康: medical history, health data and report pages; MeHealthInfoActivity by intent. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    /**
     * The same mobile number is signed up in each test that needs a user; every test has its own
     * Me.
     */
    private static final String MOBILE = "13900000014";
    /**
     * What each history grid shows when it has no entries: a single 无病史记录 item.
     */
    private static final List<String> NONE = List.of("无病史记录");
    private Me me;

    @Before
    public void setUp() throws Exception {
        me = new Me();
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    /** the Me tab's 健康 rows opened, then one of them tapped */
    private <T extends Activity> T health(int row, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab switch is idled through before me_health is tapped, so the tab's views are in
        // place when their rows are clicked.
        main.findViewById(R.id.tab_rb_4).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.me_health).performClick();
        main.findViewById(row).performClick();
        return Me.next(main, type);
    }

    private static List<String> items(View page, int grid) {
        GridView g = (GridView) page.findViewById(grid);
        List<String> items = new ArrayList<>();
        // With no adapter the loop never runs and the list is empty. Items are sorted in String
        // order, so the expected lists after saving put 肺炎 before 高血压 even though 高血压 was ticked
        // first.
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
            items.add(String.valueOf(g.getAdapter().getItem(i)));
        items.sort(null);
        return items;
    }

    /** the page shows these past illnesses, allergies and family history */
    private static void awaitShown(View page, List<String> jwbs, List<String> gms, List<String> jzbs) {
        // All three grids must match in the same poll: past illnesses, allergies, then family
        // history.
        Me.await(() -> items(page, R.id.gridView_history1).equals(jwbs) && items(page, R.id.gridView_history2).equals(gms)
                && items(page, R.id.gridView_history3).equals(jzbs));
    }

    /**
     * Checkboxes are found by their tag, which is the illness name, inside the given table.
     * performClick toggles the box, so ticking the same name twice clears it.
     */
    private static void tick(View page, int table, String name) {
        ((CheckBox) page.findViewById(table).findViewWithTag(name)).performClick();
    }

    private Map<String, List<String>> stored() {
        // Null until this uid has a stored history, which is why the tests wait for stored() !=
        // null after saving.
        return Records.of(me.server).histories.get(me.app.getUserUid());
    }

    private static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the given type the manager currently holds, or fails the
        // test with AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void medicalHistoryEditedSavedAndRefreshed() throws Exception {
        me.signUpAndIn(MOBILE, "abc123");
        LoadHistoryFragmentActivity history = health(R.id.historyInfo, LoadHistoryFragmentActivity.class);
        // A newly signed-up user starts with all three grids showing only 无病史记录.
        awaitShown(shown(history, HealthDetailsHistoryFragment.class).getView(), NONE, NONE, NONE);

        history.findViewById(R.id.common_title_right).performClick(); // 编辑
        // Idling lets the fragment switch to the edit form finish before
        // MedicalHistoryManageFragment is looked up.
        ShadowLooper.idleMainLooper();
        View edit = shown(history, MedicalHistoryManageFragment.class).getView();
        tick(edit, R.id.table_jwbs, "高血压");
        tick(edit, R.id.table_jwbs, "肺炎");
        tick(edit, R.id.table_gms, "青霉素");
        tick(edit, R.id.table_jzbs, "胃癌");
        history.findViewById(R.id.common_title_right).performClick(); // 保存
        Me.await(() -> stored() != null);
        // The server keeps each list in the order the boxes were ticked, unlike the sorted grids.
        assertEquals(Map.of("既往病史", List.of("高血压", "肺炎"), "过敏史", List.of("青霉素"), "家族病史", List.of("胃癌")), stored());
        // After saving, the screen returns to HealthDetailsHistoryFragment, and the wait is for
        // that fragment to be first in the manager again.
        Me.await(() -> !history.getSupportFragmentManager().getFragments().isEmpty()
                && history.getSupportFragmentManager().getFragments().get(0) instanceof HealthDetailsHistoryFragment);
        HealthDetailsHistoryFragment shown = shown(history, HealthDetailsHistoryFragment.class);
        awaitShown(shown.getView(), List.of("肺炎", "高血压"), List.of("青霉素"), List.of("胃癌"));

        // changed elsewhere (another device), then pulled to refresh
        me.app.archiveSubmitHistory(me.app.getUserUid(), ",脑卒中", ",糖尿病", "", Me.IGNORE, true);
        // Waits until the server holds the change, so the refresh that follows reads the new data
        // rather than the old.
        Me.await(() -> stored().get("过敏史").isEmpty());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown.getView().findViewById(R.id.swipe);
        Me.pull(swipe);
        awaitShown(shown.getView(), List.of("糖尿病"), NONE, List.of("脑卒中"));
    }

    @Test
    public void savingTheHistoryUnchangedKeepsTheOtherIllnessText() throws Exception {
        me.signUpAndIn(MOBILE, "abc123");
        // Only the 其他既往病史 key is stored, and the detail page lists it as the single item 其他疾病.
        Records.of(me.server).histories.put(me.app.getUserUid(), Map.of("其他既往病史", List.of("痛风")));
        LoadHistoryFragmentActivity history = health(R.id.historyInfo, LoadHistoryFragmentActivity.class);
        awaitShown(shown(history, HealthDetailsHistoryFragment.class).getView(), List.of("其他疾病"), NONE, NONE);

        history.findViewById(R.id.common_title_right).performClick(); // 编辑
        ShadowLooper.idleMainLooper();
        Me.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the form has loaded the stored history
        history.findViewById(R.id.common_title_right).performClick(); // 保存
        Me.await(() -> stored().containsKey("既往病史"));
        // Saving the form unchanged writes the other-illness text 痛风 under 既往病史.
        assertEquals(List.of("痛风"), stored().get("既往病史"));
    }

    @Test
    public void healthInfoByIntentShowsHistoryDataAndReport() throws Exception {
        me.signUpAndIn(MOBILE, "abc123");
        // Launched directly rather than through the Me tab; it hosts history, data and report
        // pages switched by radio buttons.
        MeHealthInfoActivity info = Robolectric.buildActivity(MeHealthInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HealthHistoryFramlayout page = shown(info, HealthHistoryFramlayout.class);
        awaitShown(page.getView(), NONE, NONE, NONE);

        TextView editBtn = (TextView) info.findViewById(R.id.title_right_button);
        editBtn.performClick();
        // The same title button switches between editing and saving, and its text becomes 保存 while
        // editing.
        assertEquals("保存", editBtn.getText().toString());
        tick(page.getView(), R.id.table_jwbs, "糖尿病");
        tick(page.getView(), R.id.table_gms, "头孢");
        editBtn.performClick();
        Me.await(() -> stored() != null);
        // Only the past-illness list is checked on the server here; the allergy 头孢 is checked on
        // screen.
        assertEquals(List.of("糖尿病"), stored().get("既往病史"));
        awaitShown(page.getView(), List.of("糖尿病"), List.of("头孢"), NONE);

        GridView past = (GridView) page.getView().findViewById(R.id.gridView_history1);
        // The sorted grid holds just 糖尿病, so position 0 opens the search screen for that word.
        past.performItemClick(past.getAdapter().getView(0, null, past), 0, 0);
        MedicalHistoryItemSearchActivity search = Me.next(info, MedicalHistoryItemSearchActivity.class);
        assertEquals("糖尿病", ((TextView) search.findViewById(R.id.key_words)).getText().toString());
        search.findViewById(R.id.baidubaike_rl).performClick();
        Intent browse = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The keyword appears percent-encoded in the query of the ACTION_VIEW URI.
        assertEquals("http://baike.baidu.com/search/word?word=%E7%B3%96%E5%B0%BF%E7%97%85", browse.getDataString());
        search.findViewById(R.id.myzx_rl).performClick();
        assertEquals("http://m.myzx.cn/ask/list-kw%E7%B3%96%E5%B0%BF%E7%97%85.html",
                shadowOf(search).getNextStartedActivity().getDataString());

        String uid = me.app.getUserUid();
        info.findViewById(R.id.radio1).performClick();
        ShadowLooper.idleMainLooper();
        // On the data page the edit button is hidden.
        assertEquals(View.GONE, editBtn.getVisibility());
        WebView chart = (WebView) shown(info, HealthDataFragment.class).getView().findViewById(R.id.webView);
        // The chart URL is the server base + "/h5/chart.html?userid=" + the user's uid; the report
        // page uses report.html the same way.
        assertEquals(me.server.base() + "/h5/chart.html?userid=" + uid, shadowOf(chart).getLastLoadedUrl());
        info.findViewById(R.id.radio2).performClick();
        ShadowLooper.idleMainLooper();
        WebView report = (WebView) shown(info, PhysicalReporyFragment.class).getView().findViewById(R.id.webView);
        assertEquals(me.server.base() + "/h5/report.html?userid=" + uid, shadowOf(report).getLastLoadedUrl());
    }

    /** before anyone signs in there is no saved "1,1,…" string: the history page shows, empty */
    @Test
    public void healthInfoOpensSignedOut() {
        // No one has signed in here, so the page must still open and show empty grids.
        MeHealthInfoActivity info = Robolectric.buildActivity(MeHealthInfoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        awaitShown(shown(info, HealthHistoryFramlayout.class).getView(), NONE, NONE, NONE);
    }

    @Test
    public void healthDataAndReportLoadForTheUserAndShare() throws Exception {
        me.signUpAndIn(MOBILE, "abc123");
        String uid = me.app.getUserUid();
        // Each health() call builds its own MainActivity before tapping the 健康 row.
        LoadReportDataFragmentActivity data = health(R.id.healthData, LoadReportDataFragmentActivity.class);
        assertEquals(me.server.base() + "/h5/chart.html?userid=" + uid,
                shadowOf((WebView) data.findViewById(R.id.webView)).getLastLoadedUrl());
        LoadReportDataFragmentActivity report = health(R.id.phyReport, LoadReportDataFragmentActivity.class);
        assertEquals(me.server.base() + "/h5/report.html?userid=" + uid,
                shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl());

        // the page's share button (JS demo.shareDialog) with a screenshot
        report.shareDialog("1", "体检报告", "http://portal.example/static/h5/report.html", "我的体检报告");
        // shareDialog starts ShareWindowActivity, which Me.next picks up from the report activity.
        ShareWindowActivity share = Me.next(report, ShareWindowActivity.class);
        share.findViewById(R.id.weixin).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started intent is a chooser, with the actual ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("体检报告", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attached stream is the screenshot; only its .png ending is checked.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".png"));
        assertTrue(share.isFinishing());
    }
}
