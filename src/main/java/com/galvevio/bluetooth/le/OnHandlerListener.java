/*
 * One callback taking a values string and an address string.
 */
package com.galvevio.bluetooth.le;

public interface OnHandlerListener {
	public abstract void getDataFromBLE(String values, String macAdress);
}
