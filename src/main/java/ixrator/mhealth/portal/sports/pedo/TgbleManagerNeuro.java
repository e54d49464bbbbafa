/*
 * Wraps the single TGBleManager. The first getSingleInstance call initialises it with the default
 * Bluetooth adapter and a main-thread handler, and that handler tracks connection messages. A
 * connected message starts a timer that asks the manager to sync every UPLOAD_PERIOD, and a
 * disconnected message stops it; cancleUploadTime stops it on request too. The timer field is
 * shared between the main thread and callers, so starting and cancelling are synchronized.
 */
package ixrator.mhealth.portal.sports.pedo;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrozo.ble.TGBleManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手环管理器TGBleManager的封装：初始化管理器并记录连接状态；
 * 连接后每隔UPLOAD_PERIOD同步一次手环数据，cancleUploadTime()停止定时同步。
 */
public class TgbleManagerNeuro {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, i.e. 30 minutes; the first sync also waits this long after
     * connecting.
     */
    private static final long UPLOAD_PERIOD = 30 * 60 * 1000;
    private static TgbleManagerNeuro sInstance;
    private final TGBleManager mManager;
    private int mStatus = TGBleManager.BLE_STATE_DISCONNECTED;
    private Timer mUploadTimer;

    /**
     * Bound to the main looper, so mStatus and the timer are changed on the main thread whatever
     * thread posts the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored and leave mStatus as it is.
            if (msg.what == TGBleManager.BLE_STATE_CONNECTED) {
                mStatus = TGBleManager.BLE_STATE_CONNECTED;
                startUploadTime();
            } else if (msg.what == TGBleManager.BLE_STATE_DISCONNECTED) {
                mStatus = TGBleManager.BLE_STATE_DISCONNECTED;
                cancleUploadTime();
            }
        }
    };

    private TgbleManagerNeuro(Context context) {
        mManager = TGBleManager.getInstance();
        mManager.initTGBleManager(context, BluetoothAdapter.getDefaultAdapter(), mHandler);
    }

    public static synchronized TgbleManagerNeuro getSingleInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TgbleManagerNeuro(context.getApplicationContext());
        }
        return sInstance;
    }

    public TGBleManager getManager() {
        return mManager;
    }

    public int getStatus() {
        return mStatus;
    }

    private synchronized void startUploadTime() {
        // Cancelling first means a second connected message replaces the timer instead of leaving
        // two running.
        cancleUploadTime();
        mUploadTimer = new Timer();
        mUploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                mManager.startSyncData();
            }
        }, UPLOAD_PERIOD, UPLOAD_PERIOD);
    }

    public synchronized void cancleUploadTime() {
        if (mUploadTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // connect makes a new one.
            mUploadTimer.cancel();
            mUploadTimer = null;
        }
    }
}
