package com.obrozo.ble;

/**
 * Results for bleDidSendUserConfig and bleDidSendAlarmGoals. Success is 0 but listed second, so
 * ordinal differs from code.
 */
public enum TGBleManagerCallback$TGsendResult
{
    TGSendUnexpectedEvent               (0x01),
    TGSendSuccess                       (0x00),
    TGSendFailedNoAcknowledgement       (0x02),
    TGSendFailedDisconnected            (0x03),
    TGSendSuccessTEST                   (0x04);
    private int code;
    TGBleManagerCallback$TGsendResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }
}
