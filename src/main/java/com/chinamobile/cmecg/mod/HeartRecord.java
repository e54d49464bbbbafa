/*
 * Server-side ECG record, filled by field name when the list reply is parsed.
 */
package com.chinamobile.cmecg.mod;

/**
 * 服务器上的一条心电记录(GET_HEARTLIST)。按测量时间排序，时间大的在前。
 */
public class HeartRecord implements Comparable<HeartRecord> {
	public String measurementTime;
	public String serviceNo;
	public int userSeq;
	public String recordId;
	public String heartRate;
	public String ifTranslation;
	public String diaPropose;

	@Override
	public int compareTo(HeartRecord another) {
		// Compares in reverse, e.g. with times "A" and "B", "B" sorts first; a null time on the
		// other record throws NullPointerException.
		return another.measurementTime.compareTo(measurementTime);
	}
}
