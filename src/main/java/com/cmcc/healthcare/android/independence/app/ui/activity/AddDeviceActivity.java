/*
 * Lets the user type a device name and sends a new device for the signed-in user through
 * AppContext.addMyDevice. A progress indicator is shown while the request runs. On success the
 * screen closes, and on error the server's message is shown and the typed name stays for another
 * try.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.MyDevice;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

/**
 * 添加设备：输入设备名称，绑定到当前用户
 */
public class AddDeviceActivity extends BaseActivity {

	private EditText deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = titledLayout("添加设备");
		deviceName = new EditText(this);
		deviceName.setHint("设备名称");
		layout.addView(deviceName);
		Button add = new Button(this);
		add.setText("添加");
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevice();
			}
		});
		layout.addView(add);
		setContentView(layout);
	}

	private void addDevice() {
		// Trimmed first so a name of only spaces counts as empty and is rejected.
		String name = deviceName.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showShortToast("请输入设备名称");
			return;
		}
		MyDevice device = new MyDevice();
		device.setUserid(((AppContext) getApplication()).getUserUid());
		device.setDevicename(name);
		// A new device is sent already marked active and bound, both as the string "1".
		device.setActive("1");
		device.setBinding("1");
		showProgress("正在添加...");
		AppContext.addMyDevice(device, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				hideProgress();
				showShortToast("添加成功");
				finish();
			}

			@Override
			public void onError(HttpResult httpResult) {
				hideProgress();
				showShortToast(httpResult.getErrmsg());
			}
		});
	}
}
