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
     * Reports an event code from TGBleManagerCallback$TGBleExceptionEvent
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
     * @param status Result code from TGBleManagerCallback$TGsendResult
     */
    public void
    bleDidSendUserConfig(
            int status);

    /**
     * Reports the result of sending alarms and goals
     *
     * @param status Result code from TGBleManagerCallback$TGsendResult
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
     * @param status Result code from TGBleManagerCallback$TGekgResult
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
}
