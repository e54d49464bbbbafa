/*
 * Opens the service screens under Robolectric against a portal serving /static, with a user signed
 * up and signed in, and checks the URL each screen hands to its web page. open waits until a list
 * reaches an expected row count, finds the row whose second_level_page_name text matches, taps its
 * root, and returns the intent that tap started. loaded idles the main looper and reads the last
 * URL the screen's WebView loaded. Partner page URLs must end in a sessionData parameter that
 * matches SESSION, and some rows are only expected once a preference flag has been set to "true"
 * before the list is built.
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
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.fragment.HomeFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** The other service screens: self-check, the older service lists, the partner lists, the JS API page, encyclopedia search. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {

    /**
     * Matches a session value of 32 lowercase hex digits; it is appended to a quoted URL prefix,
     * so only this value may vary.
     */
    private static final String SESSION = "sessionData=[0-9a-f]{32}";
    private Me me;
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        me = new Me("/static");
        server = me.server;
        me.signUpAndIn(Me.MOBILE, Me.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts the rows held by the list's adapter; open waits on this number.
     */
    private static int rows(Activity list, int listId) {
        return ((ListView) list.findViewById(listId)).getAdapter().getCount();
    }

    /** waits for the list's rows, taps the one named name and returns the screen that opens */
    private static Intent open(final Activity list, final int listId, int count, String name) throws Exception {
        // Waiting for the exact count means the list holds its loaded rows, not a partial or empty
        // set, before the search starts.
        Me.await(() -> rows(list, listId) == count);
        ListView listView = (ListView) list.findViewById(listId);
        ListAdapter adapter = listView.getAdapter();
        Me.started(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter rather than taken from the ListView's
            // children, so rows that are not laid out on screen can still be found and tapped.
            View row = adapter.getView(i, null, listView);
            if (name.equals(((TextView) row.findViewById(R.id.second_level_page_name)).getText().toString())) {
                row.findViewById(R.id.second_level_page_root).performClick();
                return Me.waitForStarted(list);
            }
        }
        // Reached only when no row carries the name, so a renamed or missing entry fails with that
        // name in the message.
        throw new AssertionError("no row " + name);
    }

    private static String loaded(Activity page) {
        ShadowLooper.idleMainLooper();
        // H5Activity's WebView is looked up by the id 100 rather than a layout id; every other
        // screen here uses R.id.webView.
        return shadowOf((WebView) page.findViewById(page instanceof H5Activity ? 100 : R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void selfCheckFromHomeOpensAnEnabledTestWithSessionData() throws Exception {
        // This preference is set to "true" before the screens are built, and the self-check list
        // is then expected to hold three rows.
        SharedPreferencesUtil.setPrefString("ainijiankangwang", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        Me.started(main);
        home.getView().findViewById(R.id.self_check_more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SelfCheckActivity selfCheck = Robolectric.buildActivity(SelfCheckActivity.class, next).setup().get();
        Intent page = open(selfCheck, R.id.self_check_list, 3, "中医体质评测");
        // The row's intent carries the page URL in h5_url, and H5Activity must load exactly that
        // URL.
        String url = page.getStringExtra("h5_url");
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.base() + "/h5/partner/anjkw.html?test=tizhi&") + SESSION));
        assertEquals(url, loaded(Robolectric.buildActivity(H5Activity.class, page).setup().get()));
    }

    @Test
    public void olderServiceListsShowTheirCategoryAndOpenItsPages() throws Exception {
        // The menu type extra selects which category the older list screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeconLevelPageActivity.class)
                .putExtra("second_level_page_menu_type", "ti_jian_fu_wu");
        Activity list = Robolectric.buildActivity(SeconLevelPageActivity.class, intent).setup().get();
        String url = open(list, R.id.second_level_page_list, 2, "体检通").getStringExtra("h5_url");
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.base() + "/h5/partner/tijiantong.html?m=app&") + SESSION));

        // Set before the second list is built, and that list is then expected to hold six rows,
        // one of them the entry tapped.
        SharedPreferencesUtil.setPrefString("xuetanggaoguan", "true");
        intent = new Intent(RuntimeEnvironment.getApplication(), SecondLevelPageSlowActivity.class)
                .putExtra("second_level_page_menu_type", "man_bing_guan_li");
        list = Robolectric.buildActivity(SecondLevelPageSlowActivity.class, intent).setup().get();
        url = open(list, R.id.second_level_page_list, 6, "血糖高管").getStringExtra("h5_url");
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.base() + "/h5/partner/xtgg.html?") + SESSION));
    }

    /**
     * Builds a screen with a flag extra, which is null when the screen is given none.
     */
    private static Activity screen(Class<? extends Activity> c, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("flag", flag);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_middle_tv)).getText().toString();
    }

    @Test
    public void partnerListsShowAndOpenTheirPagesThroughTheSetting() throws Exception {
        // The first two partner rows are followed into AppWebView1 and checked by the URL it
        // loads; the third is checked only by its urls extra.
        Activity slow = screen(SlowDiseaseManageListActivity.class, null);
        slow.findViewById(R.id.inputLy_aihuxin).performClick();
        Intent next = shadowOf(slow).getNextStartedActivity();
        assertEquals(AppWebView1.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base() + "/endpoint/pageHome.html", loaded(Robolectric.buildActivity(AppWebView1.class, next).setup().get()));

        Activity exam = screen(PhysicalExaminationListActivity.class, null);
        exam.findViewById(R.id.inputLy1).performClick();
        next = shadowOf(exam).getNextStartedActivity();
        // This URL carries a fixed uid, not the signed-up user's.
        assertEquals(server.base() + "/yjxtj/h5.php?m=app&a=index&uid=demouser",
                loaded(Robolectric.buildActivity(AppWebView1.class, next).setup().get()));

        Activity ask = screen(InterrogationOnlineListActivity.class, null);
        ask.findViewById(R.id.inputLy).performClick();
        assertTrue(shadowOf(ask).getNextStartedActivity().getStringExtra("urls").startsWith("http://www.chunyuyisheng.com/"));

        // The remaining screens are checked only by their title; where a flag is passed, it equals
        // the expected title.
        assertEquals("中医问诊", title(screen(ChineseAskListActivtiy.class, null)));
        assertEquals("企业关爱", title(screen(ChineseMedicineListActivity.class, "企业关爱")));
        assertEquals("问诊信息", title(screen(EnquiryInfoActivity.class, "问诊信息")));
        assertEquals("企业关爱", title(screen(EnterpriseCareActivity.class, "企业关爱")));
        assertEquals("我的订单", title(screen(MyOrderActivity.class, null)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_more), title(screen(TheMoreListActivity.class, null)));
        // No title is checked for this screen, only that its window is shown.
        assertTrue(screen(FemaleChildeHealthListActivity.class, null).getWindow().getDecorView().isShown());
    }

    @Test
    public void jsApiPageLoadsThroughTheSetting() {
        JsApiActivity jsApi = Robolectric.buildActivity(JsApiActivity.class).setup().get();
        // Idled before reading, as loaded does, so the load has reached the WebView.
        ShadowLooper.idleMainLooper();
        // The WebView is the first child of the content view rather than a view with a layout id.
        WebView web = (WebView) ((android.view.ViewGroup) jsApi.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.base() + "/static/jsapi/www/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void encyclopediaSearchesOpenTheBrowser() {
        Bundle key = new Bundle();
        key.putString("keywords", "高血压");
        // The keyword is passed inside a Bundle under "key", not as a plain string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalHistoryItemSearchActivity.class).putExtra("key", key);
        Activity search = Robolectric.buildActivity(MedicalHistoryItemSearchActivity.class, intent).setup().get();
        search.findViewById(R.id.baidubaike_rl).performClick();
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The keyword appears as UTF-8 percent escapes in each search URL.
        assertEquals("http://baike.baidu.com/search/word?word=%E9%AB%98%E8%A1%80%E5%8E%8B", browser.getDataString());
        search.findViewById(R.id.myzx_rl).performClick();
        assertEquals("http://m.myzx.cn/ask/list-kw%E9%AB%98%E8%A1%80%E5%8E%8B.html", shadowOf(search).getNextStartedActivity().getDataString());
    }
}
