/*
 * Runs the start sequence under Robolectric with the portal created in setUp. runSplash builds a
 * splash screen, idles three seconds of main-looper time, checks that the screen finished, and
 * returns the intent it started. The SHOW_INTRO preference selects the branch: left unset, the
 * splash opens the intro pager, whose start button clears the flag and opens the main screen; set
 * to false, it opens SplashActivity2 and then MainActivity. A third test answers the topic
 * red-point call with a result that has no topic fields and checks that the main screen keeps
 * running.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HomeFragment;
import com.cmcc.healthcare.android.independences.R;

import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

import portal.PortalServer;

/**
 * The start as the device runs it: splash, then the intro on the first run or the saved splash
 * picture on later runs, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Preference key for the first-run intro; the first test leaves it unset and expects the
     * intro, then expects it false once the start button has been tapped.
     */
    private static final String SHOW_INTRO = "com.cmcc.healthcare.android.independence.app.show_intro";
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

    /** Lets the splash animation (2 s) and what it posts run, and returns the screen it opened. */
    private Intent runSplash(Class<? extends Activity> splash) {
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        // Three seconds covers the two-second animation plus what it posts; any less leaves the
        // splash unfinished and the next-activity check fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheIntroToTheHomeTab() {
        Intent next = runSplash(SplashActivity.class);
        assertEquals(WelcomActivity.class.getName(), next.getComponent().getClassName());

        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.intro_flipper);
        assertEquals(3, pager.getAdapter().getCount());
        // Stepping page by page to the last one brings its start button on screen.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // Idles so the pager lays out the newly selected page before its buttons are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // the start button shown is the last page's
        View start = null;
        // The pager holds several pages as children, each with its own start button, so the shown
        // one is picked; if none is shown, start stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.intro_start);
            if (button.isShown()) {
                start = button;
            }
        }
        start.performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Read with true as the default, so a key the intro never wrote also fails this check.
        assertFalse(app.preferences.getBoolean(SHOW_INTRO, true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void laterRunShowsTheSplashPictureThenTheMainScreen() {
        app.preferences.edit().putBoolean(SHOW_INTRO, false).commit();
        Intent next = runSplash(SplashActivity.class);
        assertEquals(SplashActivity2.class.getName(), next.getComponent().getClassName());
        next = runSplash(SplashActivity2.class);
        // Asserted first so that a missing start fails here rather than as a NullPointerException
        // on the next line.
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenKeepsRunningWhenTheTopicRedPointHasNoTopicFields() {
        me.signedIn();
        // The route answers status 1 with an empty result object, so the red-point handling meets
        // no topic fields.
        server.route("/hjk/topic/topicredpoint", p -> JSONObject.parseObject("{\"status\":\"1\",\"result\":\"{}\",\"errmsg\":\"\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A set noticeBean shows the answer was handled, and the activity must still be running
        // afterwards.
        Me.await(() -> main.noticeBean != null);
        assertFalse(main.isFinishing());
    }
}
