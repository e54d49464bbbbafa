package com.obrozo.ble;

/**
 * Codes run 0-4 in declaration order, so ordinal() matches getCode().
 */
public enum TGBleManagerCallback$TGsleepInitReason
{TGsleepWakeButton    (0x00),
 TGsleepSleepButton   (0x01),
 TGsleepDailyReset    (0x02),
 TGsleepErase         (0x03),
 TGsleepInitialized   (0x04);

    private int code;
    TGBleManagerCallback$TGsleepInitReason(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }
}
