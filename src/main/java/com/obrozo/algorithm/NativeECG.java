/*
 * Static native bindings to the TGECG library for ECG processing. Samples go in through add-sample
 * calls, and getter and compute-now calls read back R-peak, signal quality, heart rate, HRV,
 * stress, mood, respiration and heart-age results. A separate group handles sleep analysis, taking
 * data points and returning phases, times and totals. The library loads in a static initializer
 * that records a link failure in a public flag instead of letting class initialization fail.
 */
package com.obrozo.algorithm;

import android.app.Activity;

public class NativeECG extends Activity
{
    public static native void tgECGAddSample(short sample);

    public static native int tgECGIsRPeak();

    public static native void tgECGInit(int overLapFlag);

    public static native void tgECGSetSignalQualityThreshold(int thresh);

    public static native double tgECGGetSignalQualitySoFar();

    public static native int tgECGGetSignalQuality();

    public static native int tgECGGetRRint();

    public static native int tgECGGetHeartRate();

    public static native int tgECGGetHRRobust();

    public static native int tgECGComputeHeartRateNow();

    public static native int tgECGComputeHRV(int ms);

    public static native int tgECGGetHRV();

    public static native int tgECGComputeHRVNow();

    public static native int tgECGGetTotalRriCount();

    public static native int tgECGGetRelaxation();

    public static native int tgECGComputeStressNow();

    public static native int tgECGGetRespiration();

    public static native void tgECGResetStress();

    public static native double[] tgECGStressGetFeatures();

    public static native double[] tgECGStressExportData();

    public static native int tgECGGetSmoothedRaw();

    public static native String tgECGGetAlgoVersion();

    public static native byte[] tgECGGetSleepVersion();

    public static native int tgECGComputeHeartAge(int age, int gender, int[] RRhist, int[] SDNNhist);

    public static native int tgECGComputeMoodNow();

    public static native void tgECGSetStressParam(int age, int maxAge, 
            int maxSDNN, int maxSDNRank, double[] tmpParam);


    /**
     * Sleep Analysis
     * 
     */
    public static native void tgECGSleepInit();

    public static native int tgECGSleepAddData (double RAW_uV, byte cur_rri);

    public static native void tgECGSleepGetTimephase();
    
    public static native int tgECGSleepDownsampleTimephase (int base_utc);

    public static native int tgECGSleepAnalyzePhase (double age, double percentage);
    
    public static native char[] tgECGSleepGetSleepphase ();
    
    public static native long[] tgECGSleepGetSleeptime ();
    
    public static native int tgECGSleepGetDuration ();
    public static native int tgECGSleepGetEfficiency ();
    public static native int tgECGSleepGetTotalsleep ();
    public static native int tgECGSleepGetLightsleep ();
    public static native int tgECGSleepGetDeepsleep ();
    public static native int tgECGSleepGetNotsleep ();
    public static native int tgECGSleepGetAwakePresleep ();
    public static native int tgECGSleepGetAwakePostsleep ();
    public static native int tgECGSleepGetWakecount ();
    public static native int tgECGSleepGetBufferlen();

    public static native char[] tgECGSleepGetDSSleepphase ();
    
    public static native long[] tgECGSleepGetDSSleeptime ();
    

	
	
    /**
     * Stays 0 when TGECG links and becomes 1 when loading fails; callers can check it before using
     * any native method here, since an unlinked native method throws UnsatisfiedLinkError when
     * called.
     */
    public static int loadLibraryException = 0;
    static
    {
        // Catching the link error lets the class finish initializing, so the flag above can be
        // read even when the library is absent.
        try {
            System.loadLibrary("TGECG");
        } catch (UnsatisfiedLinkError e) {
            loadLibraryException = 1;
        }
    }
}
