/*
 * Partial BaseDeviceInterface for JW devices: connection, status, real-time streaming, clearing,
 * sync and callback stay abstract, while EKG streaming and OTA update default to doing nothing.
 */
package ixrator.mhealth.portal.sports.device;

public abstract class AbstractJWDevice implements BaseDeviceInterface{

	@Override
	public abstract void connect(String address);

	@Override
	public abstract void disConnect();

	@Override
	public abstract int getDeviceStatus();

	/**
	 * Empty bodies, so subclasses override these only if they stream EKG.
	 */
	@Override
	public void startRealTimeEKG() {

	}

	@Override
	public void stopRealTimeEKG() {

	}

	@Override
	public abstract void startRealTime();

	@Override
	public abstract void stopRealTime();

	@Override
	public void updateOTAData() {

	}

	@Override
	public abstract void clearDeviceData();

	@Override
	public abstract void syncData(String appKey, String key);

	@Override
	public abstract void setCallBack(BaseCallBack mCallBack);
}
