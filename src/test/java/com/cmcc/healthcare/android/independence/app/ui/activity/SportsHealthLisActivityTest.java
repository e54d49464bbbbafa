/*
 * Checks that tapping the sports list's title button schedules exactly one alarm through
 * AlarmManager, and that firing that alarm opens AlarmActivity with the reminder text.
 * Robolectric's ShadowAlarmManager holds the scheduled alarms, so the test can fire one directly
 * without waiting for its time.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cmcc.healthcare.android.independences.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The sports list's title button sets its medicine alarm; the alarm shows the reminder. */
@RunWith(RobolectricTestRunner.class)
public class SportsHealthLisActivityTest {

    @Test
    public void titleButtonSetsTheAlarmThatShowsTheReminder() {
        SportsHealthLisActivity sports = Robolectric.buildActivity(SportsHealthLisActivity.class).setup().get();
        sports.findViewById(R.id.title_left_button).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) sports.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Idles the main looper so whatever the fired alarm triggers runs before the started
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application's shadow, because the reminder is started by the alarm, not by
        // the list screen.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("该吃药了", shown.getStringExtra("alertMessage"));
    }
}
