/*
 * Drives a Bluetooth pedometer by forwarding each operation to the BLE manager held by the
 * TgbleManagerNeuro singleton for this context. manager() fetches it again on every call, and
 * subclasses use it to add operations. Status compares the singleton's state with
 * BLE_STATE_CONNECTED.
 */
package ixrator.mhealth.portal.sports.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obrozo.ble.TGBleManager;

import ixrator.mhealth.portal.sports.common.Logger;
import ixrator.mhealth.portal.sports.pedo.TgbleManagerNeuro;

/**
 * 蓝牙计步器：通过TgbleManagerNeuro操作TGBleManager
 */
public class PedometorDevice extends AbstractJWDevice {

    private static final String TAG = "PedometorDevice";
    protected final Context mContext;
    protected BaseCallBack mCallBack;

    public PedometorDevice(Context context) {
        mContext = context;
    }

    protected TGBleManager manager() {
        return TgbleManagerNeuro.getSingleInstance(mContext).getManager();
    }

    @Override
    public void connect(String address) {
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and
            // getDefaultAdapter returns null where Bluetooth is absent. Both cases are caught and
            // only logged, so the caller sees no error.
            manager().candidateConnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        } catch (Exception e) {
            Logger.e(TAG, "connect failed: " + e);
        }
    }

    @Override
    public void disConnect() {
        manager().disconnect();
    }

    @Override
    public int getDeviceStatus() {
        // Any state other than connected is reported as disconnected.
        return TgbleManagerNeuro.getSingleInstance(mContext).getStatus() == TGBleManager.BLE_STATE_CONNECTED
                ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public void startRealTime() {
        manager().startRealTimeSport();
    }

    @Override
    public void stopRealTime() {
        manager().stopRealTimeSport();
    }

    @Override
    public void clearDeviceData() {
        manager().eraseData();
    }

    @Override
    public void syncData(String appKey, String key) {
        manager().startSyncData();
    }

    @Override
    public void setCallBack(BaseCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
}
