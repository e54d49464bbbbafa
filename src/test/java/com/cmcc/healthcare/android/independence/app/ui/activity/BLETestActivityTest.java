/*
 * Walks BLETestActivity's buttons in order against StandInBleDevice, served through
 * StandInDevice.ShadowGatt. The steps are: open the adapter, scan until the address shows, stop,
 * connect by typed address, read services and disconnect. Each step waits for the text or toast
 * the screen reports before the next click. Connecting and reading need the adapter and connection
 * that the earlier steps set up.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Base64;
import android.widget.EditText;

import java.util.UUID;

import com.cmcc.healthcare.android.independence.app.bluetooth.BluetoothLeUtil;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import com.cmcc.healthcare.android.independences.R;

/** Bluetooth test screen: open, scan, connect, read and disconnect a stand-in LE device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInDevice.ShadowGatt.class)
public class BLETestActivityTest {

    /** a plain LE device: the battery service (level 90) and the device information service (model "SB-2") */
    static class StandInBleDevice extends StandInDevice {
        static final String ADDRESS = "00:11:22:AA:BB:CC";
        static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
        static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

        StandInBleDevice() {
            super(ADDRESS, "Stand-in BLE");
            // Read-only characteristics with fixed values: the single byte 90 for the battery
            // level and the bytes of "SB-2" for the model.
            add(service(BATTERY), UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{90});
            add(service(DEVICE_INFO), UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ).setValue("SB-2".getBytes());
        }

        @Override
        protected void written(BluetoothGattCharacteristic c, byte[] value) {
        }
    }

    private StandInBleDevice device;

    @Before
    public void setUp() throws Exception {
        // BluetoothLeUtil keeps the adapter and connection in statics: a new start of the app has none
        for (String name : new String[]{"mBluetoothAdapter", "mBluetoothGatt", "mBluetoothDeviceAddress"}) {
            Field f = BluetoothLeUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            // setAccessible lets the reflective set reach the fields even if they are not public.
            f.set(null, null);
        }
        device = new StandInBleDevice();
    }

    @After
    public void tearDown() {
        device.powerOff();
    }

    @Test
    public void openScanConnectReadDisconnect() {
        BLETestActivity screen = Robolectric.buildActivity(BLETestActivity.class).setup().get();
        EditText result = screen.findViewById(R.id.ble_result);
        screen.findViewById(R.id.ble_open).performClick();
        Me.await(() -> "开启蓝牙成功".equals(result.getText().toString()));

        screen.findViewById(R.id.ble_scan).performClick();
        Me.await(() -> result.getText().toString().contains(StandInBleDevice.ADDRESS));
        screen.findViewById(R.id.ble_scan_stop).performClick();
        Me.awaitToast("停止扫描成功");

        screen.findViewById(R.id.ble_connect).performClick();
        // Connecting before an address is typed is refused with a toast.
        assertEquals("请输入要连接的设备地址", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.ble_address)).setText(StandInBleDevice.ADDRESS);
        screen.findViewById(R.id.ble_connect).performClick();
        Me.awaitToast("设备连接成功");

        // 服务发现之后读到设备的服务和特征值
        Me.await(() -> {
            // A read can come before service discovery has finished, so the outer await clicks
            // read again until the battery service is listed; the inner await waits for each
            // read's output, which starts with "[".
            screen.findViewById(R.id.ble_read_data).performClick();
            Me.await(() -> result.getText().toString().startsWith("["));
            return result.getText().toString().contains(StandInBleDevice.BATTERY.toString());
        });
        String read = result.getText().toString();
        assertTrue(read, read.contains(StandInBleDevice.DEVICE_INFO.toString()));
        // Values are shown Base64-encoded without line breaks, so the model is checked in that
        // form.
        assertTrue(read, read.contains(Base64.encodeToString("SB-2".getBytes(), Base64.NO_WRAP)));

        screen.findViewById(R.id.ble_disconnect).performClick();
        Me.awaitToast("设备断开连接成功");
    }
}
