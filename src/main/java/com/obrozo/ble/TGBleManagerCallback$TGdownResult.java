package com.obrozo.ble;

/**
 * Download result codes; 0 means normal. Declaration order matches codes 0-8, but getCode() is the
 * value to report.
 */
public enum TGBleManagerCallback$TGdownResult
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
    TGBleManagerCallback$TGdownResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }

}
