/*
 * A manual test screen for Bluetooth LE operations. Each button calls one static BluetoothLeUtil
 * method and passes the one shared handler. That handler later receives integer-coded results and
 * shows them in the result field or as a toast. Connect, disconnect and read take the address
 * typed into the address field and pass an empty string as the second argument.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cmcc.healthcare.android.independence.app.bluetooth.BluetoothLeUtil;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

/**
 * 蓝牙测试Activity
 *
 */
public class BLETestActivity extends BaseActivity implements View.OnClickListener {

	private EditText bleResult, address;
	private Button open, close, scan, stop, connect, disconnect,read;
	/**
	 * One handler is created with the activity and shared by every BluetoothLeUtil call, so all
	 * results for this screen arrive in handleMessage. It is built on the main thread, so messages
	 * are handled there and can update views directly.
	 */
	private BLEHandler BLEHandler = new BLEHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ble_test);

		bleResult = (EditText) findViewById(R.id.ble_result);
		open = (Button) findViewById(R.id.ble_open);
		close = (Button) findViewById(R.id.ble_close);
		scan = (Button) findViewById(R.id.ble_scan);
		stop = (Button) findViewById(R.id.ble_scan_stop);
		address = (EditText) findViewById(R.id.ble_address);
		connect = (Button) findViewById(R.id.ble_connect);
		disconnect = (Button) findViewById(R.id.ble_disconnect);
		read=(Button) findViewById(R.id.ble_read_data);

		open.setOnClickListener(this);
		close.setOnClickListener(this);
		scan.setOnClickListener(this);
		stop.setOnClickListener(this);
		connect.setOnClickListener(this);
		disconnect.setOnClickListener(this);
		read.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		// Clicks are matched by comparing the view reference with the stored button fields, so
		// only the seven buttons registered in onCreate do anything; any other view falls through
		// unhandled.
		if (arg0 == open) {
			// 打开蓝牙
			BluetoothLeUtil.openBLEDevice(BLEHandler);
		} else if (arg0 == close) {
			// 关闭蓝牙
			BluetoothLeUtil.closeBLEDevice(BLEHandler);
		} else if (arg0 == scan) {
			// 搜索蓝牙设备
			BluetoothLeUtil.startScanBLEDevice(BLEHandler);
		} else if (arg0 == stop) {
			// 停止搜索设备
			BluetoothLeUtil.stopScanBLEDevice(BLEHandler);
		} else if (arg0 == connect) {
			// 连接蓝牙设备
			String address_str = address.getText().toString();
			// The address is read fresh on each click. An empty field stops the call with a toast
			// asking for a device address, so the utility never receives an empty address.
			if (StringUtils.isEmpty(address_str)) {
				showToast("请输入要连接的设备地址");
			} else {
				BluetoothLeUtil.connectBLEDevice(address_str, "", BLEHandler);
			}
		} else if (arg0 == disconnect) {
			// 断开与蓝牙设备的连接
			String address_str = address.getText().toString();
			if (StringUtils.isEmpty(address_str)) {
				showToast("请输入要连接的设备地址");
			} else {
				BluetoothLeUtil.disconnectBLEDevice(address_str, "", BLEHandler);
			}
		}else if(arg0==read){
			//读取数据
			String address_str = address.getText().toString();
			if (StringUtils.isEmpty(address_str)) {
				showToast("请输入要连接的设备地址");
			} else {
				BluetoothLeUtil.readData(address_str, "", BLEHandler);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class BLEHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 write fixed status text into the result field, 6 and 13 write the text
			// of msg.obj there, and 7 to 11 show short toasts; any other code is ignored.
			switch (msg.what) {
			case 1:
				// 开启蓝牙成功
				bleResult.setText("开启蓝牙成功");
				break;
			case 2:
				// 开启蓝牙失败
				bleResult.setText("开启蓝牙失败");
				break;
			case 3:
				// 关闭蓝牙成功
				bleResult.setText("关闭蓝牙成功");
				break;
			case 4:
				// 关闭蓝牙失败
				bleResult.setText("关闭蓝牙失败");
				break;
			case 5:
				// 设备不支持ble
				bleResult.setText("设备不支持BLE");
				break;
			case 6:
				// 搜索到设备
				bleResult.setText(msg.obj.toString());
				break;
			case 7:
				// 停止搜索成功
				showShortToast("停止扫描成功");
				break;
			case 8:
				showShortToast("停止扫描失败");
				break;
			case 9:
				// 连接成功
				showShortToast("设备连接成功");
				break;
			case 10:
				// 连接失败
				showShortToast("设备连接失败");
				break;
			case 11:
				// 断开连接
				showShortToast("设备断开连接成功");
				break;
			case 13:
				// 读取数据成功
				bleResult.setText(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}
}
