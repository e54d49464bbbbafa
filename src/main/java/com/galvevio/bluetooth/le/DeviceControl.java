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

import java.util.HashMap;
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

	private static DeviceControl instance;
	private final CordovaWebView webView;
	private final Context mContext;
	private final Handler mHandler;
	private BluetoothGatt mGatt;
	private String mType;
	private String mMac;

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

	/** 连接 mac 所指的设备，type 为 tiwen/xuetang/xueya/xueyang */
	public void DeviceGetControl(String mac, String type) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			DeviceScan.deviceData = DeviceData.NO_DEVICE_DATA;
			DeviceData.NO_DEVICE_DATA.postRun(mHandler, webView);
			return;
		}
		disconnect();
		mType = type;
		mMac = mac;
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		mGatt = device.connectGatt(mContext, false, mGattCallback);
	}

	/** 打开(true)或关闭(false)设备测量值的通知 */
	public void sentAction(boolean send) {
		if (mGatt == null) {
			DeviceData.NO_DEVICE_DATA.postRun(mHandler, webView);
			return;
		}
		for (BluetoothGattService service : mGatt.getServices()) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
					mGatt.setCharacteristicNotification(c, send);
					BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
					if (d != null) {
						d.setValue(send ? ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
								? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						mGatt.writeDescriptor(d);
					}
				}
			}
		}
		DeviceData.SEND_COMMAND_SUCCESS_DATA.postRun(mHandler, webView);
	}

	public void disconnect() {
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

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
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				DeviceData data = DeviceScan.matualClose ? DeviceData.MATUAL_DISCOUNT_DATA : DeviceData.DISCOUNT_DATA;
				DeviceScan.matualClose = false;
				DeviceScan.deviceData = data;
				data.postRun(mHandler, webView);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sentAction(true);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			StringBuilder hex = new StringBuilder();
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
