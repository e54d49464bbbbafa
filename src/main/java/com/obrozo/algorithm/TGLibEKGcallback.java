/*
 * Callback interface a client implements to receive parsed ECG data, sleep-analysis summaries and
 * smoothed sleep-stage data, plus an enum of sleep result codes that each carry an integer.
 */
package com.obrozo.algorithm;

import java.util.Date;

/**
 * a public interface class, providing the call-back method to client
 *
 *
 */

public interface TGLibEKGcallback{
    
    public enum TGsleepResult
    {
        /**
         * Declaration order differs from the codes: Valid is 0 and NotValid is 1, so map with
         * getCode rather than ordinal().
         */
        TGsleepResultNotValid (1),
        TGsleepResultValid (0),
        TGsleepResultInsufficientData (2),
        TGsleepResultNegativeTime (3),
        TGsleepResultMoreThan48hours (4),
        TGsleepResultAnalysisInProgress (5);

        private int code;
        private TGsleepResult (int c) {
            code = c;
        }
        public final int getCode() {
            return code;
        }
    }

    public void dataReceived(int parserCode, Object ekgData); 
    
    public void sleepResults(int result, Date sleepbegin, Date sleepend, 
                             int duration, int efficiency, int total,
                             int light, int deep, int not, 
                             int awakePre, int awakePost, int awakeCount);
    public void sleepSmoothData(int sequenceNum, Date[] data_begin_time, int[] data_sleep_stage);
}
