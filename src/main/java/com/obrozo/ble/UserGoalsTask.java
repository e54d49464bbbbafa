/*
 * Sends the wake alarm, step goal and duration timer as one 8-byte characteristic write and
 * reports whether an acknowledgement arrived. Alarm and duration carry real values only on the
 * first send recorded in configProfile. Later writes put -1 in those bytes, and out-of-range
 * values put -2, while the step goal goes on every write. The outcome is posted as MSG_USER_GOAL
 * and passed to bleDidSendAlarmGoals on every path.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

final class UserGoalsTask implements Callable {

    private TGBleManager bleManager;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Stays TGSendUnexpectedEvent when characteristic is null.
     */
    private TGBleManagerCallback.TGsendResult sendResult;

    public UserGoalsTask(TGBleManager manager, BluetoothGattCharacteristic characteristic) {
        this.bleManager = manager;
        this.sendResult = TGBleManagerCallback.TGsendResult.TGSendUnexpectedEvent;
        this.characteristic = characteristic;
    }

    private String writeUserGoals() {
        String message = "Goal update";
        // Any connectionState but 12 skips the write and reports TGSendFailedDisconnected.
        if (bleManager.connectionState != 12) {
            Log.e("TGBleManager", "Sercurity Token is not in place!");
            this.sendResult = TGBleManagerCallback.TGsendResult.TGSendFailedDisconnected;
        }else if(characteristic != null){
            // Bytes: 0–1 alarm hour and minute in BCD, 2–3 step goal high byte first, 4–6 duration
            // hours, minutes and seconds in BCD, 7 alarm repeat mask.
            byte[] data8 = new byte[8];
            // Cleared before the write and set again only when no acknowledgement arrives.
            TGBleManager.profileFlag = false;
            if (!bleManager.configProfile.alarmSentOnce) {
                if (TGBleManager.alarmHour >= 0
                        && TGBleManager.alarmHour <= 23
                        && TGBleManager.alarmMinute >= 0
                        && TGBleManager.alarmMinute <= 59) {
                    data8[0] = TGBleManager.toBcd(TGBleManager.alarmHour)[0];
                    data8[1] = TGBleManager.toBcd(TGBleManager.alarmMinute)[0];
                    data8[7] = (byte) TGBleManager.alarmRepeat;
                    // The stored alarm time is the next occurrence: today with hour and minute
                    // replaced, one day later if already past. At 22:00 an alarm of 07:30 is
                    // stored for 07:30 tomorrow.
                    Calendar calStart = Calendar.getInstance();
                    calStart.set(Calendar.HOUR_OF_DAY, TGBleManager.alarmHour);
                    calStart.set(Calendar.MINUTE, TGBleManager.alarmMinute);
                    Date date = calStart.getTime();
                    if (date.before(Calendar.getInstance().getTime())) {
                        calStart.add(Calendar.DATE, 1);
                        date = calStart.getTime();
                    }
                    bleManager.configProfile.setAlarmSetTime(date.getTime());
                } else {
                    data8[0] = (byte) -2;
                    data8[1] = (byte) -2;
                    data8[7] = (byte) 0; // repeat mask
                }
                // Marked sent even after -2 went out, so later writes send -1 while the flag stays
                // set.
                bleManager.configProfile.setAlarmSentOnce(true);
            } else {
                data8[0] = (byte) -1;
                data8[1] = (byte) -1;
                data8[7] = (byte) TGBleManager.alarmRepeat;
            }
            // A goal of 10000 steps gives 10000 / 256 = 39 and low byte 16 (39 × 256 + 16 =
            // 10000). Values that don't fit two unsigned bytes go as zero.
            if (TGBleManager.goalSteps < 0 || TGBleManager.goalSteps > 65535) {
                data8[2] = (byte) 0;
                data8[3] = (byte) 0;
            } else {
                data8[2] = (byte) (TGBleManager.goalSteps / 256);
                data8[3] = (byte) TGBleManager.goalSteps;
            }
            // Same once-only rule as the alarm; one out-of-range field sends -2 in all three
            // bytes.
            if (!bleManager.configProfile.goalDurationSentOnce) {
                if (TGBleManager.goalDurationHour >= 0 && TGBleManager.goalDurationHour <= 23
                        && TGBleManager.goalDurationMinute >= 0 && TGBleManager.goalDurationMinute <= 59
                        && TGBleManager.goalDurationSecond >= 0 && TGBleManager.goalDurationSecond <= 59) {
                    data8[4] = (TGBleManager.toBcd(TGBleManager.goalDurationHour))[0]; // goalDurationHour
                    data8[5] = (TGBleManager.toBcd(TGBleManager.goalDurationMinute))[0]; // goalDurationMinute
                    data8[6] = (TGBleManager.toBcd(TGBleManager.goalDurationSecond))[0]; // goalDurationSecond
                }else {
                    data8[4] = (byte) -2;
                    data8[5] = (byte) -2;
                    data8[6] = (byte) -2;
                }
                bleManager.configProfile.setGoalDurationSentOnce(true);
            } else {
                data8[4] = (byte) -1;
                data8[5] = (byte) -1;
                data8[6] = (byte) -1;
            }
            if (TGBleManager.debugLogging) {
                // toHexString sign-extends, so a -1 byte logs as ffffffff.
                Log.i("TGBleManager", "User goal: WakeAlarm- " + Integer.toHexString(data8[0]) + " " + Integer.toHexString(data8[1]) + ", StepGoal- " + Integer.toHexString(data8[2]) + " " + Integer.toHexString(data8[3]) + ", DurationTimer- " + Integer.toHexString(data8[4]) + " " + Integer.toHexString(data8[5]) + " " + Integer.toHexString(data8[6]) + ", AlarmMask- " + Integer.toHexString(data8[7]));
            }
            characteristic.setValue(data8);
            bleManager.writeCharacteristic(characteristic);
            // The boolean from waitUnlessAborted is stored as profileAcked and judged only after a
            // further 500 ms pause.
            bleManager.profileAcked = bleManager.waitUnlessAborted(6000, 50);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (bleManager.profileAcked) {
                // An acknowledgement while alarmFixPending is set only clears that flag, and the
                // result stays TGSendUnexpectedEvent.
                if (bleManager.alarmFixPending) {
                    bleManager.alarmFixPending = false;
                } else {
                    this.sendResult = TGBleManagerCallback.TGsendResult.TGSendSuccess;
                }
            } else {
                Log.e("TGBleManager", "Goal set fail!");
                this.sendResult = TGBleManagerCallback.TGsendResult.TGSendFailedNoAcknowledgement;
                TGBleManager.profileFlag = true;
            }
        }else {
            Log.w("TGBleManager", "setUserGoals: OOPS no characteristic");
        }

        // Handler first, then callback; both fire on disconnect and when the characteristic is
        // missing.
        if (bleManager.handler != null) {
            bleManager.handler.obtainMessage(TGBleManager.MSG_USER_GOAL, this.sendResult).sendToTarget();
        }
        if (bleManager.callback != null) {
            bleManager.callback.bleDidSendAlarmGoals(this.sendResult.getCode());
        }
        return message;
    }

    @Override
    public final Object call() {
        return writeUserGoals();
    }
}
