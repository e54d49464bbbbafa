/*
 * Partial BaseDeviceInterface for the phone-based device: only connect, disconnect, status, sync
 * and callback are abstract; real-time and EKG streaming, data clearing and OTA update default to
 * doing nothing.
 */
package ixrator.mhealth.portal.sports.device;

public abstract class AbstractMobileDevice implements BaseDeviceInterface{

	@Override
	public abstract void connect(String address) ;

	@Override
	public abstract void disConnect() ;

	@Override
	public abstract int getDeviceStatus() ;

	@Override
	public void startRealTime() {

	}

	@Override
	public void stopRealTime() {

	}

	@Override
	public void startRealTimeEKG() {

	}

	@Override
	public void stopRealTimeEKG() {

	}

	@Override
	public void clearDeviceData() {

	}

	@Override
	public void updateOTAData() {

	}

	@Override
	public abstract void syncData(String appKey, String key) ;

	@Override
	public abstract void setCallBack(BaseCallBack mCallBack) ;
}
