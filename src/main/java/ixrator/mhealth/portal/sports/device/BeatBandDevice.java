/*
 * Adds the real-time EKG start and stop and updateOTAData on top of the pedometer's operations,
 * each forwarded to the manager that manager() returns.
 */
package ixrator.mhealth.portal.sports.device;

import android.content.Context;

/**
 * 心率手环：计步器的功能加上实时心电和固件升级
 */
public class BeatBandDevice extends PedometorDevice {

    public BeatBandDevice(Context context) {
        super(context);
    }

    @Override
    public void startRealTimeEKG() {
        manager().startRealTimeEKG();
    }

    @Override
    public void stopRealTimeEKG() {
        manager().stopRealTimeEKG();
    }

    @Override
    public void updateOTAData() {
        manager().fwDown();
    }
}
