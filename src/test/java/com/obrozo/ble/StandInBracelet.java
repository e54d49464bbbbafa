package com.obrozo.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A plain stand-in bracelet, a device stand-in for the tests: a GATT peer that advertises, accepts
 * the connection and answers what TGBleManager expects (shared/notes/bracelet.md §4). It serves the
 * device information and battery services and the bracelet service, echoes the security token with
 * the result byte it is given, answers the session request with a recorded-data header, the data
 * request with the records put in and a closing header, and the real-time EKG start with the samples
 * put in. Like a radio it answers from its own thread, a little after each request.
 */
public class StandInBracelet {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "Band";
    /** Manufacturer id as the band advertises it; a leading '0' means no token is kept on the band. */
    static final String MFG_ID = "01020304";

    final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothGatt gatt;

    /** Byte 19 of the token read-back: 1 accepts the token, 0xFF means bonded to another phone. */
    byte tokenResult = 1;
    byte[] writtenToken;
    /** Every handshake frame written to FFA0. */
    final List<byte[]> handshakes = new CopyOnWriteArrayList<>();
    /** Recorded data: 20-byte pedometer and sleep records. */
    final List<byte[]> pedRecords = new ArrayList<>();
    final List<byte[]> sleepRecords = new ArrayList<>();
    /** The closing header is lost on the air: the records all arrive, the end marker never does. */
    boolean closingHeaderLost;
    /** Real-time EKG samples sent after the start command. */
    short[] ekgSamples = new short[0];

    StandInBracelet(BluetoothAdapter adapter) {
        this(adapter, "SN0000000001");
    }

    StandInBracelet(BluetoothAdapter adapter, String serial) {
        this.adapter = adapter;
        device = adapter.getRemoteDevice(ADDRESS);
        BluetoothGattService info = service(SampleGattAttributes.kGenericDeviceInformationServiceUUID);
        readable(info, SampleGattAttributes.kGenericModelNumCharacteristicUUID, "SB-1");
        readable(info, SampleGattAttributes.kGenericSerialNumCharacteristicUUID, serial);
        readable(info, SampleGattAttributes.kGenericFW_VersionCharacteristicUUID, "1.2.3");
        readable(info, SampleGattAttributes.kGenericHW_VersionCharacteristicUUID, "2.0");
        readable(info, SampleGattAttributes.kGenericSW_VersionCharacteristicUUID, "3.1");
        readable(info, SampleGattAttributes.kGenericManufacturerCharacteristicUUID, "Stand-in");
        BluetoothGattService battery = service(SampleGattAttributes.kGenericBatteryLevelServiceUUID);
        add(battery, SampleGattAttributes.kGenericBatteryLevelCharacteristicUUID, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[] {80});
        BluetoothGattService band = service(SampleGattAttributes.kWAT_ServiceUUID);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        for (String uuid : new String[] {SampleGattAttributes.kWAT_AppHandshakeCharacteristicUUID,
                SampleGattAttributes.kWAT_downloadCharacteristicUUID, SampleGattAttributes.kWAT_TimeCharacteristicUUID,
                SampleGattAttributes.kWAT_LogNameCharacteristicUUID, SampleGattAttributes.kWAT_GoalSetCharacteristicUUID}) {
            add(band, uuid, write);
        }
        add(band, SampleGattAttributes.kWAT_SecurityTokenUUID, write | BluetoothGattCharacteristic.PROPERTY_READ);
        for (String uuid : new String[] {SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID,
                SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID, SampleGattAttributes.kWAT_EKGhistoryCharacteristicUUID,
                SampleGattAttributes.kWAT_SleepHistoryCharacteristicUUID, SampleGattAttributes.kWAT_RealTimeCountsCharacteristicUUID,
                SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID, SampleGattAttributes.kWAT_DiagnosticEventsCharacteristicUUID}) {
            add(band, uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY).addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    void powerOff() {
        radio.shutdownNow();
    }

    /** AD records: the name (0x09), then the manufacturer data (0xFF). */
    private void advertise() {
        byte[] name = NAME.getBytes();
        byte[] mfg = MFG_ID.getBytes();
        byte[] record = new byte[4 + name.length + mfg.length];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        record[2 + name.length] = (byte) (mfg.length + 1);
        record[3 + name.length] = (byte) 0xFF;
        System.arraycopy(mfg, 0, record, 4 + name.length, mfg.length);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ((ShadowGatt) shadowOf(newGatt)).band = this;
        for (BluetoothGattService s : services) {
            shadowOf(newGatt).addDiscoverableService(s);
        }
        radio.schedule(() -> shadowOf(newGatt).notifyConnection(ADDRESS), 50, TimeUnit.MILLISECONDS);
    }

    private boolean write(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue().clone();
        radio.schedule(() -> {
            shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
            String uuid = c.getUuid().toString().toUpperCase();
            if (uuid.equals(SampleGattAttributes.kWAT_SecurityTokenUUID)) {
                writtenToken = value;
            } else if (uuid.equals(SampleGattAttributes.kWAT_AppHandshakeCharacteristicUUID)) {
                handshakes.add(value);
                command(value);
            }
        }, 30, TimeUnit.MILLISECONDS);
        return true;
    }

    private boolean read(BluetoothGattCharacteristic c) {
        radio.schedule(() -> {
            if (c.getUuid().toString().equalsIgnoreCase(SampleGattAttributes.kWAT_SecurityTokenUUID)) {
                byte[] echo = writtenToken == null ? new byte[20] : writtenToken.clone();
                echo[19] = tokenResult;
                c.setValue(echo);
            }
            shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        }, 30, TimeUnit.MILLISECONDS);
        return true;
    }

    /** Handshake frame: [0] 0x77, [1] length, [2] command, data from [3]. */
    private void command(byte[] frame) {
        switch (frame[2]) {
            case 7: // session request, [3] session id: the header with the sizes
                notify(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID, header(frame[3]));
                break;
            case 3: { // data request: the sections PED, EKG, diag, sleep, split by 0xFF packets, then the closing header
                byte[] separator = new byte[20];
                Arrays.fill(separator, (byte) 0xFF);
                for (byte[] r : pedRecords) notify(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID, r);
                for (int i = 0; i < 3; i++) notify(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID, separator);
                for (byte[] r : sleepRecords) notify(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID, r);
                if (closingHeaderLost) break;
                byte session = (byte) ~handshakes.stream().filter(h -> h[2] == 7).reduce((a, b) -> b).get()[3];
                radio.schedule(() -> notify(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID, header(session)),
                        200, TimeUnit.MILLISECONDS);
                break;
            }
            case 1: // real-time EKG start: ten big-endian samples a packet
                for (int i = 0; i < ekgSamples.length; i += 10) {
                    byte[] packet = new byte[20];
                    for (int k = 0; k < 10 && i + k < ekgSamples.length; k++) {
                        packet[2 * k] = (byte) (ekgSamples[i + k] >> 8);
                        packet[2 * k + 1] = (byte) ekgSamples[i + k];
                    }
                    radio.schedule(() -> notify(SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID, packet),
                            2L * i / 10, TimeUnit.MILLISECONDS);
                }
                break;
            default:
                break;
        }
    }

    /** [1-4] PED size, [5-8] EKG size (big-endian), [9-10] diag size, [11-12] sleep size, [19] session id. */
    private byte[] header(byte session) {
        byte[] h = new byte[20];
        int ped = 20 * pedRecords.size();
        int sleep = 20 * sleepRecords.size();
        h[1] = (byte) (ped >> 24);
        h[2] = (byte) (ped >> 16);
        h[3] = (byte) (ped >> 8);
        h[4] = (byte) ped;
        h[11] = (byte) (sleep >> 8);
        h[12] = (byte) sleep;
        h[19] = session;
        return h;
    }

    private void notify(String uuid, byte[] value) {
        BluetoothGattCharacteristic c = chars.get(uuid);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    private BluetoothGattCharacteristic add(BluetoothGattService s, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        s.addCharacteristic(c);
        chars.put(uuid, c);
        return c;
    }

    private void readable(BluetoothGattService s, String uuid, String value) {
        add(s, uuid, BluetoothGattCharacteristic.PROPERTY_READ).setValue(value.getBytes());
    }

    /** The phone's GATT client, as Robolectric gives it, with reads and writes going over the air to the stand-in. */
    @Implements(BluetoothGatt.class)
    public static class ShadowGatt extends ShadowBluetoothGatt {
        StandInBracelet band;

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
            return band.write(c);
        }

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
            return band.read(c);
        }
    }
}
