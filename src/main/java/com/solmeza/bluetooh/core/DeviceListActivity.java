package com.solmeza.bluetooh.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.chinamobile.cmecg.utils.Utils;

import java.util.Set;

// 设备列表描点击
public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	private BluetoothAdapter mBtAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取资源
		setContentView(Utils.getIdByName(this, "hwyl_device_list", "layout"));

		// Cleared first, so it stays null when nothing is bonded, and stays empty when no bonded
		// device matched.
		HEBluetoothManager.Server_BT_mac = null;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取设备蓝牙信息


		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) { // 判断是否关联
			for (BluetoothDevice device : pairedDevices) {
				String DeviceType = "";
				HEBluetoothManager.Server_BT_mac = "";
				HEBluetoothManager.BtDeviceClassType = "";
				for (int i = 0; i < HEBluetoothManager.BtDeviceNameList.size(); i++) {
					if ("" != HEBluetoothManager.BtDeviceNameList.get(i)) {
						String BtDeviceNameListMessage = HEBluetoothManager.BtDeviceNameList.get(i);
						// Each entry sets DeviceType, as the name prefix of that entry's length,
						// and is compared with that prefix.
						{
							int Length_A = HEBluetoothManager.BtDeviceNameList.get(i).length();
							int Length_B = device.getName() == null ? 0 : device.getName().length();
							if ((Length_B >= Length_A) && (1 <= Length_A)) {
								DeviceType = device.getName().substring(0, Length_A);
							} else {
								// A missing name, or one shorter than this entry, skips only this
								// entry.
								continue;
							}
						}
						if (DeviceType.equals(HEBluetoothManager.BtDeviceNameList.get(i))) {
							String info = device.getName() + "\n" + device.getAddress();
							// Takes the last 17 characters, the length of a colon-separated
							// address such as 00:11:22:33:44:55.
							String mac_address = info.substring(info.length() - 17);
							System.out.println("mac_address = " + mac_address);
							HEBluetoothManager.Server_BT_mac = mac_address;
							HEBluetoothManager.BtDeviceClassType = HEBluetoothManager.BtDeviceNameClassList
									.get(HEBluetoothManager.BtDeviceNameList.get(i));
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							// finish() does not leave the loops, so a later matching entry would
							// overwrite the address and class type.
							finish();
						}
					}
				}
				// Stops at the first bonded device that produced a match.
				if (!HEBluetoothManager.Server_BT_mac.equals(""))
					break;
			}
		}
	}

	// The on-click listener for all devices in the ListViews
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Get the device MAC address, which is the last 17 chars in the View
			String info = ((TextView) v).getText().toString();

			// Assumes the text ends with a 17-character address, and shorter text throws.
			int Length = info.length() - 17;
			String address = info.substring(Length);
			HEBluetoothManager.Server_BT_mac = address;
			Intent intent = new Intent();

			// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
	};
}
