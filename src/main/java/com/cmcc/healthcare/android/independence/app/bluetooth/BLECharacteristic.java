/*
 * Plain holder for one GATT characteristic's UUID, instance id, property and permission bits, key
 * size, write type, raw value and descriptors; readData in BluetoothLeUtil fills one per platform
 * characteristic and serializes it to JSON.
 */
package com.cmcc.healthcare.android.independence.app.bluetooth;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙特征
 * 
 */
public class BLECharacteristic {


	/**
	 * Characteristic UUID.
	 */
	protected UUID mUuid;

	/**
	 * Characteristic Instance.
	 */
	protected int mInstance;

	/**
	 * Characteristic Properties.
	 */
	protected int mProperties;

	/**
	 * Characteristic Permissions.
	 */
	protected int mPermissions;

	/**
	 * Characteristic key size.
	 */
	protected int mKeySize = 16;

	/**
	 * Characteristic Write type.
	 */
	protected int mWriteType;

	/**
	 * Characteristic Value.
	 */
	protected byte[] mValue;

	/**
	 * List of Descriptors included in the Characteristic.
	 */
	protected List<BLEDescriptor> bleDescriptorList;

	public UUID getmUuid() {
		return mUuid;
	}

	public void setmUuid(UUID mUuid) {
		this.mUuid = mUuid;
	}

	public int getmInstance() {
		return mInstance;
	}

	public void setmInstance(int mInstance) {
		this.mInstance = mInstance;
	}

	public int getmProperties() {
		return mProperties;
	}

	public void setmProperties(int mProperties) {
		this.mProperties = mProperties;
	}

	public int getmPermissions() {
		return mPermissions;
	}

	public void setmPermissions(int mPermissions) {
		this.mPermissions = mPermissions;
	}

	public int getmKeySize() {
		return mKeySize;
	}

	/**
	 * The key size starts at 16 and readData never sets it, so every characteristic it builds
	 * reports 16.
	 */
	public void setmKeySize(int mKeySize) {
		this.mKeySize = mKeySize;
	}

	public int getmWriteType() {
		return mWriteType;
	}

	public void setmWriteType(int mWriteType) {
		this.mWriteType = mWriteType;
	}

	/**
	 * Hands back the array that was stored, so changes to it by the caller show up in this object.
	 */
	public byte[] getmValue() {
		return mValue;
	}

	public void setmValue(byte[] mValue) {
		this.mValue = mValue;
	}

	/**
	 * Holds the descriptors readData collected; for a characteristic with no descriptors this is
	 * an empty list.
	 */
	public List<BLEDescriptor> getBleDescriptorList() {
		return bleDescriptorList;
	}

	public void setBleDescriptorList(List<BLEDescriptor> bleDescriptorList) {
		this.bleDescriptorList = bleDescriptorList;
	}

	
}
