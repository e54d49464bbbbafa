/*
 * Feeds a sticky-header list of the user's devices. getView binds each Devices entry to a recycled
 * row through ViewHolder: icon, name, serial, linked app names and product app list. getHeaderId
 * turns each entry's product type tag into a group number, and getHeaderView turns that number
 * into a section title. Icons are loaded by a BitmapManager that is built once, in the
 * constructor, around the default_app bitmap.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.Devices;
import com.cmcc.healthcare.android.independence.app.ui.wiget.stickylistheaders.StickyListHeadersAdapter;
import com.cmcc.healthcare.android.independence.app.utils.BitmapManager;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;

public class MyDeviceListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	/**
	 * Holds the caller's list by reference, with no copy, so the caller's changes show here once
	 * the list is redrawn.
	 */
	private ArrayList<Devices> mList;
	private Activity mContext;
	private LayoutInflater inflater;
	private AppContext appContext;
	
	private String userUid;
	int ItemCount;
	ArrayList<Devices.App> apps;
	public BitmapManager bitmapManager;
	
	public MyDeviceListAdapter(Activity con,ArrayList<Devices> data){    
		mContext = con;
		mList = data;
		appContext = (AppContext) mContext.getApplication();
		userUid = appContext.getUserUid();
		inflater = LayoutInflater.from(mContext);
		// The default icon is decoded once per adapter, not once per row, and passed to
		// BitmapManager when it is built.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_app);
		bitmapManager = new BitmapManager(defaultBitmap);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change whenever entries are added or removed above a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Devices devices = this.mList.get(position);
		

		
		// A new row is inflated against the parent without attaching to it, so the parent's layout
		// params apply; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.my_device_list_item,parent,false);
			
			holder.deviceLayout = (RelativeLayout)convertView.findViewById(R.id.r3);
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.iv_devices);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceSerial = (TextView) convertView.findViewById(R.id.device_serial_num);
			holder.deviceApply = (TextView) convertView.findViewById(R.id.device_apply);
			holder.deviceApplyTo = (TextView) convertView.findViewById(R.id.device_applyto);
			
			convertView.setTag(holder);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon URL is the fixed prefix plus the product image name plus ".png". It is
		// requested on every bind, so a recycled ImageView gets the request for its current entry.
		bitmapManager.loadBitmap("http://portal.example/portal/pub/icon_device/"+devices.getProductImageUrl()+".png", holder.deviceImage);
		holder.deviceName.setText(devices.getProductName());
		holder.deviceSerial.setText(devices.getDeviceSerial());
		ArrayList<Devices.App> temp = devices.getAppArr();
		// App names are joined, each followed by three spaces: apps "A" and "B" give "A   B   ".
		// Visibility is set in both branches because a recycled row may carry the other state.
		if(temp.size()>0){
			String appNa="";
			for(int i=0;i<temp.size();i++){
				appNa += temp.get(i).getApplicationName()+"   ";
			}
			holder.deviceApply.setText(appNa);
			holder.deviceLayout.setVisibility(View.VISIBLE);
		}else{
			holder.deviceLayout.setVisibility(View.GONE);
		}
		// The product app list text is set whether or not the entry has any apps.
		holder.deviceApplyTo.setText(devices.getProductAppList());

		return convertView;
	}
	 @Override
	 public View getHeaderView(int position, View convertView, ViewGroup parent) {
		 HeaderViewHolder holder;
	        if (convertView == null) {
	            holder = new HeaderViewHolder();
	            convertView = inflater.inflate(R.layout.my_device_list_parent_item, parent, false);
	            holder.textView = (TextView) convertView.findViewById(R.id.device_parent_text);
	            convertView.setTag(holder);
	        } else {
	            holder = (HeaderViewHolder) convertView.getTag();
	        }
	        // The title comes from getHeaderId, so header text and grouping use the same mapping.
	        int parentid = (int) getHeaderId(position);
	        if(parentid == 1){
	        	 holder.textView.setText("计步设备");
	        }else if(parentid == 2){
	        	 holder.textView.setText("血压设备");
	        }else{
	        	holder.textView.setText("多功能设备");
	        }
	        return convertView;
	    }

	    @Override
	    public long getHeaderId(int position) {
	        String str = this.mList.get(position).getProductTypeTag();
	        // The tag "计步" gives 1, "血压" gives 2, and any other tag gives 3. A null tag throws
	        // NullPointerException from equals.
	        return str.equals("计步") ? 1 : str.equals("血压") ? 2 : 3;
	    }
	    /**
	     * Caches the header's title view so a recycled header skips findViewById.
	     */
	    class HeaderViewHolder{
	    	TextView textView;
	    }
	    
	    public class ViewHolder{
	    	ImageView deviceImage;
			TextView deviceName;
			TextView deviceSerial;
			TextView deviceApply;
			TextView deviceApplyTo;
			TextView deviceBindTime;
			RelativeLayout deviceLayout;
		}
	
	
}
