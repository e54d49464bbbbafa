/*
 * Handles each LE advertisement. It parses the raw scan record for a name and up to eight bytes of
 * manufacturer data, then, while the manager is busy, appends the device, data and name to the
 * manager's lists. In configMode it reports devices to handler and callback, filtered by
 * pendingBuffers when that list is non-empty. Otherwise bleCandidate rates the device, and a good
 * choice with no attempt under way stops the scan, sets connected and submits a ConnectTask. When
 * not busy, only the manager's own device is noted, and scanning stops.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

final class ScanCallback implements BluetoothAdapter.LeScanCallback
{
    private TGBleManager manager;
    
    ScanCallback(final TGBleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        final byte[] manufacturerData = new byte[8];
        int i = 0;
        int j = 0;
        String deviceName = "";
        int found = 0;
        // Walk the length-prefixed advertisement records: the first one is read as the device name,
        // a record of type 0xFF is copied as manufacturer data.
        while (found == 0 && j < scanRecord.length) {
            // Each record is a length byte followed by a type byte and length-1 data bytes;
            // masking reads the length as 0–255.
            final int recordLength = scanRecord[j] & 0xFF;
            if (j == 0) {
                // Skips the length and type bytes; for example, the record 05 09 41 42 43 44
                // yields k = 2..5 and the name ABCD. Each byte is cast to char, so only
                // single-byte characters come through intact.
                for (int k = 2; k < recordLength + 1 && k < scanRecord.length; ++k) {
                    deviceName = new StringBuilder(String.valueOf(deviceName)).append(Character.toString((char)scanRecord[k])).toString();
                }
            }
            else if ((scanRecord[j + 1] & 0xFF) == 0xFF) {
                // Data longer than eight bytes would overrun manufacturerData, so parsing stops
                // with the buffer unfilled.
                if (recordLength - 1 > 8) {
                    break;
                }
                // Data starts at j+2; for example, the record 05 FF 01 02 03 04 fills
                // manufacturerData[0..3], and the rest stay zero.
                for (int l = 0; l < recordLength - 1 && j + 2 + l < scanRecord.length; ++l) {
                    manufacturerData[l] = scanRecord[j + 2 + l];
                }
                found = 1;
            }
            i = recordLength;
            // Moves past the data plus the record's own length byte; for example, j goes from 0 to
            // 6 for a length of 5.
            j = j + i + 1;
            // Stops once fewer than two bytes remain, since a record needs at least a length byte
            // and a type byte.
            if (j >= scanRecord.length - 1) {
                break;
            }
        }
        // Decodes all eight bytes with the default charset, so unfilled trailing bytes stay in the
        // string as NUL characters.
        final String manufacturerId = new String(manufacturerData);
        if (this.manager.busy) {
            // Appended on every advertisement, so a device that advertises repeatedly appears
            // several times.
            this.manager.foundCandidates.add(bluetoothDevice);
            this.manager.scannedMfgIds.add(manufacturerId);
            this.manager.scannedNames.add(deviceName);
            if (this.manager.configMode) {
				// An empty pendingBuffers reports every device; otherwise only devices whose
				// parsed name is listed are reported.
				if(this.manager.pendingBuffers.size()>0){
					if (this.manager.pendingBuffers.contains(deviceName)) {
						if(this.manager.handler != null)
							this.manager.handler.obtainMessage(TGBleManager.MSG_CANDIDATE_FOUND, bluetoothDevice).sendToTarget();
						if (this.manager.callback != null)
							this.manager.callback.candidateFound(bluetoothDevice, rssi, manufacturerId);
					}
				} else{
					if(this.manager.handler != null)
						this.manager.handler.obtainMessage(TGBleManager.MSG_CANDIDATE_FOUND, bluetoothDevice).sendToTarget();
					if (this.manager.callback != null)
						this.manager.callback.candidateFound(bluetoothDevice, rssi, manufacturerId);
				}
            }
            else {
                // tryCandidate rates the device from its RSSI and raw record; only BleGoodChoice
                // leads to a connection here.
                final BleCandidate.BleCandidateState candidateState = this.manager.bleCandidate.tryCandidate(bluetoothDevice, rssi, scanRecord);
                Log.i("TGBleManager", new StringBuilder("BleCandidateState: ").append(candidateState).append(" MAC: ").append(bluetoothDevice.getAddress()).toString());
                if (candidateState.equals(BleCandidate.BleCandidateState.BleGoodChoice)) {
                    // connected is the in-progress guard shared with ConnectTimerTask, which
                    // checks it the same way before connecting.
                    if (this.manager.connected) {
                        if (TGBleManager.debugLogging) {
                            Log.i("TGBleManager", "TGbleManager: found good candidate, but A PREVIOUS connection is already in progress");
                        }
                    }
                    else {
                        if (this.manager.busy) {
                            this.manager.bluetoothAdapter.stopLeScan(this.manager.leScanCallback);
                            this.manager.setScanning(false);
                        }
                        this.manager.connected = true;
                        if (TGBleManager.debugLogging) {
                            Log.i("TGBleManager", "TGBleManager didDiscoverPeripheral: setting connectInProgress = true");
                        }
                        if (TGBleManager.debugLogging) {
                            Log.i("TGBleManager", new StringBuilder("Found: ").append(bluetoothDevice.getAddress()).toString());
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
        }
        else if (bluetoothDevice.equals(this.manager.bluetoothDevice)) {
            this.manager.scannedMfgIds.add(manufacturerId);
            this.manager.scannedNames.add(deviceName);
            this.manager.bluetoothAdapter.stopLeScan(this.manager.leScanCallback);
        }
    }
}
