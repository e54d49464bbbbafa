/*
 * Starts an erase of the band's stored data. When connectionState is 12 it sends the erase
 * handshake and schedules EraseTimeoutTask on the manager's timer 6 seconds later. Otherwise it
 * sends connectEvent as message 6 and frees the busy status. call returns "erase" without waiting.
 */
package com.obrozo.ble;

import android.util.Log;

import java.util.concurrent.Callable;

final class EraseTask implements Callable {
    TGBleManager manager;

    public EraseTask(final TGBleManager pTGBleManager) {
        super();
        manager = pTGBleManager;
    }

    public final Object call() {
        if (manager.connectionState != 12) {
            if (manager.handler != null) {
                manager.handler.obtainMessage(6, (Object)manager.connectEvent).sendToTarget();
            }
            manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        }
        else {
            manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_ERASE;
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "TGBleManager State: start erase data on band");
            }
            manager.sendHandshake(manager.commandCodes[3]);
            manager.timer.schedule(new EraseTimeoutTask(this), 6000L);
        }
        return "erase";
    }
}
