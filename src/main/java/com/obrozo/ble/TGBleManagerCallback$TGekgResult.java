package com.obrozo.ble;

/**
 * Status codes for ekgStop; 0 means the session ended normally.
 */
public enum TGBleManagerCallback$TGekgResult
{
    TGekgTerminatedNormally             (0x00),
    TGekgTerminatedNoData               (0x01),
    TGekgTerminatedDataStopped          (0x02),
    TGekgTerminatedLostConnection       (0x03);

    private int code;
    TGBleManagerCallback$TGekgResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }


}
