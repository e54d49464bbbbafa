/*
 * Builds each cell of the album grid as a 100 dp square FrameLayout with three stacked views: a
 * cropped thumbnail, a see-through ToggleButton covering the whole cell, and an "已选" badge in the
 * top-right corner. Cells are reused through a ViewHolder stored as the cell's tag. On each bind,
 * selection is read from selectedDataList, and toggling is reported to the listener with the cell
 * position. The adapter itself never changes selectedDataList, so the listener must update it for
 * later binds to show the new state.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.cmcc.healthcare.android.independence.app.utils.ImageItem;
import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;

/**
 * 相册的九宫格：每格是图片缩略图、选中开关和“已选”标记
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Cell height in pixels for 100 dp; the width comes from the grid column.
		int size = ViewUtils.dipToPx(mContext, 100);
		if (convertView == null) {
			FrameLayout cell = new FrameLayout(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			viewHolder = new ViewHolder();
			viewHolder.imageView = new ImageView(mContext);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(viewHolder.imageView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			viewHolder.toggleButton = new ToggleButton(mContext);
			viewHolder.toggleButton.setTextOn("");
			viewHolder.toggleButton.setTextOff("");
			// The toggle fills the cell so a tap anywhere changes selection; 0.3 alpha keeps the
			// thumbnail visible underneath.
			viewHolder.toggleButton.setAlpha(0.3f);
			cell.addView(viewHolder.toggleButton, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			viewHolder.choosetoggle = new Button(mContext);
			viewHolder.choosetoggle.setText("已选");
			// The badge only shows state, so it is made non-clickable and taps pass to the toggle
			// below it.
			viewHolder.choosetoggle.setClickable(false);
			cell.addView(viewHolder.choosetoggle, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			cell.setTag(viewHolder);
			convertView = cell;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
		// pixels, enough for a small thumbnail; decoding runs on the UI thread for each bind.
		options.inSampleSize = 4;
		Bitmap bitmap = item.getImagePath() == null ? null
				: BitmapFactory.decodeFile(item.getImagePath(), options);
		viewHolder.imageView.setImageBitmap(bitmap);
		// The position is stored on the toggle so the callback reads the position the cell is
		// bound to now, not the one it had when first created.
		viewHolder.toggleButton.setTag(position);
		// The old listener is removed before setChecked; otherwise restoring the state of a reused
		// cell would fire a selection callback for the wrong item.
		viewHolder.toggleButton.setOnCheckedChangeListener(null);
		// contains compares with equals, so selection depends on how ImageItem defines equality.
		boolean selected = selectedDataList.contains(item);
		viewHolder.toggleButton.setChecked(selected);
		viewHolder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		viewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(viewHolder.toggleButton,
							(Integer) buttonView.getTag(), isChecked, viewHolder.choosetoggle);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}
}
