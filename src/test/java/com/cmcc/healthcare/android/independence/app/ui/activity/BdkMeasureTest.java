/*
 * Measures with an ECG recorder through two entry points, a service row in
 * SecondLevelPageSlowActivityNew and an entry in TheMoreListActivity, against StandInEcgRecorder.
 * Results are read back from toasts. In the first test the row leads to MianzeActivity, whose
 * submit starts the measurement; after that a second tap on the row measures at once. The last
 * test makes no recorder and waits for the not-found toast.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.cmcc.healthcare.android.independences.R;
import com.dalnonor.ble.lib.StandInEcgRecorder;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import portal.PortalServer;
import portal.Services;

/** The "百得康" ECG recorder measured from the screens that start it, against the stand-in recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowGatt.class)
public class BdkMeasureTest {
    private Me me;
    private PortalServer server;
    private StandInEcgRecorder recorder;

    @Before
    public void setUp() throws Exception {
        me = new Me("/static");
        server = me.server;
    }

    @After
    public void tearDown() {
        // recorder stays null when a test makes none, as in the no-recorder test.
        if (recorder != null) {
            recorder.powerOff();
        }
        server.stop();
    }

    /** waits for a toast that starts with text, and returns it */
    static String toast(String text) {
        // String.valueOf turns a missing toast into "null", so startsWith never meets a null.
        Me.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theServiceListsItemMeasuresAfterTheDisclaimerAndShowsTheRecording() throws Exception {
        me.signUpAndIn(Me.MOBILE, Me.PASSWORD);
        // The row is added while holding the list's lock, so the server does not read the list
        // during the change.
        synchronized (Services.services) { // the server lists the recorder's service beside the others
            Services.services.add(new com.alibaba.fastjson.JSONObject().fluentPut("appcategory", "man_bing_guan_li")
                    .fluentPut("subCategory", "xin_xue_guan").fluentPut("appName", "百得康").fluentPut("appType", "app")
                    .fluentPut("appUrl", "").fluentPut("appLogo", "/images/bdk.png").fluentPut("appLevel", "4")
                    .fluentPut("partner", "百得康").fluentPut("tagname", "").fluentPut("tagnameNotes", "").fluentPut("usedpeople", "0"));
        }
        recorder = new StandInEcgRecorder(72);
        recorder.garble = 7; // refused once, then sent again
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondLevelPageSlowActivityNew.class)
                .putExtra("second_level_page_menu_type", "man_bing_guan_li");
        SecondLevelPageSlowActivityNew list = Robolectric.buildActivity(SecondLevelPageSlowActivityNew.class, intent).setup().get();
        // Waits until the category lists three rows, the added one among them.
        Me.await(() -> ((ListView) list.findViewById(R.id.second_level_page_list)).getAdapter().getCount() == 3);
        MianzeActivity disclaimer = Robolectric.buildActivity(MianzeActivity.class,
                HealthServicesTest.tapRow(list, "百得康")).setup().get();
        // Agreeing to the disclaimer closes it and starts the measurement.
        disclaimer.findViewById(R.id.btn_submit).performClick();
        assertTrue(disclaimer.isFinishing());

        // The toast text after its prefix is the JSON the app built, with mac, ch and ecgdata.
        JSONObject got = new JSONObject(toast("收到心电数据为：").substring("收到心电数据为：".length()));
        assertEquals(StandInEcgRecorder.ADDRESS, got.getString("mac"));
        assertEquals(StandInEcgRecorder.SERIAL, got.getString("ch"));
        String[] ecg = got.getString("ecgdata").split(",");
        // ecgdata is a comma-separated list of 4800 samples, each of which must equal the
        // recorder's sample at the same index.
        assertEquals(4800, ecg.length);
        for (int i = 0; i < ecg.length; i++) {
            assertEquals("sample " + i, recorder.samples[i], Integer.parseInt(ecg[i]));
        }
        assertTrue(ShadowToast.showedToast("读到设备Mac：" + StandInEcgRecorder.ADDRESS));
        assertTrue(ShadowToast.showedToast("解析到串号：" + StandInEcgRecorder.SERIAL));
        // The garbled packet must draw exactly one NAK, and the transfer at least 300 ACKs.
        assertEquals(1, recorder.naks);
        assertTrue(recorder.acks >= 300);

        // agreed: the item now measures at once
        recorder.powerOff();
        // A new recorder with a fresh toast history, so the toast awaited below can only come from
        // this second measurement.
        recorder = new StandInEcgRecorder(60);
        ShadowToast.reset();
        // With the disclaimer already agreed, tapping the row starts no further screen and so
        // gives no intent.
        assertEquals(null, HealthServicesTest.tapRow(list, "百得康"));
        assertTrue(toast("收到心电数据为：").contains("\"mac\":\"" + StandInEcgRecorder.ADDRESS));
    }

    @Test
    public void theMoreListsEntryMeasures() {
        recorder = new StandInEcgRecorder(90);
        TheMoreListActivity more = Robolectric.buildActivity(TheMoreListActivity.class).setup().get();
        more.findViewById(R.id.more_3rd_bdk).performClick();
        // This entry is checked only by its received-data toast.
        toast("收到数据了");
    }

    @Test
    public void noRecorderInReachIsToldAfterTheTimeout() {
        TheMoreListActivity more = Robolectric.buildActivity(TheMoreListActivity.class).setup().get();
        more.findViewById(R.id.more_3rd_bdk).performClick();
        // Without a recorder the measurement ends in this not-found toast after its timeout.
        toast("没有有搜索到心电设备");
    }
}
