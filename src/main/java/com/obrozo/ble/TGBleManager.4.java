package com.obrozo.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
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
import java.util.TimeZone;

@SuppressLint("NewApi")
public class TGBleManager extends Service {
    final static private String TAG = "TGBleManager";
    private final static int SAMPLE_RATE = 512;
    
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    public static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();
    
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;

    Context context;

    Handler handler;

    ArrayList buffer = new ArrayList<>();
    ArrayList recordBuffer = new ArrayList<>(43236);
    boolean busy;

    // Stress output interval (unit: second)
    private static int stressOutputInterval = 30;
    
    private String rawFileName2;
    private String logFileName2;
    private String outputDirectory;

    static String fileNamePrefix;
    static String deviceName;

    static boolean limitSleepWindow = true;
    
    Object algorithmSink = null;
    Object algoTarget = null;
    boolean algoAvailable;
    Method initEkgAnalysisMethod;
    Method algoSetupMethod;
	private Method getSleepVersionMethod;
	private Method getAlgoVersionMethod;
    Method addEkgSampleMethod;
	
    TGBleManagerCallback callback;
    FileOutputStream rawStream;
    FileOutputStream logStream;
    boolean busyFlag;
    static boolean debugLogging;

    boolean dataReceived;
    
    int sampleRate;
    int packetCount;
    
    ConfigProfile configProfile;
    
    static boolean female = false;
    static int age = 0;
    static int height = 0;
    static int weight = 0;    							//weight * 10
    static boolean bandLocation = false;
    
    private Method ekgSetupMethod;
            
    
    static boolean modelNameMatched = false;
    static boolean firmwareVersionMatched = false;
    static int firmwareMatchState = 0;
    static int modelMatchState = 0;
    
    static int firmwareFieldIndex = 0;
    static int modelFieldIndex = 0;
    
    static int firmwareNumber = 0;
    static int modelNumber = 0;      

    private void handleEkgPacket(byte[] packetBytes) {

        packetCount++;
        
        if ( debugLogging ) Log.i(TAG, "Receive RT EKG Packet (UP):" + Arrays.toString(packetBytes));
        // The setup runs only while busyFlag is false. busyFlag is set only after both streams
        // open, so a failed open repeats the setup on the next packet.
        if ( !busyFlag ) {
            /* Get the date */
            byte tzByte = getTimeZoneByte();
            // File names use GMT with a 'Z' marker, independent of the device time zone.
            SimpleDateFormat sdf_s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'Z'");
            sdf_s.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStringS = sdf_s.format(new Date());
            SimpleDateFormat sdf = (SimpleDateFormat)(dateFormatHolder.get());
            String dateString = sdf.format(new Date());
            rawFileName2 = fileNamePrefix + dateStringS + "-RAW.txt";
            logFileName2 = fileNamePrefix + dateStringS + "-LOG.txt";
            
            
            // Uses external storage only when it is mounted for writing, and otherwise the app's
            // files directory.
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
            

            String fileHeader = "# SR: " + sampleRate + "\n" 		+ 
            					"# " + "EKG Real Time Recording, sensor: BMD-101, 256Hz\n" +
            					"# " + "apparent local UTC offset: " + formatUtcOffset(tzByte) + "\n" +
            					"# " + "fHR: n/a \n" + 
            					snLine + "\n";
            
            try {
                // Append mode means a second start in the same second adds to the existing file
                // instead of truncating it.
                rawStream = new FileOutputStream(rawFile, true /* append */);
                logStream = new FileOutputStream(logFile, true /* append */);
                // Writes the file headers only after both streams exist.
                busyFlag = true;                
                
                String rawHeader = "# " + rawFileName2 + "\n" + fileHeader;
                String logHeader = "# " + logFileName2 + "\n" + fileHeader;
                rawStream.write(rawHeader.getBytes());
                logStream.write(logHeader.getBytes());
            } catch (Exception fnfe) {
                fnfe.printStackTrace();
            }
            
            // Message 122 carries the recording step in arg1: 0 is the date string, 1 is the rate
            // in arg2, 2 is the header, and 3 is a sample in arg2.
            if ( handler != null ) {
            	handler.obtainMessage(122, 0, 0, dateString).sendToTarget();
            }
            if ( handler != null ) {
            	handler.obtainMessage(122, 1, 512).sendToTarget();
            }           
            if ( handler != null ) {
                handler.obtainMessage(122, 2, 0, fileHeader).sendToTarget();
            }
            
            if ( callback != null ) {
                callback.ekgStarting(new Date(), SAMPLE_RATE, true, fileHeader);
            }
            // Reflection failures are only printed, so the recording continues without analysis
            // setup.
            if ( algoAvailable ) {
                try {                	
                    // initEkgAnalysisMethod runs before algoSetupMethod, so the subject parameters
                    // apply to the newly started analysis.
                    initEkgAnalysisMethod.invoke(algoTarget, new Date(), SAMPLE_RATE, 2);
                    algoSetupMethod.invoke(algoTarget, age, female, bandLocation);
                    
                    if ( debugLogging ) Log.d(TAG, "HistoryFileName: " + configProfile.algoHistoryFileName);
                    
                   
                	if ( limitSleepWindow ) {
                		if (debugLogging) Log.d(TAG, "prepare for stress");                		
                		
                    	String path = context.getFilesDir().getPath() + "/files/Stress/";
                        File dirStress = new File(path);
                                                
                        File historyFile = new File(path, configProfile.algoHistoryFileName + ".txt");
                        
                        // generate stress path
                        if(!dirStress.exists()){                    
                            // If mkdirs fails, the error is only logged. The stress parameters are
                            // still passed with this path.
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
                        // weight is stored times ten, so weight/10 gives whole units, e.g. 705
                        // becomes 70.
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
        for (int i = 0; i < 20; i = i + 2) {
        	// Each packet holds ten big-endian 16-bit samples in bytes 0-19; the packet must have
        	// at least 20 bytes.
        	ekgSample = packetBytes[i] & 0x00FF;
        	ekgSample = (ekgSample << 8);
        	ekgSample = ekgSample + (packetBytes[i + 1] & 0x00FF);
        	
        	// Converts the unsigned value to two's complement, e.g. bytes 0xFF 0xFE give 65534,
        	// which becomes -2.
        	if ( ekgSample > 0x7fff ) {
        		ekgSample = ekgSample - 0x10000;
        	}
        	
        	if ( handler != null ) {
        		handler.obtainMessage(122, 3, ekgSample, Integer.valueOf(0)).sendToTarget();
            }
            if ( callback != null ) {
                callback.ekgSample(ekgSample);
            }
            
            // The raw file gets one decimal sample per line.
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
        // Flushes once per packet rather than once per sample.
        try {
            rawStream.flush();
            logStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }
    
    // Sleeps in ticks of tickMs (100 ms if 0) until totalMs elapse or data is received
    private boolean waitUnlessAborted(int totalMs, int tickMs) {
        int elapsedMs = 0;
        // Clears the flag first, so data received before this call does not end the wait.
        dataReceived = false;
        
        if ( tickMs == 0 ) {
            tickMs = 100;
        }
        
        // Time is counted in whole ticks. For example, totalMs 250 with tickMs 100 sleeps three
        // times, 300 ms in all. A totalMs of zero or less returns false without sleeping.
        while ( elapsedMs < totalMs && !dataReceived) {
            try {
                Thread.sleep(tickMs);
            } catch (InterruptedException e) {
                // An interrupt is swallowed, and the tick still counts as elapsed.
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
        int[] firmwarePrefix = {78, 101, 117, 114, 111, 83, 107, 121, 44, 32, 73, 110, 99, 46};
        int[] modelPrefix = {83, 101, 97, 66, 105, 114, 100};
        for (int i = 0; i < 20; i++) {
            int ch = packet[i] & 0xff;
            boolean isDigit = ch >= 48 && ch <= 57;
            // States 0-13 match the prefix byte by byte, and a mismatch drops back to 0. State 14
            // waits for the first digit of a field, and state 15 collects digits. Each of the
            // three fields must be at least the required field. State 16 is terminal, whether or
            // not a match was found.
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
                    if (ch == 46) {
                        // Needs firmwareVersion to hold at least three numeric fields. A
                        // non-numeric field makes parseInt throw NumberFormatException.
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
                    // The third field may end with any non-digit byte, not only a dot.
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
            // States 0-6 match the prefix. The alternatives jump to state 10 for a device name
            // starting with "D", or to state 20 when a bare version number starts. State 30 is
            // terminal.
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
                        modelNumber = Character.getNumericValue(packet[i]);
                        modelMatchState = 20;
                    } else {
                        modelMatchState = 0;
                    }
                    break;
                case 7:
                    if (deviceName.startsWith("D") && ch == 68) {
                        modelMatchState = 10;
                    } else if (modelVersion != null && isDigit) {
                        modelNumber = Character.getNumericValue(packet[i]);
                        modelMatchState = 20;
                    }
                    break;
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
                case 20:
                    if (isDigit) {
                        modelNumber = modelNumber * 10 + Character.getNumericValue(packet[i]);
                        break;
                    }
                    if (ch == 46) {
                        // Unlike the firmware check, each model field must equal the required
                        // field exactly. When a field after the first matches, the state moves to
                        // 21 to wait for the next field's first digit.
                        if (modelNumber == Integer.parseInt(modelVersion[modelFieldIndex])) {
                            if (modelFieldIndex < 2) {
                                modelFieldIndex++;
                                modelMatchState++;
                                modelNumber = 0;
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
                        if (modelFieldIndex == 2 && modelNumber == Integer.parseInt(modelVersion[modelFieldIndex])) {
                            modelNameMatched = true;
                            modelMatchState = 30;
                        } else {
                            modelMatchState = 2;
                            modelFieldIndex = 0;
                        }
                        break;
                    }
                    if (modelFieldIndex == 2 && modelNumber == Integer.parseInt(modelVersion[modelFieldIndex])) {
                        modelNameMatched = true;
                        modelMatchState = 30;
                    } else {
                        modelMatchState = 0;
                        modelFieldIndex = 0;
                    }
                    break;
                case 21:
                    if (isDigit) {
                        modelNumber = Character.getNumericValue(packet[i]);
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
        // For example, 12345 has 5 digits, which need 3 bytes.
        int byteCount = (digitCount % 2 == 0) ? digitCount / 2 : (digitCount + 1) / 2;
        byte[] bcd = new byte[byteCount];
        // Fills bytes from the least significant digit up, putting odd-numbered digits in the high
        // nibble. For 12345 this gives 45 23 01.
        for (int d = 0; d < digitCount; d++) {
            byte digit = (byte) (value % 10L);
            if (d % 2 == 0) {
                bcd[d / 2] = digit;
            } else {
                bcd[d / 2] = (byte) ((byte) (digit << 4) | bcd[d / 2]);
            }
            value /= 10L;
        }
        // Reversing puts the most significant byte first, so 12345 becomes 01 23 45.
        for (int j = 0; j < byteCount / 2; j++) {
            byte tmp = bcd[j];
            bcd[j] = bcd[byteCount - j - 1];
            bcd[byteCount - j - 1] = tmp;
        }
        return bcd;
    }

    // Splits "x.y.z-suffix" into its dotted number fields
    static String[] splitVersion(TGBleManager manager, String version) {
        // For example, "1.2.3-beta" gives ["1","2","3"]. Without a dash, the whole string is
        // split.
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
        // True only for a sign-extended negative byte. An int from 128 to 255 takes the positive
        // branch.
        if ( (offset & ~0x7F) == -128 ) {
            // When bit 7 is set, the 5-bit hour is read as two's complement. For example, 0xF8
            // gives hours 30 | 0xFFFFFFE0 = -2 and minutes 0, so the result is "-0200".
            return String.format("%03d%02d", h | 0xFFFFFFE0, m);
        } else {
            // For example, 0x0A gives hours 2 and minutes 2*15 = 30, so the result is "+0230".
            return String.format("+%02d%02d", h, m);
        }
    }
    
    
    
    // Write the specified characteristic
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Without an adapter and a GATT connection the write is skipped, and only a warning is
        // logged.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
           Log.w(TAG, "WriteCharteristic: BluetoothAdapter not initialized");
           return;
        }
 
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    
}
