/*
 * Runs the link to one BLE wristband inside an Android service and turns the band's 20-byte GATT
 * records into reports for the app. Public requests such as startSyncData, askCurrentCount,
 * tryBond or fwDown pass rejectIfBusy, set busyStatus and queue a Callable on one worker thread
 * through submitTask. Values arriving from the band are routed by UUID in analyzeCharacteristic
 * and decoded by the pedometer, sleep, diagnostic, EKG and count handlers. Results go out on two
 * channels: Handler messages whose what and arg1 values are the MSG_ constants, and
 * TGBleManagerCallback calls. User profile, goal and alarm values sit in static fields mirrored
 * into ConfigProfile, and a change raises profileFlag. EKG, stress, sleep and summary work reaches
 * external classes only through reflection, gated by algoAvailable and limitSleepWindow.
 */
package com.obrozo.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import com.obrozo.ble.TGBleManagerCallback.TGBleExceptionEvent;
import com.obrozo.ble.TGBleManagerCallback.TGbondResult;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Service that manages the Bluetooth LE connection to the device.
 * <p>
 * Android Service that owns one BLE link at a time. Device and profile values are static, so every
 * instance and background task shares them; connection state lives on the instance.
 * <p>
 * Service for one BLE band covering auto-connect, bonding, sync and real-time EKG and sport. Each
 * start method sets busyStatus before it queues its task, and stop methods only reset the status
 * they own.
 * <p>
 * Service that holds the band's user profile, alarm and goal settings and forwards sleep and
 * stress work to an algorithm library through reflection. Profile fields are static, so every
 * instance shares one set of values.
 */
@SuppressLint("NewApi")
public class TGBleManager extends Service
{
   /**
    * Private, so instances come from getInstance. It resets the static device strings and
    * counters, names the console log after the GMT creation time, and probes for the two reflected
    * libraries. Because the static fields are written here, creating a second instance would reset
    * values the first one had filled in.
    */
   private TGBleManager()
   {
      diagnosticRunning = false;
      bondPending = false;
      autoReconnect = true;
      incrementalSync = true;
      advName = "";
      algorithmName = "Seagull";
      deviceName = "";
      serialNumber = "";
      hwVersion = "";
      fwVersion = "";
      swVersion = "";
      modelNumber = "";
      manufacturer = "";
      scanCount = 0;
      // log file name is the creation time in GMT
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'Z'");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      logFileName = sdf.format(new Date());
      // algoAvailable gates the reflected EKG, stress and sleep calls that check it later. It is
      // true only when loadAlgorithm found every class, field and method and both version getters
      // returned non-null.
      algoAvailable = loadAlgorithm();
      if(algoAvailable) Log.w("TGBleManager", "Algo SDK version: "+algorithmVersion+" is successfully loaded.");
      // limitSleepWindow starts true, so the second probe runs on first construction. A failed
      // probe clears the flag, which switches off the summary-object calls that sync, pedometer,
      // count and sleep handling guard with it.
      if(limitSleepWindow) limitSleepWindow = loadCmccProtocol();
   }

   /**
    * Sleep phase codes. handleSleepRecord raises flashCorrupt for any phase byte above 4, the
    * largest code here.
    */
   public static final int PHASE_UNKNOWN = 0;
   public static final int PHASE_RESTLESS = 1;
   public static final int PHASE_LIGHT = 2;
   public static final int PHASE_DEEP = 3;
   public static final int PHASE_WALK_AFTER_ONSET = 4;
   
   //connection states
   public static final int BLE_STATE_CONNECTED = 1;
   /**
    * Sent as empty handler messages: disconnect sends BLE_STATE_DISCONNECTED, close sends
    * BLE_STATE_CONNECTED_LOST and candidateStopScan sends BLE_STATE_ABORT.
    */
   public static final int BLE_STATE_DISCONNECTED = 2;
   public static final int BLE_STATE_CONNECTED_LOST = 3;
   public static final int BLE_STATE_ABORT = 4;

   // messages from manager to application
   public static final int BLE_DID_BOND = 3;
   public static final int BLE_BOND_TOKEN = 4;
   public static final int MSG_CANDIDATE_FOUND = 5;
   /**
    * The what code for exception events, with the TGBleExceptionEvent as obj. The same value is
    * also used as the literal 6 by adoptBond, takeBond, tryBond, tryConnect and candidateConnect,
    * which send a TGConnectEvent as obj when the link is already in use.
    */
   public static final int MSG_EXCEPTION_TYPE = 6;

   // extended messages
   /** a device bond is available, subParms like: [code],[SN],[name] */
   public static final int POTENTIAL_BOND = 111; //0x6F
   /**
    * arg1 values for POTENTIAL_BOND. tryBond sends the four-digit code, the serial and the
    * advertised name as three separate messages. Bond results use the same what value 111, with
    * the literal 3 as arg1 and a TGbondResult as obj.
    */
   public static final int POTENTIAL_BOND_CODE = 0;
   public static final int POTENTIAL_BOND_SN = 1;
   public static final int POTENTIAL_BOND_NAME = 2;

   /**
    * MSG_HW_VERSION, MSG_FW_VERSION, MSG_SW_VERSION, MSG_SDK_VERSION, MSG_SERIAL_NUM, MSG_HW_MODEL
    * and MSG_HW_MANUFACTOR carry, as obj, the string that analyzeCharacteristic decoded from the
    * matching characteristic.
    */
   public static final int MSG_HW_VERSION = 100;
   public static final int MSG_FW_VERSION = 101;
   public static final int MSG_SW_VERSION = 102;
   public static final int MSG_SDK_VERSION = 108;
   public static final int MSG_SERIAL_NUM = 104;
   public static final int MSG_MANUFACTOR_ID = 109;
   public static final int MSG_DEVICE_NAME = 103;
   public static final int MSG_HW_MODEL = 105;
   public static final int MSG_HW_MANUFACTOR = 106;
   public static final int MSG_BATTERY_LEVEL = 107;
   public static final int MSG_USER_PROFILE = 112;
   public static final int MSG_USER_GOAL = 113;
   public static final int MSG_TRANSFER_REPORT = 114;
   public static final int MSG_TRANSFER_PERCENT = 115;
   public static final int MSG_TRANSFER_IN_PROGRESS = 116;

   /**
    * arg1 picks the field of each MSG_HISTORY_PED message. parsePedometerRecord sends index 0 with
    * the time text as obj and the others with the value in arg2. Index 6 carries the
    * dominant-phase code computed there, and indexes 9, 10 and 11 carry remainingTime,
    * phaseLowTime and phaseHighTime.
    */
   public static final int MSG_HISTORY_PED = 117;
   public static final int MSG_HISTORY_PED_TS = 0;
   public static final int MSG_HISTORY_PED_STEPS = 1;
   public static final int MSG_HISTORY_PED_CALORIES = 2;
   public static final int MSG_HISTORY_PED_DISTANCE = 3;
   public static final int MSG_HISTORY_PED_STEPBPM = 4;
   public static final int MSG_HISTORY_PED_ENERGY = 5;
   public static final int MSG_HISTORY_PED_MODE = 6;
   public static final int MSG_HISTORY_PED_SLEEPPHASE = 7;
   public static final int MSG_HISTORY_PED_ACTCALORIES = 8;
   public static final int MSG_HISTORY_PED_SEDENTARY = 9;
   public static final int MSG_HISTORY_PED_WALKING = 10;
   public static final int MSG_HISTORY_PED_RUNNING = 11;

   /**
    * These indexes match MSG_REALTIME_EKG_* one for one, so a receiver can decode the history and
    * real-time streams by arg1 with one table.
    */
   public static final int MSG_HISTORY_EKG = 118;
   public static final int MSG_HISTORY_EKG_TS = 0;
   public static final int MSG_HISTORY_EKG_SAMPLERATE = 1;
   public static final int MSG_HISTORY_EKG_COMMENT = 2;
   public static final int MSG_HISTORY_EKG_SAMPLE = 3;
   public static final int MSG_HISTORY_EKG_STOP = 4;
   public static final int MSG_HISTORY_EKG_FINALHR = 5;

   /**
    * Field indexes for MSG_REALTIME_COUNT. handleCountPacket puts the index in arg1 and the value
    * in arg2; index 0 carries the time text as obj.
    */
   public static final int MSG_REALTIME_COUNT = 123;
   public static final int MSG_REALTIME_COUNT_TS = 0;
   public static final int MSG_REALTIME_COUNT_STEPS = 1;
   public static final int MSG_REALTIME_COUNT_CALORIES = 2;
   public static final int MSG_REALTIME_COUNT_DISTANCE = 3;
   public static final int MSG_REALTIME_COUNT_ENERGY = 4;
   public static final int MSG_REALTIME_COUNT_MODE = 5;
   public static final int MSG_REALTIME_COUNT_ACTCALORIES = 7;
   public static final int MSG_REALTIME_COUNT_HR = 6;
   
   public static final int MSG_HISTORY_DIAGEVENT = 121;
   /** [ts],[code] */
   public static final int MSG_HISTORY_DIAGEVENT_TS = 0;
   public static final int MSG_HISTORY_DIAGEVENT_CODE = 1;
   
   public static final int MSG_REALTIME_EKG = 122;
   public static final int MSG_REALTIME_EKG_TS = 0;
   public static final int MSG_REALTIME_EKG_SAMPLERATE = 1;
   public static final int MSG_REALTIME_EKG_COMMENT = 2;
   public static final int MSG_REALTIME_EKG_SAMPLE = 3;
   public static final int MSG_REALTIME_EKG_STOP = 4;
   public static final int MSG_REALTIME_EKG_FINALHR = 5;
   /**
    * These two lie outside the 100 to 128 range of the other what codes. handleEkgHistoryPacket
    * posts MSG_EKG_OVERALL_SIGNAL_QUALITY with the library's overall-quality result as obj, and
    * passes the same value to callback.dataReceived under the literal 302.
    */
   public static final int MSG_EKG_SIGNAL_QUALITY = 301;
   public static final int MSG_EKG_OVERALL_SIGNAL_QUALITY = 302;

   public static final int MSG_HISTORY_FATBURN = 120;
   public static final int MSG_HISTORY_FATBURN_TS = 0;
   public static final int MSG_HISTORY_FATBURN_HR = 1;
   public static final int MSG_HISTORY_FATBURN_VALUE = 2;
   public static final int MSG_HISTORY_FATBURN_TRAININGZONE = 3;

   public static final int MSG_HISTORY_SLEEP = 119;
   /** [ts], [phase], [initFlag] */
   public static final int MSG_HISTORY_SLEEP_TS = 0;
   public static final int MSG_HISTORY_SLEEP_SLEEPPHASE = 1;
   public static final int MSG_HISTORY_SLEEP_INITCODE = 2;

   /**
    * These start at 0 and overlap the other arg1 tables, so they are indexes rather than what
    * codes. Each data type has an AVAIL and a RECV entry, followed by one result entry.
    */
   public static final int MSG_SYNC_PED_AVAIL = 0;
   public static final int MSG_SYNC_PED_RECV = 1;
   public static final int MSG_SYNC_EKG_AVAIL = 2;
   public static final int MSG_SYNC_EKG_RECV = 3;
   public static final int MSG_SYNC_DIAG_AVAIL = 4;
   public static final int MSG_SYNC_DIAG_RECV = 5;
   public static final int MSG_SYNC_SLEEP_AVAIL = 6;
   public static final int MSG_SYNC_SLEEP_RECV = 7;
   public static final int MSG_SYNC_RESULT = 8;

   public static final int MSG_FW_TRANSFER_IN_PROGRESS = 124;
   public static final int MSG_FW_TRANSFER_PERCENT = 125;
   public static final int MSG_FW_TRANSFER_REPORT = 126;
   /** [result], [dataSize], [dataCheckSum], [transfer] */
   public static final int MSG_FW_TRANSFER_REPORT_RESULT = 0;
   public static final int MSG_FW_TRANSFER_REPORT_SIZE = 1;
   public static final int MSG_FW_TRANSFER_REPORT_CHECKSUM = 2;
   public static final int MSG_FW_TRANSFER_REPORT_TRANSFER = 3;

   /**
    * Indexes 0 to 11 name the fields of one sleep-analysis report under what 127.
    */
   public static final int MSG_SLEEP_ANALYSIS = 127;
   public static final int MSG_SLEEP_ANALYSIS_RESULT = 0;
   public static final int MSG_SLEEP_ANALYSIS_STARTTS = 1;
   public static final int MSG_SLEEP_ANALYSIS_ENDTS = 2;
   public static final int MSG_SLEEP_ANALYSIS_DURATION = 3;	// total time of sleep
   public static final int MSG_SLEEP_ANALYSIS_PRESLEEP = 4;
   public static final int MSG_SLEEP_ANALYSIS_NOTSLEEP = 5;
   public static final int MSG_SLEEP_ANALYSIS_DEEPSLEEP = 6;
	public static final int MSG_SLEEP_ANALYSIS_LIGHTSLEEP = 7;
	public static final int MSG_SLEEP_ANALYSIS_WAKEUPCOUNT = 8;
	public static final int MSG_SLEEP_ANALYSIS_TOTALSLEEP = 9;	// totalSleepTime
	public static final int MSG_SLEEP_ANALYSIS_PREWAKE = 10;
	public static final int MSG_SLEEP_ANALYSIS_EFFICIENCY = 11;

   public static final int MSG_DATA_ERASED = 128;

   public static final int MSG_CONNECTION_ID = 110;

   // sleep analysis window: start (yesterday 22:00) and end (today 07:00)
   static Date sleepWindowStart;
   static Date sleepWindowEnd;

   /**
    * Device strings filled from GATT reads and the scan. Being static, they are shared by every
    * instance and read by buildUploadHeader. The constructor resets most of them to empty.
    */
   static String deviceName;
      static String serialNumber = null;
   static String hwVersion;
   static String fwVersion;
   static String swVersion;
   static String modelNumber;
   static String manufacturer;
   /** Prefix of the EKG history file names. */
   static String fileNamePrefix;
   ///// Shared variables - visible to bkground tasks and other methods in TGBleManager
   static String defaultSerial;
   /**
    * Reset to zero by the constructor and by initConnection.
    */
   static int scanCount;
   static int retryCount;
   /**
    * Here this marks a sync session rather than a bond. prepareSync sets it; analyzeCharacteristic
    * reads it to tell the start header from the end header and clears it on the accepted end
    * header; clearBondPending also clears it. It is volatile so a polling thread sees changes made
    * on another thread.
    */
   static volatile boolean bondPending;
      /**
       * Set once redirectLoggingToFile has started the logcat process. diagnosticFilesDisabled
       * clears it and destroys that process.
       */
      private static boolean diagnosticRunning = false;
   static boolean autoReconnect;
	/**
	 * GMT timestamp set in the constructor. redirectLoggingToFile appends .txt to it to name the
	 * console log.
	 */
	private static String logFileName;
   static boolean realtimeRunning;
      /**
       * Birth date parts read by computeAge. The setters accept day 1..31, month 1..12 and year
       * 1759..2269, and ignore other values.
       */
      static int birthDay = 0;
      static int birthMonth = 0;
      static int birthYear = 0;
   static int userHeight;
   static int userWeight;
   static boolean userFemale;
   static int walkingStrideLength;
   static int runningStrideLength;
   static int stepGoal;
   static int distanceGoal;
   static int calorieGoal;
   static int sleepGoalHour;
   static int sleepGoalMinute;
   static int displayMode;
   static int timeFormat;
   static boolean bandOnRight;
   static boolean displayImperial;
   static boolean fwUpdateRunning;
   static boolean fwUpdateAborted;
	static String advName;
	/**
	 * Reported by getVersion and as the first half of sdkVersion, printed in decimal, so this
	 * appears as 234 in the text 234/<algorithmVersion>.
	 */
	static int version = 0xea;
	/**
	 * Returned by getProductID. loadAlgorithm replaces the constructor's value when the library's
	 * static flag selects the alternate algorithm object.
	 */
	private static String algorithmName;
	/**
	 * Created lazily by getInstance. currentStatusByte reads busyStatus through it and returns 0
	 * while it is still null.
	 */
	private static TGBleManager instance = null;
   /**
    * When true, sync prepares a sleep window, pedometer and count data also go to the summary
    * object, and sleep data older than 48 hours is dropped. The constructor clears it if the
    * summary classes cannot be bound.
    */
   static boolean limitSleepWindow = true;
   private static boolean loggingEnabled = false;

      /**
       * Whole years, held in 0..255 by computeAge, which falls back to 0 outside that range.
       */
      static int age = 0;
      /**
       * Raised when a profile, goal or alarm value changes. startSession saves and restores it
       * around its own setter calls, so loading stored values does not count as a change.
       */
      static boolean profileFlag = false;
   static int firmwareState = 0;
   static int modelState = 0;
   /**
    * Scanner state for matchVersionInfo. The fields are static, so a partial match carries over
    * from one packet to the next and is shared by all instances.
    */
   static int firmwareMatchState = 0;
   static int modelMatchState = 0;
   static int firmwareFieldIndex = 0;
   static int modelFieldIndex = 0;

   public static final int rr_buffer_size = 256;
   /**
    * SimpleDateFormat is not thread safe. Use a ThreadLocal to ensure safety: each thread gets its
    * own instance.
    */
   public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();

   // Stress output interval (unit: second)
   private static int stressOutputInterval = 30;

   // sleep analysis algorithm, loaded by reflection
   Object sleepAlgo;
   /**
    * prepareSync invokes this on a fresh sleepAlgo created from sleepAlgoClass at the start of
    * each sync that uses the sleep window.
    */
   Method sleepInitMethod;
   Method sleepAddDataMethod;
   Method sleepRequestAnalysisMethod;
   private Method sleepSetWindowMethod;
   private Method sleepGetResultMethod;
   Class sleepAlgoClass;

   // EKG algorithm, loaded by reflection
   private Class algoClass;
   Object algoTarget = null; // instance of cls that hosts method
   // reflection handlers
   Method initAnalysisMethod;
   /**
    * Bound to sleepRequestAnalysis. It is called with the proxy sink and the start and end dates,
    * and results come back through that sink.
    */
   Method requestAnalysisMethod;
   private Method setStressParametersMethod;
      /**
       * Bound to requestEkgAnalysis_s(short, sink). handleEkgPacket feeds each real-time sample
       * through it together with algorithmSink.
       */
      Method addEkgSampleMethod;
   private Method resetEkgAnalysisMethod;
   private Method computeHrvNowMethod;
   private Method addSleepDataMethod;
   Method setStressIntervalMethod;
   /**
    * Its Integer result becomes algorithmVersion once loading succeeds.
    */
   Method getVersionMethod;
   /**
    * Bound to sleepSetInterval(sink, int, boolean), which sleepSetInterval invokes.
    */
   Method setIntervalMethod;
   Method getHeartRateMethod;
   private Method getHrvMethod;
   Method getStressMethod;
   private Method getMoodMethod;
   private Method getHeartAgeMethod;
   private Method getRespirationMethod;
      Method getSignalQualityMethod;
   private Method getRriMethod;
   private Method getOverallQualityMethod;
   private Method getFinalHrMethod;
   Object analysisResult = null;
   Object sleepAnalysisResult = null;
   /**
    * Second number in sdkVersion. It stays 0 until loadAlgorithm succeeds.
    */
   int algorithmVersion;

   /**
    * Application handler set by the Handler form of initTGBleManager. Message sends check it for
    * null first, so a setup with only a callback still works.
    */
   Handler handler;
   Context context;
   private Process logProcess;
   /**
    * Result of the last checkToken wait: true when some characteristic data arrived within 1.5 s.
    */
   boolean tokenValid;
   private String securityCode;

   BluetoothGattCharacteristic deviceNameChar;
   BluetoothGattCharacteristic manufacturerChar;
   // DeviceInfo Service
   BluetoothGattCharacteristic modelNumChar;
   /**
    * Filled by assignCharacteristics from the discovered services. readCharacteristic hands them
    * to BluetoothGatt as they are, including when still null.
    */
   BluetoothGattCharacteristic serialNumChar;
   BluetoothGattCharacteristic fwVersionChar;
   BluetoothGattCharacteristic hwVersionChar;
   BluetoothGattCharacteristic swVersionChar;
   // GATT characteristics found on the device
   // Battery Service
   BluetoothGattCharacteristic batteryLevelChar;
   BluetoothGattCharacteristic appHandshakeChar;
   BluetoothGattCharacteristic downloadChar;
   BluetoothGattCharacteristic timeChar;
   BluetoothGattCharacteristic logNameChar;
   BluetoothGattCharacteristic goalSetChar;
   BluetoothGattCharacteristic securityTokenChar;
   BluetoothGattCharacteristic realtimeEkgChar;
   BluetoothGattCharacteristic realtimeCountChar;

   boolean realtimeEnabled;
   /**
    * Per-session counters that prepareSync zeroes at the start of every sync.
    */
   int recordCount;
   int pedCount;
   int ekgCount;
   int sleepCount;
   int fatBurnCount;
   int diagCount;
   //Sync check
   int pedReceived;
   /**
    * Byte counts of records handled in the current sync. parsePedometerRecord adds 20 to
    * pedReceived and handleSleepRecord adds 20 to sleepReceived for each data record. The
    * end-header check in analyzeCharacteristic sums these with ekgReceived and diagReceived to
    * spot a repeated start header.
    */
   int ekgReceived;
   int sleepReceived;
   /**
    * Incremented by handleEkgPacket once for each real-time EKG packet.
    */
   int packetCount;
   boolean firstPacket;
   boolean headerReceived;
   boolean firstPedRecord;
   boolean transferDone;
   int transferPercent;
   boolean transferError;
   /**
    * Resume point of a sync. prepareSync copies these from the saved profile for an incremental
    * sync or zeroes them for a full one.
    */
   long lastPedTime;
   int lastPedSteps;
   int lastPedCalories;
   int lastPedDistance;
   int lastPedEnergy;
   int lastPedActCalories;
   boolean syncRunning;
      /**
       * Cleared by stopRealTimeEKG. While it is true, getFinalHRV returns 0 without asking the
       * library.
       */
      boolean ekgRunning = false;
   BluetoothDevice device;
   int rssi;
   boolean connecting;
   boolean autoConnect;
   private String ekgFileName;
   private String pedFileName;
   FileOutputStream sleepLogStream;
   FileOutputStream diagLogStream;
   boolean dataEraseRequested;
   boolean pendingDisconnect;
   boolean userDisconnect;
   private int fwDataSize;
   private int fwCheckSum;
   private int fwDuration;
   FileOutputStream pedLogStream;
   FileOutputStream ekgLogStream;
   long transferStartTime;
   long lastEkgTime;
   long transferEndTime;
   int fwPacketIndex;
   int fwPacketTotal;
   String pedLogPath;
   String ekgLogPath;
   String sleepLogPath;
   File pedLogFile;
   File ekgLogFile;
   File sleepLogFile;
   int fwChecksum;
   boolean fwTransferring;
   int ekgSampleRate;
   int ekgSampleCount;
   boolean ekgStopped;
   /**
    * Sleep and fat-burn records are reported only when newer than these values. handleSleepRecord
    * moves them forward, storing milliseconds.
    */
   long lastSleepTime;
   long lastFatBurnTime;
   long lastDiagTime;
   boolean scanRequested;
   boolean bondRequested;
   private String sleepFileName;
   /**
    * EKG history state: whether the raw and log streams are open, and whether the next packet must
    * be a recording header. prepareSync sets looking-for-header true and file-open false.
    */
   public boolean ekgHistFileOpen;
   public boolean ekgHistLookingForHeader;
   public boolean ekgSignalInit;

   /**
    * Set by analyzeCharacteristic when it accepts the end header: normal, or the flash-corrupt
    * error when flashCorrupt is set.
    */
   TGBleManagerCallback.TGsyncResult syncResult;
   int syncRetry;
   /**
    * handleEkgHistoryPacket sets this to data-stopped on every packet, and to normal when a
    * reported recording completes.
    */
   TGBleManagerCallback.TGekgResult ekgResult;
   boolean ekgRequested;
   boolean syncRequested;
   TGBleManagerCallback.TGdownResult downResult;
   boolean downloading;
   /**
    * A non-null adapter marks the manager as initialized. The setters throw while it is null, and
    * initTGBleManager runs startSession only when it was null before the call.
    */
   BluetoothAdapter bluetoothAdapter;
   /**
    * Open GATT client. readCharacteristic, writeCharacteristic and setCharacteristicNotify return
    * with a warning while it or the adapter is null. close and disconnect close it and set it to
    * null.
    */
   BluetoothGatt bluetoothGatt;
   /** the ble profile */
   ConfigProfile configProfile;
   BleCandidate candidate;
   /**
    * Listener set by the callback form of initTGBleManager. Each report checks it for null before
    * calling it.
    */
   TGBleManagerCallback callback;
   /**
    * Created in startSession. tryConnect schedules the connection timeout on it.
    */
   Timer timer;
   boolean timerRunning;

   /**
    * Parsed once per instance from the attribute strings. assignCharacteristics and
    * analyzeCharacteristic compare incoming UUIDs against these fields.
    */
   public UUID UUID_ACCESS_SERVICE = UUID.fromString(SampleGattAttributes.kGenericAccessServiceUUID);
   public UUID UUID_DEVICEINFO_SERVICE = UUID.fromString(SampleGattAttributes.kGenericDeviceInformationServiceUUID);
   public UUID UUID_BATTERYLEVLE_SERVICE = UUID.fromString(SampleGattAttributes.kGenericBatteryLevelServiceUUID);
   public UUID UUID_MODEL_NUM = UUID.fromString(SampleGattAttributes.kGenericModelNumCharacteristicUUID);
   public UUID UUID_SERIAL_NUM = UUID.fromString(SampleGattAttributes.kGenericSerialNumCharacteristicUUID);
   public UUID UUID_FW_VERSION = UUID.fromString(SampleGattAttributes.kGenericFW_VersionCharacteristicUUID);
   public UUID UUID_HW_VERSION = UUID.fromString(SampleGattAttributes.kGenericHW_VersionCharacteristicUUID);
   public UUID UUID_SW_VERSION = UUID.fromString(SampleGattAttributes.kGenericSW_VersionCharacteristicUUID);
   public UUID UUID_MANUFACTURER = UUID.fromString(SampleGattAttributes.kGenericManufacturerCharacteristicUUID);
   public UUID UUID_BATTERY_LEVEL = UUID.fromString(SampleGattAttributes.kGenericBatteryLevelCharacteristicUUID);
   public UUID UUID_SERVICE = UUID.fromString(SampleGattAttributes.kWAT_ServiceUUID);
   public UUID UUID_APP_HANDSHAKE = UUID.fromString(SampleGattAttributes.kWAT_AppHandshakeCharacteristicUUID);
   public UUID UUID_DOWNLOAD = UUID.fromString(SampleGattAttributes.kWAT_downloadCharacteristicUUID);
   public UUID UUID_TIME = UUID.fromString(SampleGattAttributes.kWAT_TimeCharacteristicUUID);
   public UUID UUID_LOG_NAME = UUID.fromString(SampleGattAttributes.kWAT_LogNameCharacteristicUUID);
   public UUID UUID_GOAL_SET = UUID.fromString(SampleGattAttributes.kWAT_GoalSetCharacteristicUUID);
   public UUID UUID_SECURITY_TOKEN = UUID.fromString(SampleGattAttributes.kWAT_SecurityTokenUUID);
   public UUID UUID_REALTIME_EKG = UUID.fromString(SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID);
   public UUID UUID_PED_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);
   public UUID UUID_EKG_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_EKGhistoryCharacteristicUUID);
   public UUID UUID_SLEEP_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_SleepHistoryCharacteristicUUID);
   public UUID UUID_REALTIME_COUNT = UUID.fromString(SampleGattAttributes.kWAT_RealTimeCountsCharacteristicUUID);
   public UUID UUID_RECORDED_DATAHEADER = UUID.fromString(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID);
   public UUID UUID_DIAGNOSTIC_EVENTS = UUID.fromString(SampleGattAttributes.kWAT_DiagnosticEventsCharacteristicUUID);
   /**
    * Built from the same string as UUID_PED_HISTORY, so the two compare equal.
    * analyzeCharacteristic tests this one first, so pedometer-history notifications land in its
    * buffering branch.
    */
   public UUID UUID_SYNC_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);

   //Data process in thread pool
   private Future pendingTask = null;
   /**
    * One worker thread, so tasks passed to submitTask run one after another in submission order. A
    * long task delays every request queued behind it.
    */
   private ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * True while a LE scan started here is running. candidateScan, tryConnect, candidateStopScan,
    * candidateConnect, disconnect and setScanning keep it in step with the startLeScan and
    * stopLeScan calls.
    */
   boolean busy = false;
   private boolean scanning = false;
	ArrayList foundDevice = new ArrayList<>();
   ArrayList candidateNames = new ArrayList<>();
   ArrayList candidateSerials = new ArrayList<>();
   ArrayList candidateRssi = new ArrayList<>();
   /**
    * Holds BluetoothProfile states (0 disconnected, 2 connected) and 12 once bonded, so the
    * manager starts disconnected.
    */
   int connectionState;
   byte[] packetBuffer = new byte[20];
   ArrayList sleepSamples = new ArrayList<>(43236);
   int bufferIndex = 0;
   byte[] lastPacket = new byte[20];
      /**
       * disconnect sends commandCodes[1] as a handshake command when real-time EKG is the busy
       * operation.
       */
      byte[] commandCodes = {(byte) 0x01,(byte) 0x02,(byte) 0x03,(byte) 0x05,(byte) 0x06,(byte) 0x07,(byte) 0x08,(byte) 0x09,(byte) 0xFF,(byte) 0x0A};
   boolean firstConnect = true;
      /**
       * One callback object shared by every startLeScan and stopLeScan call here. Android stops
       * only the scan that was started with the same callback instance, so it must not be replaced
       * while a scan runs.
       */
      BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback(this);
   final BluetoothGattCallback gattCallback = new GattCallback(this);
   /**
    * The operation that currently owns the manager. rejectIfBusy reads it, and currentStatusByte
    * exposes its code as a byte.
    */
   TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
   /**
    * Sent as obj when a connect or bond request finds the link already in use.
    * resetConnectionState sets it back to FailedSecurityNotInPlace.
    */
   TGBleManager.TGConnectEvent connectEvent = TGBleManager.TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
   /**
    * Last exception event stored. The setters throw a new Exception carrying this event's text
    * when there is no adapter, so the message is whatever event was stored last.
    */
   TGBleManagerCallback.TGBleExceptionEvent exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;
   /**
    * Set true by the constructor. prepareSync then resumes from the profile's last record times
    * instead of zero.
    */
   boolean incrementalSync;
   // true when the reflected EKG analysis methods may be invoked
   boolean algoAvailable;

   /** Reads the device information characteristics one after another. */
   static void readDeviceInformation(TGBleManager manager) {
      manager.readCharacteristic(manager.modelNumChar);
      manager.waitUnlessAborted(1000, 50);
      manager.readCharacteristic(manager.serialNumChar);
      manager.waitUnlessAborted(1000, 50);
      manager.readCharacteristic(manager.fwVersionChar);
      manager.waitUnlessAborted(1000, 50);
      manager.readCharacteristic(manager.hwVersionChar);
      manager.waitUnlessAborted(1000, 50);
      manager.readCharacteristic(manager.swVersionChar);
      manager.waitUnlessAborted(1000, 50);
      manager.readCharacteristic(manager.manufacturerChar);
      manager.waitUnlessAborted(1000, 50);
   }

   /** Resets the sync counters and, if enabled, prepares the sleep analysis. */
   static void prepareSync(TGBleManager manager) {
      manager.sleepSamples.clear();
      if (limitSleepWindow) {
         try {
            manager.sleepAlgo = manager.sleepAlgoClass.newInstance();
            manager.sleepInitMethod.invoke(manager.sleepAlgo);
            // Only hour, minute and second are set, so the current milliseconds stay in both
            // window dates. A sync at 09:30 gives a window of 22:00:00 the day before through
            // 07:00:00 the same day.
            Calendar endCal = Calendar.getInstance();
            endCal.set(Calendar.HOUR_OF_DAY, 7);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 0);
            sleepWindowEnd = endCal.getTime();
            Calendar startCal = Calendar.getInstance();
            startCal.add(Calendar.DATE, -1);
            startCal.set(Calendar.HOUR_OF_DAY, 22);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            sleepWindowStart = startCal.getTime();
            manager.sleepInitAnalysis();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (InvocationTargetException e) {
            e.printStackTrace();
         } catch (InstantiationException e) {
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }
      }
      // The sync session flag and the header state that analyzeCharacteristic and PacketScanTask
      // read.
      manager.bondPending = true;
      manager.awaitingStartHeader = true;
      manager.startHeaderFound = false;
      manager.syncSectionIndex = 0;
      // Drops packets that analyzeCharacteristic buffered during an earlier session.
      manager.dataBuffer.clear();
      manager.firstPacket = true;
      manager.firstPedRecord = true;
      manager.recordCount = 0;
      manager.bufferIndex = 0;
      manager.packetCount = 0;
      manager.transferError = false;
      manager.transferDone = false;
      manager.pedCount = 0;
      manager.ekgCount = 0;
      manager.sleepCount = 0;
      manager.fatBurnCount = 0;
      manager.diagCount = 0;
      manager.pedReceived = 0;
      manager.ekgReceived = 0;
      manager.sleepReceived = 0;
      manager.ekgHistLookingForHeader = true;
      manager.ekgHistFileOpen = false;
      manager.ekgSignalInit = false;
      manager.ekgStopped = false;
      // With incremental sync the markers come from the saved profile, so handleSleepRecord skips
      // sleep and fat-burn records at or before them. The else branch zeroes them, which lets
      // these records through again.
      if (manager.incrementalSync) {
         manager.lastPedTime = manager.configProfile.lastPEDrecording;
         manager.lastPedSteps = manager.configProfile.lastPEDsteps;
         manager.lastPedCalories = manager.configProfile.lastPEDcalories;
         manager.lastPedDistance = manager.configProfile.lastPEDdistance;
         manager.lastPedEnergy = manager.configProfile.lastPEDenergy;
         manager.lastPedActCalories = manager.configProfile.lastPEDactCalories;
         manager.lastEkgTime = manager.configProfile.lastEKGrecording;
         manager.lastSleepTime = manager.configProfile.lastSLEEPrecording;
         manager.lastFatBurnTime = manager.configProfile.lastFATrecording;
         manager.lastDiagTime = manager.configProfile.lastDIAGrecording;
      } else {
         manager.lastPedTime = 0L;
         manager.lastPedSteps = 0;
         manager.lastPedCalories = 0;
         manager.lastPedDistance = 0;
         manager.lastPedEnergy = 0;
         manager.lastPedActCalories = 0;
         manager.lastEkgTime = 0L;
         manager.lastSleepTime = 0L;
         manager.lastFatBurnTime = 0L;
         manager.lastDiagTime = 0L;
      }
   }

   /**
    * Age in whole years: the difference in year numbers, minus one when today's day of the year
    * comes before the birthday's day of the year. Example: a year difference of 34, a birthday on
    * day 232 and today on day 65 give 33. A result outside 0..255 resets age to 0 and reports
    * AgeOutOfRange on both channels.
    */
   final void computeAge() {
   	int c_age = age;
           Calendar birthCal = java.util.Calendar.getInstance();
           Calendar today = Calendar.getInstance();
           // birthMonth runs 1 to 12 (setBirthMonth), while Calendar counts months from 0.
           birthCal.set(birthYear, birthMonth - 1, birthDay);
           int newAge = today.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
           if (today.get(Calendar.DAY_OF_YEAR) < birthCal.get(Calendar.DAY_OF_YEAR)) {
             newAge--;
           }
           if((newAge>=0)&&(newAge<=255)) {
        	   age = newAge;
           } else {
           //show warning
        	   age = 0;
        	   exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUserBirthDateRejected_AgeOutOfRange;
               if (handler != null)
                  handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
               if (callback != null)
                  callback.exceptionMessage(exceptionEvent.getCode());
           }
           // profileFlag is raised only when the age value actually changed, including a change to
           // the fallback value 0.
           if(age!=c_age) { profileFlag = true; }
   }

   /**
    * Draws four digits with SecureRandom, sends them to the band as handshake command 9 and
    * returns them as text for the app to show, so the band and the app hold the same code.
    * Example: draws 3, 0, 7, 1 go out as payload bytes 3, 0, 7, 1 and come back as "3071". Because
    * the handshake send sleeps, this takes at least one second.
    */
   private String generateSecurityCode()
   {
      SecureRandom rand = new SecureRandom();
   	int a0 = rand.nextInt(9);
   	int a1 = rand.nextInt(9);
   	int a2 = rand.nextInt(9);
   	int a3 = rand.nextInt(9);

      sendHandshakeShort((byte) 0x09, (byte)a0, (byte)a1, (byte)a2, (byte)a3);

      return String.format("%d%d%d%d", a0, a1, a2, a3);
   }

	 	 static Date lastDate = null;
	 /**
	  * Set when the software version is read, in the form <version>/<algorithmVersion>.
	  */
	 static String sdkVersion;
	 /**
	  * Manufacturer text from the scan. initConnection sets it and uses its first character to
	  * preset readBackState.
	  */
	 static String mfgId;

	 	 /**
	 	  * Switched by enableLogging and stopLogging. It gates the verbose Log calls only;
	 	  * warnings and errors are logged regardless.
	 	  */
	 	 static boolean debugLogging = false;

	 	 // Profile variables
	 	 static boolean female = false;

	 	 static int height = 0; 	 //units is centimeters
	 static int weight = 0; 	 //units are .1kg (weight * 10)
	 static boolean bandLocation = false;      // True -> right wrist
	 static int walkingStepLength = 0;       // units are centimeters
	 static int runningStepLength = 0;

	 /**
	  * Summary-class methods bound by loadCmccProtocol. parsePedometerRecord passes raw counters
	  * to the secondary method and per-record deltas to the primary one.
	  */
	 Method initPedometorSummaryMethod;
	 Method secondaryRecordMethod;
	 Method primaryRecordMethod;

	 /**
	  * Bound to setPedometorSubData. handleCountPacket feeds it live counts while a sync holds the
	  * manager.
	  */
	 private Method pedSummaryUpdater;
	 private Method getPedometorSessionMethod;

     // Sleep Analysis
     private Class algorithmClass;

	 Method sleepResultMethod;
	 Method sleepDownSampleMethod;

     private Method getSleepSessionMethod;
     private Method ekgSetupMethod;
     private Method getAlgoVersionMethod;
     private Method getSleepVersionMethod;
     /**
      * Takes age, sex and band side. The profile setters, startSession and handleEkgPacket refresh
      * the library with it after changes.
      */
     Method setUserProfileMethod;
     /**
      * Takes a start date, a sample rate and a mode number. startSession and handleEkgPacket pass
      * 512 and mode 2.
      */
     Method initEkgAnalysisMethod;
     /**
      * Bound to the library's getOverallSignalQuality.
      */
     Method getEkgHistoryResultMethod;
     /**
      * Product id string from the library, printed in the upload header.
      */
     private String algorithmProductId;

     boolean readyFlag;
     /**
      * Printed in the upload header.
      */
     int sessionNumber;
     /**
      * Besides a live link, this is set true by candidateConnect before connecting and by
      * setConnecting. tryConnect treats true as a connection already in progress.
      */
     boolean connected;
     /**
      * The peer chosen by initConnection. sendHandshakeFrame skips sending while it is null, and
      * candidateScan clears it.
      */
     BluetoothDevice bluetoothDevice;
     boolean setupFlag;
     boolean connectionFlag;
     /**
      * Set to 256 by startSession. It is written into EKG headers, and EKG history feeds each
      * sample to the analysis twice while it is 256.
      */
     int sampleRate;
     /**
      * False until handleEkgPacket has opened its files for a real-time session. clearBusyFlag
      * resets it, so the next packet starts a new recording.
      */
     boolean busyFlag;
     /**
      * Cleared by resetConnectionState, startSession and stopRealTimeSport. While it is set,
      * handleCountPacket keeps the session going instead of turning notifications off and freeing
      * busyStatus, and startRealTimeSport refuses to start another session.
      */
     boolean resetFlag;
     boolean fwFilterEnabled;
     BleCandidate bleCandidate;
     /**
      * Read from the library's static boolean. When it is true, loadAlgorithm builds the algorithm
      * object through its int constructor.
      */
     boolean algorithmAvailableSeabird;
     Class basePedometorSummaryClass;
     Object algorithmSink = null; // passed to the sleep analysis calls

 	 /**
 	  * Raw values queued by analyzeCharacteristic for the sync packet parser, in arrival order.
 	  */
 	 ArrayList dataBuffer = new ArrayList<>(43236);
 	 /**
 	  * Filled by the scan callback. initConnection looks up the chosen device's manufacturer id
 	  * and name by its index in scannedDevices, so the three lists must stay in step.
 	  */
 	 ArrayList scannedDevices = new ArrayList<>();
 	 ArrayList scannedMfgIds = new ArrayList<>();
 	 ArrayList scannedNames = new ArrayList<>();

     /**
      * Starts at 2, a value neither initConnection nor checkToken ever assigns; they set only 0 or
      * 1.
      */
     // 2: read back still timing, 1: token key available in the band. 2 is the state adoptBond
     // treats as having no read-back result.
     int readBackState = 2;

     /**
      * Same 20-byte length as a handshake frame; checkToken reads its last byte at index 19.
      */
     //Ble Read stream
     byte[] handshakeBuffer = new byte[20];

     ArrayList recordBuffer = new ArrayList<>(43236);

     /**
      * Started by startSession when it is not already alive.
      */
     private Thread readThread = new ManagerPollThread(this);

      /**
       * Loads the saved profile into the static fields through the public setters, restoring the
       * sent-once flags and profileFlag that those setters change. It then resets per-session
       * state, creates the timer, primes the EKG library and starts the poll thread.
       * initTGBleManager calls it only when no adapter had been stored before.
       */
      void startSession() {
      	Context localContext = context;

      	// Without a context the profile is not loaded and configProfile keeps its earlier value,
      	// but the rest of the setup still runs.
      	if (localContext != null) {

         configProfile = new ConfigProfile(localContext);

         configProfile.initProfile();

         // Read before the setters, because the alarm and goal setters mark these as not yet sent.
         boolean alarmFlag = configProfile.alarmSentOnce;

         boolean goalFlag = configProfile.goalDurationSentOnce;

         boolean confFlag = profileFlag;

			// The setters share one try, so a thrown setter skips every setter after it. They
			// throw while bluetoothAdapter is null, and the reflective profile refresh can also
			// throw. setBandOnRight here also posts its deprecated-method event to the app.
			try {
				setFemale(configProfile.female);
				setHeight(configProfile.height);
				setWeight(configProfile.weight);
				setBandOnRight(configProfile.bandOnRight);
				setWalkingStepLength(configProfile.walkingStepLength);
				setRunningStepLength(configProfile.runningStepLength);

				// Year, month and day each recompute age when they change, so age is computed
				// again after each part is loaded.
				setBirthYear(configProfile.birthYear);
				setBirthMonth(configProfile.birthMonth);
				setBirthDay(configProfile.birthDay);

				setDisplayTime24Hour(configProfile.displayTime24Hour);
				setDisplayImperialUnits(configProfile.displayImperialUnits);

				setGoalSteps(configProfile.goalSteps);

				setGoalDurationHour(configProfile.goalDurationHour);
				setGoalDurationMinute(configProfile.goalDurationMinute);
				setGoalDurationSecond(configProfile.goalDurationSecond);

				setAlarmHour(configProfile.alarmHour);
				setAlarmMinute(configProfile.alarmMinute);
				setAlarmRepeat(configProfile.alarmRepeat);

			} catch (Exception e) {
				e.printStackTrace();
			}

         // restore the flags the setters above may have changed
         configProfile.setAlarmSentOnce(alarmFlag);

         configProfile.setGoalDurationSentOnce(goalFlag);

         TGBleManager.profileFlag = confFlag;
      	}

         bleCandidate = new BleCandidate();

         final Date date = new Date();

         // Written into EKG file headers. The real-time path reports SAMPLE_RATE 512 to the app
         // and the library instead.
         sampleRate = 256;

         exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;

         busyFlag = false;

         resetFlag = false;

         timer = new Timer();

         fwFilterEnabled = true;

         if(algoAvailable)
         {
             try {
				// Primes the EKG library with the current date, 512 and mode 2, then gives it the
				// current age, sex and band side.
				this.initEkgAnalysisMethod.invoke(algoTarget, date, 512, 2);

                 this.setUserProfileMethod.invoke(algoTarget, age, female, bandLocation);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

         }

         if(!readThread.isAlive())
         {
        	  readThread.start();
         }
      }

      /**
       * Binds the EKG library by reflection. It loads the library, callback and dictionary
       * classes, maps each library constant's value to its dictionary text for the event proxy,
       * looks up the methods, creates the algorithm object and builds a proxy that implements the
       * callback interface. Any failure is printed and returns false, which leaves later method
       * fields unset.
       */
      private boolean loadAlgorithm() {

         if (debugLogging) {
            Log.i("TGBleManager", "TGBleManager State: importing algorithm");
         }
         final HashMap map = new HashMap();

         this.algorithmAvailableSeabird = true;

         try {
            final Class algoLibOObrozo = Class.forName("com.obrozo.algorithm.TGLibEKG");
            final Class algoLibSink = Class.forName("com.obrozo.algorithm.TGLibEKGcallback");
            final Class algoLibDictionary = Class.forName("com.obrozo.algorithm.TGLibEKGdictionary");

            // setAccessible allows reading a private field. getBoolean receives the class object,
            // which reflection ignores for a static field.
            final Field algoLibSeaBird = algoLibOObrozo.getDeclaredField("seabird");
            algoLibSeaBird.setAccessible(true);

            algorithmAvailableSeabird = algoLibSeaBird.getBoolean(algoLibOObrozo);
            // maps each dictionary constant's value in the library to its text
            for (Field dictionaryField : algoLibDictionary.getDeclaredFields()) {
               dictionaryField.setAccessible(true);
               final Field tempField = algoLibOObrozo.getDeclaredField(dictionaryField.getName());
               tempField.setAccessible(true);
               // Example: a dictionary field X holding some text, plus a library constant X equal
               // to 5, adds the entry 5 to that text. A dictionary field with no library twin
               // throws NoSuchFieldException and fails the whole load.
               map.put(tempField.getInt(algoLibOObrozo), (String) dictionaryField.get(algoLibDictionary));
            }
            getVersionMethod = algoLibOObrozo.getDeclaredMethod("getVersion");

            ekgSetupMethod = algoLibOObrozo.getDeclaredMethod("getProductID");

            getAlgoVersionMethod = algoLibOObrozo.getDeclaredMethod("getAlgoVersion");

            getSleepVersionMethod = algoLibOObrozo.getDeclaredMethod("getSleepVersion");

            setUserProfileMethod = algoLibOObrozo.getDeclaredMethod("setUserProfile", Integer.TYPE, Boolean.TYPE, Boolean.TYPE);

            initEkgAnalysisMethod = algoLibOObrozo.getDeclaredMethod("initEkgAnalysis", Date.class, Integer.TYPE, Integer.TYPE);

            getSignalQualityMethod = algoLibOObrozo.getDeclaredMethod("getSignalQuality");
            getEkgHistoryResultMethod = algoLibOObrozo.getDeclaredMethod("getOverallSignalQuality");
            computeHrvNowMethod = algoLibOObrozo.getDeclaredMethod("computeHRVNow");

            addEkgSampleMethod = algoLibOObrozo.getDeclaredMethod("requestEkgAnalysis_s", Short.TYPE, algoLibSink);
            initAnalysisMethod = algoLibOObrozo.getDeclaredMethod("sleepInitAnalysis");

            addSleepDataMethod = algoLibOObrozo.getDeclaredMethod("sleepAddData",
            		Date.class, Integer.TYPE);

            setIntervalMethod = algoLibOObrozo.getDeclaredMethod("sleepSetInterval",
            		algoLibSink, Integer.TYPE, Boolean.TYPE);

            requestAnalysisMethod = algoLibOObrozo.getDeclaredMethod("sleepRequestAnalysis",
            		algoLibSink, Date.class, Date.class);

            // These three lookups keep no result. They only make the load fail with
            // NoSuchMethodException when the library lacks the methods.
            algoLibOObrozo.getDeclaredMethod("setHeartAgeParameters",
                    String.class, Integer.TYPE, String.class);

            algoLibOObrozo.getDeclaredMethod("setHeartAgeOutputPoint",
            		Integer.TYPE);

            algoLibOObrozo.getDeclaredMethod("setHeartAgeRecordNumber",
            		Integer.TYPE);

            setStressParametersMethod = algoLibOObrozo.getDeclaredMethod("setStressParameters",
                    String.class, Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class);

            setStressIntervalMethod = algoLibOObrozo.getDeclaredMethod("setStressOutputInterval", Integer.TYPE);

            resetEkgAnalysisMethod = algoLibOObrozo.getDeclaredMethod("resetEkgAnalysis");

            if (algorithmAvailableSeabird) {
               // getConstructor needs a public constructor taking one int. The else branch uses
               // the public no-argument constructor through newInstance.
               algoTarget = algoLibOObrozo.getConstructor(new Class[] { Integer.TYPE })
                     .newInstance(new Object[] { Integer.valueOf(0) });
               algorithmName = "SeaBIRD";
            } else {
               algoTarget = algoLibOObrozo.newInstance();
            }

            // Calls that the library makes on this sink are routed to BleEventProxy, together with
            // this manager and the code map.
            algorithmSink = Proxy.newProxyInstance(algoLibSink.getClassLoader(),
                  new Class[] { algoLibSink }, new BleEventProxy(this,map));

            // Both version getters must return non-null for success. Otherwise the method falls
            // through to false even though the objects were already built.
            if (getAlgoVersionMethod.invoke(algoTarget) != null && getSleepVersionMethod.invoke(algoTarget) != null) {
               algorithmProductId = (String)this.ekgSetupMethod.invoke(algoTarget);
               algorithmVersion = (Integer)getVersionMethod.invoke(algoTarget);
               return true;
            }
         } catch (ClassNotFoundException ex) {
            ex.printStackTrace();

         } catch (InstantiationException ex) {
            ex.printStackTrace();

         } catch (IllegalAccessException ex) {
            ex.printStackTrace();

         } catch (NoSuchMethodException ex) {
            ex.printStackTrace();

         } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

         } catch (InvocationTargetException ex) {
            ex.printStackTrace();
         } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
         }
         return false;
      }

      /**
       * Binds the pedometer and sleep summary classes and their methods by reflection and reports
       * whether every lookup worked. It creates no objects itself.
       */
      private boolean loadCmccProtocol()
      {

    	    if (debugLogging) {
    	        Log.i("TGBleManager", "TGBleManager State: importing CMCC protocol");
    	     }

    	      boolean success = true;

    	 try {
    	      basePedometorSummaryClass = Class.forName("cmcc.mhealth.ble.BasePedometorSummary");
    	      algorithmClass = Class.forName("cmcc.mhealth.ble.BaseSleepSummary");

    	      initPedometorSummaryMethod = basePedometorSummaryClass.getDeclaredMethod("initBasePedometorSummary");
    	      // Both record setters take eight arguments: battery, calories, steps, distance, a
    	      // constant 1, the record date and the two phase times, in the order
    	      // parsePedometerRecord passes them.
    	      secondaryRecordMethod = basePedometorSummaryClass.getDeclaredMethod("setBasePedometorSummary", int.class, int.class,int.class,int.class,int.class,Date.class,int.class,int.class);
    	      primaryRecordMethod = basePedometorSummaryClass.getDeclaredMethod("setDailyPedometorSummary", int.class, int.class,int.class,int.class,int.class,Date.class,int.class,int.class);

    	      pedSummaryUpdater = basePedometorSummaryClass.getDeclaredMethod("setPedometorSubData", int.class, int.class, int.class, int.class, int.class);
    	      getPedometorSessionMethod = basePedometorSummaryClass.getDeclaredMethod("getPedometorSession", new Class[] {String.class });

    	      sleepResultMethod = algorithmClass.getDeclaredMethod("sleepResult", Date.class, Date.class, int.class, int.class);

    	      sleepDownSampleMethod = algorithmClass.getDeclaredMethod("sleepDownSample", new Class[] {Date[].class, int[].class });

    	      getSleepSessionMethod = algorithmClass.getDeclaredMethod("getSleepSession");

    	 } catch (ClassNotFoundException ex) {
             ex.printStackTrace();
             success = false;
         } catch (NoSuchMethodException ex) {
             ex.printStackTrace();
             success = false;
         } catch (IllegalArgumentException ex) {
             ex.printStackTrace();
             success = false;
         }

         return success;

      }

     /**
      * Returns the manager to a disconnected, idle state without touching the GATT object. close
      * calls it before deciding whether to report a loss, and disconnect calls it when there is no
      * GATT client.
      */
     private void resetConnectionState() {
         if (debugLogging) {
            Log.d("TGBleManager", "reset conn state");
         }

         connected = false;
         connectionState = BluetoothProfile.STATE_DISCONNECTED;
         resetFlag = false;

         connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;

         exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;

         busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
      }

     /**
      * Reads the security-token characteristic and waits up to 1.5 s. On an answer, byte 19 of
      * handshakeBuffer equal to 0 sets readBackState to 0 and any other value sets 1. After a
      * timeout readBackState keeps its previous value, so adoptBond and tryBond still see 2.
      */
     private boolean checkToken() {

            if (debugLogging) {
               Log.i("TGBleManager", "TGBleManager: check token");
            }
            readCharacteristic(securityTokenChar);

            tokenValid = waitUnlessAborted(1500, 50);

            if (tokenValid) {
               if (handshakeBuffer[19] == 0x00) {
                  readBackState = 0;
               } else {
                  readBackState = 1;
               }

            }

            return tokenValid;
         }

     /**
      * Builds the comment block that opens each log file: upload time in this thread's formatter,
      * session number, device strings, SDK and algorithm ids, manufacturer id, Android release and
      * the user profile. Lines start with "# " and there is no trailing newline, so callers append
      * one.
      */
     final String buildUploadHeader() {
         return "#\n# upload Time (GMT): " + ((SimpleDateFormat) dateFormatHolder.get()).format(new Date())
               + " session# " + sessionNumber + "\n# "
               + deviceName + ", hv:" + hwVersion + ", fv:" + fwVersion + ", sv:" + swVersion
               + ", sdk:" + sdkVersion + " (" + algorithmName + "/" + algorithmProductId + ")\n# "
               + "mfgID: " + mfgId + "\n# "
               + "Android version: " + Build.VERSION.RELEASE + "\n# "
               + "Age: " + age + "\n# "
               + "Female: " + female + "\n# "
               + "On Right Wrist?: " + bandLocation + "\n# "
               + "Height(cm): " + height + ", Weight(.1kg): " + weight + "\n# "
               + "Wstep(cm): " + walkingStepLength + " Rstep(cm): " + runningStepLength;
     }

     // GMT offset hours (clamped to -16..16) in the upper six bits, quarter hours in the lower two
     static byte getTimeZoneByte() {
		int tzOffsetHours = 16;
		// Uses the offset in effect at this moment, so daylight saving time is included.
		int tzOffsetSeconds = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
		int offsetHours = tzOffsetSeconds / 3600;
		int tzOffsetMinutes = tzOffsetSeconds % 3600 / 60;

		if (offsetHours < -16) {
			tzOffsetHours = -16;
		} else if (offsetHours <= 16) {
			tzOffsetHours = offsetHours;
		}

		int quarterCode = 0;
		if (tzOffsetMinutes > 7 && tzOffsetMinutes <= 22) {
			quarterCode = 1;
		} else if (tzOffsetMinutes > 22 && tzOffsetMinutes <= 37) {
			quarterCode = 2;
		} else if (tzOffsetMinutes > 37 && tzOffsetMinutes <= 52) {
			quarterCode = 3;
		}
		// Example: UTC+5:30 is 19800 s, which gives 5 hours and 30 minutes, quarter code 2, and
		// the byte 5<<2|2 = 22. UTC-8 gives -8<<2 = -32, masked to 0xE0. Offsets above 16 hours
		// keep the initial 16.
		return (byte) (quarterCode | tzOffsetHours << 2 & 0xfc);
	}

     /**
      * Clears the library's EKG analysis state. handleEkgPacket calls it while preparing the
      * stress setup of a real-time session.
      */
     private void resetAlgorithm()
     {

         if (algoAvailable) {
             try
             {
            	 this.resetEkgAnalysisMethod.invoke(this.algoTarget);
             } catch (IllegalAccessException ex) {
                 ex.printStackTrace();
             } catch (IllegalArgumentException ex) {
                 ex.printStackTrace();
             } catch (InvocationTargetException ex) {
                 ex.printStackTrace();
             }
         } else {
             Log.w("TGBleManager", "resetEkgAnalysis - Algorithm Library no avaialbe");
         }

     }

     /**
      * CRC-32 of a file, read one byte at a time through a buffered stream. The finally block
      * closes the stream even when reading throws.
      */
     static long computeFileCrc(String path) throws IOException {
         InputStream stream = new BufferedInputStream(new FileInputStream(path));
         CRC32 crc = new CRC32();
         try {
             while (true) {
                 int read = stream.read();
                 if (read == -1) {
                     return crc.getValue();
                 }
                 crc.update(read);
             }
         } finally {
             stream.close();
         }
     }

     /**
      * Sends a command with no payload.
      */
     void sendHandshake(byte cmd) {
         sendHandshakeFrame(cmd,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0);
      }

     /**
      * Sends a command with up to four payload bytes. sendHandshakeFrame copies payload only for
      * the commands that carry it.
      */
     final void sendHandshakeShort(byte cmd, byte data0, byte data1, byte data2, byte data3) {
        sendHandshakeFrame(cmd,data0,data1,data2,data3,(byte)0,(byte)0,(byte)0,(byte)0);
     }

     /**
      * Builds the 20-byte handshake frame: byte 0 is fixed, byte 1 is the length of command plus
      * payload, byte 2 is the command, the payload follows, and byte 19 is the complement of the
      * sum of bytes 1 to 18. The write is asynchronous. The method then sleeps one second, so
      * callers are paced by at least that much.
      */
     final void sendHandshakeFrame(byte cmd, byte data0, byte data1, byte data2,
           byte data3, byte data4, byte data5, byte data6, byte data7) {
        int i;
        int chksum;

        // Only STATE_DISCONNECTED (0) is refused, so the bonded state 12 also counts as connected
        // here.
        if (bluetoothDevice == null || connectionState == BluetoothProfile.STATE_DISCONNECTED) {
           Log.i("TGBleManager", "try handshake but not connected");
        } else {
           byte[] handshakeData = new byte[20];

           for (i = 0; i < 20; i++) {
              handshakeData[i] = 0;
           }
           handshakeData[0] = 119;

           // byte 1 holds the payload length, byte 2 the command
           switch (cmd) {
           // Boot control: length 9 covers the command and the eight payload bytes that
           // sendBootHandshake fills.
           case -1:
              handshakeData[1] = 9;
              handshakeData[2] = -1;
              handshakeData[3] = data0;
              handshakeData[4] = data1;
              handshakeData[5] = data2;
              handshakeData[6] = data3;
              handshakeData[7] = data4;
              handshakeData[8] = data5;
              handshakeData[9] = data6;
              handshakeData[10] = data7;
              if (debugLogging) {
                 Log.i("TGBleManager", "hs: boot control handshake sent");
              }
              break;
           // Command 1 also sends exception code 99 to the callback before its frame is built.
           case 1:
                   if (callback != null) {
                      callback.exceptionMessage(99);
                   }
                   handshakeData[1] = 1;
                   handshakeData[2] = 1;
                   break;
           case 2:
           case 3:
           case 5:
           case 6:
           case 8:
           case 10:
           case 11:
           case 12:
           case 13:
           case 17:
           case 18:
                   handshakeData[1] = 1;
                   handshakeData[2] = cmd;
                   break;
           // Commands 7 and 14 carry one payload byte; setCarrierProfile uses 14.
           case 7:
           case 14:
              handshakeData[1] = 2;
              handshakeData[2] = cmd;
              handshakeData[3] = data0;
              break;
           // Command 9 carries the four pairing digits from generateSecurityCode.
           case 9:
              handshakeData[1] = 5;
              handshakeData[2] = 9;
              handshakeData[3] = data0;
              handshakeData[4] = data1;
              handshakeData[5] = data2;
              handshakeData[6] = data3;
              break;
           // Any other command is still sent as a one-byte command; only the debug log differs.
           default:
              handshakeData[1] = 1;
              handshakeData[2] = cmd;
              if (debugLogging) {
                 Log.i("TGBleManager", "hs: OOPS unknown handshake sent (cmd = 0x%02x)" + (int) cmd);
              }
              break;
           }
           // Example: command 2 alone gives bytes 1 and 2 equal to 1 and 2, a sum of 3, and byte
           // 19 = ~3 & 0xff = 0xFC. Bytes are signed, so a payload byte above 127 adds a negative
           // value to the sum before the mask is applied.
           chksum = 0;
           for (i = 1; i < 19; i++) {
              chksum += handshakeData[i];
           }
           handshakeData[19] = (byte) (~chksum & 0xff);

           if (debugLogging) {
              for (i = 0; i < 4; i++) {
                 Log.i("TGBleManager", String.format("hs data: %02x", handshakeData[i] & 0xff));
              }
           }

           if (appHandshakeChar == null)
           {
        	   Log.w("TGBleManager", "No handshake characteristic");
           }
           else
           {
	           appHandshakeChar.setValue(handshakeData);
	           writeCharacteristic(appHandshakeChar);
           }

        }

        // The one-second pause also runs when no frame was written.
        try {
              Thread.sleep(1000);
           } catch (InterruptedException e) {
              e.printStackTrace();
           }
     }

      /**
       * Starts an asynchronous read. The value arrives later through the GATT callback, which is
       * why callers follow it with waitUnlessAborted.
       */
      void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
               Log.w("TGBleManager", "ReadCharacteristic: BluetoothAdapter not initialized");
               return;
            }

            bluetoothGatt.readCharacteristic(characteristic);
         }

     /**
      * Turns local notification delivery on or off. For the streaming characteristics it also
      * writes the client configuration descriptor, which is what makes the band start or stop
      * sending. It ends with a wait of up to 1 s, in 200 ms ticks, that gives the descriptor write
      * time before the next GATT operation.
      */
     void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
               Log.w("TGBleManager", "SetNotify for " + characteristic.toString() + ": BluetoothAdapter not initialized");
               return;
            }

            bluetoothGatt.setCharacteristicNotification(characteristic, enable);

            // Other characteristics get only the local flag, with no descriptor write.
            if (UUID_REALTIME_EKG.equals(characteristic.getUuid()) || UUID_RECORDED_DATAHEADER.equals(characteristic.getUuid())
            		|| UUID_PED_HISTORY.equals(characteristic.getUuid()) || UUID_EKG_HISTORY.equals(characteristic.getUuid())
            		|| UUID_SLEEP_HISTORY.equals(characteristic.getUuid()) || UUID_DIAGNOSTIC_EVENTS.equals(characteristic.getUuid())
            		|| UUID_REALTIME_COUNT.equals(characteristic.getUuid()))
            {
               BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));

               if(descriptor != null)
               {
	               if (debugLogging)
	               {
	            	   Log.i("TGBleManager", "count write descriptor");
	               }

	               if (enable)
	               {
	                  descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	               } else {
	                  descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	               }
	               if (bluetoothGatt.writeDescriptor(descriptor) == false) {
	                  if (debugLogging) {
	                     Log.i("TGBleManager", "count write false");
	                  }
	               } else {
	                  if (debugLogging) {
	                     Log.i("TGBleManager", "count write succeed");
	                  }
	               }
               }
               else
               {
            	   Log.w("TGBleManager", "count write descriptor falied");
               }

            }
            // The wait also ends early when any characteristic data arrives, because dataReceived
            // is shared.
            waitUnlessAborted(1000, 200);
         }

     static void sendCommand(TGBleManager manager, byte cmd) {
         manager.sendHandshake(cmd);
     }

     static void sendCommandWithArgument(TGBleManager manager, byte cmd, byte data0, byte data1, byte data2, byte data3) {
         manager.sendHandshakeShort(cmd, data0, (byte) 0, (byte) 0, (byte) 0);
     }

     // sends both values big-endian in a boot control handshake
     static void sendBootHandshake(TGBleManager manager, byte cmd, long first, long second) {
         // Sends both values big-endian, four bytes each. Example: first = 0x00012345 goes out as
         // 00 01 23 45.
         manager.sendHandshakeFrame((byte) -1,
               (byte) ((~0xffffffL & first) >> 24), (byte) ((0xff0000L & first) >> 16),
               (byte) ((0xff00L & first) >> 8), (byte) (0xffL & first),
               (byte) ((~0xffffffL & second) >> 24), (byte) ((0xff0000L & second) >> 16),
               (byte) ((0xff00L & second) >> 8), (byte) (0xffL & second));
     }

     /**
      * Prepares a connection to device. It clears the step flags, finds the manufacturer id and
      * advertised name, and presets readBackState from the id. With no stored scan results it
      * scans again and polls about 5 s for the first advertisement; otherwise it reads the entries
      * at the device's index, so the device must be one of scannedDevices. It empties all three
      * scan lists at the end.
      */
     static void initConnection(TGBleManager manager, BluetoothDevice device) {
         if (debugLogging) {
             Log.d("TGBleManager", "init conn begin");
         }
         manager.bluetoothDevice = device;
         manager.connectionFlag = false;
         manager.setupFlag = false;
         manager.readyFlag = false;
         scanCount = 0;
         Log.i("TGBleManager", "%%%% Update MFG ID %%%%");
         if (manager.scannedDevices.size() <= 0) {
             if (debugLogging) {
                 Log.d("TGBleManager", "startLeScan for init conn");
             }
             manager.scannedMfgIds.clear();
             manager.scannedNames.clear();
             manager.bluetoothAdapter.startLeScan(manager.leScanCallback);
             // wait up to about five seconds for an advertisement
             int retries = 100;
             // 100 retries of 50 ms each. The scan is stopped here only when the time runs out.
             while (manager.scannedMfgIds.size() == 0) {
                 try {
                     Thread.sleep(50L);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
                 if (retries == 0) {
                     manager.bluetoothAdapter.stopLeScan(manager.leScanCallback);
                     break;
                 }
                 retries--;
             }
             if (debugLogging) {
                 Log.d("TGBleManager", "out of loop");
             }
             // Takes the first advertisement received. With none, both values become "FFFFFFFF".
             if (manager.scannedMfgIds.size() != 0) {
                 mfgId = (String) manager.scannedMfgIds.get(0);
                 deviceName = (String) manager.scannedNames.get(0);
             } else {
                 mfgId = "FFFFFFFF";
                 deviceName = "FFFFFFFF";
             }
         } else {
             if (debugLogging) {
                 Log.d("TGBleManager", "scannedDevice size bigger than 0");
             }
             mfgId = (String) manager.scannedMfgIds.get(manager.scannedDevices.indexOf(device));
             deviceName = (String) manager.scannedNames.get(manager.scannedDevices.indexOf(device));
         }
         advName = deviceName;
         // An id starting with 0 sets readBackState to 0, and one starting with 8 sets it to 1.
         // Any other first character leaves the current value, 2 by default, so checkToken decides
         // later.
         if (mfgId.startsWith("0")) {
             manager.readBackState = 0;
         } else if (mfgId.startsWith("8")) {
             manager.readBackState = 1;
         }
         Log.w("TGBleManager", "mfgID: " + mfgId + " token exist:" + manager.readBackState);
         manager.scannedMfgIds.clear();
         manager.scannedNames.clear();
         manager.scannedDevices.clear();
         if (debugLogging) {
             Log.d("TGBleManager", "init conn end");
         }
     }
    // Writes received pedometer records to a text file
    static boolean diagnosticEnabled = false;
    // Serial number shortened for use in file names
    static String shortSerialNumber;
    /**
     * Full serial text as read. shortSerialNumber holds at most its last 12 characters.
     */
    static String hwSerialNumber;
    static String hwManufacturer;
    static String hwModel;
    // Forwards pedometer records through reflection when set
    static boolean invokeRecordMethods = true;
    /**
     * Counts consecutive all-zero records. Any record that is neither all zero nor all 0xFF resets
     * it.
     */
    int blankRecordCount;
    /**
     * Raw counter values from the previous pedometer record. parsePedometerRecord subtracts them
     * to report per-record deltas.
     */
    int lastSteps;
    int lastDistance;
    int lastTotalCalo;
    int lastActiveCalo;
    int lastEnergy;

    //Status Variables
    boolean dataReceived;
    volatile boolean syncInProgress;
    /**
     * Set by prepareSync. The first accepted header during a session clears it and records the
     * section sizes.
     */
    boolean awaitingStartHeader;
    boolean startHeaderFound;
    /**
     * Raised by handleSleepRecord on a phase byte above 4. It suppresses sleep and diagnostic
     * reports and turns the sync result into the flash-corrupt error.
     */
    boolean flashCorrupt;
    /**
     * Byte 19 of the last data header, compared with the saved session id and its complement.
     */
    int receivedHeaderId;
    int diagReceived;
    /**
     * Sum of the four section sizes from the headers, in bytes.
     */
    int totalSyncSize;
    int sleepSyncSize;
    int pedSyncSize;
    int ekgSyncSize;
    int diagSyncSize;

    //Ped summary
    /** PedSummary object in the Eph library */
    Object pedSummaryObject;
    /**
     * Despite its name, this holds the device-name filters from candidateScan or tryConnect.
     */
    ArrayList pendingBuffers = new ArrayList<>();
    /**
     * Timestamp, in seconds, of the last reported pedometer record. parsePedometerRecord drops
     * records at or before it, except a reset record at the same second.
     */
    long lastRecordTime;

    /**
     * First byte of the battery characteristic, 0..255. It is also passed into the summary
     * records.
     */
    static int batteryLevel;

    /**
     * Dispatches one characteristic value by UUID. History packets are queued, the data header
     * drives the sync session, count and real-time EKG packets are decoded at once, and device
     * information is stored and posted. dataReceived is set at the end of every normal return,
     * which ends any waitUnlessAborted loop.
     */
    static void analyzeCharacteristic(TGBleManager manager, BluetoothGattCharacteristic characteristic) {
        if (manager.UUID_SYNC_HISTORY.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Sync history analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                // Queued in arrival order without decoding.
                manager.dataBuffer.add(value);
            }
        } else if (manager.UUID_RECORDED_DATAHEADER.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Recorded data header analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                // Header layout: byte 0 is the layout code, bytes 1-4 and 5-8 are the big-endian
                // PED and EKG sizes, bytes 9-10 and 11-12 the diagnostic and sleep sizes, and byte
                // 19 the session id. Example: bytes 1-4 of 00 00 01 40 give pedSize 320, which is
                // sixteen 20-byte records.
                int layout = value[0] & 0xff;
                int pedSize = (value[1] & 0xff) << 24 | (value[2] & 0xff) << 16 | (value[3] & 0xff) << 8 | value[4] & 0xff;
                int ekgSize = (value[5] & 0xff) << 24 | (value[6] & 0xff) << 16 | (value[7] & 0xff) << 8 | value[8] & 0xff;
                int diagSize = (value[9] & 0xff) << 8 | value[10] & 0xff;
                int sleepSize = (value[11] & 0xff) << 8 | value[12] & 0xff;
                manager.receivedHeaderId = value[19] & 0xff;
                // The expected start id is the low byte of the saved session id, and the end id is
                // its complement. Example: 0x5A expects 0x5A first and 0xA5 last. An id of 0 is
                // accepted as either.
                int startId = manager.configProfile.lastSYNCsessionID & 0xff;
                int stopId = ~startId & 0xff;
                if (debugLogging) {
                    Log.i("TGBleManager", "curr_start_id: " + startId + ", curr_stop_id: " + stopId);
                }
                // A header whose id is neither expected value nor 0 is logged and dropped before
                // any state changes.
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
                    // The first header of a session fixes the sizes. Clearing awaitingStartHeader
                    // keeps later headers from overwriting them.
                    if (manager.bondPending && manager.awaitingStartHeader) {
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
                    } else if (manager.bondPending) {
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
                            // The end header's sizes replace the start header's when they differ.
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
                                Thread.sleep(40L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Clearing bondPending here ends the sync. The result depends only
                            // on flashCorrupt, not on whether received counts match the sizes.
                            manager.bondPending = false;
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
            manager.handleCountPacket(value);
            if (value != null && value.length > 0) {}
        } else if (manager.UUID_REALTIME_EKG.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Realtime EKG analyze");
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                manager.handleEkgPacket(value);
            }
        } else if (manager.UUID_SECURITY_TOKEN.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager",
                        "didRead: SecurityToken: " + characteristic.getUuid() + " ---> " + characteristic.getValue());
            }
            // Replaces the buffer with the value read. checkToken then inspects it at index 19.
            manager.handshakeBuffer = characteristic.getValue();
        } else if (manager.UUID_SERIAL_NUM.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Serial num analyze");
            }
            // The serial is decoded with the platform charset. Empty text gives a fixed
            // placeholder, all F's give defaultSerial, and text longer than 12 characters keeps
            // its last 12, so "ABC1234567890XY" becomes "1234567890XY".
            if ((serialNumber = hwSerialNumber = new String(characteristic.getValue())).length() <= 0) {
                shortSerialNumber = "missing-sn-bnad";
            } else if (hwSerialNumber.equals("FFFFFFFFFFFFFF")) {
                shortSerialNumber = defaultSerial;
            } else if (hwSerialNumber.length() > 12) {
                shortSerialNumber = hwSerialNumber.substring(hwSerialNumber.length() - 12);
            } else {
                shortSerialNumber = hwSerialNumber;
            }
            if (manager.handler != null) {
                // MSG_SERIAL_NUM carries the full serial, not the shortened one.
                manager.handler.obtainMessage(MSG_SERIAL_NUM, hwSerialNumber).sendToTarget();
            }
        } else if (manager.UUID_MODEL_NUM.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Model num analyze");
            }
            hwModel = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_HW_MODEL, hwModel).sendToTarget();
            }
        } else if (manager.UUID_FW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "FW version analyze");
            }
            fwVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_FW_VERSION, fwVersion).sendToTarget();
            }
        } else if (manager.UUID_SW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "SW version analyze");
            }
            swVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_SW_VERSION, swVersion).sendToTarget();
            }
            // Example: version 0xea and algorithm version 3 give "234/3".
            sdkVersion = String.format("%d/%d", Integer.valueOf(version), Integer.valueOf(manager.algorithmVersion));
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_SDK_VERSION, sdkVersion).sendToTarget();
            }
        } else if (manager.UUID_HW_VERSION.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "HW version analyze");
            }
            hwVersion = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_HW_VERSION, hwVersion).sendToTarget();
            }
        } else if (manager.UUID_MANUFACTURER.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Manufacturer version analyze");
            }
            hwManufacturer = new String(characteristic.getValue());
            if (manager.handler != null) {
                manager.handler.obtainMessage(MSG_HW_MANUFACTOR, hwManufacturer).sendToTarget();
            }
        } else if (manager.UUID_BATTERY_LEVEL.equals(characteristic.getUuid())) {
            if (debugLogging) {
                Log.i("TGBleManager", "Battery Level analyze");
            }
            // Only the first byte is read, and the value is stored without a handler message.
            batteryLevel = characteristic.getValue()[0] & 0xff;
        } else {
            if (debugLogging) {
                Log.i("TGBleManager", String.valueOf(characteristic.getUuid()));
            }
            characteristic.getValue();
        }
        manager.dataReceived = true;
    }

    /**
     * Decodes one 20-byte pedometer record. Byte 1 must be 238 for a data record; bytes 2-5 hold a
     * big-endian time in seconds, followed by 16-bit steps, total calories, distance, active
     * calories, step rate and energy, with mode and sleep phase in bytes 18 and 19. New records
     * become deltas against the previous raw counters and go to the handler, the callback and,
     * with limitSleepWindow, the summary object.
     */
    static void parsePedometerRecord(TGBleManager manager, byte[] bs) {
        if ((bs[1] & 0xff) != 238) {
            // Padding record: count consecutive all-zero records
            int sum = 0;
            for (int index = 0; index < 20; index++) {
                sum += bs[index] & 0xff;
            }
            // An all-zero record extends the blank run. An all-0xFF record, whose sum is 20 × 255
            // = 5100, leaves the run unchanged. Anything else ends it.
            if (sum == 0) {
                manager.blankRecordCount++;
            } else if (sum != 5100) {
                manager.blankRecordCount = 0;
            }
            if (debugLogging) {
                Log.i("TGBleManager", "PEDOMETERY padding record: " + Arrays.toString(bs));
            }
            return;
        }
        if (debugLogging) {
            Log.i("TGBleManager", "PEDOMETER: " + Arrays.toString(bs));
        }
        // Example: bytes 2-5 of 5F 00 00 00 give 0x5F000000 = 1593835520 seconds.
        long timestamp = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8) + (bs[5] & 0xff);
        String timeString = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date(1000L * timestamp));
        // The header is built for every record but written only before the first record of a
        // session, while pedReceived is still 0.
        String header = manager.buildUploadHeader();
        String fileHeader = header
                + "\n#\n#      GMT Time              Steps   TCalo    Dist   ACalo    sBPM    ener    mode  sPhase\n";
        String linePrefix = "" + timeString + ": ";
        int steps = ((bs[6] & 0xff) << 8) + (bs[7] & 0xff);
        int totalCalo = ((bs[8] & 0xff) << 8) + (bs[9] & 0xff);
        int distance = ((bs[10] & 0xff) << 8) + (bs[11] & 0xff);
        int activeCalo = ((bs[12] & 0xff) << 8) + (bs[13] & 0xff);
        int avgBpm = ((bs[14] & 0xff) << 8) + (bs[15] & 0xff);
        int energy = ((bs[16] & 0xff) << 8) + (bs[17] & 0xff);
        int mode = bs[18] & 0xff;
        int sleepPhase = bs[19] & 0xff;
        // The diagnostic copy of each record is appended to one text file per short serial.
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
                // The canonical parent must equal the log directory. A name that resolves
                // elsewhere, such as one built from a serial containing "../", is refused before
                // the file is opened.
                File parent = outFile.getCanonicalFile().getParentFile();
                if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                    throw new IOException("File name outside log directory: " + fileName);
                }
                // Opened in append mode and closed after each record. An IOException is logged
                // only under debug logging, and the record is still processed below.
                FileOutputStream stream = new FileOutputStream(outFile, true);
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
        if (mode >= 0 && mode <= 255 || (mode & 0xff) == 254 && (sleepPhase & 0xff) == 254) {
            // The two 4-bit halves of byte 18, each multiplied by 4, become the low and high phase
            // times; a reset record, with mode and phase both 254, keeps them 0. Example: byte 18
            // = 0x35 gives low 5 × 4 = 20 and high 3 × 4 = 12.
            int phaseLowTime = 0;
            int phaseHighTime = 0;
            if ((mode & 0xff) != 254 || (sleepPhase & 0xff) != 254) {
                phaseLowTime = (bs[18] & 0xf) << 2;
                phaseHighTime = (bs[18] >>> 4 & 0xf) << 2;
            }
            // The summary receives the raw record before the old-data check, so it also sees
            // records that are filtered out below.
            if (limitSleepWindow) {
                try {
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
            // A record is old when its time is not after the last reported one. A reset record
            // with the same time still passes, so a counter reset at that second is applied.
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
                // A reset record, or one with steps, calories and distance all 0, marks a counter
                // restart. A smaller value is then taken as the new count rather than as a wrap.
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
                    // Wrap example: a previous value of 65500 and a new value of 30 give 30 +
                    // (65535 - 65500) = 65.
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
                // Reset records move the baselines below but report nothing.
                if ((mode & 0xff) != 254 || (sleepPhase & 0xff) != 254) {
                    // Active calories greater than total calories are treated as a firmware
                    // restart, and the record is not reported.
                    if (activeCaloDelta > totalCaloDelta) {
                        Log.w("TGBleManager",
                                "pedometryRecord - INCONSISTENT actCalorie value suppressed, suspect FW restart!");
                    } else {
                        // remainingTime is the time since the last reported record minus both
                        // phase times. The largest of the three picks dominantPhase 7, 1 or 2,
                        // with ties going to the earlier test. Example: 60 s since the last
                        // record, with low 20 and high 12, gives remainingTime 28 and so 7.
                        int remainingTime = (int) (timestamp - manager.lastRecordTime - phaseLowTime - phaseHighTime);
                        int dominantPhase;
                        if (remainingTime >= phaseLowTime && remainingTime >= phaseHighTime) {
                            dominantPhase = 7;
                        } else if (phaseLowTime >= remainingTime && phaseLowTime >= phaseHighTime) {
                            dominantPhase = 1;
                        } else {
                            dominantPhase = 2;
                        }
                        if (manager.handler != null) {
                            // MSG_HISTORY_PED carries the record time first. arg1 then selects the
                            // field for each following value.
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 0, 0, timeString).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 1, stepsDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 2, totalCaloDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 3, distanceDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 8, activeCaloDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 4, avgBpm, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 5, energyDelta, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 6, dominantPhase, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 7, sleepPhase, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 9, remainingTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 10, phaseLowTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.handler != null) {
                            manager.handler.obtainMessage(MSG_HISTORY_PED, 11, phaseHighTime, Integer.valueOf(0)).sendToTarget();
                        }
                        if (manager.callback != null) {
                            manager.callback.pedometryRecord(new Date(1000L * timestamp), stepsDelta, totalCaloDelta,
                                    distanceDelta, activeCaloDelta, avgBpm, energyDelta, dominantPhase, sleepPhase,
                                    remainingTime, phaseLowTime, phaseHighTime);
                        }
                        // The primary summary method receives the deltas, while the secondary one
                        // above received the raw counters.
                        if (limitSleepWindow) {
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
                // Reset records also move lastRecordTime, so a later ordinary record at the same
                // second counts as old.
                manager.lastRecordTime = timestamp;
            }
            // Baselines move for every decoded record, including old ones, so the next delta is
            // measured from the latest raw values seen.
            manager.lastSteps = steps;
            manager.lastTotalCalo = totalCalo;
            manager.lastDistance = distance;
            manager.lastEnergy = energy;
            manager.lastActiveCalo = activeCalo;
        }
        // Counts 20 bytes per data record. Padding records return earlier and are not counted.
        manager.pedReceived += 20;
    }

    /**
     * Deletes the children first, because File.delete removes a directory only when it is empty.
     */
    private void deleteRecursive(File file) {
        if(file.isDirectory()){
            for(File child : file.listFiles()){
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Queues the task on the single worker and keeps its Future in pendingTask, replacing any
     * earlier one. close and disconnect inspect that Future.
     */
    void submitTask(Callable c){
        if(TGBleManager.debugLogging) Log.i("TGBleManager", "TGBleManager State: " + c + " added into schedule.");
        pendingTask = executor.submit(c);

    }
    final static private String TAG = "TGBleManager";
    /**
     * The rate that handleEkgPacket reports to the app and uses to start the library analysis.
     */
    private final static int SAMPLE_RATE = 512;

    ArrayList buffer = new ArrayList<>();
    
    private String rawFileName2;
    private String logFileName2;
    private String outputDirectory;
    Method algoSetupMethod;
    FileOutputStream rawStream;
    FileOutputStream logStream;
            
    
    /**
     * Results of matchVersionInfo. They are static, so a match stays set across calls.
     */
    static boolean modelNameMatched = false;
    static boolean firmwareVersionMatched = false;
    
    static int firmwareNumber = 0;
    static int modelNumberValue = 0;      

    /**
     * Handles one real-time EKG packet of ten big-endian 16-bit samples. While busyFlag is false,
     * the packet first opens a RAW and a LOG file, announces the start to the app and restarts the
     * library analysis. Each packet then sends its samples to the app, the RAW file and the
     * library.
     */
    private void handleEkgPacket(byte[] packetBytes) {

        packetCount++;
        
        if ( debugLogging ) Log.i(TAG, "Receive RT EKG Packet (UP):" + Arrays.toString(packetBytes));
        // busyFlag is set only after both streams open. If opening fails, the setup runs again on
        // the next packet.
        if ( !busyFlag ) {
            /* Get the date */
            byte tzByte = getTimeZoneByte();
            // The GMT file-name stamp uses its own formatter, while the display time uses the
            // thread's shared one.
            SimpleDateFormat sdf_s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'Z'");
            sdf_s.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStringS = sdf_s.format(new Date());
            SimpleDateFormat sdf = (SimpleDateFormat)(dateFormatHolder.get());
            String dateString = sdf.format(new Date());
            rawFileName2 = fileNamePrefix + dateStringS + "-RAW.txt";
            logFileName2 = fileNamePrefix + dateStringS + "-LOG.txt";
            
            
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {            	
            	if(debugLogging  ) Log.i(TAG, "Write file in external storage.");   
            	outputDirectory = Environment.getExternalStorageDirectory() + "/TG_log/EKGData/";
            } else {
            	if(debugLogging  ) Log.i(TAG, "Write file in internal storage. ");    
            	outputDirectory = context.getFilesDir().getPath() + "/TG_log/EKGData/";
            }
            
            File file = new File(outputDirectory);
            if(!file.exists()){
            	file.mkdirs();
            } 
        	
        	File rawFile = new File(outputDirectory, rawFileName2);
        	File logFile = new File(outputDirectory, logFileName2);

            if(debugLogging  ) Log.i(TAG, "RAW enabled: " + outputDirectory + rawFileName2);
            if(debugLogging  ) Log.i(TAG, "Logging enabled: " + outputDirectory + logFileName2);
            
            String snLine = buildUploadHeader();
            

            // Header lines give the rate, the recording type, the apparent UTC offset and the
            // shared upload header.
            String fileHeader = "# SR: " + sampleRate + "\n" 		+ 
            					"# " + "EKG Real Time Recording, sensor: BMD-101, 256Hz\n" +
            					"# " + "apparent local UTC offset: " + formatUtcOffset(tzByte) + "\n" +
            					"# " + "fHR: n/a \n" + 
            					snLine + "\n";
            
            try {
                rawStream = new FileOutputStream(rawFile, true /* append */);
                logStream = new FileOutputStream(logFile, true /* append */);
                busyFlag = true;                
                
                String rawHeader = "# " + rawFileName2 + "\n" + fileHeader;
                String logHeader = "# " + logFileName2 + "\n" + fileHeader;
                rawStream.write(rawHeader.getBytes());
                logStream.write(logHeader.getBytes());
            } catch (Exception fnfe) {
                fnfe.printStackTrace();
            }
            
            // MSG_REALTIME_EKG carries the recording step in arg1: 0 is the date string, 1 is the rate
            // in arg2, 2 is the header, and 3 is a sample in arg2.
            if ( handler != null ) {
            	handler.obtainMessage(MSG_REALTIME_EKG, 0, 0, dateString).sendToTarget();
            }
            if ( handler != null ) {
            	handler.obtainMessage(MSG_REALTIME_EKG, 1, 512).sendToTarget();
            }           
            if ( handler != null ) {
                handler.obtainMessage(MSG_REALTIME_EKG, 2, 0, fileHeader).sendToTarget();
            }
            
            if ( callback != null ) {
                callback.ekgStarting(new Date(), SAMPLE_RATE, true, fileHeader);
            }
            if ( algoAvailable ) {
                try {                	
                    // Restarts the library for this recording with SAMPLE_RATE and mode 2, then
                    // refreshes the user profile.
                    initEkgAnalysisMethod.invoke(algoTarget, new Date(), SAMPLE_RATE, 2);
                    setUserProfileMethod.invoke(algoTarget, age, female, bandLocation);
                    
                    if ( debugLogging ) Log.d(TAG, "HistoryFileName: " + configProfile.algoHistoryFileName);
                    
                   
                	// The stress setup runs only with limitSleepWindow. It makes sure the history
                	// file exists under files/Stress in app storage, sets the output interval,
                	// resets the EKG state and passes the profile. Weight goes over as whole
                	// kilograms, so 705 tenths become 70.
                	if ( limitSleepWindow ) {
                		if (debugLogging) Log.d(TAG, "prepare for stress");                		
                		
                    	String path = context.getFilesDir().getPath() + "/files/Stress/";
                        File dirStress = new File(path);
                                                
                        File historyFile = new File(path, configProfile.algoHistoryFileName + ".txt");
                        
                        // generate stress path
                        if(!dirStress.exists()){                    
                            // The history file is created only when the directory was just made or
                            // already existed. A failed mkdirs is logged, and the setup continues
                            // without the file.
                            if(dirStress.mkdirs())
                            {
                            	try {
                            		historyFile.createNewFile();
            					} catch (IOException e) {
            						e.printStackTrace();
            					}  
                            }
                            else
                            {
                            	Log.e(TAG, "Generate path:" + path +" failed");                            	                            	
                            }
                        }
                        else
                        {
                        	if(!historyFile.exists())
                        	{
                        		try {
    								historyFile.createNewFile(); 
    							} catch (IOException e) {
    								e.printStackTrace();
    							}  	
                        	}
                        }                        
                        
                        setStressOutputInterval(stressOutputInterval);  
                        
                        resetAlgorithm();                                               
                        
                        if ( debugLogging ) Log.d(TAG, "path:" + path);
                        if ( debugLogging ) Log.d(TAG, " female:" + female + " age:" + age + " height:" + height + " weight:"+ weight/10);
                                                  
                        setStressParameters(configProfile.algoHistoryFileName, female, age, height, weight/10, path);
                	}
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        int ekgSample;
        // Ten samples per packet: each byte pair is big-endian, and values above 0x7fff are made
        // negative. Example: FF 38 gives 65336 - 65536 = -200.
        for (int i = 0; i < 20; i = i + 2) {
        	ekgSample = packetBytes[i] & 0x00FF;
        	ekgSample = (ekgSample << 8);
        	ekgSample = ekgSample + (packetBytes[i + 1] & 0x00FF);
        	
        	if ( ekgSample > 0x7fff ) {
        		ekgSample = ekgSample - 0x10000;
        	}
        	
        	if ( handler != null ) {
        		handler.obtainMessage(MSG_REALTIME_EKG, 3, ekgSample, Integer.valueOf(0)).sendToTarget();
            }
            if ( callback != null ) {
                callback.ekgSample(ekgSample);
            }
            
            byte strBuf[] = (String.valueOf(ekgSample) + "\n").getBytes();
            try {

                rawStream.write(strBuf);                
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            
            if ( algoAvailable ) {
                try {
                	/* Each sample is fed twice */
                	addEkgSampleMethod.invoke(algoTarget, (short) ekgSample, algorithmSink);
                	addEkgSampleMethod.invoke(algoTarget, (short) ekgSample, algorithmSink);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        }
        try {
            rawStream.flush();
            logStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }
    
    // Sleeps in ticks of tickMs (100 ms if 0) until totalMs elapse or data is received
    boolean waitUnlessAborted(int totalMs, int tickMs) {
        int elapsedMs = 0;
        // The shared flag is cleared first, so only data arriving after the call ends the wait.
        // Any characteristic counts, not only the one requested.
        dataReceived = false;
        
        if ( tickMs == 0 ) {
            tickMs = 100;
        }
        
        // Example: 1000 ms in 50 ms ticks checks the flag up to 20 times. The result says whether
        // data came, not how long the wait took.
        while ( elapsedMs < totalMs && !dataReceived) {
            try {
                Thread.sleep(tickMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            elapsedMs += tickMs;
        }
        
        return dataReceived;
    }

    // Scans a 20-byte packet for the manufacturer and model identifiers and
    // compares the dotted version numbers that follow them. The scan state is
    // kept in static fields, so a match may span several packets.
    static boolean matchVersionInfo(TGBleManager manager, byte[] packet, String[] firmwareVersion, String[] modelVersion) {
        // Prefixes are compared byte by byte, and each state counter doubles as the index of the
        // next expected byte.
        int[] firmwarePrefix = {78, 101, 117, 114, 111, 83, 107, 121, 44, 32, 73, 110, 99, 46};
        int[] modelPrefix = {83, 101, 97, 66, 105, 114, 100};
        for (int i = 0; i < 20; i++) {
            int ch = packet[i] & 0xff;
            boolean isDigit = ch >= 48 && ch <= 57;
            // States 0-13 walk the firmware prefix, and a mismatch returns to 0. State 14 expects
            // the first digit of a field, and state 15 gathers digits until a separator.
            switch (firmwareMatchState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    if (ch == firmwarePrefix[firmwareMatchState]) {
                        firmwareMatchState++;
                    } else {
                        firmwareMatchState = 0;
                    }
                    break;
                case 14:
                    if (isDigit) {
                        firmwareNumber = Character.getNumericValue(packet[i]);
                        firmwareMatchState++;
                    } else {
                        firmwareFieldIndex = 0;
                    }
                    break;
                case 15:
                    if (isDigit) {
                        firmwareNumber = firmwareNumber * 10 + Character.getNumericValue(packet[i]);
                        break;
                    }
                    // A dot ends a field. A value at or above the required one moves on to the
                    // next field, and after the third field sets firmwareVersionMatched. A lower
                    // value moves to state 16, which the default case ignores, so the firmware
                    // scan stops. Example: required 1.2.3 and text 1.4.3 pass each field.
                    if (ch == 46) {
                        if (firmwareNumber >= Integer.parseInt(firmwareVersion[firmwareFieldIndex])) {
                            if (firmwareFieldIndex < 2) {
                                firmwareFieldIndex++;
                                firmwareMatchState = 14;
                                firmwareNumber = 0;
                            } else if (firmwareFieldIndex == 2) {
                                firmwareVersionMatched = true;
                                firmwareMatchState++;
                            }
                        } else {
                            firmwareMatchState++;
                        }
                        break;
                    }
                    // Another separator after the third field ends it the same way. After an
                    // earlier field, the field restarts at state 14 without advancing
                    // firmwareFieldIndex.
                    if (firmwareFieldIndex == 2) {
                        if (firmwareNumber >= Integer.parseInt(firmwareVersion[firmwareFieldIndex])) {
                            firmwareVersionMatched = true;
                        }
                        firmwareMatchState++;
                        break;
                    }
                    firmwareNumber = 0;
                    firmwareMatchState = 14;
                    break;
                default:
                    break;
            }
            // The model scan has three routes: the full model prefix; a device name starting with
            // D plus one particular byte, which switches to state 10; or a dotted number compared
            // with modelVersion.
            switch (modelMatchState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    if (ch == modelPrefix[modelMatchState]) {
                        modelMatchState++;
                    } else if (deviceName.startsWith("D") && ch == 68) {
                        modelMatchState = 10;
                    } else if (modelVersion != null && isDigit) {
                        modelNumberValue = Character.getNumericValue(packet[i]);
                        modelMatchState = 20;
                    } else {
                        modelMatchState = 0;
                    }
                    break;
                case 7:
                    if (deviceName.startsWith("D") && ch == 68) {
                        modelMatchState = 10;
                    } else if (modelVersion != null && isDigit) {
                        modelNumberValue = Character.getNumericValue(packet[i]);
                        modelMatchState = 20;
                    }
                    break;
                // State 10 matches three more fixed bytes in order, using modelFieldIndex as the
                // position. One byte value restarts at state 2 of the prefix, and anything else
                // resets.
                case 10:
                    if (ch == 86 && modelFieldIndex == 0) {
                        modelFieldIndex++;
                    } else if (ch == 84 && modelFieldIndex == 1) {
                        modelFieldIndex++;
                    } else if (ch == 49 && modelFieldIndex == 2) {
                        modelNameMatched = true;
                        modelMatchState = 30;
                    } else if (ch == 83) {
                        modelMatchState = 2;
                        modelFieldIndex = 0;
                    } else {
                        modelMatchState = 0;
                        modelFieldIndex = 0;
                    }
                    break;
                // State 20 gathers a decimal field. Model fields must equal modelVersion exactly,
                // whereas firmware fields only need to be at least the required value.
                case 20:
                    if (isDigit) {
                        modelNumberValue = modelNumberValue * 10 + Character.getNumericValue(packet[i]);
                        break;
                    }
                    if (ch == 46) {
                        if (modelNumberValue == Integer.parseInt(modelVersion[modelFieldIndex])) {
                            if (modelFieldIndex < 2) {
                                modelFieldIndex++;
                                modelMatchState++;
                                modelNumberValue = 0;
                            } else if (modelFieldIndex == 2) {
                                modelNameMatched = true;
                                modelMatchState = 30;
                            }
                        } else {
                            modelMatchState = 0;
                            modelFieldIndex = 0;
                        }
                        break;
                    }
                    if (ch == 83) {
                        if (modelFieldIndex == 2 && modelNumberValue == Integer.parseInt(modelVersion[modelFieldIndex])) {
                            modelNameMatched = true;
                            modelMatchState = 30;
                        } else {
                            modelMatchState = 2;
                            modelFieldIndex = 0;
                        }
                        break;
                    }
                    if (modelFieldIndex == 2 && modelNumberValue == Integer.parseInt(modelVersion[modelFieldIndex])) {
                        modelNameMatched = true;
                        modelMatchState = 30;
                    } else {
                        modelMatchState = 0;
                        modelFieldIndex = 0;
                    }
                    break;
                // State 21 waits for the first digit of the next model field after a dot.
                case 21:
                    if (isDigit) {
                        modelNumberValue = Character.getNumericValue(packet[i]);
                        modelMatchState = 20;
                    } else if (ch == 83) {
                        modelMatchState = 2;
                        modelFieldIndex = 0;
                    } else {
                        modelMatchState = 0;
                        modelFieldIndex = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // True only when both matches have been found, in this packet or an earlier one.
        return firmwareVersionMatched && modelNameMatched;
    }

    // Packs the decimal digits of a number into BCD bytes, most significant first
    static byte[] toBcd(long value) {
        if (value == 0L) {
            return new byte[]{0};
        }
        long rest = value;
        int digitCount = 0;
        while (rest != 0L) {
            rest /= 10L;
            digitCount++;
        }
        // Example: 12345 has 5 digits and so needs 3 bytes. The loop fills them from the low
        // digits up as 45, 23, 01, and the swap reverses them to 01 23 45.
        int byteCount = (digitCount % 2 == 0) ? digitCount / 2 : (digitCount + 1) / 2;
        byte[] bcd = new byte[byteCount];
        for (int d = 0; d < digitCount; d++) {
            byte digit = (byte) (value % 10L);
            if (d % 2 == 0) {
                bcd[d / 2] = digit;
            } else {
                bcd[d / 2] = (byte) ((byte) (digit << 4) | bcd[d / 2]);
            }
            value /= 10L;
        }
        for (int j = 0; j < byteCount / 2; j++) {
            byte tmp = bcd[j];
            bcd[j] = bcd[byteCount - j - 1];
            bcd[byteCount - j - 1] = tmp;
        }
        return bcd;
    }

    // Splits "x.y.z-suffix" into its dotted number fields
    static String[] splitVersion(TGBleManager manager, String version) {
        // Example: "1.4.12-rc" gives {"1", "4", "12"}. The dot is written as a character class
        // because split takes a regex.
        return version.split("-")[0].split("[.]");
    }
    
    /**
     * Formats a packed UTC offset byte: bit 7 marks a negative offset,
     * bits 2-6 hold the hours and bits 0-1 the minutes in increments of 15.
     * 
     * @param offset
     *            the UTC offset in byte
     * @return a string representing the UTC offset
     */
    private static String formatUtcOffset(int offset) {
        int sh = (offset & 0x7C) >> 2;
        byte h = (byte) sh;
        int m = (offset & 0x03) * 15;
        if ( (offset & ~0x7F) == -128 ) {
            // The test expects a sign-extended byte: a negative byte widened to int has every bit
            // above bit 6 set, so the mask gives -128. The hours are then sign-extended from five
            // bits. Example: 0xE0 gives h = 24, which becomes -8 and prints as "-0800".
            return String.format("%03d%02d", h | 0xFFFFFFE0, m);
        } else {
            return String.format("+%02d%02d", h, m);
        }
    }
    
    
    
    // Write the specified characteristic
    void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
           Log.w(TAG, "WriteCharteristic: BluetoothAdapter not initialized");
           return;
        }
 
        // Asynchronous; the outcome arrives later through the GATT callback.
        bluetoothGatt.writeCharacteristic(characteristic);
    }
	
	/**
	 * Set when the second count packet completes a reading.
	 */
	boolean currentCountReceived;
	FileOutputStream logFileStream;
	
	/**
	 * handleCountPacket turns notifications off on this characteristic when a one-shot count
	 * finishes.
	 */
	BluetoothGattCharacteristic commandCharacteristic;
	
	/**
	 * Values from the first count packet, kept until the second one arrives: the count for this
	 * second and the two phase counts.
	 */
	private int currentCountValue;
		///new field
		private int currentCountHigh = 0;
		private int currentCountLow = 0;
	
	/** EKG history samples are written to this file, one value per line. */
	FileOutputStream rawFileStream;
	
	/** When true, EKG history recordings are saved to files. */
	static boolean writeEkgFiles;
	
	/** Arguments of the user setup call on the EKG analysis object. */
	static int userAge;
	static boolean userGenderFlag;
	static boolean userSetupFlag; // Hz
	private String ekgDirectoryPath;
	private File ekgDirectory;	
	long lastEkgRecordingTime;
	private String ekgHistFileName;
	private String ekgLogFileName;
	private File ekgRawFile;
	
	/**
	 * Adds 20 for each header and 2 for each sample taken.
	 */
	int ekgBytesProcessed;
	private long ekgHistoryStartTime;
	/**
	 * Sample bytes counted against the header's expected length, 2 per sample, including samples
	 * past that length.
	 */
	private int ekgHistoryBytesReceived;
	private long ekgHistoryExpectedLength;
	private int ekgAverageHeartRate; // beats per minute
		
	/** Ekg Analysis object in the Eph library */
	Object ekgAnalysisObject = null;

	/** This is users setup method in the Eph library  */
	Method ephUserSetupMethod;
	
	/** Starts a new recording on the EKG analysis object. */
	Method startEphEkgMethod;
	
	/** This is the getEkgHistoryResult method in the Eph library  */
	Method getEphEkgHistoryResultMethod;
	
	/** This is the addEkgSample method in the Eph library  */
	Method addEphEkgSampleMethod;
	
    /** Whether the current EKG history recording is reported (not suppressed). */ 
    boolean recordEkgFlag;
    
	/**
	 * Handles one 20-byte EKG history packet: a padding record, a recording header
	 * ("ECGF") or ten 16-bit samples.
	 */
	static void handleEkgHistoryPacket(TGBleManager manager, byte[] buffer) {
		// Each packet first marks the result as stopped. Only a completed, reported recording
		// replaces it with normal.
		manager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedDataStopped;
		// Eight 0xFF bytes mark padding, which is skipped without touching the counters.
		if ((buffer[0] & 0xff) == 255 && (buffer[1] & 0xff) == 255 && (buffer[2] & 0xff) == 255 && (buffer[3] & 0xff) == 255
				&& (buffer[4] & 0xff) == 255 && (buffer[5] & 0xff) == 255 && (buffer[6] & 0xff) == 255 && (buffer[7] & 0xff) == 255) {
			if (debugLogging) Log.v("TGBleManager", "EKG History padding record");
		} else if ((buffer[0] & 0xff) == 69 && (buffer[1] & 0xff) == 67 && (buffer[2] & 0xff) == 71 && (buffer[3] & 0xff) == 70
				&& (buffer[4] & 0xff) == 0 && (buffer[5] & 0xff) == 0 && (buffer[6] & 0xff) == 0 && (buffer[7] & 0xff) == 0) {
			// A header that arrives while samples were still expected closes the open files with a
			// note, logs a sync error, and is then handled as a new recording.
			if (!manager.ekgHistLookingForHeader) {
				// a header arrived while samples of the previous recording were still expected
				if (manager.ekgHistFileOpen && writeEkgFiles) {
					try {
						manager.rawFileStream.write("#EKG HIST: early termination of recording\n".getBytes());
						manager.rawFileStream.flush();
						manager.rawFileStream.close();
						manager.logFileStream.flush();
						manager.logFileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					manager.ekgHistFileOpen = false;
				}
				Log.e("TGBleManager", "sync error, unexpected EKG History header: expect data: "
						+ manager.ekgHistoryExpectedLength + " only: " + manager.ekgHistoryBytesReceived);
				manager.ekgHistLookingForHeader = true;
			}
			if (manager.ekgHistLookingForHeader) {
				manager.ekgHistLookingForHeader = false;
				// Header fields: bytes 8-11 hold the start time in seconds, 12-15 the expected
				// sample bytes, 16 the packed UTC offset and 17 the average heart rate. Example: a
				// length of 00 00 50 00 is 20480 bytes, which is 10240 samples or 1024 packets.
				manager.ekgHistoryStartTime = ((buffer[8] & 0xff) << 8 << 8 << 8) + ((buffer[9] & 0xff) << 8 << 8)
						+ ((buffer[10] & 0xff) << 8) + (buffer[11] & 0xff);
				manager.ekgHistoryExpectedLength = ((buffer[12] & 0xff) << 8 << 8 << 8) + ((buffer[13] & 0xff) << 8 << 8)
						+ ((buffer[14] & 0xff) << 8) + (buffer[15] & 0xff);
				byte timeKey = buffer[16];
				manager.ekgAverageHeartRate = buffer[17] & 0xff;
				if (debugLogging) Log.i("TGBleManager", "EKG History: timeKey: " + (int) timeKey);
				manager.ekgHistoryBytesReceived = 0;
				if (manager.ekgHistFileOpen && writeEkgFiles) {
					try {
						manager.rawFileStream.flush();
						manager.rawFileStream.close();
						manager.logFileStream.flush();
						manager.logFileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					manager.ekgHistFileOpen = false;
				}
				SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'Z'");
				fileDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String fileTime = fileDateFormat.format(new Date(manager.ekgHistoryStartTime * 1000L));
				String startTime = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date(manager.ekgHistoryStartTime * 1000L));
				String headerInfo = manager.buildUploadHeader();
				String header = "# SR: " + manager.sampleRate + "\n# "
						+ "EKG History Recording, sensor: BMD-101, 256Hz\n# "
						+ "apparent local UTC offset: " + formatUtcOffset(timeKey) + "\n# "
						+ "fHR: " + manager.ekgAverageHeartRate + "\n"
						+ headerInfo + "\n";
				// Files are named after the recording's start time in GMT and opened for
				// appending, so a second sync of the same recording adds to the same pair.
				if (writeEkgFiles) {
					manager.ekgHistFileName = fileNamePrefix + "-" + fileTime + "-RAW.txt";
					manager.ekgLogFileName = fileNamePrefix + "-" + fileTime + "-LOG.txt";
					if ("mounted".equals(Environment.getExternalStorageState())) {
						if (debugLogging) Log.i("TGBleManager", "Write file in external storage.");
						manager.ekgDirectoryPath = Environment.getExternalStorageDirectory() + "/TG_log/EKGData/";
					} else {
						if (debugLogging) Log.i("TGBleManager", "Write file in internal storage.");
						manager.ekgDirectoryPath = manager.context.getFilesDir().getPath() + "/TG_log/EKGData/";
					}
					manager.ekgDirectory = new File(manager.ekgDirectoryPath);
					if (!manager.ekgDirectory.exists()) {
						manager.ekgDirectory.mkdirs();
					}
					manager.ekgRawFile = new File(manager.ekgDirectory, manager.ekgHistFileName);
					manager.ekgLogFile = new File(manager.ekgDirectory, manager.ekgLogFileName);
					try {
						manager.rawFileStream = new FileOutputStream(manager.ekgRawFile, true);
						manager.logFileStream = new FileOutputStream(manager.ekgLogFile, true);
						manager.ekgHistFileOpen = true;
						String rawHeader = "# " + manager.ekgHistFileName + "\n" + header;
						String logHeader = "# " + manager.ekgLogFileName + "\n" + header;
						manager.rawFileStream.write(rawHeader.getBytes());
						manager.logFileStream.write(logHeader.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (manager.algoAvailable) {
					try {
						// The history analysis object first receives the user setup fields, then
						// starts a recording at the header time with 512 and mode 0.
						manager.ephUserSetupMethod.invoke(manager.ekgAnalysisObject, userAge, userGenderFlag, userSetupFlag);
						manager.startEphEkgMethod.invoke(manager.ekgAnalysisObject, new Date(manager.ekgHistoryStartTime * 1000L), 512, 0);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// recordings not newer than the last completed one are not reported again
				if (manager.lastEkgRecordingTime != 0L && manager.lastEkgRecordingTime >= manager.ekgHistoryStartTime) {
					Log.i("TGBleManager", "TGBleManager: EKG Hist SUPPRESSED " + manager.ekgHistoryStartTime);
					manager.recordEkgFlag = false;
				} else {
					Log.i("TGBleManager", "EKG Hist recording" + manager.ekgHistoryStartTime);
					manager.recordEkgFlag = true;
					Log.i("TGBleManager", "EKG History recording Starting: OLD: " + manager.lastEkgRecordingTime
							+ ", LAST: " + manager.ekgHistoryStartTime);
				}
				// MSG_HISTORY_EKG: arg1 0 = start time, 1 = sample rate, 2 = header, 3 = sample, 4 = result, 5 = heart rate
				if (manager.recordEkgFlag) {
					if (manager.handler != null) {
						manager.handler.obtainMessage(MSG_HISTORY_EKG, 0, 0, startTime).sendToTarget();
					}
					if (manager.handler != null) {
						manager.handler.obtainMessage(MSG_HISTORY_EKG, 1, 512).sendToTarget();
					}
					if (manager.handler != null) {
						manager.handler.obtainMessage(MSG_HISTORY_EKG, 2, 0, header).sendToTarget();
					}
					if (manager.callback != null) {
						manager.callback.ekgStarting(new Date(manager.ekgHistoryStartTime * 1000L), 512, false, header);
					}
				}
				// Counts the header as 20 processed bytes.
				manager.ekgBytesProcessed += 20;
			}
		} else if (manager.ekgHistLookingForHeader) {
			Log.e("TGBleManager", "sync error looking for EKG History header");
		} else {
			for (int k = 0; k < 20; k += 2) {
				manager.ekgHistoryBytesReceived += 2;
				// Big-endian 16-bit sample made negative when large. Example: FF 9C gives 65436 -
				// 65536 = -100.
				int sample = ((buffer[k] & 0xff) << 8) + (buffer[k + 1] & 0xff);
				if (sample > 32768) {
					sample -= 65536;
				}
				// Samples past the expected length, which fill the last packet, are counted but
				// not used.
				if (manager.ekgHistoryBytesReceived <= manager.ekgHistoryExpectedLength) {
					if (manager.algoAvailable) {
						try {
							// at 256 Hz each sample is added twice
							if (manager.sampleRate == 256) {
								manager.addEphEkgSampleMethod.invoke(manager.ekgAnalysisObject, (short) sample, manager.algoTarget);
							}
							manager.addEphEkgSampleMethod.invoke(manager.ekgAnalysisObject, (short) sample, manager.algoTarget);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
					if (writeEkgFiles) {
						String line = Integer.toString(sample) + "\n";
						try {
							manager.rawFileStream.write(line.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (manager.recordEkgFlag) {
						if (manager.handler != null) {
							manager.handler.obtainMessage(MSG_HISTORY_EKG, 3, sample, Integer.valueOf(0)).sendToTarget();
						}
						if (manager.callback != null) {
							manager.callback.ekgSample(sample);
						}
					}
					manager.ekgBytesProcessed += 2;
				}
				// The sample that reaches the length closes the files and re-arms the header
				// search. Later samples in the same packet pass through here again without effect,
				// since the files are already marked closed and the count has moved past the
				// length.
				if (manager.ekgHistoryBytesReceived >= manager.ekgHistoryExpectedLength) {
					if (manager.ekgHistFileOpen && writeEkgFiles) {
						try {
							manager.rawFileStream.close();
							manager.logFileStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						manager.ekgHistFileOpen = false;
						if (debugLogging) {
							if (manager.ekgHistoryBytesReceived == manager.ekgHistoryExpectedLength) {
								Log.i("TGBleManager", "EKG History recording complete: last: "
										+ manager.configProfile.lastEKGrecording + ", this: " + manager.lastEkgRecordingTime);
							} else {
								Log.i("TGBleManager", "EKG History final record FILL: last: "
										+ manager.configProfile.lastEKGrecording + ", this: " + manager.lastEkgRecordingTime);
							}
						}
					}
					// Overall signal quality and the end report go out only for a recording that
					// the last-record check did not suppress.
					if (manager.ekgHistoryBytesReceived == manager.ekgHistoryExpectedLength) {
						if (manager.algoAvailable) {
							try {
								if (manager.recordEkgFlag && manager.callback != null) {
									manager.callback.dataReceived(302, manager.getEphEkgHistoryResultMethod.invoke(manager.ekgAnalysisObject));
								}
								if (manager.recordEkgFlag && manager.handler != null) {
									manager.handler.obtainMessage(MSG_EKG_OVERALL_SIGNAL_QUALITY, manager.getEphEkgHistoryResultMethod.invoke(manager.ekgAnalysisObject)).sendToTarget();
								}
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
						if (manager.recordEkgFlag) {
							manager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedNormally;
							// Moves the last-recording marker, so the same recording is suppressed
							// if it arrives again.
							manager.lastEkgRecordingTime = manager.ekgHistoryStartTime;
							if (manager.handler != null) {
								manager.handler.obtainMessage(MSG_HISTORY_EKG, 5, manager.ekgAverageHeartRate).sendToTarget();
							}
							if (manager.handler != null) {
								manager.handler.obtainMessage(MSG_HISTORY_EKG, 4, 0, manager.ekgResult).sendToTarget();
							}
							if (manager.callback != null) {
								manager.callback.ekgStop(manager.ekgResult.getCode(), manager.ekgAverageHeartRate);
							}
						}
						if (debugLogging) {
							Log.i("TGBleManager", "EKG History recording complete: " + manager.ekgHistoryExpectedLength
									+ manager.ekgHistoryBytesReceived);
						}
					}
					manager.ekgHistLookingForHeader = true;
				}
			}
		}
	}

	/**
	 * Handles the current count packets: the 0xac packet comes first and holds
	 * the step counters, the 0xbb packet holds the totals and completes the count.
	 */
	private void handleCountPacket(byte[] buffer) {
						
		// Abort received
		if (((int) buffer[2] & 0xff) == 0xff) {
		    if (debugLogging) Log.i("TGBleManager", "TGBleManager State: abort comment received.");

			boolean condition = true;
			for (int k = 0; k < 20; k++) {
				if (((int) buffer[k] & 0xff) != 0xff) {
					condition = false;
				}
			}
			
		}
		else if(((int) buffer[2] & 0xff) == 0xbb){
			
		    if (debugLogging) Log.i("TGBleManager", "TGBleManager State: second current count package received");
			
		    // A one-shot count, with resetFlag false, turns notifications off and then waits 2 s
		    // on the calling thread. A running sport session keeps notifications on.
		    if (!resetFlag) { 
			    setCharacteristicNotify(commandCharacteristic, false);
    			try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
		    }
		    
			String time = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date());
					
			// Second packet layout: bytes 0-1 total steps, byte 2 the packet type, byte 3 the MET
			// value, bytes 4-5 distance, 6-7 AC, 8-9 calories and byte 10 heart rate.
			int totalSteps = ((buffer[0] & 0xff) << 8) + (buffer[1] & 0xff);
			int MET = buffer[3] & 0xff;
			int ttlDist = ((buffer[4] & 0xff) << 8) + (buffer[5] & 0xff);
			int AC = ((buffer[6] & 0xff) << 8) + (buffer[7] & 0xff);
			int calories = ((buffer[8] & 0xff) << 8) + (buffer[9] & 0xff);
			int HR =  buffer[10] & 0xff;
	        int sc_this_sec  = currentCountValue;
	        
	        // During a sync with the summary classes loaded, the reading goes to the summary
	        // object instead of the app, with the first packet's phase counts multiplied by 4.
	        if (limitSleepWindow && busyStatus == TGBusyStatus.BUSY_STATUS_SYNC) {
	            try {
	                // Update the accumulated values in the pedSummary
	                if (pedSummaryObject == null) {
	                    Log.e("TGBleManager", "PedSummary not initialized skip.");
	                } else {
	                    pedSummaryUpdater.invoke(pedSummaryObject, sc_this_sec, ttlDist, calories,
	                                             ((currentCountHigh) << 2), ((currentCountLow) << 2));	                    
	                }	                	   	                            
	            }catch (IllegalAccessException e) {
	                e.printStackTrace();
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            }catch (InvocationTargetException e) {
	                e.printStackTrace();
	            }
	        } else {
	            if(resetFlag){
	                // In a sport session MET is replaced by the sum of the two phase counts times
	                // 4. Example: 3 and 2 give 20.
	                MET = (((currentCountHigh) + (currentCountLow)) << 2);	                
	            }
	            
				// MSG_REALTIME_COUNT: arg1 0 = time, 1 = distance, 2 = calories, 3 = AC, 4 = steps, 5 =
				// MET, 6 = HR, 7 = this-second count.
				if(handler!=null){
					Message setTimeMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 0, 0, time);
					setTimeMsg.sendToTarget();
				}
				if(handler!=null){
					Message setStepsMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 4, totalSteps, Integer.valueOf(0));
					setStepsMsg.sendToTarget();
				}
				if(handler!=null){
                    Message setMetMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 5, MET, Integer.valueOf(0));
                    setMetMsg.sendToTarget();
                }
				if(handler!=null){
					Message setDistMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 1, ttlDist, Integer.valueOf(0));
					setDistMsg.sendToTarget();
				}
				if(handler!=null){
					Message setACMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 3, AC, Integer.valueOf(0));
					setACMsg.sendToTarget();
				}
				if(handler!=null){
					Message setSCMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 7, sc_this_sec, Integer.valueOf(0));
					setSCMsg.sendToTarget();
				}			
				if(handler!=null){
					Message setCaloMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 2, calories, Integer.valueOf(0));
					setCaloMsg.sendToTarget();
				}
				if(handler!=null){
					Message setHRMsg = handler.obtainMessage(MSG_REALTIME_COUNT, 6, HR, Integer.valueOf(0));
					setHRMsg.sendToTarget();
				}
				if(callback!=null){					
					callback.currentCount(new Date(), ttlDist, calories, sc_this_sec, AC, totalSteps, MET, HR);
				}
			}
			currentCountReceived = true;
			// Only a one-shot count frees the manager; a sport session stays busy until
			// stopRealTimeSport.
			if (!resetFlag) { 
			    busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
			}
		} else if(((int) buffer[2] & 0xff) == 0xac){
		    
		    if (debugLogging) Log.i("TGBleManager", "TGBleManager State: first current count package received");
			
		    // First packet: bytes 5-6 hold the count for this second, 7-8 the low phase count and
		    // 9-10 the high one, all kept for the second packet.
		    currentCountValue = ((buffer[5] & 0xff) << 8) + (buffer[6] & 0xff);			    	          
	        currentCountHigh = ((buffer[9] & 0xff) << 8) + (buffer[10] & 0xff);
	        currentCountLow = ((buffer[7] & 0xff) << 8) + (buffer[8] & 0xff);
	        
	    }
	}
		
	/**
	 * Returns true and reports TGBleFailedOperationInProgress (handler message MSG_EXCEPTION_TYPE and callback)
	 * unless the status is FREE, BATTERY or PROFILE, which let a new operation start.
	 */
	private boolean rejectIfBusy(String caller) {
		
		if (busyStatus != TGBusyStatus.BUSY_STATUS_FREE 
				&& busyStatus != TGBusyStatus.BUSY_STATUS_BATTERY 
				&& busyStatus != TGBusyStatus.BUSY_STATUS_PROFILE) {
			
			// busy doing something else
			Log.e("TGBleManager", caller + "(): called failed, current work is: " + busyStatus);
			exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleFailedOperationInProgress;
			if (handler != null) {
				Message msg = handler.obtainMessage(MSG_EXCEPTION_TYPE, TGBleManagerCallback.TGBleExceptionEvent.TGBleFailedOperationInProgress);
				msg.sendToTarget();					
			}
			
			if (callback != null) {
				callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBleFailedOperationInProgress.getCode());
			}
			return true;
		}
		
		return false;
	}
	BluetoothGattCharacteristic recordedDataHeaderChar;
	BluetoothGattCharacteristic pedHistoryChar;
	
	/**
	 * Start of the latest sleep period seen in reset records. handleSleepRecord moves it.
	 */
	static Date phase1Date;
	int diagEventCount;
	boolean characteristicsFound;
    /**
     * Phase from the last reset record. It is sent with each later phase-change record as its init
     * code.
     */
    int sleepPhase;
	/**
	 * Base time for the 24-bit offsets of later phase-change records.
	 */
	int sleepBaseTime; // seconds
	/**
	 * True right after a report made while lastSleepTime was 0. It lets the next record through
	 * even when that record is not newer.
	 */
	boolean firstSleepRecord;

    ArrayList packetList = new ArrayList<>();
    ArrayList dataList = new ArrayList<>(43236);
    /**
     * Copy of the last diagnostic event record.
     */
    byte[] diagRecord = new byte[20];
    byte[] diagEventCodes = {1, 16, 17, 18, 19, 32, 33, 48, 49, 64, 65, 66, 80, 81, 82, 83, 84, 96, 97, 112, 113, -128, -112, -96,
            -95, -94, -93, -92};

    // Parses one 20-byte sleep history record: 0xEE reset, 0xDD phase change, 0xCC fat burn
    static void handleSleepRecord( TGBleManager manager, byte[] bs )
    {
		// Any other marker byte means padding: all zero is a blank record, all 0xFF is the
		// terminal record, and any other sum is an ordinary pad that ends a blank run.
		if ( (bs[1] & 0xff) != 238 && (bs[1] & 0xff) != 221 && (bs[1] & 0xff) != 204 ) {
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
				Log.i( "TGBleManager", "SLEEP padding record: " + Arrays.toString( bs ) + " - " + note );
			}
			return;
		}
		// Byte 0 is the packed time key; it is only logged here.
		byte timeKey = bs[0];
		if ( debugLogging ) {
			Log.i( "TGBleManager", "SLEEP History: timeKey: " + timeKey );
		}
		if ( debugLogging ) {
			Log.i( "TGBleManager", "Receive SLEEP DATA Message: " + Arrays.toString( bs ) );
		}
		String line = null;
		if ( (bs[1] & 0xff) == 238 ) {
			// Reset record: bytes 2-5 set a new base time in seconds, and byte 6 gives the phase
			// in effect.
			manager.sleepBaseTime = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8)
					+ (bs[5] & 0xff);
			manager.sleepPhase = bs[6] & 0xff;
			if ( manager.sleepPhase < 0 || manager.sleepPhase > 4 ) {
				manager.flashCorrupt = true;
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "Sleep base time: " + manager.sleepBaseTime + " ----- " + manager.sleepBaseTime );
			}
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( manager.sleepBaseTime * 1000L ) );
			line = timeText + ":  -----        " + manager.sleepPhase + "  -  reset record\n";
			// With limitSleepWindow, a phase-1 reset lying more than 10 and less than 1440 whole
			// minutes from phase1Date moves phase1Date to it. A later phase-0 reset moves lastDate
			// under the same rule.
			if ( limitSleepWindow ) {
				Date date = new Date( manager.sleepBaseTime * 1000L );
				if ( manager.sleepPhase == 1 ) {
					long minutes = Math.abs( (date.getTime() - phase1Date.getTime()) / 60000L );
					if ( minutes > 10L && minutes < 1440L ) {
						phase1Date = date;
					}
				}
				if ( manager.sleepPhase == 0 && date.after( phase1Date ) ) {
					long minutes = Math.abs( (date.getTime() - lastDate.getTime()) / 60000L );
					if ( minutes > 10L && minutes < 1440L ) {
						lastDate = date;
					}
				}
			}
		} else if ( (bs[1] & 0xff) == 221 ) {
			// Phase-change record: bytes 2-4 are a 24-bit offset in seconds from the base time,
			// and byte 5 is the new phase. Example: base 1000 and offset 00 0E 10, which is 3600,
			// give 4600 s.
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
			// With limitSleepWindow every phase change goes to the library, including ones
			// filtered as old below. sleepAddData then keeps only those from the last 48 hours.
			if ( limitSleepWindow ) {
				manager.sleepAddData( new Date( timeMillis ), phase );
			}
			// A record is reported when it is newer than the last reported time, when no time is
			// stored yet, or as the one record let through by firstSleepRecord. Nothing is
			// reported while flashCorrupt is set.
			if ( (manager.lastSleepTime == 0L || manager.lastSleepTime < timeMillis || manager.firstSleepRecord) && !manager.flashCorrupt ) {
				if ( manager.handler != null ) {
					// Three messages with what MSG_HISTORY_SLEEP: arg1 0 carries the time text, arg1 1 the phase
					// in arg2, and arg1 2 the reset-record phase as obj.
					manager.handler.obtainMessage( MSG_HISTORY_SLEEP, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_SLEEP, 1, phase, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_SLEEP, 2, 0, manager.sleepPhase ).sendToTarget();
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
			// Fat-burn record: bytes 2-5 form a big-endian time in seconds, and bytes 6-8 hold
			// heart rate, burn and training zone.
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
			// Unlike phase changes, fat-burn records do not check flashCorrupt.
			if ( manager.lastFatBurnTime == 0L || manager.lastFatBurnTime < timeMillis ) {
				if ( manager.handler != null ) {
					// what MSG_HISTORY_FATBURN: arg1 0..3 carries time text, heart rate, burn and training zone in
					// that order.
					manager.handler.obtainMessage( MSG_HISTORY_FATBURN, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_FATBURN, 1, heartRate, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_FATBURN, 2, burn, 0 ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_FATBURN, 3, trainingZone, 0 ).sendToTarget();
				}
				if ( manager.callback != null ) {
					manager.callback.fatBurnRecord( new Date( timeMillis ), heartRate, burn, trainingZone );
				}
				manager.lastFatBurnTime = timeMillis;
			}
		}
		// In the diagnostic files, reset and phase records go to the sleep log and fat-burn
		// records to the fat log. Both headers are written while sleepReceived is still 0.
		if ( diagnosticEnabled ) {
			String sleepFileName = fileNamePrefix + "-SleepLog.txt";
			String fatFileName = fileNamePrefix + "-FatLog.txt";
			String dirPath;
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
				if ( manager.sleepReceived == 0 ) {
					String header = manager.buildUploadHeader();
					String sleepHeader = header + "\n#\n#      GMT Time        sPhase   InitCode\n";
					String fatHeader = header + "\n#\n#      GMT Time            HR     Burn     Zone\n";
					sleepStream.write( sleepHeader.getBytes() );
					fatStream.write( fatHeader.getBytes() );
				}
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
		// Counts 20 bytes per data record. Padding returns earlier and is not counted.
		manager.sleepReceived += 20;
    }

    /**
     * Ends a pending waitUnlessAborted; the boolean argument is ignored.
     */
    static void markDataReceived( TGBleManager manager, boolean z )
    {
		manager.dataReceived = true;
    }

    // Parses one 20-byte diagnostic event record; 0xEE marks an event record
    static void handleDiagEventRecord( TGBleManager manager, byte[] bs )
    {
		if ( (bs[1] & 0xff) == 238 ) {
			byte timeKey = bs[0];
			if ( debugLogging ) {
				Log.i( "TGBleManager", "DIAG History: timeKey: " + timeKey );
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "TGbleManager: DIAGEVENT Received Message: " + Arrays.toString( bs ) );
			}
			// Keeps a copy of the record. Byte 6 is the event code and bytes 7-19 its data, shown
			// in hex.
			for ( int k = 0; k < 20; k++ ) {
				manager.diagRecord[k] = bs[k];
			}
			long seconds = ((bs[2] & 0xff) << 8 << 8 << 8) + ((bs[3] & 0xff) << 8 << 8) + ((bs[4] & 0xff) << 8)
					+ (bs[5] & 0xff);
			for ( int k = 0; k < manager.diagEventCodes.length && manager.diagEventCodes[k] != manager.diagRecord[6]; k++ ) {}
			String timeText = ((SimpleDateFormat) dateFormatHolder.get()).format( new Date( 1000L * seconds ) );
			// Bytes are formatted with %02x, which prints a negative Byte as its unsigned value,
			// so -1 appears as ff.
			String timeColumn = timeText + String.format( ":0x%08x   ", seconds );
			String hexText = timeColumn + String.format( "0x%02x     hex:", manager.diagRecord[6] );
			for ( int k = 7; k < 20; k++ ) {
				hexText = hexText + String.format( " %02x", manager.diagRecord[k] );
			}
			String line = hexText + "\n";
			if ( debugLogging ) {
				Log.i( "TGBleManager", "Recorded DIAGEVENT data: " + line );
			}
			// Nothing is reported once a sleep record has marked the flash corrupt, but the
			// diagnostic file still gets the line.
			if ( !manager.flashCorrupt ) {
				if ( manager.handler != null ) {
					// what MSG_HISTORY_DIAGEVENT: arg1 0 carries the time text, arg1 1 the unsigned event code.
					manager.handler.obtainMessage( MSG_HISTORY_DIAGEVENT, 0, 0, timeText ).sendToTarget();
				}
				if ( manager.handler != null ) {
					manager.handler.obtainMessage( MSG_HISTORY_DIAGEVENT, 1, manager.diagRecord[6] & 0xff, 0 ).sendToTarget();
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
					// The header is written only while diagEventCount is 0. The count grows by 20
					// per event record.
					if ( manager.diagEventCount == 0 ) {
						String header = manager.buildUploadHeader();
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
     * Synchronized, so concurrent first calls build one instance and run the library probes once.
     */
    public static synchronized TGBleManager getInstance()
    {
    	if ( instance == null ) {
			instance = new TGBleManager();
		}
		return instance;
	}
    
    /**
     * Returns the algorithm name, not the library product id held in algorithmProductId.
     */
    public static String getProductID()
    {
    	return algorithmName;
    }
    
    public static int getVersion()
    {
    	return version;
    }

    /**
     * Ends the sync session marker; the boolean argument is ignored.
     */
    static void clearBondPending( TGBleManager manager, boolean z )
    {
		manager.bondPending = false;
    }

    /**
     * Makes the next real-time EKG packet open new files.
     */
    static void clearBusyFlag( TGBleManager manager, boolean z )
    {
		manager.busyFlag = false;
    }

    // Stores the characteristics of all discovered services by UUID
    static void assignCharacteristics( TGBleManager manager )
    {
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
		// Marks discovery as done once all services have been walked, whatever was found.
		manager.characteristicsFound = true;
    }

    static byte statusByteOf( TGBleManager manager )
    {
		return currentStatusByte();
    }

    // The code of the operation that holds the manager now (TGBusyStatus)
    static byte currentStatusByte()
    {
		// getStatus values run from 0 for FREE to 0x0B for ERASE, so they fit in a byte.
		return instance == null ? 0 : (byte) instance.busyStatus.getStatus();
    }

    /** Section of the synced data that PacketScanTask is parsing: 0 PED, 1 EKG, 2 diag, 3 sleep. */
    int syncSectionIndex;
    boolean writeConfirmed;
    boolean profileAcked;
    /** Set while the goals must be written again; UserGoalsTask clears it on the band's answer. */
    boolean alarmFixPending;
    /** True while a real-time EKG session runs; the algorithm's results are passed on only then. */
    boolean ekgRecordingActive;
    boolean ekgRetryEnabled;
    boolean connectCancelled;

    /**
     * Only mirrors the scan flag; it neither starts nor stops a scan.
     */
    void setScanning( boolean scanning )
    {
		busy = scanning;
    }

    /**
     * Sets the connected field to the argument. tryConnect reads true as a connection in progress.
     */
    void setConnecting( boolean connecting )
    {
		connected = connecting;
    }

    // A new link: disconnects are reported again, and the device information is read
    void onGattConnected()
    {
		disconnectRequested = false;
		disconnectReported = false;
		readDeviceInformation( this );
    }

    // Rethrows any Throwable from a method that declares no checked exception
    static RuntimeException sneakyThrow( Throwable thrown )
    {
		// Callers write throw sneakyThrow(t). An Error is thrown from inside, and a checked
		// exception comes back wrapped in a RuntimeException as its cause.
		if ( thrown instanceof RuntimeException ) return (RuntimeException) thrown;
		if ( thrown instanceof Error ) throw (Error) thrown;
		return new RuntimeException( thrown );
    }
    
    /**
     * Bonds with a token supplied by the app. An already bonded link, state 12, only gets the
     * connect event. Otherwise the token read-back result is made known first, the saved record
     * markers are reset when the band holds no token, and a BondTask with token s starts under
     * BUSY_STATUS_BOND.
     */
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
		if ( this.connectionState == 12 ) {
			if ( this.handler != null ) {
				this.handler.obtainMessage( 6, this.connectEvent ).sendToTarget();
			}
			if ( debugLogging ) {
				Log.i( "TGBleManager", "adoptBond: current state is bonded, adoptBond abort" );
			}
		} else {
			// The token is read only while no result is known. A read that times out leaves 2, and
			// the bond fails with a read-back timeout.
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
				// A band with no token (0) starts from fresh record markers at the current time in
				// seconds.
				if ( this.readBackState == 0 ) {
					this.configProfile.resetLastRecords( System.currentTimeMillis() / 1000L );
				}
				if ( debugLogging ) {
					Log.i( "TGBleManager", "adoptBond: Start bond with exist information" );
				}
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
    /**
     * Asks for one current-count reading and returns true when the task is queued. The manager
     * stays busy with CURRENTCOUNT until handleCountPacket handles the second packet with
     * resetFlag false. Returns false when another operation owns the manager.
     */
    public boolean askCurrentCount()
    {
		boolean b = true;
		if ( TGBleManager.debugLogging ) {
			Log.d( "TGBleManager", "askCurrentCount() called" );
		}
		if ( this.rejectIfBusy( "askCurrentCount" ) ) {
			b = false;
		} else {
			this.busyStatus = TGBusyStatus.BUSY_STATUS_CURRENTCOUNT;
			this.submitTask( new CurrentCountTask( this ) );
		}
		return b;
	}
		/**
		 * Goal and alarm settings mirrored from the profile. The setters store them and mark them
		 * to be sent.
		 */
		static int goalDurationHour = 0;
		static int goalDurationMinute = 0;
		static int goalDurationSecond = 0;
		static int goalSteps = 0;
		static int alarmHour = 0;
		static int alarmMinute = 0;
		static int alarmRepeat = 0;
		static boolean displayImperialUnits = false;
		static boolean displayTime24Hour = false;
	private Process diagnosticProcess;
	
	/**
	 * Limits the disconnect or loss report to one per link. onGattConnected clears it.
	 */
	boolean disconnectReported;
	/**
	 * Set by disconnect. close reports a lost connection only while it is false.
	 */
	boolean disconnectRequested;
	/**
	 * Returned by candidateFound and cleared at each candidateScan.
	 */
	ArrayList foundCandidates = new ArrayList<>();
        // Operation state
        boolean configMode = false;
	
	// algo
	Object algorithmInstance;
        /**
         * Switched by enableSyncFilter and disableSyncFilter. A change during a sync only logs a
         * warning about taking effect next time.
         */
        boolean syncFilterEnabled;
   
   /**
    * Order of checks: a missing or disabled adapter throws; outside config mode the error goes to
    * the handler (what MSG_EXCEPTION_TYPE) and the callback, with no throw; otherwise any running scan is stopped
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
                    handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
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
            // An existing link is reported with the connect event instead of connecting again.
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "Connected with device");
               if (handler != null) {
                    handler.obtainMessage(6, connectEvent).sendToTarget(); 
               }
            } else {
               if (TGBleManager.debugLogging) Log.i(TAG, "candidateConnect Start BLE Connect");
               // connected is set before the task runs, so tryConnect sees a connection in
               // progress.
               this.connected = true;
               busyStatus = TGBusyStatus.BUSY_STATUS_CONNECT;
               submitTask(new ConnectTask(this, device));
            }
            if (TGBleManager.debugLogging) Log.d(TAG, "candidateConnect end");
      }
    }

    public ArrayList candidateFound() {
        return foundCandidates;
    }
    
    public void candidateReConnect(BluetoothDevice device) {
	   if (TGBleManager.debugLogging) Log.d(TAG, "candidateReConnect called");
        Log.i(TAG, "This method is not available in current SDK");
    }

    /**
     * Starts a manual-mode scan. It clears the chosen device and old candidates, stores the name
     * filters and starts the LE scan unless one is already running. A call while connected or
     * connecting only logs a warning.
     */
    public void candidateScan(String[] filters) throws Exception {
    	
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "candidateScan mBluetoothAdapter is null or not enabled!");
            exceptionEvent = TGBleExceptionEvent.TGBleBluetoothModuleError;
            throw new Exception(exceptionEvent.toString());
        } else if (!configMode) {
            // exceptionMessage
            exceptionEvent = TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
            if (handler != null) {
                handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
            }
            if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        } else if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth adapter is not available.");
        } else if (!connected && connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            bluetoothDevice = null;

            if(foundCandidates.size() >= 0)
            	foundCandidates.clear();
            
            // A null filter array keeps the filters from the previous call.
            if (filters != null) pendingBuffers = new ArrayList(Arrays.asList(filters));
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
                handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
            }
            if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        } else {
            if (busy) {
                if (TGBleManager.debugLogging) Log.i(TAG, "TGBleManager State: Stop BLE Scan");
                bluetoothAdapter.stopLeScan(leScanCallback);
    			busy = false;
            }
            // The abort (what BLE_STATE_ABORT and bleDidAbortConnect) is reported even when no scan was running.
            if (handler != null) handler.sendEmptyMessage(BLE_STATE_ABORT);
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
    	// Closes and drops the GATT client; no disconnect request is sent first.
    	if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    	
    	if (TGBleManager.debugLogging) Log.d(TAG, "current busy status2: " + busyStatus.toString());

        // resetConnectionState forces the state to disconnected, so the loss report below depends
        // only on the two disconnect flags.
        resetConnectionState();
        // bleLostConnect
        if ((!disconnectRequested) && (connectionState == BluetoothProfile.STATE_DISCONNECTED)) {
              if (disconnectReported){
                  if (TGBleManager.debugLogging) Log.d(TAG, "close: ??");						
              } else {
                  if (TGBleManager.debugLogging) Log.d(TAG, "close: bleLostConnect called");
                  if (handler != null) handler.sendEmptyMessage(BLE_STATE_CONNECTED_LOST);
                  if (callback != null) callback.bleLostConnect();
                  disconnectReported = true;
              }
        }
        if (TGBleManager.debugLogging) Log.d(TAG, "close() end");
    }

     /**
      * Deletes the stress history file named in the profile. A missing file counts as success.
      */
     public boolean deleteStressHistoryFile() {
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
     
     /**
      * Stops the logcat process started by redirectLoggingToFile. On request it also deletes the
      * whole TG_log tree, in external storage when that is mounted and in app storage otherwise.
      */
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
   	 if(busyStatus == TGBusyStatus.BUSY_STATUS_SYNC) {
   		Log.w(TAG, "Sync in progress, filter setting will be applied for next sync operation.");
   	 }
   	 syncFilterEnabled = false;
    }
    
    public void disableVBM() {
      	//TODO: no longer supported API
    	Log.i(TAG, "This feature is disabled");
    }
     
    /**
     * Tears the link down: stops any scan, ends real-time EKG on the band, removes queued handler
     * messages, asks GATT to disconnect and polls the state in 50 ms steps. If the state is still
     * not disconnected afterwards, it is forced; otherwise GATT is closed and bleDidDisconnect is
     * reported once per link.
     */
    public void disconnect() {
         try {   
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
                 sendHandshake(commandCodes[1]);
             }
             
             if (handler != null) {
                 // Removes every pending message and callback, so reports still queued for the app
                 // are discarded.
                 handler.removeCallbacksAndMessages(null);
             }
             if (bluetoothGatt != null) {
                 if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                     bluetoothGatt.disconnect();
                 }
                 if (TGBleManager.debugLogging) Log.i(TAG, "disconnect: waiting for STATE_DISCONNECTED");
                 // After about 80 polls, roughly 4 s, close() runs; it resets connectionState to
                 // disconnected and so ends the loop.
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
                     connectionState = BluetoothProfile.STATE_DISCONNECTED;
                 } else {
                     if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: else branch");
                     if (bluetoothGatt != null) {
                         if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: close gatt");
                         bluetoothGatt.close();
                         bluetoothGatt = null;
                     }
                	 // bleDidDisconnect (what BLE_STATE_DISCONNECTED) is sent at most once per link.
                	 if (!disconnectReported) {
                          if (TGBleManager.debugLogging) Log.d(TAG, "disconnect: bleDidDisconnect called");
                          if (handler != null) handler.sendEmptyMessage(BLE_STATE_DISCONNECTED);
                          if (callback != null) callback.bleDidDisconnect();
                          disconnectReported = true;
                     }
                 }
            } else {
                // Without a GATT client the disconnect is reported every time, without the
                // once-per-link check.
                if (TGBleManager.debugLogging) Log.i(TAG, "disconnect: mBluetoothGatt is null");
            	resetConnectionState();
                if (handler != null) handler.sendEmptyMessage(BLE_STATE_DISCONNECTED);
                if (callback != null) callback.bleDidDisconnect();
            }

            if (TGBleManager.debugLogging) Log.d(TAG, "disconnect end");
        } catch (Throwable thrown) {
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
    	if (rejectIfBusy("eraseData") && busyStatus != TGBusyStatus.BUSY_STATUS_SYNC) return false;
        
        busyStatus = TGBusyStatus.BUSY_STATUS_ERASE;
        submitTask(new EraseTask(this));
        return true;
    }

    /*
     * Initiate Firmware Download
     */
    public boolean fwDown() {
        return fwDown(null, null);
    }

    /**
     * Queues a firmware update with an optional path and file name. The no-argument form passes
     * two nulls.
     */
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
            handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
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

    /**
     * Asks the library to compute HRV from the samples fed so far. Returns 0 while real-time EKG
     * runs, when the library is missing, or when the call fails.
     */
    public int getFinalHRV() {
    	int hrv = 0;
    	
    	if(ekgRunning) {
            Log.i(TAG, "realtime EKG is running, please try again later");
            hrv = 0;
        }
    	else if(algoAvailable) {
    		try {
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

    /**
     * Returns defaultSerial, not mfgId. getPedometorSession passes this value to the summary
     * object.
     */
    public String getMfgId() {
        return defaultSerial;
    }

    public Object getPedometorSession() {
        if (TGBleManager.debugLogging) Log.d(TAG, "getPedometorSession() called");
        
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

                    // Only the first 16 lines are read; a 17th line stops the loop.
                    if (lineCount < row) lineCount++;
                    else {
                        break;
                    }
                    rowContent = fileLineRead.split(",");
                    // A line must hold exactly 16 comma-separated numbers. One non-zero value
                    // makes the row count, so "0,0,3.5,0,…" adds 1.
                    if (rowContent.length == row) {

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
            handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        return goalDurationHour;
    }

    public int goalDurationMinutes() {
    	//TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());
        return goalDurationMinute;
    }

    public int goalDurationSecond() {
    	//TODO: no longer supported API
        exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
        if (handler != null) {
            handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
        }
        if (callback != null) callback.exceptionMessage(exceptionEvent.getCode());

        return goalDurationSecond;
    }

    /**
     * Handler form of the setup. It stores the arguments that are not null, reports a missing
     * algorithm library as a message, and calls startSession only when no adapter had been stored
     * before. It returns true in every case.
     */
    public boolean initTGBleManager(Context context, BluetoothAdapter bleAdapter, Handler handle) {
    	
        boolean alreadyInitialized = bluetoothAdapter != null;
        if (bleAdapter == null) {
        	Log.w(TAG, "===== Invalid bluetoothAdapter =====");
        } else {
        	bluetoothAdapter = bleAdapter;
        	if (!bluetoothAdapter.isEnabled()) {
            	Log.w(TAG, "===== Bluetooth is not available, initialize failed. ======");
            }
        }
     
        if (handle == null){
        	Log.w(TAG, "===== Invalid handler =====");
        }
        else handler = handle;
        
        if (context == null) {
        	Log.w(TAG, "===== Invalid context =====");
        } else this.context = context;
        
        // A missing algorithm SDK is reported on what MSG_EXCEPTION_TYPE. Initialization still continues.
        if(!algoAvailable) {
            if(handler != null)
            	handler.obtainMessage(MSG_EXCEPTION_TYPE, TGBleExceptionEvent.TGBleAlgorithmInitialzeFailed).sendToTarget();
        }

        if (!alreadyInitialized)  {
            startSession();
        }

        return true;
    }
	Method setProfileMethod;
	private boolean connectionConfigured = false;
	
	/**
	 * Callback form of the same setup. Both forms share state, so calling one after the other
	 * skips the second startSession.
	 */
	public boolean initTGBleManager(Context context,
			BluetoothAdapter bluetoothAdapter, TGBleManagerCallback callback) {
		boolean valid = true;

		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager",
					"TGBleManager State: Start initialize TGBleManager");
		}
		boolean isRunning = this.bluetoothAdapter != null;

		if (bluetoothAdapter == null) {
			Log.w("TGBleManager", "===== Invalid bluetoothAdapter =====");
		} else {
			this.bluetoothAdapter = bluetoothAdapter;
			if (!this.bluetoothAdapter.isEnabled()) {
				Log.w("TGBleManager",
						"===== Bluetooth is not available, initialize failed. ======");
			}
		}
		if (callback == null) {
			Log.w("TGBleManager", "===== Invalid handler =====");
		} else {
			this.callback = callback;
		}
		if (context == null) {
			Log.w("TGBleManager", "===== Invalid context =====");
		} else {
			this.context = context;
		}
		if (!algoAvailable) {
			if (this.callback != null) {
				this.callback.exceptionMessage(TGBleExceptionEvent.TGBleAlgorithmInitialzeFailed.getCode());
			}
		}
		if (!isRunning) {
			startSession();
		}
		return valid;
	}
	
	public boolean isTaskExecutorFree() {
		return busyStatus == TGBusyStatus.BUSY_STATUS_FREE || busyStatus == TGBusyStatus.BUSY_STATUS_BATTERY || busyStatus == TGBusyStatus.BUSY_STATUS_PROFILE;
	}

	/**
	 * Returning null means clients cannot bind to this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("TGBleManager", "Intent" + intent);
		return null;
	}
	
	/**
	 * Reports itself as deprecated. Then, if diagnostic files are allowed and no redirection is
	 * running, it starts logcat writing to TG_log/Console/<logFileName>.txt. logcat's buffer is
	 * cleared first only when that file does not exist yet.
	 */
	public void redirectLoggingToFile() {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(MSG_EXCEPTION_TYPE,
					exceptionEvent).sendToTarget();
		if (callback != null)
			callback.exceptionMessage(exceptionEvent.getCode());
		if (diagnosticEnabled) {
			if (!diagnosticRunning) {
				diagnosticRunning = true;
				File fileDir;

				if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
						.getExternalStorageState())) {
					if (TGBleManager.debugLogging) {
						Log.i("TGBleManager",
								"Write file in external storage");
					}
					fileDir = new File(android.os.Environment
							.getExternalStorageDirectory()
							+ "/TG_log/Console/");
				} else {
					if (TGBleManager.debugLogging) {
						Log.i("TGBleManager",
								"Write file in internal storage");
					}
					fileDir = new File(context.getFilesDir().getPath()
							+ "/TG_log/Console");
				}

				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				String filename = logFileName + ".txt";
				File consoleLog = new File(fileDir, filename);

				try {
					if (!consoleLog.exists()) {
						diagnosticProcess = Runtime.getRuntime().exec(
								"logcat -c");
					}

					diagnosticProcess = Runtime.getRuntime().exec(
							"logcat -v time -f "
									+ consoleLog.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Log.i("TGBleManager",
						"TGBleManager: log messages have already been redirected, no further action needed");
			}
		} else {
			Log.i("TGBleManager",
					"TGbleManager: log files are not allowed, CAN NOT REDIRECT Console");
		}
	}

	/**
	 * Forgets the bond in the app only: it resets the record markers to now, clears the saved
	 * peripheral id, serial and token, and reports TokenReleased. The band keeps its own token.
	 */
	public void releaseBond() {
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "releaseBond: Release bond information in App");
		}
		Log.i("TGBleManager", "***Warning! Band needs to reset in order to bond again!");
		long time = System.currentTimeMillis()/1000;
		configProfile.resetLastRecords(time);
		configProfile.setPerpherialId(null);
		configProfile.setBondSerialNumber(null);
		configProfile.setBondToken(null);
		if (handler != null)
			handler.obtainMessage(111, 3, 0, TGbondResult.TGbondResultTokenReleased).sendToTarget();
		if (callback != null)
			callback.bleDidBond(TGbondResult.TGbondResultTokenReleased.getCode());
	}
	
	/**
	 * Resets the record markers to now, then sends command 11 to the band.
	 */
	public void resetBand() {
		long time = System.currentTimeMillis()/1000;
		configProfile.resetLastRecords(time);
		sendHandshake((byte) 11);
		Log.i("TGBleManager", "restore to shipping mode");
	}

	public int runningStepLength() {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(MSG_EXCEPTION_TYPE,
					exceptionEvent).sendToTarget();
		if (callback != null)
			callback.exceptionMessage(exceptionEvent.getCode());
		return runningStepLength;
	}

	/**
	 * Stores any hour, including out-of-range values that the log calls disabled, then marks the
	 * alarm as not yet sent and the profile as changed.
	 */
	public void setAlarmHour(int hour) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (hour >= 0 && hour <= 23) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setAlarmHour: " + hour);
			}
		} else {
			Log.w("TGBleManager", "setAlarmHour: Alarm disabled" + hour);
		}
		alarmHour = hour;
		configProfile.setAlarmHour(alarmHour);
		configProfile.setAlarmSentOnce(false);
		profileFlag = true;
	}

	public void setAlarmMinute(int minute) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (minute >= 0 && minute <= 59) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setAlarmMinute: " + minute);
			}
		} else {
			Log.w("TGBleManager", "setAlarmMinute: Alarm disabled" + minute);
		}
		alarmMinute = minute;
		configProfile.setAlarmMinute(alarmMinute);
		configProfile.setAlarmSentOnce(false);
		profileFlag = true;
	}

	public void setAlarmRepeat(int repeat) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (repeat >= 0 && repeat <= 0xff) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setAlarmRepeat: " + repeat);
			}
		} else {
			Log.w("TGBleManager",
					"setAlarmRepeat: Out of range information discarded, was: "
							+ repeat + ", now: " + (repeat & 0xFF));
		}
		alarmRepeat = repeat;
		configProfile.setAlarmRepeat(alarmRepeat);
		configProfile.setAlarmSentOnce(false);
		profileFlag = true;
	}
	
	/**
	 * Null or empty names are refused and leave the stored name unchanged.
	 */
	public boolean setAlgoHistoryFileName(String filename) {
		boolean result = false;
		if (filename != null && !"".equals(filename)) {
			configProfile.setAlgoHistoryFileName(filename);
			result = true;
		}
		return result;
	}

	/**
	 * The stored side and the library profile change only when the value differs. A reflection
	 * failure of that refresh reaches the caller through the throws clause.
	 */
	public void setBandLocation(boolean isRight) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (bandLocation != isRight) {
			bandLocation = isRight;
			configProfile.setBandOnRight(bandLocation);
			profileFlag = true;
			if (algoAvailable) {
				setUserProfileMethod.invoke(algoTarget, age, female,
						bandLocation);
			}

		}
		if (isRight) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setBandOnRight: True");
			}
		} else {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setBandOnRight: False");
			}
		}
	}

	/**
	 * Same as setBandLocation, but it first reports the deprecated-method event, even when it then
	 * throws for a missing adapter.
	 */
	public void setBandOnRight(boolean isRight) throws Exception {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
		if (callback != null)
			callback.exceptionMessage(exceptionEvent.getCode());
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (bandLocation != isRight) {
			bandLocation = isRight;
			configProfile.setBandOnRight(bandLocation);
			profileFlag = true;
			if (algoAvailable) {
				setUserProfileMethod.invoke(algoTarget, age, female, bandLocation);
			}

		}
		if (isRight) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setBandOnRight: True");
			}
		} else {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setBandOnRight: False");
			}
		}
	}

	/**
	 * Any day from 1 to 31 is accepted without checking the month. Only a change recomputes age
	 * and refreshes the library.
	 */
	public void setBirthDay(int day) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (day > 0 && day <= 31) {
			if (birthDay != day) {
				birthDay = day;
				configProfile.setBirthDay(birthDay);
				profileFlag = true;
				computeAge();
				if (algoAvailable) {
					setUserProfileMethod.invoke(algoTarget, age, female,	bandLocation);
				}
			}
		} else {
			Log.e("TGBleManager", "setBirthDay out of range: " + day);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setBirthDate: y: " + birthYear + " m: "
					+ birthMonth + " d: " + birthDay);
		}
	}

	public void setBirthMonth(int month) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (month > 0 && month <= 12) {
			if (birthMonth != month) {
				birthMonth = month;
				configProfile.setBirthMonth(birthMonth);
				profileFlag = true;
				computeAge();
				if (algoAvailable) {
					setUserProfileMethod.invoke(algoTarget, age,
							female, bandLocation);
				}

			}
		} else {
			Log.e("TGBleManager", "setBirthMonth out of range: " + month);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setBirthDate: y: " + birthYear + " m: "
					+ birthMonth + " d: " + birthDay);
		}
	}

	/**
	 * Year range 1759..2269. computeAge then limits the resulting age to 0..255.
	 */
	public void setBirthYear(int year) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (year >= 1759 && year <= 2269) {
			if (birthYear != year) {
				birthYear = year;
				configProfile.setBirthYear(birthYear);
				profileFlag = true;
				computeAge();
				if (algoAvailable) {
					setUserProfileMethod.invoke(algoTarget, age, female,	bandLocation);
				}

			}
		} else {
			Log.e("TGBleManager", "setBirthYear out of range: " + year);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setBirthDate: y: " + birthYear + " m: "
					+ birthMonth + " d: " + birthDay);
		}
	}

	/**
	 * Sends command 14 with the profile number as its payload byte, then disconnects. The value is
	 * cast to a byte, so 300 goes out as 44.
	 */
	public void setCarrierProfile(int profileName) {
		sendHandshakeShort((byte) 14, (byte) profileName, (byte) 0, (byte) 0, (byte) 0);
		Log.i("TGBleManager", "Set Carrier Profile to " + profileName);
		try {
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDisplayImperialUnits(boolean displayImperial)
			throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (getDisplayImperialUnits() != displayImperial) {
			displayImperialUnits = displayImperial;
			configProfile.setDisplayImperialUnits(displayImperialUnits);
			profileFlag = true;
		}
		if (displayImperialUnits) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setDisplayImperialUnits: true");
			}
		} else {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setDisplayImperialUnits: false");
			}
		}
	}

	public void setDisplayTime24Hour(boolean isFormat24Hour) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (getDisplayTime24Hour() != isFormat24Hour) {
			displayTime24Hour = isFormat24Hour;
			configProfile.setDisplayTime24Hour(displayTime24Hour);
			profileFlag = true;
		}
		if (displayTime24Hour) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setDisplayTime24Hour: true");
			}
		} else {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setDisplayTime24Hour: false");
			}
		}
	}

	public void setFemale(boolean isFemale) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (getFemale() != isFemale) {
			female = isFemale;
			configProfile.setFemale(female);
			profileFlag = true;
			if (algoAvailable) {
				setUserProfileMethod.invoke(algoTarget, age, female, bandLocation);
			}
		}
		if (female) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setFemale: true");
			}
		} else {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setFemale: false");
			}
		}
	}

	/**
	 * The sent-once flag is cleared when either the new hour or the stored one is in range, so
	 * switching an enabled timer off is still sent to the band.
	 */
	public void setGoalDurationHour(int hour) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (hour >= 0 && hour <= 23) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setGoalDurationHour: " + hour);
			}
		} else {
			Log.w("TGBleManager", "setGoalDurationHour: Timer disabled " + hour);
		}
		if ((hour >= 0 && hour <= 23)
				|| (configProfile.goalDurationHour >= 0 && configProfile.goalDurationHour <= 23)) {
			configProfile.setGoalDurationSentOnce(false);
		}
		goalDurationHour = hour;
		configProfile.setGoalDurationHour(goalDurationHour);
		profileFlag = true;
	}

	public void setGoalDurationMinute(int minute) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (minute >= 0 && minute <= 59) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setGoalDurationMinute: " + minute);
			}
		} else {
			Log.w("TGBleManager", "setGoalDurationMinute: Timer disabled "
					+ minute);
		}
		if ((minute >= 0 && minute <= 59)
				|| (configProfile.goalDurationMinute >= 0 && configProfile.goalDurationMinute <= 59)) {
			configProfile.setGoalDurationSentOnce(false);
		}
		goalDurationMinute = minute;
		configProfile.setGoalDurationMinute(goalDurationMinute);
		profileFlag = true;
	}

	public void setGoalDurationSecond(int second) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (second >= 0 && second <= 59) {
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setGoalDurationSecond: " + second);
			}
		} else {
			Log.w("TGBleManager", "setGoalDurationSecond: Timer disabled "
					+ second);
		}
		if ((second >= 0 && second <= 59)
				|| (configProfile.goalDurationSecond >= 0 && configProfile.goalDurationSecond <= 59)) {
			configProfile.setGoalDurationSentOnce(false);
		}
		goalDurationSecond = second;
		configProfile.setGoalDurationSecond(goalDurationSecond);
		profileFlag = true;
	}

	/**
	 * An out-of-range goal is refused with an event, and the stored goal stays as it was.
	 */
	public void setGoalSteps(int goal) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (goal >= 0 && goal <= 0xffff) {
			goalSteps = goal;
			configProfile.setGoalSteps(goalSteps);
			profileFlag = true;
			if (TGBleManager.debugLogging) {
				Log.i("TGBleManager", "setGoalSteps: " + goal);
			}
		} else {
			Log.w("TGBleManager", "setGoalSteps goal out of range " + goal);
			exceptionEvent = TGBleExceptionEvent.TGBleStepGoalRejected_OutOfRange;
			if (handler != null)
				handler.obtainMessage(
						MSG_EXCEPTION_TYPE,
						exceptionEvent).sendToTarget();
			if (callback != null)
				callback.exceptionMessage(exceptionEvent
						.getCode());
		}
	}

	/**
	 * Values outside 25..250 cm are ignored, with a warning only under debug logging.
	 */
	public void setHeight(int centimetres) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (centimetres >= 25 && centimetres <= 250) {
			if (height != centimetres) {
				height = centimetres;
				configProfile.setHeight(height);
				profileFlag = true;
			}
		} else if (TGBleManager.debugLogging) {
			Log.w("TGBleManager", "setHeight out of range cm: "+centimetres);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "SetHeight in cm: " + centimetres);
		}
	}

	/**
	 * Setting 0 clears both step lengths; a non-zero value changes only the running one.
	 */
	public void setRunningStepLength(int inches) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (inches >= 0 && inches <= 0xff) {
			if (runningStepLength != inches) {
				runningStepLength = inches;
				if (inches == 0) {
					walkingStepLength = 0;
					configProfile.setWalkingStepLength(walkingStepLength);
				}
				configProfile.setRunningStepLength(runningStepLength);
				profileFlag = true;
			}
		} else {
			Log.w("TGBleManager", "setRunningStepLength out of range"
					+ inches);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setRunningStepLength: " + inches);
		}
	}

	public void setStressOutputInterval(int interval) {
		if (algoAvailable) {
			try {
				setStressIntervalMethod.invoke(algoTarget, interval);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"setStressOutputInterval - Algorithm Library no avaialbe");
		}
	}

	public void setStressParameters(String pName, boolean highActivity, int tonicWindow,
			int phasicWindow, int calmResponse, String outputMode) {
		if (algoAvailable) {
			try {
				setStressParametersMethod.invoke(algoTarget, pName, highActivity, tonicWindow,
						phasicWindow, calmResponse, outputMode);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"setStressParameters - Algorithm Library no avaialbe");
		}
	}

	public void setWalkingStepLength(int inches) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (inches >= 0 && inches <= 0xff) {
			if (walkingStepLength != inches) {
				walkingStepLength = inches;
				if (inches == 0) {
					runningStepLength = 0;
					configProfile.setRunningStepLength(runningStepLength);
				}
				configProfile.setWalkingStepLength(walkingStepLength);
				profileFlag = true;
			}
		} else {
			Log.w("TGBleManager", "setWalkingStepLength out of range"
					+ inches);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setWalkingStepLength" + inches);
		}

	}

	/**
	 * Accepted range is 100..13000 tenths of a kilogram, that is 10 to 1300 kg.
	 */
	public void setWeight(int tenthsofKg) throws Exception {

		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		if (tenthsofKg >= 100 && tenthsofKg <= 13000) {
			if (weight != tenthsofKg) {
				weight = tenthsofKg;
				configProfile.setWeight(weight);
				profileFlag = true;
			}
		} else if (TGBleManager.debugLogging) {
			Log.w("TGBleManager", "setWeight (1/10 of kg): "+tenthsofKg);
		}
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "setWeight (1/10 of kg): " + tenthsofKg);
		}
	}

	/**
	 * Chooses manual or auto connect once. A later call asking for the other mode is refused with
	 * an event and returns false; asking for the same mode again returns true.
	 */
	public boolean setupTGBleManager(boolean isManualConnect) {
		boolean result = true;

		if (debugLogging) {
			Log.i("TGBleManager", "TGBleManager State: Setup Connection Method");
		}
		if (connectionConfigured) {
			Log.i("TGBleManager", "Connection configuration has been set");
			if (isManualConnect != configMode) {
				exceptionEvent = TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
				if (handler != null)
				handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
				if (callback != null)
					callback.exceptionMessage(exceptionEvent.getCode());
				result = false;
			}
		} else {
			if (isManualConnect) {
				Log.i("TGBleManager", "Manual connect mode selected.");
				configMode = true;
			} else {
				Log.i("TGBleManager", "Auto connect mode selected.");
			}
		}
		connectionConfigured = true;

		return result;
	}

	/**
	 * With limitSleepWindow only samples from the last 48 hours reach the library, so a sample 50
	 * hours old is dropped without notice.
	 */
	public void sleepAddData(Date timeStamp, int eegPower) {
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "TGBleManager State: add sleep data");
		}
		if (algoAvailable) {
			try {
				if (limitSleepWindow) {
					Date targetDate = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(48));
					if (timeStamp.after(targetDate)) 
						addSleepDataMethod.invoke(algoTarget, timeStamp, eegPower);
				} else {
					addSleepDataMethod.invoke(algoTarget, timeStamp, eegPower);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"SleepAddData - Algorithm Library no avaialbe");
		}
	}

	/**
	 * Starts the library's sleep analysis and, with limitSleepWindow, creates a new sleep summary
	 * object that getSleepSession reads.
	 */
	public void sleepInitAnalysis() {
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "TGBleManager State: Init sleep algorithm");
		}
		if (algoAvailable) {
			try {
				initAnalysisMethod.invoke(algoTarget);
				if (limitSleepWindow) {
					algorithmInstance = algorithmClass.newInstance();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"SleepInitAnalysis - Algorithm Library no avaialbe");
		}
	}

	public void sleepRequestAnalysis(Date startTime, Date endTime) {

		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager",
					"TGBleManager State: request sleep analyze");
		}
		if (algoAvailable) {
			try {
				requestAnalysisMethod.invoke(algoTarget, algorithmSink,
						startTime, endTime);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"SleepInitAnalysis - Algorithm Library no avaialbe");
		}
	}

	public void sleepSetInterval(int interval, boolean includeAwake) {
		if (algoAvailable) {
			try {
				setIntervalMethod.invoke(algoTarget, algorithmSink, interval,
						includeAwake);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.w("TGBleManager",
					"SleepSetInterval - Algorithm Library no avaialbe");
		}
	}
	static Date			syncDate;
	private Method		reflectedMethod;
	Method				invokedMethod;


	/**
	 * Starts real-time EKG unless the manager is busy.
	 */
	public boolean startRealTimeEKG(){
		boolean reject;
		if (debugLogging) Log.d("TGBleManager", "startRealTimeEKG() called");
		reject = rejectIfBusy("startRealTimeEKG");
		if (!reject){	// not busy, start real-time EKG
			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_REALTIME;
			RealtimeEkgTask lastly = new RealtimeEkgTask(this);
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
		if (!resetFlag && !rejectIfBusy("startRealTimeSport")){
			currentCountHigh = 0;
			currentCountLow = 0;

			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_SPORTS;
			CurrentCountTask lastly = new CurrentCountTask(this, true);
			submitTask(lastly);

			return true;
		}else{
			// This second check only decides which of the two refusals is logged.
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
			SyncTask lastly = new SyncTask(this);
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
		ekgRunning = false;
	}

	/**
	 * Stops sports data report.
	 * 
	 */
	public void stopRealTimeSport(){
		if (debugLogging) Log.d("TGBleManager", "stopRealTimeSport() called");
		sendHandshake((byte) 0x12);
		resetFlag = false;

		if(busyStatus == TGBleManager.TGBusyStatus.BUSY_STATUS_SPORTS){
			busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
		}
	}


	/**
	 * Bonds using a new random UUID as the token. It needs a connected link and a chosen device;
	 * otherwise it only reports or logs.
	 */
	public void takeBond() {
		if (debugLogging) Log.d("TGBleManager", "takeBond() called");

		if (connectionState != BluetoothProfile.STATE_CONNECTED) {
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
			// A bonded band gets a fresh four-digit code, which is announced to the app together
			// with the serial and name.
			String digestSum = generateSecurityCode();
			if (handler != null){
				handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_CODE, 0, digestSum).sendToTarget();
			}
			if (handler != null){
				handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_SN, 0, serialNumber).sendToTarget();
			}
			
			if (handler != null){
				handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_NAME, 0, advName).sendToTarget();
			}
			
			// connecting to an already bonded device
			if (callback != null) {
				callback.potentialBond(digestSum, serialNumber, advName);
			}
		}else{
			if (bluetoothDevice == null || connectionState != BluetoothProfile.STATE_CONNECTED){
				Log.e("TGBleManager", "OOPS try bonding but not connected");
				result = TGbondResult.TGbondResultErrorNoConnection;
			}else{
				if (securityTokenChar == null){
					Log.e("TGBleManager", "trybBond Characteristic is null");
					result = TGbondResult.TGbondResultErrorNoConnection;
				}else{
					if (debugLogging) Log.d("TGBleManager", "tryBond: Start Bond Process");
					// Once the token state is known: band has a token (1) and the app has one,
					// bond with it; band has one and the app none, already-bonded error; band has
					// none (0) and the app none, pair with a four-digit code; band none and an app
					// token for the same serial, bond with it; a different serial, wrong-SN error.
					if (readBackState == 2){
						checkToken();
					}
					if (readBackState == 2) {
						result = TGbondResult.TGbondResultErrorReadBackTimeOut;
						Log.e("TGBleManager", "trybBond TGbondResultErrorReadBackTimeOut");
					}else if (readBackState == 1) {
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
						if (configProfile.bondToken == null) {
							// 4-digit pair
							String digestSum = generateSecurityCode();
							if (debugLogging) Log.i("TGBleManager", "delegate potentialBond");
							if (handler != null){
								handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_CODE, 0, digestSum).sendToTarget();
							}
							if (handler != null){
								handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_SN, 0, serialNumber).sendToTarget();
							}
							if (handler != null){
								handler.obtainMessage(POTENTIAL_BOND, POTENTIAL_BOND_NAME, 0, advName).sendToTarget();
							}
							if (callback != null)		callback.potentialBond(digestSum, serialNumber, advName);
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

			// Failures reach this point and are reported as what 111 with arg1 3; the success
			// paths returned earlier.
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
		if (bluetoothAdapter == null) {
			throw (new Exception(exceptionEvent.toString()));
		} else if (configMode){ // if manu-connect has been implemented, then cannot do auto-connect
			Log.w("TGBleManager", "It is already ManuConnectMode, CANNOT do AutoConnectMode");
			exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleConfigurationModeCanNotBeChanged;
			if (handler != null){
				handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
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
			
			if (connectionState != BluetoothProfile.STATE_DISCONNECTED){
				if (handler != null){
					handler.obtainMessage(6, connectEvent).sendToTarget();
				}
				return;
			}
			busyStatus = TGBusyStatus.BUSY_STATUS_CONNECT;
			// A null list keeps the filters from an earlier call.
			if (device_names != null) {
				// we have list of devices to be filtered to autoconnect
				pendingBuffers = new ArrayList<>(Arrays.asList(device_names));
			}
			
			if (!busy) {
				busy = true;
				if (debugLogging) Log.i("TGBleManager", "TGBleManager State: Start BLE auto-connect");
				bluetoothAdapter.startLeScan(leScanCallback);
			}
			// 1000 * 30 = 30000 ms, so ConnectTimerTask runs once, 30 s after the call.
			timer.schedule(new ConnectTimerTask(this), 1000*30); // 30 seconds
		}
	}
	

	
	/**
	 * Step length in cm. Deprecated: reports TGBleDepricatedMethodIsUsed
	 * and returns the stored step length.
	 */
	public int walkingStepLength() {
		exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null){
			handler.obtainMessage(MSG_EXCEPTION_TYPE, exceptionEvent).sendToTarget();
		}
		if (callback != null){
			callback.exceptionMessage(exceptionEvent.getCode());
		}
		return walkingStepLength;
	}

    /**
     * Busy codes; getStatus gives the byte that currentStatusByte reports.
     */
    public enum TGBusyStatus
    {
    	   BUSY_STATUS_FREE        (0x00),
    	   BUSY_STATUS_CONNECT     (0x01),
    	   BUSY_STATUS_BOND        (0x02),
    	   BUSY_STATUS_PROFILE     (0x03),
    	   BUSY_STATUS_GOALS       (0x04),
    	   BUSY_STATUS_BATTERY     (0x05),
    	   BUSY_STATUS_SYNC        (0x06),
    	   BUSY_STATUS_REALTIME    (0x07),
    	   BUSY_STATUS_SPORTS      (0x08),
    	   BUSY_STATUS_CURRENTCOUNT(0x09),
    	   BUSY_STATUS_FIRMWARE    (0x0A),
    	   BUSY_STATUS_ERASE       (0x0B);

    	   private int status;
    	   TGBusyStatus(int status) {
               this.status = status;
           }
    	   public final int getStatus(){
    		   return status;
    	   }   
    }

    /**
     * The int argument is not stored, so only the constant's name and ordinal carry meaning.
     */
    public enum TGConnectEvent
    {
    	   Connect_Event_FailedSecurityNotInPlace(0),
    	   Connect_Event_Connected               (1),
    	   Connect_Event_Bonded                  (2);

    	   TGConnectEvent(int i) {}
    }
}
