/*
 * Covers the home banners and news, the discover tab's tiles and search, the offer and event
 * lists, the store and the ad screens. setUp seeds four news items in order, which the assertions
 * depend on: the home page lists the newest first, and the seeded items are looked up by ids 1 to
 * 4. opened clicks a view and reduces the started intent to its short class name plus its flag or
 * adType extra, so expectations read like "FindSecondFavorableActivity:4".
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.fragment.FindFragment;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** Home banners and news, the discover tab and its search, offers and store, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private Me me;
    private PortalServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        server = me.server;
        app = me.app;
        server.points.news("高血压的饮食", "少盐");
        server.points.news("糖尿病的运动", "每天快走");
        server.points.news("冬季养生", "注意保暖，测量血压");
        server.points.news("睡眠与健康", "早睡早起");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the screen and flag that a click on view opened */
    private static String opened(Activity from, View view) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The flag extra wins over adType, and the regex strips everything up to the last dot. A
        // started FindSecondFavorableActivity with flag "4" gives "FindSecondFavorableActivity:4".
        // If the click started nothing, next is null and this throws.
        String flag = next.getStringExtra("flag") != null ? next.getStringExtra("flag") : next.getStringExtra("adType");
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (flag == null ? "" : ":" + flag);
    }

    @Test
    public void homeShowsServerBannersAndNewsAndOpensThem() {
        server.points.banner("/h5/images/banner_store.png", "3");
        server.points.banner("/h5/images/banner_event.png", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // News shows newest first: the fourth seeded item is first on the page and the second
        // seeded item is third.
        await(() -> text(main, R.id.newsTitle1).equals("睡眠与健康"));
        assertEquals("冬季养生", text(main, R.id.newsTitle2));
        assertEquals("糖尿病的运动", text(main, R.id.newsTitle3));

        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
        // The wait covers both the adapter count and the child count, so both banner pages exist
        // as views before they are clicked. contains is used because their order among the
        // children is not fixed.
        await(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            banners.add(opened(main, pager.getChildAt(i)));
        assertTrue(banners.toString(), banners.contains("FindSecondFavorableActivity:4") && banners.contains("FavorableDetailsActivity:20"));

        main.findViewById(R.id.newsLyTwo).performClick();
        // The second row on the page is the third seeded item, so it opens infoid=3.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("h5_url").contains("/h5/infoDetail.html?infoid=3&"));
        main.findViewById(R.id.health_news_more).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("h5_url").contains("/h5/index.html"));

        Intent content = new Intent(app, NewsContentActivity.class).putExtra("infoId", "2").putExtra("flag", "2");
        NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, content).setup().get();
        await(() -> text(news, R.id.title).equals("糖尿病的运动"));
        assertEquals("每天快走", text(news, R.id.content));
    }

    private static View find(MainActivity main) {
        // Returns the visible discover fragment's view, or null until the tab switch has finished,
        // which is why callers wait on it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FindFragment && f.isVisible())
                return f.getView();
        return null;
    }

    @Test
    public void discoverTilesOpenTheirScreensAndSearchListsMatchingNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_2).performClick();
        await(() -> find(main) != null);
        View find = find(main);
        // tiles and ids are parallel arrays: the tile at ids[i] must open tiles[i].
        String[] tiles = {"FindSecondFavorableActivity:5", "FindSecondFavorableActivity:3", "FindSecondFavorableActivity:4",
                "AdIntroductionActivity:3", "SelfCheckActivity", "AppWebViewNewsBack", "SignInActivity"};
        int[] ids = {R.id.youhuiRL, R.id.huodongRL, R.id.shangchengRL, R.id.baikeRL, R.id.ziceRL, R.id.newsRL, R.id.toupiaoRL};
        for (int i = 0; i < ids.length; i++)
            assertEquals(tiles[i], opened(main, find.findViewById(ids[i])));

        ((EditText) find.findViewById(R.id.searchEdit)).setText("血压");
        find.findViewById(R.id.btnSearch).performClick();
        // The results screen is built from the intent that the search button started.
        FindActivity search = Robolectric.buildActivity(FindActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) search.findViewById(R.id.find_listView);
        // The search term appears in the first seeded title and in the third seeded item's
        // content, so there are two rows, and row 1 opens infoid=3.
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("h5_url").endsWith("/h5/infoDetail.html?infoid=3"));

        ((EditText) search.findViewById(R.id.search_edit)).setText("感冒");
        search.findViewById(R.id.btn_search).performClick();
        // A term with no match hides the list and shows the no-information view. A matching term
        // then brings the list back with one row.
        await(() -> search.findViewById(R.id.find_noInformation).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        ((EditText) search.findViewById(R.id.search_edit)).setText("早睡");
        search.findViewById(R.id.btn_search).performClick();
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
    }

    @Test
    public void offersEventsAndStoreOpenTheirDetails() throws Exception {
        me.signUpAndIn("13700000001", "secret1");
        // In each row, the first entry is the flag that opens the list, and the rest are the flags
        // its rows open, in order. The list therefore has length−1 rows.
        String[][] lists = {{"5", "0", "1", "2"}, {"3", "13", "3", "4", "5"}, {"4", "6", "7", "8"}};
        for (String[] l : lists) {
            Intent intent = new Intent(app, FindSecondFavorableActivity.class).putExtra("flag", l[0]);
            FindSecondFavorableActivity offers = Robolectric.buildActivity(FindSecondFavorableActivity.class, intent).setup().get();
            ListView list = (ListView) offers.findViewById(R.id.list_favorable);
            assertEquals(l.length - 1, list.getAdapter().getCount());
            for (int i = 1; i < l.length; i++) {
                list.performItemClick(null, i - 1, i - 1);
                assertEquals(l[i], shadowOf(offers).getNextStartedActivity().getStringExtra("flag"));
            }
        }
        // 在线商城 leads to the store list, 积分抽奖 to the points
        FavorableDetailsActivity shop = Robolectric.buildActivity(FavorableDetailsActivity.class,
                new Intent(app, FavorableDetailsActivity.class).putExtra("flag", "5")).setup().get();
        // The flag given to FavorableDetailsActivity decides what imageView1 opens: flag 5 opens
        // the store list and flag 4 opens the points screen.
        assertEquals("FindSecondFavorableActivity:4", opened(shop, shop.findViewById(R.id.imageView1)));
        FavorableDetailsActivity draw = Robolectric.buildActivity(FavorableDetailsActivity.class,
                new Intent(app, FavorableDetailsActivity.class).putExtra("flag", "4")).setup().get();
        assertEquals("IntegralActivity", opened(draw, draw.findViewById(R.id.imageView1)));
        FavorableDetailsActivity goods = Robolectric.buildActivity(FavorableDetailsActivity.class,
                new Intent(app, FavorableDetailsActivity.class).putExtra("flag", "0")).setup().get();
        assertEquals("商品详细", text(goods, R.id.title_middle_tv));

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        assertEquals("FavorableDetailsActivity:10", opened(store, store.findViewById(R.id.imageView6)));
        assertEquals("FavorableDetailsActivity:11", opened(store, store.findViewById(R.id.imageView7)));

        Intent ad = new Intent(app, AdIntroductionActivity.class).putExtra("adType", "1").putExtra("skipUrl", "/h5/practice.html");
        AdIntroductionActivity practice = Robolectric.buildActivity(AdIntroductionActivity.class, ad).setup().get();
        assertEquals("每日一练", text(practice, R.id.title_middle_tv));
        practice.findViewById(R.id.button).performClick();
        // The partner page is started asynchronously. peek leaves the intent in place, so
        // getNextStartedActivity then returns it. Its URL must carry sessionData.
        await(() -> shadowOf(practice).peekNextStartedActivity() != null);
        Intent partner = shadowOf(practice).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), partner.getComponent().getClassName());
        assertTrue(partner.getStringExtra("h5_url").contains("sessionData="));
    }
}
