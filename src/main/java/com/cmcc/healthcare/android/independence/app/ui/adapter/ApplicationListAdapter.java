/*
 * Binds a list of SlowManagerBean entries to rows that each show an icon, a name and a
 * description. getView reuses rows through the ViewHolder tag, sets the text, then asks the shared
 * ImageLoader to fetch the logo URL using the stub and failure images from options. When a load
 * completes, the listener rescales the bitmap through BitmapUtil against a 200 by 200 target and
 * shows it stretched to fill. getCount and getView both read the list passed to the constructor.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.SlowManagerBean;
import com.cmcc.healthcare.android.independence.app.utils.BitmapUtil;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器
 * 
 */
public class ApplicationListAdapter extends BaseAdapter {

	private Context context;	//运行上下文
	/**
	 * Replaced by the constructor argument, so the adapter reads the caller's own list; changes to
	 * that list show after notifyDataSetChanged.
	 */
	private List<SlowManagerBean> listItems = new ArrayList<SlowManagerBean>();//数据集合
	private LayoutInflater listContainer;			//视图容器
	/**
	 * Process-wide singleton, configured by the init call in getView.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	
	public class ViewHolder{
		public ImageView app_icon;
		public TextView app_name;
		public TextView app_info;
	}
	
	public ApplicationListAdapter(Context context,List<SlowManagerBean> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.listItems = data;
		// Display options shared by every row. icon_more covers loading, an empty URI and failure,
		// and RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		   .cacheOnDisc(true)
		   .showStubImage(R.drawable.icon_more)           //设置图片下载期间显示的图片 
		   .showImageForEmptyUri(R.drawable.icon_more)  //设置图片Uri为空或是错误的时候显示的图片 
		   .showImageOnFail(R.drawable.icon_more)       //设置图片加载或解码过程中发生错误显示的图片
		   .cacheInMemory()
		   .bitmapConfig(Bitmap.Config.RGB_565) 
		   .build();
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the tag.
		if(convertView == null){
			convertView = listContainer.inflate(R.layout.application_listview_item, null);
			holder = new ViewHolder();
			
			holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			holder.app_info = (TextView) convertView.findViewById(R.id.app_info);
			holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// position must be below listItems.size(), which is the value getCount reports.
		final SlowManagerBean slowManager = listItems.get(position);
		holder.app_name.setText(slowManager.getAppname());
		holder.app_info.setText(slowManager.getAppdesc());
		// Target size used when the loaded bitmap is rescaled in onLoadingComplete.
		final ImageSize targetImageSize = new ImageSize(200, 200); // result Bitmap will be fit to this size
		
		// The disk cache sits under the external storage directory with file names taken from URI
		// hash codes. LIFO order serves the most recently queued requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder((AppContext)context.getApplicationContext())
																	.threadPriority(Thread.NORM_PRIORITY - 2)
																	.denyCacheImageMultipleSizesInMemory()
																	.discCache(new UnlimitedDiscCache(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/JkyAndroid/imageCache/")))
																	.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
																	.tasksProcessingOrder(QueueProcessingType.LIFO)
																	.build();
		imageLoader.init(config);
		
		// Final copy so the anonymous listener can reach this row's holder.
		final ViewHolder holder1 = holder;
		imageLoader.displayImage(slowManager.getApplogo(), holder.app_icon, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leaves the stub or failure image from options in place.
				if(loadedImage!=null){

					Bitmap temp = BitmapUtil.getBitmap(loadedImage, targetImageSize);
					holder1.app_icon.setImageBitmap(temp);
					holder1.app_icon.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

        // Set as soon as displayImage has been started; a completed load switches the scale type
        // to FIT_XY in the listener.
        holder.app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return convertView;
	}

}
