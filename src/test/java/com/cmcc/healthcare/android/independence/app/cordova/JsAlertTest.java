/*
 * Adds, changes and deletes a medicine alert through H5Activity's page bridge and checks the
 * effect on the AlarmManager through Robolectric's shadow of it. exec sends one JSON argument
 * under a fixed callback id and drains the main looper. alert builds the alert text, and fire
 * triggers the single scheduled alarm and reads the message off the AlarmActivity it starts. Each
 * test opens the medicine page on the server of a signed-in session and stops that server
 * afterwards.
 */
package com.cmcc.healthcare.android.independence.app.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.activity.Me;
import com.cmcc.healthcare.android.independence.app.ui.activity.AlarmActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Calendar;

import portal.PortalServer;

/** A medicine alert that a web page adds, changes and deletes through the JS API, fired by the AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class JsAlertTest {

    private PortalServer server;
    private Application app;
    private ShadowAlarmManager alarms;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        server = new Me().signedIn().server;
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent(app, H5Activity.class).putExtra("h5_url", server.base() + "/h5/medicine.html")).setup().get();
        // The page's bridge object, reused by every exec in a test.
        bridge = shadowOf((WebView) page.findViewById(100)).getJavascriptInterface("_cordovaNative");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** what the page's cordova.exec("JSAPIPlugin", action, [json]) sends */
    private void exec(String action, String arg) throws Exception {
        Method m = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        // The callback id is fixed because no test reads the answers; the single argument goes as
        // a one-element JSON array.
        m.invoke(bridge, "JSAPIPlugin", action, "JSAPIPlugin1", new JSONArray().put(arg).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds alert 5 with one time, 08:30, and SUN as the only day set to true; the message is
     * pasted into the JSON as is.
     */
    private static String alert(String message) {
        return "{\"alertID\":\"5\",\"alertType\":\"1\",\"alertTime\":[{\"alertTimeID\":\"1\",\"alertHour\":\"08\",\"alertMinute\":\"30\"}],"
                + "\"alertDays\":{\"SUN\":\"true\",\"MON\":\"false\",\"TUE\":\"false\",\"WED\":\"false\",\"THU\":\"false\",\"FRI\":\"false\",\"SAT\":\"false\"},"
                + "\"alertMessage\":\"" + message + "\"}";
    }

    /** fires the one alarm set and returns the message the alarm screen shows */
    private String fire() {
        // Exactly one alarm must be scheduled, so an alarm left behind by an update or a second
        // time fails here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The fired alarm must start AlarmActivity, taken from the application's started
        // activities.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
        // The message is the second child of the screen's first content view, so a change to that
        // layout breaks this lookup.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) content.getChildAt(1)).getText().toString();
    }

    @Test
    public void addedAlertFiresOnItsDayChangedAlertShowsTheNewMessageDeletedAlertIsGone() throws Exception {
        exec("addAlert", alert("该吃降压药了"));
        Calendar at = Calendar.getInstance();
        // The trigger time is checked for day, hour and minute: the coming Sunday at 08:30.
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // It must lie after now and at most seven days ahead, so the alarm is for the next
        // occurrence and not a past one.
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY * 7);
        assertEquals("该吃降压药了", fire());

        // Updating alert 5 replaces its alarm; fire checks that only one is left and that it shows
        // the new message.
        exec("updateAlert", alert("饭后吃降压药"));
        assertEquals("饭后吃降压药", fire());

        // Deleting by the alert ID alone removes its alarm.
        exec("deleteAlert", "5");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void everyTimeOfAnAlertIsSetAndTheTimesDroppedByAChangeOrADeleteGo() throws Exception {
        // Splices a second time, 20:00, into the alertTime array right after the first entry.
        String twoTimes = alert("该吃降压药了").replace("}],", "},{\"alertTimeID\":\"2\",\"alertHour\":\"20\",\"alertMinute\":\"00\"}],");
        exec("addAlert", twoTimes);
        // One alarm is set for each alert time.
        assertEquals(2, alarms.getScheduledAlarms().size());
        exec("deleteAlert", "5");
        assertEquals(0, alarms.getScheduledAlarms().size());

        exec("addAlert", twoTimes);
        // The update carries only the first time, so the 20:00 alarm must go; fire asserts that
        // exactly one remains.
        exec("updateAlert", alert("饭后吃降压药"));
        assertEquals("饭后吃降压药", fire());
    }
}
