/*
 * Runs 6 seconds after EraseTask sends the erase handshake. It frees the busy status and reports
 * TGeraseResultNormal through the handler and callback; it reads no reply, so it sends this same
 * result whatever the band does.
 */
package com.obrozo.ble;

import java.util.TimerTask;

final class EraseTimeoutTask extends TimerTask {
    private EraseTask task;

    EraseTimeoutTask(final EraseTask t) {
        super();
        this.task = t;
    }

    public final void run() {
        this.task.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        if (this.task.manager.handler != null) {
            this.task.manager.handler.obtainMessage(TGBleManager.MSG_DATA_ERASED, (Object)TGBleManagerCallback.TGeraseResult.TGeraseResultNormal).sendToTarget();
        }
        if (this.task.manager.callback != null) {
            this.task.manager.callback.eraseComplete(TGBleManagerCallback.TGeraseResult.TGeraseResultNormal.getCode());
        }
    }
}
