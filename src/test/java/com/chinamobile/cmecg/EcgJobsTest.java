/*
 * Robolectric tests that walk through the ECG screens the way a user does: authorisation and
 * sign-in, a measurement from a paired recorder, sending unsent records, the history sync and its
 * chart, and a doctor's reading delivered by push. Each test starts a PortalServer, reads its
 * state through EcgCloud, and points the app's host setting at it, so the app's own requests and
 * the helpers' requests reach the same server. tearDown closes the Bluetooth server and stops the
 * PortalServer. Helpers build server state (portal login, ECG registration, uploads from another
 * phone) and local state (saved records), then follow each started screen with next().
 */
package com.chinamobile.cmecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.chart.HeartChartView;
import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.db.DataBaseManager;
import com.chinamobile.cmecg.db.DiseaseTable;
import com.chinamobile.cmecg.db.HeartRecordPoTable;
import com.chinamobile.cmecg.db.LocalHeartElec;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.net.HttpUtils;
import com.chinamobile.cmecg.utils.Base64;
import com.chinamobile.cmecg.utils.Utils;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.SecondLevelPageSlowActivityNew;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independences.R;
import com.google.gson.Gson;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.product.core.EcgFactory;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import portal.EcgCloud;
import portal.PortalServer;
import recorder.EcgRecorder;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * The ECG jobs as a user goes through them, from the health-services item "医百分" or from
 * EcgCtronller.openECGView that it calls, against the stand-in server and the stand-in recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

	/**
	 * Serves both the portal login paths and /api/mCloud; cloud exposes its users and records maps
	 * for the assertions.
	 */
	private PortalServer server;
	private EcgCloud cloud;
	private Application app;
	/** the screen the ECG part is opened from */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		Me.newStart(DataBaseManager.class, LocalHeartElecTable.class, HeartRecordPoTable.class, DiseaseTable.class);
		app = RuntimeEnvironment.getApplication();
		DataBaseManager.getInstance(app).addTable(LocalHeartElecTable.getInstance(app)); // the phone's store, as openECGView makes it
		DataBaseManager.getInstance(app).onLoad();
		server = PortalServer.start();
		cloud = EcgCloud.of(server);
		// Stores this server's base address as the host setting, so requests the app makes during
		// the test reach it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SharedPreferencesKeys.HOST_URL, server.base()).commit();
		// A plain Activity that openECGView is called from; screens started from it are read with
		// next(home, ...).
		home = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Closes any Bluetooth server a measuring test opened before the HTTP server stops, so the
		// next test starts without it.
		HEBluetoothManager.Close_Bluetooth_Server();
		server.stop();
	}

	// ---- sign-in and authorisation ----

	@Test
	public void unknownUserAgreesIsRegisteredAndNextTimeSignsStraightIn() throws Exception {
		// A portal login followed by the exchange of the ticket for session data, in the form the
		// services item passes to the ECG part.
		String session = portalSession("13900000001");
		EcgCtronller.getEcgCtroller().openECGView(home, "13900000001", session, "180", "70");
		// With no ECG account for this phone, openECGView starts the authorisation screen.
		EcgUserAuthActivity auth = Robolectric.buildActivity(EcgUserAuthActivity.class, next(home, EcgUserAuthActivity.class)).setup().get();

		// Agreeing must create the ECG account, start the main ECG screen from home and close the
		// authorisation.
		button(auth, "hwyl_auth_agree").performClick();
		Intent started = next(home, HeartElecActivity.class);
		assertTrue(auth.isFinishing());
		JSONObject user = cloud.users.get("13900000001");
		// The account's member name is the portal nickname set in portalLogin, and the height is
		// the one passed to openECGView.
		assertEquals("张三", user.getString("memberName"));
		assertEquals("180", user.getString("height"));
		// The controller keeps the service number that the cloud assigned.
		assertEquals(user.getString("serviceNo"), EcgCtronller.getEcgCtroller().serviceNo);
		Robolectric.buildActivity(HeartElecActivity.class, started).setup();

		// Clearing serviceNo makes the second open look the account up again instead of reusing
		// the value held in memory.
		EcgCtronller.getEcgCtroller().serviceNo = "";
		EcgCtronller.getEcgCtroller().openECGView(home, "13900000001", session, "180", "70");
		// An existing account goes straight to the main screen, with no authorisation step.
		next(home, HeartElecActivity.class);
		assertEquals(user.getString("serviceNo"), EcgCtronller.getEcgCtroller().serviceNo);
	}

	@Test
	public void healthServicesItemOpensTheEcgPartForTheSignedInUser() throws Exception {
		// The phone is registered with the ECG cloud and signed in to the portal before the
		// services screen opens.
		register("13900000008");
		JSONObject ticket = portalLogin("13900000008");
		AppContext appContext = (AppContext) app;
		appContext.setUserLoginStatus(true);
		appContext.setUserTel("13900000008");
		JSONObject item = new JSONObject();
		item.put("appName", "医百分");
		item.put("appType", "app");
		item.put("appLevel", "5");
		JSONObject cached = new JSONObject();
		cached.put("data", java.util.Collections.singletonList(item));
		// The ticket and its expiry, and a cached services list that holds only this item under
		// "xin_xue_guan", are written to the app's preferences before the services screen is
		// built.
		appContext.preferences.edit().putString("TICKET_DATA", ticket.getString("ticketData"))
				.putString("TICKET_DATA_TIME", ticket.getString("expiryTime")).putString("xin_xue_guan", cached.toJSONString()).commit();
		// Assuming the disclaimer was accepted earlier means the row click does not stop at it.
		SharedPreferencesUtil.setPrefString("yibaifen", "true"); // the disclaimer accepted before

		SecondLevelPageSlowActivityNew services = Robolectric.buildActivity(SecondLevelPageSlowActivityNew.class,
				new Intent().putExtra("second_level_page_menu_type", "man_bing_guan_li")).setup().get();
		ListView list = (ListView) services.findViewById(R.id.second_level_page_list);
		View row = null;
		// Scans the adapter's rows for the one whose name matches the item's name.
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if ("医百分".contentEquals(((TextView) v.findViewById(R.id.second_level_page_name)).getText())) {
				row = v;
			}
		}
		// Clicking that row must open the main ECG screen directly for the signed-in phone.
		row.findViewById(R.id.second_level_page_root).performClick();
		next(services, HeartElecActivity.class);
		assertEquals(cloud.users.get("13900000008").getString("serviceNo"), EcgCtronller.getEcgCtroller().serviceNo);
	}

	@Test
	public void unknownUserRefusesAndTheAuthorisationCloses() throws Exception {
		EcgCtronller.getEcgCtroller().openECGView(home, "13900000002", portalSession("13900000002"), "180", "70");
		EcgUserAuthActivity auth = Robolectric.buildActivity(EcgUserAuthActivity.class, next(home, EcgUserAuthActivity.class)).setup().get();

		// Refusing closes the screen, starts nothing from home and creates no ECG account.
		button(auth, "hwyl_auth_reject").performClick();
		assertTrue(auth.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(cloud.users.isEmpty());
	}

	@Test
	public void loginTestScreenStartedByIntentSignsInTheTypedPhone() throws Exception {
		register("13900000009");
		// The screen is started by a plain intent with no extras; the phone number is typed into
		// its field.
		LoginTestActivity login = Robolectric.buildActivity(LoginTestActivity.class, new Intent(app, LoginTestActivity.class)).setup().get();
		((TextView) login.findViewById(R.id.hwyl_phone)).setText("13900000009");
		button(login, "ecg_login").performClick();
		next(login, HeartElecActivity.class);
		// Signing in with the typed phone sets the controller's service number to that account's.
		assertEquals(cloud.users.get("13900000009").getString("serviceNo"), EcgCtronller.getEcgCtroller().serviceNo);
	}

	// ---- measuring ----

	@Test
	public void measurementFromTheRecorderIsSavedShownAndUploaded() throws Exception {
		// Pairs an EcgRecorder under a device name and a Bluetooth address so the device list can
		// find it.
		EcgRecorder recorder = EcgRecorder.pair("finltop E100", "00:11:22:33:44:55");
		HeartElecActivity heart = signedIn("13900000003");

		// The connect button opens DeviceListActivity for a result.
		heart.findViewById(id("hwyl_ConnectButton")).performClick();
		Intent pick = next(heart, DeviceListActivity.class);
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		// The device list sets RESULT_OK itself once it finds the paired recorder, and stores the
		// recorder's device class type in HEBluetoothManager.BtDeviceClassType.
		assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
		assertEquals("E100", HEBluetoothManager.BtDeviceClassType);
		// The result is passed back to the main screen by hand, because the two activities are
		// built separately.
		shadowOf(heart).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// A progress dialog must be showing before the recorder starts sending.
		Me.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

		// 12 s at 250 Hz; the recorder's heart rate per frame, above 127 on purpose
		byte[] samples = samples(3000);
		// Six 140s and six 150s average exactly 1740 / 12 = 145, the rate expected below; that
		// average only comes out when each rate is read as a value above 127.
		int[] rates = { 140, 150, 140, 150, 140, 150, 140, 150, 140, 150, 140, 150 };
		recorder.measure(rates, samples);
		// saved and shown 4 s after the last frame, while the screen keeps running
		Me.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(heart).getNextStartedActivity());
		// Advancing the main looper's clock by 4 s runs the delayed work, after which the details
		// screen must have been started.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent shown = next(heart, EcgDetailsActivity.class);
		assertNull(recorder.error);
		// 14 acknowledgements, the 12 frames plus two more, and no error reported by the recorder.
		assertEquals(rates.length + 2, recorder.acknowledged);

		assertEquals("145", shown.getStringExtra("heartRate"));
		// The intent carries the raw bytes exactly as recorded.
		assertArrayEquals(samples, shown.getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data"));
		List<LocalHeartElec> saved = LocalHeartElecTable.getInstance(app).readLocalHeartElec(EcgCtronller.getEcgCtroller().serviceNo);
		// Exactly one local record, holding the average rate and the same samples.
		assertEquals(1, saved.size());
		assertEquals(145, saved.get(0).getHeartRate());
		assertArrayEquals(samples, saved.get(0).getTempecgtotal());
		EcgDetailsActivity details = Robolectric.buildActivity(EcgDetailsActivity.class, shown).setup().get();
		// At 145 the diagnosis text contains "心率偏高" (heart rate high).
		assertTrue(text(details, "hwyl_Text_diagRead").contains("心率偏高"));

		// The send status becomes 1 once the cloud accepts the upload.
		Me.await(() -> LocalHeartElecTable.getInstance(app).readLocalHeartElec(EcgCtronller.getEcgCtroller().serviceNo).get(0).getSend_statu() == 1);
		JSONObject record = cloud.records.values().iterator().next();
		// The cloud record holds the same bytes, the rate and the same diagnosis text.
		assertArrayEquals(samples, record.getBytes("data"));
		assertEquals("145", record.getString("heartRate"));
		assertTrue(record.getString("diagnosis").contains("心率偏高"));
	}

	// ---- upload ----

	@Test
	public void unsentRecordsGoWhenTheNetworkReturnsAndOnlyAcceptedOnesCountAsSent() throws Exception {
		signedIn("13900000004");
		String serviceNo = EcgCtronller.getEcgCtroller().serviceNo;
		byte[] samples = samples(1000);
		// Status 2 marks a record as not yet sent; the test expects 1 once the cloud has accepted
		// it.
		save(serviceNo, "2026-12-01 08:00:00", 72, samples, (byte) 2);
		save(serviceNo, "2026-12-01 09:00:00", 80, new byte[0], (byte) 2); // nothing recorded: the cloud refuses it

		// The connectivity broadcast is what triggers sending the unsent records.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Me.await(() -> status(serviceNo, "2026-12-01 08:00:00") == 1);
		// After another 300 ms the refused record still has status 2, and only the accepted record
		// reached the cloud.
		idle(300);
		assertEquals(2, status(serviceNo, "2026-12-01 09:00:00"));
		assertEquals(1, cloud.records.size());
		assertArrayEquals(samples, cloud.records.values().iterator().next().getBytes("data"));
	}

	// ---- history ----

	@Test
	public void historyIsSyncedByDateChartedAndAPointNotStoredIsDownloaded() throws Exception {
		register("13900000005");
		JSONObject u = cloud.users.get("13900000005");
		byte[] samples = samples(1500);
		// Two measurements are uploaded straight to the cloud, so the phone has neither of them
		// stored.
		upload(u, "2026-11-30 07:30:00", 130, samples);
		upload(u, "2026-12-02 21:00:00", 66, samples(1000));

		HeartElecActivity heart = signedIn("13900000005");
		ListView rows = (ListView) heart.findViewById(id("hwyl_HeartListView"));
		// The first sync fills the main list with both records.
		Me.await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2);
		View newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		// The first row after the headers is the newer record, rate 66, so the list is newest
		// first.
		assertEquals("66", ((TextView) newest.findViewById(id("hwyl_tv_ecg"))).getText().toString());

		heart.findViewById(id("hwyl_btnHearthistory")).performClick();
		HeartHistoryRecordActivity history = Robolectric.buildActivity(HeartHistoryRecordActivity.class, next(heart, HeartHistoryRecordActivity.class)).setup().get();
		ListView list = (ListView) history.findViewById(id("hwyl_heart_history"));
		// The history list shows the same two records.
		assertEquals(list.getHeaderViewsCount() + 2, list.getAdapter().getCount());
		// the chart's point of the older record, tapped: its popup, and the record from there
		PopupWindow popup = point(history, "2026-11-30 07:30:00");
		assertEquals("130", text(popup, "hwyl_tv_ecg"));
		// Opening the point's detail starts the details screen from the history screen.
		popup.getContentView().findViewById(id("hwyl_heart_chart_detail")).performClick();

		Intent shown = next(history, EcgDetailsActivity.class);
		// The bytes in the intent equal the uploaded ones, so the record was fetched from the
		// cloud when its point was opened.
		assertArrayEquals(samples, shown.getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data"));
		assertEquals("2026-11-30 07:30:00", shown.getStringExtra("recordTime"));
		EcgDetailsActivity details = Robolectric.buildActivity(EcgDetailsActivity.class, shown).setup().get();
		assertEquals("130", text(details, "hwyl_HeartRate_text"));
	}

	@Test
	public void aPointStoredOnThePhoneOpensItsOwnRecordAndAFailedDownloadIsFetchedAgain() throws Exception {
		register("13900000010");
		JSONObject u = cloud.users.get("13900000010");
		byte[] samples = samples(1000);
		upload(u, "2026-12-04 08:00:00", 70, samples);
		// The first measurement is also saved locally with status 1; the rate-90 record exists
		// only in the cloud.
		save(u.getString("serviceNo"), "2026-12-04 08:00:00", 70, samples, (byte) 1); // measured on this phone
		upload(u, "2026-12-05 08:00:00", 90, samples(1500));
		String stored = null, other = null;
		// Finds the cloud record ids of the two measurements by their heart rates.
		for (JSONObject r : cloud.records.values()) {
			if (r.getString("heartRate").equals("70")) stored = r.getString("recordId"); else other = r.getString("recordId");
		}
		HeartElecActivity heart = signedIn("13900000010");
		ListView rows = (ListView) heart.findViewById(id("hwyl_HeartListView"));
		Me.await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2);
		heart.findViewById(id("hwyl_btnHearthistory")).performClick();
		HeartHistoryRecordActivity history = Robolectric.buildActivity(HeartHistoryRecordActivity.class, next(heart, HeartHistoryRecordActivity.class)).setup().get();

		point(history, "2026-12-04 08:00:00").getContentView().findViewById(id("hwyl_heart_chart_detail")).performClick();
		// The point stored on the phone opens with its own cloud record id.
		assertEquals(stored, next(history, EcgDetailsActivity.class).getStringExtra("recordId"));

		// the cloud cannot find the other record the first time: nothing opens, and the next tap asks again
		JSONObject record = cloud.records.remove(other);
		// With the record gone from the cloud, the tap must open nothing, checked after 300 ms.
		point(history, "2026-12-05 08:00:00").getContentView().findViewById(id("hwyl_heart_chart_detail")).performClick();
		idle(300);
		assertNull(shadowOf(history).getNextStartedActivity());
		// Once the record is back, the next tap must ask for it again instead of remembering the
		// failure.
		cloud.records.put(other, record);
		point(history, "2026-12-05 08:00:00").getContentView().findViewById(id("hwyl_heart_chart_detail")).performClick();
		Intent shown = next(history, EcgDetailsActivity.class);
		assertEquals(other, shown.getStringExtra("recordId"));
		assertEquals("90", shown.getStringExtra("heartRate"));
	}

	// ---- doctor's reading ----

	@Test
	public void readingIsAppliedForAndArrivesAsANotificationThatOpensTheRecord() throws Exception {
		register("13900000006");
		byte[] samples = samples(1000);
		upload(cloud.users.get("13900000006"), "2026-12-03 10:00:00", 75, samples);
		// The record is also stored locally with status 1, so the row on the main list opens it.
		save(cloud.users.get("13900000006").getString("serviceNo"), "2026-12-03 10:00:00", 75, samples, (byte) 1);
		HeartElecActivity heart = signedIn("13900000006");
		ListView rows = (ListView) heart.findViewById(id("hwyl_HeartListView"));
		Me.await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
		// Taps the only row, after the headers, to open its details.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(id("hwyl_heartHistoryRelativeLayout")).performClick();
		EcgDetailsActivity details = Robolectric.buildActivity(EcgDetailsActivity.class, next(heart, EcgDetailsActivity.class)).setup().get();

		Button request = (Button) details.findViewById(id("hwyl_Btn_request_id"));
		// Asking for a reading shows a confirmation dialog with an OK button.
		request.performClick();
		Me.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id("hwyl_dialog_ok_Button")) != null);
		TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(id("hwyl_message"));
		// The message must state the remaining readings, EcgCloud.ANALYSIS_TIMES.
		assertTrue(ask.getText().toString(), ask.getText().toString().contains("剩余心电判读" + EcgCloud.ANALYSIS_TIMES + "次"));
		ShadowDialog.getLatestDialog().findViewById(id("hwyl_dialog_ok_Button")).performClick();
		// After confirming, the button text changes to the "applied, wait for the doctor's
		// reading" message and the button is disabled.
		Me.await(() -> "已申请，请等待医生判读结果".contentEquals(request.getText()));
		assertFalse(request.isEnabled());
		JSONObject record = cloud.records.values().iterator().next();
		// The cloud marks the record as "1" and takes one reading from the user's remaining count.
		assertEquals("1", record.getString("ifTranslation"));
		assertEquals(EcgCloud.ANALYSIS_TIMES - 1, cloud.users.get("13900000006").getIntValue("analysisRemain"));

		// cloud.interpret gives the push text for the record's reading, which is delivered as the
		// app's push broadcast with type "1".
		String push = cloud.interpret(record.getString("recordId"), "窦性心律，心电图正常");
		app.sendBroadcast(new Intent("cmcc.health.intent.action.push.message").putExtra("type", "1").putExtra("param", push));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Me.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The notification's content intent must open EcgDetailsActivity.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(EcgDetailsActivity.class.getName(), open.getComponent().getClassName());
		EcgDetailsActivity reading = Robolectric.buildActivity(EcgDetailsActivity.class, open).setup().get();
		// The opened record shows the doctor's text and keeps the request button disabled.
		assertTrue(text(reading, "hwyl_Text_diagResult").contains("窦性心律，心电图正常"));
		assertFalse(((Button) reading.findViewById(id("hwyl_Btn_request_id"))).isEnabled());
	}

	@Test
	public void twoReadingsPushedTogetherEachOpenTheirOwnRecord() throws Exception {
		register("13900000011");
		JSONObject u = cloud.users.get("13900000011");
		upload(u, "2026-12-06 08:00:00", 72, samples(1000));
		upload(u, "2026-12-07 08:00:00", 110, samples(1000));
		signedIn("13900000011");

		// the second push comes before the first record is downloaded
		for (JSONObject r : cloud.records.values()) {
			app.sendBroadcast(new Intent("cmcc.health.intent.action.push.message").putExtra("type", "1")
					.putExtra("param", cloud.interpret(r.getString("recordId"), "心率" + r.getString("heartRate"))));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Intent> opened = new ArrayList<Intent>();
		Me.await(() -> {
			opened.clear();
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				opened.add(shadowOf(n.contentIntent).getSavedIntent());
			}
			// Holds only when the record ids across all notifications form exactly the cloud's set
			// of record ids, one notification per record.
			return opened.stream().map(i -> i.getStringExtra("recordId")).collect(Collectors.toSet()).equals(cloud.records.keySet());
		});
		for (Intent open : opened) {
			JSONObject record = cloud.records.get(open.getStringExtra("recordId"));
			// Each intent carries its own record's reading text and rate, not the other record's.
			assertEquals("心率" + record.getString("heartRate"), open.getStringExtra("diaproposedata"));
			assertEquals(record.getString("heartRate"), open.getStringExtra("heartRate"));
			// recordTime is the record's measurement time in milliseconds, formatted as yyyy-MM-dd
			// HH:mm:ss in the default time zone.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getLongValue("measurementTime")), open.getStringExtra("recordTime"));
		}
	}

	// ---- helpers ----

	private int id(String name) {
		// Looks up a view id from its resource name.
		return Utils.getIdByName(app, name, "id");
	}

	private String text(PopupWindow p, String name) {
		return ((TextView) p.getContentView().findViewById(id(name))).getText().toString();
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(Utils.getIdByName(a, name, "id"))).getText().toString();
	}

	/** the history chart's point of the record measured at that time, tapped: its popup */
	private PopupWindow point(HeartHistoryRecordActivity history, String time) {
		// Draws the chart once onto a bitmap of its own size, then scans every pixel, column by
		// column, for a position that holds a record.
		HeartChartView chart = (HeartChartView) history.findViewById(id("hwyl_hcv"));
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		PopupWindow popup = null;
		for (int x = 0; popup == null && x < chart.getWidth(); x++) {
			for (int y = 0; popup == null && y < chart.getHeight(); y++) {
				if (chart.getLineChart().getPositionRecord(x, y) != null) {
					// An ACTION_UP at that position opens the point's popup.
					chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
					popup = shadowOf(app).getLatestPopupWindow();
					// A popup for another record is dropped: x moves on by 5 while the y scan
					// continues. If no point has that time, null is returned.
					if (!text(popup, "hwyl_heart_chart_date").equals(time)) {
						popup = null;
						x += 5;
					}
				}
			}
		}
		return popup;
	}

	/** the button showing that string */
	private static View button(Activity a, String string) {
		// Takes the text of the named string resource, then keeps only a view whose text equals
		// it, because findViewsWithText also returns views whose text merely contains it.
		String text = a.getString(Utils.getIdByName(a, string, "string"));
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void idle(int ms) throws InterruptedException {
		// Runs ms/10 rounds of due main-looper tasks with a 10 ms sleep after each: idle(300) is
		// 30 rounds, about 300 ms, giving background work time to post back.
		for (int i = 0; i < ms / 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** the next screen the activity starts, which must be of that class */
	private static Intent next(Activity from, Class<?> screen) throws InterruptedException {
		final Intent[] started = new Intent[1];
		// Keeps the next started intent; the class check fails the test if a different screen was
		// started.
		Me.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** a heart-like trace: a spike every 200 samples on a slow wave */
	private static byte[] samples(int n) {
		byte[] s = new byte[n];
		for (int i = 0; i < n; i++) {
			// The first six samples of every 200 are 218, the rest 128 plus a sine of amplitude
			// 10, i.e. 118 to 138: i = 0 gives 218, stored as byte -38, and i = 6 gives 128 +
			// (int) 2.95 = 130.
			s[i] = (byte) (128 + (i % 200 < 6 ? 90 : (int) (10 * Math.sin(i / 20.0))));
		}
		return s;
	}

	/** a portal account signed in: its ticket (ticketData, expiryTime) */
	private JSONObject portalLogin(String phone) throws Exception {
		JSONObject u = new JSONObject();
		// Creates the portal account on the server with a hashed password, then signs in with that
		// hash salted with StaticField.SALT.
		u.put("userUid", "hjk" + phone);
		u.put("userNickName", "张三");
		u.put("userPreferredMobile", phone);
		u.put("userBirthday", "1980-05-06");
		u.put("userStatus", "正常");
		u.put("pwd", AuthUtl.calculateUserPassword("sha", "pw123456"));
		server.users.put("hjk" + phone, u);
		String login = HttpUtils.postByHttpClient(server.base() + "/hjk/user/verifyLogin", new BasicNameValuePair("loginName", phone),
				new BasicNameValuePair("loginPwd", AuthUtl.calculateUserPasswordWithSalt("sha", u.getString("pwd"), StaticField.SALT)),
				new BasicNameValuePair("salt", StaticField.SALT));
		// The response nests a JSON string under jsonResult, which is parsed a second time to
		// reach dataMap.
		return JSON.parseObject(JSON.parseObject(login).getString("jsonResult")).getJSONObject("dataMap");
	}

	/** the session data the health-services item hands the ECG part */
	private String portalSession(String phone) throws Exception {
		// Exchanges the login ticket for session data, naming the remote app key.
		String session = HttpUtils.postByHttpClient(server.base() + "/hjk/user/getSessionDataByTicketData",
				new BasicNameValuePair("ticketData", portalLogin(phone).getString("ticketData")), new BasicNameValuePair("remoteAppKey", "YBF"));
		return JSON.parseObject(JSON.parseObject(session).getString("jsonResult")).getString("data");
	}

	private JSONObject cloud(String service, Object info) throws Exception {
		// Every ECG cloud call goes to /api/mCloud with a service name and the info object as a
		// JSON string.
		return JSON.parseObject(HttpUtils.postByHttpClient(server.base() + "/api/mCloud", new BasicNameValuePair("service", service),
				new BasicNameValuePair("info", JSON.toJSONString(info))));
	}

	/** an ECG user registered earlier */
	private void register(String phone) throws Exception {
		JSONObject info = new JSONObject();
		info.put("phoneNo", phone);
		info.put("memberName", "李四");
		// An error code of "0" means the registration succeeded.
		assertEquals("0", cloud("USER_REGISTER_MOBILE", info).getString("errorCode"));
	}

	/** a measurement the user uploaded from another phone */
	private void upload(JSONObject user, String time, int rate, byte[] samples) throws Exception {
		JSONObject info = new JSONObject();
		info.put("serviceNo", user.getString("serviceNo"));
		info.put("userSeq", user.getIntValue("userSeq"));
		info.put("heartRate", String.valueOf(rate));
		// Samples are Base64-encoded and then URL-encoded, the same form that save() uses for
		// heartData.
		info.put("heartData", URLEncoder.encode(Base64.encode(samples), "UTF-8"));
		// The measurement time is sent as epoch milliseconds, parsed in the default time zone.
		info.put("measurementTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()));
		info.put("deviceType", "E100");
		info.put("heartDrawPro", new Gson().toJson(EcgFactory.getEcgInstance("E100").getDataPro(), EcgDataProFactory.class));
		assertEquals("0", cloud("SEND_ECG_DATA_CH", info).getString("errorCode"));
	}

	/** an ECG user registered earlier, opened the ECG part: its main screen, the first sync done */
	private HeartElecActivity signedIn(String phone) throws Exception {
		// Registers the phone first unless an earlier step already did.
		if (!cloud.users.containsKey(phone)) {
			register(phone);
		}
		// The session argument is empty; the test expects a registered phone to reach the main
		// screen anyway.
		EcgCtronller.getEcgCtroller().openECGView(home, phone, "", "175", "65");
		HeartElecActivity heart = Robolectric.buildActivity(HeartElecActivity.class, next(home, HeartElecActivity.class)).setup().get();
		// 300 ms gives the first sync time to finish before the test looks at the screen.
		idle(300);
		return heart;
	}

	/** a measurement as HeartElecActivity saves it */
	private void save(String serviceNo, String time, int rate, byte[] samples, byte sendStatus) throws Exception {
		LocalHeartElec msg = new LocalHeartElec();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(1);
		// The record id is its time string, which status() matches on.
		msg.setId(time);
		msg.setHeartRate(rate);
		msg.setGroupNo(1);
		msg.setHeartData(URLEncoder.encode(Base64.encode(samples), "UTF-8"));
		msg.setDeviceType("E100");
		msg.setDiagnoseInfo("");
		msg.setHeartDrawPro(new Gson().toJson(EcgFactory.getEcgInstance("E100").getDataPro(), EcgDataProFactory.class));
		msg.setDataTypes(1);
		msg.setTempecgtotal(samples);
		// The caller picks the send status: 1 for a record already sent, 2 for one still to send.
		msg.setSend_statu(sendStatus);
		msg.setIfTranslation("0");
		LocalHeartElecTable.getInstance(app).save(msg);
	}

	private int status(String serviceNo, String time) {
		for (LocalHeartElec r : LocalHeartElecTable.getInstance(app).readLocalHeartElec(serviceNo)) {
			if (r.getId().equals(time)) {
				return r.getSend_statu();
			}
		}
		// -1 when no local record has that time.
		return -1;
	}
}
