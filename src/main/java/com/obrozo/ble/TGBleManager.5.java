package com.obrozo.ble;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TGBleManager extends Service {
	
	/** Prefix of the EKG history file names. */
	static String fileNamePrefix;

    static boolean limitSleepWindow = true;
    
	BleCandidate bleCandidate;
	
	private Method pedSummaryUpdater;
	private Method ekgSetupMethod;

	ArrayList pendingBuffers = new ArrayList();
	ArrayList dataBuffer = new ArrayList(43236);
	
	boolean currentCountReceived;
	FileOutputStream logFileStream;
	Handler handler;	
	
	TGBleManagerCallback callback; 	

	// true when the reflected EKG analysis methods may be invoked
	boolean algoAvailable;
			
	TGBusyStatus busyStatus = TGBusyStatus.BUSY_STATUS_FREE;	
	TGBleManagerCallback.TGBleExceptionEvent exceptionEvent = TGBleManagerCallback.TGBleExceptionEvent.TGBleUnexpectedEvent;	

	/** the ble profile */
	ConfigProfile configProfile;
	
	BluetoothGattCharacteristic commandCharacteristic;
	Context context;
	
	private int currentCountValue;
	private int currentCountHigh;
	private int currentCountLow;
	
	/** EKG history samples are written to this file, one value per line. */
	FileOutputStream rawFileStream;		
	
	static boolean debugLogging;
	
	/** When true, EKG history recordings are saved to files. */
	static boolean writeEkgFiles;
	
	/** Arguments of the user setup call on the EKG analysis object. */
	static int userAge;
	static boolean userGenderFlag;
	static boolean userSetupFlag;
	
	TGBleManagerCallback.TGekgResult ekgResult;	
	
	public boolean ekgHistFileOpen;
	public boolean ekgHistLookingForHeader;
	
	int sampleRate; // Hz
	private String ekgDirectoryPath;
	private File ekgDirectory;	
	private long lastEkgRecordingTime;
	private String ekgHistFileName;
	private String ekgLogFileName;
	private File ekgRawFile;
	private File ekgLogFile;
	
	int ekgBytesProcessed;
	private long ekgHistoryStartTime;
	private int ekgHistoryBytesReceived;
	private long ekgHistoryExpectedLength;
	private int ekgAverageHeartRate; // beats per minute
		
	/** Ekg Analysis object in the Eph library */
	Object ekgAnalysisObject = null;
	Object algoTarget = null;
		
    boolean resetFlag;
	
	/** PedSummary object in the Eph library */
	Object pedSummaryObject;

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
		// Reset on every packet; only a fully received, reported recording replaces it with
		// TGekgTerminatedNormally, so any other stop reports as data stopped.
		manager.ekgResult = TGBleManagerCallback.TGekgResult.TGekgTerminatedDataStopped;
		// A packet whose first eight bytes are all 0xFF is padding; it changes no counter and no
		// state.
		if ((buffer[0] & 0xff) == 255 && (buffer[1] & 0xff) == 255 && (buffer[2] & 0xff) == 255 && (buffer[3] & 0xff) == 255
				&& (buffer[4] & 0xff) == 255 && (buffer[5] & 0xff) == 255 && (buffer[6] & 0xff) == 255 && (buffer[7] & 0xff) == 255) {
			if (debugLogging) Log.v("TGBleManager", "EKG History padding record");
		} else if ((buffer[0] & 0xff) == 69 && (buffer[1] & 0xff) == 67 && (buffer[2] & 0xff) == 71 && (buffer[3] & 0xff) == 70
				&& (buffer[4] & 0xff) == 0 && (buffer[5] & 0xff) == 0 && (buffer[6] & 0xff) == 0 && (buffer[7] & 0xff) == 0) {
			// A header while samples were still expected means the previous recording was cut
			// short; its files are closed and the header is then taken as a new one.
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
				// Big-endian 32-bit start time in seconds, multiplied by 1000 wherever a Date is
				// built; e.g. bytes 00 01 00 00 give 65536.
				manager.ekgHistoryStartTime = ((buffer[8] & 0xff) << 8 << 8 << 8) + ((buffer[9] & 0xff) << 8 << 8)
						+ ((buffer[10] & 0xff) << 8) + (buffer[11] & 0xff);
				// Expected sample bytes, two per sample; e.g. 5120 means 2560 samples, that is 256
				// packets of ten samples.
				manager.ekgHistoryExpectedLength = ((buffer[12] & 0xff) << 8 << 8 << 8) + ((buffer[13] & 0xff) << 8 << 8)
						+ ((buffer[14] & 0xff) << 8) + (buffer[15] & 0xff);
				byte timeKey = buffer[16];
				manager.ekgAverageHeartRate = buffer[17] & 0xff;
				if (debugLogging) Log.i("TGBleManager", "EKG History: timeKey: " + (int) timeKey);
				manager.ekgHistoryBytesReceived = 0;
				// Files of an earlier recording are closed before the new ones are opened.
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
				// File names use GMT; startTime below uses the shared thread-local format instead.
				fileDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String fileTime = fileDateFormat.format(new Date(manager.ekgHistoryStartTime * 1000L));
				String startTime = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date(manager.ekgHistoryStartTime * 1000L));
				String headerInfo = manager.getEkgHeaderInfo();
				String header = "# SR: " + manager.sampleRate + "\n# "
						+ "EKG History Recording, sensor: BMD-101, 256Hz\n# "
						+ "apparent local UTC offset: " + formatUtcOffset(timeKey) + "\n# "
						+ "fHR: " + manager.ekgAverageHeartRate + "\n"
						+ headerInfo + "\n";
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
						// Opened in append mode, so a recording with the same start time adds to
						// the existing files.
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
						// The user setup is applied before every start; the analysis always starts
						// at 512 Hz, whatever sampleRate is.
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
					// A suppressed recording is still parsed and written to file but sends no
					// messages or callbacks, and it never moves lastEkgRecordingTime.
					manager.recordEkgFlag = false;
				} else {
					Log.i("TGBleManager", "EKG Hist recording" + manager.ekgHistoryStartTime);
					manager.recordEkgFlag = true;
					Log.i("TGBleManager", "EKG History recording Starting: OLD: " + manager.lastEkgRecordingTime
							+ ", LAST: " + manager.ekgHistoryStartTime);
				}
				// message 118: arg1 0 = start time, 1 = sample rate, 2 = header, 3 = sample, 4 = result, 5 = heart rate
				if (manager.recordEkgFlag) {
					if (manager.handler != null) {
						manager.handler.obtainMessage(118, 0, 0, startTime).sendToTarget();
					}
					if (manager.handler != null) {
						manager.handler.obtainMessage(118, 1, 512).sendToTarget();
					}
					if (manager.handler != null) {
						manager.handler.obtainMessage(118, 2, 0, header).sendToTarget();
					}
					if (manager.callback != null) {
						manager.callback.ekgStarting(new Date(manager.ekgHistoryStartTime * 1000L), 512, false, header);
					}
				}
				// The header packet counts as 20 processed bytes, the same as a sample packet.
				manager.ekgBytesProcessed += 20;
			}
		} else if (manager.ekgHistLookingForHeader) {
			// Sample packets arriving before a header are dropped until the next header.
			Log.e("TGBleManager", "sync error looking for EKG History header");
		} else {
			// Ten big-endian 16-bit samples per 20-byte packet.
			for (int k = 0; k < 20; k += 2) {
				manager.ekgHistoryBytesReceived += 2;
				int sample = ((buffer[k] & 0xff) << 8) + (buffer[k + 1] & 0xff);
				if (sample > 32768) {
					// Two's complement; e.g. 0xFFFE = 65534 becomes -2.
					sample -= 65536;
				}
				// Bytes past the expected length are still counted but the samples are dropped, so
				// the filler at the end of the final packet is ignored.
				if (manager.ekgHistoryBytesReceived <= manager.ekgHistoryExpectedLength) {
					if (manager.algoAvailable) {
						try {
							// at 256 Hz each sample is added twice
							if (manager.sampleRate == 256) {
								// The analysis was started at 512 Hz, so at 256 Hz the extra call
								// doubles each sample to match that rate.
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
							manager.handler.obtainMessage(118, 3, sample, Integer.valueOf(0)).sendToTarget();
						}
						if (manager.callback != null) {
							manager.callback.ekgSample(sample);
						}
					}
					manager.ekgBytesProcessed += 2;
				}
				// Uses >= because samples left in the packet after the end keep raising the count;
				// files are closed only once since ekgHistFileOpen is cleared.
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
					// Counts rise by 2, so an odd expected length is never met exactly: such a
					// recording ends without a result or stop event.
					if (manager.ekgHistoryBytesReceived == manager.ekgHistoryExpectedLength) {
						if (manager.algoAvailable) {
							try {
								if (manager.recordEkgFlag && manager.callback != null) {
									// The result is fetched separately for the callback and for
									// the handler.
									manager.callback.dataReceived(302, manager.getEphEkgHistoryResultMethod.invoke(manager.ekgAnalysisObject));
								}
								if (manager.recordEkgFlag && manager.handler != null) {
									manager.handler.obtainMessage(302, manager.getEphEkgHistoryResultMethod.invoke(manager.ekgAnalysisObject)).sendToTarget();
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
							// Recordings with a start time at or before this one will be
							// suppressed from now on.
							manager.lastEkgRecordingTime = manager.ekgHistoryStartTime;
							if (manager.handler != null) {
								// Heart rate (arg1 5) is sent before the result (arg1 4).
								manager.handler.obtainMessage(118, 5, manager.ekgAverageHeartRate).sendToTarget();
							}
							if (manager.handler != null) {
								manager.handler.obtainMessage(118, 4, 0, manager.ekgResult).sendToTarget();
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
					// The next packet after the end must be a header.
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
			
		    // Outside a reset, notifications on commandCharacteristic are switched off and the
		    // calling thread is blocked for 2 seconds before the counts are handled.
		    if (!resetFlag) { 
			    setCharacteristicNotify(commandCharacteristic, false);
    			try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
		    }
		    
			String time = ((SimpleDateFormat) dateFormatHolder.get()).format(new Date());
					
			// Byte 2 is the packet type; two-byte fields are big-endian, MET and HR are single
			// bytes.
			int totalSteps = ((int) ((buffer[0] & 0xff) << 8) + (int) (buffer[1] & 0xff));
			int MET = ((int) ((buffer[3] & 0xff)));
			int ttlDist = ((int) ((buffer[4] & 0xff) << 8) + (int) (buffer[5] & 0xff));
			int AC = ((int) ((buffer[6] & 0xff) << 8) + (int) (buffer[7] & 0xff));
			int calories = ((int) ((buffer[8] & 0xff) << 8) + (int) (buffer[9] & 0xff));
			int HR =  ((int) ((buffer[10] & 0xff)));
	        // Comes from the preceding 0xac packet; without one, values from an earlier packet or
	        // zero are used.
	        int sc_this_sec  = currentCountValue;
	        
	        // While syncing with limitSleepWindow set, the counts only update the pedSummary and
	        // no messages or callbacks are sent.
	        if (limitSleepWindow && busyStatus == TGBusyStatus.BUSY_STATUS_SYNC) {
	            try {
	                // Update the accumulated values in the pedSummary
	                if (pedSummaryObject == null) {
	                    Log.e("TGBleManager", "PedSummary not initialized skip.");
	                } else {
	                    // High and low counts are passed multiplied by 4; e.g. 15 becomes 60.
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
	                // During a reset the received MET is replaced by four times the sum; e.g. high
	                // 3 and low 2 give 20.
	                MET = (((currentCountHigh) + (currentCountLow)) << 2);	                
	            }
	            
				// Message 123: arg1 0 = time, 1 = distance, 2 = calories, 3 = AC, 4 = steps, 5 =
				// MET, 6 = HR, 7 = this-second count.
				if(handler!=null){
					Message setTimeMsg = handler.obtainMessage(123, 0, 0, time);
					setTimeMsg.sendToTarget();
				}
				if(handler!=null){
					Message setStepsMsg = handler.obtainMessage(123, 4, totalSteps, Integer.valueOf(0));
					setStepsMsg.sendToTarget();
				}
				if(handler!=null){
                    Message setMetMsg = handler.obtainMessage(123, 5, MET, Integer.valueOf(0));
                    setMetMsg.sendToTarget();
                }
				if(handler!=null){
					Message setDistMsg = handler.obtainMessage(123, 1, ttlDist, Integer.valueOf(0));
					setDistMsg.sendToTarget();
				}
				if(handler!=null){
					Message setACMsg = handler.obtainMessage(123, 3, AC, Integer.valueOf(0));
					setACMsg.sendToTarget();
				}
				if(handler!=null){
					Message setSCMsg = handler.obtainMessage(123, 7, sc_this_sec, Integer.valueOf(0));
					setSCMsg.sendToTarget();
				}			
				if(handler!=null){
					Message setCaloMsg = handler.obtainMessage(123, 2, calories, Integer.valueOf(0));
					setCaloMsg.sendToTarget();
				}
				if(handler!=null){
					Message setHRMsg = handler.obtainMessage(123, 6, HR, Integer.valueOf(0));
					setHRMsg.sendToTarget();
				}
				if(callback!=null){					
					callback.currentCount(new Date(), ttlDist, calories, sc_this_sec, AC, totalSteps, MET, HR);
				}
			}
			currentCountReceived = true;
			// During a reset the busy status is left as it is.
			if (!resetFlag) { 
			    busyStatus = TGBusyStatus.BUSY_STATUS_FREE;
			}
		} else if(((int) buffer[2] & 0xff) == 0xac){
		    
		    if (debugLogging) Log.i("TGBleManager", "TGBleManager State: first current count package received");
			
		    // Only stored here; the values are used when the 0xbb packet arrives.
		    currentCountValue = ((int)((buffer[5] & 0xff) << 8) + (int)(buffer[6] & 0xff));			    	          
	        currentCountHigh = ((int)((buffer[9] & 0xff) << 8) + (int)(buffer[10] & 0xff));
	        currentCountLow = ((int)((buffer[7] & 0xff) << 8) + (int)(buffer[8] & 0xff));
	        
	    }
	}	
				
	/**
	 * SimpleDateFormat is not thread safe. Use a ThreadLocal to ensure safety.
	 */
	public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();
		
	/**
	 * Returns true and reports TGBleFailedOperationInProgress (handler message 6 and callback)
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
				Message msg = handler.obtainMessage(6, TGBleManagerCallback.TGBleExceptionEvent.TGBleFailedOperationInProgress);
				msg.sendToTarget();					
			}
			
			if (callback != null) {
				callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBleFailedOperationInProgress.getCode());
			}
			return true;
		}
		
		return false;
	}	
	
}
