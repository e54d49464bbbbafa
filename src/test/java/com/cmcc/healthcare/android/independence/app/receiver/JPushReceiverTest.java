/*
 * Drives JPushReceiver through JPushInterface. A notification's extras JSON carries a type and
 * data, which decide the screen a tap opens. A custom message for a circle invitation leads to a
 * notification that opens the join screen. setUp signs in through Me, idles the main looper and
 * drains every activity start recorded so far, so tapLatest sees only what its tap starts.
 */
package com.cmcc.healthcare.android.independence.app.receiver;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.UID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.HandleCreateCircleActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.NoticeCenterListActivity;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independences.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import portal.PortalServer;

/** What the push service delivers reaches JPushReceiver, and what the user taps opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private PortalServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = new Me().signedIn().server;
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the main-thread work left from signing in; the empty loop after it discards the
        // activity starts recorded so far.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** {"extra": "{type, data}"} as the push server sends it */
    private static String extras(String type, Object... data) {
        // Ordered objects keep the keys in the given order; data must alternate key and value, so
        // ("pageFlag", "1") gives {"pageFlag":"1"}.
        JSONObject d = new JSONObject(true);
        for (int i = 0; i < data.length; i += 2)
            d.put((String) data[i], data[i + 1]);
        JSONObject extra = new JSONObject(true);
        extra.put("type", type);
        // Both data and extra are nested as JSON strings rather than objects, so the receiver has
        // to parse three levels.
        extra.put("data", d.toJSONString());
        JSONObject o = new JSONObject();
        o.put("extra", extra.toJSONString());
        return o.toJSONString();
    }

    /** taps the newest notification in the bar and returns the screen it opened */
    private Intent tapLatest() throws Exception {
        // Idles first so a notification the receiver posted is in the manager; the last entry of
        // getAllNotifications is taken as the newest.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Sending the content intent acts as the tap, and the second idle lets the activity it
        // starts be recorded.
        shown.get(shown.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNewsShowsTheNewsPageOthersTheMessageCentre() throws Exception {
        // pageFlag 1 with a businessId builds the info-detail URL from HOST_HTML, id 42 and the
        // signed-in UID; pageFlag 0 below passes its URL field through unchanged.
        JPushInterface.notification(app, "和健康", "春季养生", extras("si1", "pageFlag", "1", "businessId", "42", "title", "春季养生"));
        Intent news = tapLatest();
        assertEquals(AppWebViewNewsBack.class.getName(), news.getComponent().getClassName());
        assertEquals(StaticField.HOST_HTML + "/h5/infoDetail.html?infoid=42&userid=" + UID + "&from=app", news.getStringExtra("h5_url"));

        JPushInterface.notification(app, "和健康", "专题", extras("si1", "pageFlag", "0", "URL", server.base() + "/h5/topic.html"));
        assertEquals(server.base() + "/h5/topic.html", tapLatest().getStringExtra("h5_url"));

        // Type s1 carries no data and opens the notice centre list.
        JPushInterface.notification(app, "和健康", "您有新的提醒", extras("s1"));
        assertEquals(NoticeCenterListActivity.class.getName(), tapLatest().getComponent().getClassName());
    }

    @Test
    public void circleInvitationShowsTheJoinScreen() throws Exception {
        // A custom message rather than a notification: the test then taps the newest notification,
        // which the receiver has to post for the type 0 payload.
        JPushInterface.message(app, "{\"type\":\"0\",\"circleId\":\"c7\",\"circleName\":\"一家人\",\"creatName\":\"张三\",\"message\":\"来吧\"}", null);
        Intent join = tapLatest();
        assertEquals(HandleCreateCircleActivity.class.getName(), join.getComponent().getClassName());
        // The join screen is built from the tap's intent to check that the circle name came
        // through.
        HandleCreateCircleActivity screen = Robolectric.buildActivity(HandleCreateCircleActivity.class, join).setup().get();
        assertEquals("一家人", ((TextView) screen.findViewById(R.id.circle_name_textview)).getText().toString());
    }
}
