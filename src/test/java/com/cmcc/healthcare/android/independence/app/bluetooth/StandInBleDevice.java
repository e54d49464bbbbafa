package com.cmcc.healthcare.android.independence.app.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * A plain stand-in Bluetooth LE device (a device stand-in for the tests): it advertises its name,
 * accepts a GATT connection and offers the battery service (level 90) and the device information
 * service (model name) for discovery, so that BluetoothLeUtil finds, connects and lists it. Like a
 * radio it answers from its own thread, a little after each request.
 */
public class StandInBleDevice {
    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final List<BluetoothGattService> services = new ArrayList<>();

    public StandInBleDevice(BluetoothAdapter adapter) {
        this.adapter = adapter;
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Stand-in BLE");
        services.add(service(BATTERY, "00002a19-0000-1000-8000-00805f9b34fb", new byte[]{90}));
        services.add(service(DEVICE_INFO, "00002a24-0000-1000-8000-00805f9b34fb", "SB-2".getBytes()));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    public void powerOff() {
        radio.shutdownNow();
    }

    private void advertise() {
        byte[] name = "Stand-in BLE".getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            scan.onLeScan(device, -55, record);
    }

    private void accept(BluetoothGatt gatt) {
        for (BluetoothGattService s : services)
            shadowOf(gatt).addDiscoverableService(s);
        radio.schedule(() -> shadowOf(gatt).notifyConnection(ADDRESS), 30, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattService service(UUID uuid, String characteristic, byte[] value) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(characteristic),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        s.addCharacteristic(c);
        return s;
    }
}
