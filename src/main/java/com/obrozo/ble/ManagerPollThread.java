/*
 * Runs an endless loop that wakes about every two seconds and does periodic work only while
 * manager.connectionState is 12 and busyStatus is BUSY_STATUS_FREE. The static
 * TGBleManager.scanCount serves as a tick counter: every tenth tick queues a BatteryReadTask, and
 * tick 60 sends a handshake with commandCodes[4] and resets the counter. When the static
 * profileFlag is set, it queues a user profile task and a goals task. If alarmFixPending was
 * raised, it waits for that flag to clear, may warn the app, and queues the goals again.
 */
package com.obrozo.ble;

import android.util.Log;

final class ManagerPollThread extends Thread
{
    private TGBleManager manager;
    
    ManagerPollThread(final TGBleManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                // An interrupt is only printed, so the thread keeps looping.
                Thread.sleep(2000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (this.manager.connectionState == 12 && this.manager.busyStatus == TGBleManager.TGBusyStatus.BUSY_STATUS_FREE) {
                // At two seconds per tick, 60 is reached about two minutes after a reset.
                // Resetting to 0 also makes the check below true, so a battery read follows the
                // handshake in the same tick.
                if (TGBleManager.scanCount == 60) {
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "TGBleManager State: request battery update");
                    }
                    this.manager.sendHandshake(this.manager.commandCodes[4]);
                    TGBleManager.scanCount = 0;
                }
                if (TGBleManager.profileFlag) {
                    this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_PROFILE;
                    // Raised only when the goal duration was never sent, algorithmAvailableSeabird
                    // is false, and a field is out of range (hour 0–23, minute or second 0–59),
                    // for example goalDurationMinute of 60.
                    if (!this.manager.configProfile.goalDurationSentOnce && !this.manager.algorithmAvailableSeabird && (TGBleManager.goalDurationHour < 0 || TGBleManager.goalDurationHour > 23 || TGBleManager.goalDurationMinute < 0 || TGBleManager.goalDurationMinute > 59 || TGBleManager.goalDurationSecond < 0 || TGBleManager.goalDurationSecond > 59)) {
                        this.manager.alarmFixPending = true;
                    }
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "Require for user profile update.");
                    }
                    final UserProfileTask userProfileTask = new UserProfileTask(this.manager, this.manager.timeChar, 0);
                    this.manager.submitTask(userProfileTask);
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "Require for user goal setup.");
                    }
                    final UserGoalsTask userGoalsTask = new UserGoalsTask(this.manager, this.manager.goalSetChar);
                    this.manager.submitTask(userGoalsTask);
                    if (this.manager.alarmFixPending) {
                        // Polls in 50 ms steps until other code clears alarmFixPending; this
                        // thread does nothing else until then.
                        while (this.manager.alarmFixPending) {
                            try {
                                Thread.sleep(50L);
                            }
                            catch (InterruptedException ex3) {
                                ex3.printStackTrace();
                            }
                        }
                        // When bit 0 of alarmRepeat is clear, for example alarmRepeat 0x02, the
                        // stale-alarm warning goes to whichever of handler and callback is
                        // non-null.
                        if ((this.manager.configProfile.alarmRepeat & 0x1) != 0x1) {
                            if (this.manager.handler != null) {
                                this.manager.handler.obtainMessage(TGBleManager.MSG_EXCEPTION_TYPE, TGBleManagerCallback.TGBleExceptionEvent.TGBleNonRepeatingAlarmMayBeStaleCheckAlarmConfiguration).sendToTarget();
                            }
                            if (this.manager.callback != null) {
                                this.manager.callback.exceptionMessage(TGBleManagerCallback.TGBleExceptionEvent.TGBleNonRepeatingAlarmMayBeStaleCheckAlarmConfiguration.getCode());
                            }
                        }
                        // The alarm's sent-once flag is cleared before the second UserGoalsTask is
                        // built, so that task sees the alarm as unsent.
                        this.manager.configProfile.setAlarmSentOnce(false);
                        if (TGBleManager.debugLogging) {
                            Log.i("TGBleManager", "TGBleManager State: Fix FW alarm issue");
                        }
                        final UserGoalsTask userGoalsTask2 = new UserGoalsTask(this.manager, this.manager.goalSetChar);
                        this.manager.submitTask(userGoalsTask2);
                    }
                    // FREE is restored once the profile and goal tasks have been submitted.
                    this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_FREE;
                }
                if (TGBleManager.scanCount % 10 == 0) {
                    if (TGBleManager.debugLogging) {
                        Log.i("TGBleManager", "TGBleManager State: read battery level");
                    }
                    // BATTERY is not reset in this loop, so later ticks pass the FREE check only
                    // after other code restores it.
                    this.manager.busyStatus = TGBleManager.TGBusyStatus.BUSY_STATUS_BATTERY;
                    final BatteryReadTask batteryReadTask = new BatteryReadTask(this.manager);
                    this.manager.submitTask(batteryReadTask);
                }
                // The counter advances only on ticks that passed the state and busy checks, so
                // disconnected or busy time does not count toward the handshake at 60.
                ++TGBleManager.scanCount;
            }
        }
    }
}
