package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class TGBleManager extends Service {

	private static TGBleManager instance = null;
	
	Context context;
	
	// GATT characteristics found on the device
	// Battery Service
	BluetoothGattCharacteristic batteryLevelChar;
	// DeviceInfo Service
	BluetoothGattCharacteristic modelNumChar;	
	BluetoothGattCharacteristic serialNumChar;
	BluetoothGattCharacteristic fwVersionChar;
	BluetoothGattCharacteristic hwVersionChar;
	BluetoothGattCharacteristic swVersionChar;
	BluetoothGattCharacteristic manufacturerChar;

	public UUID UUID_MODEL_NUM = UUID.fromString(SampleGattAttributes.kGenericModelNumCharacteristicUUID);
	public UUID UUID_SERIAL_NUM = UUID.fromString(SampleGattAttributes.kGenericSerialNumCharacteristicUUID);
	public UUID UUID_FW_VERSION = UUID.fromString(SampleGattAttributes.kGenericFW_VersionCharacteristicUUID);
	public UUID UUID_HW_VERSION = UUID.fromString(SampleGattAttributes.kGenericHW_VersionCharacteristicUUID);
	public UUID UUID_SW_VERSION = UUID.fromString(SampleGattAttributes.kGenericSW_VersionCharacteristicUUID);
	public UUID UUID_MANUFACTURER = UUID.fromString(SampleGattAttributes.kGenericManufacturerCharacteristicUUID);
	public UUID UUID_BATTERY_LEVEL = UUID.fromString(SampleGattAttributes.kGenericBatteryLevelCharacteristicUUID);
	BluetoothGattCharacteristic appHandshakeChar;
	BluetoothGattCharacteristic realtimeCountChar;
	BluetoothGattCharacteristic recordedDataHeaderChar;
	BluetoothGattCharacteristic realtimeEkgChar;
	BluetoothGattCharacteristic downloadChar;
	BluetoothGattCharacteristic securityTokenChar;
	BluetoothGattCharacteristic timeChar;
	BluetoothGattCharacteristic goalSetChar;
	BluetoothGattCharacteristic pedHistoryChar;

	public UUID UUID_APP_HANDSHAKE = UUID.fromString(SampleGattAttributes.kWAT_AppHandshakeCharacteristicUUID);
	public UUID UUID_DOWNLOAD = UUID.fromString(SampleGattAttributes.kWAT_downloadCharacteristicUUID);
	public UUID UUID_TIME = UUID.fromString(SampleGattAttributes.kWAT_TimeCharacteristicUUID);
	public UUID UUID_GOAL_SET = UUID.fromString(SampleGattAttributes.kWAT_GoalSetCharacteristicUUID);
	public UUID UUID_SECURITY_TOKEN = UUID.fromString(SampleGattAttributes.kWAT_SecurityTokenUUID);
	public UUID UUID_REALTIME_EKG = UUID.fromString(SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID);
	public UUID UUID_PED_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);
	public UUID UUID_EKG_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_EKGhistoryCharacteristicUUID);
	public UUID UUID_SLEEP_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_SleepHistoryCharacteristicUUID);
	public UUID UUID_REALTIME_COUNT = UUID.fromString(SampleGattAttributes.kWAT_RealTimeCountsCharacteristicUUID);
	public UUID UUID_RECORDED_DATAHEADER = UUID.fromString(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID);
	public UUID UUID_DIAGNOSTIC_EVENTS = UUID.fromString(	SampleGattAttributes.kWAT_DiagnosticEventsCharacteristicUUID);

	Handler handler ;
	BluetoothGatt bluetoothGatt;
	TGConnectEvent connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
	
	TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;

	static int version = 234;
	private static String algorithmName;
	private Method getVersionMethod;
	private Method ekgSetupMethod;	
	private Method getAlgoVersionMethod;
	
	static Date phase1Date;
	static Date lastDate;
	
	ConfigProfile configProfile;
	int diagEventCount;
	int sleepReceived;
	int blankRecordCount;
	boolean bondPending;
	boolean flashCorrupt;
	
	int connectionState;
	boolean characteristicsFound;
    boolean dataReceived;
    int sleepPhase;
	int sleepBaseTime; // seconds
	boolean firstSleepRecord;
	long lastSleepTime;
	long lastFatBurnTime;
	boolean busyFlag;
	TGBleManagerCallback.TGsyncResult syncResult;
	TGBleManagerCallback.TGekgResult ekgResult;
	
	static String fileNamePrefix;
	static boolean limitSleepWindow = true;

	static boolean debugLogging;
	static boolean diagnosticEnabled;

    TGBleManagerCallback callback;
    public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();

    ArrayList packetList = new ArrayList<>();
    /**
     * 2 is the state adoptBond treats as having no read-back result.
     */
    int readBackState = 2;
    ArrayList dataList = new ArrayList<>(43236);
    byte[] diagRecord = new byte[20];
    /**
     * Written as signed bytes so they compare directly with raw record bytes; -128 is 0x80 and -92
     * is 0xA4.
     */
    byte[] diagEventCodes = {1, 16, 17, 18, 19, 32, 33, 48, 49, 64, 65, 66, 80, 81, 82, 83, 84, 96, 97, 112, 113, -128, -112, -96,
            -95, -94, -93, -92};

    // Parses one 20-byte sleep history record: 0xEE reset, 0xDD phase change, 0xCC fat burn
    static void handleSleepRecord( TGBleManager manager, byte[] bs )
    {
		// A record whose second byte is not 0xEE, 0xDD or 0xCC is filler. It is classified by the
		// sum of its 20 unsigned bytes and dropped before sleepReceived grows.
		if ( (bs[1] & 0xff) != 238 && (bs[1] & 0xff) != 221 && (bs[1] & 0xff) != 204 ) {
			int sum = 0;
			for ( int k = 0; k < 20; k++ ) {
				sum += bs[k] & 0xff;
			}
			String note;
			// All-zero records add to a run of blank records; any other filler ends the run.
			if ( sum == 0 ) {
				note = "BLANK record -- ignore";
				manager.blankRecordCount++;
			} else if ( sum == 5100 ) {
				note = "TERMINAL record -- ignore";
			} else {
				note = "padding record -- ignore";
				manager.blankRecordCount = 0;
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "SLEEP padding record: " + Arrays.toString( bs ) + " - " + note );
			}
			return;
		}
		byte timeKey = bs[0];
		if ( debugLogging ) {
			Log.i( "TGBleManager", "SLEEP History: timeKey: " + timeKey );
		}
		if ( debugLogging ) {
			Log.i( "TGBleManager", "Receive SLEEP DATA Message: " + Arrays.toString( bs ) );
		}
		String line = null;
		if ( (bs[1] & 0xff) == 238 ) {
			// Bytes 2-5 are a big-endian 32-bit time in Unix seconds; << 8 << 8 << 8 equals << 24.
			// Example: 00 01 00 00 gives 65536. The sum is an int, so a set top bit gives a
			// negative base time.
			manager.sleepBaseTime = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8)
					+ (bs[5] & 0xff);
			// The phase is read unsigned, 0..255. Values above 4 set flashCorrupt, which then
			// stops phase-change and diag-event reporting.
			manager.sleepPhase = bs[6] & 0xff;
			if ( manager.sleepPhase < 0 || manager.sleepPhase > 4 ) {
				manager.flashCorrupt = true;
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "Sleep base time: " + manager.sleepBaseTime + " ----- " + manager.sleepBaseTime );
			}
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( manager.sleepBaseTime * 1000L ) );
			line = timeText + ":  -----        " + manager.sleepPhase + "  -  reset record\n";
			// phase1Date and lastDate are static and must be set before this runs. Each moves only
			// when the new time is more than 10 and less than 1440 minutes (one day) away.
			// Example: 30 minutes away moves it; 5 minutes or 2 days away does not.
			if ( limitSleepWindow ) {
				Date date = new Date( manager.sleepBaseTime * 1000L );
				if ( manager.sleepPhase == 1 ) {
					long minutes = Math.abs( (date.getTime() - phase1Date.getTime()) / 60000L );
					if ( minutes > 10L && minutes < 1440L ) {
						phase1Date = date;
					}
				}
				// A phase-0 reset only counts when it lies after the current phase-1 date.
				if ( manager.sleepPhase == 0 && date.after( phase1Date ) ) {
					long minutes = Math.abs( (date.getTime() - lastDate.getTime()) / 60000L );
					if ( minutes > 10L && minutes < 1440L ) {
						lastDate = date;
					}
				}
			}
		} else if ( (bs[1] & 0xff) == 221 ) {
			// Bytes 2-4 are a big-endian 24-bit offset in seconds from the base time of the last
			// 0xEE reset record. Example: 00 0E 10 = 3600, one hour after sleepBaseTime.
			int offset = ((bs[2] & 0xff) << 8 << 8) + ((bs[3] & 0xff) << 8) + (bs[4] & 0xff);
			long timeMillis = (manager.sleepBaseTime + offset) * 1000L;
			int phase = bs[5] & 0xff;
			if ( phase < 0 || phase > 4 ) {
				manager.flashCorrupt = true;
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "             ---> Sleep offset: " + offset + " ----- " + offset + "------" + phase );
			}
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( timeMillis ) );
			line = timeText + ":  " + phase + "        -----  -  phase change record\n";
			if ( limitSleepWindow ) {
				manager.sleepAddData( new Date( timeMillis ), phase );
			}
			// A record is reported when it is newer than the last reported one or when
			// lastSleepTime is still 0. The record right after the first reported one is also
			// reported even if older, because firstSleepRecord stays true for one step. Nothing is
			// reported once flashCorrupt is set.
			if ( (manager.lastSleepTime == 0L || manager.lastSleepTime < timeMillis || manager.firstSleepRecord) && !manager.flashCorrupt ) {
				if ( manager.handler != null ) {
					// Three messages with what 119: arg1 0 carries the time text, arg1 1 the phase
					// in arg2, and arg1 2 the reset-record phase as obj.
					manager.handler.obtainMessage( 119, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 119, 1, phase, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 119, 2, 0, manager.sleepPhase ).sendToTarget();
				}
				if ( manager.callback != null ) {
					manager.callback.sleepRecord( new Date( timeMillis ), phase, manager.sleepPhase );
				}
				if ( manager.lastSleepTime == 0L ) {
					manager.firstSleepRecord = true;
				} else {
					manager.firstSleepRecord = false;
				}
				manager.lastSleepTime = timeMillis;
			}
		} else if ( (bs[1] & 0xff) == 204 ) {
			// Bytes 2-5 form an absolute big-endian 32-bit time in seconds, not an offset from
			// sleepBaseTime. The sum is an int before it is widened to milliseconds.
			int baseSeconds = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8);
			int seconds = (bs[5] & 0xff) + baseSeconds;
			long timeMillis = seconds * 1000L;
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( timeMillis ) );
			int heartRate = bs[6] & 0xff;
			int burn = bs[7] & 0xff;
			int trainingZone = bs[8] & 0xff;
			if ( debugLogging ) {
				Log.i( "TGBleManager",
						"Fat Burn Record: " + seconds + ", HR: " + heartRate + ", Burn: " + burn + ", TrainingZone: " + trainingZone );
			}
			line = timeText + ":      " + heartRate + "       " + burn + "       " + trainingZone;
			// Only fat-burn records strictly newer than the last reported one go out, so a
			// replayed record is dropped.
			if ( manager.lastFatBurnTime == 0L || manager.lastFatBurnTime < timeMillis ) {
				if ( manager.handler != null ) {
					// what 120: arg1 0..3 carries time text, heart rate, burn and training zone in
					// that order.
					manager.handler.obtainMessage( 120, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 120, 1, heartRate, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 120, 2, burn, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 120, 3, trainingZone, 0 ).sendToTarget();
				}
				if ( manager.callback != null ) {
					manager.callback.fatBurnRecord( new Date( timeMillis ), heartRate, burn, trainingZone );
				}
				manager.lastFatBurnTime = timeMillis;
			}
		}
		if ( diagnosticEnabled ) {
			String sleepFileName = fileNamePrefix + "-SleepLog.txt";
			String fatFileName = fileNamePrefix + "-FatLog.txt";
			String dirPath;
			// "mounted" is the external storage state when it is usable; otherwise the app's files
			// directory is used.
			if ( "mounted".equals( Environment.getExternalStorageState() ) ) {
				if ( debugLogging ) {
					Log.i( "TGBleManager", "Write file in external storage." );
				}
				dirPath = Environment.getExternalStorageDirectory() + "/TG_log/PEDData/";
			} else {
				if ( debugLogging ) {
					Log.i( "TGBleManager", "Write file in internal storage." );
				}
				dirPath = manager.context.getFilesDir().getPath() + "/TG_log/PEDData/";
			}
			File dir = new File( dirPath );
			if ( !dir.exists() ) {
				dir.mkdirs();
			}
			File sleepFile = new File( dir, sleepFileName );
			File fatFile = new File( dir, fatFileName );
			try {
				FileOutputStream sleepStream = new FileOutputStream( sleepFile, true );
				FileOutputStream fatStream = new FileOutputStream( fatFile, true );
				// Headers are written only while sleepReceived is 0. That means only for the first
				// marked record, since it grows by 20 per marked record.
				if ( manager.sleepReceived == 0 ) {
					String header = manager.buildLogHeader();
					String sleepHeader = header + "\n#\n#      GMT Time        sPhase   InitCode\n";
					String fatHeader = header + "\n#\n#      GMT Time            HR     Burn     Zone\n";
					sleepStream.write( sleepHeader.getBytes() );
					fatStream.write( fatHeader.getBytes() );
				}
				// Each record line goes to one of the two files; the other file is opened and
				// flushed but gets no bytes.
				if ( (bs[1] & 0xff) == 204 ) {
					fatStream.write( line.getBytes() );
				} else if ( (bs[1] & 0xff) == 221 || (bs[1] & 0xff) == 238 ) {
					sleepStream.write( line.getBytes() );
				}
				fatStream.flush();
				sleepStream.flush();
				fatStream.close();
				sleepStream.close();
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		// Reached only for marked records, so line is set and the count is 20 bytes per record.
		manager.sleepReceived += 20;
    }

    static void markDataReceived( TGBleManager manager, boolean z )
    {
		manager.dataReceived = true;
    }

    // Parses one 20-byte diagnostic event record; 0xEE marks an event record
    static void handleDiagEventRecord( TGBleManager manager, byte[] bs )
    {
		// Only 0xEE records are events. Anything else is classified as filler the same way as
		// sleep filler.
		if ( (bs[1] & 0xff) == 238 ) {
			byte timeKey = bs[0];
			if ( debugLogging ) {
				Log.i( "TGBleManager", "DIAG History: timeKey: " + timeKey );
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "TGbleManager: DIAGEVENT Received Message: " + Arrays.toString( bs ) );
			}
			// diagRecord is shared and overwritten by every event record.
			for ( int k = 0; k < 20; k++ ) {
				manager.diagRecord[k] = bs[k];
			}
			// Big-endian 32-bit seconds, summed as int before widening to long.
			long seconds = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8)
					+ (bs[5] & 0xff);
			for ( int k = 0; k < manager.diagEventCodes.length && manager.diagEventCodes[k] != manager.diagRecord[6]; k++ ) {}
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( 1000L * seconds ) );
			// The raw seconds are also shown as 8 hex digits. Example: 65536 gives 0x00010000.
			String timeColumn = timeText + String.format( ":0x%08x   ", seconds );
			// Byte 6 is the event code; bytes 7-19 follow as hex.
			String hexText = timeColumn + String.format( "0x%02x     hex:", manager.diagRecord[6] );
			for ( int k = 7; k < 20; k++ ) {
				hexText = hexText + String.format( " %02x", manager.diagRecord[k] );
			}
			String line = hexText + "\n";
			if ( debugLogging ) {
				Log.i( "TGBleManager", "Recorded DIAGEVENT data: " + line );
			}
			// flashCorrupt is set by sleep records and is not cleared here. Once it is set, no
			// events are reported.
			if ( !manager.flashCorrupt ) {
				if ( manager.handler != null ) {
					// what 121: arg1 0 carries the time text, arg1 1 the unsigned event code.
					manager.handler.obtainMessage( 121, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( 121, 1, manager.diagRecord[6] & 0xff, 0 ).sendToTarget();
				}
				if ( manager.callback != null ) {
					manager.callback.diagEventRecord( new Date( seconds * 1000L ), manager.diagRecord[6] & 0xff );
				}
			}
			if ( diagnosticEnabled ) {
				String fileName = fileNamePrefix + "-DiagEvents.txt";
				String dirPath;
				if ( "mounted".equals( Environment.getExternalStorageState() ) ) {
					if ( debugLogging ) {
						Log.i( "TGBleManager", "Write file in external storage." );
					}
					dirPath = Environment.getExternalStorageDirectory() + "/TG_log/DiagEvents/";
				} else {
					if ( debugLogging ) {
						Log.i( "TGBleManager", "Write file in internal storage." );
					}
					dirPath = manager.context.getFilesDir().getPath() + "/TG_log/DiagEvents/";
				}
				File dir = new File( dirPath );
				if ( !dir.exists() ) {
					dir.mkdirs();
				}
				File logFile = new File( dir, fileName );
				try {
					FileOutputStream stream = new FileOutputStream( logFile, true );
					// The header is written only before the first event record of a run;
					// diagEventCount grows by 20 per event.
					if ( manager.diagEventCount == 0 ) {
						String header = manager.buildLogHeader();
						stream.write( (header + "#\n#            GMT Time                 Event     Data\n").getBytes() );
					}
					stream.write( line.getBytes() );
					stream.flush();
					stream.close();
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
			manager.diagEventCount += 20;
			return;
		}
		int sum = 0;
		for ( int k = 0; k < 20; k++ ) {
			sum += bs[k] & 0xff;
		}
		String note;
		if ( sum == 0 ) {
			note = "BLANK record -- ignore";
			manager.blankRecordCount++;
		} else if ( sum == 5100 ) {
			note = "TERMINAL record -- ignore";
		} else {
			note = "padding record -- ignore";
			manager.blankRecordCount = 0;
		}
		if ( debugLogging ) {
			Log.i( "TGBleManager", "DIAG padding record: " + Arrays.toString( bs ) + " - " + note );
		}
    }

    static void discardFlag( TGBleManager manager, boolean z ) {}
    
    /**
     * Synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized TGBleManager getInstance()
    {
    	if ( instance == null ) {
			instance = new TGBleManager();
		}
		return instance;
	}
    
    public static String getProductID()
    {
    	return algorithmName;
    }
    
    public static int getVersion()
    {
    	return version;
    }

    static void clearBondPending( TGBleManager manager, boolean z )
    {
		manager.bondPending = false;
    }

    static void clearBusyFlag( TGBleManager manager, boolean z )
    {
		manager.busyFlag = false;
    }

    // Stores the characteristics of all discovered services by UUID
    static void assignCharacteristics( TGBleManager manager )
    {
		// Later characteristics with the same UUID overwrite earlier ones. EKG, sleep and
		// diagnostic history UUIDs are matched but not stored.
		for ( BluetoothGattService service : (manager.bluetoothGatt == null ? null : manager.bluetoothGatt.getServices()) ) {
			for ( BluetoothGattCharacteristic characteristic : service.getCharacteristics() ) {
				if ( characteristic.getUuid().equals( manager.UUID_PED_HISTORY ) ) {
					manager.pedHistoryChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_EKG_HISTORY ) ) {
					// not kept
				} else if ( characteristic.getUuid().equals( manager.UUID_RECORDED_DATAHEADER ) ) {
					manager.recordedDataHeaderChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_SLEEP_HISTORY )
						|| characteristic.getUuid().equals( manager.UUID_DIAGNOSTIC_EVENTS ) ) {
					// not kept
				} else if ( characteristic.getUuid().equals( manager.UUID_GOAL_SET ) ) {
					manager.goalSetChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_TIME ) ) {
					manager.timeChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_REALTIME_COUNT ) ) {
					manager.realtimeCountChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_SECURITY_TOKEN ) ) {
					manager.securityTokenChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_DOWNLOAD ) ) {
					manager.downloadChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_REALTIME_EKG ) ) {
					manager.realtimeEkgChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_APP_HANDSHAKE ) ) {
					manager.appHandshakeChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_SERIAL_NUM ) ) {
					manager.serialNumChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_MODEL_NUM ) ) {
					manager.modelNumChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_FW_VERSION ) ) {
					manager.fwVersionChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_SW_VERSION ) ) {
					manager.swVersionChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_HW_VERSION ) ) {
					manager.hwVersionChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_MANUFACTURER ) ) {
					manager.manufacturerChar = characteristic;
				} else if ( characteristic.getUuid().equals( manager.UUID_BATTERY_LEVEL ) ) {
					manager.batteryLevelChar = characteristic;
				}
			}
		}
		// Set even when no characteristic matched.
		manager.characteristicsFound = true;
    }

    static byte statusByteOf( TGBleManager manager )
    {
		return currentStatusByte();
    }
    
    public void adoptBond( final String s, final String s2 )
    {
    	String s3;
		if ( debugLogging ) {
			Log.i( "TGBleManager", "adoptBond() called" );
		}
		if ( s == null || s2 == null ) {
			Log.e( "TGBleManager", "Bonding: ---> illegal arguments" );
			if ( this.handler != null ) {
				this.handler.obtainMessage( 111, 3, 0, (Object) TGBleManagerCallback.TGbondResult.TGbondResultErrorBadTokenFormat ).sendToTarget();
			}
			if ( this.callback != null ) {
				this.callback.bleDidBond( TGBleManagerCallback.TGbondResult.TGbondResultErrorBadTokenFormat.getCode() );
			}
		}
		// State 12 is taken as already bonded. The current connectEvent is sent as what 6 and no
		// bond task starts.
		if ( this.connectionState == 12 ) {
			if ( this.handler != null ) {
				this.handler.obtainMessage( 6, this.connectEvent ).sendToTarget();
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "adoptBond: current state is bonded, adoptBond abort" );
			}
		} else {
			// If readBackState is still 2 after checkToken, the bond ends with a read-back
			// timeout.
			if ( this.readBackState == 2 ) {
				this.checkToken();
			}
			if ( this.readBackState == 2 ) {
				if ( this.handler != null ) {
					this.handler.obtainMessage( 111, 3, 0, (Object) TGBleManagerCallback.TGbondResult.TGbondResultErrorReadBackTimeOut ).sendToTarget();
				}
				if ( this.callback != null ) {
					this.callback.bleDidBond( TGBleManagerCallback.TGbondResult.TGbondResultErrorReadBackTimeOut.getCode() );
				}
				if ( debugLogging ) {
					Log.i( "TGBleManager", "adoptBond: TGbondResultErrorReadBackTimeOut" );
				}
			} else {
				// Read-back state 0 resets the last-record marks to the current Unix time in
				// seconds before bonding.
				if ( this.readBackState == 0 ) {
					this.configProfile.resetLastRecords( System.currentTimeMillis() / 1000L );
				}
				if ( debugLogging ) {
					Log.i( "TGBleManager", "adoptBond: Start bond with exist information" );
				}
				// The busy status is set before the task is queued.
				this.busyStatus = TGBusyStatus.BUSY_STATUS_BOND;
				this.submitTask( new BondTask( this, s ) );
			}
		}
		s3 = "TGBleManager";
		String s4 = "adoptBond end";
		if ( debugLogging ) {
			Log.i( s3, s4 );
		}
    }
    public boolean askCurrentCount()
    {
		boolean b = true;
		if ( TGBleManager.debugLogging ) {
			Log.d( "TGBleManager", "askCurrentCount() called" );
		}
		// When rejectIfBusy reports busy, busyStatus is left as it is and false is returned.
		if ( this.rejectIfBusy( "askCurrentCount" ) ) {
			b = false;
		} else {
			this.busyStatus = TGBusyStatus.BUSY_STATUS_CURRENTCOUNT;
			this.submitTask( new CurrentCountTask( this ) );
		}
		return b;
	}
}
