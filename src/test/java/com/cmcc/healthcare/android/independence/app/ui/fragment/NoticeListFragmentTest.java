/*
 * Seeds system notes for the signed-in UID and for another uid, hosts NoticeListFragment in a bare
 * FragmentActivity, and checks the list against the portal's note store. Only the two notes for
 * UID may appear, with the newer one first. Tapping a row opens its bot area and marks that note
 * read, status "1", on the server. The row's ll_menu then deletes it there, leaving the other note
 * in place.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.UID;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;
import com.cmcc.healthcare.android.independences.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.Messages;
import portal.PortalServer;

/** The system notes list, hosted in an activity as Android hosts a fragment. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListFragmentTest {

    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = new Me().signedIn().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notesAreShownReadOnTapAndDeletedBySwipeMenu() throws Exception {
        Messages messages = Messages.of(server);
        JSONObject first = messages.note(UID, "系统维护", "今晚停机一小时");
        JSONObject second = messages.note(UID, "新功能", "可以查看心电报告");
        // A note for another user, which the list must leave out: the count below is 2, not 3.
        messages.note("hjk99999", "别人的", "不显示");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NoticeListFragment()).commitNow();
        ListView list = (ListView) host.findViewById(R.id.listView_remind);
        // Header and footer rows are subtracted, so only note rows are counted.
        await(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Idles so the list lays out its child rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // The first note row after the headers must hold the second note added, so the list puts
        // the newer one on top.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("新功能", ((TextView) row.findViewById(R.id.note_title)).getText().toString());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bot).getVisibility());
        // The read mark reaches the server's note object asynchronously, so its status is awaited
        // rather than asserted.
        await(() -> "1".equals(second.getString("status")));

        row.findViewById(R.id.ll_menu).performClick();
        await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertFalse(server.notes.contains(second));
        assertEquals(true, server.notes.contains(first));
    }
}
