/*
 * Runs one firmware transfer to the band on whichever thread calls call(), reading and writing
 * state on the shared TGBleManager. A pass checks the connection, battery level and download
 * characteristic, resolves the image path, then checks the file's size and its eight-byte header.
 * It sends a boot handshake carrying the size and CRC, waits five seconds, and streams the file in
 * 20-byte writes while version info is matched and a percentage is raised. It ends with a closing
 * boot handshake and a report of size, checksum, bytes sent and result, sent through both handler
 * messages and the callback.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Environment;
import android.util.Log;

import com.obrozo.ble.TGBleManagerCallback.TGdownResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Sends a firmware image in 20-byte writes on the calling thread and always returns "Firmware".
 * Results go out through handler message MSG_FW_TRANSFER_REPORT and fwUpdateReport.
 */
final class FirmwareUpdateTask implements Callable {
    
    /**
     * Set to true by matchVersionInfo once a chunk carries matching version info, and never reset
     * within a pass; while the filter is on and this is still false, late chunks can abort the
     * transfer.
     */
    private boolean imageValidated;
    /**
     * Null selects the default image nskfw.bin in the external storage root. Otherwise this is a
     * directory joined with fileName, and runFirmwareUpdate overwrites the field with the joined
     * full path.
     */
    private String filePath;
    private String fileName;
    
    private TGBleManager manager;
    
    public FirmwareUpdateTask( TGBleManager manager, String filePath, String fileName) {
        this.manager = manager;
        this.imageValidated = false;
        this.filePath = filePath;
        this.fileName = fileName;
    }
    
    /**
     * Returns "Firmware" on most paths and "firmware" when the link drops mid-transfer. busyStatus
     * is set back to free before each return.
     */
    private String runFirmwareUpdate() {
        boolean useResponse = false;
        long resultSize;
        long checkSum = 0;
        // Chunk size for every write; inputBuffer is one array reused for each chunk and handed to
        // setValue each time.
        int MTU = 20;
        long bytesRemaining;
        int percentage = 0;
        FileInputStream stream = null;
        boolean readFailed = false;
        byte[] inputBuffer = new byte[MTU];
        
        // Without connectionState 12 the only action is posting handler message 6 with
        // connectEvent; no firmware report is sent.
        if (manager.connectionState != 12)
        {
            if (manager.handler != null) {
                manager.handler.obtainMessage(6, manager.connectEvent).sendToTarget();
            }
        }
        else
        {
            manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FIRMWARE;
            
            // Below 25, the transfer is refused and BatteryTooLow is reported with zero size,
            // checksum and bytes, without any in-progress messages.
            if (TGBleManager.batteryLevel < 25) {
                manager.downResult = TGdownResult.TGdownResultBatteryTooLowForDownload;
                if (manager.handler != null) {
                    manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,0,0, manager.downResult).sendToTarget();
                }
                if (manager.callback != null) {
                    manager.callback.fwUpdateReport(manager.downResult.getCode(), 0, 0, 0);
                }
            }
            else
            {
                // bleFrags comes from fwVersion and fwFrags from hwVersion split on dots, e.g.
                // "1.2.3" gives {"1","2","3"}; for hwVersion "DVT1", null is passed to
                // matchVersionInfo instead.
                String[] bleFrags = TGBleManager.splitVersion(manager, TGBleManager.fwVersion);
                String[] fwFrags = null;
                if (!TGBleManager.hwVersion.equals("DVT1")) {
                    fwFrags = TGBleManager.hwVersion.split("[.]");
                }

                // The characteristic must allow write or write-without-response; in the other
                // cases only a log line is written and no report or handshake goes out.
                if (manager.downloadChar == null){
                    Log.i("TGBleManager", "-----DOWNLOAD: no BLE characteristic for downloading, ignored");
                }
                else if((manager.downloadChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (manager.downloadChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0){
                    if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: retrieve firmware image");
                    if (this.filePath == null) {
                        if ("mounted".equals(Environment.getExternalStorageState())) {
                            this.filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "nskfw.bin";
                        }
                        else {
                            this.filePath = "";
                            Log.e("TGBleManager", "External Storage Mounted fail");
                        }
                    }
                    else {
                        this.filePath = this.filePath + "/" + this.fileName;
                    }

                    Log.i("TGBleManager", "-----DOWNLOAD: connected: will attempt file: " + this.filePath);
                    Log.i("TGBleManager", "-----DOWNLOAD: characteristicProperties: " + manager.downloadChar.getProperties());

                    File pkgFile = new File(filePath);

                    if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: validating firmware image");
                    
                    // File.length gives 0 for a missing file, so a missing file and one under 60
                    // bytes both end as NoFileFound through the shared report below.
                    resultSize = pkgFile.length();
                    bytesRemaining = resultSize;
                    if (resultSize < 60)
                    {
                        Log.i("TGBleManager", "-----DOWNLOAD: size: " + resultSize + "Download file empty or missing.");
                        manager.downResult = TGdownResult.TGdownResultNoFileFound;
                    }
                    else {
                        // The first eight bytes, turned into a String with the platform charset,
                        // must equal "NeuroBoy". If opening or reading fails, the exception is
                        // only printed, the buffer stays zero and the match fails, giving
                        // ErrorInvalidImageFile.
                        byte[] imageHeader = new byte[8];
                        
                        try {
                            FileInputStream headerStream = new FileInputStream(pkgFile);
                            try {
                                headerStream.read(imageHeader);
                            } finally {
                                headerStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if ("NeuroBoy".equals(new String(imageHeader)))
                        {
                            // Write-without-response is preferred when both write types are
                            // allowed; with response is used only when the characteristic lacks
                            // no-response.
                            if ((manager.downloadChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0){
                                useResponse = false;
                                Log.i("TGBleManager", "-----DOWNLOAD: CONFIGURE FOR NO RESPONSE: " + manager.downloadChar.getProperties());
                                Log.i("TGBleManager", "-----DOWNLOAD: NO readback, only 20 ms delay between writes ###################");
                                
                            }
                            else
                            {
                                useResponse = true;
                                Log.i("TGBleManager", "-----DOWNLOAD: configure for RESPONSE REQUIRED: " + manager.downloadChar.getProperties());
                            }
                            
                            try {
                                // A CRC failure is only printed, so the handshake still goes out
                                // with checkSum 0.
                                checkSum = TGBleManager.computeFileCrc(filePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            
                            // This opening handshake with 0xFF, the file size and the CRC precedes
                            // every chunk; the in-progress and 0% notices follow it, then five
                            // seconds pass before the first write.
                            TGBleManager.sendBootHandshake(manager, (byte)0xFF, resultSize, checkSum);
                            
                            if (manager.handler != null) {
                                manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_IN_PROGRESS,1,0).sendToTarget();
                            }
                            if (manager.handler != null) {
                                manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_PERCENT,0,0).sendToTarget();
                            }
                            if (manager.callback != null) {
                                manager.callback.fwUpdateInProgress(true);
                            }
                            if (manager.callback != null) {
                                manager.callback.fwUpdatePercent(0);
                            }
                            
                            try {
                                Log.i("TGBleManager", String.format("%%%% Sleep 5 sec. %%%%"));
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            
                            try {
                                // If the file can't be reopened, readFailed skips the loop, but
                                // the closing handshake and report still run and the result
                                // becomes NoFileFound.
                                stream = new FileInputStream(pkgFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                stream = null;
                                readFailed = true;
                            }
                            
                            if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: Start firmware update procress");

                            // Each pass checks the link, reads one chunk, applies the version
                            // filter, writes, paces, updates the percentage, then lowers
                            // bytesRemaining.
                            while( !readFailed && bytesRemaining > 0 ) {
                                // A drop mid-transfer sends the same report sequence as a normal
                                // end, with bytes sent so far, but returns at once without the
                                // closing boot handshake.
                                if (manager.connectionState != 12)
                                {
                                    manager.downResult = TGdownResult.TGdownResultDisconnect;
                                    Log.e("TGBleManager", "-----DOWNLOAD: FAILED: DISCONNECTED");
                                    manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_IN_PROGRESS,0,0).sendToTarget();
                                    }
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,1,0, Long.valueOf(resultSize)).sendToTarget();
                                    }
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,2,0, Long.valueOf(checkSum)).sendToTarget();
                                    }
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,3,0, Integer.valueOf((int)(resultSize - bytesRemaining))).sendToTarget();
                                    }
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,0,0, manager.downResult).sendToTarget();
                                    }
                                    if (manager.callback != null) {
                                        manager.callback.fwUpdateInProgress(false);
                                    }
                                    if (manager.callback != null) {
                                        manager.callback.fwUpdateReport(manager.downResult.getCode(), (int)resultSize, (int)checkSum, (int)(resultSize - bytesRemaining));
                                    }
                                    closeStream(stream);
                                    return "firmware";
                                }
                                
                                // The last chunk is zero-filled first so bytes from the previous
                                // chunk don't trail it. For a 65-byte file, three full chunks go
                                // out, then 5 file bytes plus 15 zeros, still as one 20-byte
                                // write.
                                if (bytesRemaining < MTU) {
                                    for (int i=0; i<MTU; i++) {
                                        inputBuffer[i] = 0x0;//zero-stuff end
                                    }
                                }
                                
                                try {
                                    stream.read(inputBuffer);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    readFailed = true;
                                    break;
                                }
                                
                                // With the filter off, the outer branch is always taken and the
                                // inner test is false, so no check is done. With it on, chunks go
                                // to matchVersionInfo until one matches; once percentage is at
                                // least 90 and firmwareMatchState is 0x10 or modelMatchState is
                                // 0x1E, an image still unvalidated stops the loop with
                                // ErrorInvalidImageFile before that chunk is written.
                                if ((percentage >= 90 && ((TGBleManager.firmwareMatchState == 0x10) || (TGBleManager.modelMatchState == 0x1E))) || !manager.fwFilterEnabled) {
                                    if (!imageValidated && manager.fwFilterEnabled) {
                                        if (TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: Invalide bin file, quit fw update.");
                                        manager.downResult = TGdownResult.TGdownResultErrorInvalidImageFile;
                                        break;
                                    }
                                }
                                else if (!imageValidated) {
                                    imageValidated = TGBleManager.matchVersionInfo(manager, inputBuffer, bleFrags, fwFrags);
                                }
                                
                                manager.downloadChar.setValue(inputBuffer);

                                // The write type is set on every chunk because the shared
                                // characteristic object may have been changed elsewhere between
                                // writes.
                                if (useResponse) {
                                    manager.downloadChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                }
                                else {
                                    manager.downloadChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                }
                                manager.writeCharacteristic(manager.downloadChar);
                                
                                // With response, a false return from waitUnlessAborted ends the
                                // loop as WriteTimeOut; without response, a 20 ms sleep stands in
                                // for the acknowledgement, and the sleep that follows applies in
                                // both modes.
                                if (useResponse)
                                {
                                    if (!manager.waitUnlessAborted(4000, 20)) {
                                        manager.downResult = TGdownResult.TGdownResultWriteTimeOut;
                                        break;
                                    }
                                }
                                else
                                {
                                    try {
                                        Thread.sleep(20);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                
                                // The byte count used is from before this chunk, and percentage
                                // rises by at most one per chunk. For a 100000-byte file, one
                                // percent is 1000 bytes, or 50 chunks; for a 1000-byte file, the
                                // step rises on each chunk from the second on, lagging behind the
                                // real share.
                                if ((resultSize - bytesRemaining) >= (((resultSize * (percentage + 1)) / 100))) {
                                    percentage++;
                                    if (manager.handler != null) {
                                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_PERCENT,percentage,0).sendToTarget();
                                    }
                                    if (manager.callback != null) {
                                        manager.callback.fwUpdatePercent(percentage);
                                    }
                                }
                                    
                                // The short last chunk sets bytesRemaining to 0, so the reported
                                // bytes sent equal resultSize.
                                if (bytesRemaining < MTU) {
                                    bytesRemaining = 0;
                                }
                                else {
                                    bytesRemaining -= MTU;
                                }
                            }
                            
                            closeStream(stream);
                            
                            // A read failure is reported as NoFileFound. Any other end than write
                            // timeout or invalid image becomes Normal and is forced to 100%.
                            if (readFailed) {
                                manager.downResult = TGdownResult.TGdownResultNoFileFound;
                            }
                            else if((manager.downResult != TGdownResult.TGdownResultWriteTimeOut) && (manager.downResult != TGdownResult.TGdownResultErrorInvalidImageFile)) {
                                if (manager.handler != null) {
                                    manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_PERCENT,100,0).sendToTarget();
                                }
                                if (manager.callback != null) {
                                    manager.callback.fwUpdatePercent(100);
                                }
                                manager.downResult = TGdownResult.TGdownResultNormal;
                            }
                            
                            // The closing handshake is sent after every end of the loop, including
                            // write timeout, invalid image and read failure; the 1.5-second sleep
                            // follows before the report.
                            TGBleManager.sendBootHandshake(manager, (byte)0xFF, 0, 0x01000000);
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("TGBleManager", "-----DOWNLOAD: DONE");
                        }
                        else
                        {
                            // A bad header skips both boot handshakes, and no chunk is written.
                            manager.downResult = TGdownResult.TGdownResultErrorInvalidImageFile;
                        }
                    }
                    // Reached for no-file, bad header and finished transfers alike. MSG_FW_TRANSFER_REPORT
                    // with arg1 1, 2 and 3 carries size, checksum and bytes sent; arg1 0 carries
                    // the result.
                    manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                    // The int casts used for the callback below truncate size, checksum and byte
                    // count to 32 bits, while the handler gets the full long values for size and
                    // checksum.
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_IN_PROGRESS,0,0).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,1,0, Long.valueOf(resultSize)).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,2,0, Long.valueOf(checkSum)).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,3,0, Integer.valueOf((int)(resultSize - bytesRemaining))).sendToTarget();
                    }
                    if (manager.handler != null) {
                        manager.handler.obtainMessage(TGBleManager.MSG_FW_TRANSFER_REPORT,0,0, manager.downResult).sendToTarget();
                    }

                    if (manager.callback != null) {
                        manager.callback.fwUpdateInProgress(false);
                    }
                    if (manager.callback != null) {
                        manager.callback.fwUpdateReport(manager.downResult.getCode(), (int)resultSize, (int)checkSum, (int)(resultSize - bytesRemaining));
                    }
                }
                else
                {
                    // A characteristic without either write property only leads to this log line;
                    // listeners get no report.
                    Log.e("TGBleManager", "-----DOWNLOAD: suppressed, characteristic IS NOT writeable");
                }
            }
        }
        manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
        return "Firmware";
    }

    /**
     * Null stands for a stream that was never opened; close errors are printed and ignored.
     */
    private static void closeStream(FileInputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole transfer on the calling thread, including all sleeps, and returns the status
     * string as the Callable result.
     */
    @Override
    public final Object call() {
        return runFirmwareUpdate();
    }
}
