/*
 * Plain row data for the history list with public fields; getters exist only for some of them.
 */
package com.chinamobile.cmecg.mod;

/**
 * 历史列表的一项：测量时间、心率、服务器记录号、判读状态、心电数据及其属性、医生建议。
 */
public class HeartHistoryListData {
	public String idTime;
	public String heartRate;
	public String recordId;
	public String ifTranslation;
	/**
	 * Raw ECG bytes for the row, returned by its getter as the same array.
	 */
	public byte[] temp_ecg_total;
	public String strEcgDataPro;
	public int dataBytes;
	public String propose;

	public String getIdTime() {
		return idTime;
	}

	public byte[] getTemp_ecg_total() {
		return temp_ecg_total;
	}

	public String getPropose() {
		return propose;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public String getIfTranslation() {
		return ifTranslation;
	}
}
