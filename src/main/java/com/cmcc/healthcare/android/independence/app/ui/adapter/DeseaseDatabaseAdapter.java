/*
 * Binds a list of entries to rows that show each entry's dictionary name and a rounded icon, and
 * marks one selected row with a red border. getView reuses inflated rows through ViewHolder tags.
 * It reads the icon URL from JSON stored in the entry's description and passes it to the shared
 * ImageLoader singleton with options built once in the constructor. The selected row is decided by
 * the static mPosition on DeseaseDatabaseActivity, so the activity sets that field and refreshes
 * the adapter to move the border.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.entity.DepartmentBean;
import com.cmcc.healthcare.android.independence.app.ui.activity.DeseaseDatabaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class DeseaseDatabaseAdapter extends BaseAdapter {

    private List<DepartmentBean> list;
  
	private Context context;
	
	private DisplayImageOptions options;// DisplayImageOption是用于设置图片显示的类
	
	
	
	
	public DeseaseDatabaseAdapter(Context context, List<DepartmentBean> list) {
		this.context = context;
		this.list = list;
		
		// Built once and shared by every row; all three placeholder cases use find3, so a row
		// shows the same image while loading, for an empty URI and after a failed load.
		options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(5))// 图片圆角处理
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.showImageOnLoading(R.drawable.find3) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.find3)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.find3)// 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();// 构建完成
		
		
	
	}
	
	
	
	
	
	@Override
	public int getCount() {		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_desease_database, null);
			holder = new ViewHolder();
			holder.category_name = (TextView) convertView.findViewById(R.id.category_name);
			holder.category_image = (ImageView) convertView.findViewById(R.id.category_image);
			
			convertView.setTag(holder);			
		}else{			
			holder = (ViewHolder) convertView.getTag();
		}
		DepartmentBean depertment = null;
		// Records the last position bound in this class's static field, but the border check below
		// reads the activity's field, not this one.
		mPosition = position;
		depertment  = list.get(position);
		if(depertment !=null){		
			String imageUrl = null;			
			holder.category_name.setText(depertment.getDictName());			
			// A description such as {"Android": <url>} yields that URL; if parsing gives null or
			// the key is absent, imageUrl stays null and the local find3 drawable is set directly.
			JSONObject jsonObj=JsonUtil.parseObject(depertment.getDictDescription(), JSONObject.class);
			String imageType="Android";
			if(jsonObj!=null){
				imageUrl=jsonObj.getString(imageType);
			}
			if(imageUrl!=null){
			ImageLoader.getInstance().displayImage(imageUrl, holder.category_image, options);
			}else{
				holder.category_image.setImageResource(R.drawable.find3);
			}
		}
		// Both branches set a background, so a recycled row never keeps the red border from the
		// position it showed before.
		if(position ==DeseaseDatabaseActivity.mPosition){
			convertView.setBackgroundResource(R.drawable.red_border_bg);
		}else{
			convertView.setBackgroundColor(Color.parseColor("#f6f6f6"));
		}
		
			
		return convertView;
	}

	
	static public int mPosition=0;
	
	class ViewHolder{
		public TextView category_name;
		public ImageView category_image;
		
	}
	
	
}
