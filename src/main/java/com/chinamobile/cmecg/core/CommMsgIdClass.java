/*
 * Shared compile-time constants: a broadcast action string, shared-preferences names, result and
 * dialog codes, activity lifecycle codes, type maximums and keys for passing ECG data. No state or
 * call order is involved.
 */
package com.chinamobile.cmecg.core;

public class CommMsgIdClass
{
	static public final String ECG_PLAYER_BROADCAST_ACTION = "com.hw.CommMsgIdClass.Broadcast.Action";
	
	static public final String SHARED_PREFERENCES_NAME = "EegSharedPreferences";
	/**
	 * Built by concatenation, so the key is SHARED_PREFERENCES_NAME followed by BtAddress, giving
	 * EegSharedPreferencesBtAddress.
	 */
	static public final String SHARED_PREFERENCES_PARA_BT_ADDRESS = SHARED_PREFERENCES_NAME + "BtAddress";
	
	
	static public final int MSG_ID_OK = 0;
	static public final int MSG_ID_ERROR = -1;//0xffffffff;
	
	static public final int DLG_MSG_ID_NOTIFY = 0;
	
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_CREATE = 0;
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_START = 1;
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_PAUSE = 2;
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_STOP = 3;
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_DESTROY = 4;
	static public final int MAIN_MSG_ID_ACTIVITY_STATUS_RESUME = 5;
	static public final int MAX_MAIN_MSG_ID_ACTIVITY_STATUS = 15;

	/**
	 * Each equals the MAX_VALUE of its Java primitive type, written as a hex literal.
	 */
	final public static byte MAX_VALUE_BYTE = 0x7f;
	final public static short MAX_VALUE_SHORT = 0x7fff;
	final public static int MAX_VALUE_INT = 0x7fffffff;
	final public static long MAX_VALUE_LONG = 0x7fffffffffffffffL;
	
	public static final String REQ_DRAW_ECG_GRAPH_KEY_ECG_DATA_PRO = "Requst.Draw.EcgGraph.Key.Ecg.Data.Pro";
	public static final String REQ_DRAW_ECG_GRAPH_KEY_ECG_DATA = "Requst.Draw.EcgGraph.Key.Ecg.Data";	
	public static final String UPDATE_ECG_DATA_MSG_ID= "HW.Broadcast.Update_ecg_data.Msg.Id";
}
