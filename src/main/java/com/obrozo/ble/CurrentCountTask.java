/*
 * Requests the band's current count, or a realtime pedometer reading when the manager's resetFlag
 * is set, and waits for the reply. It enables notifications on the command characteristic, sends
 * the handshake, then polls currentCountReceived every 50 ms. It resends twice before reporting a
 * timeout.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.concurrent.Callable;

final class CurrentCountTask implements Callable {
    private TGBleManager manager;

    public CurrentCountTask(final TGBleManager m) {
        super();
        this.manager = m;
    }

    /**
     * Sets the manager's shared resetFlag to true, which switches readCurrentCount to command byte
     * 17 and BUSY_STATUS_SPORTS; the one-argument constructor does not clear it.
     */
    public CurrentCountTask(final TGBleManager m, final boolean b) {
        super();
        (this.manager = m).resetFlag = true;
    }

    private final String readCurrentCount() {
        int i = 0;
        // Requires the bonded value 12; any other state sends connectEvent as message 6 instead of
        // a request.
        if (this.manager.connectionState == 12) {
            if (this.manager.resetFlag) {
                this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_SPORTS;
            }
            else {
                this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_CURRENTCOUNT;
            }
            this.manager.setCharacteristicNotify(this.manager.commandCharacteristic, true);
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // The flag is cleared only after the one-second pause, so the wait below ends only
            // when a reply sets it after this point.
            this.manager.currentCountReceived = false;
            if (this.manager.resetFlag) {
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "TGBleManager State: realtime PED in progress");
                }
                this.manager.sendHandshake((byte)17);
            }
            else {
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "TGBleManager State: currentCount in progress");
                }
                this.manager.sendHandshake(this.manager.commandCodes[6]);
            }
            while (!this.manager.currentCountReceived) {
                // With 50 ms sleeps, i of 100 and 200 resend the request at about 5 and 10
                // seconds.
                if (i == 100 || i == 200) {
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "TGBleManager State: no response - retry");
                    }
                    if (this.manager.resetFlag) {
                        this.manager.sendHandshake((byte)17);
                    }
                    else {
                        this.manager.sendHandshake(this.manager.commandCodes[6]);
                    }
                }
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Gives up once i passes 300, about 15 seconds, or at once on STATE_DISCONNECTED,
                // reporting TGBleCurrentCountRequestTimedOut and returning "fail".
                if (i > 300 || (this.manager.connectionState == BluetoothProfile.STATE_DISCONNECTED && !this.manager.currentCountReceived)) {
                    this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                    this.manager.exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleCurrentCountRequestTimedOut;
                    if (this.manager.handler != null) {
                        this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, (Object)this.manager.exceptionEvent).sendToTarget();
                    }
                    if (this.manager.callback != null) {
                        this.manager.callback.exceptionMessage(this.manager.exceptionEvent.getCode());
                    }
                    return "fail";
                }
                ++i;
            }
        }
        else {
            if (this.manager.handler != null) {
                this.manager.handler.obtainMessage(6, (Object)this.manager.connectEvent).sendToTarget();
            }
            this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        }
        // Also returned when not connected, after sending connectEvent and freeing the busy status.
        return "currentCount";
    }

    public final Object call() {
        return this.readCurrentCount();
    }
}
