package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import com.obrozo.ble.TGBleManagerCallback.TGBleExceptionEvent;
import com.obrozo.ble.TGBleManagerCallback.TGbondResult;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Service that holds the band's user profile, alarm and goal settings and forwards sleep and
 * stress work to an algorithm library through reflection. Profile fields are static, so every
 * instance shares one set of values.
 */
public class TGBleManager extends Service {
	private static boolean diagnosticRunning = false;
	private static String logFileName;
	static boolean profileFlag = false;
	static boolean female = false;
	static int age;
	static int birthDay = 0;
	static int  birthMonth = 0;
	static int birthYear = 0;
	static int height = 0;
	static int weight = 0;
	static boolean bandLocation = false; 
	static int walkingStepLength = 0;
	static int runningStepLength = 0;
	static int goalDurationHour = 0;
	static int goalDurationMinute = 0;
	static int goalDurationSecond = 0;
	static int goalSteps = 0;
	static int alarmHour = 0;
	static int alarmMinute = 0;
	static int alarmRepeat = 0;
	static boolean displayImperialUnits = false;
	static boolean displayTime24Hour = false;
	static boolean diagnosticEnabled = false;
	static boolean debugLogging = false;
	static Date lastDate = null;
	static boolean limitSleepWindow = true;
	Context context;
	BluetoothAdapter bluetoothAdapter;
	ConfigProfile configProfile;
	TGBleManagerCallback callback;
	Handler handler;
	private Process diagnosticProcess;
	
	// Sleep Analysis 
	private Class algorithmClass;
	Object algorithmInstance;
	Object algoTarget = null; // instance of cls that hosts method
	Object algorithmSink = null; // passed to the sleep analysis calls
	boolean algoAvailable;

	// reflection handlers
	private Method initAnalysisMethod;
	private Method addSleepDataMethod;
	private Method requestAnalysisMethod;
	private Method setIntervalMethod;
	private Method setStressIntervalMethod;
	private Method setStressParametersMethod;
	Method setProfileMethod;
	boolean configMode = false;
	private boolean connectionConfigured = false;
	ArrayList dataBuffer = new ArrayList(43236);
	TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
	TGBleExceptionEvent exceptionEvent = TGBleExceptionEvent.TGBleUnexpectedEvent;
	
	public boolean initTGBleManager(Context context,
			BluetoothAdapter bluetoothAdapter, TGBleManagerCallback callback) {
		boolean valid = true;

		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager",
					"TGBleManager State: Start initialize TGBleManager");
		}
		// Captured before the adapter is stored, so startSession runs only when no adapter was set
		// earlier. If a null adapter is passed, the field stays null and the next call starts a
		// session again.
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
		// This is reported through whichever callback is stored, including one kept from an
		// earlier call. With no callback at all it is dropped silently.
		if (!algoAvailable) {
			if (this.callback != null) {
				this.callback.exceptionMessage(TGBleExceptionEvent.TGBleAlgorithmInitialzeFailed.getCode());
			}
		}
		// The return value does not reflect the null checks above; they only log.
		if (!isRunning) {
			startSession();
		}
		return valid;
	}
	
	/**
	 * Battery and profile work count as free, so only the other busy states block a new task.
	 */
	public boolean isTaskExecutorFree() {
		return busyStatus == TGBusyStatus.BUSY_STATUS_FREE || busyStatus == TGBusyStatus.BUSY_STATUS_BATTERY || busyStatus == TGBusyStatus.BUSY_STATUS_PROFILE;
	}

	/**
	 * Binding is not supported; clients get a null binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("TGBleManager", "Intent" + intent);
		return null;
	}
	
	/**
	 * Reports deprecated use first, then starts logcat writing to a file. This happens at most
	 * once per process, because diagnosticRunning is static and is never reset here.
	 */
	public void redirectLoggingToFile() {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(6,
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
					// The logcat buffer is cleared only when the log file does not exist yet. A
					// file that already exists is reused without clearing.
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
	 * Clears the peripheral id, serial number and token, so bonding starts from scratch. Record
	 * reset time is in epoch seconds.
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
	 * Last records are reset before handshake 11 is sent to the band.
	 */
	public void resetBand() {
		long time = System.currentTimeMillis()/1000;
		configProfile.resetLastRecords(time);
		sendHandshake((byte) 11);
		Log.i("TGBleManager", "restore to shipping mode");
	}

	/**
	 * Reports deprecated use before returning the shared static value.
	 */
	public int runningStepLength() {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(6,
					exceptionEvent).sendToTarget();
		if (callback != null)
			callback.exceptionMessage(exceptionEvent.getCode());
		return runningStepLength;
	}

	/**
	 * Hours outside 0..23, such as -1 or 24, are still stored and sent; they mean the alarm is
	 * off. Clearing sent-once makes the alarm go out again.
	 */
	public void setAlarmHour(int hour) throws Exception {
		// Every profile setter throws before initTGBleManager has stored an adapter. The message
		// is the text of the last recorded exception event.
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

	/**
	 * Values above 0xff are only logged and are stored unmasked.
	 */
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
	 * A null or empty name is rejected and returns false, leaving the profile unchanged.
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
	 * Exceptions from the reflective setProfile call are not caught here; they reach the caller.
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
				setProfileMethod.invoke(algoTarget, age, female,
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
	 * Same effect as setBandLocation, plus a deprecated-use notice sent before the adapter check.
	 */
	public void setBandOnRight(boolean isRight) throws Exception {
		exceptionEvent = TGBleExceptionEvent.TGBleDepricatedMethodIsUsed;
		if (handler != null)
			handler.obtainMessage(6, exceptionEvent).sendToTarget();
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
				setProfileMethod.invoke(algoTarget, age, female, bandLocation);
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
	 * Accepts 1..31 without checking the month. Profile and algorithm updates happen only when the
	 * value changes.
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
				// Runs before the reflective setProfile call, which passes the static age, female
				// and bandLocation values.
				updateAlgoProfile();
				if (algoAvailable) {
					setProfileMethod.invoke(algoTarget, age, female,	bandLocation);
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
				updateAlgoProfile();
				if (algoAvailable) {
					setProfileMethod.invoke(algoTarget, age,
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

	public void setBirthYear(int year) throws Exception {
		if (bluetoothAdapter == null) {
			throw new Exception(exceptionEvent.toString());
		}
		// Bounds are inclusive; values outside them are logged and ignored.
		if (year >= 1759 && year <= 2269) {
			if (birthYear != year) {
				birthYear = year;
				configProfile.setBirthYear(birthYear);
				profileFlag = true;
				updateAlgoProfile();
				if (algoAvailable) {
					setProfileMethod.invoke(algoTarget, age, female,	bandLocation);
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

	public void setCarrierProfile(int profileName) {
		// The (byte) cast keeps the low 8 bits; 300 is sent as 44. The disconnect that follows has
		// its exceptions printed, not thrown.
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
		// Profile flag and config are touched only when the value actually changes.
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
				setProfileMethod.invoke(algoTarget, age, female, bandLocation);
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
		// The sent-once flag is cleared when either the new value or the stored one is in range.
		// It is kept only when the timer goes from disabled to disabled. The stored value must be
		// read here, before it is overwritten below.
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
		// Same rule as for hours: the flag is kept only when both old and new minutes are outside
		// 0..59.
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
		// Same rule as for hours: the flag is kept only when both old and new seconds are outside
		// 0..59.
		if ((second >= 0 && second <= 59)
				|| (configProfile.goalDurationSecond >= 0 && configProfile.goalDurationSecond <= 59)) {
			configProfile.setGoalDurationSentOnce(false);
		}
		goalDurationSecond = second;
		configProfile.setGoalDurationSecond(goalDurationSecond);
		profileFlag = true;
	}

	/**
	 * The goal must fit in 16 bits (0..65535). Values outside that range are not stored and raise
	 * TGBleStepGoalRejected_OutOfRange instead.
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
						6,
						exceptionEvent).sendToTarget();
			if (callback != null)
				callback.exceptionMessage(exceptionEvent
						.getCode());
		}
	}

	/**
	 * Heights outside 25..250 cm leave the stored height unchanged. They are logged only with
	 * debugLogging on, and the log below prints the rejected value too.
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
	 * Range is 0..255 inches. Setting running length to 0 also zeroes walking length, so the two
	 * are zeroed together. Nothing is written when the value is unchanged.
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

	/**
	 * Setting walking length to 0 also zeroes running length, the mirror of setRunningStepLength.
	 */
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
	 * Units are tenths of a kilogram, so 100..13000 is 10.0..1300.0 kg; for example, 725 means
	 * 72.5 kg. Out-of-range values are ignored.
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
	 * The first call fixes the mode. Later calls asking for a different mode report
	 * TGBleConfigurationModeCanNotBeChanged and return false. configMode is never set back to
	 * false here.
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
				handler.obtainMessage(6, exceptionEvent).sendToTarget();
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
		// Set on every path, including the rejected one.
		connectionConfigured = true;

		return result;
	}

	public void sleepAddData(Date timeStamp, int eegPower) {
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "TGBleManager State: add sleep data");
		}
		if (algoAvailable) {
			try {
				// With the window on, samples at or before 48 hours ago are dropped without
				// notice. For example, at 12:00 a sample from 11:59 two days earlier is skipped.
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

	public void sleepInitAnalysis() {
		if (TGBleManager.debugLogging) {
			Log.i("TGBleManager", "TGBleManager State: Init sleep algorithm");
		}
		// Reflection failures here and in the other algorithm calls are printed and swallowed;
		// callers get no signal.
		if (algoAvailable) {
			try {
				initAnalysisMethod.invoke(algoTarget);
				// A fresh algorithm instance is created only when the sleep window is limited.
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
				// algorithmSink goes first, ahead of the time range.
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
}
