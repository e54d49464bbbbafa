/*
 * Wraps the platform Bluetooth LE API in static calls that each report an outcome to a caller's
 * Handler as a BLEWhatConstants code. isSupportBLE lazily fetches and caches the shared adapter,
 * so the open, close and start-scan calls run it first. Scan results and GATT connection events
 * come through two static callbacks that send to mHandler, the handler most recently passed to
 * start scan, stop scan, connect or disconnect. After a connection is made, services are
 * discovered, and readData turns the cached service tree into BLEService, BLECharacteristic and
 * BLEDescriptor objects. It sends that tree as a JSON string.
 */
package com.cmcc.healthcare.android.independence.app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.MyLog;
import com.dalnonor.ble.lib.main.BluzStart;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's API-level check is silenced for the whole class, and isSupportBLE obtains an adapter only
 * on SDK 18 and later.
 */
@SuppressLint("NewApi")
public class BluetoothLeUtil {

	/**
	 * Set lazily by isSupportBLE and cleared by closeBLEDevice after a successful disable, so the
	 * next support check fetches a fresh adapter.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Cleared by stopScanBLEDevice and by the timed stop, and read by the deferred start in
	 * startScanBLEDevice so that a stopped scan is not restarted once the adapter comes on.
	 */
	private static boolean mScanning;
	/**
	 * Replaced by every start scan, stop scan, connect and disconnect call, so scan results and
	 * connection events go to whichever handler was passed last.
	 */
	private static Handler mHandler;
	/**
	 * postDelayed takes milliseconds, so a scan runs for at most 100 seconds unless it is stopped
	 * earlier.
	 */
	private static final long SCAN_PERIOD = 100000;
	/**
	 * Bumped on each scan start. A timed stop or deferred start from an earlier scan sees a
	 * different value and does nothing. For example, start (1), stop, then start (2): the first
	 * scan's stop fires at its own 100 s mark, sees 1 != 2 and leaves scan 2 running.
	 */
	private static int mScanGeneration;

	private static String mBluetoothDeviceAddress;
	private static BluetoothGatt mBluetoothGatt;
	/**
	 * Set to STATE_CONNECTING when connect starts a connection, then to connected or disconnected
	 * by the GATT callback.
	 */
	private static int mConnectionState = BluetoothLeUtil.STATE_DISCONNECTED;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Devices found by the current scan, cleared at each scan start, and used to drop repeat
	 * reports of a device.
	 */
	private static List<BluetoothDevice> bluetoothDeviceList = new ArrayList<BluetoothDevice>();

	// 打开ble设备
	public static void openBLEDevice(Handler handler) {
		// isSupportBLE must run first because it is what caches mBluetoothAdapter. An adapter that
		// is already on is reported as OPEN_SUCCESS without calling enable().
		if (isSupportBLE()) {

			boolean isOk = true;
			if (!mBluetoothAdapter.isEnabled()) {
				// enable() returns true when the request to turn on was accepted, so OPEN_SUCCESS
				// can be sent before the adapter is actually on.
				isOk = mBluetoothAdapter.enable();
			}else{
				handler.sendEmptyMessage(BLEWhatConstants.OPEN_SUCCESS);
				return ;
			}
			if (isOk) {
				handler.sendEmptyMessage(BLEWhatConstants.OPEN_SUCCESS);
			} else {
				handler.sendEmptyMessage(BLEWhatConstants.OPEN_FAIL);
			}

		} else {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_NOT_SUPPORT);
		}
	}

	// 关闭ble设备
	public static void closeBLEDevice(Handler handler) {
		if (isSupportBLE()) {
			boolean isOk = true;
			if (mBluetoothAdapter.isEnabled()) {
				isOk = mBluetoothAdapter.disable();

				if (isOk) {
					// Dropping the cached adapter makes the next isSupportBLE call fetch it again
					// from BluetoothManager.
					mBluetoothAdapter = null;
					handler.sendEmptyMessage(BLEWhatConstants.CLOSE_SUCCESS);
				} else {
					handler.sendEmptyMessage(BLEWhatConstants.CLOSE_FAIL);
				}
			} else {
				handler.sendEmptyMessage(BLEWhatConstants.CLOSE_SUCCESS);
				return;
			}

		} else {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_NOT_SUPPORT);
		}
	}

   // 开始扫描设备
	public static void startScanBLEDevice(Handler handler) {
		mHandler = handler;
		// The list is emptied even when BLE is unsupported, so a later scan never reports devices
		// from an earlier one.
		bluetoothDeviceList.clear();
		if (isSupportBLE()) {
			 // The stop is scheduled on the caller's handler. stopScanBLEDevice does not remove
			 // this runnable, so it still runs when the period ends, but only stops its own scan.
			 final int generation = ++mScanGeneration;
			 handler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
			 // Only the scan that scheduled this runnable may stop the adapter's scan.
			 if (generation != mScanGeneration) {
			 return;
			 }
			 mScanning = false;
			 mBluetoothAdapter.stopLeScan(mLeScanCallback);
			 }
			 }, SCAN_PERIOD);
			// mScanning is set before either start path so that the deferred start below sees true
			// unless a stop came in between.
			mScanning = true;
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				// Not openBLEDevice: its OPEN_SUCCESS would answer the scan's caller. enable() is
				// asynchronous, so the scan starts once the adapter is on, unless stopped meanwhile.
				final BluetoothAdapter adapter = mBluetoothAdapter;
				BluzStart.enableThen(AppContext.context, adapter, new Runnable() {
					@Override
					public void run() {
						// Both checks are needed: mScanning is false after stopScanBLEDevice, and
						// a changed generation means a newer scan already owns the callback.
						if (mScanning && generation == mScanGeneration) {
							adapter.startLeScan(mLeScanCallback);
						}
					}
				});
			}

		} else {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_NOT_SUPPORT);
		}
	}
	
	//扫描回掉，得到所有扫描到的结果
	private static LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// Platform BluetoothDevice equality compares addresses, so a device that advertises
			// many times is reported once per scan.
			if (bluetoothDeviceList.contains(device)) {
				return;
			}
			bluetoothDeviceList.add(device);
			Message message = mHandler.obtainMessage(BLEWhatConstants.BLE_SCAN_RESULT);
			// The whole list is serialized each time, so the third new device produces a
			// BLE_SCAN_RESULT whose JSON holds all three devices.
			String scanResult = JsonUtil.toJSONString(bluetoothDeviceList);
			message.obj = scanResult;
			mHandler.sendMessage(message);

		}
	};

	
   // 停止扫描设备
	public static void stopScanBLEDevice(Handler handler) {
		// If no adapter is cached, stopLeScan throws, and the catch turns that into
		// BLE_SCAN_STOP_FAIL.
		try {
			mHandler = handler;
			// Clearing the flag before stopping also cancels a start still waiting for the adapter
			// to turn on.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			handler.sendEmptyMessage(BLEWhatConstants.BLE_SCAN_STOP_SUCCESS);

		} catch (Exception e) {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_SCAN_STOP_FAIL);
			e.printStackTrace();
		}

	}
	
	
   // 连接设备
	public static void connectBLEDevice(String deviceMac, String systemId,
			Handler handler) {
		mHandler = handler;
		// A true result only means the connection was started. The GATT callback later sends
		// BLE_CONNECTED_SUCCESS again when the link is up, so a caller can receive that code
		// twice.
		boolean isOk = connect(deviceMac);
		if (isOk) {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_CONNECTED_SUCCESS);

		} else {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_CONNECTED_FAIL);
		}
	}
	
   //断开设备
	public static void disconnectBLEDevice(String deviceMac, String systemId,
			Handler handler) {
		// In this case the handler gets no message at all, unlike the other calls.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			MyLog.log("BluetoothAdapter not initialized");
			return;
		}
		// Disconnect is asynchronous: BLE_DISCONNECTED_SUCCESS comes from the GATT callback, through
		// this call's handler. The GATT is kept, so connect can reuse it for the same address.
		mHandler = handler;
		mBluetoothGatt.disconnect();
	}
	
   // 读取数据
	public static void readData(String deviceMac, String systemId, Handler handler) {

		// Without a GATT from connect there is nothing to read, so the call fails at once.
		if (mBluetoothGatt == null) {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_DATA_READ_FAIL);
			return;
		}
		// getServices returns what service discovery cached after the connection. If discovery has
		// not finished yet, the list may be empty and an empty JSON array is sent as success.
		List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

		if (gattServices != null) {
			
			List<BLEService> bleServiceList = new ArrayList<BLEService>();
			for (BluetoothGattService gattService : gattServices) {
				BLEService bleService = new BLEService();
				bleService.setmInstanceId(gattService.getInstanceId());
				bleService.setmServiceType(gattService.getType());
				bleService.setmUuid(gattService.getUuid());  
				
				List<BLECharacteristic> bleCharacteristicList = new ArrayList<BLECharacteristic>();
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					BLECharacteristic bleCharacteristic = new BLECharacteristic();
					bleCharacteristic.setmUuid(gattCharacteristic.getUuid());
					bleCharacteristic.setmInstance(gattCharacteristic.getInstanceId());
					bleCharacteristic.setmPermissions(gattCharacteristic.getPermissions());
					bleCharacteristic.setmProperties(gattCharacteristic.getProperties());
					// This is the value last cached on the characteristic. readData issues no GATT
					// reads, so it is null until a read or notification has filled it.
					bleCharacteristic.setmValue(gattCharacteristic.getValue());
					bleCharacteristic.setmWriteType(gattCharacteristic.getWriteType());
					
					List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();
					List<BLEDescriptor> bleDescriptorList =new ArrayList<BLEDescriptor>();        
					for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
						BLEDescriptor bleDescriptor = new BLEDescriptor();
						bleDescriptor.setmValue(gattDescriptor.getValue());
						bleDescriptor.setmPermissions(gattDescriptor.getPermissions());
						bleDescriptor.setmUuid(gattDescriptor.getUuid());
						bleDescriptorList.add(bleDescriptor);
					}
					bleCharacteristic.setBleDescriptorList(bleDescriptorList);
					bleCharacteristicList.add(bleCharacteristic);
				
				}
				bleService.setBLECharacteristics(bleCharacteristicList);
				bleServiceList.add(bleService);
				
			}
			
			// The whole service, characteristic and descriptor tree goes out as one JSON string in
			// Message.obj.
			String bleData = JsonUtil.toJSONString(bleServiceList);
			Message message = handler.obtainMessage(BLEWhatConstants.BLE_DATA_READ_SUCCESS);
			message.obj =bleData;
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(BLEWhatConstants.BLE_DATA_READ_FAIL);
		}

	}
	
	
   //发送数据 
	public static void sendDataToBLEDevice(String deviceMac, String data,Handler handler) {
		
	}
     //连接回调
	private final static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// status is not checked; only newState decides the message. Discovery is started on
		// mBluetoothGatt once connected, and its outcome arrives in onServicesDiscovered.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				mHandler.sendEmptyMessage(BLEWhatConstants.BLE_CONNECTED_SUCCESS);
				MyLog.log("Connected to GATT server.");
				// Attempts to discover services after successful connection.
				MyLog.log("Attempting to start service discovery:"
						+ mBluetoothGatt.discoverServices());
			
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				MyLog.log("Disconnected from GATT server.");
				mHandler.sendEmptyMessage(BLEWhatConstants.BLE_DISCONNECTED_SUCCESS);
			}
			
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A successful discovery sends nothing to the caller; the services become visible only
			// through readData.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				MyLog.log("onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
		}
	};
	
	  /**
	   * The support check runs only while no adapter is cached. Once cached, it returns true
	   * without checking again. On SDKs below 18 the adapter stays null, so the result is false
	   * with a toast.
	   */
	  public static boolean isSupportBLE() {
			boolean isOk = true;
			if (mBluetoothAdapter == null) {
				if (!AppContext.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					Toast.makeText(AppContext.context, "您的智能设备不支持低功耗蓝牙连接", Toast.LENGTH_SHORT).show();
					isOk = false;
				} else {

					if (Build.VERSION.SDK_INT >= 18) {
						final BluetoothManager bluetoothManager = (BluetoothManager) AppContext.context
								.getSystemService(AppContext.context.BLUETOOTH_SERVICE);
						mBluetoothAdapter = bluetoothManager.getAdapter();
					}
					if (mBluetoothAdapter == null) {
						Toast.makeText(AppContext.context, "您的智能设备不支持低功耗蓝牙连接",Toast.LENGTH_SHORT).show();
						isOk = false;
					}
				}
			}

			return isOk;
		}
	  
	  /**
	     * Connects to the GATT server hosted on the Bluetooth LE device.
	     *
	     * @param address The device address of the destination device.
	     *
	     * @return Return true if the connection is initiated successfully. The connection result
	     *         is reported asynchronously through the
	     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	     *         callback.
	     */
	    public static boolean connect(final String address) {
	        if (mBluetoothAdapter == null || address == null) {
	        	MyLog.log("BluetoothAdapter not initialized or unspecified address.");
	            return false;
	        }

	        // Previously connected device.  Try to reconnect.
	        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
	                && mBluetoothGatt != null) {
	        	MyLog.log("Trying to use an existing mBluetoothGatt for connection.");
	            // The same address with a live GATT reconnects that GATT instead of creating a new
	            // one; the result is false if the platform refuses.
	            if (mBluetoothGatt.connect()) {
	                mConnectionState = STATE_CONNECTING;
	                return true;
	            } else {
	                return false;
	            }
	        }

	        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        if (device == null) {
	        	MyLog.log("Device not found.  Unable to connect.");
	            return false;
	        }
	        // We want to directly connect to the device, so we are setting the autoConnect
	        // parameter to false.
	        if (mBluetoothGatt != null) {
	            // The previous GATT is closed before a new one replaces it, so only one client
	            // connection is held at a time.
	            mBluetoothGatt.close();
	        }
	        mBluetoothGatt = device.connectGatt(AppContext.context, false, mGattCallback);
	        MyLog.log("Trying to create a new connection.");
	        // Remembering the address lets a later connect to the same device take the reuse path
	        // above.
	        mBluetoothDeviceAddress = address;
	        mConnectionState = STATE_CONNECTING;
	        return true;
	    }
}
