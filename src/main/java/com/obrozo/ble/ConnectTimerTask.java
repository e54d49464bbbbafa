/*
 * Runs once on a timer and, unless a connection attempt is already under way, stops any active LE
 * scan and claims the connection by setting connected. It then finds the scanned device whose
 * address matches bleCandidate.lowBLEconnect(), submits a ConnectTask for it and demotes that
 * candidate.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.TimerTask;

final class ConnectTimerTask extends TimerTask
{
    private TGBleManager manager;
    
    ConnectTimerTask(final TGBleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        if (!this.manager.connected) {
            if (this.manager.busy) {
                this.manager.bluetoothAdapter.stopLeScan(this.manager.leScanCallback);
                this.manager.setScanning(false);
            }
            // Set before the ConnectTask is submitted, so ScanCallback sees it and does not start
            // its own connection.
            this.manager.connected = true;
            final String lowBLEconnect = this.manager.bleCandidate.lowBLEconnect();
            BluetoothDevice bluetoothDevice = null;
            // This is a linear search. If no address matches, bluetoothDevice is left holding the
            // last element checked, or null when foundCandidates is empty.
            for (int i = 0; i < this.manager.foundCandidates.size(); ++i) {
                bluetoothDevice = (BluetoothDevice) this.manager.foundCandidates.get(i);
                if (lowBLEconnect.equals(bluetoothDevice.getAddress())) {
                    break;
                }
            }
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", new StringBuilder("Connect to: ").append(bluetoothDevice.getAddress()).toString());
            }
            final ConnectTask connectTask = new ConnectTask(this.manager, bluetoothDevice);
            this.manager.submitTask(connectTask);
            this.manager.bleCandidate.demoteCandiate(bluetoothDevice);
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "Now Connecting...");
            }
        }
    }
}
