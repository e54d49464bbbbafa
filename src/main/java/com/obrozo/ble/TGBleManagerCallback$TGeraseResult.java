package com.obrozo.ble;

public enum TGBleManagerCallback$TGeraseResult            //  reporting result of erase operation
{
    /**
     * Status passed to eraseComplete; only 0 and 1 are defined.
     */
    TGeraseResultNormal                  (0x00),
    TGeraseResultError                   (0x01);
    private int code;
    TGBleManagerCallback$TGeraseResult(int code){
        this.code=code;
    }
    public final int getCode(){
        return code;
    }
}
