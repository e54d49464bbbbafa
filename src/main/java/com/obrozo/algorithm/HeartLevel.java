/*
 * Computes a heart level as the heart rate's percentage of a maximum of 210 minus age, capped at
 * 100. Separately, it sorts a heart rate into zone 0, 1 or 2 using fixed thresholds.
 */
package com.obrozo.algorithm;

public class HeartLevel
{
    private int maxHeartRate;
    private int heartLevel;
    
    public void HeartLevel()
    {
        heartLevel = -1;
        maxHeartRate = -1;
    }
    
    public int calculateHeartLevel(int age, String gender, int hr)
    {
        final int fAge = age;
        maxHeartRate = 210-fAge;
        // Integer division truncates, so age 30 and hr 90 give 9000/180 = 50.
        heartLevel = (hr*100)/maxHeartRate;
        if (heartLevel > 100) heartLevel = 100;

        return heartLevel;
    }
    
    public int calculateTrainingZone(int hr)
    {
        final int fHR = hr;
        int trainingZone = -1;  // returned when no heart rate value is available
        if( fHR != -1 )
        {
            // Below 60 gives zone 0, above 75 gives zone 2, and 60 through 75 inclusive gives zone
            // 1.
            if (fHR < 60) {
                trainingZone = 0;
            }
            else if (fHR > 75) {
                trainingZone = 2;
            }
            else {
                trainingZone = 1;
            }
        }
        return trainingZone;
    }
}
