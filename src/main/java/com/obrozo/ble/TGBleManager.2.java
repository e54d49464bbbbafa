package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.zip.CRC32;

public class TGBleManager extends Service {

	 static Date lastDate;
	 static String hwVersion;
	 static String fwVersion;
	 static String swVersion;
	 static String sdkVersion;
	 static String mfgId;

	 static int scanCount;

	 static boolean debugLogging;

	 static boolean profileFlag;

	 static boolean female;
	 static int age;

	 static String deviceName;

	 private static String algorithmName;

	 static int height; 	 //units is centimeters
	 static int weight; 	 //units are .1kg
	 static boolean bandLocation;      // True -> right wrist
	 static int walkingStepLength;       // units are centimeters
	 static int runningStepLength;      // units are centimeters

	 public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();

	 Method initPedometorSummaryMethod;
	 Method secondaryRecordMethod;
	 Method primaryRecordMethod;

	 private Method pedSummaryUpdater;
	 private Method getPedometorSessionMethod;

     private Class algorithmClass;

	 Method sleepResultMethod;
	 Method sleepDownSampleMethod;

     private Method getSleepSessionMethod;
     private Method getVersionMethod;
     private Method ekgSetupMethod;
     private Method getAlgoVersionMethod;
     private Method getSleepVersionMethod;
     Method setUserProfileMethod;
     Method initEkgAnalysisMethod;
     Method getSignalQualityMethod;
     Method getEkgHistoryResultMethod;
     private Method computeHrvNowMethod;
     Method addEkgSampleMethod;
     private Method initAnalysisMethod;
     private Method addSleepDataMethod;
     private Method setIntervalMethod;
     Handler handler;
     private Method requestAnalysisMethod;
     private Method setStressParametersMethod;
     private Method setStressIntervalMethod;
     private Method resetEkgAnalysisMethod;

     int algorithmVersion;
     private String algorithmProductId;

     BluetoothGattCharacteristic appHandshakeChar;
     BluetoothGattCharacteristic securityTokenChar;

     Context context;

     boolean readyFlag;
     int sessionNumber;
     boolean connected;
     BluetoothDevice bluetoothDevice;
     int connectionState;
     boolean setupFlag;
     boolean connectionFlag;
     boolean tokenValid;
     int sampleRate;
     boolean busyFlag;
     boolean resetFlag;
     boolean fwFilterEnabled;
     BluetoothAdapter bluetoothAdapter;
     BluetoothGatt bluetoothGatt;
     ConfigProfile configProfile;
     BleCandidate bleCandidate;
     TGBleManagerCallback callback;
     Timer timer;
     boolean algorithmAvailableSeabird;
     Class basePedometorSummaryClass;

     Object algoTarget = null;
     Object algorithmSink = null;

     public  UUID UUID_REALTIME_EKG = UUID.fromString(SampleGattAttributes.kWAT_RealTimeEKGCharacteristicUUID);
     public  UUID UUID_PED_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_PEDhistoryCharacteristicUUID);
     public  UUID UUID_EKG_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_EKGhistoryCharacteristicUUID);
     public  UUID UUID_SLEEP_HISTORY = UUID.fromString(SampleGattAttributes.kWAT_SleepHistoryCharacteristicUUID);
     public  UUID UUID_REALTIME_COUNT = UUID.fromString(SampleGattAttributes.kWAT_RealTimeCountsCharacteristicUUID);
     public  UUID UUID_RECORDED_DATAHEADER = UUID.fromString(SampleGattAttributes.kWAT_RecordedDataHeaderCharacteristicUUID);
     public  UUID UUID_DIAGNOSTIC_EVENTS = UUID.fromString(SampleGattAttributes.kWAT_DiagnosticEventsCharacteristicUUID);

 	 ArrayList dataBuffer = new ArrayList<>();
 	 ArrayList scannedDevices = new ArrayList<>();
 	 ArrayList scannedMfgIds = new ArrayList<>();
 	 ArrayList scannedNames = new ArrayList<>();

     /**
      * Starts at 2, a value neither initConnection nor checkToken ever assigns; they set only 0 or
      * 1.
      */
     int readBackState = 2;

     /**
      * Same 20-byte length as a handshake frame; checkToken reads its last byte at index 19.
      */
     byte[] handshakeBuffer = new byte[20];

     ArrayList recordBuffer = new ArrayList<>(43236);

     private Thread readThread = new ReadThread(this);
     BluetoothAdapter.LeScanCallback leScanCallback = new LeScanHandler(this);

     TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
     TGConnectEvent connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;
     TGBleManagerCallback.TGBleExceptionEvent exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;

     boolean algoAvailable;

      private void startSession() {
      	Context localContext = context;

      	// Without a context the stored profile is not applied, but the rest of the session setup
      	// still runs.
      	if (localContext != null) {

         configProfile = new ConfigProfile(localContext);

         configProfile.initProfile();

         boolean alarmFlag = configProfile.alarmSentOnce;

         boolean goalFlag = configProfile.goalDurationSentOnce;

         boolean confFlag = profileFlag;

			// The first setter that throws skips all the later ones. The three saved flags are
			// still restored below.
			try {
				setFemale(configProfile.female);
				setHeight(configProfile.height);
				setWeight(configProfile.weight);
				setBandOnRight(configProfile.bandOnRight);
				setWalkingStepLength(configProfile.walkingStepLength);
				setRunningStepLength(configProfile.runningStepLength);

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

         sampleRate = 256;

         exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;

         busyFlag = false;

         resetFlag = false;

         timer = new Timer();

         fwFilterEnabled = true;

         if(algoAvailable)
         {
             // Failures here are only printed, and the session continues with the algorithm left
             // uninitialised.
             try {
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

         // A Thread may be started only once, so this check keeps a repeated startSession from
         // calling start on the running read thread.
         if(!readThread.isAlive())
         {
        	  readThread.start();
         }
      }

      private boolean loadAlgorithm() {

         if (debugLogging) {
            Log.i("TGBleManager", "TGBleManager State: importing algorithm");
         }
         final HashMap map = new HashMap();

         // Stays true if loading fails before the seabird field is read.
         this.algorithmAvailableSeabird = true;

         try {
            // Classes are loaded by name, so a missing algorithm library shows up as
            // ClassNotFoundException and a false result.
            final Class algoLibOObrozo = Class.forName("com.obrozo.algorithm.TGLibEKG");
            final Class algoLibSink = Class.forName("com.obrozo.algorithm.TGLibEKGcallback");
            final Class algoLibDictionary = Class.forName("com.obrozo.algorithm.TGLibEKGdictionary");

            final Field algoLibSeaBird = algoLibOObrozo.getDeclaredField("seabird");
            algoLibSeaBird.setAccessible(true);

            // This works only for a static field, because the Class object stands in for an
            // instance. The same holds for the int fields read in the loop below.
            algorithmAvailableSeabird = algoLibSeaBird.getBoolean(algoLibOObrozo);
            // maps each dictionary constant's value in the library to its text
            for (Field dictionaryField : algoLibDictionary.getDeclaredFields()) {
               dictionaryField.setAccessible(true);
               final Field tempField = algoLibOObrozo.getDeclaredField(dictionaryField.getName());
               tempField.setAccessible(true);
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

            // The result is discarded. The lookup only makes loading fail when the library lacks
            // this method, and the same goes for the two lookups below.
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

            // The SeaBIRD build is constructed with an int argument of 0, the other with its
            // no-argument constructor. algorithmName is set only in the SeaBIRD case.
            if (algorithmAvailableSeabird) {
               algoTarget = algoLibOObrozo.getConstructor(new Class[] { Integer.TYPE })
                     .newInstance(new Object[] { Integer.valueOf(0) });
               algorithmName = "SeaBIRD";
            } else {
               algoTarget = algoLibOObrozo.newInstance();
            }

            // The proxy implements the library's callback interface and forwards its calls to
            // BleEventProxy along with the dictionary map. This class therefore needs no
            // compile-time reference to the library.
            algorithmSink = Proxy.newProxyInstance(algoLibSink.getClassLoader(),
                  new Class[] { algoLibSink }, new BleEventProxy(this,map));

            // Returns true only when both version getters give non-null. Otherwise it returns
            // false even though algoTarget and algorithmSink are already set.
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

      private boolean loadCmccProtocol()
      {

    	    if (debugLogging) {
    	        Log.i("TGBleManager", "TGBleManager State: importing CMCC protocol");
    	     }

    	      boolean success = true;

    	 // Any missing class or method makes the result false. Methods looked up before the
    	 // failure stay assigned.
    	 try {
    	      basePedometorSummaryClass = Class.forName("cmcc.mhealth.ble.BasePedometorSummary");
    	      algorithmClass = Class.forName("cmcc.mhealth.ble.BaseSleepSummary");

    	      initPedometorSummaryMethod = basePedometorSummaryClass.getDeclaredMethod("initBasePedometorSummary");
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

     private void resetConnectionState() {
         if (debugLogging) {
            Log.d("TGBleManager", "reset conn state");
         }

         // readBackState, tokenValid and the GATT objects are left as they are.
         connected = false;
         connectionState = 0;
         resetFlag = false;

         connectEvent = TGConnectEvent.Connect_Event_FailedSecurityNotInPlace;

         exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;

         busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
      }

     private boolean checkToken() {

            if (debugLogging) {
               Log.i("TGBleManager", "TGBleManager: check token");
            }
            readCharacteristic(securityTokenChar);

            tokenValid = waitUnlessAborted(1500, 50);

            if (tokenValid) {
               // readBackState changes only when the token read succeeds. A zero last byte gives 0
               // and any other value gives 1, the same two states initConnection derives from the
               // manufacturer ID.
               if (handshakeBuffer[19] == 0x00) {
                  readBackState = 0;
               } else {
                  readBackState = 1;
               }

            }

            return tokenValid;
         }

     final String buildUploadHeader() {
         // SimpleDateFormat is not thread-safe, so each thread takes its own instance from
         // dateFormatHolder. algorithmName is assigned only for SeaBIRD and otherwise prints as
         // "null".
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
		// Starts at the upper limit, so offsets above 16 hours stay at 16.
		int tzOffsetHours = 16;
		int tzOffsetSeconds = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
		int offsetHours = tzOffsetSeconds / 3600;
		// For negative offsets the remainder is negative too. A -3:30 zone yields -30 minutes,
		// matches no branch below and keeps quarter code 0.
		int tzOffsetMinutes = tzOffsetSeconds % 3600 / 60;

		if (offsetHours < -16) {
			tzOffsetHours = -16;
		} else if (offsetHours <= 16) {
			tzOffsetHours = offsetHours;
		}

		int quarterCode = 0;
		// Minutes 0..7 and 53..59 both give code 0, and the hour is never rounded up.
		if (tzOffsetMinutes > 7 && tzOffsetMinutes <= 22) {
			quarterCode = 1;
		} else if (tzOffsetMinutes > 22 && tzOffsetMinutes <= 37) {
			quarterCode = 2;
		} else if (tzOffsetMinutes > 37 && tzOffsetMinutes <= 52) {
			quarterCode = 3;
		}
		// Worked example for +5:30: 19800 s gives 5 hours and 30 minutes, so the quarter code is 2
		// and the byte is 2 | 20 = 22 (0x16). Negative hours keep their two's complement bits: -5
		// << 2 & 0xfc is 0xEC.
		return (byte) (quarterCode | tzOffsetHours << 2 & 0xfc);
	}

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

     static long computeFileCrc(String path) throws IOException {
         InputStream stream = new BufferedInputStream(new FileInputStream(path));
         CRC32 crc = new CRC32();
         // Reads one byte at a time through the buffer, and an empty file returns 0. The finally
         // closes the stream both on return and on an I/O error.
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

     private void sendHandshake(byte cmd) {
         sendHandshakeFrame(cmd,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0);
      }

     final void sendHandshakeShort(byte cmd, byte data0, byte data1, byte data2, byte data3) {
        sendHandshakeFrame(cmd,data0,data1,data2,data3,(byte)0,(byte)0,(byte)0,(byte)0);
     }

     final void sendHandshakeFrame(byte cmd, byte data0, byte data1, byte data2,
           byte data3, byte data4, byte data5, byte data6, byte data7) {
        int i;
        int chksum;

        if (bluetoothDevice == null || connectionState == 0) {
           Log.i("TGBleManager", "try handshake but not connected");
        } else {
           byte[] handshakeData = new byte[20];

           for (i = 0; i < 20; i++) {
              handshakeData[i] = 0;
           }
           handshakeData[0] = 119;

           // byte 1 holds the payload length, byte 2 the command
           switch (cmd) {
           case -1:
              // The length includes the command byte: here 1 command plus 8 data bytes, for
              // commands 7 and 14 it is 1 plus 1, and for command 9 it is 1 plus 4.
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
           case 1:
                   // Command 1 is the only one that notifies the callback. It does so before the
                   // write, even if the write is skipped for lack of a characteristic.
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
           case 7:
           case 14:
              handshakeData[1] = 2;
              handshakeData[2] = cmd;
              handshakeData[3] = data0;
              break;
           case 9:
              handshakeData[1] = 5;
              handshakeData[2] = 9;
              handshakeData[3] = data0;
              handshakeData[4] = data1;
              handshakeData[5] = data2;
              handshakeData[6] = data3;
              break;
           default:
              handshakeData[1] = 1;
              handshakeData[2] = cmd;
              if (debugLogging) {
                 Log.i("TGBleManager", "hs: OOPS unknown handshake sent (cmd = 0x%02x)" + (int) cmd);
              }
              break;
           }
           // The checksum is the one's complement of the low byte of the sum of bytes 1..18. The
           // start byte 119 is left out. For command 2 the sum is 1 + 2 = 3, so byte 19 becomes
           // 0xFC.
           chksum = 0;
           for (i = 1; i < 19; i++) {
              chksum += handshakeData[i];
           }
           handshakeData[19] = (byte) (~chksum & 0xff);

           if (debugLogging) {
              // Only the first four bytes (start, length, command and the first data byte) are
              // logged.
              for (i = 0; i < 4; i++) {
                 Log.i("TGBleManager", String.format("hs data: %02x", handshakeData[i] & 0xff));
              }
           }

           // Without the handshake characteristic, the built frame is dropped with only a warning.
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

        // This pause runs on every call, even when no frame was built or written, so each
        // handshake blocks the calling thread for about a second.
        try {
              Thread.sleep(1000);
           } catch (InterruptedException e) {
              e.printStackTrace();
           }
     }

      private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
               Log.w("TGBleManager", "ReadCharacteristic: BluetoothAdapter not initialized");
               return;
            }

            // The value arrives later through the GATT callback, not as a return value. A missing
            // adapter or GATT drops the request with only a warning.
            bluetoothGatt.readCharacteristic(characteristic);
         }

     private void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
               Log.w("TGBleManager", "SetNotify for " + characteristic.toString() + ": BluetoothAdapter not initialized");
               return;
            }

            // This enables delivery only on the phone side. The peripheral starts sending once the
            // client configuration descriptor below is written.
            bluetoothGatt.setCharacteristicNotification(characteristic, enable);

            // Only these characteristics get the descriptor write; for any other one only the
            // local notification setting changes.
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
            // Waits after every call, whether or not a descriptor was written. Android handles one
            // outstanding GATT operation at a time, so the next request should not go out before
            // this one completes.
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
         // Example: first = 0x12345678 gives data bytes 0x12, 0x34, 0x56, 0x78. The byte cast
         // drops any bits above bit 31.
         manager.sendHandshakeFrame((byte) -1,
               (byte) ((~0xffffffL & first) >> 24), (byte) ((0xff0000L & first) >> 16),
               (byte) ((0xff00L & first) >> 8), (byte) (0xffL & first),
               (byte) ((~0xffffffL & second) >> 24), (byte) ((0xff0000L & second) >> 16),
               (byte) ((0xff00L & second) >> 8), (byte) (0xffL & second));
     }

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
             // The loop makes up to 100 rounds of 50 ms, and this method stops the scan only when
             // it times out.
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
             if (manager.scannedMfgIds.size() != 0) {
                 mfgId = (String) manager.scannedMfgIds.get(0);
                 deviceName = (String) manager.scannedNames.get(0);
             } else {
                 // With no advertisement seen, both values become "FFFFFFFF". That starts with
                 // neither 0 nor 8, so readBackState is left unchanged.
                 mfgId = "FFFFFFFF";
                 deviceName = "FFFFFFFF";
             }
         } else {
             if (debugLogging) {
                 Log.d("TGBleManager", "scannedDevice size bigger than 0");
             }
             // The device must be in scannedDevices, otherwise indexOf returns -1 and get throws.
             // The three lists are indexed in parallel, so entry i of scannedMfgIds and
             // scannedNames belongs to device i.
             mfgId = (String) manager.scannedMfgIds.get(manager.scannedDevices.indexOf(device));
             deviceName = (String) manager.scannedNames.get(manager.scannedDevices.indexOf(device));
         }
         // An ID starting with 0 gives readBackState 0, and one starting with 8 gives 1. Any other
         // ID keeps the previous value.
         if (mfgId.startsWith("0")) {
             manager.readBackState = 0;
         } else if (mfgId.startsWith("8")) {
             manager.readBackState = 1;
         }
         Log.w("TGBleManager", "mfgID: " + mfgId + " token exist:" + manager.readBackState);
         // All three lists are cleared, so the next call scans again instead of reusing these
         // entries.
         manager.scannedMfgIds.clear();
         manager.scannedNames.clear();
         manager.scannedDevices.clear();
         if (debugLogging) {
             Log.d("TGBleManager", "init conn end");
         }
     }

}
