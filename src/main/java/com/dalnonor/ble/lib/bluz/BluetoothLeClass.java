/*
 * Connects by address to one BLE device as a GATT client, then runs a request and acknowledge
 * exchange with it. Control passes from connect through the GATT callbacks in a fixed order: the
 * connection opens, services are discovered, the read characteristic is read, notifications are
 * enabled, and the descriptor write sends the status request. Incoming notifications then drive
 * the rest, with ID packets starting a measurement and data packets filling it. myBluetoothGatt is
 * shared by connect, the disconnect callback and writeStringToGatt, and all three take the
 * instance monitor when they use it.
 */
package com.dalnonor.ble.lib.bluz;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalnonor.ble.lib.utils.Const;
import com.dalnonor.ble.lib.utils.SampleGattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects to one device by address and finds the service and its read and write characteristics.
 * It then exchanges checksummed 20-byte packets. Progress goes to the handler as what 1000 with an
 * arg1 code, the device's address and serial as what 1003 and 1004, and the collected data as
 * what 1006.
 */
@SuppressLint("NewApi")
public class BluetoothLeClass {
	private final static String TAG = BluetoothLeClass.class.getSimpleName();
	private android.bluetooth.BluetoothAdapter bluzAdapter;
	private Context myContext;
	private Handler mHandler;
	private String myBluetoothDeviceAddress;
	private BluetoothGatt myBluetoothGatt;
	private BluetoothGattService myGattService;
	private BluetoothGattCharacteristic readGattCharacteristic;
	private BluetoothGattCharacteristic writeGattCharacteristic;
	private byte[] data;

	/**
	 * These two UUIDs are used only in myUUID, together with the data service uuid.
	 */
	private static final UUID UUID_COMMOM = UUID.fromString(SampleGattAttributes.UUID_COMMOM);
	private static final UUID UUID_DINF = UUID.fromString(SampleGattAttributes.UUID_DINF);
	// 数据收发服务UUID
	private static final UUID uuid = UUID.fromString(SampleGattAttributes.MYCJ_BLE);

	// 接收心电数据特征UUID
	private static final UUID UUID_READ = UUID
			.fromString(SampleGattAttributes.MYCJ_BLE_READ);
	// 向心电发送指令特征UUID
	private static final UUID UUID_WRITE = UUID
			.fromString(SampleGattAttributes.MYCJ_BLE_WRITE);
	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902).
	 * setCharacteristicNotification writes to it.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * This field is static and is reassigned by every constructor, so it holds the callback of the
	 * most recently built instance.
	 */
	public static BluetoothAdapter.LeScanCallback myReLeScanCallback = null;//扫描指定Mac设备进行连接

	/**
	 * Holds the comma-separated values of one measurement. It is cleared whenever a valid ID
	 * packet arrives.
	 */
	private StringBuffer sb_ble = new StringBuffer();

	/**
	 * Address of the latest scan result. Each connectThread copies it when the thread is created.
	 */
	private String amin_mac = "";

	/**
	 * Each command is ten hex digits, which hexStringToBytes turns into five bytes for the write
	 * characteristic.
	 */
	private final String ackData = "55AA0300FC";//接收正确信号命令
	private final String nAckData = "55AA0301FD";//接收错误信号命令
	private final String ble_flag = "55AA0501FB";//蓝牙状态请求命令
	private final String firstEcgData = "55AA0400FB";//第一包数据反馈命令
	private final String getIdData = "55AA0100FE";//设备状态获取命令

	/**
	 * Set once the characteristics are found. It becomes the "mac" field of the JSON sent as what
	 * 1006.
	 */
	private String bundleMac;

	public final UUID[] myUUID = { UUID_COMMOM, UUID_DINF, uuid};

	public BluetoothLeClass(Context c, BluetoothAdapter mBluzAdapter, Handler mHandler) {
		myContext = c;
		bluzAdapter = mBluzAdapter;
		this.mHandler = mHandler;

		initScanCallback();//扫描指定Mac设备进行连接
	}

	/**
	 * 初始化扫描监听
	 */
	@SuppressLint("NewApi")
	private void initScanCallback() {//扫描指定Mac设备进行连接

		// Every scan result starts a connect on a new thread. amin_mac is shared, so the thread
		// keeps the address that was current when it was created.
		myReLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override//扫回调方法的实现
			public void onLeScan(BluetoothDevice device, int rssi,
								 byte[] scanRecord) {
				// dev_double is static and shared by every instance. This class only ever sets it
				// to true.
				dev_double =true;
				amin_mac = device.getAddress();
				new Thread(new connectThread()).start();
			}
		};
	}

	public static boolean dev_double = false;

	//连线Mac指定设备
	class connectThread implements Runnable{
		private final String mac = amin_mac;
		@Override
		public void run() {
			connect(mac);
		}}

	/**
	 * 调用该方法连接Mac指定设备，需要写操作前，必须首先连线设备
	 *
	 * @param address
	 *            设置需要连接设备的mac地址
	 * @return 是否发起连接
	 */
	@SuppressLint("NewApi")
	public synchronized boolean connect(final String address) {

		// With no adapter or no address, the method returns false and no connection is attempted.
		if (bluzAdapter == null || address == null) {
			// mBluetoothAdapter 对象无效
			return false;
		} else {
			// 同一地址且已有连接对象时直接重连
			if (address != null
					&& address.equals(this.myBluetoothDeviceAddress)
					&& myBluetoothGatt != null) {
				// A repeat address with a live GATT object reuses that object, and no new
				// connectGatt is made. The method returns whatever BluetoothGatt.connect reports.
				if (myBluetoothGatt.connect()) {
					System.out.println("mBluetoothGatt不为空");
					return true;
				}

				return false;
			}

			final BluetoothDevice device = bluzAdapter
					.getRemoteDevice(address);
			if (device == null) {
				// 无法通过该地址找到设备
				return false;
			}

			// The previous client is closed before it is replaced, so this object keeps at most
			// one GATT client open.
			if (myBluetoothGatt != null) {
				myBluetoothGatt.close();
			}
			// autoConnect false asks for a direct attempt. The outcome arrives later in
			// myGattCallback.onConnectionStateChange.
			myBluetoothGatt = device.connectGatt(myContext, false,
					myGattCallback);

			// The address is stored so that a later call with the same address takes the reuse
			// branch above.
			this.myBluetoothDeviceAddress = address;
		}

		// true means the attempt was started, not that the device is connected.
		return true;
	}

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unused")
	private BluetoothGattCallback myGattCallback = new BluetoothGattCallback() {//蓝牙事件回调方法的实现
		/**
		 * 当蓝牙设备连接状态改变时调用此方法
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {// 连接上GATT
				System.out.println("连接上GATT！");
				// 找到服务与指令
				mHandler.obtainMessage(1000, 2, -1).sendToTarget();
				myBluetoothGatt.getServices();
				// The result of getServices is discarded. discoverServices leads to
				// onServicesDiscovered, which goes on with the setup.
				myBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 连接断开
				System.out.println("连接断开！");
				mHandler.obtainMessage(1000, 8, -1).sendToTarget();
				// This holds the same monitor as connect. The field is cleared only if it still
				// refers to this gatt, so a newer client created by connect is not wiped.
				synchronized (BluetoothLeClass.this) {
					if (myBluetoothGatt == gatt) {
						myBluetoothGatt = null;
					}
				}
				gatt.close();
			}
		};

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);

			// 获取厂商自定义服务UUID
			if (myBluetoothGatt != null) {
				myGattService = myBluetoothGatt.getService(uuid);
			}

			// 获取特征
			if (myGattService != null) {

				String aaa = myGattService.getUuid().toString();
				System.out.println("获得BLE GATT Services 成功 : " + aaa);

				readGattCharacteristic = myGattService
						.getCharacteristic(UUID_READ);

				writeGattCharacteristic = myGattService
						.getCharacteristic(UUID_WRITE);
			}

			// Both characteristics must be found. If the read request cannot be issued,
			// notifications are enabled at once; otherwise onCharacteristicRead enables them.
			if (readGattCharacteristic != null && writeGattCharacteristic != null) {
				System.out.println("找到了READ和WRITE");
				if (!readCharacteristic(readGattCharacteristic)) {
					setCharacteristicNotification(readGattCharacteristic, true);
				}
				bundleMac = myBluetoothGatt.getDevice().getAddress();
				sendString(Const.MESSAGE_DEVICE_MAC, Const.DEVICE_MAC, bundleMac);
				// 设备状态获取命令在通知打开后(onDescriptorWrite)发送
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// This runs after any descriptor write, whatever its status. The command goes out on a
			// new thread.
			super.onDescriptorWrite(gatt, descriptor, status);
			// 在后台线程发送设备状态获取命令
			new Thread(new Runnable() {
				@Override
				public void run() {
					writeStringToGatt(getIdData);
				}
			}).start();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// The value is fetched but not used. Only the identity check below matters.
			characteristic.getValue();
			if (characteristic == readGattCharacteristic) {
				setCharacteristicNotification(readGattCharacteristic, true);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);

		}

		// Holds the data values of the current measurement, 16 per accepted data packet. It is
		// cleared when an ID packet is accepted.
		private List<Integer> trueData = new ArrayList<Integer>();

		private List<Integer> idData = new ArrayList<Integer>();

		// Serial parsed from the latest accepted ID packet. It is sent as its own message and as
		// the "ch" field of the JSON.
		private String chuanhao = "";
		@SuppressLint("NewApi")
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {

			super.onCharacteristicChanged(gatt, characteristic);
			// 设备推送的数据
			data = characteristic.getValue();
			// The array always has 20 entries. A shorter notification leaves zeros at the end, and
			// bytes past the twentieth are ignored.
			int ecg_pakage [] = new int [20];
			for (int i =0;i<data.length && i<ecg_pakage.length;i++){
				// 转为无符号值
				ecg_pakage[i] = data[i]&0x000000ff;
			}

			if(ecg_pakage[0] == 170){//AA :设备ID数据包
				int cal = ecg_pakage[0];
				// The XOR of bytes 0 to 18 must equal byte 19. For example, if byte 0 is 170, byte
				// 1 is 1 and all others are 0, the check value is 171.
				for (int i =1; i<(ecg_pakage.length-1); i++){
					cal =  cal ^ ecg_pakage[i];						//异或校验
				}
				if (cal == ecg_pakage[ecg_pakage.length-1]){			//校验正确
					// Bytes 4 to 18 (15 values) are appended. chuanhao is cleared first, so a second
					// ID packet replaces the earlier result.
					chuanhao = "";
					for (int i =4;i<ecg_pakage.length-1;i++){
						idData.add(ecg_pakage[i]);
						chuanhao += ecg_pakage[i]+",";
					}

					chuanhao = Const.pareScxh(chuanhao);
					// A 15-character result with '6' at index 8 is cut to its first 8 characters.
					// For example, "12345678" followed by "6" and six more characters becomes
					// "12345678".
					if((chuanhao.length()==15) && (chuanhao.charAt(8) == '6')){
						chuanhao = (String) chuanhao.subSequence(0, 8);
					}
					sendString(Const.MESSAGE_CH, Const.DEVICE_CH, chuanhao);
					// 新的一次测量从这里开始，清掉上一次的包计数与数据
					indexPackage = 0;
					trueData.clear();
					sb_ble.setLength(0);

					// The two commands are sent 2 seconds apart on a separate thread, so the sleep
					// does not hold up this callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							writeStringToGatt(ble_flag);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							writeStringToGatt(firstEcgData);
						}
					}).start();
				}else{
					// A packet with a bad checksum is answered with the error command.
					writeStringToGatt(nAckData);
				}
			}
			// This test is separate from the ID test, but one first byte cannot match both.
			if (ecg_pakage[0] == 165) {//A5 :心电数据包
				int cal = ecg_pakage[0];
				for (int i =1; i<(ecg_pakage.length-1); i++){
					cal =  cal ^ ecg_pakage[i];						//异或校验
				}
				if (cal == ecg_pakage[ecg_pakage.length-1]) {
					// Only packets that pass the checksum are counted.
					indexPackage++;
					Log.i("第",indexPackage+"包");
					// The data is sent once a measurement, when the 301st valid packet arrives. At that
					// point it holds 300 packets × 16 values (bytes 3 to 18) = 4800 values. The
					// 301st packet's own values are not included.
					if(indexPackage == 301){
						// If nothing has been collected, the 301st packet is handled like any
						// other.
						if(!trueData.isEmpty()){
							// The 301st packet is acknowledged here.
							writeStringToGatt(ackData);
							for(int i =0;i<trueData.size();i++){
								sb_ble.append(trueData.get(i)+",");
							}

							//心电图传数据
							Message msg = mHandler.obtainMessage(1006);
							Bundle bundle = new Bundle();
							// The JSON is built by string concatenation, with the keys mac, ch and
							// ecgdata.
							String sBuffer = "{\"mac\":\"" + bundleMac + "\",\"ch\":\"" + chuanhao +"\",\"ecgdata\":\"" + sb_ble.toString() + "\"}";
							bundle.putString("device_ecg", sBuffer);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							mHandler.obtainMessage(1000, 6, -1).sendToTarget();
							// The return skips appending this packet and the second
							// acknowledgement. indexPackage stays at 301, so later valid packets
							// count 302, 303 and so on and are collected without being sent, until
							// an ID packet resets the count.
							return;
						}
					}

					// Bytes 3 to 18 give 16 values per packet. Bytes 0 to 2 and the checksum are
					// left out.
					for (int i =3;i<ecg_pakage.length-1;i++){
						trueData.add(ecg_pakage[i]);
					}
					writeStringToGatt(ackData);
				}else{
					writeStringToGatt(nAckData);
				}
			}

		}

		// Counts valid data packets since the last accepted ID packet.
		private int indexPackage = 0;

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);

		}
	};

	/**
	 * 把读到的设备Mac、串号交给 handler
	 */
	private void sendString(int what, String key, String value) {
		// The value goes into the message Bundle under the given key.
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 将十六进制字符串命令写入写特征
	 *
	 * @param WriteStr 十六进制命令字符串
	 */
	@SuppressLint("NewApi")
	private synchronized void writeStringToGatt(String WriteStr) {

		// Without a client, the user sees a Toast instead of a write. The result of
		// writeCharacteristic is not checked.
		if (myBluetoothGatt != null) {

			if (WriteStr == null) {
				return;
			}
			// writeGattCharacteristic is set in onServicesDiscovered, so writes depend on
			// discovery having found it.
			writeGattCharacteristic.setValue(hexStringToBytes(WriteStr));
			myBluetoothGatt.writeCharacteristic(writeGattCharacteristic);
		} else {
			Toast.makeText(myContext, "请先连接ble设备", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * 读取特征中的数据
	 *
	 * @param characteristic
	 *            指定/选择读取的指定特征
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Returns false when there is no adapter or client, or when the read request is not
		// accepted.
		boolean read = false;
		if (bluzAdapter == null || myBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return read;
		}

		read = myBluetoothGatt.readCharacteristic(characteristic);

		return read;
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification.  False otherwise.
	 */
	@SuppressLint("NewApi")
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
											  boolean enabled) {
		if (bluzAdapter == null || myBluetoothGatt == null) {
			return;
		}
		myBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// 写入客户端特征配置描述符，设备才会发送通知
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without the descriptor, notifications are enabled only on the local side.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// When this write completes, onDescriptorWrite sends the status request.
			myBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Converts a string of hexadecimal digits to a byte array, two digits per byte.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// An odd final digit is ignored. For example, "1F" gives one byte: 1 << 4 | 15 = 31.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			b[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return b;
	}

	public static byte charToByte(char c) {
		// The digit's position in the hex alphabet is its value. A character that is not a hex
		// digit gives -1. Input is upper-cased first, so lower-case digits also match.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
