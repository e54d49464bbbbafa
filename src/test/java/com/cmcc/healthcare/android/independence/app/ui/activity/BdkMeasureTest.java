package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.cmcc.healthcare.android.independences.R;
import com.dalnonor.ble.lib.StandInEcgRecorder;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The "百得康" ECG recorder measured from the screens that start it, against the stand-in recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowGatt.class)
public class BdkMeasureTest {
    private Me me;
    private StandInEcgRecorder recorder;

    @Before
    public void setUp() throws Exception {
        me = new Me();
    }

    @After
    public void tearDown() {
        if (recorder != null) {
            recorder.powerOff();
        }
        me.server.stop();
    }

    /** waits (at most 90 s: the machine is loaded) for a toast that starts with text, and returns it */
    static String toast(String text) {
        BooleanSupplier shown = () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text);
        for (int i = 0; i < 9000 && !shown.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("no toast " + text, shown.getAsBoolean());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void agreeingToTheDisclaimerMeasuresAndShowsTheRecording() throws Exception {
        recorder = new StandInEcgRecorder(72);
        recorder.garble = 7; // refused once, then sent again
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MianzeActivity.class)
                .putExtra("appName", "百得康").putExtra("url", ""); // as the service list opens it
        MianzeActivity disclaimer = Robolectric.buildActivity(MianzeActivity.class, intent).setup().get();
        disclaimer.findViewById(R.id.btn_submit).performClick();
        assertTrue(disclaimer.isFinishing());

        JSONObject got = new JSONObject(toast("收到心电数据为：").substring("收到心电数据为：".length()));
        assertEquals(StandInEcgRecorder.ADDRESS, got.getString("mac"));
        assertEquals(StandInEcgRecorder.SERIAL, got.getString("ch"));
        String[] ecg = got.getString("ecgdata").split(",");
        assertEquals(4800, ecg.length);
        for (int i = 0; i < ecg.length; i++) {
            assertEquals("sample " + i, recorder.samples[i], Integer.parseInt(ecg[i]));
        }
        assertEquals(1, recorder.naks);
        assertTrue(recorder.acks >= 300);
    }

    @Test
    public void theMoreListsEntryMeasures() {
        recorder = new StandInEcgRecorder(90);
        TheMoreListActivity more = Robolectric.buildActivity(TheMoreListActivity.class).setup().get();
        more.findViewById(R.id.more_3rd_bdk).performClick();
        toast("收到数据了");
    }

    @Test
    public void noRecorderInReachIsToldAfterTheTimeout() {
        TheMoreListActivity more = Robolectric.buildActivity(TheMoreListActivity.class).setup().get();
        more.findViewById(R.id.more_3rd_bdk).performClick();
        toast("没有有搜索到心电设备");
    }
}
