/*
 * Receives GATT events for the manager's connection and routes them into TGBleManager.
 * Characteristic notifications and successful reads go to analyzeCharacteristic, successful writes
 * go to markDataReceived, and successful service discovery calls assignCharacteristics.
 * Connection-state changes clear connected, start discovery or close the manager, and store the
 * new state in connectionState, which ManagerPollThread polls. Status 133 on a state change, or
 * any failed discovery, instead calls connect on the existing BluetoothGatt.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

final class GattCallback extends BluetoothGattCallback
{
    private TGBleManager manager;
    
    GattCallback(final TGBleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (TGBleManager.debugLogging) {
            Log.i("TGBleManager", "--------onCharacteristicChanged-----");
        }
        // Notifications are decoded by the same routine as reads, so pushed and requested values
        // take one path.
        TGBleManager.analyzeCharacteristic(this.manager, bluetoothGattCharacteristic);
    }
    
    @Override
    public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        // Status 0 is BluetoothGatt.GATT_SUCCESS; a failed read is dropped without further action.
        if (status == 0) {
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "--------onCharacteristicRead-----");
            }
            TGBleManager.analyzeCharacteristic(this.manager, bluetoothGattCharacteristic);
        }
    }
    
    @Override
    public final void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        if (status == 0) {
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "--------onCharacteristicWrite-----");
            }
            // Only a successful write reaches markDataReceived; failed writes at most log.
            TGBleManager.markDataReceived(this.manager, true);
        }
        else {
            // Status 5 is BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, which is left out of the
            // error log.
            if (status != 5 && TGBleManager.debugLogging) {
                Log.i("TGBleManager", new StringBuilder("--------GATT ERROR----- status: ").append(status).toString());
            }
        }
    }
    
    @Override
    public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int connectionState) {
        if (TGBleManager.debugLogging) {
            Log.i("TGBleManager", new StringBuilder("TGBleManager State: update connection state: ").append(connectionState).toString());
        }
        // 133 is the generic Android GATT error code. The existing gatt object reconnects, and
        // connected and connectionState keep their previous values.
        if (status == 133) {
            Log.i("TGBleManager", "GATT error, try GATT reconnect");
            this.manager.bluetoothGatt.connect();
        }
        else {
            // Any settled state clears the in-progress flag that ConnectTimerTask and ScanCallback
            // set, so a later scan can start a new connection.
            this.manager.connected = false;
            // STATE_CONNECTED starts service discovery. STATE_DISCONNECTED closes the
            // manager.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("TGBleManager", new StringBuilder("Attempting to start service discovery:").append(this.manager.bluetoothGatt.discoverServices()).toString());
            }
            else {
                if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "BluetoothGattCallback call close");
                    }
                    // close runs before connectionState is updated, so during close the field
                    // still holds the previous state.
                    this.manager.close();
                }
            }
            // Stores the raw BluetoothProfile state; ManagerPollThread compares this field against
            // 12.
            this.manager.connectionState = connectionState;
        }
    }
    
    @Override
    public final void onDescriptorWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int status) {
        if (TGBleManager.debugLogging) {
            Log.i("TGBleManager", new StringBuilder("onDescriptorWriteonDescriptorWrite = ").append(status).append(", descriptor =").append(bluetoothGattDescriptor.getUuid().toString()).toString());
        }
    }
    
    @Override
    public final void onReadRemoteRssi(final BluetoothGatt bluetoothGatt, final int rssi, final int status) {
        if (TGBleManager.debugLogging) {
            Log.i("TGBleManager", new StringBuilder("rssi = ").append(rssi).toString());
        }
    }
    
    @Override
    public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status) {
        if (status == 0) {
            if (TGBleManager.debugLogging) {
                Log.i("TGBleManager", "onServicesDiscovered");
            }
            // Characteristics can only be looked up after discovery succeeds, so assignment
            // happens here.
            TGBleManager.assignCharacteristics(this.manager);
        }
        else {
            if (TGBleManager.debugLogging) {
                Log.w("TGBleManager", new StringBuilder("onServicesDiscovered received: ").append(status).toString());
            }
            Log.i("TGBleManager", "GATT error, try GATT reconnect");
            // A failed discovery is retried by reconnecting rather than by calling
            // discoverServices again.
            this.manager.bluetoothGatt.connect();
        }
    }
}
