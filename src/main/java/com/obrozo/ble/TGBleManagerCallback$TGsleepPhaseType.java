package com.obrozo.ble;

public enum TGBleManagerCallback$TGsleepPhaseType          //  to differentiate between different phases of sleep
{
    TTG_ACT_MOT_SLEEP_PHASE_UNKNOWN    (0x00),
    TG_ACT_MOT_SLEEP_PHASE_RESTLESS    (0x01),
    TG_ACT_MOT_SLEEP_PHASE_LIGHT       (0x02),
    TG_ACT_MOT_SLEEP_PHASE_DEEP        (0x03),
    TG_ACT_MOT_SLEEP_PHASE_WALK_AFTER_ONSET(0x04);


    /**
     * The code is discarded. ordinal() gives the same 0-4 value as listed.
     */
    TGBleManagerCallback$TGsleepPhaseType(int i) {}
}
