package com.cmcc.bracelet.lsjx.libs;

import android.content.Context;
import android.util.Log;

import ixrator.mhealth.portal.sports.device.AbstractJWDevice;
import ixrator.mhealth.portal.sports.device.BaseCallBack;

/**
 * Stand-in for the "Dingdang" bracelet library (com.cmcc.bracelet.lsjx.libs), which is not in the
 * tree and not served. A device driver is not rebuilt: this keeps the connection state only; the
 * real-time, clear and sync calls have no bracelet to talk to and just log.
 */
public class JWDeviceManager extends AbstractJWDevice {

    private static final String TAG = "JWDeviceManager";
    private static JWDeviceManager sInstance;
    private String mAddress;
    private BaseCallBack mCallBack;

    public static synchronized JWDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JWDeviceManager();
        }
        return sInstance;
    }

    @Override
    public void connect(String address) {
        mAddress = address;
    }

    @Override
    public void disConnect() {
        mAddress = null;
    }

    @Override
    public int getDeviceStatus() {
        return mAddress != null ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public void startRealTime() {
        Log.i(TAG, "startRealTime: no bracelet in the stand-in");
    }

    @Override
    public void stopRealTime() {
        Log.i(TAG, "stopRealTime: no bracelet in the stand-in");
    }

    @Override
    public void clearDeviceData() {
        Log.i(TAG, "clearDeviceData: no bracelet in the stand-in");
    }

    @Override
    public void syncData(String appKey, String key) {
        Log.i(TAG, "syncData: no bracelet in the stand-in");
    }

    @Override
    public void setCallBack(BaseCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
}
