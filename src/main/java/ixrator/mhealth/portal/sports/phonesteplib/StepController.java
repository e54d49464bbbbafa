/*
 * Starts the phone step-counting service by class name and stops it by broadcast. setContext must
 * be called before either method, and setStopAction before stopStepService, because both read
 * those fields.
 */
package ixrator.mhealth.portal.sports.phonesteplib;

import android.content.Context;
import android.content.Intent;

/**
 * 启停手机计步服务：启动时按类名startService，停止时发送stopAction广播，由服务自行停止
 */
public class StepController {

    private Context mContext;
    private String mStopAction;

    public void setContext(Context context) {
        mContext = context;
    }

    public void startStepService(String serviceClassName) {
        mContext.startService(new Intent().setClassName(mContext, serviceClassName));
    }

    public void setStopAction(String stopAction) {
        mStopAction = stopAction;
    }

    public void stopStepService() {
        // setPackage keeps the broadcast inside this app.
        mContext.sendBroadcast(new Intent(mStopAction).setPackage(mContext.getPackageName()));
    }
}
