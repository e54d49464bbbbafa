/*
 * Runs one history sync from the band on the calling thread through the shared TGBleManager, and
 * every return gives "sync". It stops any running transfer, starts a session, enables header
 * notifications and requests data under a session id cycling through 1 to 255, then polls once a
 * second for startHeaderFound, which this class only reads. Once the header arrives it starts
 * PacketScanTask on a new thread, enables history notifications, requests the data and polls the
 * manager's received counters every 100 ms until the sync ends, blank records pile up or progress
 * stalls. Last-record times are then saved to configProfile, the result is decided from expected
 * versus received counts, and it is reported through handler messages and the callback.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.obrozo.ble.TGBleManagerCallback.TGBleExceptionEvent;
import com.obrozo.ble.TGBleManagerCallback.TGsyncResult;

import java.util.concurrent.Callable;

final class SyncTask implements Callable {
    
    private TGBleManager manager;
        
    public SyncTask(TGBleManager manager) {
        this.manager = manager;
    }
    
    /**
     * lastPer holds the last percent computed, noChangedCount the number of 100 ms polls in a row
     * without progress, and dataRequested whether the data request was sent.
     */
    private String runSync() {
        int i;
        int sessionNum;
        float lastPer = 0;
        int currentProc;
        int noChangedCount = 0;
        int lastProc = 0;
        boolean dataRequested = false;

        // Without connectionState 12, only handler message 6 with connectEvent is posted.
        if (manager.connectionState == 12)
        {
            manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_SYNC;
            
            if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: stop any exist data transfer");
            
            // The same command code is sent again after the header wait times out and after
            // clearBondPending at the end.
            manager.sendHandshake(manager.commandCodes[9]);
            
            // Error is preset so the count check at the end can still turn it into Normal or
            // DataLost; the loop sets its own failures over it.
            manager.syncResult = TGsyncResult.TGsyncResultError;
            manager.startSession();
            TGBleManager.prepareSync(manager);
            
            if (TGBleManager.debugLogging) Log.i("TGBleManager", "%%%% start sync process %%%%");
            
            if (manager.handler != null) {
                manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_IN_PROGRESS,1,0).sendToTarget();
            }
            if (manager.handler != null) {
                manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_PERCENT,0,0).sendToTarget();
            }
            
            if (manager.callback != null) {
                manager.callback.transferInProgress(true);
            }
            if (manager.callback != null) {
                manager.callback.transferPercent(0);
            }
            
            // Header notifications are enabled and given one second before the request, so the
            // first header isn't missed.
            manager.setCharacteristicNotify(manager.recordedDataHeaderChar, true);
            
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            
            // The id wraps from 255 to 1 and never yields 0, e.g. 254 gives 255 and 255 gives 1;
            // it is saved before the request goes out.
            sessionNum = manager.configProfile.lastSYNCsessionID + 1;
            if (sessionNum > 255) {
                sessionNum = 1;
            }
            
            manager.configProfile.setLastSYNCsessionID(sessionNum);
            
            manager.sendHandshakeShort(manager.commandCodes[5], (byte)sessionNum, (byte)0, (byte)0, (byte)0);
            
            if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: Waiting for first header.");
            
            // Each pass sleeps one second; the request is resent when i is 2 and 4, and at i 6,
            // after seven sleeps, the wait gives up with a stop command, a 2-second pause and a
            // TimeOut report.
            i = 0;
            while( !manager.startHeaderFound )
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                if ( (i == 2) || (i == 4) ) {
                    manager.sendHandshakeShort(manager.commandCodes[5], (byte)sessionNum, (byte)0, (byte)0, (byte)0);
                }
                
                if (i == 6) {
                    Log.w("TGBleManager", "sync out of time");
                    manager.sendHandshake(manager.commandCodes[9]);
                    
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                    
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_IN_PROGRESS,0,0).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT, 8, 0, TGsyncResult.TGsyncResultErrorTimeOut).sendToTarget();//syncFinish.
                    }
                    
                    if (manager.callback != null) {
                        // Timeout and disconnect reports pass zero for every expected and received
                        // count.
                        manager.callback.transferReport(TGsyncResult.TGsyncResultErrorTimeOut.getCode(), 0, 0, 0, 0, 0,0,0,0);
                    }
                    
                    return "sync";
                }
                
                // STATE_DISCONNECTED seen during the wait ends the pass with a Disconnect
                // report.
                if (manager.connectionState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    Log.w("TGBleManager", "disconnect");
                    manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_IN_PROGRESS,0,0).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT, 8, 0, TGsyncResult.TGsyncResultDisconnect).sendToTarget();//syncFinish.
                    }
                    if (manager.callback != null) {
                        manager.callback.transferReport(TGsyncResult.TGsyncResultDisconnect.getCode(), 0, 0, 0, 0, 0,0,0,0);
                    }
                    return "sync";
                }
                
                i++;
            }
            
            if (TGBleManager.debugLogging) Log.i("TGBleManager", "%%%% Flash header received %%%%");
            
            // The scan task runs on its own thread and isn't joined; it works alongside the
            // polling below through the manager's shared fields.
            PacketScanTask scanTask = new PacketScanTask(manager);
            new Thread(scanTask).start();
            
            manager.setCharacteristicNotify(manager.pedHistoryChar, true);
            
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // If awaitingStartHeader is still set after the 500 ms pause, no data is requested and
            // the result stays Error, but the sleep-window, record-time and final steps still run.
            if (!manager.awaitingStartHeader) {
                manager.sendHandshake(manager.commandCodes[2]);
                dataRequested = true;
                
                i = 0;
                
                if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: sync in progress");
                
                // The loop ends when bondPending and syncInProgress are both false, when
                // blankRecordCount reaches 100, or after 60 polls in a row without progress, about
                // six seconds.
                while (true) {
                    
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    // Percent is computed in integer arithmetic before it is stored in the float.
                    // For example, 150 of 600 items processed gives 25. A band with nothing
                    // recorded (total 0) gets no percent from the loop.
                    currentProc = manager.pedReceived + manager.ekgBytesProcessed + manager.diagEventCount + manager.sleepReceived;
                    if (manager.totalSyncSize > 0 && lastPer != (currentProc * 100 / manager.totalSyncSize)) {
                        lastPer = currentProc * 100 / manager.totalSyncSize;
                        if ((int)lastPer < 100) {
                            if (manager.handler != null) {
                                manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_PERCENT,(int)lastPer,0).sendToTarget();
                            }
                            if (manager.callback != null) {
                                manager.callback.transferPercent((int)lastPer);
                            }
                        }
                    }
                    
                    // lastProc is updated only after the exit checks, so after a stall exit it
                    // still equals currentProc, which the failure test below relies on.
                    if (lastProc == currentProc) {
                        noChangedCount++;
                    }
                    else {
                        noChangedCount = 0;
                    }
                    
                    if (!manager.bondPending && !manager.syncInProgress) {
                        break;
                    }
                    if (manager.blankRecordCount >= 100) {
                        break;
                    }
                    if (noChangedCount >= 60) {
                        break;
                    }
                    
                    lastProc = currentProc;
                }
                
                // Failures are classified only while bondPending is still set; blank records take
                // priority, then a stall or a drop in the received total gives TimeOut.
                if (manager.bondPending) {
                    if (manager.blankRecordCount >= 100) {
                        manager.syncResult = TGsyncResult.TGsyncResultErrorBlankData;
                        Log.w("TGBleManager", "Sync Failed, too many blank records received");
                    }
                    else if ((lastProc == currentProc && noChangedCount >= 60) || (lastProc > currentProc)) {
                        if (TGBleManager.debugLogging) Log.e("TGBleManager", "last:" + lastProc + " this: " + currentProc);
                        manager.syncResult = TGsyncResult.TGsyncResultErrorTimeOut;
                        Log.w("TGBleManager", "Sync Failed, stopped receiving data");
                    }
                }
                
            }
            else {
                manager.syncResult = TGsyncResult.TGsyncResultError;
                Log.w("TGBleManager", "Sync Start Failed, no flash header received");
            }

            // i is not reset here: it is 0 after a data request, or else keeps the header-wait
            // count, so the count wait lasts at most 62 polls of 50 ms, about three seconds.
            if (TGBleManager.limitSleepWindow)
            {
                if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: Request current count");

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                manager.setCharacteristicNotify(manager.commandCharacteristic, true);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                manager.sendHandshake(manager.commandCodes[6]);

                manager.currentCountReceived = false;
                while (!manager.currentCountReceived)
                {
                    // wait for count to arrive....
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 60) {
                        break;
                    }
                    i++;
                }
            }
            // The sleep analysis is requested under limitSleepWindow whether or not the current
            // count arrived.
            if (TGBleManager.limitSleepWindow) {
                manager.sleepRequestAnalysis(TGBleManager.phase1Date, TGBleManager.lastDate);
            }
            // Each last-record time is saved only when nonzero, so a sync that got no records of a
            // kind keeps the stored value.
            if (manager.lastRecordTime != 0) {
                manager.configProfile.setLastPEDrecording(manager.lastRecordTime);
                manager.configProfile.setLastPEDsteps(manager.lastSteps);
                manager.configProfile.setLastPEDcalories(manager.lastTotalCalo);
                manager.configProfile.setLastPEDdistance(manager.lastDistance);
                manager.configProfile.setLastPEDenergy(manager.lastEnergy);
                manager.configProfile.setLastPEDactCalories(manager.lastActiveCalo);
            }
            
            if (manager.lastEkgRecordingTime != 0) {
                manager.configProfile.setLastEKGrecording(manager.lastEkgRecordingTime);
            }
            
            if (manager.lastSleepTime != 0) {
                manager.configProfile.setLastSLEEPrecording(manager.lastSleepTime);
            }
            
            if (manager.lastFatBurnTime != 0) {
                manager.configProfile.setLastFATrecording(manager.lastFatBurnTime);
            }
            
            if (manager.lastDiagTime != 0) {
                manager.configProfile.setLastDIAGrecording(manager.lastDiagTime);
            }
            
            TGBleManager.clearBondPending(manager, false);
            
            manager.sendHandshake(manager.commandCodes[9]);
            
            // The final result is decided from the counts only when the data request went out and
            // no failure was set by the loop (the result is still Error, or Normal from the end
            // marker): each received count must reach its expected size for Normal, otherwise the
            // result is DataLost.
            boolean countsDecide = dataRequested && (manager.syncResult == TGsyncResult.TGsyncResultError || manager.syncResult == TGsyncResult.TGsyncResultNormal);
            if (countsDecide && (manager.pedSyncSize <= manager.pedReceived) && (manager.ekgSyncSize <= manager.ekgBytesProcessed) && (manager.diagSyncSize <= manager.diagEventCount) && (manager.sleepSyncSize <= manager.sleepReceived)) {
                manager.syncResult = TGsyncResult.TGsyncResultNormal;
            }
            else if (countsDecide) {
                manager.syncResult = TGsyncResult.TGsyncResultErrorDataLost;
            }
            // The report goes out only if both flags are clear; otherwise the method falls through
            // to the end, frees busyStatus and returns with no report at all.
            if (!manager.bondPending && !manager.syncInProgress) {
                manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                
                // 100% is sent only for Normal; the polling loop never sends 100 or above.
                if (manager.syncResult == TGsyncResult.TGsyncResultNormal) {
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_PERCENT,100,0).sendToTarget();
                    }
                    if (manager.callback != null) {
                        manager.callback.transferPercent(100);
                    }
                }
                if (manager.callback != null) {
                    manager.callback.transferInProgress(false);
                }
                
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_IN_PROGRESS,0,0).sendToTarget();
                }
                if (manager.handler != null) {
                    // MSG_TRANSFER_REPORT carries expected/received pairs in arg1 0 to 7 (ped, ekg, diag,
                    // sleep), and the result object in arg1 8.
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,0,manager.pedSyncSize).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,1,manager.pedReceived).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,2,manager.ekgSyncSize).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,3,manager.ekgBytesProcessed).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,4,manager.diagSyncSize).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,5,manager.diagEventCount).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,6,manager.sleepSyncSize).sendToTarget();
                }
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,7,manager.sleepReceived).sendToTarget();
                }
                
                // These count checks only log; they don't change syncResult.
                if (manager.totalSyncSize == (manager.pedSyncSize + manager.ekgSyncSize + manager.diagSyncSize + manager.sleepSyncSize)) {
                    if (manager.totalSyncSize == (manager.pedReceived + manager.ekgBytesProcessed + manager.diagEventCount + manager.sleepReceived)) {
                        if (TGBleManager.debugLogging) Log.i("TGBleManager", " --- SYNC: sync counts matched: ERASE can be allowed");
                    }
                    else {
                        Log.w("TGBleManager", " --- OOPS SYNC: bytes received didn't match sent count, ERASE will DESTROY data");
                    }
                }
                // Each expected size must lie between 0 and 1000000. A value outside it raises the
                // TGBleHistoryCorruptErased exception event, while syncResult keeps its value.
                if ((manager.pedSyncSize < 0) || (manager.pedSyncSize > 1000000) || (manager.ekgSyncSize < 0) || (manager.ekgSyncSize > 1000000) || (manager.diagSyncSize < 0) || (manager.diagSyncSize > 1000000) || (manager.sleepSyncSize < 0) || (manager.sleepSyncSize > 1000000)) {
                    Log.w("TGBleManager", " --- OOPS --- band memory has been corrupted, FORCE ERASE to clean up");
                    manager.exceptionEvent = TGBleExceptionEvent.TGBleHistoryCorruptErased;
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, manager.exceptionEvent).sendToTarget();
                    }
                    if (manager.callback != null) {
                        manager.callback.exceptionMessage(manager.exceptionEvent.getCode());
                    }
                }
                // Both notifications are turned off before the final result message and callback.
                manager.setCharacteristicNotify(manager.recordedDataHeaderChar, false);
                manager.setCharacteristicNotify(manager.pedHistoryChar, false);
                manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_TRANSFER_REPORT,8,0,manager.syncResult).sendToTarget();
                }
                if (manager.callback != null) {
                    manager.callback.transferReport(manager.syncResult.getCode(), manager.pedSyncSize, manager.pedReceived, manager.ekgSyncSize, manager.ekgBytesProcessed, manager.sleepSyncSize, manager.sleepReceived, manager.diagSyncSize, manager.diagEventCount);
                }
                return "sync";
            }
        }
        else
        {
            if (manager.handler != null) {
                manager.handler.obtainMessage(6, manager.connectEvent).sendToTarget();
            }
        }
        // Reached when the link isn't in state 12, or when bondPending or syncInProgress is still
        // set after the sync steps.
        manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        return "sync";
    }

    /**
     * Runs the whole sync on the calling thread, sleeps included, and returns "sync" as the
     * Callable result.
     */
    @Override
    public final Object call() {
        return runSync();
    }
    
}
