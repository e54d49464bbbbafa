/*
 * Runs raw ECG samples through the NativeECG library and reports each derived result to a
 * TGLibEKGcallback as a message code and value, each followed by a matching timestamp message. The
 * int constructor and the setters fix defaults and limits, initEkgAnalysis resets the native state
 * and the clock, and then requestEkgAnalysis (whole blocks) or requestEkgAnalysis_s (single
 * samples) feed processSample once a settling period has passed. processSample reads RR interval,
 * heart rate, HRV, mood, heart level and training zone, and robust heart rate, mostly on R-peak
 * samples. Heart age and stress are each computed once per arming call and keep their history in
 * text files. A separate sleep sequence collects timed phases and hands them to the native sleep
 * analysis.
 */
package com.obrozo.algorithm;

import android.os.Environment;
import android.util.Log;

import com.obrozo.thinkgear.HeartFitnessLevel;
import com.obrozo.thinkgear.HeartRateAcceleration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TGLibEKG{
	
	
	/**
	 * Phase Definition<br>
	 * - PHASE_UNKNOWN: Not Stable Detection (Unknown)<br>
	 * - PHASE_RESTLESS: Awake or Restless<br>
	 * - PHASE_LIGHT: Light Sleep<br>
	 * - PHASE_DEEP: Deep Sleep<br>
	 * - PHASE_WALK_AFTER_ONSET: Awake after First Deep Sleep<br>
	 */
    public static final int	PHASE_UNKNOWN = 0;      /**< Not Stable Detection (Unknown) */
    public static final int	PHASE_RESTLESS = 1;     /**< Restless Phase (in Sleep) */
    public static final int	PHASE_LIGHT = 2;        /**< Light Sleep Phase */
    public static final int	PHASE_DEEP = 3;         /**< Deep Sleep Phase */
    public static final int	PHASE_WALK_AFTER_ONSET = 4; /**< Awake after First Deep Sleep */
	
	
	
	/**
	 * Every value message is sent together with its _TS partner, which carries new Date(baseTime).
	 * A listener can therefore pair each value with the one-second block it was produced in.
	 */
	public static final int 	MSG_SMOOTHED_WAVE = 201;
	public static final int 	MSG_EKG_RRINT = 203;
	public static final int 	MSG_EKG_RRINT_TS =204;
	public static final int 	MSG_CARDIOZONE_HEARTRATE = 205;
	public static final int 	MSG_CARDIOZONE_HEARTRATE_TS = 206;
	public static final int 	MSG_CARDIOZONE_HRV = 207;
	public static final int 	MSG_CARDIOZONE_HRV_TS = 208;
    public static final int 	MSG_MOOD_METER = 209;
    public static final int 	MSG_MOOD_METER_TS = 210;
    public static final int 	MSG_TRAINING_ZONE = 211;
    public static final int 	MSG_TRAINING_ZONE_TS = 212;
    public static final int 	MSG_HEART_LEVEL = 213;
    public static final int 	MSG_HEART_LEVEL_TS = 214;
    public static final int 	MSG_STRESS = 225;
    public static final int 	MSG_STRESS_TS = 226;
    public static final int 	MSG_HEART_AGE = 227;
    public static final int 	MSG_HEART_AGE_TS = 228;
    public static final int 	MSG_HEART_RATE_ROBUST = 229;
    public static final int 	MSG_HEART_RATE_ROBUST_TS = 230;
    
    private int stressMode;
    /**
     * These are kept only after the 1 to 300 range checks in setStressParameters and are then
     * forwarded to tgECGSetStressParam.
     */
    private int stressWindowStart, stressWindowEnd;

    /**
     * Allocated by setStressParameters as 256 doubles, read as 16 rows of 16. The row whose first
     * value is n sits at offset (n-1)*16, and the array is loaded from and written back to
     * stressFile.
     */
    private double[] stressData;
    
	private int initParam;
	private int blockSize;
	/**
	 * Milliseconds since the epoch, stamped on every result. initEkgAnalysis sets it, and it moves
	 * forward by exactly 1000 per completed block, so all samples in one block share the same
	 * timestamp.
	 */
	private long baseTime;
	private int sampleCount;
	/**
	 * Samples still to skip before processing starts. Block mode subtracts blockSize per block,
	 * and sample mode subtracts one per sample.
	 */
	private int settlingSamples;
	/**
	 * Any new RR interval below 250 is replaced by this value. initEkgAnalysis seeds it with 250,
	 * so a short first interval is reported as 250.
	 */
	private int lastRrInterval;
	private int hrvResult;
	private int stressValue = 0;
	private boolean stressSaveEnabled = true;
	
	private int signalQuality = 0;
	private int signalQualityThreshold = 3;
	
	private int heartRateRobust = 0;
	
	/**
	 * Because this is constant true, the int constructor always sets invertSignal to true, and
	 * only setUserProfile can turn it off.
	 */
	public static final boolean seabird = true;
	
	private HeartLevel heartLevel;
	private int moodMinRriCount;
	private int moodInterval;
	private int moodOutputPoint;
	private int hrvOutputInterval;
	private boolean invertSignal;
	
	private int profileAge;
	private boolean profileFemale;
	private String profileGender;
	
	
	/*** Sleep Analysis Variable ***/
	private Date sleepStart, sleepEnd;
	private boolean sleepReady;
	/**
	 * These two lists run in parallel, with index i pairing a Date with its phase. They stay null
	 * until sleepInitAnalysis, and sleepAddData drops data while they are null.
	 */
	private List sleepTimes =null;
	private List sleepPhases =null;
	
	private int userAge;
	private int heartAge = 0;
	private File heartAgeFile = null;
	private FileReader heartAgeReader = null;
	private FileWriter heartAgeWriter =null;
	private BufferedWriter heartAgeBufWriter =null;
	private BufferedReader heartAgeBufReader =null;
	private PrintWriter heartAgePrinter =null;
	private String heartAgeFileName = "";
	private String heartAgeDir = "";
	/**
	 * These hold the string fields parsed from the heart age file. computeHeartAge fills them from
	 * the whole file on every run and clears them at the end.
	 */
	private ArrayList hrvRecords = new ArrayList();
	private ArrayList hrRecords = new ArrayList();
	private int heartAgeOutputPoint = 30;
	private int heartAgeRecordCount = 0;
	/**
	 * setHeartAgeParameters sets this flag once it has a data file. processSample clears it right
	 * after heart age has been computed once, and resetEkgAnalysis also clears it.
	 */
	private boolean heartAgeEnabled = false;
	private int maxHeartAgeRecords = 15;

	private File stressFile = null;
	private FileReader stressReader = null;
	private FileWriter stressWriter =null;
	private BufferedWriter stressBufWriter =null;
	private BufferedReader stressBufReader =null;
	private PrintWriter stressPrinter =null;
	private String stressFileName = "";
	/**
	 * The value 16 is used both as the required number of lines in the stress file and as the
	 * required number of values on each line.
	 */
	private int stressColumns = 16;
	
	private int stressOutputInterval = 30;
	/**
	 * A successful setStressParameters sets this flag, and it is cleared once stress has been
	 * output. Stress is therefore computed and saved at most once per setStressParameters call.
	 */
	private boolean stressPending = false;
	
	public TGLibEKG () {
		// Only logs a warning. None of the defaults set by TGLibEKG(int) are applied here.
		Log.w("TGLibEKG","request invalid library.");
	}
		
	public TGLibEKG(int param) {
		// A non-positive argument falls back to 50. initEkgAnalysis passes initParam to tgECGInit.
		if (param <= 0)
			initParam = 50;
		else 
			initParam = param;
		
		blockSize = 512;
		HeartRateAcceleration hAccel = new HeartRateAcceleration();
		HeartFitnessLevel hFit = new HeartFitnessLevel();
		heartLevel = new HeartLevel();
		
		// Mood is first computed once 14 RR intervals exist. It is output from the 30th interval
		// on, then at every 4th interval after that.
		moodMinRriCount = 14;  moodInterval = 4; moodOutputPoint = 30;
		hrvOutputInterval = 30;
		// the input signal is inverted by default
		if (seabird)
			invertSignal = true;
		else
			invertSignal = false;
		
		profileAge = 30;
		profileFemale = true;
		profileGender = "Female";
		
	}
	
	/**
	 * Reads every line of stressFile into stressData. The data is accepted only if the file has
	 * exactly 16 lines of 16 comma-separated numbers whose row numbers are consistent; in every
	 * other case stressData ends up all zeros. setStressParameters must have allocated stressData
	 * and set stressFile before this runs.
	 */
	private void loadStressData(){
		
		List<String> records = new ArrayList();
		String newline;
		try{
			stressReader = new FileReader(stressFile);
			stressBufReader = new BufferedReader(stressReader);
			int index = 0;
			
			try {
				while((newline = stressBufReader.readLine()) != null){
					records.add(newline);
					index++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("TGLibEKG", "get stress imported data size: "+index);
			// For example, a file with 15 lines goes straight to the else branch and zero-fills
			// the array.
			if (index == stressColumns){
				int bankIndex; int row; int i; String cols[]; int n, k = 0;
				
				bankIndex = stressColumns;
				for(row=0; row<index; row++){
					cols = records.get(row).split(",");
				    n = cols.length;
				    // A row with the wrong number of values zeros the whole array, including rows
				    // already parsed, and stops the loop.
				    if (n != stressColumns){
				    	Arrays.fill(stressData,0.0);
				    	break;
				    }
				    for(i=0; i<n; i++){
						stressData[k] = Double.parseDouble(cols[i]);
					    k++;	
				    }
			   }
				// The first value of each row is its row number. Rows whose number is nonzero must
				// count up by one from the row before, so firsts 1,2,3,0,… pass because zero rows
				// are skipped, while 1,2,4 fails at the third row. A first value of 0 clears
				// everything, and any other first value leaves the parsed data unchecked.
				if (stressData[0] == 1 ){
					// check data consistent
						for (i=1; i<stressColumns; i++){
							if ((stressData[i<<4] != 0) &&(stressData[(i<<4)]-stressData[((i-1)<<4)] != 1)){
								Log.w("TGLibEKG", "Stress - corrupted data, fill all 0");
								Arrays.fill(stressData,0.0);
								break;
							}
						}
				}					

				else if (stressData[0] == 0 ){
					Arrays.fill(stressData,0.0);
				}
			  }
			
			else{ 
				Arrays.fill(stressData,0.0);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (stressBufReader != null){
			try {
				stressBufReader.close();
				stressReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs only while heartAgeEnabled is set. It rereads the whole heart age file, keeps at most
	 * the last maxHeartAgeRecords lines, passes them with userAge to the native heart age routine,
	 * and reports the result. userAge holds whichever value setHeartAgeParameters or
	 * setStressParameters stored last.
	 */
	private void computeHeartAge(TGLibEKGcallback callback){
		
		String newline;
		if(heartAgeEnabled){

			try {
				Log.i("TGLibEKG","file exists, load heart age data");
				heartAgeReader = new FileReader(heartAgeFile);
				
				heartAgeBufReader = new BufferedReader(heartAgeReader);
				try {
					while((newline = heartAgeBufReader.readLine()) != null){
						// A line has the form written by appendHeartAgeRecord: stamp-hrv,n. The
						// text between the first '-' and the first ',' becomes the HRV, and
						// everything after the comma becomes the second value.
						int i1 = newline.indexOf("-");
						int i2 = newline.indexOf(",");
						hrvRecords.add(newline.substring(i1+1,i2));
						hrRecords.add(newline.substring(i2+1));
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.w("TGLibEKG", "get heart age imported number of hrv: "+hrvRecords.size());
			if (heartAgeBufReader != null){
				try {
					heartAgeBufReader.close();
					heartAgeReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The record count is min(number of lines, maxHeartAgeRecords). For example, 20 lines
			// with a maximum of 15 gives 15.
			if (hrvRecords.size() > maxHeartAgeRecords)
				heartAgeRecordCount = maxHeartAgeRecords;
			else
				heartAgeRecordCount = hrvRecords.size();
			
			int[] hrv = new int[heartAgeRecordCount];
			int[] hr = new int[heartAgeRecordCount];
			// This copies the newest records into arrays starting at 0. With 20 lines and a count
			// of 15, i runs from 5 to 19 and the array index 15+(i-20) runs from 0 to 14.
			for (int i=hrvRecords.size()-heartAgeRecordCount; i<hrvRecords.size(); i++){
				hrv[heartAgeRecordCount + (i-hrvRecords.size())] = Integer.parseInt((String) hrvRecords.get(i));	
				hr[heartAgeRecordCount + (i-hrvRecords.size())] = Integer.parseInt((String) hrRecords.get(i));
			}
			heartAge = NativeECG.tgECGComputeHeartAge(userAge, heartAgeRecordCount, hrv, hr);
			if (callback != null) {
				callback.dataReceived(MSG_HEART_AGE, heartAge);
				callback.dataReceived(MSG_HEART_AGE_TS, new Date(baseTime));
			}
			
			// clear memory
			hrvRecords.clear();
			hrRecords.clear();
		}
	}
		
	/**
	 * Handles one sample. It pushes the sample into the native filter, then asks the native side
	 * for each result and emits whatever is ready. Callers have already rejected a null callback,
	 * and the smoothed-wave and heart-level messages use it without checking.
	 */
	private void processSample(short sample, TGLibEKGcallback callback){
		
		// add sample to Algo
		NativeECG.tgECGAddSample(invertSignal ? (short) (-sample) : sample);
		callback.dataReceived(MSG_SMOOTHED_WAVE, NativeECG.tgECGGetSmoothedRaw());
		
		// RR Interval
		int newRRI = NativeECG.tgECGGetRRint();
		// A negative value means no new RR interval ended on this sample.
		boolean rriValid = newRRI < 0 ? false : true;
		if (rriValid) {
			// For example, an interval of 180 after an accepted 800 is reported as 800 again, and
			// lastRrInterval stays 800.
			if (newRRI < 250)
				newRRI = lastRrInterval;
			lastRrInterval = newRRI;	            		 
			if (callback != null) {
				callback.dataReceived(MSG_EKG_RRINT, lastRrInterval);
				callback.dataReceived(MSG_EKG_RRINT_TS, new Date(baseTime));
	        	}
            
		 }
		
		// Heart Rate, returns -1 if cannot compute
        int heartRate = NativeECG.tgECGGetHeartRate();
        // This check does not wait for an R peak, so heart rate is sent on every sample where the
        // native side has a rate, up to 512 pairs per block.
        if (heartRate >= 0)
	       	 if (callback != null) {
	        		callback.dataReceived(MSG_CARDIOZONE_HEARTRATE, heartRate);
	        		callback.dataReceived(MSG_CARDIOZONE_HEARTRATE_TS, new Date(baseTime));
	        	}

       
        int currHRV = -1;
		// HRV is produced only on the R-peak sample where the total interval count is a positive
		// multiple of hrvOutputInterval. With the default of 30, that means 30, 60, 90 and so on.
		if (NativeECG.tgECGIsRPeak() == 1 && 
    		NativeECG.tgECGGetTotalRriCount() > 0 &&
    		(NativeECG.tgECGGetTotalRriCount() % hrvOutputInterval) == 0) {
    			currHRV = NativeECG.tgECGComputeHRVNow();  
   	 	}
    			
    			 if (currHRV >= 0) {
    	        	if (callback != null) {
    	        		callback.dataReceived(MSG_CARDIOZONE_HRV, currHRV);
    	        		callback.dataReceived(MSG_CARDIOZONE_HRV_TS, new Date(baseTime));
    	        	}
    	         }	 
		
         
         // mood meter
 		if (NativeECG.tgECGIsRPeak() == 1) {
         	if (NativeECG.tgECGGetTotalRriCount() >= moodMinRriCount) {
	         	 int mood = NativeECG.tgECGComputeMoodNow();
	        	// Mood is computed on every R peak from the 14th interval on, but it is only sent
	        	// when the count minus moodOutputPoint is zero or a multiple of 4. With a point of
	        	// 30, it is sent at 30, 34, 38 and so on.
	        	if (NativeECG.tgECGGetTotalRriCount() - moodOutputPoint >= 0 && 
		        		(NativeECG.tgECGGetTotalRriCount()-moodOutputPoint)%moodInterval == 0 ) {
		        	 if (callback != null) {
		        		callback.dataReceived(MSG_MOOD_METER, mood);
		        		callback.dataReceived(MSG_MOOD_METER_TS, new Date(baseTime));
		        	}
		        }
	        }
         }
         
    	// Training Zone
        if (profileAge > 0 && heartRate >= 0) {
    		int level = heartLevel.calculateHeartLevel(profileAge, profileGender, heartRate);
    		
    		callback.dataReceived(MSG_HEART_LEVEL, level);
    		callback.dataReceived(MSG_HEART_LEVEL_TS, new Date(baseTime));
    		
    		if (level >= 0) {
    			int tzone = heartLevel.calculateTrainingZone(level);
    			callback.dataReceived(MSG_TRAINING_ZONE, tzone);
    			callback.dataReceived(MSG_TRAINING_ZONE_TS, new Date(baseTime));
    		}
        }
        
       // Heart age: record the HRV once the output point is reached, then compute heart age
       if (NativeECG.tgECGIsRPeak() == 1 && 
      		NativeECG.tgECGGetTotalRriCount() > 0 &&
      		NativeECG.tgECGGetTotalRriCount() == heartAgeOutputPoint && heartAgeEnabled){
         		
          	int ha_hrv = NativeECG.tgECGComputeHRVNow();
          	Log.i("TGLibEKG", "R-PEAK-C: ha_hrv - "+ha_hrv);
			// The new record is appended before computeHeartAge rereads the file, so the current
			// reading is always one of the records used.
			SimpleDateFormat heartFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ssZZZZZ");
			heartFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			appendHeartAgeRecord(String.format("%s-%d,%d", heartFormat.format(new Date()), ha_hrv, heartAgeOutputPoint));
        		// compute heart age
      		computeHeartAge(callback);
      		
      		heartAgeEnabled=false;
          }
        
      //Compute Stress
        if (NativeECG.tgECGIsRPeak() == 1 && 
           		 NativeECG.tgECGGetTotalRriCount() > 0 &&
           		 (NativeECG.tgECGGetTotalRriCount() % stressOutputInterval) == 0 &&
           		 stressPending) {        		
        
        	stressValue = NativeECG.tgECGComputeStressNow();  
			Log.i("TGLibEKG","R-PEAK-C: Stress - "+stressValue);

        	if (callback != null) {
        		callback.dataReceived(MSG_STRESS, stressValue);
        		callback.dataReceived(MSG_STRESS_TS, new Date(baseTime));
        	}
        	// stressSaveEnabled is false when setStressParameters found no existing file or after
        	// resetStress. In that case the file is not written.
        	if (stressSaveEnabled){
        		double[] stress_temp = NativeECG.tgECGStressExportData();
        		saveStressData(stress_temp);
        	}
        	
        	stressPending = false;
        }

        // Robust HR

        	if (NativeECG.tgECGIsRPeak() == 1){
        		heartRateRobust = NativeECG.tgECGGetHRRobust();
        		if (callback != null) {
	        		callback.dataReceived(MSG_HEART_RATE_ROBUST, heartRateRobust);
	        		callback.dataReceived(MSG_HEART_RATE_ROBUST_TS, new Date(baseTime));
	        	}
        	}

	}
	
	/**
	 * Merges a 16-value native export into stressData and rewrites the whole stress file.
	 * stress_temp[0] is the row number. For example, a value of 3 gives an offset of (3-1)<<4 =
	 * 32, fills indices 32 to 47, and zeros 48 to 255 because the value is below 16.
	 */
	private void saveStressData(double[] stress_temp){
		
		if (stress_temp[0] < 17 && stress_temp[0] > 0){
			int offset = (((int) stress_temp[0])-1)<<4;
			for (int i=0; i<16; i++){
				stressData[i+offset] = stress_temp[i];
			}
			if (stress_temp[0] < 16)
				for (int i=offset+16; i<stressData.length; i++)
					stressData[i] = 0.0;

		}
		// write file
		try {
			stressWriter = new FileWriter(stressFile,false);
			stressBufWriter = new BufferedWriter(stressWriter);
		
			stressPrinter = new PrintWriter(stressBufWriter);
			// Each value is followed by a comma, and a line break follows every 16th value except
			// the last. Every line ends with a comma, and String.split drops the trailing empty
			// field, so loadStressData still sees 16 values per line.
			for (int i=1; i<=stressData.length;i++){
				stressPrinter.print(new StringBuilder().append(stressData[i-1]).append(",").toString());
				if (i%16==0 && i != stressData.length){
					stressPrinter.println();
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		if (stressPrinter != null){
			stressPrinter.flush();
			stressPrinter.close();
			try {
				stressBufWriter.close();
				stressWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}
	
	}
		
	/**
	 * Appends one line to heartAgeFile, opening it in append mode so earlier records are kept. It
	 * writes nothing when heartAgeFile is null, and it returns true in all cases.
	 */
	private boolean appendHeartAgeRecord(String newrecord){
		
		if(heartAgeFile !=null ){
			try {
				heartAgeWriter = new FileWriter(heartAgeFile,true);
				heartAgeBufWriter =  new BufferedWriter(heartAgeWriter);
			
				heartAgePrinter = new PrintWriter(heartAgeBufWriter);
				heartAgePrinter.println(newrecord);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		if (heartAgePrinter != null){
			heartAgePrinter.flush();
			heartAgePrinter.close();
			try {
				heartAgeBufWriter.close();
				heartAgeWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return true;
	}
	
	/**
	 * Compute HRV instantly, but still depend on how many RRIs have been collected so far.<br>
	 * @return -1 if cannot compute due to the length of RRIs < 30, otherwise the current HRV value.
	 */
	public int computeHRVNow() {
		// The 30-interval minimum is fixed here and does not follow hrvOutputInterval.
		if (NativeECG.tgECGGetTotalRriCount() >= 30)
			hrvResult = NativeECG.tgECGComputeHRVNow();
		else
			hrvResult = -1;
		return hrvResult;
	}
	
	/**
	 * Get algorithm version
	 * @return algorithm version in string
	 */
	public String getAlgoVersion() {
		String version = NativeECG.tgECGGetAlgoVersion();
		int i;
		// Everything from the first "test" onward is cut off. For example, "2.1.0test3" becomes
		// "2.1.0".
		if ((i= version.indexOf("test")) != -1){
			 version = version.substring(0,version.indexOf("test"));
		}

		return version;
	}
	
	/**
	 * Get an average signal quality before this call
	 * @return Average of Signal quality.
	 */
	public double getOverallSignalQuality() {
		return NativeECG.tgECGGetSignalQualitySoFar();
	}

    /**
     * Get product ID.
     * @return always "SeaBIRD"
     */	
	public String getProductID() {
		return "SeaBIRD";
	}
	
	/**
	 * Get current signal quality.
	 * @return Current signal quality.
	 */
	public int getSignalQuality() {
		// The value is cached in signalQuality as well as returned.
		signalQuality = NativeECG.tgECGGetSignalQuality();
		return signalQuality;
	}
	
	/**
	 * Get Sleep Algorithm Version
	 * @return Sleep algorithm version in string
	 */
	public String getSleepVersion() {
		byte[] ver = NativeECG.tgECGGetSleepVersion();
		// The first three bytes are joined as decimals with no separator. For example, {1,4,2}
		// gives "142".
		return String.format("%d%d%d", ver[0], ver[1], ver[2]);
	}
	
	/**
	 * Get ONLY EKG algorithm version. For TGLib/MDSK version, see {@link #getAlgoVersion} 
	 * 
	 * @return 8-bit version ID.
	 */	
	public int getVersion() {
		return 0x88;
	}
	
	public boolean initEkgAnalysis(Date baseTime) {
		return initEkgAnalysis(baseTime, 512, 2);
	}
	
	public boolean initEkgAnalysis(Date baseTime, int blockSize) {
		return initEkgAnalysis(baseTime, blockSize, 2);
	}
	
	// returns false if blockSize is neither 256 nor 512.
	// settlingTime should be from 0 to 5 (0 = no skip)
	public boolean initEkgAnalysis(Date baseTime, int blockSize, int settlingTime) {
		// Returns true only when the requested blockSize was accepted. A request of 384 is run as
		// 512 and returns false, but the native state is still reinitialised. The settling samples
		// are the settlingTime in seconds times the block size, so 2 with 512 gives 1024, which
		// skips the first two blocks.
		boolean result = false;
		if  (blockSize == 256 || blockSize == 512)
			this.blockSize = blockSize;
		else // defaults to 512
			this.blockSize = 512;
		this.baseTime = baseTime.getTime();
		sampleCount = 0;
		lastRrInterval = 250;
		
		if (settlingTime < 0 || settlingTime > 5){
			this.settlingSamples = 2 * this.blockSize;	// default settling time is 2 seconds
			Log.i("TGLibEKG", "initEkgAnalysis: out of rnage settling time, override with 2 seconds");
		}
		else
			this.settlingSamples = settlingTime * this.blockSize;
		
		// Each call resets the native analysis with initParam, so all RR counts and trigger points
		// start again from zero.
		NativeECG.tgECGInit(initParam);
		
		if (this.blockSize == blockSize)
			result = true;

		return result;
	}
	
	// returns false only if the callback is missing.
	public boolean requestEkgAnalysis(short[] waveData, TGLibEKGcallback callback) {
		boolean result = false;
		if (callback == null)
			Log.e("TGLibEKG", "EKG analysis: invalid callback");
		else {
			if (waveData.length == blockSize) {
				if (settlingSamples <= 0) { // no settling time
					for (int i = 0; i < waveData.length; i++) {
						if (blockSize == 256) {
							// PseudoUpsampling: double the waveData for 256 samples/block
							processSample(waveData[i], callback);
						}
						
						processSample(waveData[i], callback);
					}
				}
				else 
					settlingSamples -= blockSize;

				Log.i("TGLibEKG", "requestEkgAnalysis:block mode");
			// One block is one second, which the 256 and 512 sizes both assume through the
			// doubling above.
			baseTime += 1000; // add 1 second
			
			}
			else
				Log.w("TGLibEKG", "requestEkgAnalysis: WRONG BLOCK SIZE: " + String.valueOf(waveData.length));
			result = true;
		}
		
		return result;
	}
	
	// sample based
	public boolean requestEkgAnalysis_s(short s, TGLibEKGcallback callback) {
		boolean result = false;
		if (callback == null)
			Log.e("TGLibEKG", "EKG analysis: invalid callback");
		else {
			// In sample mode, settling is counted down one sample at a time rather than in whole
			// blocks.
			if (settlingSamples <= 0) {
				if (blockSize == 256) {
					// PseudoUpsampling: double the waveData for 256 samples/block
					processSample(s, callback);
				}
				
				processSample(s, callback);
				
			}
			else
				settlingSamples--;
			
			// Samples count toward the block clock even while settling, so baseTime keeps moving
			// in step with the input.
			sampleCount++;
			if (sampleCount >= blockSize) {	// block reached
				sampleCount = 0;
				baseTime += 1000; // add 1 second
			}
			result = true;
		}
		
		return result;
	}
	

    /**
     * Reset of current EKG analysis
     */	
	public void resetEkgAnalysis() {
		 // Reinitialises the native side with 100 rather than initParam. It also puts the listed
		 // trigger settings back to their defaults and disarms heart age and stress. baseTime,
		 // settlingSamples, the user profile and the file paths are left as they are.
		 NativeECG.tgECGInit(100);
		 hrvOutputInterval = 30;
		 moodOutputPoint = 30;
		 maxHeartAgeRecords = 15;
		 heartAgeOutputPoint = 30;
		 heartAgeEnabled = false;
		 stressPending = false;
		 stressOutputInterval = 30;
	}

	/**
	 * reset Stress analysis 
	 */
	public void resetStress(){
		// Only the Java-side flags change here. Saving stays off until a later setStressParameters
		// finds an existing file.
		stressPending = false;
		stressSaveEnabled = false;
	}
	
    /**
     * Set HRV analysis output interval
     * @param RRIsec Number of RR intervals between HRV outputs. From 30 to 250, otherwise 30.
     */
	public void setHRVOutputInterval(int RRIsec){
		if (RRIsec < 30 || RRIsec > 250)
			hrvOutputInterval = 30;
		else
			hrvOutputInterval = RRIsec;
	}
	
    /**
     * Set Heart Age output point
     * @param HeartAgeData RR interval count at which heart age is computed. From 30 to 512, otherwise 30.
     */
	public void setHeartAgeOutputPoint(int HeartAgeData){
		// The value is compared for equality with the total RR count, so it has to be set before
		// the count passes it.
		if (HeartAgeData < 30 || HeartAgeData > 512)
			heartAgeOutputPoint = 30;
		else
			heartAgeOutputPoint = HeartAgeData;
	}
	
    /**
     * Set Heart Age parameters<br>
     * - Heart Age is computed once the heart age output point is reached on an R peak,
     * using the records kept in the data file.<br>
     * @param DataFileName Heart Age data file name; ".txt" is appended.
     * @param UserAge Possible range is 16 to 90.
     * @param DataFilePath If empty, the file is kept in the HeartAge folder on external storage.
     */
	public void setHeartAgeParameters(String DataFileName, int UserAge, String DataFilePath){

		// Ignored while heart age is already armed or when the age is outside 16 to 90. An empty
		// name changes nothing. An empty path uses a default folder on mounted external storage,
		// and an empty path with unmounted storage leaves heartAgeFile null, so heart age stays
		// off.
		if (!heartAgeEnabled && UserAge >= 16 && UserAge <= 90){
			userAge = UserAge;
			
			if (!"".equals(DataFileName)){
				heartAgeFileName = new StringBuilder(String.valueOf(DataFileName)).append(".txt").toString();
				heartAgeFile = null;
			
				if ("".equals(DataFilePath) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					// The folder and an empty file are created if missing. This way the first
					// reread in computeHeartAge finds a file.
					heartAgeDir = Environment.getExternalStorageDirectory() + "/Android/data/com.obrozo.thinkgear/files" + "/" + "HeartAge";
					File sdCardDir = new File(heartAgeDir);
					if (!sdCardDir.exists()){
						if (sdCardDir.mkdirs()){
							Log.i("TGLibEKG", "HeartAge record directory created successfully!");
						}
					}
					heartAgeFile = new File(sdCardDir, heartAgeFileName);
							
					if (!heartAgeFile.exists()){
						Log.w("TGLibEKG",  new StringBuilder(heartAgeFileName).append(" does not exit, need create!").toString());
						try {
							heartAgeFile.createNewFile();
							Log.i("TGLibEKG", "create new file: "+heartAgeFileName);
						}catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else if (!"".equals(DataFilePath)){
					// A given path is used as is. FileWriter creates the file on the first append
					// if its folder exists.
					heartAgeDir = DataFilePath;
					heartAgeFile = new File(DataFilePath, heartAgeFileName);
				}
			
				// Heart age is armed only when a data file has been set.
				if (heartAgeFile != null)
					heartAgeEnabled =true;
			}
			
		}
	}

    /**
     * Set max Heart Age records amount.
     * @param num Default is 15 recores maximum.
     */
	public void setHeartAgeRecordNumber(int num){
		// Any non-positive count falls back to 15.
		if (num > 0){
			maxHeartAgeRecords = num;
		}
		else
			maxHeartAgeRecords = 15;		
	}
	
    /**
     * Set Mood Meter output start point.
     * @param MoodMinite RR interval count after which mood is output. From 30 to 250, otherwise 30.
     */
	public void setModdOutputPoint(int MoodMinite){
		// Only the start point can be set here. The step of 4 intervals stays fixed.
		if (MoodMinite < 30 || MoodMinite > 250)
			moodOutputPoint = 30;
		else
			moodOutputPoint = MoodMinite;
	}
	
    /**
     * Change the criteria of good signal used by the R peak detection.
     * @param threshold From 1 to 5, otherwise 3.
     */
	public void setSignalQualityThreshold(int threshold){
		// Out-of-range values are replaced before being stored and forwarded, so the native
		// threshold is always between 1 and 5.
		if (threshold <= 0 || threshold > 5)
			threshold = 3;
		signalQualityThreshold = threshold;
		NativeECG.tgECGSetSignalQualityThreshold(signalQualityThreshold);
	}
	
	/*
	 * Set Stress output point
	 * @param interval Number of RR intervals. Range: 30~512, default is 30
	 */
	public void setStressOutputInterval(int interval){
		if (interval < 30 || interval > 512)
			stressOutputInterval = 30;
		else
			stressOutputInterval = interval;
				
	}

	/*
	 * Set Stress parameters
	 * stressName -> stress data file name; ".txt" is appended
	 * mode -> stress mode flag
	 * age -> User age, 16~90
	 * start -> 1~300
	 * end -> 1~300
	 * stressPath -> directory of the stress data file
	 * returns 0 on success, -1 if already set, -2 empty name, -3 bad age,
	 * -4 bad start, -5 bad end, -6 empty path
	 */
	public int setStressParameters(String stressName, boolean mode, int age, int start, int end, String stressPath){

   		    // Checks run in the order age, start, end, name, path, and the first failure decides
   		    // the code. stressMode, userAge and any window bounds that passed are stored even when
   		    // a later check fails, but only full success reaches the native side and sets
   		    // stressPending.
   		    int result = 0;
   		    if (stressPending){
   		    	Log.i("TGLibEKG","Set Stress duplicated");
   		    	result = -1;
   		    }
   		    else{
			   
   		         if (mode)
   			       stressMode = 1;
   		         else
   			       stressMode = 0;
           
   		         if (age >= 16 && age <= 90) {
   			        userAge = age;
   		          if (start > 0 && start <= 300) {
   			        stressWindowStart = start;
   		           if (end > 0 && end <= 300) {
   			        stressWindowEnd = end;
	        
	        // check file			        
   		            if (!stressName.isEmpty()) {
   		        	 stressFileName = new StringBuilder(stressName).append(".txt").toString();
   		         // load data file
   		             if (stressPath.isEmpty()){
   					result = -6;
   				     }
   		             else {
   				
   					// A fresh zeroed 16×16 history is made on every call before any file is read.
   					stressData = new double[256];
   					File sDir = new File(stressPath);	
   					stressFile = new File(sDir, stressFileName);
   					Log.i("TGLibEKG","Stress name: "+stressFileName);
           	
   		        	 // When the file is missing, the history stays zero and saving is turned off,
   		        	 // so no stress file is created in this session.
   		        	 if (!sDir.exists() || !stressFile.exists()) { 	// check file exist
   		        		 Log.w("TGLibEKG","No such a file, fill all 0");
   		        		 Arrays.fill(stressData,0.0);
   		        		 stressSaveEnabled = false;
   		        	 }
   		        	 else { 
   		        		 Log.w("TGLibEKG","File exsits, load data");
   		        		 stressSaveEnabled = true;
   		        		 loadStressData();
   		        	 }	        
       				
   		        	 // The parameters and history have to reach the native side before its stress
   		        	 // state is reset and before processSample is allowed to compute stress
   		        	 // through stressPending.
   		        	 NativeECG.tgECGSetStressParam(stressMode, userAge, stressWindowStart, stressWindowEnd, stressData);
   		        	 NativeECG.tgECGResetStress();
   		        	 stressPending = true;
   		        	 Log.i("TGLibEKG","Set Stress succeed");
   				     }
   		            }
   		            else
   		        	 result = -2;
   		           }
   		           else
   		        	 result = -5;
   		          }
   		          else
   		        	 result = -4;
   		         }
   		         else
   		        	 result = -3;
   		    }		    
   		return result;
	}
	
    /**
     * Set User Profile.
     * @param age Unit is year. Range: 1-150. Default is 30.
     * @param female Is this user a female? Default is female.
     * @param invert Invert the input signal. Default is true.
     */
	public void setUserProfile(int age, boolean female, boolean invert) {
		
		// An age outside 1 to 150 rejects the whole call, so gender and inversion stay unchanged
		// as well.
		if (age > 0 && age <= 150) {
			int oldAge = profileAge;
			boolean oldFemale = profileFemale;
			boolean oldInvert = invertSignal;
			
			profileAge = age;
			profileFemale = female;
			if (female)
				profileGender = "Female";
			else
				profileGender = "Male";
			invertSignal = invert;
		}
		
	}
	
	/*
	 * Sleep Analysis Routine
	 * 1) Call sleepInitAnalysis()
	 * 2) For each phase received, call sleepAddData(Date, int)
	 * 3) Call sleepRequestAnalysis
	 * 4) Call sleepSetInterval to get the phase series
	 * Important: only samples within a 48-hour window around the selected start/end are used.
	 */
	
	public void sleepAddData(Date baseTime, int phase) {
		// sleepInitAnalysis must run first. Until then the lists are null and data is dropped with
		// a log message.
		if (sleepTimes == null || sleepPhases == null)
		{
			Log.i("TGLibEKG", "SleepAnalysis Add Data: Algorithm not initialized");
			return;
		}
		sleepTimes.add(baseTime);
		sleepPhases.add(phase);
	}
	
	// called from App to start the sleep analysis
	public void sleepInitAnalysis() {
		// Resets the native sleep state, starts empty lists and clears sleepReady, so earlier data
		// is discarded.
		NativeECG.tgECGSleepInit();
		
		sleepTimes = new ArrayList();
		sleepPhases = new ArrayList();
		sleepReady = false;
	}
	
	public void sleepInitAnalysis(Date baseTime, Date endTime) {
		// Does nothing apart from logging, and the arguments are ignored.
		Log.i("TGLibEKG", "This method is deprecated. Please use sleepInitAnalysis() instead.");
	}
	
	/**
	 * Sends the stored phases that fall inside a 48-hour window centred on start to end to the
	 * native side. It then runs the analysis if at least two accepted points lie within start to
	 * end inclusive, maps the error code to a TGsleepResult, and always reports the native summary
	 * values through sleepResults.
	 */
	public void sleepRequestAnalysis(TGLibEKGcallback callback, Date start, Date end) {
		int errorCode = 0;
		TGLibEKGcallback.TGsleepResult result = TGLibEKGcallback.TGsleepResult.TGsleepResultNotValid;
		sleepStart = start;
		sleepEnd = end;
		
		long calcAnalysisBufferDuration = sleepEnd.getTime() - sleepStart.getTime();
		
		if (calcAnalysisBufferDuration < 0) {
			errorCode = -10;
		}
		else if (calcAnalysisBufferDuration > 172800000) {
			// 172800000 ms is 48 × 3600 × 1000, which is 48 hours.
			errorCode = -3; // more than 48 hours
		}
		// add samples to native
		else {

			// The spare time is split evenly on both sides. For example, start 22:00 and end 06:00
			// the next day is 8 hours, so 20 hours are added on each side, and points from 02:00
			// on the start day to 02:00 two days later are sent.
			Date earlierAnalysisTime = new Date(sleepStart.getTime() - (172800000 - calcAnalysisBufferDuration) / 2);
			Date laterAnalysisTime = new Date(sleepEnd.getTime() + (172800000 - calcAnalysisBufferDuration) / 2);
			int validData = 0;

			
			// Feed all phases to native
			for (int i = 0; i < sleepTimes.size(); i++) {
				if (earlierAnalysisTime.after((Date)sleepTimes.get(i)) ||
					laterAnalysisTime.before((Date)sleepTimes.get(i)))
				{
					continue;
				}

				// Times are passed as seconds with fractions, and phases as bytes. Points the
				// native side rejects are logged and are not counted below.
				int res = NativeECG.tgECGSleepAddData((double)((Date)sleepTimes.get(i)).getTime() / (double)1000, (byte)((Integer)sleepPhases.get(i)).intValue());
				if (res != 0) {
					Log.i("TGLibEKG", "sleepRequestAnalysis Add data: error code: "+ res);
					continue;
				}
					
				if ((sleepStart.before((Date)sleepTimes.get(i)) && sleepEnd.after((Date)sleepTimes.get(i))) ||
						sleepStart.equals((Date)sleepTimes.get(i)) ||
						sleepEnd.equals((Date)sleepTimes.get(i)))
					validData++;
			}

			double begin = (double) sleepStart.getTime() / (double)1000; 
			double endSec = (double) sleepEnd.getTime() / (double)1000;
	
			// Fewer than two counted points give code -2 without calling the native analysis.
			if (validData > 1)
				errorCode = NativeECG.tgECGSleepAnalyzePhase(begin, endSec);
			else {
				Log.i("TGLibEKG", "sleepRequestAnalysis Add data: Not enough data");
				errorCode = -2;
			}
		}

		if (errorCode != 0)
		{
			Log.i("TGLibEKG", "sleepRequrestAnalysis Analyis fail. error code: " + errorCode);
			// Any native error code not listed here leaves the result as TGsleepResultNotValid.
			switch(errorCode) {
			case -10:
				result = TGLibEKGcallback.TGsleepResult.TGsleepResultNegativeTime;
				break;
			case -3:
				result = TGLibEKGcallback.TGsleepResult.TGsleepResultMoreThan48hours;
				break;
			case -2:
				result = TGLibEKGcallback.TGsleepResult.TGsleepResultInsufficientData;
				break;
			case -1:
				result = TGLibEKGcallback.TGsleepResult.TGsleepResultNotValid;
			}
		}
		else {
			result = TGLibEKGcallback.TGsleepResult.TGsleepResultValid;
		}
		
		callback.sleepResults(result.getCode(), this.sleepStart, this.sleepEnd, NativeECG.tgECGSleepGetDuration(),
                  				  NativeECG.tgECGSleepGetAwakePresleep(), NativeECG.tgECGSleepGetNotsleep(),
                  				  NativeECG.tgECGSleepGetDeepsleep(), NativeECG.tgECGSleepGetLightsleep(),
                  				  NativeECG.tgECGSleepGetWakecount(), NativeECG.tgECGSleepGetTotalsleep(),
                  				  NativeECG.tgECGSleepGetAwakePostsleep(), NativeECG.tgECGSleepGetEfficiency());

	}

	/**
	 * Fetches the analysed phase series, either downsampled when sampleRate is 1 to 60 or in full
	 * otherwise, and sends it to sleepSmoothData. The method returns the downsample code, or 0
	 * when no downsampling was asked for. sleepRequestAnalysis must have set sleepStart and
	 * sleepEnd first.
	 */
	public int sleepSetInterval(TGLibEKGcallback callback, int sampleRate, boolean full) {
		int lang = 0;
		char[] phases;
		long[] times;
		// Call down sample only if sampleRate is between 1 and 60 inclusive
		if (sampleRate > 0 && sampleRate <= 60) {
			lang = NativeECG.tgECGSleepDownsampleTimephase(sampleRate);
			if (lang == 0) {
				times = NativeECG.tgECGSleepGetDSSleeptime();
				phases = NativeECG.tgECGSleepGetDSSleepphase();
			}
			else {
				times = null;
				phases = null;
			} 
		}
		else {
			NativeECG.tgECGSleepGetTimephase();
			times = NativeECG.tgECGSleepGetSleeptime();
			phases = NativeECG.tgECGSleepGetSleepphase();
		}

		// When the series is missing or the two arrays differ in length, only a log entry is
		// written and the callback is not called.
		if (times == null || phases == null || times.length != phases.length)
			Log.i("TGLibEKG", "Sleep Analysis: Down sampel fail. error code: " + lang);
		else {
			Date[] time = new Date[times.length];
			int[] stages = new int[phases.length];
			int indexStart = 0;
			int indexEnd = time.length - 1;
			for (int i = 0; i < times.length; i++) {
				Date d = new Date(times[i] * 1000);
				time[i] = d;
				stages[i] = phases[i];

				// When full is false, the series is trimmed to the requested span. For example,
				// with points at 0, 10, 20, 30 and 40, start 10 and end 30, indexStart ends at 1
				// and indexEnd at 3, so 10 and 20 are kept. An end of 35 would also keep 30.
				if (!full && times.length > 1) {
					if (d.before(sleepStart) || d.equals(sleepStart))
						indexStart = i;
					if (d.before(sleepEnd))
						indexEnd = i + 1;
					else if (d.equals(sleepEnd))
						indexEnd = i;
				}
			}
			
			// An empty series gives an indexEnd of -1, so no copy is made and the callback
			// receives empty arrays.
			if (indexStart >= 0 && indexEnd >= 0 && indexStart <= indexEnd) {
				time = Arrays.copyOfRange(time, indexStart, indexEnd);
				stages = Arrays.copyOfRange(stages, indexStart, indexEnd);
			}
			callback.sleepSmoothData(sampleRate, time, stages);
		}
		return lang;
	}
	

	
}
