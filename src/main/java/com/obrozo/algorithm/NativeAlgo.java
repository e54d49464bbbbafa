/*
 * Static native bindings to the TGRpeak library, loaded when the class initializes: an init call,
 * a per-sample feed and getters for derived readings.
 */
package com.obrozo.algorithm;

import android.app.Activity;

public class NativeAlgo extends Activity
{
    public static native int rpeakInit();

    public static native int rpeakAddSample(int rawData);

    public static native int rpeakGetRelaxation();

    public static native int rpeakGetHeartRate();

    public static native int rpeakGetHRV();

    public static native int rpeakGetRespiration();

	
	
    static
    {
        System.loadLibrary("TGRpeak");
    }
}
