/*
 * Shows health-check device apps in a grid of square cells, each a quarter of the screen wide.
 * Every cell shows the app's name and a logo loaded with Universal Image Loader. The placeholder
 * drawable is shown while the logo loads, when its URI is empty and when loading fails.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.AppInfoEntity;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/** 体检设备适配器*/
public class SelfCheckGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private AppContext appContext;
	private LayoutInflater mInflater;
	List<AppInfoEntity> dataList =null;

	private DisplayImageOptions options;

	/**
	 * The cell side in pixels, set once in the constructor.
	 */
	int width =0;

	public SelfCheckGridViewAdapter(Context context,List<AppInfoEntity> datalist) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// The context must be an Activity, because its application and window manager are used.
		this.appContext = (AppContext) ((Activity) mContext).getApplication();
		// A quarter of the display width, for example 1080 px / 4 = 270 px for each cell side.
		width = ((Activity)this.mContext).getWindowManager().getDefaultDisplay().getWidth()/4;
		// Logos get corners rounded with radius 10 and are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.chinese_body_check)
				.showImageForEmptyUri(R.drawable.chinese_body_check)
				.showImageOnFail(R.drawable.chinese_body_check)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.build();
		dataList = datalist;
	}

	public void setList(List<AppInfoEntity> list){
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.self_check_gridview_item,
					null,true);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			// The square size is applied only when a cell is first inflated. Recycled cells keep
			// the size they already have.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfoEntity appInfo = new AppInfoEntity();
		appInfo = dataList.get(position);
		holder.name.setText(appInfo.getAppName());
		// The logo value is treated as a path and appended to the HTML host base.
		String imgUrl = StaticField.HOST_HTML + appInfo.getAppLogo();
		if (StringUtils.notEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl,
					holder.icon, options);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
