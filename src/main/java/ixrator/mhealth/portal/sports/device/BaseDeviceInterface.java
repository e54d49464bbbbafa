/*
 * Common operations for step and band devices: connecting by address, reporting state, real-time
 * streams, data sync and clearing, and registering a BaseCallBack.
 */
package ixrator.mhealth.portal.sports.device;

/**
 * 各类计步/手环设备的统一操作
 */
public interface BaseDeviceInterface {

    /** getDeviceStatus()的取值 */
    int STATE_CONNECTED = 1;
    int STATE_DISCONNECTED = 2;

    void connect(String address);

    void disConnect();

    int getDeviceStatus();

    void startRealTime();

    void stopRealTime();

    void startRealTimeEKG();

    void stopRealTimeEKG();

    void updateOTAData();

    void clearDeviceData();

    void syncData(String appKey, String key);

    void setCallBack(BaseCallBack mCallBack);
}
