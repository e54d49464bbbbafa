package ixrator.mhealth.portal.sports.appversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.activity.SettingTargetStepActivity;
import ixrator.mhealth.portal.sports.basic.MapApplication;
import ixrator.mhealth.portal.sports.service.StepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentAppTest {

    private ActivityController<FragmentActivity> host;
    private View screen;
    private SharedPreferences config;

    @Before
    public void showScreen() {
        // as a host shows it (README.sports.md)
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingFragmentApp()).commitNow();
        screen = host.get().findViewById(android.R.id.content);
        config = host.get().getSharedPreferences("config", 0);
    }

    private View view(String name) {
        return screen.findViewById(MResource.getIdByName(MapApplication.mContext, "id", name));
    }

    @Test
    public void targetStepSetThroughItsRowIsStoredAndShown() {
        assertEquals("10000 （步）", ((TextView) view("setting_sport_target_num")).getText().toString());
        view("setting_sport_target").performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SettingTargetStepActivity.class.getName(), next.getComponent().getClassName());

        SettingTargetStepActivity step = Robolectric.buildActivity(SettingTargetStepActivity.class, next).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) step.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("8000");
        form.getChildAt(2).performClick();
        assertTrue(step.isFinishing());

        host.pause().resume();
        assertEquals("8000", config.getString("targetstep", null));
        assertEquals("8000 （步）", ((TextView) view("setting_sport_target_num")).getText().toString());
    }

    @Test
    public void clearCacheDeletesTheDatabases() {
        Context app = host.get().getApplicationContext();
        app.openOrCreateDatabase("sports_cache.db", Context.MODE_PRIVATE, null).close();
        view("rl_setting_clear").performClick();
        assertEquals(0, app.databaseList().length);
    }

    @Test
    public void exitStopsTheStepServiceClearsAndOpensLogin() {
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
        assertTrue(StepService.isRunning);
        Context app = host.get().getApplicationContext();
        app.openOrCreateDatabase("sports_cache.db", Context.MODE_PRIVATE, null).close();
        config.edit().putBoolean("checkdAuto", true).putInt("INSTALL", 3).putString("DLStarttime", "1").commit();

        view("setting_exit").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, app.databaseList().length);
        assertFalse(config.getBoolean("checkdAuto", true));
        assertEquals(-1, config.getInt("INSTALL", 0));
        assertFalse(config.contains("DLStarttime"));
        assertEquals(PreLoadLoginActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.get().isFinishing());
        service.destroy();
    }
}
