/*
 * Lists the user's own devices followed by other devices in one ListView. The data is fetched once
 * in onCreate by posting userUid to the device-list URL. The response is parsed into
 * MyDeviceBeanresult, a header is added according to whether the user has any devices, and both
 * groups are appended to mdata in that order. MyDevicesAdapter then receives the list together
 * with the number of leading entries that are the user's own.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.MyDeviceBean;
import com.cmcc.healthcare.android.independence.app.entity.MyDeviceBeanresult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.adapter.MyDevicesAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDevicesListActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private Button mBtnBack;// 返回
	private AppContext mAppContext;
	private ListView myListView;
	private MyDevicesAdapter mAdapter;
	private DisplayImageOptions options;
	private List<MyDeviceBean> mdata = new ArrayList<MyDeviceBean>();
	LoadingDialog dialog;
    /**
     * Number of entries at the front of mdata that came from getMyDevices; it stays 0 when that
     * list is empty.
     */
    private int myDevicesListSize;  //我的设备列表数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices_list);
		initView();
		getData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.device_title));// 设置标题
		mBtnBack = (Button) findViewById(R.id.title_left_button);// 返回
		mBtnBack.setOnClickListener(this);
		mAppContext = (AppContext) getApplication();
		myListView = (ListView) findViewById(R.id.device_listView);
		// Created here because getData, called right after initView, shows it.
		dialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_button) {// 返回
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
    public void getData(){
		String url=URLs.CMCC_DEVICE_LIST;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userUid", mAppContext.getUserUid());
		dialog.show();
		HttpClient.post(url, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				dialog.dismiss();
				MyDeviceBeanresult bean=JsonUtil.parseObject(httpResult.getResult(), MyDeviceBeanresult.class);
				if (bean != null) {
					List<MyDeviceBean> myDeviceBean = bean.getMyDevices();
					View header;
					// item_my_header is used when the user has devices and item_nodevice
					// otherwise. Exactly one header is added per successful parse.
					if (myDeviceBean.size() != 0) {
						mdata.addAll(myDeviceBean);
                        myDevicesListSize=mdata.size();
						header = View.inflate(MyDevicesListActivity.this,R.layout.item_my_header, null);
					} else {
						header = View.inflate(MyDevicesListActivity.this, R.layout.item_nodevice, null);
					}
					// The header is added before setAdapter, as ListView requires on releases
					// before API 19.
					myListView.addHeaderView(header);
					List<MyDeviceBean> otherDeviceBean = bean.getOtherDevices();
					if (otherDeviceBean.size() != 0) {
						mdata.addAll(otherDeviceBean);
					}
					// Example: 2 own and 3 other devices give an mdata of 5 with myDevicesListSize
					// 2, so entries 0 and 1 are own devices and entries 2 to 4 are others.
					mAdapter = new MyDevicesAdapter(MyDevicesListActivity.this, mdata,options,myDevicesListSize);
					myListView.setAdapter(mAdapter);
					Log.d("TAG", otherDeviceBean.toString());
				}
			}
			@Override
			public void onError(HttpResult httpResult) {
				dialog.dismiss();
				// The server's error message is shown as it is, and the list stays without an
				// adapter.
				showToast(httpResult.getErrmsg());
			}
		});
	}
}
