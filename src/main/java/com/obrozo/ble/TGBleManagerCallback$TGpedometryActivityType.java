package com.obrozo.ble;

public enum TGBleManagerCallback$TGpedometryActivityType
{
    TG_ACT_MOT_MVT_TYPE_UNKNOWN           (0x00),
    TG_ACT_MOT_MVT_TYPE_WALKING           (0x01),
    TG_ACT_MOT_MVT_TYPE_RUNNING           (0x02),
    TG_ACT_MOT_MVT_TYPE_reservedA         (0x03),
    TG_ACT_MOT_MVT_TYPE_reservedB         (0x04),
    TG_ACT_MOT_MVT_TYPE_reservedC         (0x05),
    TG_ACT_MOT_MVT_TYPE_reservedD         (0x06),
    TG_ACT_MOT_MVT_TYPE_SEDENTARY         (0x07);

    /**
     * The value is dropped and only the constant remains. ordinal() equals the listed code 0-7.
     */
    TGBleManagerCallback$TGpedometryActivityType(int i) {}
}
