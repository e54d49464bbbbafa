/*
 * Lists MyDeviceBean entries for device management. Each row shows the device picture, device
 * name, app name and connection state, plus an action button. The button's click opens the app
 * named by the entry: PreLoadActivity for "爱动力", a session-backed web page through
 * GetSessionDataUtil for "爱护心" and "念加健康", or a toast otherwise. myDevicesListSize is the index at
 * which the "其他设备" label is shown, so entries before it form one group and the rest another.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixrator.mhealth.portal.sports.activity.PreLoadActivity;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.MyDeviceBean;
import com.cmcc.healthcare.android.independence.app.utils.GetSessionDataUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 设备管理
 */
public class MyDevicesAdapter extends BaseAdapter {
	/**
	 * The empty list set here is replaced by the constructor argument. setData also swaps the
	 * reference.
	 */
	private List<MyDeviceBean> data = new ArrayList<MyDeviceBean>();
	private LayoutInflater mInflater;
	private Activity mContext;
	private DisplayImageOptions options;
	private AppContext appContext;
	/**
	 * Index of the first entry in the second group. With 3 entries in the first group, the label
	 * shows above position 3. If this value is 0, the label shows above the first row.
	 */
	private int myDevicesListSize;;

	public MyDevicesAdapter(Activity context, List<MyDeviceBean> data, DisplayImageOptions options,int myDevicesListSize) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.data = data;
		this.options = options;
		this.myDevicesListSize = myDevicesListSize;

		// The application context is cast to AppContext; launcherAdlNew reads the user uid from
		// it.
		appContext = (AppContext) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceViewHolder deviceHolder = null;
		if (convertView == null) {
			// Inflated with no parent, so the root's layout attributes get no parent-based params.
			convertView = mInflater.inflate(R.layout.item_device, null);
			deviceHolder = new DeviceViewHolder();

			deviceHolder.text_device_classify_name = (TextView) convertView.findViewById(R.id.text_device_classify_name);
			deviceHolder.img_item_device =  (ImageView) convertView.findViewById(R.id.img_item_device);
			deviceHolder.text_device_name_value =  (TextView) convertView.findViewById(R.id.text_device_name_value);
			deviceHolder.text_user_mode_value =  (TextView) convertView.findViewById(R.id.text_user_mode_value);
			deviceHolder.text_validity_value =  (TextView) convertView.findViewById(R.id.text_validity_value);
			deviceHolder.img_item_device_use =  (ImageView) convertView.findViewById(R.id.img_item_device_use);
			
			convertView.setTag(deviceHolder);
			
		} else {
			deviceHolder = (DeviceViewHolder) convertView.getTag();
		}
		final MyDeviceBean bean = data.get(position);
		
		// The label's visibility is set both ways on each bind because recycled rows keep the last
		// state.
		if ( myDevicesListSize== position) {
			deviceHolder.text_device_classify_name.setVisibility(View.VISIBLE);
			deviceHolder.text_device_classify_name.setText("其他设备");
		} else {
			deviceHolder.text_device_classify_name.setVisibility(View.GONE);
		}
		
		
		if (bean != null) {
			
			String imgUrl = bean.getAppPic();
			// An empty URL skips the load and puts back the layout's default picture, so a recycled
			// row shows no earlier image.
			if (StringUtils.notEmpty(imgUrl)) {
				ImageLoader.getInstance()
				.displayImage(imgUrl, deviceHolder.img_item_device, options);

			} else {
				ImageLoader.getInstance().cancelDisplayTask(deviceHolder.img_item_device);
				deviceHolder.img_item_device.setImageResource(R.drawable.default_app);
			}
			
			deviceHolder.text_device_name_value.setText(bean.getDeviceName());
			deviceHolder.text_user_mode_value.setText(bean.getAppName());
			
			// State "1" shows "已连接" and the use button. Any other value shows "未连接" and the
			// details button. A null state throws NullPointerException from equals.
			if(bean.getState().equals("1")){
				
				deviceHolder.text_validity_value.setText("已连接");
				//使用
				deviceHolder.img_item_device_use.setImageResource(R.drawable.btn_my_devices_use);
				// A new listener on each bind replaces the old one, so a recycled button acts on
				// the bean of its current position, captured as final.
				deviceHolder.img_item_device_use.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The not-connected listener below dispatches in exactly the same way;
						// only the status text and button image differ between the two states.
						GetSessionDataUtil getSessionDataUtil = new GetSessionDataUtil(mContext);
						String url;
						//爱动力
						if(bean.getAppName().equals("爱动力")){
							launcherAdlNew();
						//爱护心
						}else if(bean.getAppName().equals("爱护心")){

							 url = "http://portal.example/endpoint/pageHome.html";
							 getSessionDataUtil.getSessionData("爱护心","MBGL", url);
						//念加健康
						}else if(bean.getAppName().equals("念加健康")){

							 url = "http://partner.example/hjk/action/devicelist.jsp";
							 getSessionDataUtil.getSessionData("念加健康","NJJK", url);
						//门户
						}else if(bean.getAppName().equals("门户")){
							Toast.makeText(mContext, "门户无法跳转！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "对不起，无对应应用！", Toast.LENGTH_SHORT).show();
						}
					
						
					}
				});
			}else {
				deviceHolder.text_validity_value.setText("未连接");
				deviceHolder.img_item_device_use.setImageResource(R.drawable.btn_my_devices_datails);

				// This listener is also replaced on every bind, for the same recycling reason as
				// the connected branch.
				deviceHolder.img_item_device_use.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						GetSessionDataUtil getSessionDataUtil = new GetSessionDataUtil(mContext);
						String url;
						//爱动力
						if(bean.getAppName().equals("爱动力")){
							launcherAdlNew();
						//爱护心
						}else if(bean.getAppName().equals("爱护心")){
							 url = "http://portal.example/endpoint/pageHome.html";
							 getSessionDataUtil.getSessionData("爱护心","MBGL", url);
						//念加健康
						}else if(bean.getAppName().equals("念加健康")){

							 url = "http://partner.example/hjk/action/devicelist.jsp";
							 getSessionDataUtil.getSessionData("念加健康","NJJK", url);
						//门户
						}else if(bean.getAppName().equals("门户")){
							Toast.makeText(mContext, "门户无法跳转！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "对不起，无对应应用！", Toast.LENGTH_SHORT).show();
						}
					
					}
				});
			}
				

		}
		


		return convertView;
	}

	public final class DeviceViewHolder {
		public TextView text_device_classify_name;
		public ImageView  img_item_device;
		public TextView text_device_name_value;
		public TextView text_user_mode_value;
		public TextView text_validity_value;
		public ImageView img_item_device_use;
		
	}
	
	/**
	 * Replaces the list reference only. The caller must call notifyDataSetChanged, and
	 * myDevicesListSize stays unchanged.
	 */
	public void setData(List<MyDeviceBean> data) {
		this.data = data;
	}

	/**
	 * Starts PreLoadActivity, passing the current user uid under the
	 * "com.cmcc.jky.android.ACCOUNT" extra key.
	 */
	private void launcherAdlNew() {
		Intent intent = new Intent();
		intent.setClass(mContext, PreLoadActivity.class);
		intent.putExtra("com.cmcc.jky.android.ACCOUNT", appContext.getUserUid());
		mContext.startActivity(intent);
		
	}

}
