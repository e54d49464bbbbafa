/*
 * Resets the app's static Bluetooth state, opens H5Activity on a measurement page and finds its
 * WebView. It then sends page calls to JSAPIPlugin through JSAPIPluginTest's helpers, and checks
 * both the text answers and the javascript: URLs the app loads into the WebView. Each simulated
 * device is registered through near() so that tearDown powers it off. A meter's sent list holds
 * its measurements, which awaitDeviceData matches as hex against the page's parseDeviceData call.
 * Device callbacks come from the devices' own threads, so tests poll or advance the main looper
 * rather than expecting immediate answers.
 */
package com.cmcc.healthcare.android.independence.app.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.cmcc.healthcare.android.independence.app.bluetooth.BluetoothLeUtil;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;
import com.dalnonor.ble.lib.StandInEcgRecorder;
import com.galvevio.bluetooth.le.DeviceControl;
import com.galvevio.bluetooth.le.DeviceScan;
import com.galvevio.bluetooth.le.StandInMeter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/** A web page's Bluetooth LE calls (cordova.exec → JSAPIPlugin), made as the page makes them, against stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowGatt.class)
public class BlePageCallsTest {

    private final List<StandInDevice> devices = new ArrayList<>();
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // the app's Bluetooth state as a new start has it
        for (String field : new String[] {"instance", "mHandler", "mBluetoothGatt", "mBluetoothAdapter"}) {
            for (Class<?> c : new Class<?>[] {DeviceScan.class, DeviceControl.class, BluetoothLeUtil.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(field) && Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("h5_url", "http://portal.example/h5/partner/measure.html").putExtra("h5_title", "测量");
        // setup() runs the activity through to resumed. The WebView is the view it holds under id
        // 100.
        web = (WebView) Robolectric.buildActivity(H5Activity.class, intent).setup().get().findViewById(100);
    }

    @After
    public void tearDown() {
        // Shuts down each device's radio executor, ending its advertising and any pending replies,
        // so devices from one test do not show up in the next test's scans.
        for (StandInDevice d : devices) {
            d.powerOff();
        }
    }

    private <T extends StandInDevice> T near(T device) {
        devices.add(device);
        return device;
    }

    /** cordova.exec(success, error, "JSAPIPlugin", action, args) from the page; the page's answer: "ok:" or "error:" and the message */
    private String call(String action, Object... args) throws Exception {
        return JSAPIPluginTest.answer(web, JSAPIPluginTest.exec(web, action, args));
    }

    /** waits for the app to hand the page parseDeviceData(json) holding the meter's n-th measurement */
    private void awaitDeviceData(StandInMeter meter, int n) {
        // True only once the meter has sent at least n + 1 measurements and the page's last loaded
        // URL is a parseDeviceData call containing the hex of the n-th one; for example, n = 1
        // waits for the second measurement.
        Me.await(() -> meter.sent.size() > n && String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("javascript:parseDeviceData('") && shadowOf(web).getLastLoadedUrl().contains(hex(meter.sent.get(n))));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xff prints each byte as unsigned, so -1 gives "ff" rather than
            // "ffffffff".
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    @Test
    public void eachMeterMeasuresAndItsReadingReachesThePage() throws Exception {
        // One list of measurements per entry in types, in the same order. The xueya meter has two
        // because the test asks it for a second measurement.
        double[][][] readings = {{{36.8}}, {{5.6}}, {{128, 82, 71}, {121, 79, 66}}, {{97, 74}}};
        String[] types = {"tiwen", "xuetang", "xueya", "xueyang"};
        for (int i = 0; i < types.length; i++) {
            // The index i becomes the last digit of the address, giving each meter its own
            // address.
            StandInMeter meter = near(new StandInMeter("A0:E6:F8:00:00:0" + i, types[i], readings[i]));
            String mac = meter.device.getAddress();
            assertEquals("ok:{\"status\":1000}", call("measureDataFromBLEAddress", mac, types[i]));
            awaitDeviceData(meter, 0);
            String value = hex(meter.sent.get(0));
            // substring(3) drops the "ok:" prefix before the JSON is parsed.
            JSONObject data = new JSONObject(call("getBleData").substring(3));
            assertEquals(200, data.getInt("status"));
            assertEquals(types[i], data.getJSONObject("data").getString("type"));
            assertEquals(mac, data.getJSONObject("data").getString("mac"));
            assertEquals(value, data.getJSONObject("data").getString("value"));
            if (types[i].equals("xueya")) { // the page asks the pressure meter for another measurement
                assertEquals("ok:{\"status\":1000}", call("sendCommandToXueya", "true"));
                awaitDeviceData(meter, 1);
            }
            assertEquals("ok:{\"status\":1000}", call("closeBle"));
            // After closeBle the stored reading is gone, and getBleData answers with status 300
            // instead of 200.
            assertEquals(300, new JSONObject(call("getBleData").substring(3)).getInt("status"));
        }
    }

    @Test
    public void measureByTypeScansForAMeterOfThatType() throws Exception {
        // A tiwen meter is also in reach, so the scan has to pick the xuetang meter by its type.
        near(new StandInMeter("A0:E6:F8:00:03:00", "tiwen", new double[] {36.6}));
        StandInMeter meter = near(new StandInMeter("A0:E6:F8:00:03:01", "xuetang", new double[] {6.1}));
        assertEquals("ok:{\"status\":1000}", call("measureDataFromBLE", "xuetang"));
        awaitDeviceData(meter, 0);
        assertEquals(meter.device.getAddress(), new JSONObject(call("getBleData").substring(3)).getJSONObject("data").getString("mac"));
        assertEquals("ok:{\"status\":1000}", call("closeBle"));
        // no oximeter in reach: when the scan ends the page hears what a failed measurement gives
        assertEquals("ok:{\"status\":1000}", call("measureDataFromBLE", "xueyang"));
        // Ten seconds of looper time let the scan for the absent type run out, after which the
        // page receives status 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("javascript:parseDeviceData('{\"status\":0}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bluetoothCallsAnswerThePageInJson() throws Exception {
        StandInMeter thermometer = near(new StandInMeter("A0:E6:F8:00:01:00", "tiwen", new double[] {37.1}));
        String mac = thermometer.device.getAddress();
        assertEquals("ok:开启蓝牙成功", call("openBLEDevice"));
        JSONArray found = new JSONArray(call("startScanBLEDevice").substring(3));
        assertEquals(mac, found.getJSONObject(0).getString("address"));
        assertEquals("ok:停止扫描成功", call("stopScanBLEDevice"));
        // An empty second argument is refused with an error answer.
        assertEquals("error:请输入必要的参数", call("connectBLEDevice", mac, ""));
        assertEquals("ok:设备连接成功", call("connectBLEDevice", mac, "1"));
        JSONArray services = new JSONArray();
        // Polls up to 300 times at 100 ms, about 30 s in all, because getDataFromBLE answers an
        // empty array until its services are available.
        for (int i = 0; i < 300 && services.length() == 0; i++) { // read once the services are discovered
            services = new JSONArray(call("getDataFromBLE", mac, "1").substring(3));
            Thread.sleep(100);
        }
        JSONObject service = services.getJSONObject(0);
        assertEquals("00001809-0000-1000-8000-00805f9b34fb", service.getString("mUuid"));
        JSONObject temperature = service.getJSONArray("bLECharacteristics").getJSONObject(0);
        assertEquals("00002a1c-0000-1000-8000-00805f9b34fb", temperature.getString("mUuid"));
        // The temperature characteristic's first descriptor is the client configuration descriptor
        // that StandInDevice.add gives every notifying or indicating characteristic.
        assertEquals(StandInDevice.CCC.toString(), temperature.getJSONArray("bleDescriptorList").getJSONObject(0).getString("mUuid"));
        assertEquals("ok:设备断开连接成功", call("disconnectBLEDevice", mac, "1"));
        assertEquals("ok:关闭蓝牙成功", call("closeBLEDevice"));
        // After closeBLEDevice, the same connect that succeeded earlier fails.
        assertEquals("error:设备连接失败", call("connectBLEDevice", mac, "1"));
    }

    @Test
    public void aKnownDeviceIsConnectedWithoutAScan() throws Exception {
        // Unlike the previous test, no startScanBLEDevice comes before connectBLEDevice, so the
        // address alone has to reach the device.
        String mac = near(new StandInMeter("A0:E6:F8:00:02:00", "xueyang", new double[] {98, 70})).device.getAddress();
        assertEquals("ok:开启蓝牙成功", call("openBLEDevice"));
        assertEquals("ok:设备连接成功", call("connectBLEDevice", mac, "1"));
        JSONArray services = new JSONArray();
        for (int i = 0; i < 300 && services.length() == 0; i++) {
            services = new JSONArray(call("getDataFromBLE", mac, "1").substring(3));
            Thread.sleep(100);
        }
        assertEquals("00001822-0000-1000-8000-00805f9b34fb", services.getJSONObject(0).getString("mUuid"));
    }

    @Test
    public void startMeasureAnswersThePageWithTheRecording() throws Exception {
        StandInEcgRecorder recorder = near(new StandInEcgRecorder(66));
        String answer = call("startMeasure");
        assertTrue(answer, answer.startsWith("ok:心电数据："));
        JSONObject got = new JSONObject(answer.substring("ok:心电数据：".length()));
        assertEquals(StandInEcgRecorder.ADDRESS, got.getString("mac"));
        String[] ecg = got.getString("ecgdata").split(",");
        // The answer must list 4800 comma-separated samples, the last of which equals the
        // recorder's sample at index 4799.
        assertEquals(4800, ecg.length);
        assertEquals(recorder.samples[4799], Integer.parseInt(ecg[4799]));
    }
}
