package com.cmcc.healthcare.android.independence.app.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for a Bluetooth LE device in the tests (the base of the stand-in ECG recorder and health
 * meters): a GATT peer on Robolectric's Bluetooth shadows. It advertises its name until a phone
 * connects, serves its GATT services, takes the phone's characteristic and descriptor writes, and
 * notifies (or indicates) only on characteristics whose client configuration descriptor the phone has
 * turned on, as a device does. Like a radio it answers from its own thread, a little after each
 * request. The phone's side is the app's own code through {@link ShadowGatt}.
 */
public abstract class StandInDevice {
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    protected final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    protected final List<BluetoothGattService> services = new CopyOnWriteArrayList<>();
    private final Set<BluetoothGattCharacteristic> subscribed = ConcurrentHashMap.newKeySet();
    private final String name;
    private final ScheduledFuture<?> advertising;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;

    protected StandInDevice(String address, String name) {
        this.name = name;
        Context app = RuntimeEnvironment.getApplication();
        // the phone: Bluetooth LE on board and switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertising = radio.scheduleWithFixedDelay(this::advertise, 100, 100, TimeUnit.MILLISECONDS);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void powerOff() {
        radio.shutdownNow();
    }

    /** A write from the phone to one of the device's characteristics. */
    protected abstract void written(BluetoothGattCharacteristic c, byte[] value);

    /** The phone turned notifications or indications of c on or off. */
    protected void subscribed(BluetoothGattCharacteristic c, boolean on) {
    }

    /** The value a read of c gets. */
    protected byte[] read(BluetoothGattCharacteristic c) {
        return c.getValue();
    }

    /** Sends value on c, if the phone has turned its notifications on. */
    protected void notify(BluetoothGattCharacteristic c, byte[] value) {
        if (connected && subscribed.contains(c)) {
            c.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        }
    }

    protected BluetoothGattService service(UUID uuid) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    /** A characteristic of s; one that notifies or indicates gets its client configuration descriptor. */
    protected BluetoothGattCharacteristic add(BluetoothGattService s, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** AD records: the complete local name (0x09), then the complete list of its 16-bit (Bluetooth SIG) services (0x03). */
    private void advertise() {
        if (gatt != null) {
            return;
        }
        byte[] n = name.getBytes();
        ByteArrayOutputStream uuids = new ByteArrayOutputStream();
        for (BluetoothGattService s : services) {
            if (s.getUuid().toString().matches("0000....-0000-1000-8000-00805f9b34fb")) {
                uuids.write((int) (s.getUuid().getMostSignificantBits() >> 32));
                uuids.write((int) (s.getUuid().getMostSignificantBits() >> 40));
            }
        }
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(n.length + 1);
        ad.write(0x09);
        ad.write(n, 0, n.length);
        if (uuids.size() > 0) {
            ad.write(uuids.size() + 1);
            ad.write(0x03);
            ad.write(uuids.toByteArray(), 0, uuids.size());
        }
        byte[] record = ad.toByteArray();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        advertising.cancel(false);
        ((ShadowGatt) shadowOf(newGatt)).peer = this;
        for (BluetoothGattService s : services) {
            shadowOf(newGatt).addDiscoverableService(s);
        }
        link(true);
    }

    private void link(boolean up) {
        radio.schedule(() -> {
            connected = up;
            if (up) {
                shadowOf(gatt).notifyConnection(device.getAddress());
            } else {
                subscribed.clear();
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    /** The phone's GATT client as Robolectric gives it, its requests going over the air to the stand-in. */
    @Implements(BluetoothGatt.class)
    public static class ShadowGatt extends ShadowBluetoothGatt {
        StandInDevice peer;

        @Implementation
        protected boolean connect() {
            if (!peer.connected) {
                peer.link(true);
            }
            return true;
        }

        @Implementation
        protected void disconnect() {
            peer.link(false);
        }

        @Implementation
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
            return true;
        }

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
            peer.radio.schedule(() -> {
                c.setValue(peer.read(c));
                getGattCallback().onCharacteristicRead(peer.gatt, c, BluetoothGatt.GATT_SUCCESS);
            }, 20, TimeUnit.MILLISECONDS);
            return true;
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
            byte[] value = c.getValue().clone();
            peer.radio.schedule(() -> {
                getGattCallback().onCharacteristicWrite(peer.gatt, c, BluetoothGatt.GATT_SUCCESS);
                peer.written(c, value);
            }, 20, TimeUnit.MILLISECONDS);
            return true;
        }

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor d) {
            BluetoothGattCharacteristic c = d.getCharacteristic();
            boolean on = d.getUuid().equals(CCC) && !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (on) {
                peer.subscribed.add(c);
            } else {
                peer.subscribed.remove(c);
            }
            peer.radio.schedule(() -> {
                getGattCallback().onDescriptorWrite(peer.gatt, d, BluetoothGatt.GATT_SUCCESS);
                peer.subscribed(c, on);
            }, 20, TimeUnit.MILLISECONDS);
            return true;
        }
    }
}
