/*
 * Robolectric tests of EcgDetailsActivity. One opens a measurement saved to the local table
 * through the history list; the others build the extras of a two-lead recording and check how the
 * screen splits and shows the samples, how it behaves with no samples, and that its timer thread
 * ends when the screen is destroyed. setUp prepares the LocalHeartElec table and sets the
 * controller's serviceNo and userSeq to the values that the saved record uses. The helpers read a
 * lead's converted display buffer by reflection and read a TextView's text by resource name.
 */
package com.chinamobile.cmecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.db.DataBaseManager;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.healthe100.product.core.EcgFactory;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * The ECG detail screen, started the way its callers start it: from a measurement stored on the
 * phone through the history screen's list, and with the extras HeartElecActivity hands on after a
 * two-lead recording. The display conversion it draws from turns each lead's samples into unsigned
 * values.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgDetailsActivityTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Me.newStart(DataBaseManager.class, LocalHeartElecTable.class);
		context = RuntimeEnvironment.getApplication();
		DataBaseManager.getInstance(context).addTable(LocalHeartElecTable.getInstance(context));
		DataBaseManager.getInstance(context).onLoad();
		// These match the saved record's serviceNo and userSeq, and the test expects the history
		// list to show that record.
		EcgCtronller.getEcgCtroller().serviceNo = "S1";
		EcgCtronller.getEcgCtroller().userSeq = "7";
	}

	private static int[] displayed(EcgDetailsActivity activity, int lead) throws Exception {
		Field f = EcgDetailsActivity.class.getDeclaredField("mComEcgClass");
		f.setAccessible(true);
		ComEcgClass ecg = (ComEcgClass) f.get(activity);
		return ecg.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[lead];
	}

	private String text(EcgDetailsActivity activity, String id) {
		return ((TextView) activity.findViewById(Utils.getIdByName(context, id, "id"))).getText().toString();
	}

	@Test
	public void storedMeasurementOpensFromTheHistoryList() throws Exception {
		// a recording from the E100, saved as HeartElecActivity saves it
		byte[] samples = new byte[500];
		for (int i = 0; i < samples.length; i++) {
			// (byte)(i * 7) wraps around, so many samples are negative: i = 20 gives 140, which is
			// stored as -116.
			samples[i] = (byte) (i * 7);
		}
		LocalHeartElec msg = new LocalHeartElec();
		msg.setServiceNo("S1");
		msg.setUserSeq(7);
		msg.setId("2026-12-17 10:00:00");
		msg.setHeartRate(75);
		msg.setDeviceType("E100");
		msg.setHeartDrawPro(new Gson().toJson(EcgFactory.getEcgInstance("E100").getDataPro(), EcgDataProFactory.class));
		msg.setDataTypes(1);
		msg.setTempecgtotal(samples);
		msg.setSend_statu((byte) 1);
		msg.setIfTranslation("1");
		LocalHeartElecTable.getInstance(context).save(msg);

		HeartHistoryRecordActivity history = Robolectric.buildActivity(HeartHistoryRecordActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(Utils.getIdByName(context, "hwyl_heart_history", "id"));
		int first = list.getHeaderViewsCount();
		// Exactly one row besides any header views: the record saved above.
		assertEquals(first + 1, list.getAdapter().getCount());
		list.getAdapter().getView(first, null, list)
				.findViewById(Utils.getIdByName(context, "hwyl_heartHistoryRelativeLayout", "id")).performClick();

		// Clicking the row must start EcgDetailsActivity; that intent is then used to build the
		// details screen.
		Intent started = shadowOf(history).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(EcgDetailsActivity.class.getName(), started.getComponent().getClassName());

		EcgDetailsActivity details = Robolectric.buildActivity(EcgDetailsActivity.class, started).setup().get();
		assertFalse(details.isFinishing());
		// Rate and time come from the stored record.
		assertEquals("75", text(details, "hwyl_HeartRate_text"));
		assertEquals("2026-12-17 10:00:00", text(details, "hwyl_HeartTime_text"));
		Button request = (Button) details.findViewById(Utils.getIdByName(context, "hwyl_Btn_request_id", "id"));
		// The request button is disabled for this record, which was saved with ifTranslation "1".
		assertFalse(request.isEnabled());

		// single lead I: each byte shown as its unsigned value
		int[] lead = displayed(details, 0);
		for (int i = 0; i < samples.length; i++) {
			// & 0xff gives the unsigned value, so the stored -116 must be shown as 140.
			assertEquals("sample " + i, samples[i] & 0xff, lead[i]);
		}
	}

	/** the extras HeartElecActivity hands on after a two-lead recording, without the samples */
	private Intent twoLeadRecording() {
		// Builds the drawing properties passed as JSON: 250 samples per second, 2 bytes per sample
		// and 2 leads.
		EcgDataProFactory pro = new EcgDataProFactory();
		pro.setSampleRate(250);
		pro.setDataBytes((byte) 2);
		pro.setLeadsCount((byte) 2);
		byte[] dictionary = new byte[19];
		java.util.Arrays.fill(dictionary, (byte) 19);
		dictionary[0] = 0;
		dictionary[1] = 1;
		pro.setLeadDictionary(dictionary);
		pro.setSaveDataOrder(new byte[] { 0, 1, 2, 3 });
		pro.setInterval(1);
		pro.setAdcMaxSampleVal(65535);
		pro.setAdcRefVolVal(3300);
		pro.setHwGain(1000);
		pro.setSwGain(1);

		Bundle extras = new Bundle();
		// The properties travel as a JSON string under the same key the screen reads them from;
		// the rate and time are plain strings.
		extras.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", new Gson().toJson(pro));
		extras.putString("heartRate", "120");
		extras.putString("recordTime", "2026-12-17 11:00:00");
		extras.putString("ifTranslation", "0");
		return new Intent(context, EcgDetailsActivity.class).putExtras(extras);
	}

	@Test
	public void twoLeadInterleavedSamplesAreSplitPerLead() throws Exception {
		// I and II alternate: I rises from -32768, II falls from 32767
		short[] samples = new short[600];
		for (int i = 0; i < 300; i++) {
			samples[2 * i] = (short) (-32768 + i * 100);
			samples[2 * i + 1] = (short) (32767 - i * 100);
		}
		// The short array is added under the data key; the properties say that each sample takes 2
		// bytes.
		Intent intent = twoLeadRecording().putExtra("Requst.Draw.EcgGraph.Key.Ecg.Data", samples);

		EcgDetailsActivity details = Robolectric.buildActivity(EcgDetailsActivity.class, intent).setup().get();
		assertEquals("120", text(details, "hwyl_HeartRate_text"));
		int[] leadI = displayed(details, 0);
		int[] leadII = displayed(details, 1);
		for (int i = 0; i < 300; i++) {
			// Each signed 16-bit sample is shown with 32768 added: -32768 shows as 0 and 32767 as
			// 65535, which gives the expected i*100 and 65535 - i*100.
			assertEquals(i * 100, leadI[i]);
			assertEquals(65535 - i * 100, leadII[i]);
		}
	}

	@Test
	public void aRecordWithoutSamplesAsksToLeaveAndCanBeSetAside() throws Exception {
		// No data extra at all, only the properties, the rate, the time and the flag.
		ActivityController<EcgDetailsActivity> screen = Robolectric.buildActivity(EcgDetailsActivity.class, twoLeadRecording()).setup();
		// With no samples, the screen asks whether to quit ("ECG data not found, quit?").
		assertEquals("没找到ECG数据，是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pausing, stopping and saving state while that dialog is showing must not throw; the test
		// passes once these calls complete.
		screen.pause().stop().saveInstanceState(new Bundle());
	}

	@Test
	public void leavingTheScreenEndsTheThreadThatADragStarted() throws Exception {
		// All-zero samples are enough here; only the drag matters.
		short[] samples = new short[600];
		ActivityController<EcgDetailsActivity> screen = Robolectric.buildActivity(EcgDetailsActivity.class,
				twoLeadRecording().putExtra("Requst.Draw.EcgGraph.Key.Ecg.Data", samples)).setup();
		EcgDetailsActivity details = screen.get();
		// A press at x = 300 followed by a move to x = 100, 200 pixels to the left, is what starts
		// the thread read below.
		details.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		details.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		Field f = EcgDetailsActivity.class.getDeclaredField("mTimerThread");
		f.setAccessible(true);
		Thread timer = (Thread) f.get(details);
		// The drag leaves mTimerThread running.
		assertTrue(timer.isAlive());

		screen.pause().stop().destroy();
		// Waits up to 2 s for the thread to end after destroy.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}
}
