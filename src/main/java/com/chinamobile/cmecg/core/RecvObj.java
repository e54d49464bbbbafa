/*
 * Pairs a received byte array with a separate length value.
 */
package com.chinamobile.cmecg.core;

public class RecvObj
{
	public byte[] mData;
	public int mDataLength;
}
