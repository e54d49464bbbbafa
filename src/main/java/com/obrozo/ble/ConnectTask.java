/*
 * Connects to one BluetoothDevice and decides the outcome by polling manager state. After
 * initConnection it opens a GATT connection, then checks every 100 ms until characteristicsFound
 * is set and connectionState equals STATE_CONNECTED, until the attempt is cancelled, or until the
 * poll limit passes. Success sends the device name, serial and address, reports a new band or a
 * possible reset, and calls onGattConnected and bleDidConnect. A timeout closes the manager and
 * reports TGBleConnectionFail; busyStatus is BUSY_STATUS_CONNECT during the run and free at the
 * end.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.concurrent.Callable;

final class ConnectTask implements Callable {
    private TGBleManager manager;
    /**
     * Chooses between reconnecting the existing bluetoothGatt and opening a new one; the
     * constructor sets it to false.
     */
    private boolean useExistingGatt;
    private BluetoothDevice device;
    /**
     * Counts 100 ms polls. With 120 the loop stops once i passes 120, after about 121 sleeps or
     * roughly 12 seconds.
     */
    private int timeoutSeconds;

    public ConnectTask(final TGBleManager m, final BluetoothDevice d) {
        super();
        this.manager = m;
        this.useExistingGatt = false;
        this.timeoutSeconds = 120;
        this.device = d;
    }

    /**
     * The return value is "connect" on every path; the outcome is reported only through the
     * handler and callback.
     */
    private final String doConnect() {
        this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_CONNECT;
        // A null adapter or address only logs an error; no message or callback is sent.
        if (this.manager.bluetoothAdapter != null && (this.device.getAddress() != null)) {
            if (TGBleManager.debugLogging) {
                Log.d("TGBleManager", "connect thread begin");
            }
            TGBleManager.initConnection(this.manager, this.device);
            if (TGBleManager.debugLogging) {
                Log.d("TGBleManager", "init connect finish");
            }
            // connectCancelled is checked after initConnection. When it is set, no GATT connection
            // is started, the poll loop is skipped and nothing is reported.
            if (!this.manager.connectCancelled) {
                Log.i("TGBleManager", "%%%% Connection Begin %%%%");
                if (this.useExistingGatt) {
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "call BluetoothGatt.connect() ");
                    }
                    this.manager.bluetoothGatt.connect();
                } else {
                    // A leftover GATT object is closed and cleared before connectGatt, so the new
                    // connection does not share it.
                    if (this.manager.bluetoothGatt != null) {
                        Log.i("TGBleManager", "candidateConnect() resource not free - Clean up");
                        this.manager.bluetoothGatt.close();
                        this.manager.bluetoothGatt = null;
                    }
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "call connectGatt ");
                    }
                    // autoConnect false asks Android for a direct connection attempt rather than a
                    // background one.
                    this.manager.bluetoothGatt = this.device.connectGatt(this.manager.context, false, this.manager.gattCallback);
                }
            }
            int i = 0;
            // Poll every 100 ms until the link is up or the attempt limit is passed
            while (!this.manager.connectCancelled) {
                // Both the flag and STATE_CONNECTED must hold.
                if (this.manager.characteristicsFound && this.manager.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    if (TGBleManager.debugLogging) {
                        Log.d("TGBleManager", "STATE_CONNECTED found");
                    }
                    if (this.manager.handler != null) {
                        this.manager.handler.obtainMessage(TGBleManager.MSG_DEVICE_NAME, (Object)TGBleManager.deviceName).sendToTarget();
                    }
                    if (this.manager.handler != null) {
                        this.manager.handler.obtainMessage(TGBleManager.MSG_MANUFACTOR_ID, (Object)TGBleManager.defaultSerial).sendToTarget();
                    }
                    if (this.manager.handler != null) {
                        this.manager.handler.obtainMessage(TGBleManager.MSG_CONNECTION_ID, (Object)this.device.getAddress()).sendToTarget();
                    }
                    // A missing or different stored perpherialId means another band. Its last
                    // records are reset with a time in seconds, and TGBleNewConnectionEstablished
                    // is reported.
                    if (this.manager.configProfile.perpherialId == null || !this.manager.configProfile.perpherialId.equals(this.device.getAddress())) {
                        this.manager.configProfile.resetLastRecords(System.currentTimeMillis() / 1000L);
                        if (this.manager.handler != null) {
                            this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, TGBleManagerCallback.TGBleExceptionEvent.TGBleNewConnectionEstablished).sendToTarget();
                        }
                        if (this.manager.callback != null) {
                            this.manager.callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBleNewConnectionEstablished.getCode());
                        }
                    }
                    this.manager.onGattConnected();
                    break;
                }
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (i > this.timeoutSeconds) {
                    break;
                }
                ++i;
            }
            // The state is checked again because the loop can end by success, timeout or cancel.
            // connectionState must be exactly STATE_CONNECTED (2), so a link already marked 12
            // does not count.
            if (this.manager.connectionState == BluetoothProfile.STATE_CONNECTED && this.manager.characteristicsFound && !this.manager.connectCancelled) {
                // On a fresh connection, a stored bond token together with readBackState 0 or 2
                // clears the last records and is reported as a possible band reset.
                if (this.manager.configProfile.bondToken != null && (this.manager.readBackState == 0 || this.manager.readBackState == 2)) {
                    this.manager.configProfile.resetLastRecords(System.currentTimeMillis() / 1000L);
                    if (this.manager.handler != null) {
                        this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, TGBleManagerCallback.TGBleExceptionEvent.TGBlePossilbleResetDetect).sendToTarget();
                    }
                    if (this.manager.callback != null) {
                        this.manager.callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBlePossilbleResetDetect.getCode());
                    }
                }
                this.manager.connectEvent = TGBleManager.TGConnectEvent.Connect_Event_Connected;
                this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                if (this.manager.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    if (this.manager.handler != null) {
                        this.manager.handler.sendEmptyMessage(TGBleManager.BLE_STATE_CONNECTED);
                    }
                    if (this.manager.callback != null) {
                        this.manager.callback.bleDidConnect();
                    }
                }
                if (TGBleManager.debugLogging) {
                    Log.d("TGBleManager", "conn thread: bleDidConnect called");
                }
            } else if (!this.manager.connectCancelled) {
                this.manager.setConnecting(false);
                Log.i("TGBleManager", "candidateConnect() Timeout - state: " + this.manager.connectionState);
                if (TGBleManager.debugLogging) {
                    Log.d("TGBleManager", "conn thread call close()");
                }
                this.manager.close();
                if (this.manager.handler != null) {
                    this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, TGBleManagerCallback.TGBleExceptionEvent.TGBleConnectionFail).sendToTarget();
                }
                if (this.manager.callback != null) {
                    this.manager.callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBleConnectionFail.getCode());
                }
            }
        } else {
            Log.e("TGBleManager", "BluetoothAdapter not initialized or unspecified address.");
        }
        if (TGBleManager.debugLogging) {
            Log.d("TGBleManager", "connect thread end");
        }
        // Frees the busy status again, which also covers the adapter error and the cancelled paths
        // that skip the earlier reset.
        this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        return "connect";
    }

    public final Object call() {
        return doConnect();
    }
}
