/*
 * Runs one realtime EKG session on the shared TGBleManager, blocking the calling thread while it
 * polls once per second. When connectionState is 12 it marks the manager busy, enables
 * notifications on realtimeEkgChar, sends the start command and watches packetCount, which other
 * code advances. When packets stop, or other code clears ekgRunning, it sends the stop command,
 * stores an outcome in ekgResult, resets the manager's flags and reports to the handler and
 * callback. Any other state only posts message 6 and frees the busy status.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

final class RealtimeEkgTask implements Callable {
    /**
     * Holds no state of its own; every flag, counter and stream the session uses lives on this
     * shared manager.
     */
    private TGBleManager bleManager;

    public RealtimeEkgTask(TGBleManager manager) {
        this.bleManager = manager;
    }

    private String runRealtimeEkg() throws IllegalAccessException, InvocationTargetException {
        String message = "realtime EKG";
        if (bleManager.connectionState != 12) {
            if (bleManager.handler != null) {
                bleManager.handler.obtainMessage(6, bleManager.connectEvent).sendToTarget();
            }
            bleManager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        } else {
            bleManager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_REALTIME;
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "TGBleManager State: realtime ECG in progress");
            }
            // ekgRunning acts as the stop request: other code clearing it ends both loops and
            // later selects TGekgTerminatedNormally.
            bleManager.ekgRunning = true;
            bleManager.ekgRecordingActive = true;
            bleManager.setCharacteristicNotify(bleManager.realtimeEkgChar, true);
            if (bleManager.busyFlag) {
                try {
                    bleManager.rawStream.close();
                    bleManager.logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                TGBleManager.clearBusyFlag(bleManager, false);
            }
            // Reset before the start command so only packets from this session count.
            bleManager.packetCount = 0;
            bleManager.sendHandshake(bleManager.commandCodes[0]);
            // Six silent seconds end this loop, and after the third the start command is resent if
            // ekgRetryEnabled. The first second that sees packetCount above zero stores it in
            // runCount, which ends the loop.
            int retryCount = 6;
            int runCount = 0;
            // wait for the first packet, resending the start command once
            while (retryCount > 0 && bleManager.ekgRunning && runCount == 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int logCount = bleManager.packetCount;
                if (logCount > runCount) {
                    runCount = logCount;
                    continue;
                }
                retryCount--;
                if (retryCount == 3 && bleManager.ekgRetryEnabled) {
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "realtimeEKG no data - retry");
                    }
                    bleManager.sendHandshake(bleManager.commandCodes[0]);
                }
            }
            // keep running while packets keep arriving
            retryCount = 4;
            // Each rise in packetCount refills the budget to four. Silence counts it down 3, 2, 1
            // (start resent there if enabled), 0, so a stream that stops ends about four seconds
            // later. This loop also runs when the first loop saw nothing.
            while (retryCount > 0 && bleManager.ekgRunning) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int logCount = bleManager.packetCount;
                if (logCount > runCount) {
                    runCount = logCount;
                    retryCount = 4;
                } else {
                    retryCount--;
                    if (retryCount == 1 && bleManager.ekgRetryEnabled) {
                        if (TGBleManager.debugLogging) {
                            Log.i("TGBleManager", "realtimeEKG no data - retry");
                        }
                        bleManager.sendHandshake(bleManager.commandCodes[0]);
                    }
                }
            }
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "TGBleManager State: realtime ECG stop");
            }
            bleManager.sendHandshake(bleManager.commandCodes[1]);
            if (bleManager.busyFlag) {
                try {
                    bleManager.rawStream.close();
                    bleManager.logStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                TGBleManager.clearBusyFlag(bleManager, false);
            }
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A disconnect takes precedence. Otherwise ekgRunning still set means the loops ended
            // on silence, giving NoData if no packet was counted since the reset and DataStopped
            // if any was.
            if (bleManager.connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                bleManager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedLostConnection;
            } else if (bleManager.ekgRunning) {
                if (bleManager.packetCount == 0) {
                    bleManager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedNoData;
                } else {
                    bleManager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedDataStopped;
                }
            } else {
                bleManager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedNormally;
            }
            // algoTarget is invoked separately for the callback and for the handler; if an
            // invocation throws, call() exits before the teardown below.
            if (bleManager.algoAvailable) {
                if (bleManager.ekgRecordingActive && bleManager.callback != null) {
                    bleManager.callback.dataReceived(302, bleManager.getEkgHistoryResultMethod.invoke(bleManager.algoTarget));
                }
                if (bleManager.ekgRecordingActive && bleManager.handler != null) {
                    bleManager.handler.obtainMessage(TGBleManager.MSG_EKG_OVERALL_SIGNAL_QUALITY, bleManager.getEkgHistoryResultMethod.invoke(bleManager.algoTarget)).sendToTarget();
                }
            }
            bleManager.setCharacteristicNotify(bleManager.realtimeEkgChar, false);
            bleManager.ekgRunning = false;
            bleManager.ekgRecordingActive = false;
            bleManager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
            // Listeners hear of the end only after the manager reads as free: MSG_REALTIME_EKG
            // with arg1 5, then with arg1 4 and ekgResult, then ekgStop with the result code.
            if (bleManager.handler != null) {
                bleManager.handler.obtainMessage(TGBleManager.MSG_REALTIME_EKG, 5, 0).sendToTarget();
            }
            if (bleManager.handler != null) {
                bleManager.handler.obtainMessage(TGBleManager.MSG_REALTIME_EKG, 4, 0, bleManager.ekgResult).sendToTarget();
            }
            if (bleManager.callback != null) {
                bleManager.callback.ekgStop(bleManager.ekgResult.getCode(), 0);
            }
        }
        return message;
    }

    @Override
    public final Object call() throws IllegalAccessException, InvocationTargetException {
        return runRealtimeEkg();
    }
}
