/*
 * Message.what codes that BluetoothLeUtil sends to a caller's Handler, numbered 1 to 14 with no
 * gaps. BLE_SCAN_RESULT and BLE_DATA_READ_SUCCESS carry a JSON string in Message.obj, and the
 * others arrive as empty messages.
 */
package com.cmcc.healthcare.android.independence.app.bluetooth;

public class BLEWhatConstants {
	/**
	 * 开启蓝牙设备成功
	 */
	public static final int OPEN_SUCCESS=1;
	
	/**
	 * 开启蓝牙设备失败
	 */
	public static final int OPEN_FAIL=2;
	
	/**
	 * 关闭蓝牙设备成功
	 */
	public static final int CLOSE_SUCCESS=3;
	
	/**
	 * 关闭蓝牙设备失败
	 */
	public static final int CLOSE_FAIL=4;
	
	/**
	 * 不支持BLE
	 */
	public static final int BLE_NOT_SUPPORT=5;
	
	/**
	 * 扫描到蓝牙设备
	 */
	public static final int BLE_SCAN_RESULT=6;
	
	/**
	 * 关闭扫描成功
	 */
	public static final int BLE_SCAN_STOP_SUCCESS=7;
	
	/**
	 * 关闭扫描失败
	 */
	public static final int BLE_SCAN_STOP_FAIL=8;
	
	/**
	 * 连接BLE成功
	 */
	public static final int BLE_CONNECTED_SUCCESS=9;
	
	
	/**
	 * 连接BLE失败
	 */
	public static final int BLE_CONNECTED_FAIL=10;
	
	/**
	 * 断开BLE设备成功
	 */
	public static final int BLE_DISCONNECTED_SUCCESS=11;
	
	/**
	 * 断开BLE设备失败
	 */
	public static final int BLE_DISCONNECTED_FAIL=12;
	
	/**
	 * 读取蓝牙数据成功
	 */
	public static final int BLE_DATA_READ_SUCCESS=13;
	
	/**
	 * 读取蓝牙数据失败
	 */
	public static final int BLE_DATA_READ_FAIL=14;
	
	
}
