/*
 * Records GPS fixes while it runs and pushes each one to a single callback. onLocationChanged
 * stores the fix and reports its accuracy, then calls requeatNotify, which sends the last fix, its
 * altitude and the time since the service was created. A client binds, gets the service through
 * myBind.getService and calls registerCallback. requeatNotify can also be called directly to
 * refresh a screen, and does nothing while no callback is registered.
 */
package ixrator.mhealth.portal.sports.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import ixrator.mhealth.portal.sports.bean.GpsInfoDetail;

/**
 * GPS运动记录服务：运行期间接收定位，把每个定位点、海拔、精度和已用时间通知给注册的回调
 */
public class StepService_GPS extends Service implements LocationListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static boolean isRunning = false;

    private final myBind mBinder = new myBind();
    private LocationManager mLocationManager;
    /**
     * Only one callback is kept; registering another replaces it.
     */
    private OnMyLocationChangeListener mCallback;
    private GpsInfoDetail mLastInfo;
    private long mStartTime;

    public class myBind extends Binder {
        public StepService_GPS getService() {
            return StepService_GPS.this;
        }
    }

    public interface OnMyLocationChangeListener {
        void change(GpsInfoDetail GPSInfo);

        void timer(String timer);

        void changeAltitude(double altitude);

        void gpsIntensity(int intensity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // elapsed time stays right.
        mStartTime = SystemClock.elapsedRealtime();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for at most one fix every 1000 ms with no minimum distance, so fixes keep
            // coming even when the user stands still.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void registerCallback(OnMyLocationChangeListener callback) {
        mCallback = callback;
    }

    /**
     * 立即把当前状态（最后一个定位点与已用时间）通知给回调
     */
    public void requeatNotify() {
        if (mCallback == null) {
            return;
        }
        // Before the first fix, only the timer is sent.
        if (mLastInfo != null) {
            mCallback.change(mLastInfo);
            mCallback.changeAltitude(mLastInfo.altitude);
        }
        long s = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
        // Splits whole seconds into hours, minutes and seconds: 3725 s gives 3725/3600 = 1,
        // 3725/60 % 60 = 2 and 3725 % 60 = 5, shown as "01:02:05"; hours past 99 simply widen the
        // field.
        mCallback.timer(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    public void onLocationChanged(Location location) {
        GpsInfoDetail info = new GpsInfoDetail();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        info.altitude = location.getAltitude();
        info.speed = location.getSpeed();
        info.time = location.getTime();
        mLastInfo = info;
        if (mCallback != null) {
            // Accuracy is in metres and is cut to an int, e.g. 4.8 becomes 4.
            mCallback.gpsIntensity((int) location.getAccuracy());
        }
        // Called after mLastInfo is replaced, so the callback receives the new fix.
        requeatNotify();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Fixes are stopped before isRunning is cleared.
        mLocationManager.removeUpdates(this);
        isRunning = false;
        super.onDestroy();
    }
}
