package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import com.obrozo.ble.TGBleManagerCallback.TGBleExceptionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Future;

/**
 * Android Service that owns one BLE link at a time. Device and profile values are static, so every
 * instance and background task shares them; connection state lives on the instance.
 */
public class TGBleManager extends Service {
	private static final String TAG = "TGBleManager";
	
	///// Shared variables - visible to bkground tasks and other methods in TGBleManager 
	static String defaultSerial;
	static String hwModel;
	static String hwManufacturer;
	static String fwVersion;
	static String hwVersion;
	static String swVersion;
	static String sdkVersion;
	static boolean debugLogging;
	static boolean limitSleepWindow = true;
	static String hwSerialNumber;
	static int batteryLevel;
	private static boolean diagnosticRunning;
	static boolean diagnosticEnabled;
	static Date lastDate;
	
	// Profile variables
	static boolean female;
	static int age;
	static int birthDay;
	static int birthMonth;
	static int birthYear;
	static String advName;
	static int height;
	static int weight;
	static boolean bandLocation;
	static int walkingStepLength;
	static int runningStepLength;
	static int goalDurationHour;
	static int goalDurationMinute;
	static int goalDurationSecond;
	static int goalSteps;
	static int alarmHour;
	static int alarmMinute;
	static int alarmRepeat;
	static boolean displayImperialUnits;
	static boolean displayTime24Hour;
	
    byte[] commandCodes = {(byte) 0x01,(byte) 0x02,(byte) 0x03,(byte) 0x05,(byte) 0x06,(byte) 0x07,(byte) 0x08,(byte) 0x09,(byte) 0xFF,(byte) 0x0A};
    BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);
	private Process diagnosticProcess;
	
	/**
	 * connected is set as soon as a connect is submitted, so candidateScan refuses to scan while a
	 * connection is in progress. busy means an LE scan is running, so every path that stops the
	 * scan clears it.
	 */
	boolean connected, busy, disconnectReported, disconnectRequested;
	BluetoothAdapter bluetoothAdapter;
	TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
	TGConnectEvent connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
	BluetoothDevice bluetoothDevice;
	BluetoothGatt bluetoothGatt;
	Context context;
	ArrayList foundCandidates = new ArrayList<>();
    private Future pendingTask;
    boolean configMode, currentCountReceived, ekgRunning;
    int packetCount, connectionState;
    ArrayList pendingBuffers = new ArrayList<>();
	ConfigProfile configProfile;
	Handler handler;
	TGBleManagerCallback callback;
	TGBleExceptionEvent exceptionEvent = TGBleExceptionEvent.TGBleUnexpectedEvent;
	ArrayList dataBuffer = new ArrayList<>(43236);
	
	// algo
	Object algorithmInstance;
    private Method getPedometorSessionMethod, getSleepSessionMethod, computeHrvNowMethod;
	Object algoTarget = null;
	Object pedSummaryObject;
    boolean syncFilterEnabled, fwFilterEnabled, algoAvailable;
   
   /**
    * Order of checks: a missing or disabled adapter throws; outside config mode the error goes to
    * the handler (what 6) and the callback, with no throw; otherwise any running scan is stopped
    * before connecting.
    */
   public void candidateConnect(BluetoothDevice device) throws Exception {
	  if (TGBleManager.debugLogging) Log.d(TAG, "candidateConnect called");
      
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "candidateConnect mBluetoothAdapter is null or not enabled!");
            exceptionEvent = TGBleExceptionEvent.TGBleBluetoothModuleError;
            throw new Exception(exceptionEvent.toString());
      } else if (!configMode) {
            // exceptionMessage
            exceptionEvent = TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
            if (handler != null) {
                    handler.obtainMessage(6, exceptionEvent).sendToTarget();
            }
            if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
            if (TGBleManager.debugLogging) Log.d(TAG, "candidateConnect TGBleConfigurationModeCanNotBeChanged exception");
      } else if (!bluetoothAdapter.isEnabled()) {
            Log.w(TAG, "Bluetooth adapter is not available.");
      } else {
            if (busy) {
                if (TGBleManager.debugLogging) Log.d(TAG, "candidateConnect call stopLeScan");
			  bluetoothAdapter.stopLeScan(leScanCallback);
			  busy = false;
            }
            // Only a fully disconnected link starts a new ConnectTask. Otherwise the stored
            // connectEvent is sent on what 6 and nothing is submitted.
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "Connected with device");
               if (handler != null) {
                    handler.obtainMessage(6, connectEvent).sendToTarget(); 
               }
            } else {
               if (TGBleManager.debugLogging) Log.i(TAG, "candidateConnect Start BLE Connect");
               // Set before the task is queued so a scan started while connecting is refused.
               this.connected = true;
               busyStatus = TGBusyStatus.BUSY_STATUS_CONNECT;
               submitTask(new ConnectTask(this, device));
            }
            if (TGBleManager.debugLogging) Log.d(TAG, "candidateConnect end");
      }
    }

    /**
     * Returns the live list, not a copy; candidateScan clears it at the start of every scan.
     */
    public ArrayList candidateFound() {
        return foundCandidates;
    }
    
    public void candidateReConnect(BluetoothDevice device) {
	   if (TGBleManager.debugLogging) Log.d(TAG, "candidateReConnect called");
        Log.i(TAG, "This method is not available in current SDK");
    }

    public void candidateScan(String[] filters) throws Exception {
    	
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "candidateScan mBluetoothAdapter is null or not enabled!");
            exceptionEvent = TGBleExceptionEvent.TGBleBluetoothModuleError;
            throw new Exception(exceptionEvent.toString());
        } else if (!configMode) {
            // exceptionMessage
            exceptionEvent = TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
            if (handler != null) {
                handler.obtainMessage(6, exceptionEvent).sendToTarget();
            }
            if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        } else if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth adapter is not available.");
        } else if (!connected && connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            bluetoothDevice = null;

            if(foundCandidates.size() >= 0)
            	foundCandidates.clear();
            
            // A null filters array keeps the filters from the previous scan.
            if (filters != null) pendingBuffers = new ArrayList(Arrays.asList(filters));
            // startLeScan is called only when no scan is running, so a repeated call does not
            // register the callback twice.
            if (!busy) {
                if (TGBleManager.debugLogging) Log.i(TAG, "TGBleManager State: Start BLE Scan");
    			busy = true;
                bluetoothAdapter.startLeScan(leScanCallback);
            } 
        } else {
            Log.w(TAG, "connection in progress");
        }      
    }

    public void candidateSetTimeConnect(BluetoothDevice device, int timeout) { 
    	if (TGBleManager.debugLogging) Log.d(TAG, "candidateSetTimeConnect called");
        Log.i(TAG, "This method is not available in current SDK");
    }

    public void candidateStopScan() {
        if (!configMode) {
              // exceptionMessage
            exceptionEvent = TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
            if (handler != null) {
                handler.obtainMessage(6, exceptionEvent).sendToTarget();
            }
            if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        } else {
            if (busy) {
                if (TGBleManager.debugLogging) Log.i(TAG, "TGBleManager State: Stop BLE Scan");
                bluetoothAdapter.stopLeScan(leScanCallback);
    			busy = false;
            }
            // The abort (what 4 and bleDidAbortConnect) is reported even when no scan was running.
            if (handler != null) handler.sendEmptyMessage(4);
            if (callback != null) callback.bleDidAbortConnect();
        }
    }

    // Close the BLe connection. called internally when disconnect fails
    public void close() {
        if (TGBleManager.debugLogging) Log.d(TAG, "close() called");
        if (TGBleManager.debugLogging) Log.d(TAG, "current busy status: " + busyStatus.toString());
        
    	if(pendingTask != null) {
    		if(pendingTask.isDone()) {
    			pendingTask.cancel(true);
    		}
    		pendingTask = null;
    	}
    	if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    	
    	if (TGBleManager.debugLogging) Log.d(TAG, "current busy status2: " + busyStatus.toString());

        // bleLostConnect is reported only for a drop nobody asked for. disconnect() sets
        // disconnectRequested first, so a close() it triggers stays silent. disconnectReported
        // keeps the report to once per link.
        resetConnectionState();
        // bleLostConnect
        if ((!disconnectRequested) && (connectionState == BluetoothProfile.STATE_DISCONNECTED)) {
              if (disconnectReported){
                  if (TGBleManager.debugLogging) Log.d(TAG, "close: ??");						
              } else {
                  if (TGBleManager.debugLogging) Log.d(TAG, "close: bleLostConnect called");
                  if (handler != null) handler.sendEmptyMessage(3);
                  if (callback != null) callback.bleLostConnect();
                  disconnectReported = true;
              }
        }
        if (TGBleManager.debugLogging) Log.d(TAG, "close() end");
    }

     public boolean deleteStressHistoryFile() {
	     // Same path as getStressRecordNum. A missing file counts as deleted, so this returns
	     // true.
	     String rootPath = context.getFilesDir().getPath() + "/files/Stress/";
	     File file = new File(rootPath, configProfile.algoHistoryFileName + ".txt");
	     boolean fileDeleted = true;
	     if(file.exists()) {
	    	 Log.d(TAG, "deleteStressHistoryFile, file exitsts");
	         fileDeleted = file.delete();
	     } else Log.d(TAG, "deleteStressHistoryFile, file doesn't exitst");
         return fileDeleted;
     }
     
     public void diagnosticFileEnabled() {
    	 diagnosticEnabled = true;
    	 Log.i(TAG, "TGBleManager: enable diagnostic files in TG_log directory");
     }
     
     public void diagnosticFilesDisabled(boolean removeDirAndFiles) {
    	 diagnosticEnabled = false;
         if (diagnosticRunning) {
             if (diagnosticRunning) diagnosticRunning = false;
             diagnosticProcess.destroy();
             diagnosticProcess = null;
         }
         Log.w(TAG, "TGbleManager: DISABLE diagnostic files in TG_log directory: option " + removeDirAndFiles);
         //this will remove the all files and other TG_log directory inside TG_log. 
         
    	 if(removeDirAndFiles) {
    		 // Uses the same choice as where the logs are written: external TG_log when storage is
    		 // mounted, otherwise the app's internal files dir.
    		 File tg_log;		
 	   		if (Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState()))  
 	          tg_log = new File(Environment.getExternalStorageDirectory()  + "/TG_log/");
 	   		else {
 	   		   if (TGBleManager.debugLogging) Log.i(TAG, "Write file in internal storage");
 	               tg_log = new File(context.getFilesDir().getPath() + "/TG_log");
 	   		}
 	   		
 	   		if(tg_log.exists()) {
 	   			deleteRecursive(tg_log);
 	   			Log.i(TAG, "diagnosticFileDisabled: removeLogFolder return TRUE");
 	   		} else {
 	   			Log.i(TAG, "diagnosticFileDisabled: removeLogFolder reurn FALSE");
 	   		}
    	 }	 
     }
     
    public void disableFWfilter() {
    	fwFilterEnabled = false;
    }
    
    public void disableSyncFilter() {
   	 if (TGBleManager.debugLogging) Log.i(TAG, "TGBleManager State: disable sync smart filter");
   	 // The flag is set in either case. During a sync the only extra step is the warning.
   	 if(busyStatus == TGBusyStatus.BUSY_STATUS_SYNC) {
   		Log.w(TAG, "Sync in progress, filter setting will be applied for next sync operation.");
   	 }
   	 syncFilterEnabled = false;
    }
    
    public void disableVBM() {
      	//TODO: no longer supported API
    	Log.i(TAG, "This feature is disabled");
    }
     
    public void disconnect() {
         try {   
             // Must come first. close() checks this flag to tell a requested disconnect from a
             // lost link.
             this.disconnectRequested = true;
             if (TGBleManager.debugLogging) Log.d(TAG, "Start BLE disconnect");

             if (this.bluetoothAdapter == null) {
                 Log.e(TAG, "disconnect: BluetoothAdapter is null!");
                 throw new Exception(exceptionEvent.toString());
             }
             if (pendingTask != null && pendingTask.isDone()) {
                 pendingTask.cancel(true);
                 pendingTask = null;
             } 

             if (this.busy) {
            	 this.busy = false;
            	 this.bluetoothAdapter.stopLeScan(leScanCallback);
            	 if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: stopLeScan");
             }

             // if realtime is running send a handshake command to the firmware
             if (busyStatus == TGBusyStatus.BUSY_STATUS_REALTIME) {
                 // commandCodes[1] (0x02) is sent only while realtime is streaming, before the
                 // GATT link is torn down.
                 sendHandshake(commandCodes[1]);
             }
             
             if (handler != null) {
                 // Drops every queued message and runnable on the handler, so nothing queued
                 // earlier is delivered after the disconnect report.
                 handler.removeCallbacksAndMessages(null);
             }
             if (bluetoothGatt != null) {
                 if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                     bluetoothGatt.disconnect();
                 }
                 if (TGBleManager.debugLogging) Log.i(TAG, "disconnect: waiting for STATE_DISCONNECTED");
                 // Polls every 50 ms. After 80 polls (about 4 s) it falls back to close() on each
                 // further pass.
                 int counter = 0;
                 while(connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                     try { Thread.sleep(50); } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                     if(counter > 80) {
                         close();
                     } else if(counter > 160) break;
                     counter++;
                 }
                 if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: out of loop");
                 if(connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                     Log.e(TAG, "Disconnect() Fail! - state: " + connectionState);
                     bluetoothGatt.disconnect();
                     // Forced so that candidateScan and candidateConnect, which both require
                     // STATE_DISCONNECTED, are not blocked afterwards. No disconnect is reported
                     // on this path.
                     connectionState = BluetoothProfile.STATE_DISCONNECTED;
                 } else {
                     if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: else branch");
                     if (bluetoothGatt != null) {
                         if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: close gatt");
                         bluetoothGatt.close();
                         bluetoothGatt = null;
                     }
                	 // bleDidDisconnect (what 2) is sent at most once per link.
                	 if (!disconnectReported) {
                          if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: bleDidDisconnect called");
                          if (handler != null) handler.sendEmptyMessage(2);
                          if (callback != null) callback.bleDidDisconnect();
                          disconnectReported = true;
                     }
                 }
            } else {
                if (TGBleManager.debugLogging) Log.i(TAG, "disconnect: mBluetoothGatt is null");
            	// With no GATT there is nothing to wait for. The disconnect is reported right
            	// away, without checking disconnectReported.
            	resetConnectionState();
                if (handler != null) handler.sendEmptyMessage(2);
                if (callback != null) callback.bleDidDisconnect();
            }

            if (TGBleManager.debugLogging) Log.d(TAG, "disconnect end");
        } catch (Throwable thrown) {
			// disconnect() declares no checked exception, so every Throwable, including the
			// null-adapter one, is passed through sneakyThrow.
			throw sneakyThrow(thrown);
		}
	}
    
    
    public void enableFWfilter() {
    	fwFilterEnabled = true;
    }
    
    public void enableLogging() {
   	 	debugLogging = true;
    }
        
    public void enableSyncFilter() {
    	if (TGBleManager.debugLogging) Log.i(TAG, "TGBleManager State: enable sync smart filter");
    	if(busyStatus == TGBusyStatus.BUSY_STATUS_SYNC) {
    		Log.w(TAG, "Sync in progress, filter setting will be applied for next sync operation.");
    	}
    	syncFilterEnabled = true;
    }
    
    public void enableVBM() {
    	//TODO: no longer supported API
    	Log.i(TAG, "This feature is disabled");
    }
    
    public boolean eraseData() {
        if (TGBleManager.debugLogging) Log.d(TAG, "eraseData() called");
    	// When rejectIfBusy reports true, the erase is refused unless the current status is
    	// BUSY_STATUS_SYNC. An erase may therefore replace a running sync.
    	if (rejectIfBusy("eraseData") && busyStatus != TGBusyStatus.BUSY_STATUS_SYNC) return false;
        
        busyStatus = TGBusyStatus.BUSY_STATUS_ERASE;
        submitTask(new EraseTask(this));
        return true;
    }

    /*
     * Initiate Firmware Download
     */
    public boolean fwDown() {
        // null path and filename are passed unchanged to FirmwareUpdateTask.
        return fwDown(null, null);
    }

    public boolean fwDown(String path, String filename) {
        if (TGBleManager.debugLogging) Log.d(TAG, "fwDown() called");
    	if (rejectIfBusy("fwDown")) return false;
        
        busyStatus = TGBusyStatus.BUSY_STATUS_FIRMWARE;
		submitTask(new FirmwareUpdateTask(this, path, filename));
		return true;
    }

    public String getAdvName() {
        return advName;
    }

    public int getAge() {
        return age;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public int getAlarmRepeat() {
        return alarmRepeat;
    }

    public boolean getBandLocation() {
        return bandLocation;
    }

    public boolean getBandOnRight() {
       //TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(6, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());

        return bandLocation;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public String getBondToken() {
        return configProfile.bondToken;
    }

    public TGConnectEvent getConnectEvent() {

        return connectEvent;
    }

    public String getConnectionID() {
    	// Requires bluetoothDevice to be set. candidateScan clears it.
    	return bluetoothDevice.getAddress();
    }

    public boolean getDisplayImperialUnits() {
        return displayImperialUnits;
    }

    public boolean getDisplayTime24Hour() {
        return displayTime24Hour;
    }

    public boolean getFemale() {
        return female;
    }

    public int getFinalHRV() {
    	// 0 is returned while realtime EKG runs, when the algorithm SDK is absent, or when the
    	// reflective call throws.
    	int hrv = 0;
    	
    	if(ekgRunning) {
            Log.i(TAG, "realtime EKG is running, please try again later");
            hrv = 0;
        }
    	else if(algoAvailable) {
    		try {
        		// Invoked by reflection on algoTarget; the Integer result is unboxed.
        		hrv = (Integer) computeHrvNowMethod.invoke(algoTarget);
        		return hrv;
    		} catch ( IllegalAccessException e ) {
				e.printStackTrace();
			} catch ( IllegalArgumentException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
			}
    	} else {
			Log.i(TAG, "Algo SDK not available.");
    	}
        return hrv;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getGoalDurationHour() {
    	return goalDurationHour;
    }

    public int getGoalDurationMinutes() {
    	return goalDurationMinute;
    }

    public int getGoalDurationSecond() {
    	return goalDurationSecond;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public int getHeight() {
        return height;
    }

    public String getHwManufacturer() {
        return hwManufacturer;
    }

    public String getHwModel() {
        return hwModel;
    }

    public String getHwSerialNumber() {
        return hwSerialNumber;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getMfgId() {
        return defaultSerial;
    }

    public Object getPedometorSession() {
        if (TGBleManager.debugLogging) Log.d(TAG, "getPedometorSession() called");
        
        // Gated by limitSleepWindow (true by default). When it is false or the reflective call
        // fails, the result is null.
        if(limitSleepWindow) {
            try {
            	return getPedometorSessionMethod.invoke(pedSummaryObject, getMfgId());
			} catch ( IllegalAccessException e ) {
				e.printStackTrace();
			} catch ( IllegalArgumentException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
			}
        } else Log.i(TAG, "invalid method call.");
        return null;
    }

    public int getRunningStepLength() {
        return runningStepLength;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Object getSleepSession() {
        if(limitSleepWindow) {
        	try {
        		Log.i(TAG, "return sleep result.");
				return getSleepSessionMethod.invoke(algorithmInstance);
			} catch ( IllegalAccessException e ) {
				e.printStackTrace();
			} catch ( IllegalArgumentException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
			}
        } else Log.i(TAG, "Invalid method call: getSleepSession()");
        
        return null;
	}

    // Counts the rows (at most 16) of the stress history file that hold a non-zero value.
    // Returns -1 if the file is missing, -2 on a read error and -3 on a malformed row.
    public int getStressRecordNum() {
        int valueFilledRow = 0;
        BufferedReader stressFileInput;
        // Path and name must match deleteStressHistoryFile.
        String rootPath = context.getFilesDir().getPath() + "/files/Stress/";
        String fileLineRead;
        String[] rowContent;
        boolean rowValuePresent;

        File file = new File(rootPath, configProfile.algoHistoryFileName + ".txt");
        try {
            stressFileInput = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            final int row = 16;
            int lineCount = 0;
            try {
                while ((fileLineRead = stressFileInput.readLine()) != null) {

                    // Reads at most 16 lines; anything after line 16 is ignored.
                    if (lineCount < row) lineCount++;
                    else {
                        break;
                    }
                    rowContent = fileLineRead.split(",");
                    // Each line must have exactly 16 comma-separated fields, or the whole result
                    // is -3, even if earlier rows were already counted. An empty file gives 0.
                    if (rowContent.length == row) {

                        // A row counts once, at its first non-zero field. For example,
                        // "0,0,3.5,0,…" (16 fields) adds 1, and an all-zero row adds 0.
                        for (int i = 0; i < row; i++) {
                            rowValuePresent = Double.parseDouble(rowContent[i]) != 0.0 ? true : false;
                            if (rowValuePresent) {
                                valueFilledRow++;
                                break;
                            }
                        }
                    } else {//error
                        return -3;
                    }
                }
            } catch (IOException e) {
                return -2;
            } catch (NumberFormatException nfe) {
                // A non-numeric field is treated as a malformed row.
                return -3;
            } finally {
                try {
                    stressFileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return valueFilledRow;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public int getWalkingStepLength() {
        return walkingStepLength;
    }

    public int getWeight() {
        return weight;
    }

    public int goalDurationHour() {
    	//TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(6, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        return goalDurationHour;
    }

    public int goalDurationMinutes() {
    	//TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(6, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        return goalDurationMinute;
    }

    public int goalDurationSecond() {
    	//TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(6, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());

        return goalDurationSecond;
    }

    public boolean initTGBleManager(Context context, BluetoothAdapter bleAdapter, Handler handle) {
    	
        // Taken before the adapter is replaced, so startSession runs only while no adapter had
        // been stored. A first call with a null adapter does not block a later one.
        boolean alreadyInitialized = bluetoothAdapter != null;
        if (bleAdapter == null) {
        	Log.w(TAG, "===== Invalid bluetoothAdapter =====");
        } else {
        	bluetoothAdapter = bleAdapter;
        	if (!bluetoothAdapter.isEnabled()) {
            	Log.w(TAG, "===== Bluetooth is not available, initialize failed. ======");
            }
        }
     
        // Each null argument is only logged and keeps the previously stored value. The method
        // returns true in every case.
        if (handle == null){
        	Log.w(TAG, "===== Invalid handler =====");
        }
        else handler = handle;
        
        if (context == null) {
        	Log.w(TAG, "===== Invalid context =====");
        } else this.context = context;
        
        // A missing algorithm SDK is reported on what 6. Initialization still continues.
        if(!algoAvailable) {
            if(handler != null)
            	handler.obtainMessage(6, TGBleExceptionEvent.TGBleAlgorithmInitialzeFailed).sendToTarget();
        }

        if (!alreadyInitialized)  {
            startSession();
        }

        return true;
    }
    
}
