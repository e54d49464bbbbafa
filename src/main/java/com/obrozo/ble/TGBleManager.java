package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Service that manages the Bluetooth LE connection to the device. */
public class TGBleManager extends Service
{
   private TGBleManager()
   {
      diagnosticRunning = false;
      bondPending = false;
      autoReconnect = true;
      incrementalSync = true;
      // Device information starts as empty strings rather than null until the characteristics are
      // read.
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
      // algoAvailable records whether loadAlgorithm succeeded, and the version is logged only on
      // success.
      algoAvailable = loadAlgorithm();
      if(algoAvailable) Log.w("TGBleManager", "Algo SDK version: "+algorithmVersion+" is successfully loaded.");
      // Sleep-window limiting stays on only if the sleep algorithm loads. Because the flag is
      // static, a failure also turns it off for later instances.
      if(limitSleepWindow) limitSleepWindow = loadSleepAlgorithm();
   }

   public static final int PHASE_UNKNOWN = 0;
   public static final int PHASE_RESTLESS = 1;
   public static final int PHASE_LIGHT = 2;
   public static final int PHASE_DEEP = 3;
   public static final int PHASE_WALK_AFTER_ONSET = 4;
   
   //connection states
   public static final int BLE_STATE_CONNECTED = 1;
   public static final int BLE_STATE_DISCONNECTED = 2;
   public static final int BLE_STATE_CONNECTED_LOST = 3;
   public static final int BLE_STATE_ABORT = 4;

   // messages from manager to application
   public static final int BLE_DID_BOND = 3;
   public static final int BLE_BOND_TOKEN = 4;
   public static final int MSG_CANDIDATE_FOUND = 5;
   public static final int MSG_EXCEPTION_TYPE = 6;

   // extended messages
   /** a device bond is available, subParms like: [code],[SN],[name] */
   public static final int POTENTIAL_BOND = 111; //0x6F
   /**
    * Indices into the POTENTIAL_BOND sub-parameters, in the order [code], [SN], [name].
    */
   public static final int POTENTIAL_BOND_CODE = 0;
   public static final int POTENTIAL_BOND_SN = 1;
   public static final int POTENTIAL_BOND_NAME = 2;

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

   public static final int MSG_HISTORY_PED = 117;
   /**
    * Positions of each field within an MSG_HISTORY_PED message.
    */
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

   public static final int MSG_HISTORY_EKG = 118;
   public static final int MSG_HISTORY_EKG_TS = 0;
   public static final int MSG_HISTORY_EKG_SAMPLERATE = 1;
   public static final int MSG_HISTORY_EKG_COMMENT = 2;
   public static final int MSG_HISTORY_EKG_SAMPLE = 3;
   public static final int MSG_HISTORY_EKG_STOP = 4;
   public static final int MSG_HISTORY_EKG_FINALHR = 5;

   public static final int MSG_REALTIME_COUNT = 123;
   /**
    * Positions within MSG_REALTIME_COUNT. Heart rate is 6 and active calories 7, so declaration
    * order is not position order.
    */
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
    * Sub-codes of sync progress. Each record type has an even "available" code followed by an odd
    * "received" code, and 8 carries the final result.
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

   public static final int MSG_SLEEP_ANALYSIS = 127;
   /**
    * Positions within MSG_SLEEP_ANALYSIS.
    */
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

   static String deviceName;
   static String serialNumber;
   static String hwVersion;
   static String fwVersion;
   static String swVersion;
   static String modelNumber;
   static String manufacturer;
   static String fileNamePrefix;
   static String defaultSerial;
   static int scanCount;
   static int retryCount;
   static boolean bondPending;
   private static boolean diagnosticRunning;
   static boolean autoReconnect;
	private static String logFileName;
   static boolean realtimeRunning;
   static int birthDay;
   static int birthMonth;
   static int birthYear;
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
	static int version = 0xea;
	private static String algorithmName;
	private static TGBleManager instance = null;
   static boolean limitSleepWindow = true;
   private static boolean loggingEnabled = false;

   static int age;
   static boolean profileFlag;
   static int firmwareState = 0;
   static int modelState = 0;
   static int firmwareMatchState = 0;
   static int modelMatchState = 0;
   static int firmwareFieldIndex = 0;
   static int modelFieldIndex = 0;

   public static final int rr_buffer_size = 256;
   public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();

   private static int stressOutputInterval = 30;

   // sleep analysis algorithm, loaded by reflection
   Object sleepAlgo;
   Method sleepInitMethod;
   Method sleepAddDataMethod;
   Method sleepRequestAnalysisMethod;
   private Method sleepSetWindowMethod;
   private Method sleepGetResultMethod;
   Class sleepAlgoClass;

   // EKG algorithm, loaded by reflection
   private Class algoClass;
   Object algoTarget;
   Method initAnalysisMethod;
   Method requestAnalysisMethod;
   private Method setStressParametersMethod;
   private Method addEkgSampleMethod;
   private Method resetEkgAnalysisMethod;
   private Method computeHrvNowMethod;
   private Method addSleepDataMethod;
   Method setStressIntervalMethod;
   Method getVersionMethod;
   Method setIntervalMethod;
   Method getHeartRateMethod;
   private Method getHrvMethod;
   Method getStressMethod;
   private Method getMoodMethod;
   private Method getHeartAgeMethod;
   private Method getRespirationMethod;
   private Method getSignalQualityMethod;
   private Method getRriMethod;
   private Method getOverallQualityMethod;
   private Method getFinalHrMethod;
   Object analysisResult = null;
   Object sleepAnalysisResult = null;
   int algorithmVersion;

   Handler handler;
   Context context;
   private Process logProcess;
   boolean tokenValid;
   private String securityCode;

   BluetoothGattCharacteristic deviceNameChar;
   BluetoothGattCharacteristic manufacturerChar;
   BluetoothGattCharacteristic modelNumChar;
   BluetoothGattCharacteristic serialNumChar;
   BluetoothGattCharacteristic fwVersionChar;
   BluetoothGattCharacteristic hwVersionChar;
   BluetoothGattCharacteristic swVersionChar;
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
   int recordCount;
   int pedCount;
   int ekgCount;
   int sleepCount;
   int fatBurnCount;
   int diagCount;
   int pedReceived;
   int ekgReceived;
   int sleepReceived;
   int packetCount;
   boolean firstPacket;
   boolean headerReceived;
   boolean firstPedRecord;
   boolean transferDone;
   int transferPercent;
   boolean transferError;
   long lastPedTime;
   int lastPedSteps;
   int lastPedCalories;
   int lastPedDistance;
   int lastPedEnergy;
   int lastPedActCalories;
   boolean syncRunning;
   boolean ekgRunning;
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
   long lastSleepTime;
   long lastFatBurnTime;
   long lastDiagTime;
   boolean scanRequested;
   boolean bondRequested;
   private String sleepFileName;
   public boolean ekgHistFileOpen;
   public boolean ekgHistLookingForHeader;
   public boolean ekgSignalInit;

   TGBleManagerCallback.TGsyncResult syncResult;
   int syncRetry;
   TGBleManagerCallback.TGekgResult ekgResult;
   boolean ekgRequested;
   boolean syncRequested;
   TGBleManagerCallback.TGdownResult downResult;
   boolean downloading;
   BluetoothAdapter bluetoothAdapter;
   BluetoothGatt bluetoothGatt;
   ConfigProfile configProfile;
   BleCandidate candidate;
   TGBleManagerCallback callback;
   Timer timer;
   boolean timerRunning;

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
    * Built from the same attribute string as UUID_PED_HISTORY, so the two UUIDs are equal and
    * match the same characteristic.
    */
   public UUID UUID_SYNC_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);

   private Future pendingTask = null;
   /**
    * A single-thread executor runs submitted tasks one at a time, in submission order.
    */
   private ExecutorService executor = Executors.newSingleThreadExecutor();
   boolean busy = false;
   private boolean scanning = false;
	ArrayList foundDevice = new ArrayList<>();
   ArrayList candidateNames = new ArrayList<>();
   ArrayList candidateSerials = new ArrayList<>();
   ArrayList candidateRssi = new ArrayList<>();
   /**
    * 2 is BLE_STATE_DISCONNECTED, so the manager starts disconnected.
    */
   int connectionState = 2;
   /**
    * 20 bytes matches the default BLE notification payload: the 23-byte ATT MTU less the 3-byte
    * header.
    */
   byte[] packetBuffer = new byte[20];
   ArrayList sleepSamples = new ArrayList<>(43236);
   int bufferIndex = 0;
   /**
    * Same size as packetBuffer, so one whole packet can be kept for comparison.
    */
   byte[] lastPacket = new byte[20];
   byte[] commandCodes = {1, 16, 17, 18, 19, 32, 33, 48, 49, 64, 65, 66, 80, 81, 82, 83, 84, 96, 97, 112, 113, -128, -112, -96,
         -95, -94, -93, -92};
   /**
    * True until the first connection has been handled.
    */
   boolean firstConnect = true;
   byte[] statusCodes = {1, 2, 3, 5, 6, 7, 8, 9, -1, 10};
   private Thread workerThread = new WorkerThread(this);
   BluetoothAdapter.LeScanCallback leScanCallback = new LeScanHandler(this);
   final BluetoothGattCallback gattCallback = new GattCallback(this);
   TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
   TGConnectEvent connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
   TGBleManagerCallback.TGBleExceptionEvent exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;
   boolean incrementalSync;
   boolean algoAvailable;

   /** Reads the device information characteristics one after another. */
   static void readDeviceInformation(TGBleManager manager) {
      manager.readCharacteristic(manager.modelNumChar);
      manager.waitIdle(1000, 50);
      manager.readCharacteristic(manager.serialNumChar);
      manager.waitIdle(1000, 50);
      manager.readCharacteristic(manager.fwVersionChar);
      manager.waitIdle(1000, 50);
      manager.readCharacteristic(manager.hwVersionChar);
      manager.waitIdle(1000, 50);
      manager.readCharacteristic(manager.swVersionChar);
      manager.waitIdle(1000, 50);
      manager.readCharacteristic(manager.manufacturerChar);
      manager.waitIdle(1000, 50);
   }

   /** Resets the sync counters and, if enabled, prepares the sleep analysis. */
   static void prepareSync(TGBleManager manager) {
      // Samples from an earlier sync must not be mixed into this one.
      manager.sleepSamples.clear();
      // limitSleepWindow is cleared in the constructor when loadSleepAlgorithm reports failure, so
      // the reflective sleep members are used only after a successful load.
      if (limitSleepWindow) {
         try {
            // A fresh algorithm instance for each sync keeps data from an earlier sync out of this
            // analysis.
            manager.sleepAlgo = manager.sleepAlgoClass.newInstance();
            manager.sleepInitMethod.invoke(manager.sleepAlgo);
            Calendar endCal = Calendar.getInstance();
            // The window ends today at 07:00:00 local time. A sync at 05:00 still gets today's
            // 07:00 end, which lies after the sync itself.
            endCal.set(Calendar.HOUR_OF_DAY, 7);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 0);
            sleepWindowEnd = endCal.getTime();
            Calendar startCal = Calendar.getInstance();
            // The start is the previous calendar day at 22:00:00. A sync at 09:30 analyses 22:00
            // yesterday to 07:00 today, nine hours.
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
      // EKG history parsing starts with no file open and waits for a header.
      manager.ekgHistLookingForHeader = true;
      manager.ekgHistFileOpen = false;
      manager.ekgSignalInit = false;
      manager.ekgStopped = false;
      // Incremental sync resumes from the last record time and running totals stored in
      // configProfile for each record type.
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
    * Recomputes age from the stored birth date and today's local date.
    */
   final void computeAge() {
   	// Snapshot of the current age, compared at the end to decide whether the profile changed.
   	int c_age = age;
           Calendar birthCal = java.util.Calendar.getInstance();
           Calendar today = Calendar.getInstance();
           // birthMonth is passed straight to Calendar, where months count from 0, so January must
           // be 0.
           birthCal.set(birthYear, birthMonth, birthDay);
           int newAge = today.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
           // Subtract a year if this year's birthday has not come yet. Someone born on day 200 of
           // 1990, checked on day 150 of a later year Y, is Y - 1990 - 1.
           if (today.get(Calendar.DAY_OF_YEAR) < birthCal.get(Calendar.DAY_OF_YEAR)) {
             newAge--;
           }
           // Accepted ages are 0 to 255. A birth date in the future gives a negative age and is
           // rejected like one that is too old.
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
           // The profile is marked as changed only when the age differs from its value before this
           // call, and a reset to 0 counts as a change.
           if(age!=c_age) { profileFlag = true; }
   }

   /**
    * Picks a random four-digit code, sends it to the band and returns it as text for the app.
    */
   private String generateSecurityCode()
   {
      SecureRandom rand = new SecureRandom();
   	// Each digit comes from nextInt(9), so it is 0 to 8 and the digit 9 never appears. Draws 3, 0,
   	// 7 and 1 give the code "3071".
   	int a0 = rand.nextInt(9);
   	int a1 = rand.nextInt(9);
   	int a2 = rand.nextInt(9);
   	int a3 = rand.nextInt(9);

      // Command 0x09 sends the four digits to the band before the string is returned, so the
      // caller only sees a code the band has already been asked to use.
      sendHandshakeShort((byte) 0x09, (byte)a0, (byte)a1, (byte)a2, (byte)a3);

      // %d of a single digit never pads or widens, so the result is always exactly four
      // characters.
      return String.format("%d%d%d%d", a0, a1, a2, a3);
   }

}
