/*
 * Keeps a single classic Bluetooth RFCOMM (SPP) link to an ECG recorder in static fields shared by
 * every caller. Check_Bluetooth_Exist stores the context used for broadcasts, and
 * setCommunicateObject and Server_BT_mac must be set before Connect_To_Server. The connect thread
 * then reads the socket and posts each chunk to the main thread, where the Communicate object
 * parses it. Parsed frames come back through AddTextToReceiveList, which restarts a 30-second
 * timeout and broadcasts the outcome.
 */
package com.solmeza.bluetooh.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chinamobile.cmecg.HeartElecActivity;
import com.chinamobile.cmecg.core.Communicate;
import com.chinamobile.cmecg.core.RecvObj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 经典蓝牙(SPP)连接心电记录仪：按设备名前缀认出设备类型，连上后把收到的数据交给设备对象解析，
 * 解析出的数据帧放进 HeartElecActivity.listArray，传输结束时广播 "receive finish"。
 */
public class HEBluetoothManager {
	private static final String TAG = "HEBluetoothManager";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** 接收超时(毫秒) */
	private static final long TIME_OUT = 30000;

	/** 所选设备的类型("E100"/"B100") */
	public static String BtDeviceClassType = "";
	/** 所选设备的地址 */
	public static String Server_BT_mac;
	/** 设备名前缀 */
	public static List<String> BtDeviceNameList = new ArrayList<String>();
	/** 设备名前缀对应的设备类型 */
	public static Map<String, String> BtDeviceNameClassList = new HashMap<String, String>();

	private static Context mContext;
	private static Communicate mCommunicate;
	private static BluetoothSocket mSocket;
	private static OutputStream mOut;
	/**
	 * Written by the connect thread and read by others; volatile makes a close visible to the
	 * receive loop.
	 */
	private static volatile boolean mConnected = false;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs on the main thread when no frame restarts the timer within TIME_OUT; it reports a
	 * timeout and drops the link.
	 */
	private static final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "receive time out");
			SendBroadcast("receive data timeout");
			Close_Bluetooth_Server();
		}
	};

	public static void clearBtDeviceName() {
		BtDeviceNameList.clear();
		BtDeviceNameClassList.clear();
	}

	/**
	 * The prefix is both the list entry and the map key, so repeating a prefix adds a second list
	 * entry and overwrites its class.
	 */
	public static void addBtDeviceName(String namePrefix, String deviceClass) {
		BtDeviceNameList.add(namePrefix);
		BtDeviceNameClassList.put(namePrefix, deviceClass);
	}

	/** 0：手机有蓝牙；-1：没有 */
	public static int Check_Bluetooth_Exist(Context context) {
		// Stores the application context that SendBroadcast needs; broadcasts are skipped until
		// this runs.
		mContext = context.getApplicationContext();
		return BluetoothAdapter.getDefaultAdapter() == null ? -1 : 0;
	}

	public static boolean IsBluetoothOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static boolean IsBluetoothConnected() {
		return mConnected;
	}

	public static void setCommunicateObject(Communicate communicate) {
		mCommunicate = communicate;
	}

	/** 连接 Server_BT_mac 所指的设备，连上后开始接收 */
	public static void Connect_To_Server() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || Server_BT_mac == null || Server_BT_mac.equals("")) {
			return;
		}
		// connect blocks, so it runs on its own thread, which then stays in receive until the link
		// ends.
		new Thread("HEBluetoothConnect") {
			@Override
			public void run() {
				try {
					BluetoothDevice device = adapter.getRemoteDevice(Server_BT_mac);
					// Discovery is cancelled because it slows down a connection.
					adapter.cancelDiscovery();
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					mSocket = socket;
					mOut = socket.getOutputStream();
					mConnected = true;
					// The work-mode query is sent from the main thread once the output stream is
					// ready.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							HeartElecActivity.SendQuaryBluetoothWorkModeCommand();
						}
					});
					receive(socket.getInputStream());
				} catch (IOException e) {
					Log.e(TAG, "connect failed", e);
					// A failed connect also clears the socket fields and the timeout.
					Close_Bluetooth_Server();
				}
			}
		}.start();
	}

	private static void receive(InputStream in) {
		byte[] buf = new byte[1024];
		try {
			while (mConnected) {
				int n = in.read(buf);
				if (n < 0) {
					break;
				}
				final RecvObj obj = new RecvObj();
				// buf is reused by the next read, so each chunk gets its own copy before being
				// posted.
				obj.mData = new byte[n];
				System.arraycopy(buf, 0, obj.mData, 0, n);
				obj.mDataLength = n;
				// Posting keeps the chunks in read order and runs all parsing on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCommunicate != null) {
							mCommunicate.recv(obj);
						}
					}
				});
			}
		} catch (IOException e) {
			Log.i(TAG, "receive ended: " + e.getMessage());
		}
		// Reached on end of stream or on an IOException, such as the one thrown when
		// Close_Bluetooth_Server closes the socket during a read.
		mConnected = false;
	}

	public static void Close_Bluetooth_Server() {
		mConnected = false;
		// Can be called more than once; it also stops a pending timeout.
		mHandler.removeCallbacks(mTimeOut);
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
		mSocket = null;
		mOut = null;
	}

	public static void WriteToBluetoothDevice(byte[] data) {
		// A local copy because Close_Bluetooth_Server may null mOut from another thread; without a
		// connection the data is dropped.
		OutputStream out = mOut;
		if (out == null) {
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "write", e);
		}
	}

	/** 开始(重新)计时，超时则广播接收超时并断开 */
	public static void Start_Timer_Out() {
		mHandler.removeCallbacks(mTimeOut);
		mHandler.postDelayed(mTimeOut, TIME_OUT);
	}

	/** "AT_end"：结束本次测量，断开设备 */
	public static void SendMessage(String msg) {
		Log.i(TAG, "SendMessage " + msg);
		if ("AT_end".equals(msg)) {
			Close_Bluetooth_Server();
		}
	}

	/**
	 * 协议层的消息：kind 为 1 时带一帧心电数据；传输结束的消息广播 "receive finish"。
	 */
	public static void AddTextToReceiveList(String msg, int kind, HeartDataType hd) {
		Log.i(TAG, msg);
		if (kind == 1 && hd != null && HeartElecActivity.listArray != null) {
			HeartElecActivity.listArray.add(hd);
			if (mConnected) {
				// Each frame pushes the timeout back by TIME_OUT, so only a 30-second silence
				// triggers it.
				Start_Timer_Out();
			}
		} else if (msg.contains("transmit_finish")) {
			mHandler.removeCallbacks(mTimeOut);
			SendBroadcast("receive data valid");
		}
	}

	private static void SendBroadcast(String receiveDataMsg) {
		if (mContext == null) {
			return;
		}
		// Receivers listen on the action "receive finish" and read the outcome from the extra.
		Intent intent = new Intent("receive finish");
		intent.putExtra("receive_data_msg", receiveDataMsg);
		mContext.sendBroadcast(intent);
	}
}
