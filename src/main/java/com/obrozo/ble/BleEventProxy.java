/*
 * Receives calls made through a dynamic proxy and fans them out to the manager's handler and
 * callback. Three method names are handled. dataReceived formats and forwards sample values,
 * writes diagnostic log lines and, every few hundred type-201 samples, adds a signal-quality
 * report of type 301. sleepResults splits twelve values into handler messages and one callback,
 * and sleepSmoothData goes to the callback. When limitSleepWindow is set, sleep output is also fed
 * back into the algorithm by reflection.
 */
package com.obrozo.ble;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class BleEventProxy implements InvocationHandler {
    /**
     * Label for each type code in the diagnostic log; a code with no entry is written as "null".
     */
    private final HashMap labels;
    private TGBleManager manager;
    /**
     * Type-201 samples seen since the last signal-quality report.
     */
    private int dataReceivedCount;

    BleEventProxy(final TGBleManager m, final HashMap l) {
        super();
        this.manager = m;
        this.labels = l;
        this.dataReceivedCount = 0;
    }

    /**
     * Each call returns boxed 0. IOException from the log streams and exceptions from the
     * reflective algorithm calls propagate to the proxy's caller.
     */
    public final Object invoke(final Object o, final Method method, final Object[] args) throws IOException, IllegalAccessException, InvocationTargetException {
        if (method.getName().equals("dataReceived")) {
            // For even type codes, args[1] is replaced in place by its text from the shared date
            // formatter, so the handler and callback both get a string; odd codes carry an int
            // that is sent as arg1.
            if ((int)args[0] % 2 == 0) {
                args[1] = ((SimpleDateFormat)TGBleManager.dateFormatHolder.get()).format(args[1]);
                if (this.manager.ekgRecordingActive && this.manager.handler != null) {
                    this.manager.handler.obtainMessage((int)args[0], args[1]).sendToTarget();
                }
            }
            else if (this.manager.ekgRecordingActive && this.manager.handler != null) {
                this.manager.handler.obtainMessage((int)args[0], (int)args[1], 0).sendToTarget();
            }
            if (this.manager.ekgRecordingActive && this.manager.callback != null) {
                this.manager.callback.dataReceived((int)args[0], args[1]);
            }
            // Type 201 is never logged. Every other type becomes one "label: value" line, written
            // only when diagnosticEnabled is set: to logStream while busyFlag is set, and to
            // logFileStream otherwise.
            if ((int)args[0] != 201) {
                final String line = this.labels.get(args[0]) + ": " + args[1] + "\n";
                if (TGBleManager.diagnosticEnabled) {
                    if (this.manager.busyFlag) {
                        this.manager.logStream.write(line.getBytes());
                    }
                    else {
                        this.manager.logFileStream.write(line.getBytes());
                    }
                }
            }
            // Every 512 samples of type 201 a value of type 301 is reported
            else if (this.dataReceivedCount == 512) {
                // The count is tested before it grows. 512 samples raise it from 0 to 512, and the
                // 513th triggers the report and resets it, so a report comes once every 513
                // samples.
                this.dataReceivedCount = 0;
                if (this.manager.ekgRecordingActive && this.manager.callback != null) {
                    // Quality is fetched by reflection from algoTarget; the handler branch calls
                    // it a second time and unboxes it, so the method must return an Integer.
                    this.manager.callback.dataReceived(301, this.manager.getSignalQualityMethod.invoke(this.manager.algoTarget));
                }
                if (this.manager.ekgRecordingActive && this.manager.handler != null) {
                    this.manager.handler.obtainMessage(TGBleManager.MSG_EKG_SIGNAL_QUALITY, (int)this.manager.getSignalQualityMethod.invoke(this.manager.algoTarget), 0).sendToTarget();
                }
            }
            else {
                ++this.dataReceivedCount;
            }
        }
        // The twelve results go out as twelve messages with what MSG_SLEEP_ANALYSIS and arg1 0 to 11. Indices 0
        // to 2 travel as obj; indices 3 to 11 travel as arg2 and must be Integers.
        if (method.getName().equals("sleepResults")) {
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 0, 0, args[0]).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 1, 0, args[1]).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 2, 0, args[2]).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 3, (int)args[3], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 4, (int)args[4], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 5, (int)args[5], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 6, (int)args[6], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 7, (int)args[7], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 8, (int)args[8], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 9, (int)args[9], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 10, (int)args[10], 0).sendToTarget();
            }
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(TGBleManager.MSG_SLEEP_ANALYSIS, 11, (int)args[11], 0).sendToTarget();
            }
            if (this.manager.callback != null) {
                // The callback casts args[1] and args[2] to Date; a wrong type throws
                // ClassCastException after the twelve handler messages have already been sent.
                this.manager.callback.sleepResults((int)args[0], (Date)args[1], (Date)args[2], (int)args[3], (int)args[4], (int)args[5], (int)args[6], (int)args[7], (int)args[8], (int)args[9], (int)args[10], (int)args[11]);
            }
            if (TGBleManager.limitSleepWindow) {
                // Results 1, 2, 9 and 8, in that order, go back to sleepResultMethod on
                // algorithmInstance before sleepSetInterval(5, false) is applied.
                this.manager.sleepResultMethod.invoke(this.manager.algorithmInstance, args[1], args[2], args[9], args[8]);
                this.manager.sleepSetInterval(5, false);
            }
        }
        if (method.getName().equals("sleepSmoothData")) {
            if (this.manager.callback != null) {
                this.manager.callback.sleepSmoothData((int)args[0], (Date[])args[1], (int[])args[2]);
            }
            if (TGBleManager.limitSleepWindow) {
                this.manager.sleepDownSampleMethod.invoke(this.manager.algorithmInstance, args[1], args[2]);
            }
        }
        return 0;
    }
}
