/*
 * Counts step-detector events from the moment the service is created and listens for two
 * broadcasts that stop it. STOP_ACTION first saves the running count in the "config" preferences
 * under "phonestep_" plus the day in yyyyMMdd form; STOP_NOSAVE_ACTION stops without saving.
 * isRunning is set in onCreate and cleared in onDestroy, so other code can check whether the
 * service runs.
 */
package ixrator.mhealth.portal.sports.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机计步服务：用计步传感器累计步数。
 * 收到STOP_ACTION时把当天步数存入配置("phonestep_日期")后停止，收到STOP_NOSAVE_ACTION时直接停止。
 */
public class StepService extends Service implements SensorEventListener {

    public static final String STOP_ACTION = "cmcc.mhealth.app.sports.PHONESTEP_STOP_ACTION";
    public static final String STOP_NOSAVE_ACTION = "cmcc.mhealth.app.sports.phonestep_stop_nosave_action";
    public static boolean isRunning = false;

    private SensorManager mSensorManager;
    /**
     * Holds only the events counted since this instance was created; it is never read back from
     * preferences, so a new start begins at zero.
     */
    private int mSteps;

    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (STOP_ACTION.equals(intent.getAction())) {
                // The key uses the day on which the stop arrives, so if the stop comes after
                // midnight, steps taken the evening before are stored under the new day's key.
                String key = "phonestep_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
                getSharedPreferences("config", 0).edit().putInt(key, mSteps).commit();
            }
            // Both actions end here; only the stop action above writes the count.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Without a step-detector sensor nothing is registered and the count stays 0, but the
        // service still runs and answers the stop broadcasts.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        IntentFilter filter = new IntentFilter(STOP_ACTION);
        filter.addAction(STOP_NOSAVE_ACTION);
        registerReceiver(mStopReceiver, filter);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step detector reports one event per detected step, so each event adds exactly one.
        mSteps++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Both unregistrations come before isRunning is cleared, so no step or stop event reaches
        // the service after it reports itself stopped.
        mSensorManager.unregisterListener(this);
        unregisterReceiver(mStopReceiver);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
