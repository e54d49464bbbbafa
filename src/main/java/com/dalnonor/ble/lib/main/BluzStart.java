/*
 * BluzStart finds and connects to a BLE heart-rate device, reporting progress through a shared
 * Handler. recieveEcgData checks the API level, gets the adapter, builds the BluetoothLeClass and
 * turns Bluetooth on if needed. It then starts a ten-second LE scan and a twenty-second watchdog
 * thread. The first scan result stops the scan, interrupts the watchdog, stores the device address
 * and connects on a new thread. If nothing is found in time, the watchdog posts NO_FOUND_ECG
 * instead. Construct with a Context and Handler before calling recieveEcgData.
 */
package com.dalnonor.ble.lib.main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalnonor.ble.lib.bluz.BluetoothLeClass;
import com.dalnonor.ble.lib.utils.Const;

public class BluzStart {

	/**
	 * The scan callback writes this before starting connectThread, and Thread.start makes the
	 * write visible to that thread.
	 */
	private String amin_mac = "";
	private boolean mScanning;
	private static final long SCAN_PERIOD = 10000; // 10秒钟后停止查找搜索.
	/**
	 * This field is static, so each two-argument constructor replaces the handler for every
	 * instance; the no-argument constructor leaves whichever handler was set last.
	 */
	public static Handler mhandler;

	private BluetoothManager myBluetoothManager;
	BluetoothAdapter bluzAdapter;

	private ClockThread myClockThread;

	private BluetoothLeClass mBLE;
	public static final int REQUSET = 1;
	
	public Context mcontext;

	public BluzStart(){
		
	}
	public BluzStart(Context context, Handler handler) {
		mhandler = handler;
		mcontext = context;
	}

	public void recieveEcgData() {
		// BLE scan APIs arrived in API level 18, so older systems get STATE_NOT_SUPPORT_BLE as
		// arg1 of MESSAGE_STATE_CHANGE.
		if (Integer.parseInt(Build.VERSION.SDK) < 18) {
			mhandler.obtainMessage(Const.MESSAGE_STATE_CHANGE,
					Const.STATE_NOT_SUPPORT_BLE, -1).sendToTarget();
		} else {
			// If initialize fails below, this thread is created but never started, so no
			// NO_FOUND_ECG follows the not-supported message.
			myClockThread = new ClockThread();
			if (!initialize()) {
				mhandler.obtainMessage(Const.MESSAGE_STATE_CHANGE,
						Const.STATE_NOT_SUPPORT_BLE, -1).sendToTarget();
				return;
			}
			mBLE = new BluetoothLeClass(mcontext, bluzAdapter, mhandler);

			if (!bluzAdapter.isEnabled()) {
				Toast.makeText(mcontext, "尝试开启蓝牙设备，请稍等...",
						Toast.LENGTH_SHORT).show();
				enableThen(mcontext, bluzAdapter, new Runnable() {
					@Override
					public void run() {
						scanLeDevice(true);
					}
				});
			} else {
				scanLeDevice(true);
			}
			// The twenty-second count starts here even while Bluetooth is still being enabled, so
			// enable time uses up part of the wait.
			myClockThread.start();
		}
	}


	/** 打开蓝牙；enable()是异步的，蓝牙开启后才执行onOn，只执行一次 */
	public static void enableThen(Context context, BluetoothAdapter adapter, final Runnable onOn) {
		// The application context registers and unregisters the receiver, so both calls use the
		// same context whatever context the caller passed.
		final Context appContext = context.getApplicationContext();
		BroadcastReceiver onReceiver = new BroadcastReceiver() {
			private boolean mDone;

			@Override
			public synchronized void onReceive(Context context, Intent intent) {
				// mDone stops onOn from running twice when the direct call below and a real
				// STATE_ON broadcast both arrive.
				if (!mDone && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
					mDone = true;
					appContext.unregisterReceiver(this);
					onOn.run();
				}
			}
		};
		appContext.registerReceiver(onReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		adapter.enable();
		// enable() may have finished already, with no STATE_ON broadcast to follow
		if (adapter.isEnabled()) {
			onReceiver.onReceive(appContext, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		}
	}

	@SuppressLint("NewApi")
	public boolean initialize() {
		// 用于管理BLE设备
		if (myBluetoothManager == null) {
			// The manager is fetched once and cached, but the adapter is read from it again on
			// every call.
			myBluetoothManager = (BluetoothManager) mcontext
					.getSystemService(Context.BLUETOOTH_SERVICE);

			if (myBluetoothManager == null) {
				return false;
			}
		}

		// 管理蓝牙设备
		bluzAdapter = myBluetoothManager.getAdapter();
		if (bluzAdapter == null) {
			return false;
		}
		return true;
	}
	@SuppressLint("NewApi")
	// 扫面蓝牙设备
	private void scanLeDevice(final boolean enable) {

		// BLE搜索的函数,一旦搜索到BLE设备.便会运行参数中的函数
		final BluetoothAdapter.LeScanCallback myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			private boolean mFound;

			@Override
			public synchronized void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// The first scan result stops the scan and starts the connect thread for its
				// address; later results are ignored.
				if (mFound) {
					return;
				}
				mFound = true;
				// Only the first scan result gets past the mFound check; stopping the scan here
				// keeps further callbacks to a minimum.
				bluzAdapter.stopLeScan(this);
				if (myClockThread != null && myClockThread.isAlive()) {
					myClockThread.interrupt();// 设备已经搜索,结束倒计时的线程
				}
				amin_mac = device.getAddress();// 获得设备的地址
				new Thread(new connectThread()).start();
			}
		};
		// enable为 true的时候 搜索10秒钟 然后结束
		// enable为 false的时候 立即结束
		if (enable) {//分别处理
			// After ten seconds the scan is stopped whether or not a device was found; stopping an
			// already stopped scan is harmless.
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					bluzAdapter.stopLeScan(myReLeScanCallback);// 停止查找
				}
			}, SCAN_PERIOD);

			mScanning = true;
			bluzAdapter.startLeScan(myReLeScanCallback);// 开始查找
		} else {
			mScanning = false;
			bluzAdapter.stopLeScan(myReLeScanCallback);// 停止查找
		}
	}

	class ClockThread extends Thread {
		@Override
		public void run() {
			try {
				// When the scan callback interrupts this sleep, control jumps to the catch block
				// and no NO_FOUND_ECG message is sent.
				Thread.sleep(20 * 1000L);// 倒计时20秒
				Log.v(Const.PAIRING_TAG,
						Thread.currentThread().getName() + "超过20s...");
				if (bluzAdapter.isDiscovering()) {
					bluzAdapter.cancelDiscovery();
				}
				//在此发送消息
				Message msg = mhandler.obtainMessage();
				msg.what = Const.MESSAGE_STATE_CHANGE;
				// The reason goes in arg1 with what set to MESSAGE_STATE_CHANGE, the same slot the
				// state codes use.
				msg.arg1 = Const.NO_FOUND_ECG;
				mhandler.sendMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.v(Const.PAIRING_TAG, Thread.currentThread().getName()
						+ "is interrupted...");
			}
		}
	}

	class connectThread implements Runnable {// 开启一个线程连接设备
		@Override
		public void run() {
			// The address comes from the first scan result, so this runs only after onLeScan has
			// set it.
			mBLE.connect(amin_mac);// 连接设备
		}

	}
}
