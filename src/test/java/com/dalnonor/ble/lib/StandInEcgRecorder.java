package com.dalnonor.ble.lib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import com.dalnonor.ble.lib.utils.SampleGattAttributes;
import java.util.UUID;

/**
 * Stands in for the Bluetooth LE ECG recorder that BluzStart/BluetoothLeClass measure with (the
 * "百得康" device; shared/notes/ecg.md §1 J11, §4). It serves the data service MYCJ_BLE with its read
 * (notify) and write characteristics and takes the app's 5-byte commands 55 AA cmd arg xor: 01 asks
 * for its identity (answered with an AA packet carrying the serial, one base-36 digit a byte, bytes 4
 * to 18), 05 asks for its state, 04 starts the transfer, 03 00 acknowledges a packet (the next one
 * follows) and 03 01 refuses one (it is sent again). ECG packets are A5, a two-byte sequence number and
 * 16 samples (0-255) in bytes 3 to 18; byte 19 of every packet is the XOR of bytes 0 to 18. The
 * samples are a recording it makes of a resting heart at 250 Hz.
 */
public class StandInEcgRecorder extends StandInDevice {
    public static final String ADDRESS = "C4:BE:84:00:17:01";
    public static final String SERIAL = "BDKE100A2026517";
    /** 30.72 s at 250 Hz, 16 samples a packet. */
    public final int[] samples = new int[480 * 16];
    /** Packet whose first sending is garbled in transit (-1: none). */
    public volatile int garble = -1;
    public volatile int acks, naks;
    private final BluetoothGattCharacteristic data;
    private int next;

    public StandInEcgRecorder(int heartRate) {
        super(ADDRESS, "BDK-ECG");
        BluetoothGattService s = service(UUID.fromString(SampleGattAttributes.MYCJ_BLE));
        data = add(s, UUID.fromString(SampleGattAttributes.MYCJ_BLE_READ),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(s, UUID.fromString(SampleGattAttributes.MYCJ_BLE_WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE);
        data.setValue(new byte[20]);
        // P, Q, R, S and T waves of each beat: amplitude, centre (s), width (s)
        double[][] waves = {{10, 0.16, 0.025}, {-12, 0.26, 0.01}, {90, 0.28, 0.012}, {-20, 0.30, 0.01}, {25, 0.50, 0.04}};
        double beat = 60.0 / heartRate;
        for (int i = 0; i < samples.length; i++) {
            double t = (i / 250.0) % beat, v = 128;
            for (double[] w : waves) {
                v += w[0] * Math.exp(-Math.pow((t - w[1]) / w[2], 2) / 2);
            }
            samples[i] = (int) Math.max(0, Math.min(255, Math.round(v)));
        }
    }

    @Override
    protected void written(BluetoothGattCharacteristic c, byte[] v) {
        if (v.length != 5 || (v[0] & 0xFF) != 0x55 || (v[1] & 0xFF) != 0xAA || (v[0] ^ v[1] ^ v[2] ^ v[3]) != v[4]) {
            return; // not a command
        }
        switch (v[2]) {
            case 1: { // identity
                int[] p = new int[20];
                p[0] = 0xAA;
                for (int i = 0; i < 15; i++) {
                    p[4 + i] = Character.digit(SERIAL.charAt(i), 36);
                }
                send(p);
                break;
            }
            case 4: // start
                next = 0;
                sendPacket();
                break;
            case 3:
                if (v[3] == 0) {
                    acks++;
                    next++;
                } else {
                    naks++;
                }
                sendPacket();
                break;
            default:
                break;
        }
    }

    private void sendPacket() {
        if (next >= samples.length / 16) {
            return;
        }
        int[] p = new int[20];
        p[0] = 0xA5;
        p[1] = next >> 8;
        p[2] = next & 0xFF;
        System.arraycopy(samples, next * 16, p, 3, 16);
        send(p);
    }

    private void send(int[] p) {
        byte[] b = new byte[20];
        int x = 0;
        for (int i = 0; i < 19; i++) {
            b[i] = (byte) p[i];
            x ^= p[i];
        }
        b[19] = (byte) x;
        if (p[0] == 0xA5 && next == garble) {
            garble = -1;
            b[10] ^= 0x40;
        }
        notify(data, b);
    }
}
