package com.obrozo.ble;

/**
 * Sync outcome codes; 0 is normal. Declaration order matches the codes 0-7.
 */
public enum TGBleManagerCallback$TGsyncResult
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
    TGBleManagerCallback$TGsyncResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }
}
