/*
 * Computes the XOR check byte of a frame.
 */
package com.solmeza.bluetooh.core;

/**
 * 帧校验：除最后一个字节(校验位)外所有字节的异或。
 */
public class ORCheckout {

	/**
	 * Arrays of length 0 or 1 give 0.
	 */
	public static byte GetORResult(byte[] data) {
		byte check = 0;
		for (int i = 0; i < data.length - 1; i++) {
			check ^= data[i];
		}
		return check;
	}
}
