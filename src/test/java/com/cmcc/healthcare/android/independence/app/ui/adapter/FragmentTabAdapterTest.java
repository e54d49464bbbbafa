/*
 * Checks tab switching on the main screen: setUp starts a portal so MainActivity can load, and the
 * test checks the radio buttons in the order 2, 3, 4, 1. After each check, the fragment at the
 * matching index of fragmentsList must be added, visible and parented by the realtabcontent
 * container, and the one shown before must be hidden.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.cmcc.healthcare.android.independence.app.ui.activity.MainActivity;
import com.cmcc.healthcare.android.independences.R;

import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

import portal.PortalServer;

/**
 * The main screen's four tabs: checking a tab's radio button shows its fragment and hides the
 * one shown before.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = new Me().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachRadioButtonShowsItsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and tabs are paired by position; ending on tab_rb_1 returns to fragment 0, the
        // one shown at start, so switching back is checked too.
        int[] buttons = { R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4, R.id.tab_rb_1 };
        int[] tabs = { 1, 2, 3, 0 };
        Fragment before = main.fragmentsList.get(0);
        for (int i = 0; i < buttons.length; i++) {
            ((RadioButton) main.findViewById(buttons[i])).setChecked(true);
            // The tab's fragment transaction runs on the main looper, so the looper is idled
            // before visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.fragmentsList.get(tabs[i]);
            assertTrue("tab " + tabs[i], shown.isAdded() && shown.isVisible());
            assertSame(main.findViewById(R.id.realtabcontent), shown.getView().getParent());
            assertFalse("tab before " + tabs[i], before.isVisible());
            before = shown;
        }
    }
}
