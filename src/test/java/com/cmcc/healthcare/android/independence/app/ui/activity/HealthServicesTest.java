/*
 * Robolectric tests for health services: the home grid's 慢病管理 tile opens the service list for a
 * category, a row opens the disclaimer screen, and accepting it opens the partner's web page with
 * a session data token. setUp creates Me with "/static", keeps its server and the AppContext, and
 * signs in with Me's default number and password. tapRow clicks a named row's one_body and returns
 * the intent started next, and rows counts the list's entries. The other tests cover an ECG row
 * that starts no screen but fills EcgCtronller's session fields, and a stored ticket the server
 * rejects, which sends the user to sign in.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HomeFragment;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** Health services: home grid, the service list by category, the disclaimer, the partner's page with session data. */
@RunWith(RobolectricTestRunner.class)
public class HealthServicesTest {

    private Me me;
    private PortalServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        me = new Me("/static");
        server = me.server;
        app = (AppContext) RuntimeEnvironment.getApplication();
        me.signUpAndIn(Me.MOBILE, Me.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** taps the row named name of a service list and returns the screen it opened */
    static Intent tapRow(Activity list, String name) {
        // The click goes to the row's one_body view, not performItemClick, so the row's own
        // listener runs. The result is null when the tap starts no activity, which the ECG test
        // relies on.
        ListView listView = (ListView) list.findViewById(R.id.second_level_page_list);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, listView);
            if (name.equals(((TextView) row.findViewById(R.id.second_level_page_name)).getText().toString())) {
                row.findViewById(R.id.one_body).performClick();
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int rows(Activity list) {
        return ((ListView) list.findViewById(R.id.second_level_page_list)).getAdapter().getCount();
    }

    @Test
    public void homeGridOpensTheListThenTheDisclaimerThenThePartnerPageWithSessionData() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home grid lives in HomeFragment, found through the realtabcontent container.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        GridView grid = (GridView) home.getView().findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View item = grid.getAdapter().getView(i, null, grid);
            if ("慢病管理".equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString()))
                grid.performItemClick(item, i, i);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondLevelPageSlowActivityNew.class.getName(), next.getComponent().getClassName());

        Me.started(main);
        final SecondLevelPageSlowActivityNew list = Robolectric.buildActivity(SecondLevelPageSlowActivityNew.class, next).setup().get();
        Me.await(() -> rows(list) == 2); // 心血管: 爱护心, 医百分
        // the first tab's list is cached where the next visit reads it: rows before any reply
        SecondLevelPageSlowActivityNew again = Robolectric.buildActivity(SecondLevelPageSlowActivityNew.class, next).setup().get();
        // No wait here: the second list must already show two rows when setup() returns.
        assertEquals(2, rows(again));

        next = tapRow(list, "爱护心");
        assertEquals(MianzeActivity.class.getName(), next.getComponent().getClassName());
        MianzeActivity mianze = Robolectric.buildActivity(MianzeActivity.class, next).setup().get();
        Me.started(mianze); // (screens started before)
        // The confirm text names the partner app that was tapped.
        assertEquals("我已阅读并同意爱护心的服务条款", ((TextView) mianze.findViewById(R.id.confirm2)).getText().toString());
        mianze.findViewById(R.id.btn_submit).performClick();
        // Accepting stores "true" under the key aihuxin in the shared preferences.
        assertEquals("true", SharedPreferencesUtil.getPrefString("aihuxin", "false"));
        // The partner page starts only after a wait, so Me.waitForStarted fetches its intent
        // rather than the shadow's getNextStartedActivity.
        Intent page = Me.waitForStarted(mianze);
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("h5_url");
        // The URL must be the quoted partner page prefix followed by exactly 32 lowercase hex
        // characters, for example ...aihuxin.html?sessionData= plus a 32-character hex string.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.base() + "/h5/partner/aihuxin.html?sessionData=") + "[0-9a-f]{32}"));

        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) h5.findViewById(100);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("爱护心", ((TextView) h5.findViewById(R.id.title_middle_tv)).getText().toString());
    }

    @Test
    public void enabledEcgItemOpensTheEcgPartWithSessionDataAlsoAfterTheTicketIsRenewed() throws Exception {
        // With this flag set, the 医百分 tap is expected to start no activity, and tapRow returns
        // null.
        SharedPreferencesUtil.setPrefString("yibaifen", "true");
        // Stores a ticket time far in the past before the list opens.
        app.preferences.edit().putString("TICKET_DATA_TIME", "2020-01-01 00:00:00").commit();
        Intent intent = new Intent(app, SecondLevelPageSlowActivityNew.class)
                .putExtra("second_level_page_menu_type", "man_bing_guan_li");
        final SecondLevelPageSlowActivityNew list = Robolectric.buildActivity(SecondLevelPageSlowActivityNew.class, intent).setup().get();
        Me.await(() -> rows(list) == 2);
        EcgCtronller ecg = EcgCtronller.getEcgCtroller();
        // Cleared so that a non-empty value can only come from the tap that follows.
        ecg.sessionData = "";
        assertEquals(null, tapRow(list, "医百分"));
        Me.await(() -> !ecg.sessionData.isEmpty());
        assertTrue(ecg.sessionData.matches("[0-9a-f]{32}"));
        // The tap also hands over the signed-in number and the list activity as the ECG context.
        assertEquals(Me.MOBILE, ecg.registerNo);
        assertEquals(list, ecg.ecgContext);
        // the renewed ticket serves the next tap
        ecg.sessionData = "";
        tapRow(list, "医百分");
        Me.await(() -> !ecg.sessionData.isEmpty());
    }

    @Test
    public void aTicketTheServerNoLongerKnowsSendsTheUserToSignIn() throws Exception {
        // Replaces the stored ticket with a value the server does not know.
        app.preferences.edit().putString("TICKET_DATA", "0123456789abcdef").commit();
        Intent intent = new Intent(app, MianzeActivity.class).putExtra("appName", "血糖高管")
                .putExtra("url", server.base() + "/h5/partner/xtgg.html");
        MianzeActivity mianze = Robolectric.buildActivity(MianzeActivity.class, intent).setup().get();
        assertEquals("该应用由星河通信与柏云健康科技（北京）有限公司联合推出",
                ((TextView) mianze.findViewById(com.example.test3.R.id.content)).getText().toString());
        Me.started(mianze);
        mianze.findViewById(R.id.btn_submit).performClick();
        // The rejected ticket ends at SignInActivity, with a timeout toast.
        assertEquals(SignInActivity.class.getName(), Me.waitForStarted(mianze).getComponent().getClassName());
        assertEquals("连接超时，请您重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
