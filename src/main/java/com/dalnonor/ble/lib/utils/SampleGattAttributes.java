/*
 * Full 128-bit UUID strings, each the Bluetooth base UUID with a 16-bit short id in its first
 * group. They are lowercase, matching what UUID.toString returns.
 */
package com.dalnonor.ble.lib.utils;

/**
 * BLE 心电仪的 GATT UUID。通用访问和设备信息为标准服务；数据收发服务(MYCJ_BLE)及其读/写特征
 * 取透传模块常用的 FFF0/FFF1/FFF2，换设备时按设备说明改。
 */
public class SampleGattAttributes {
	public static final String UUID_COMMOM = "00001800-0000-1000-8000-00805f9b34fb";
	public static final String UUID_DINF = "0000180a-0000-1000-8000-00805f9b34fb";
	public static final String MYCJ_BLE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String MYCJ_BLE_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static final String MYCJ_BLE_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
}
