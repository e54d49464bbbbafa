package com.galvevio.bluetooth.le;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import com.cmcc.healthcare.android.independence.app.bluetooth.StandInDevice;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Bluetooth LE health meters the web pages measure with through AnyCheckBleTools
 * (thermometer "tiwen", glucose meter "xuetang", blood pressure meter "xueya", oximeter "xueyang").
 * The code gives no device formats, so each serves the Bluetooth SIG service of its kind: Health
 * Thermometer (1809, Temperature Measurement 2A1C, indicated, IEEE-11073 FLOAT in °C), Glucose (1808,
 * Glucose Measurement 2A18, notified: sequence number, base time, SFLOAT in mol/L, capillary blood from
 * a finger), Blood Pressure (1810, Blood Pressure Measurement 2A35, indicated: systolic, diastolic, mean
 * arterial pressure and pulse as SFLOAT mmHg/bpm) and Pulse Oximeter (1822, PLX Continuous Measurement
 * 2A5F, notified: SpO2 % and pulse rate as SFLOAT). Each time the phone turns its measurement
 * notifications on, the meter measures: it takes the next of the readings it is given and sends it.
 */
public class StandInMeter extends StandInDevice {
    private static final String BASE = "-0000-1000-8000-00805f9b34fb";

    public final String type;
    private final Queue<double[]> readings = new ArrayDeque<>();
    /** The measurements sent, in order. */
    public final List<byte[]> sent = new CopyOnWriteArrayList<>();
    private final BluetoothGattCharacteristic measurement;
    private int sequence;

    /** A meter of the given type; each reading: °C, mmol/L, {systolic, diastolic, pulse} or {SpO2, pulse}. */
    public StandInMeter(String address, String type, double[]... readings) {
        super(address, type.toUpperCase() + " meter");
        this.type = type;
        this.readings.addAll(Arrays.asList(readings));
        String[] uuids = type.equals("tiwen") ? new String[] {"1809", "2a1c"} : type.equals("xuetang") ? new String[] {"1808", "2a18"}
                : type.equals("xueya") ? new String[] {"1810", "2a35"} : new String[] {"1822", "2a5f"};
        int property = type.equals("tiwen") || type.equals("xueya") ? BluetoothGattCharacteristic.PROPERTY_INDICATE
                : BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService s = service(UUID.fromString("0000" + uuids[0] + BASE));
        measurement = add(s, UUID.fromString("0000" + uuids[1] + BASE), property);
    }

    /** The measurement record of a reading. */
    private byte[] record(double[] r) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        switch (type) {
            case "tiwen": { // flags: °C; FLOAT: 24-bit mantissa, 8-bit exponent (-1)
                int m = (int) Math.round(r[0] * 10);
                b.write(0);
                b.write(m);
                b.write(m >> 8);
                b.write(m >> 16);
                b.write(-1);
                break;
            }
            case "xuetang": { // flags: type and location present, mol/L
                Calendar now = Calendar.getInstance();
                b.write(0x06);
                b.write(sequence);
                b.write(sequence >> 8);
                b.write(now.get(Calendar.YEAR));
                b.write(now.get(Calendar.YEAR) >> 8);
                b.write(now.get(Calendar.MONTH) + 1);
                b.write(now.get(Calendar.DAY_OF_MONTH));
                b.write(now.get(Calendar.HOUR_OF_DAY));
                b.write(now.get(Calendar.MINUTE));
                b.write(now.get(Calendar.SECOND));
                sfloat(b, (int) Math.round(r[0] * 10), -4);
                b.write(0x11);
                break;
            }
            case "xueya": // flags: mmHg, pulse present
                b.write(0x04);
                sfloat(b, (int) r[0], 0);
                sfloat(b, (int) r[1], 0);
                sfloat(b, (int) Math.round(r[1] + (r[0] - r[1]) / 3), 0);
                sfloat(b, (int) r[2], 0);
                break;
            default: // flags: none
                b.write(0);
                sfloat(b, (int) r[0], 0);
                sfloat(b, (int) r[1], 0);
                break;
        }
        return b.toByteArray();
    }

    /** SFLOAT: 4-bit exponent, 12-bit mantissa, little-endian. */
    private static void sfloat(ByteArrayOutputStream b, int mantissa, int exponent) {
        int v = (exponent & 0xF) << 12 | (mantissa & 0xFFF);
        b.write(v);
        b.write(v >> 8);
    }

    @Override
    protected void subscribed(BluetoothGattCharacteristic c, boolean on) {
        double[] r = on ? readings.poll() : null;
        if (r != null) {
            sequence++;
            sent.add(record(r));
            notify(measurement, sent.get(sent.size() - 1));
        }
    }

    @Override
    protected void written(BluetoothGattCharacteristic c, byte[] value) {
    }
}
