/*
 * Reads the band's battery level once. When connectionState is 12, the value BondTask stores after
 * an accepted token, it requests the battery characteristic, waits on the manager and on success
 * passes the static TGBleManager.batteryLevel to the handler and callback. The busy status is set
 * back to free on every path before anything is reported, and call always returns "battery".
 */
package com.obrozo.ble;

import android.util.Log;

import java.util.concurrent.Callable;

final class BatteryReadTask implements Callable {
    private TGBleManager manager;

    public BatteryReadTask(final TGBleManager m) {
        super();
        this.manager = m;
    }

    public final Object call() {
        this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_BATTERY;
        if (this.manager.connectionState == 12) {
            this.manager.readCharacteristic(this.manager.batteryLevelChar);
            // Only the wait result decides success; the level sent on is whatever batteryLevel
            // holds when the wait ends, since this task never writes it.
            this.manager.tokenValid = this.manager.waitUnlessAborted(6000, 50);
            if (this.manager.tokenValid) {
                this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                if (this.manager.handler != null) {
                    this.manager.handler.obtainMessage(TGBleManager.MSG_BATTERY_LEVEL, TGBleManager.batteryLevel, 0).sendToTarget();
                }
                if (this.manager.callback != null) {
                    this.manager.callback.batteryLevel(TGBleManager.batteryLevel);
                }
            }
            else {
                this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                Log.w("TGBleManager", "battery fail!, possilbe disconnected");
            }
        }
        else {
            this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        }
        return "battery";
    }
}
