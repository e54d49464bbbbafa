/*
 * Plain holder for one GATT service's UUID, instance id, handle count, service type and
 * characteristics, filled by readData in BluetoothLeUtil and serialized to JSON.
 */
package com.cmcc.healthcare.android.independence.app.bluetooth;

import java.util.List;
import java.util.UUID;

/**
 * BLE 服务
 * 
 */
public class BLEService {
	protected UUID mUuid;
	protected int mInstanceId;
	/**
	 * Starts at 0, and readData never sets it, so serialized services always carry 0 here.
	 */
	protected int mHandles=0;
	protected int mServiceType;
	/**
	 * Filled by readData with one BLECharacteristic per platform characteristic of the service, in
	 * the platform's order.
	 */
	protected List<BLECharacteristic> BLECharacteristics;
	public UUID getmUuid() {
		return mUuid;
	}
	public void setmUuid(UUID mUuid) {
		this.mUuid = mUuid;
	}
	public int getmInstanceId() {
		return mInstanceId;
	}
	public void setmInstanceId(int mInstanceId) {
		this.mInstanceId = mInstanceId;
	}
	public int getmHandles() {
		return mHandles;
	}
	public void setmHandles(int mHandles) {
		this.mHandles = mHandles;
	}
	public int getmServiceType() {
		return mServiceType;
	}
	public void setmServiceType(int mServiceType) {
		this.mServiceType = mServiceType;
	}
	public List<BLECharacteristic> getBLECharacteristics() {
		return BLECharacteristics;
	}
	public void setBLECharacteristics(List<BLECharacteristic> bLECharacteristics) {
		BLECharacteristics = bLECharacteristics;
	}

	
	
}
