/*
 * Robolectric tests for sending feedback from Settings and for the typed feedback list, with a
 * user signed up and signed in before each test. center reads what the server stored, in
 * appFeedbacks for the plain form and in feedbacks for typed entries. chooseType, popup and rows
 * are the helpers: the first taps an entry in the type pop-up, the second waits for that pop-up to
 * show, and the third strips the header wrapper from the XListView adapter. The typed test submits
 * one entry through the form, uploads eleven more directly, then checks paging, filtering by type
 * and deleting a row.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.wiget.XListView;
import com.cmcc.healthcare.android.independences.R;

import portal.PersonalCenter;

/** Settings → 意见反馈, and the typed feedback list (MyFeedBackActivity, AddFeedbackActivity). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private Me me;
    /**
     * Server-side view of stored feedback, used to check what each submission left on the server.
     */
    private PersonalCenter center;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        // Signs in so that submitted feedback carries this user's uid, which is checked against
        // me.app.getUserUid().
        me.signUpAndIn("13900000004", "abc123");
        center = PersonalCenter.of(me.server);
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    @Test
    public void feedbackTextIsSentAndStored() {
        PersonSettingsActivity settings = me.open(R.id.me_settings, PersonSettingsActivity.class);
        settings.findViewById(R.id.settings_feedback_panel).performClick();
        FeedbackActivity feedback = Me.next(settings, FeedbackActivity.class);
        // Submitting with empty content only shows a toast, and nothing reaches the server.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.submit).performClick();
        // The form finishes itself after a successful send, so isFinishing marks the point where
        // the toast and the server record can be checked.
        Me.await(feedback::isFinishing);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, center.appFeedbacks.size());
        assertEquals("希望增加夜间模式", center.appFeedbacks.get(0).getString("feed"));
        assertEquals(me.app.getUserUid(), center.appFeedbacks.get(0).getString("uid"));
    }

    /** taps the entry of the type pop-up the select button opened */
    private static void chooseType(PopupWindow popup, String type) {
        // Items are compared with the type string through getItem, so the pop-up's adapter must
        // hold the type names themselves. An AssertionError is thrown when no entry matches.
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView_chooseDev);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (type.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError(type + " not offered");
    }

    private static PopupWindow popup(Activity activity) {
        // Polls until the application's latest pop-up window exists and is showing, then returns
        // that window.
        Me.await(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private static ListAdapter rows(XListView list) {
        // XListView hands out a HeaderViewListAdapter that also counts header and footer rows.
        // This returns only the wrapped data adapter, or null before one is set, so the awaits can
        // test for null.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void myFeedbackListsByTypeWithPagesAndDeletesASwipedRow() throws Exception {
        AddFeedbackActivity add = Robolectric.buildActivity(AddFeedbackActivity.class).setup().get();
        // Submitting before a type is chosen is refused with a toast.
        add.findViewById(R.id.common_title_right).performClick();
        assertEquals("请选择意见类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_select_type).performClick();
        chooseType(popup(add), "程序错误");
        ((EditText) add.findViewById(R.id.my_feedback_title)).setText("闪退");
        ((EditText) add.findViewById(R.id.et_feedback_content)).setText("打开个人信息时闪退");
        add.findViewById(R.id.common_title_right).performClick();
        Me.await(add::isFinishing);
        assertEquals("您的意见已经提交", ShadowToast.getTextOfLatestToast());
        // Eleven more entries of type "1" are uploaded straight through the app, so the server
        // holds 12 including the form's entry.
        for (int i = 1; i <= 11; i++)
            me.app.uploadFeedback(me.app.getUserId_2(), "1", "建议" + i, "内容" + i, Me.IGNORE, false);
        Me.await(() -> center.feedbacks.size() == 12);

        MyFeedBackActivity mine = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
        XListView list = (XListView) mine.findViewById(R.id.my_feedback_list);
        // The first page shows 10 of the 12 entries.
        Me.await(() -> rows(list) != null && rows(list).getCount() == 10);
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick(); // 查看更多
        // Advances the main looper by one second so any delayed work from the 查看更多 tap can run
        // before waiting for all 12 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Me.await(() -> rows(list).getCount() == 12);

        mine.findViewById(R.id.btn_select_type).performClick();
        // After filtering by 程序错误, only the entry sent through the form is expected, so a single
        // row remains.
        chooseType(popup(mine), "程序错误");
        Me.await(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("闪退", ((TextView) row.findViewById(R.id.feedback_list_title)).getText().toString());
        assertEquals("类型：程序错误", ((TextView) row.findViewById(R.id.feedback_list_type)).getText().toString());

        // ll_menu comes from another library's R class. Tapping it deletes the row, which empties
        // the local list and leaves 11 entries on the server.
        row.findViewById(com.example.test3.R.id.ll_menu).performClick();
        Me.awaitToast("删除意见成功");
        assertEquals(0, rows(list).getCount());
        assertEquals(11, center.feedbacks.size());
    }
}
