/*
 * Chooses the Communicate implementation for a device class; the match is exact and
 * case-sensitive, and null gives null.
 */
package com.solmeza.healthe100.product.core;

import com.chinamobile.cmecg.core.Communicate;

/**
 * 按设备类型("E100"、"B100")给出心电记录仪对象；其他类型为 null。
 */
public class EcgFactory {

	public static Communicate getEcgInstance(String deviceClassType) {
		if ("E100".equals(deviceClassType)) {
			return new FtEcgDevice("E100", FtEcgDevice.DEVICE_TYPE_E100);
		} else if ("B100".equals(deviceClassType)) {
			return new FtEcgDevice("B100", FtEcgDevice.DEVICE_TYPE_B100);
		}
		return null;
	}
}
