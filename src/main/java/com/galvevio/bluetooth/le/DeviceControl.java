/*
 * Connects to one BLE health meter at a time over GATT and relays its readings to the web page
 * through the Cordova web view. DeviceGetControl either scans for a matching device and then calls
 * itself again with the found address, or opens a GATT connection. The GATT callbacks then
 * discover services, turn on notifications through a queue of descriptor writes, and turn each
 * notified value into a status message. Each result is stored in DeviceScan.deviceData and posted
 * with postRun on the shared handler, whose thread also runs the scan-result and timeout code.
 */
package com.galvevio.bluetooth.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CordovaWebView;

/**
 * 连接网页所选的 BLE 健康设备(体温、血糖、血压、血氧)，把设备通知的测量值交给网页：
 * 连上时 status 100，每个测量值 status 200(data 中为 type、mac、value 十六进制)，断开时 300。
 */
@SuppressLint("NewApi")
public class DeviceControl {
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final long SCAN_PERIOD = 10000; // 扫描 10 秒后停止

	private static DeviceControl instance;
	private final CordovaWebView webView;
	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Current connection, or null; replaced on each connect and cleared by disconnect, and
	 * callbacks compare against it to ignore an older connection.
	 */
	private BluetoothGatt mGatt;
	/**
	 * Descriptor writes still to be sent; filled by sentAction and drained one at a time by
	 * writeNextDescriptor.
	 */
	private final LinkedList<BluetoothGattDescriptor> mPendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
	/**
	 * Type and address of the connected device, copied into every message by deviceInfo.
	 */
	private String mType;
	private String mMac;

	/**
	 * Single shared instance; arguments passed to later calls are ignored and the first ones are
	 * kept.
	 */
	public static DeviceControl getInstance(CordovaWebView webView, Context context, Handler handler) {
		if (instance == null) {
			instance = new DeviceControl(webView, context, handler);
		}
		return instance;
	}

	private DeviceControl(CordovaWebView webView, Context context, Handler handler) {
		this.webView = webView;
		this.mContext = context;
		this.mHandler = handler;
	}

	/** 连接 mac 所指的设备，type 为 tiwen/xuetang/xueya/xueyang；没有 mac 时先扫描该类设备 */
	public void DeviceGetControl(String mac, String type) {
		// An empty or null mac with a working adapter starts a scan that ends in mScanCallback or
		// mScanTimeout; nothing connects yet.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && TextUtils.isEmpty(mac)) {
			DeviceScan.scanEnd = false;
			adapter.startLeScan(mScanCallback);
			mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
			return;
		}
		// Reached with a non-empty mac or without an adapter; an address that fails the adapter's
		// format check reports no device.
		if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			DeviceScan.deviceData = DeviceData.NO_DEVICE_DATA;
			DeviceData.NO_DEVICE_DATA.postRun(mHandler, webView);
			return;
		}
		// Any earlier connection is closed first so only one GATT client is open and its late
		// callbacks no longer match mGatt.
		disconnect();
		mType = type;
		mMac = mac;
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		// autoConnect false asks for a direct connection attempt; the result arrives in
		// onConnectionStateChange.
		mGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	/** 打开(true)或关闭(false)设备测量值的通知 */
	public void sentAction(boolean send) {
		if (mGatt == null) {
			DeviceData.NO_DEVICE_DATA.postRun(mHandler, webView);
			return;
		}
		// Writes left from an earlier call are dropped so enable and disable requests are not
		// mixed.
		mPendingDescriptors.clear();
		for (BluetoothGattService service : mGatt.getServices()) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				// Only characteristics that can notify or indicate are touched; when both bits are
				// set, notification is chosen below.
				if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
					mGatt.setCharacteristicNotification(c, send);
					BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (d != null) {
						d.setValue(send ? ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
								? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						mPendingDescriptors.add(d);
					}
				}
			}
		}
		writeNextDescriptor();
	}

	/** 逐个写入待写的描述符，全部写完后报告成功 */
	private void writeNextDescriptor() {
		BluetoothGattDescriptor d;
		// One descriptor is written at a time, and a write the stack refuses to start is skipped
		// in favour of the next. Returning after a started write leaves the rest queued until
		// onDescriptorWrite calls back here.
		while (mGatt != null && (d = mPendingDescriptors.poll()) != null) {
			if (mGatt.writeDescriptor(d)) {
				return;
			}
		}
		// The queue is empty, including when no descriptor was found at all, so the page is told
		// the command succeeded.
		DeviceData.SEND_COMMAND_SUCCESS_DATA.postRun(mHandler, webView);
	}

	public void disconnect() {
		if (mGatt != null) {
			mGatt.disconnect();
			// close releases the client; setting mGatt to null makes onDescriptorWrite ignore late
			// callbacks from it.
			mGatt.close();
			mGatt = null;
		}
	}

	private void endScan() {
		DeviceScan.scanEnd = true;
		// The pending timeout is removed so it cannot report no device after a device was found.
		mHandler.removeCallbacks(mScanTimeout);
		BluetoothAdapter.getDefaultAdapter().stopLeScan(mScanCallback);
	}

	/** 该类设备的 BLE 服务(16 位)：体温 1809，血糖 1808，血压 1810，血氧 1822 */
	private static int service(String type) {
		// Any other type, including null, falls back to 0x1822.
		return "tiwen".equals(type) ? 0x1809 : "xuetang".equals(type) ? 0x1808 : "xueya".equals(type) ? 0x1810 : 0x1822;
	}

	/** 广播数据(每段：长度、类型、内容)的 16 位服务列表(类型 2、3)中是否有 uuid */
	private static boolean advertises(byte[] record, int uuid) {
		// Each structure starts with a length byte counting the type byte and content, so the next
		// one is length+1 bytes on, and a zero length ends the walk. Example: bytes 03 03 09 18
		// give length 3, type 3 and one UUID 0x1809 (low byte first), which matches tiwen.
		for (int i = 0; i + 1 < record.length && record[i] != 0; i += (record[i] & 0xff) + 1) {
			if (record[i + 1] != 0x02 && record[i + 1] != 0x03) {
				continue;
			}
			// end is the last byte of this structure, clamped so record[j + 1] stays inside the
			// array.
			int end = Math.min(i + (record[i] & 0xff), record.length - 1);
			for (int j = i + 2; j < end; j += 2) {
				if (((record[j] & 0xff) | (record[j + 1] & 0xff) << 8) == uuid) {
					return true;
				}
			}
		}
		return false;
	}

	/** 扫描到的第一个名字在过滤表中、或广播该类服务的设备：停止扫描，按它的地址测量 */
	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			// Scan results arrive on a binder thread; posting moves the check and the change of
			// scanEnd onto the handler thread, where the timeout also runs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// scanEnd lets only the first matching result through; results still queued
					// after it are dropped.
					if (!DeviceScan.scanEnd && (Arrays.asList(DeviceScan.aFilter).contains(device.getName())
							|| advertises(scanRecord, service(DeviceScan.type)))) {
						endScan();
						DeviceScan.macAddress = device.getAddress();
						// Calling back with a real address takes the connect path.
						DeviceGetControl(device.getAddress(), DeviceScan.type);
					}
				}
			});
		}
	};

	/** 扫描期内没有找到设备：同测量失败 */
	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			endScan();
			DeviceScan.deviceData = DeviceData.NO_DEVICE_DATA;
			DeviceData.NO_DEVICE_DATA.postRun(mHandler, webView);
		}
	};

	/**
	 * A fresh map each time, so adding value to it changes no other message.
	 */
	private Map<String, Object> deviceInfo() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", mType);
		data.put("mac", mMac);
		return data;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				DeviceScan.deviceData = DeviceData.getConnect(deviceInfo());
				DeviceScan.deviceData.postRun(mHandler, webView);
				// Service discovery must finish before sentAction can find characteristics; it
				// ends in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// matualClose picks which disconnect message is sent, and it is reset so the next
				// drop reports the default one.
				DeviceData data = DeviceScan.matualClose ? DeviceData.MATUAL_DISCOUNT_DATA : DeviceData.DISCOUNT_DATA;
				DeviceScan.matualClose = false;
				DeviceScan.deviceData = data;
				data.postRun(mHandler, webView);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// After a failed discovery nothing more happens and no notification is enabled.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sentAction(true);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Only writes for the current connection advance the queue.
			if (gatt == mGatt) {
				writeNextDescriptor();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			StringBuilder hex = new StringBuilder();
			// Two lowercase hex digits per byte; for example bytes 0x0A, 0xFF become "0aff".
			for (byte b : value) {
				hex.append(String.format("%02x", b & 0xff));
			}
			Map<String, Object> data = deviceInfo();
			data.put("value", hex.toString());
			DeviceScan.deviceData = DeviceData.getSuccess(data);
			DeviceScan.deviceData.postRun(mHandler, webView);
		}
	};
}
