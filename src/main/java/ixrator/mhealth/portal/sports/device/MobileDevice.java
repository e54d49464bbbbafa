/*
 * Treats the phone itself as a step device. connect starts StepService through a new
 * StepController, and disConnect sets StepService.STOP_ACTION before stopping the service. Status
 * mirrors the static StepService.isRunning flag, and syncData uploads today's saved count on its
 * own thread.
 */
package ixrator.mhealth.portal.sports.device;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import ixrator.mhealth.portal.sports.bean.PedometorDataInfo;
import ixrator.mhealth.portal.sports.common.PreferencesUtils;
import ixrator.mhealth.portal.sports.pedo.UploadManager;
import ixrator.mhealth.portal.sports.phonesteplib.StepController;
import ixrator.mhealth.portal.sports.service.StepService;

/**
 * 手机计步：连接即启动StepService，断开即保存步数后停止；同步即上传当天保存的步数
 */
public class MobileDevice extends AbstractMobileDevice {

    private final Context mContext;
    private BaseCallBack mCallBack;

    public MobileDevice(Context context) {
        mContext = context;
    }

    @Override
    public void connect(String address) {
        // The address argument plays no part; each call builds a fresh controller bound to
        // mContext.
        StepController controller = new StepController();
        controller.setContext(mContext);
        controller.startStepService(StepService.class.getName());
    }

    @Override
    public void disConnect() {
        StepController controller = new StepController();
        controller.setContext(mContext);
        controller.setStopAction(StepService.STOP_ACTION);
        controller.stopStepService();
    }

    @Override
    public int getDeviceStatus() {
        return StepService.isRunning ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    @Override
    public void syncData(String appKey, String key) {
        // The date is formatted as yyyyMMdd in the default time zone, so the count is read from
        // "phonestep_" followed by that eight-digit date.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        final PedometorDataInfo info = new PedometorDataInfo();
        info.deviceId = PreferencesUtils.getString(mContext, "deviceid", "");
        info.date = date;
        // A missing key gives 0 steps, and 0 is still uploaded; distance and cal stay at 0.
        info.stepNum = PreferencesUtils.getInt(mContext, "phonestep_" + date, 0);
        // The upload runs on its own thread, and the caller is not told when it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager.uploadBlePedo(info);
            }
        }).start();
    }

    @Override
    public void setCallBack(BaseCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
}
