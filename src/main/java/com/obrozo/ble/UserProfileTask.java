/*
 * Sends the user's body data, clock and display settings as one 20-byte characteristic write and
 * reports whether an acknowledgement arrived. Values come from static fields on TGBleManager, read
 * after computeAge is called. Bytes 7–9 come from the current time or, for modes 1–3, from fixed
 * values. The write, wait and profileFlag handling match the goals write, except that any
 * acknowledgement counts as success.
 */
package com.obrozo.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

final class UserProfileTask implements Callable {

    private TGBleManager bleManager;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Comes from the constructor's resetType: 1, 2 and 3 pick fixed bytes, and any other value
     * picks the current time.
     */
    private int mode;
    private TGBleManagerCallback.TGsendResult sendResult;

    public UserProfileTask(TGBleManager manager, BluetoothGattCharacteristic characteristic, int resetType) {
        this.bleManager = manager;
        this.sendResult = TGBleManagerCallback.TGsendResult.TGSendUnexpectedEvent;
        this.characteristic = characteristic;
        this.mode = resetType;
    }

    /**
     * Builds the 20-byte profile record, writes it and waits for an acknowledgement. MSG_USER_PROFILE
     * and the callback go out on every path. With no characteristic, the result stays
     * TGSendUnexpectedEvent.
     */
    private String writeUserProfile() {
        String message = "Profile Update";
        // Stays 0 when disconnected or if DAY_OF_WEEK is out of range.
        int week = 0;
        // Any connectionState but 12 skips the profile entirely and reports
        // TGSendFailedDisconnected.
        if (bleManager.connectionState != 12) {
            Log.e("TGBleManager", "Sercurity Token is not in place!");
            this.sendResult = TGBleManagerCallback.TGsendResult.TGSendFailedDisconnected;
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar numbers Sunday 1 to Saturday 7. Subtracting one and remapping Sunday's 0 to
            // 7 gives Monday 1 through Sunday 7.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekDay > 0 && weekDay < 8) {
                week = weekDay - 1;
                if (week == 0) {
                    week = 7;
                }
            }
            if (this.characteristic != null) {
                int movement;
                // Bytes: 0 age, 1 height, 2–3 weight high byte first, 4–5 walking and running step
                // length, 6 is 1 for female, 7–9 time, 10–13 seconds since the epoch, 14–15 birth
                // year, 16 month, 17 day, 18 status byte, 19 display flags and weekday.
                byte[] data20 = new byte[20];
                byte[] dateBuf = new byte[20];
                TGBleManager.profileFlag = false;
                bleManager.computeAge();
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "Age:" + bleManager.getAge());
                }
                data20[0] = (byte) TGBleManager.age;
                data20[1] = (byte) TGBleManager.height;
                // A weight of 700 gives 700 / 256 = 2 and low byte 188, stored as -68.
                data20[2] = (byte) (TGBleManager.weight / 256);
                data20[3] = (byte) TGBleManager.weight;
                int walkLen = TGBleManager.walkingStepLength;
                int runLen = TGBleManager.runningStepLength;
                // If either length is zero both go as zero, so one length is never sent without
                // the other.
                if (walkLen == 0 || runLen == 0) {
                    data20[4] = (byte) 0;
                    data20[5] = (byte) 0;
                } else {
                    data20[4] = (byte) walkLen;
                    data20[5] = (byte) runLen;
                }
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "setUserProfile: using CONFIGURED step length, walking: " + data20[4] + " , running: " + data20[5]);
                }
                if (TGBleManager.female) {
                    data20[6] = (byte) 1;
                } else {
                    data20[6] = (byte) 0;
                }
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // The formatted yyyyMMddHHmmss digits are read as one decimal number. Only bytes
                // 4–6 of toBcd's output for it, zero-padded or cut to eight by copyOf, are sent.
                long currentTime = Long.parseLong(dayFormat.format(new Date()));
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "Date: " + currentTime);
                }
                // modes 1-3 send a fixed time of day, any other mode the current time
                if (this.mode == 1) {
                    dateBuf[0] = (byte) 0;
                    dateBuf[1] = (byte) 0;
                    dateBuf[2] = (byte) 0;
                    dateBuf[3] = (byte) 0;
                    dateBuf[4] = (byte) 35;
                    dateBuf[5] = (byte) 89;
                    dateBuf[6] = (byte) 88;
                    dateBuf[7] = (byte) 0;
                } else if (this.mode == 2) {
                    dateBuf[0] = (byte) 0;
                    dateBuf[1] = (byte) 0;
                    dateBuf[2] = (byte) 0;
                    dateBuf[3] = (byte) 0;
                    dateBuf[4] = (byte) 22;
                    dateBuf[5] = (byte) 89;
                    dateBuf[6] = (byte) 87;
                    dateBuf[7] = (byte) 0;
                } else if (this.mode == 3) {
                    dateBuf[0] = (byte) 0;
                    dateBuf[1] = (byte) 0;
                    dateBuf[2] = (byte) 0;
                    dateBuf[3] = (byte) 0;
                    dateBuf[4] = (byte) 1;
                    dateBuf[5] = (byte) 89;
                    dateBuf[6] = (byte) 88;
                    dateBuf[7] = (byte) 0;
                } else {
                    dateBuf = Arrays.copyOf(TGBleManager.toBcd(currentTime), 8);
                    dateBuf[7] = (byte) 0;
                }
                data20[7] = dateBuf[4];
                data20[8] = dateBuf[5];
                data20[9] = dateBuf[6];
                // Taken from the calendar captured at the start, not from the instant formatted
                // above. Only the low 32 bits go out, high byte first: 1700000000 = 0x6553F100
                // gives 0x65, 0x53, 0xF1, 0x00.
                long seconds = calendar.getTimeInMillis() / 1000;
                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "Seconds from 1/1/1970: " + seconds);
                }
                data20[10] = (byte) ((seconds >> 24) & 255);
                data20[11] = (byte) ((seconds >> 16) & 255);
                data20[12] = (byte) ((seconds >> 8) & 255);
                data20[13] = (byte) (seconds & 255);
                // A birth year of 1990 gives 1990 / 256 = 7 and low byte 198.
                data20[14] = (byte) (TGBleManager.birthYear / 256);
                data20[15] = (byte) TGBleManager.birthYear;
                data20[16] = (byte) TGBleManager.birthMonth;
                data20[17] = (byte) TGBleManager.birthDay;

                data20[18] = TGBleManager.statusByteOf(bleManager);
                // Byte 19 packs bit 0 for imperial units and bit 1 for the 24-hour clock. Bit 2 is
                // set when bandLocation is false, and bits 5–7 hold the weekday.
                if (TGBleManager.displayImperialUnits) {
                    movement = 1;
                } else {
                    movement = 0;
                }
                if (TGBleManager.displayTime24Hour) {
                    movement |= 2;
                }
                if (!TGBleManager.bandLocation) {
                    movement |= 4;
                }
                // Sunday, imperial, 24-hour and bandLocation true give 1 | 2 | (7 << 5) = 227,
                // which the cast stores as -29.
                data20[19] = (byte) (movement | (week << 5));

                if (TGBleManager.debugLogging) {
                    Log.i("TGBleManager", "User cfg to be written: Age- " + data20[0] + ", Height- " + data20[1]
                            + ", Weight- " + data20[2] + " " + data20[3] + ", Walking- " + data20[4]
                            + ", Running- " + data20[5] + ", Gender- " + data20[6]
                            + ", TIME- " + data20[7] + " " + data20[8] + " " + data20[9]
                            + ", GMT- " + data20[10] + " " + data20[11] + " " + data20[12] + " " + data20[13]
                            + ", Birthday- " + data20[14] + " " + data20[15] + " " + data20[16] + " " + data20[17]
                            + ", Reserved- " + data20[18] + ", 19- " + data20[19]);
                }
                this.characteristic.setValue(data20);
                bleManager.writeCharacteristic(this.characteristic);
                // Stored as profileAcked and judged after a further 500 ms pause. A miss reports
                // TGSendFailedNoAcknowledgement and sets profileFlag.
                bleManager.profileAcked = bleManager.waitUnlessAborted(6000, 50);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bleManager.profileAcked) {
                    this.sendResult = TGBleManagerCallback.TGsendResult.TGSendSuccess;
                } else {
                    this.sendResult = TGBleManagerCallback.TGsendResult.TGSendFailedNoAcknowledgement;
                    Log.e("TGBleManager", "Profile set fail!");
                    TGBleManager.profileFlag = true;
                }
            } else {
                Log.w("TGBleManager", "setUserCfg: OOPS no characteristic");
            }
        }
        if (bleManager.handler != null) {
            bleManager.handler.obtainMessage(TGBleManager.MSG_USER_PROFILE, this.sendResult).sendToTarget();
        }
        if (bleManager.callback != null) {
            bleManager.callback.bleDidSendUserConfig(this.sendResult.getCode());
        }
        return message;
    }

    @Override
    public final Object call() {
        return writeUserProfile();
    }
}
