package com.obrozo.ble;

/**
 * Status for sleepResults. Valid is 0 but listed second, so use getCode() rather than ordinal().
 */
public enum TGBleManagerCallback$TGsleepResult
{
    TGsleepResultNotValid                        (0x01),
    TGsleepResultValid                           (0x00),
    TGsleepResultInsufficientData                (0x02),
    TGsleepResultNegativeTime                    (0x03),
    TGsleepResultMoreThan48hours                 (0x04),
    TGsleepResultAnalysisInProgress              (0x05);

    private int code;
    TGBleManagerCallback$TGsleepResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }
}
