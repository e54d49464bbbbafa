/*
 * Holds Bluetooth LE service, characteristic and descriptor UUIDs as public static strings, plus a
 * lookup that maps a few of them to readable names and falls back to a caller-given default.
 */
package com.obrozo.ble;

import java.util.HashMap;

public class SampleGattAttributes {
    /**
     * Raw map from UUID string to readable name, filled once by the static block when the class
     * loads; lookup casts its values back to String.
     */
    private static HashMap attributeNames = new HashMap();
    /**
     * Standard services written in the Bluetooth base UUID form, with the 16-bit numbers 1800
     * (Generic Access), 180A (Device Information) and 180F (Battery).
     */
    public static String kGenericAccessServiceUUID = "00001800-0000-1000-8000-00805F9B34FB";
    public static String kGenericDeviceInformationServiceUUID = "0000180A-0000-1000-8000-00805F9B34FB";
    public static String kGenericBatteryLevelServiceUUID = "0000180F-0000-1000-8000-00805F9B34FB";
    
    /**
     * Standard characteristic numbers 2A24 to 2A29 and 2A19 in the same base-UUID form, all with
     * uppercase hex.
     */
    public static String kGenericModelNumCharacteristicUUID = "00002A24-0000-1000-8000-00805F9B34FB";
    public static String kGenericSerialNumCharacteristicUUID = "00002A25-0000-1000-8000-00805F9B34FB";
    public static String kGenericFW_VersionCharacteristicUUID = "00002A26-0000-1000-8000-00805F9B34FB";
    public static String kGenericHW_VersionCharacteristicUUID = "00002A27-0000-1000-8000-00805F9B34FB";
    public static String kGenericSW_VersionCharacteristicUUID = "00002A28-0000-1000-8000-00805F9B34FB";
    public static String kGenericManufacturerCharacteristicUUID = "00002A29-0000-1000-8000-00805F9B34FB";
     public static String kGenericBatteryLevelCharacteristicUUID = "00002A19-0000-1000-8000-00805F9B34FB";

    /**
     * Only four hex digits rather than a full 128-bit string, so an exact string compare with a
     * full UUID never matches it.
     */
    public static String kOld_WAT_ServiceUUID = "FFF0";
    
    /**
     * Vendor 128-bit UUIDs sharing one suffix and differing only in the first group.
     */
    public static String kWAT_ServiceUUID = "039AFFF0-2C94-11E3-9E06-0002A5D5C51B";
    public static String kWAT_AppHandshakeCharacteristicUUID = "039AFFA0-2C94-11E3-9E06-0002A5D5C51B";
    public static String kWAT_downloadCharacteristicUUID = "039AFFA1-2C94-11E3-9E06-0002A5D5C51B";
	
    public static String kWAT_TimeCharacteristicUUID = "039AFFD1-2C94-11E3-9E06-0002A5D5C51B";
    public static String kWAT_LogNameCharacteristicUUID = "039AFFD2-2C94-11E3-9E06-0002A5D5C51B";
    public static String kWAT_GoalSetCharacteristicUUID = "039AFFD3-2C94-11E3-9E06-0002A5D5C51B";
    public static String kWAT_SecurityTokenUUID = "039AFFD4-2C94-11E3-9E06-0002A5D5C51B";
  
     public static String kWAT_RealTimeEKGCharacteristicUUID = "039AFFF4-2C94-11E3-9E06-0002A5D5C51B";
     public static String kWAT_PEDhistoryCharacteristicUUID = "039AFFF5-2C94-11E3-9E06-0002A5D5C51B";
     public static String kWAT_EKGhistoryCharacteristicUUID = "039AFFF6-2C94-11E3-9E06-0002A5D5C51B";
     public static String kWAT_SleepHistoryCharacteristicUUID = "039AFFF7-2C94-11E3-9E06-0002A5D5C51B";
     public static String kWAT_RealTimeCountsCharacteristicUUID = "039AFFF8-2C94-11E3-9E06-0002A5D5C51B";
     public static String kWAT_RecordedDataHeaderCharacteristicUUID = "039AFFF9-2C94-11E3-9E06-0002A5D5C51B";
	public static String kWAT_DiagnosticEventsCharacteristicUUID = "039AFFFA-2C94-11E3-9E06-0002A5D5C51B";
	
	/**
	 * Standard descriptors 2902 (Client Characteristic Configuration, which a client writes to
	 * turn notifications or indications on) and 2903; these two use lowercase hex while the rest
	 * use uppercase.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static String SERVER_CHARACTERISTIC_CONFIG = "00002903-0000-1000-8000-00805f9b34fb";
	
    static {
        // readable names for some of the UUIDs
        attributeNames.put(kWAT_ServiceUUID, "Service UUID");
        // Only four UUIDs get names, the vendor service and the EKG history, real-time EKG and PED
        // history characteristics; every other string goes to defaultName.
        attributeNames.put(kWAT_EKGhistoryCharacteristicUUID, "EKG History Characteristics");
        attributeNames.put(kWAT_RealTimeEKGCharacteristicUUID, "Realtime EKG Characteristics");
        attributeNames.put(kWAT_PEDhistoryCharacteristicUUID, "PED Characteristics");
    }

    /**
     * Exact, case-sensitive match: the named keys are uppercase, so a lowercase string such as the
     * one java.util.UUID.toString() produces returns defaultName. Example: the uppercase
     * ...AFFF6... string gives EKG History Characteristics, while an unknown or null uuid gives
     * defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = (String) attributeNames.get(uuid);
        return name == null ? defaultName : name;
    }
}
