package com.obrozo.ble;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

/**
 * TGBleManagerCallback
 *
 */
public interface TGBleManagerCallback
{
    /**
     * Reports an event code from TGBleManagerCallback.TGBleExceptionEvent
     *
     * @param tgEvent The current event code
     */
    public void
    exceptionMessage(
            int tgEvent);

    /**
     * Reports a diagnostic event record.
     *
     * @param millis Time stamp
     * @param rssi RSSI value
     */
    public void
    diagEventRecord(
            Date millis,
            int rssi);
    
    /**
     * Signals whether a fw update session is in progress
     *
     * @param flag Indicator for whether firmware update session is in progress
     */
    public void
    fwUpdateInProgress(
            boolean flag);
    
    /**
     * Returns report from firmware upgrades
     *
     * @param status Firmware update result
     */
    public void
    fwUpdateReport(
            int status,
            int percent,
            int cmdfailed,
            int timeout);

    /**
     * Indicates battery level reading from remote device
     *
     * @param level Battery level
     */
    public void
    batteryLevel(
            int level);

    /**
     * Emitted when the connection to the remote device is lost
     */
    public void
    bleLostConnect();

    /**
     * Emitted when the remote device disconnects
     */
    public void
    bleDidDisconnect();

    /**
     * Emitted when a connection attempt is aborted
     */
    public void
    bleDidAbortConnect();

    /**
     * Emitted once connection is established
     */
    public void
    bleDidConnect();

    /**
     * Emitted when a candidate device is found while scanning.
     *
     * @param peripheral    Remote peripheral device
     * @param rssi          Remote peripheral's RSSI reading
     * @param productId     The manufacturer data of the remote peripheral reported
     *                      by advertisement packet data
     */
    public void
    candidateFound(
            BluetoothDevice peripheral,
            int rssi,
            String productId);

    /**
     * Reports the result of bonding with the remote device
     *
     * @param status Bonding result
     */
    public void
    bleDidBond(
            int status);

    /**
     * Reports the result of sending the user configuration
     *
     * @param status Result code from TGBleManagerCallback.TGsendResult
     */
    public void
    bleDidSendUserConfig(
            int status);

    /**
     * Reports the result of sending alarms and goals
     *
     * @param status Result code from TGBleManagerCallback.TGsendResult
     */
    public void
    bleDidSendAlarmGoals(
            int status);

    /**
     * Returns a pedometry record from the remote device
     */
    public void
    pedometryRecord(
            Date timeStamp,
            int steps,
            int inclinometerAngle,
            int inclinometerSteps,
            int heading,
            int gravitySteps,
            int inclineUpSteps,
            int inclineDownSteps,
            int upDownSteps,
            int fwCyclicCounter,
            int accelerometerSteps,
            int appType);
    
    /**
     * Returns the current count from the remote device
     *
     * @param millis    Time stamp
     */
    public void
    currentCount(
            Date millis,
            int gtime,
            int hour,
            int minute,
            int second,
            int motion,
            int xcl,
            int ecg);
    
    /**
     * Returns a sleep record from remote device
     *
     * @param millis Time stamp
     * @param phase Sleep phase
     * @param phaseIndex Index of the phase record
     */

    public void
    sleepRecord(
            Date millis,
            int phase,
            int phaseIndex);
    
    /**
     * Returns sleep analysis results.
     *
     * @param status Sleep report status.
     * @param timeInit Initial time stamp
     * @param timeEnd End time stamp
     * @param restlessTime Time spent restless
     * @param lightTime Time spent in light sleep
     * @param deepTime Time spent in deep sleep
     * @param wakeTime Time spent awake
     * @param wakeEpoch Number of awake epochs
     * @param restlessEpoch Number of restless epochs
     * @param lightEpoch Number of lightly sleeping epochs
     * @param deepEpoch Number of deeply sleeping epochs
     * @param sleepEfficiency Sleep efficiency
     */
    public void
    sleepResults(
            int status,
            Date timeInit,
            Date timeEnd,
            int restlessTime,
            int lightTime,
            int deepTime,
            int wakeTime,
            int wakeEpoch,
            int restlessEpoch,
            int lightEpoch,
            int deepEpoch,
            int sleepEfficiency);
    
    /**
     * Returns smoothed sleep data
     *
     * @param timeIntervals Number of time intervals
     * @param startTimes Array of start times
     * @param intensityVals Array of corresponding values
     */
    public void
    sleepSmoothData(
            int timeIntervals,
            Date[] startTimes,
            int[] intensityVals);
    
    /**
     * Returns an EKG sample read from remote device
     */
    public void
    ekgSample(
            int heartbeat);
    
    /**
     * ekgStarting
     *
     * @param millis Time stamp
     * @param monitoringMode Monitoring mode
     * @param bSaveToFile Indicates whether the data is saved to a file
     * @param fileName File name
     */

    public void
    ekgStarting(
            Date millis,
            int monitoringMode,
            boolean bSaveToFile,
            String fileName);
    
    /**
     * ekgStop
     *
     * @param status Result code from TGBleManagerCallback.TGekgResult
     * @param ekgRecordCount Number of EKG records
     */
    public void
    ekgStop(
            int status,
            int ekgRecordCount);
    
    /**
     * Returns a fat burn record from the remote device
     *
     * @param timeStamp Timestamp
     * @param fatDuration Duration of fat burn activity
     * @param orderNum Record index
     * @param sportsFatCount Number of fat burn records
     */
    public void
    fatBurnRecord(
            Date timeStamp,
            int fatDuration,
            int orderNum,
            int sportsFatCount);
    
    /**
     * Method for receiving generic data from remote device.
     *
     * @param tag   Tag identifying the data
     * @param obj   Object received
     */
    public void
    dataReceived(
            int tag,
            Object obj);


    /**
     * eraseComplete
     *
     * Erase completion report
     *
     * @param status Erase operation result
     */
    public void
    eraseComplete(
            int status);

    /**
     * Reports the result of a transfer
     */
    public void
    transferReport(
            int report,
            int info,
            int queryBuffer0,
            int queryBuffer1,
            int queryBuffer2,
            int queryBuffer3,
            int eventCount,
            int recordCount,
            int sportsPtr);

    /**
     * transferPercent
     *
     * Callback to indicate the percentage of a transfer from remote device
     *
     * @param percent Percent transferred
     */
    public void
    transferPercent(
            int percent);

    /**
     * Signals the beginning or end of a transfer session
     *
     * @param flag Indicator state for a transfer session
     */
    public void
    transferInProgress(
            boolean flag);

    /**
     *  Emitted when bonding session begins
     *  @param peripheralId Bluetooth device ID
     *  @param authKey Authorization key
     *  @param currentBondToken Current bonding token
     */
    public void
    potentialBond(
            String peripheralId,
            String authKey,
            String currentBondToken);

    /**
     * Reports the firmware update progress in percent
     */
    public void
    fwUpdatePercent(
            int percent);

    /**
     * Codes passed to TGBleManagerCallback.exceptionMessage through getCode(), not ordinal(). They are
     * grouped by hundreds (0-8, 101-107, 201-202, 301-304), so ordinal and code differ from the second
     * group on.
     */
    public enum TGBleExceptionEvent
    {
    	    TGBleUnexpectedEvent                (0),
    	    TGBleTestingEvent                   (1),
    	    TGBleUserAgeHasBecomeNegative_BirthDateIsNOTcorrect(2),
    	    TGBleUserAgeIsTooLarge_BirthDateIsNOTcorrect(3),
    	    TGBleUserBirthDateRejected_AgeOutOfRange  (4),
    	    TGBleFailedOperationInProgress      (5),
    	    TGBleStepGoalRejected_OutOfRange    (6),
    	    TGBleCurrentCountTimedOut           (7),
    	    TGBleDepricatedMethodIsUsed         (8),

    	    TGBleConfigurationModeCanNotBeChanged (101),
    	    TGBleFailedSecurityNotInplace       (102),
    	    TGBleConnectFailedSuspectKeyMismatch(103),
    	    TGBleConnectionFail                 (104),
    	    TGBleBluetoothModuleError           (105),
    	    TGBleFailedOtherOperationInProgress (106),
    	    TGBleCurrentCountRequestTimedOut    (107),

    	    TGBleAlgorithmInitialzeFailed       (201),
    	    TGBleHistoryCorruptErased           (202),

    	    TGBleReInitializedNeedAlarmAndGoalCheck (301),
    	    TGBleNonRepeatingAlarmMayBeStaleCheckAlarmConfiguration (302),
    	    TGBlePossilbleResetDetect           (303),
    	    TGBleNewConnectionEstablished       (304);
    	    private int code;
    	    TGBleExceptionEvent(int code){
    	        this.code=code;
    	    }
    	    public final int getCode(){
    	        return code;
    	    }
    }

    /**
     * Declaration order does not follow the codes: TGbondResultError is listed first but has code 1,
     * and an accepted token is 0. Compare by getCode(), never by ordinal().
     */
    public enum TGbondResult
    {
    	    TGbondResultError                   (0x01),
    	    TGbondResultTokenAccepted           (0x00),
    	    TGbondResultErrorBondedNoMatch      (0x02),
    	    TGbondResultErrorBadTokenFormat     (0x03),
    	    TGbondResultErrorTimeOut            (0x04),
    	    TGbondResultErrorNoConnection       (0x05),
    	    TGbondResultErrorReadTimeOut        (0x06),
    	    TGbondResultErrorReadBackTimeOut    (0x07),
    	    TGbondResultErrorWriteFail          (0x08),
    	    TGbondResultErrorTargetIsAlreadyBonded (0x09),
    	    TGbondAppErrorNoPotentialBondDelegate (0x0A),
    	    TGbondResultTokenReleased           (0x0B),
    	    TGbondResultErrorUnSupportedHardware (0x0C),
    	    TGbondResultErrorTargetHasWrongSN    (0x0D),
    	    TGbondResultErrorPairingRejected     (0x0E),
    	    TGbondResultErrorSecurityMismatch    (0x0F);

    	    private int code;
    	    TGbondResult(int code) {
    	        this.code = code;
    	    }
    	    public final int getCode(){
    	        return code;
    	    }
    }

    /**
     * Download result codes; 0 means normal. Declaration order matches codes 0-8, but getCode() is the
     * value to report.
     */
    public enum TGdownResult
    {   TGdownResultNormal                  (0x00),
        TGdownResultError                   (0x01),
        TGdownResultDisconnect              (0x02),
        TGdownResultNoFileFound             (0x03),
        TGdownResultBatteryTooLowForDownload(0x04),
        TGdownResultDisconnectWriteFailed   (0x05),
        TGdownResultWriteFailed             (0x06),
        TGdownResultWriteTimeOut            (0x07),
        TGdownResultErrorInvalidImageFile   (0x08);

        private int code;
        TGdownResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }

    }

    /**
     * Status codes for ekgStop; 0 means the session ended normally.
     */
    public enum TGekgResult
    {
        TGekgTerminatedNormally             (0x00),
        TGekgTerminatedNoData               (0x01),
        TGekgTerminatedDataStopped          (0x02),
        TGekgTerminatedLostConnection       (0x03);

        private int code;
        TGekgResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }


    }

    public enum TGeraseResult            //  reporting result of erase operation
    {
        /**
         * Status passed to eraseComplete; only 0 and 1 are defined.
         */
        TGeraseResultNormal                  (0x00),
        TGeraseResultError                   (0x01);
        private int code;
        TGeraseResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }
    }

    public enum TGpedometryActivityType
    {
        TG_ACT_MOT_MVT_TYPE_UNKNOWN           (0x00),
        TG_ACT_MOT_MVT_TYPE_WALKING           (0x01),
        TG_ACT_MOT_MVT_TYPE_RUNNING           (0x02),
        TG_ACT_MOT_MVT_TYPE_reservedA         (0x03),
        TG_ACT_MOT_MVT_TYPE_reservedB         (0x04),
        TG_ACT_MOT_MVT_TYPE_reservedC         (0x05),
        TG_ACT_MOT_MVT_TYPE_reservedD         (0x06),
        TG_ACT_MOT_MVT_TYPE_SEDENTARY         (0x07);

        /**
         * The value is dropped and only the constant remains. ordinal() equals the listed code 0-7.
         */
        TGpedometryActivityType(int i) {}
    }

    /**
     * Results for bleDidSendUserConfig and bleDidSendAlarmGoals. Success is 0 but listed second, so
     * ordinal differs from code.
     */
    public enum TGsendResult
    {
        TGSendUnexpectedEvent               (0x01),
        TGSendSuccess                       (0x00),
        TGSendFailedNoAcknowledgement       (0x02),
        TGSendFailedDisconnected            (0x03),
        TGSendSuccessTEST                   (0x04);
        private int code;
        TGsendResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }
    }

    /**
     * Codes run 0-4 in declaration order, so ordinal() matches getCode().
     */
    public enum TGsleepInitReason
    {TGsleepWakeButton    (0x00),
     TGsleepSleepButton   (0x01),
     TGsleepDailyReset    (0x02),
     TGsleepErase         (0x03),
     TGsleepInitialized   (0x04);

        private int code;
        TGsleepInitReason(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }
    }

    public enum TGsleepPhaseType          //  to differentiate between different phases of sleep
    {
        TTG_ACT_MOT_SLEEP_PHASE_UNKNOWN    (0x00),
        TG_ACT_MOT_SLEEP_PHASE_RESTLESS    (0x01),
        TG_ACT_MOT_SLEEP_PHASE_LIGHT       (0x02),
        TG_ACT_MOT_SLEEP_PHASE_DEEP        (0x03),
        TG_ACT_MOT_SLEEP_PHASE_WALK_AFTER_ONSET(0x04);


        /**
         * The code is discarded. ordinal() gives the same 0-4 value as listed.
         */
        TGsleepPhaseType(int i) {}
    }

    /**
     * Status for sleepResults. Valid is 0 but listed second, so use getCode() rather than ordinal().
     */
    public enum TGsleepResult
    {
        TGsleepResultNotValid                        (0x01),
        TGsleepResultValid                           (0x00),
        TGsleepResultInsufficientData                (0x02),
        TGsleepResultNegativeTime                    (0x03),
        TGsleepResultMoreThan48hours                 (0x04),
        TGsleepResultAnalysisInProgress              (0x05);

        private int code;
        TGsleepResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }
    }

    /**
     * Sync outcome codes; 0 is normal. Declaration order matches the codes 0-7.
     */
    public enum TGsyncResult
    {
        TGsyncResultNormal(0x00),
        TGsyncResultError(0x01),
        TGsyncResultDisconnect(0x02),
        TGsyncResultErrorFirmwareNotCompatible(0x03),
        TGsyncResultErrorTimeOut(0x04),
        TGsyncResultErrorBlankData(0x05),
        TGsyncResultErrorDataLost(0x06),
        TGsyncResultErrorFlashCorrupt(0x07);
        private int code;
        TGsyncResult(int code){
            this.code=code;
        }
        public final int getCode(){
            return code;
        }
    }
}
