/*
 * Holds one parsed ECG frame handed from the protocol layer to HeartElecActivity.listArray.
 */
package com.solmeza.bluetooh.core;

/**
 * 一帧心电数据：设备给出的心率、心电采样字节和报警码(设备给出时)。
 */
public class HeartDataType {
	public int heartBeat;
	public byte[] ECG_Byte;
	private byte[] alarmList;

	public HeartDataType(int len) {
		ECG_Byte = new byte[len];
	}

	/**
	 * Returns the stored array itself, so changes by the caller alter this frame.
	 */
	public byte[] GetECG_Byte() {
		return ECG_Byte;
	}

	public int GetHeartBeat() {
		return heartBeat;
	}

	public byte[] getAlarmList() {
		return alarmList;
	}
}
