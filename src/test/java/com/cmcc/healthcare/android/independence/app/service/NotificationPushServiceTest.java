/*
 * Tests the polling path of NotificationPushService. BlankActivity schedules a repeating alarm,
 * and each firing asks for a service start carrying ACTION. From the second start on, the service
 * reads health data, version lists and notes from the server into the app's preferences. It also
 * posts a notification for unread notes. Destroying BlankActivity cancels the alarm, and a second
 * test checks that an empty note list is cached with nothing logged as an error.
 */
package com.cmcc.healthcare.android.independence.app.service;

import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.UID;
import static com.cmcc.healthcare.android.independence.app.ui.activity.Me.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;
import com.cmcc.healthcare.android.independence.app.receiver.PushMessageReceiver;
import com.cmcc.healthcare.android.independence.app.ui.activity.BlankActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import portal.Messages;
import portal.PortalServer;

/** BlankActivity sets the alarm that starts the poll; each start after the first reads the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPushServiceTest {

    private PortalServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        server = new Me().signedIn().server;
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the alarm goes off; returns the start it asked for */
    private Intent alarm(ShadowAlarmManager alarms) {
        // Fires the first scheduled alarm and idles so the service start it causes is recorded;
        // the check fails unless that start carries NotificationPushService.ACTION.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationPushService.ACTION, start.getAction());
        return start;
    }

    @Test
    public void alarmStartsPollThatStoresHealthDataVersionsAndNotes() throws Exception {
        Messages messages = Messages.of(server);
        // The expected HOME string implies how readings combine: of the two kind-2 values the
        // later one, 66, is kept, and kinds 56 and 57 are added, 10 + 20.5 = 30.5.
        messages.health(UID, 2, "65.5");
        messages.health(UID, 2, "66");
        messages.health(UID, 4, "120");
        messages.health(UID, 56, "10");
        messages.health(UID, 57, "20.5");
        // Version 9.9.9 of the main app is what HJK must hold after the poll.
        server.publish("和健康", "9.9.9", 99, false, "新版本");
        for (String partner : new String[]{"爱动力", "体检通", "爱护心"})
            server.publish(partner, "2.0.0", 2, false, partner);
        // Only the first partner is granted and installed, which is why ADL gets 2.0.0 while TJT
        // stays unset.
        messages.grant(UID, "爱动力");
        PackageInfo sports = new PackageInfo();
        sports.packageName = "ixrator.mhealth.portal.sports";
        sports.versionName = "1.0.0";
        shadowOf(app.getPackageManager()).installPackage(sports);
        // The new note's id is the value MSG must hold after the poll.
        int newest = messages.note(UID, "系统消息", "欢迎使用").getIntValue("messageId");

        ActivityController<BlankActivity> blank = Robolectric.buildActivity(BlankActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A repeat interval of one minute.
        assertEquals(60 * 1000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
        // Start 1 creates the service; start 2, from a second firing, is the start that reads the
        // server.
        ServiceController<NotificationPushService> service = Robolectric.buildService(NotificationPushService.class, alarm(alarms))
                .create().startCommand(0, 1);
        service.withIntent(alarm(alarms)).startCommand(0, 2);

        SharedPreferences sp = app.preferences;
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until all four results are present before any of them is checked.
        await(() -> sp.getString("HOME", null) != null && "9.9.9".equals(sp.getString("HJK", null))
                && shadowOf(bar).getAllNotifications().size() == 1 && "2.0.0".equals(sp.getString("ADL", null)));
        // Nine comma-separated slots with '-' for no data: 30.5 from kinds 56 and 57 in the
        // fourth, the kind-2 value 66 in the fifth and the kind-4 value 120 in the sixth.
        assertEquals("-,-,-,30.5,66,120,-,-,-", sp.getString("HOME", null));
        assertEquals(newest, sp.getInt("MSG", 0));
        assertNull(sp.getString("TJT", null)); // not installed
        Notification unread = shadowOf(bar).getAllNotifications().get(0);
        // The unread-notes notification opens MainActivity with a bundle whose pushkey points at
        // MeFragment.
        Intent open = shadowOf(unread.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("MeFragment", open.getBundleExtra("NotificationBundle").getString("pushkey"));

        // the server's own broadcasts reach the app's receiver
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent("cmcc.health.intent.action.push.message").setPackage(app.getPackageName()), 0);
        // PushMessageReceiver must be declared for the server's push action within this package.
        assertTrue(receivers.stream().anyMatch(r -> r.activityInfo.name.equals(PushMessageReceiver.class.getName())));

        // Destroying BlankActivity must cancel the alarm and clear the Login preference.
        blank.destroy();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(sp.getString("Login", null));
    }

    @Test
    public void pollReadsAnEmptyNoteListWithoutAnError() throws Exception {
        // The three flags false,false,true leave only notes switched on.
        app.preferences.edit().putString(UID + "_push", "false,false,true").commit(); // notes only
        // Routes the note request to a reply with an empty result array.
        server.route("/portal/p/space/getMessageList.action", p -> JSONObject.parseObject("{\"result\":[]}"));

        Robolectric.buildActivity(BlankActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarm firings as in the first test; the second start does the poll.
        Robolectric.buildService(NotificationPushService.class, alarm(alarms)).create().startCommand(0, 1)
                .withIntent(alarm(alarms)).startCommand(0, 2);

        // The cache entry shows the note reply was received and handled.
        await(() -> app.getCache("getNoteList_" + UID) != null);
        ShadowLog.getLogs().forEach(l -> assertNull(l.msg, l.throwable)); // an error in the reply's callback is only logged
        // An empty list leaves MSG at its default of 0.
        assertEquals(0, app.preferences.getInt("MSG", 0));
    }
}
