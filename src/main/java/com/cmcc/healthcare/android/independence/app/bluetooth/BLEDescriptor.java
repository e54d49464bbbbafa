/*
 * Holds a Bluetooth descriptor's UUID, permission flags and raw value behind plain accessors with
 * no checks.
 */
package com.cmcc.healthcare.android.independence.app.bluetooth;

import java.util.UUID;

/**
 * 蓝牙特征的描述符
 * 
 */
public class BLEDescriptor {

	/**
	 * Descriptor UUID.
	 */
	protected UUID mUuid;

	/**
	 * Descriptor Permissions.
	 */
	protected int mPermissions;

	/**
	 * Descriptor Value.
	 */
	protected byte[] mValue;

	public UUID getmUuid() {
		return mUuid;
	}

	public void setmUuid(UUID mUuid) {
		this.mUuid = mUuid;
	}

	public int getmPermissions() {
		return mPermissions;
	}

	public void setmPermissions(int mPermissions) {
		this.mPermissions = mPermissions;
	}

	/**
	 * The value getter and setter pass the same array reference, so a caller's changes show up
	 * here.
	 */
	public byte[] getmValue() {
		return mValue;
	}

	public void setmValue(byte[] mValue) {
		this.mValue = mValue;
	}
}
