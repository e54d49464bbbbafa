package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TGBleManager extends Service {
    static int version = 234;
    public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();
    // Writes received pedometer records to a text file
    static boolean diagnosticEnabled;
    static String defaultSerial;
    // Serial number shortened for use in file names
    static String shortSerialNumber;
    static String hwSerialNumber;
    static String hwVersion;
    static String hwManufacturer;
    static String hwModel;
    static String sdkVersion;
    static String fwVersion;
    static String swVersion;
    public UUID UUID_MODEL_NUM = UUID.fromString(SampleGattAttributes.kGenericModelNumCharacteristicUUID);
    public UUID UUID_SERIAL_NUM = UUID.fromString(SampleGattAttributes.kGenericSerialNumCharacteristicUUID);
    public UUID UUID_FW_VERSION = UUID.fromString(SampleGattAttributes.kGenericFW_VersionCharacteristicUUID);
    public UUID UUID_HW_VERSION = UUID.fromString(SampleGattAttributes.kGenericHW_VersionCharacteristicUUID);
    public UUID UUID_SW_VERSION = UUID.fromString(SampleGattAttributes.kGenericSW_VersionCharacteristicUUID);
    public UUID UUID_MANUFACTURER = UUID.fromString(SampleGattAttributes.kGenericManufacturerCharacteristicUUID);
    public UUID UUID_BATTERY_LEVEL = UUID.fromString(SampleGattAttributes.kGenericBatteryLevelCharacteristicUUID);
    public UUID UUID_SECURITY_TOKEN = UUID.fromString(SampleGattAttributes.kWAT_SecurityTokenUUID);
    // Forwards pedometer records through reflection when set
    static boolean invokeRecordMethods = true;

    public UUID UUID_REALTIME_EKG = UUID.fromString(SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID);
    public UUID UUID_REALTIME_COUNT = UUID.fromString(SampleGattAttributes.kWAT_RealTimeCountsCharacteristicUUID);
    public UUID UUID_RECORDED_DATAHEADER = UUID.fromString(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID);
    public UUID UUID_SYNC_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);

    //Data process in thread pool
    private Future pendingTask = null;
    /**
     * A single thread runs submitted tasks one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    TGBleManagerCallback.TGsyncResult syncResult;
    int algorithmVersion;
    ConfigProfile configProfile;
    int blankRecordCount;
    int lastSteps;
    int lastDistance;
    int lastTotalCalo;
    int lastActiveCalo;
    int lastEnergy;

    TGBleManagerCallback callback;

    //Status Variables
    boolean dataReceived;
    boolean syncInProgress;
    boolean awaitingStartHeader;
    boolean startHeaderFound;
    boolean flashCorrupt;
    /**
     * 0 means the header had no session id and bypasses the stale-header test.
     */
    int receivedHeaderId;

    //Sync check
    int pedReceived;
    int ekgReceived;
    int diagReceived;
    int sleepReceived;
    int totalSyncSize;
    int sleepSyncSize;
    int pedSyncSize;
    int ekgSyncSize;
    int diagSyncSize;

    //Ped summary
    Object pedSummaryObject;
    ArrayList pendingBuffers = new ArrayList<>();
    long lastRecordTime;

    Method primaryRecordMethod;
    Method secondaryRecordMethod;
    private Method ekgSetupMethod;

    //Ble Read stream
    byte[] handshakeBuffer = new byte[20];
    ArrayList dataBuffer = new ArrayList<>(43236);

    static int batteryLevel;
    Context context;
    Handler handler;
    BleCandidate bleCandidate;
    static boolean debugLogging;

    /**
     * Routes one characteristic by UUID. Sync history chunks are queued unparsed in dataBuffer,
     * while device info fields are stored statically and posted to the handler when one is set.
     */
    static void analyzeCharacteristic(TGBleManager manager, BluetoothGattCharacteristic characteristic) {
        if (manager.UUID_SYNC_HISTORY.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Sync history analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                manager.dataBuffer.add(value);
            }
        } else if (manager.UUID_RECORDED_DATAHEADER.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Recorded data header analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                int layout = value[0] & 0xff;
                // Header layout: byte 0 is the layout, bytes 1 to 4 and 5 to 8 are big-endian
                // 32-bit PED and EKG sizes, and bytes 9 to 10 and 11 to 12 are 16-bit diag and
                // sleep sizes. Byte 19 is the session id, so the value must hold at least 20
                // bytes.
                int pedSize = (value[1] & 0xff) << 24 | (value[2] & 0xff) << 16 | (value[3] & 0xff) << 8 | value[4] & 0xff;
                int ekgSize = (value[5] & 0xff) << 24 | (value[6] & 0xff) << 16 | (value[7] & 0xff) << 8 | value[8] & 0xff;
                int diagSize = (value[9] & 0xff) << 8 | value[10] & 0xff;
                int sleepSize = (value[11] & 0xff) << 8 | value[12] & 0xff;
                manager.receivedHeaderId = value[19] & 0xff;
                int startId = manager.configProfile.lastSYNCsessionID & 0xff;
                // The stop id is the bitwise complement of the start id's low byte. For example,
                // start 0x5A gives stop 0xA5.
                int stopId = ~startId & 0xff;
                if (debugLogging) {
                    Log.i("TGBleManager", "curr_start_id: " + startId + ", curr_stop_id: " + stopId);
                }
                // An id of 0 skips the stale test entirely. Any other id must equal the start or
                // stop id, or the header is dropped.
                if (manager.receivedHeaderId != 0 && manager.receivedHeaderId != startId && manager.receivedHeaderId != stopId) {
                    Log.w("TGBleManager",
                            "Receive STALE FLASH HEADER -- ignored ---- expected: " + startId + ", received: " + manager.receivedHeaderId);
                } else {
                    if (manager.receivedHeaderId == 0) {
                        Log.w("TGBleManager", "OLD FW -- SUPPRESSING STALE FLASH HEADER TEST");
                    }
                    if (debugLogging) {
                        Log.w("TGBleManager", "Data Header Analyzing...");
                    }
                    if (debugLogging) {
                        Log.i("TGBleManager", " --- DATA layout  : " + layout);
                    }
                    if (debugLogging) {
                        Log.i("TGBleManager", " --- DATA available for SYNC: Ped  : " + pedSize);
                    }
                    if (debugLogging) {
                        Log.i("TGBleManager", " --- DATA available for SYNC: EKG  : " + ekgSize);
                    }
                    if (debugLogging) {
                        Log.i("TGBleManager", " --- DATA available for SYNC: Diag : " + diagSize);
                    }
                    if (debugLogging) {
                        Log.i("TGBleManager", " --- DATA available for SYNC: Sleep: " + sleepSize);
                    }
                    // The first accepted header of a sync sets the expected sizes and their total.
                    if (manager.syncInProgress && manager.awaitingStartHeader) {
                        manager.pedSyncSize = pedSize;
                        manager.ekgSyncSize = ekgSize;
                        manager.diagSyncSize = diagSize;
                        manager.sleepSyncSize = sleepSize;
                        manager.totalSyncSize = manager.pedSyncSize + manager.ekgSyncSize + manager.diagSyncSize + manager.sleepSyncSize;
                        manager.awaitingStartHeader = false;
                        if (debugLogging) {
                            Log.i("TGBleManager", "TGBleManager State: First flash data header found.");
                        }
                        manager.startHeaderFound = true;
                    } else if (manager.syncInProgress) {
                        // A start-id header arriving mid-sync is ignored without a warning. Only
                        // ids that match neither id are logged as stale.
                        if (manager.receivedHeaderId != 0 && manager.receivedHeaderId != stopId) {
                            if (manager.receivedHeaderId != startId) {
                                Log.w("TGBleManager",
                                        "Receive STALE Ending FLASH HEADER -- ignored ---- expected: " + stopId
                                        + ", received: " + manager.receivedHeaderId);
                            }
                        } else if (manager.receivedHeaderId == startId
                                && manager.pedReceived + manager.ekgReceived + manager.diagReceived + manager.sleepReceived == 0) {
                            Log.w("TGBleManager",
                                    "Receive Duplicate Starting FLASH HEADER -- ignored ---- expected: " + startId
                                    + ", received: " + manager.receivedHeaderId);
                        } else {
                            // The final header's sizes replace the start header's, so later checks
                            // use the final counts.
                            if (manager.pedSyncSize != pedSize) {
                                if (debugLogging) {
                                    Log.w("TGBleManager",
                                            "Final header PED size is different from the start header PED size");
                                }
                                manager.pedSyncSize = pedSize;
                            }
                            if (manager.ekgSyncSize != ekgSize) {
                                if (debugLogging) {
                                    Log.w("TGBleManager",
                                            "Final header EKG size is different from the start header EKG size");
                                }
                                manager.ekgSyncSize = ekgSize;
                            }
                            if (manager.diagSyncSize != diagSize) {
                                if (debugLogging) {
                                    Log.w("TGBleManager",
                                            "Final header DIAG size is different from the start header DIAG size");
                                }
                                manager.diagSyncSize = diagSize;
                            }
                            if (manager.sleepSyncSize != sleepSize) {
                                if (debugLogging) {
                                    Log.w("TGBleManager",
                                            "Final header SLEEP size is different from the start header SLEEP size");
                                }
                                manager.sleepSyncSize = sleepSize;
                            }
                            if (debugLogging) {
                                Log.i("TGBleManager", "TGBleManager State: receive second flash header");
                            }
                            try {
                                // The calling thread is blocked for 40 ms and then 20 ms before
                                // the sync is marked finished.
                                Thread.sleep(40L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Clearing syncInProgress here ends the sync. The result depends only
                            // on flashCorrupt, not on whether received counts match the sizes.
                            manager.syncInProgress = false;
                            if (debugLogging) {
                                Log.i("TGBleManager", " --- DATA received for SYNC: Ped  : " + manager.pedReceived);
                            }
                            if (debugLogging) {
                                Log.i("TGBleManager", " --- DATA received for SYNC: EKG  : " + manager.ekgReceived);
                            }
                            if (debugLogging) {
                                Log.i("TGBleManager", " --- DATA received for SYNC: Diag : " + manager.diagReceived);
                            }
                            if (debugLogging) {
                                Log.i("TGBleManager", " --- DATA received for SYNC: Sleep: " + manager.sleepReceived);
                            }
                            if (manager.flashCorrupt) {
                                manager.syncResult = TGBleManagerCallback.TGsyncResult.TGsyncResultErrorFlashCorrupt;
                            } else {
                                manager.syncResult = TGBleManagerCallback.TGsyncResult.TGsyncResultNormal;
                            }
                        }
                    }
                }
                if (debugLogging) {
                    Log.i("TGBleManager", Arrays.toString(value));
                }
            }
        } else if (manager.UUID_REALTIME_COUNT.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Count analyze");
            }
            byte[] value = characteristic.getValue();
            if (debugLogging) {
                Log.i("TGBleManager", Arrays.toString(value));
            }
            manager.processRealtimeCount(value);
            if (value != null && value.length > 0) {}
        } else if (manager.UUID_REALTIME_EKG.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Realtime EKG analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                manager.processRealtimeEkg(value);
            }
        } else if (manager.UUID_SECURITY_TOKEN.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager",
                        "didRead: SecurityToken: " + characteristic.getUuid() + " ---> " + characteristic.getValue());
            }
            // This replaces the initial 20-byte buffer with the characteristic's own array.
            manager.handshakeBuffer = characteristic.getValue();
        } else if (manager.UUID_SERIAL_NUM.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Serial num analyze");
            }
            // An empty serial gets a fixed placeholder and an all-F serial falls back to
            // defaultSerial. A longer serial keeps its last 12 characters, so "AB123456789012"
            // becomes "123456789012". The bytes are decoded with the platform default charset.
            if ((hwSerialNumber = new String(characteristic.getValue())).length() <= 0) {
                shortSerialNumber = "missing-sn-bnad";
            } else if (hwSerialNumber.equals("FFFFFFFFFFFFFF")) {
                shortSerialNumber = defaultSerial;
            } else if (hwSerialNumber.length() > 12) {
                shortSerialNumber = hwSerialNumber.substring(hwSerialNumber.length() - 12);
            } else {
                shortSerialNumber = hwSerialNumber;
            }
            if (manager.handler != null) {
                // Message 104 carries the full serial, not the shortened one.
                manager.handler.obtainMessage(104, hwSerialNumber).sendToTarget();
            }
        } else if (manager.UUID_MODEL_NUM.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Model num analyze");
            }
            hwModel = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(105, hwModel).sendToTarget();
            }
        } else if (manager.UUID_FW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "FW version analyze");
            }
            fwVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(101, fwVersion).sendToTarget();
            }
        } else if (manager.UUID_SW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "SW version analyze");
            }
            swVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(102, swVersion).sendToTarget();
            }
            // The result is "234/" plus algorithmVersion, for example "234/3". It is rebuilt only
            // when the SW version is read.
            sdkVersion = String.format("%d/%d", Integer.valueOf(version), Integer.valueOf(manager.algorithmVersion));
            if (manager.handler != null) {
                manager.handler.obtainMessage(108, sdkVersion).sendToTarget();
            }
        } else if (manager.UUID_HW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "HW version analyze");
            }
            hwVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(100, hwVersion).sendToTarget();
            }
        } else if (manager.UUID_MANUFACTURER.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Manufacturer version analyze");
            }
            hwManufacturer = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(106, hwManufacturer).sendToTarget();
            }
        } else if (manager.UUID_BATTERY_LEVEL.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Battery Level analyze");
            }
            // Only the first byte is used, read unsigned as 0 to 255.
            batteryLevel = characteristic.getValue()[0] & 0xff;
        } else {
            if (debugLogging) {
                Log.i("TGBleManager", String.valueOf(characteristic.getUuid()));
            }
            characteristic.getValue();
        }
        // This is set for every characteristic, including unrecognised UUIDs.
        manager.dataReceived = true;
    }

    /**
     * Parses one 20-byte pedometer record. The caller must supply at least 20 bytes.
     */
    static void parsePedometerRecord(TGBleManager manager, byte[] bs) {
        // Byte 1 equal to 238 marks a data record. Anything else is padding. An all-zero record
        // increments blankRecordCount, an all-0xFF record (sum 20*255 = 5100) leaves it unchanged,
        // and any other record resets it to 0.
        if ((bs[1] & 0xff) != 238) {
            // Padding record: count consecutive all-zero records
            int sum = 0;
            for (int index = 0; index < 20; index++) {
                sum += bs[index] & 0xff;
            }
            if (sum == 0) {
                manager.blankRecordCount++;
            } else if (sum != 5100) {
                manager.blankRecordCount = 0;
            }
            if (debugLogging) {
                Log.i("TGBleManager", "PEDOMETERY padding record: " + Arrays.toString(bs));
            }
            // Padding records return before pedReceived is increased, so only data records count
            // toward the received size.
            return;
        }
        if (debugLogging) {
            Log.i("TGBleManager", "PEDOMETER: " + Arrays.toString(bs));
        }
        // Bytes 2 to 5 are big-endian seconds since the epoch, scaled by 1000 for Date.
        long timestamp = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8) + (bs[5] & 0xff);
        // Each thread gets its own formatter because SimpleDateFormat is not thread-safe.
        String timeString = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date(1000L * timestamp));
        String header = manager.getLogHeader();
        String fileHeader = header
                + "\n#\n#      GMT Time              Steps   TCalo    Dist   ACalo    sBPM    ener    mode  sPhase\n";
        String linePrefix = "" + timeString + ": ";
        // Counters are 16-bit big-endian values in 0 to 65535. Byte 18 is mode and byte 19 is
        // sleep phase.
        int steps = ((bs[6] & 0xff) << 8) + (bs[7] & 0xff);
        int totalCalo = ((bs[8] & 0xff) << 8) + (bs[9] & 0xff);
        int distance = ((bs[10] & 0xff) << 8) + (bs[11] & 0xff);
        int activeCalo = ((bs[12] & 0xff) << 8) + (bs[13] & 0xff);
        int avgBpm = ((bs[14] & 0xff) << 8) + (bs[15] & 0xff);
        int energy = ((bs[16] & 0xff) << 8) + (bs[17] & 0xff);
        int mode = bs[18] & 0xff;
        int sleepPhase = bs[19] & 0xff;
        if (diagnosticEnabled) {
            String fileName = shortSerialNumber + "-MotionData.txt";
            String dirPath;
            if ("mounted".equals(Environment.getExternalStorageState())) {
                if (debugLogging) {
                    Log.i("TGBleManager", "Write file in external storage");
                }
                dirPath = Environment.getExternalStorageDirectory() + "/TG_log/PEDData/";
            } else {
                if (debugLogging) {
                    Log.i("TGBleManager", "Write file in internal storage");
                }
                dirPath = manager.context.getFilesDir().getPath() + "/TG_log/PEDData";
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File outFile = new File(dirPath, fileName);
            try {
                File parent = outFile.getCanonicalFile().getParentFile();
                // The file name embeds the serial read from the device, so the canonical parent
                // must be the log directory itself. Otherwise nothing is written, and the
                // IOException is logged only when debugLogging is set.
                if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                    throw new IOException("File name outside log directory: " + fileName);
                }
                FileOutputStream stream = new FileOutputStream(outFile, true);
                // The column header is written only before the first data record of a sync. Later
                // records append to the same file.
                if (manager.pedReceived == 0) {
                    stream.write(fileHeader.getBytes());
                }
                if (debugLogging) {
                    Log.i("TGBleManager", "Recorded Ped data: " + linePrefix);
                }
                String line = String.format(" %6d  %6d  %6d  %6d  %6d  %6d  %6d  %6d\n", Integer.valueOf(steps),
                        Integer.valueOf(totalCalo), Integer.valueOf(distance), Integer.valueOf(activeCalo),
                        Integer.valueOf(avgBpm), Integer.valueOf(energy), Integer.valueOf(mode),
                        Integer.valueOf(sleepPhase));
                stream.write((linePrefix + line).getBytes());
                stream.flush();
                stream.close();
            } catch (IOException e) {
                if (debugLogging) {
                    Log.v("TGBleManager", "Error: " + e + " path: " + dirPath);
                }
            }
        }
        // mode is a single masked byte, so the first test already holds for every data record.
        if (mode >= 0 && mode <= 255 || (mode & 0xff) == 254 && (sleepPhase & 0xff) == 254) {
            int phaseLowTime = 0;
            int phaseHighTime = 0;
            if ((mode & 0xff) != 254 || (sleepPhase & 0xff) != 254) {
                // Each nibble of byte 18 is multiplied by 4. For example, 0x3A gives low 10*4 = 40
                // and high 3*4 = 12. The 254/254 marker leaves both at 0. The unsigned shift
                // followed by the mask keeps the high nibble right for negative bytes.
                phaseLowTime = (bs[18] & 0xf) << 2;
                phaseHighTime = (bs[18] >>> 4 & 0xf) << 2;
            }
            if (invokeRecordMethods) {
                try {
                    // The secondary method gets the raw cumulative counters and runs for every
                    // data record. It runs before the staleness check, so old records reach it
                    // too.
                    manager.secondaryRecordMethod.invoke(manager.pedSummaryObject, batteryLevel, totalCalo, steps,
                            distance, 1, new Date(1000L * timestamp), phaseLowTime, phaseHighTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // Records stamped at or before the last sent record are skipped. The one exception is
            // a 254/254 marker record carrying exactly the same timestamp. A lastRecordTime of 0
            // means nothing has been sent yet, so the first data record always passes.
            if (manager.lastRecordTime != 0L && manager.lastRecordTime >= timestamp
                    && (manager.lastRecordTime != timestamp || (mode & 0xff) != 254 || (sleepPhase & 0xff) != 254)) {
                if (debugLogging) {
                    Log.i("TGBleManager", "------ old data: Don't send");
                }
                if (debugLogging) {
                    Log.i("TGBleManager", "PED recording: " + timestamp + ", last recording: " + manager.lastRecordTime);
                }
            } else {
                // Counters wrap at 65535 unless this record resets them
                int wrapAllowed = 1;
                // A 254/254 marker, or steps, total calories and distance all at zero, counts as a
                // device counter reset. A lower value is then taken as a fresh count rather than a
                // rollover.
                if ((mode & 0xff) == 254 && (sleepPhase & 0xff) == 254) {
                    wrapAllowed = 0;
                } else if (steps == 0 && totalCalo == 0 && distance == 0) {
                    wrapAllowed = 0;
                }
                int stepsDelta;
                if (steps > manager.lastSteps) {
                    stepsDelta = steps - manager.lastSteps;
                } else if (steps == manager.lastSteps) {
                    stepsDelta = 0;
                } else if (wrapAllowed != 0) {
                    // If a counter goes down while wrapping is allowed, it is treated as having
                    // rolled over. For example, last 65530 and now 10 gives 10 + (65535 - 65530) =
                    // 15. Without wrapping, the new value itself is the delta.
                    stepsDelta = steps + (65535 - manager.lastSteps);
                } else {
                    stepsDelta = steps;
                }
                int totalCaloDelta;
                if (totalCalo > manager.lastTotalCalo) {
                    totalCaloDelta = totalCalo - manager.lastTotalCalo;
                } else if (totalCalo == manager.lastTotalCalo) {
                    totalCaloDelta = 0;
                } else if (wrapAllowed != 0) {
                    totalCaloDelta = totalCalo + (65535 - manager.lastTotalCalo);
                } else {
                    totalCaloDelta = totalCalo;
                }
                int distanceDelta;
                if (distance > manager.lastDistance) {
                    distanceDelta = distance - manager.lastDistance;
                } else if (distance == manager.lastDistance) {
                    distanceDelta = 0;
                } else if (wrapAllowed != 0) {
                    distanceDelta = distance + (65535 - manager.lastDistance);
                } else {
                    distanceDelta = distance;
                }
                int activeCaloDelta;
                if (activeCalo > manager.lastActiveCalo) {
                    activeCaloDelta = activeCalo - manager.lastActiveCalo;
                } else if (activeCalo == manager.lastActiveCalo) {
                    activeCaloDelta = 0;
                } else if (wrapAllowed != 0) {
                    activeCaloDelta = activeCalo + (65535 - manager.lastActiveCalo);
                } else {
                    activeCaloDelta = activeCalo;
                }
                int energyDelta;
                if (energy > manager.lastEnergy) {
                    energyDelta = energy - manager.lastEnergy;
                } else if (energy == manager.lastEnergy) {
                    energyDelta = 0;
                } else if (wrapAllowed != 0) {
                    energyDelta = energy + (65535 - manager.lastEnergy);
                } else {
                    energyDelta = energy;
                }
                // A 254/254 marker record only resets the baselines. It sends no messages and no
                // callback.
                if ((mode & 0xff) != 254 || (sleepPhase & 0xff) != 254) {
                    // If active calories grew more than total calories, nothing for this record is
                    // sent to the handler, the callback or the primary method. The previous
                    // counters and time are still overwritten below.
                    if (activeCaloDelta > totalCaloDelta) {
                        Log.w("TGBleManager",
                                "pedometryRecord - INCONSISTENT actCalorie value suppressed, suspect FW restart!");
                    } else {
                        // This is the elapsed seconds left after both phase times. For example,
                        // last 1000, now 1600, low 40 and high 12 gives 548. On the first record
                        // lastRecordTime is 0, so the whole timestamp counts as elapsed.
                        int remainingTime = (int) (timestamp - manager.lastRecordTime - phaseLowTime - phaseHighTime);
                        int dominantPhase;
                        // Ties go to 7 first, then to 1; 2 is chosen only when the high-phase time
                        // is strictly largest.
                        if (remainingTime >= phaseLowTime && remainingTime >= phaseHighTime) {
                            dominantPhase = 7;
                        } else if (phaseLowTime >= remainingTime && phaseLowTime >= phaseHighTime) {
                            dominantPhase = 1;
                        } else {
                            dominantPhase = 2;
                        }
                        if (manager.handler != null) {
                            // Message 117 carries the record time first. arg1 then selects the
                            // field for each following value.
                            manager.handler.obtainMessage(117, 0, 0, timeString).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 1, stepsDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 2, totalCaloDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 3, distanceDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 8, activeCaloDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 4, avgBpm, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 5, energyDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 6, dominantPhase, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 7, sleepPhase, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 9, remainingTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 10, phaseLowTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(117, 11, phaseHighTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.callback != null) {
                            manager.callback.pedometryRecord(new Date(1000L * timestamp), stepsDelta, totalCaloDelta,
                                    distanceDelta, activeCaloDelta, avgBpm, energyDelta, dominantPhase, sleepPhase,
                                    remainingTime, phaseLowTime, phaseHighTime);
                        }
                        if (invokeRecordMethods) {
                            try {
                                manager.primaryRecordMethod.invoke(manager.pedSummaryObject, batteryLevel,
                                        totalCaloDelta, stepsDelta, distanceDelta, 1, new Date(1000L * timestamp),
                                        phaseLowTime, phaseHighTime);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // lastRecordTime moves forward even when the record produced no messages, either
                // as a 254/254 marker or as a suppressed inconsistent record.
                manager.lastRecordTime = timestamp;
            }
            // The previous-counter values update for every data record, including old ones skipped
            // above. The next delta is therefore measured from the latest record received, not the
            // latest one sent.
            manager.lastSteps = steps;
            manager.lastTotalCalo = totalCalo;
            manager.lastDistance = distance;
            manager.lastEnergy = energy;
            manager.lastActiveCalo = activeCalo;
        }
        // Each data record adds its 20 bytes to the received total checked against the header
        // sizes.
        manager.pedReceived += 20;
    }

    /**
     * Children are deleted before their directory, since File.delete does not remove a non-empty
     * directory.
     */
    private void deleteRecursive(File file) {
        if(file.isDirectory()){
            for(File child : file.listFiles()){
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private void submitTask(Callable c){
        if(TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: " + c + " added into schedule.");
        // Only the most recent Future is kept. Earlier tasks keep running but are no longer
        // referenced here.
        pendingTask = executor.submit(c);

    }

}
