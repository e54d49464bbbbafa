/*
 * Builds unsigned values from separate bytes.
 */
package com.solmeza.common;

/**
 * 把小端存放的字节拼成无符号整数：调用时先传高位字节。
 */
public class DataUtil {

	/**
	 * For example (0x12, 0x34) gives 0x1234 = 4660; masking stops sign extension.
	 */
	public static int getU16Value(byte hi, byte lo) {
		return ((hi & 0xff) << 8) | (lo & 0xff);
	}

	public static int getU32Value(byte b3, byte b2, byte b1, byte b0) {
		return ((b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
	}
}
