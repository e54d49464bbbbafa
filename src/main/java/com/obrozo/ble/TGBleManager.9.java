package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.obrozo.ble.TGBleManagerCallback.TGbondResult;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

/**
 * Service for one BLE band covering auto-connect, bonding, sync and real-time EKG and sport. Each
 * start method sets busyStatus before it queues its task, and stop methods only reset the status
 * they own.
 */
public class TGBleManager extends Service{
	static Date			syncDate;
	static String		serialNumber = null;
	static boolean		debugLogging = false;
	static String		advName;
	static int           walkingStepLength;
	private static TGBleManager instance = null;
	private Method		reflectedMethod;
	Method				invokedMethod;
	Handler				handler;
	BluetoothGattCharacteristic securityTokenChar;
	Context				context;
	boolean				connected;
	boolean				busy;
	BluetoothDevice		bluetoothDevice;
	int					connectionState;

	///new field
	private int currentCountHigh = 0;
	private int currentCountLow = 0;
	boolean ekgRunning = false;

	TGBleManagerCallback.TGsyncResult syncResult;
	TGBleManagerCallback.TGekgResult ekgResult;
	boolean				resetFlag;
	TGBleManagerCallback.TGdownResult downResult;
	BluetoothAdapter	bluetoothAdapter;
	ConfigProfile		configProfile;
	TGBleManagerCallback callback;
	Timer				timer;

	// Operation state
	boolean configMode = false;
	/**
	 * Holds the device-name filter for auto-connect; tryConnect replaces it only when it is given
	 * a non-null list.
	 */
	ArrayList pendingBuffers = new ArrayList<>();
	// 2: read back still timing, 1: token key available in the band
	int readBackState = 2;
	/**
	 * 43236 is only the initial capacity; the list can still grow past it.
	 */
	ArrayList dataBuffer = new ArrayList<>(43236);
	BluetoothAdapter.LeScanCallback leScanCallback = new AutoConnectScanCallback(this);
	TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
	/**
	 * This initial value is what takeBond and tryConnect send to the handler when the connection
	 * state rules out the request.
	 */
	TGBleManager.TGConnectEvent connectEvent = TGBleManager.TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
	TGBleManagerCallback.TGBleExceptionEvent exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;
	boolean algoAvailable;


	/**
	 * Starts real-time EKG unless the manager is busy.
	 */
	public boolean startRealTimeEKG(){
		boolean reject;
		if (debugLogging) Log.d("TGBleManager", "startRealTimeEKG() called");
		reject = rejectIfBusy("startRealTimeEKG");
		if (!reject){	// not busy, start real-time EKG
			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_REALTIME;
			EkgStartTask lastly = new EkgStartTask(this);
			submitTask(lastly);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Starts real-time sport reporting; stopRealTimeSport() ends it.
	 */
	public boolean startRealTimeSport(){ 
		boolean reject;
		if (debugLogging) Log.d("TGBleManager", "startRealTimeSport() called");
		// Starts only when resetFlag is clear and the manager is free. Both counters are zeroed
		// before the task is queued, so counts start fresh each session.
		if (!resetFlag && !rejectIfBusy("startRealTimeSport")){
			currentCountHigh = 0;
			currentCountLow = 0;

			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_SPORTS;
			SportStartTask lastly = new SportStartTask(this, true);
			submitTask(lastly);

			return true;
		}else{
			// If the manager is free but we reach here, resetFlag is set, which this method treats
			// as sport already running. Both outcomes return false.
			reject = rejectIfBusy("startRealTimeSport");
			if (reject){ //if reject is true
				return false;
			} else {
				Log.i("TGBleManager", "Realtime sports is already in progress");
				return false;
			}
		}
	}

	public boolean startSyncData() {
		boolean reject;
		if (debugLogging) Log.d("TGBleManager", "startSyncData() called");
		reject = rejectIfBusy("startSyncData");
		
		if (!reject){
			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_SYNC;
			SyncStartTask lastly = new SyncStartTask(this);
			submitTask(lastly);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Turns off debug logging.
	 */
	public void stopLogging(){
		debugLogging = false;
	}

	/**
	 * Stops ekg data report.
	 * 
	 */
	public void stopRealTimeEKG(){
		if (debugLogging) Log.d("TGBleManager", "stopRealTimeEKG() called");
		// Only clears the flag; busyStatus is left as it is.
		ekgRunning = false;
	}

	/**
	 * Stops sports data report.
	 * 
	 */
	public void stopRealTimeSport(){
		if (debugLogging) Log.d("TGBleManager", "stopRealTimeSport() called");
		// The handshake is sent whatever the state. busyStatus goes back to free only if sport
		// held it, so a stop during sync or EKG leaves that status alone.
		sendHandshake((byte) 0x12);
		resetFlag = false;

		if(busyStatus == TGBleManager.TGBusyStatus.BUSY_STATUS_SPORTS){
			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
		}
	}


	public void takeBond() {
		if (debugLogging) Log.d("TGBleManager", "takeBond() called");

		// 2: connected
		if (connectionState != 2) {
			if (handler != null){
				handler.obtainMessage(6, connectEvent).sendToTarget();
			}
			Log.e("TGBleManager", "takeBond: current state is not connected");
		} else {
			if (debugLogging)
				Log.i("TGBleManager", "takeBond selected");
			if (bluetoothDevice == null) {
				Log.e("TGBleManager", "-----No Perpherial to bind with, mBluetoothDevice is null");
			} else {
				// A new random UUID becomes the bond token; takeBond never reuses
				// configProfile.bondToken.
				UUID uuid = UUID.randomUUID();
				String secureToken = uuid.toString();
				if (debugLogging)
					Log.i("TGBleManager", "secureToken generated");
				configProfile.resetLastRecords(System.currentTimeMillis());
				if (debugLogging)
					Log.i("TGBleManager", "TGBleManager : 4-digit code accept continue bond");
				busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_BOND;
				String scurityToken = serialNumber;
				BondTask lastly = new BondTask(this, secureToken);
				submitTask(lastly);
			}
		}
		if (debugLogging)
			Log.i("TGBleManager", "takeBond end");
	}
	
	/**
	 * Starts the bond process with the connected device.
	 */
	public void tryBond(){
		if (debugLogging) Log.d("TGBleManager", "tryBond() called");
		TGbondResult result = TGbondResult.TGbondResultError;
		// 12: already bonded
		if(connectionState == 12){
			if (debugLogging) Log.d("TGBleManager", "tryBond: already bonded, just generate four digital and send out");
			if (handler != null){
				handler.obtainMessage(6, connectEvent).sendToTarget();
			}
			String digestSum = generateSecurityCode();
			if (handler != null){
				handler.obtainMessage(111, 0, 0, digestSum).sendToTarget();
			}
			if (handler != null){
				handler.obtainMessage(111, 1, 0, serialNumber).sendToTarget();
			}
			
			if (handler != null){
				handler.obtainMessage(111, 2, 0, advName).sendToTarget();
			}
			
			// connecting to an already bonded device
			if (callback != null) {
				callback.potentialBond(digestSum, serialNumber, advName);
			}
		}else{
			if (bluetoothDevice == null || connectionState != 2){
				Log.e("TGBleManager", "OOPS try bonding but not connected");
				result = TGbondResult.TGbondResultErrorNoConnection;
			}else{
				if (securityTokenChar == null){
					Log.e("TGBleManager", "trybBond Characteristic is null");
					result = TGbondResult.TGbondResultErrorNoConnection;
				}else{
					if (debugLogging) Log.d("TGBleManager", "tryBond: Start Bond Process");
					// checkToken runs only while the read-back is still pending. The state is read
					// again afterwards, and if it is still 2 the result is a read-back timeout.
					if (readBackState == 2){
						checkToken();
					}
					if (readBackState == 2) {
						result = TGbondResult.TGbondResultErrorReadBackTimeOut;
						Log.e("TGBleManager", "trybBond TGbondResultErrorReadBackTimeOut");
					}else if (readBackState == 1) {
						// State 1 bonds with the token read from the band. A null token is
						// reported as target already bonded.
						if (configProfile.bondToken != null) {
							if (debugLogging) Log.d("TGBleManager", "tryBond: found token in band,Bond thread begin");
							busyStatus = TGBusyStatus.BUSY_STATUS_BOND;
							String bondToken = configProfile.bondToken;
							String scurityToken = serialNumber;
							BondTask lastly = new BondTask(this, bondToken);
							submitTask(lastly);
							return;
						}else{
							Log.e("TGBleManager", "trybBond TGbondResultErrorTargetIsAlreadyBonded");
							result = TGbondResult.TGbondResultErrorTargetIsAlreadyBonded;
						}
					} else {
						// For any other state, no local token means a fresh 4-digit pairing. With
						// a local token, bonding goes ahead only when the band serial matches the
						// stored bondSerialNumber.
						if (configProfile.bondToken == null) {
							// 4-digit pair
							String digestSum = generateSecurityCode();
							if (debugLogging) Log.i("TGBleManager", "delegate potentialBond");
							if (handler != null){
								handler.obtainMessage(111, 0, 0, digestSum).sendToTarget();
							}
							if (handler != null){
								handler.obtainMessage(111, 1, 0, serialNumber).sendToTarget();
							}
							if (handler != null){
								handler.obtainMessage(111, 2, 0, advName).sendToTarget();
							}
							if (callback != null)		callback.potentialBond(digestSum, serialNumber, advName);
							// This returns before the failure report; the result arrives later
							// through the pairing flow.
							return;
						}else{
							if (serialNumber.equals(configProfile.bondSerialNumber)){
								configProfile.resetLastRecords(System.currentTimeMillis());
								if (debugLogging) Log.d("TGBleManager", "tryBond: found local token, Bond thread begin");
								busyStatus = TGBusyStatus.BUSY_STATUS_BOND;
								String bondToken = configProfile.bondToken;
								String scurityToken = serialNumber;
								BondTask lastly = new BondTask(this, bondToken);
								submitTask(lastly);
								return;
							}else{
								Log.i("TGBleManager", "saved serial: " + configProfile.bondSerialNumber + " --- seical: " + serialNumber );
								result = TGbondResult.TGbondResultErrorTargetHasWrongSN;
							}
						}
					}
				}
			}

			// Every failure ends here: message 111 with arg1 3, then bleDidBond with the result
			// code. Paths that queue a BondTask or ask for a pairing return before this point.
			if (handler != null){
				handler.obtainMessage(111, 3, 0, result).sendToTarget();
			}

			if (callback != null)		callback.bleDidBond(result.getCode());
		}
		if (debugLogging) Log.d("TGBleManager", "tryBond() end");
	}
	
	/**
	 * Automatic connect entry point: scans for BLE devices and auto-connects.
	 * 
	 * @param device_names device names that should try auto-connect
	 * @throws Exception if there is no Bluetooth adapter
	 */
	public void tryConnect(String[] device_names) throws Exception {
		// This check comes first, so a missing adapter throws even in config mode.
		if (bluetoothAdapter == null) {
			throw (new Exception(exceptionEvent.toString()));
		} else if (configMode){ // if manu-connect has been implemented, then cannot do auto-connect
			Log.w("TGBleManager", "It is already ManuConnectMode, CANNOT do AutoConnectMode");
			exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
			if (handler != null){
				handler.obtainMessage(6, exceptionEvent).sendToTarget();
			}
			if (callback != null){
				callback.exceptionMessage(exceptionEvent.getCode());
			}
			return;
		} else if (!bluetoothAdapter.isEnabled()) {
			Log.e("TGBleManager", "Bluetooth adapter is not available.");
		} else if (connected) {
			Log.w("TGBleManager", "connection is in progress");
		} else {
			Log.i("TGBleManager", "Auto Connection");
			
			// 0: disconnected
			if (connectionState != 0){
				if (handler != null){
					handler.obtainMessage(6, connectEvent).sendToTarget();
				}
				return;
			}
			busyStatus = TGBusyStatus.BUSY_STATUS_CONNECT;
			if (device_names != null) {
				// we have list of devices to be filtered to autoconnect
				pendingBuffers = new ArrayList<>(Arrays.asList(device_names));
			}
			
			// busy keeps a second LE scan from starting, but the timeout is still scheduled on
			// every call that reaches this line.
			if (!busy) {
				busy = true;
				if (debugLogging) Log.i("TGBleManager", "TGBleManager State: Start BLE auto-connect");
				bluetoothAdapter.startLeScan(leScanCallback);
			}
			// 1000 * 30 = 30000 ms, so ConnectTimeoutTask runs once, 30 s after the call.
			timer.schedule(new ConnectTimeoutTask(this), 1000*30); // 30 seconds
		}
	}
	

	
	/**
	 * Step length in cm. Deprecated: reports TGBleDepricatedMethodIsUsed
	 * and returns the stored step length.
	 */
	public int walkingStepLength() {
		// The deprecation event goes to the handler and callback on every call, before the stored
		// value is returned.
		exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null){
			handler.obtainMessage(6, exceptionEvent).sendToTarget();
		}
		if (callback != null){
			callback.exceptionMessage(exceptionEvent.getCode());
		}
		return walkingStepLength;
	}
	
	
}
