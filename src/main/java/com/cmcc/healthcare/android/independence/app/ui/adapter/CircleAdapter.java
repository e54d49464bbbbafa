/*
 * Binds the user's circles to list rows showing a placeholder picture, a friendly creation time,
 * the circle name, an unread marker and a last-message line. getView reuses rows through the
 * ViewHolder tag and reads every field from data by position. The constructor fills the static
 * isSelected map with false for each index of the initial list.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.CircleBean;
import com.cmcc.healthcare.android.independence.app.utils.DateUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * 跟我相关的所有圈列表图片适配器
 */
public class CircleAdapter extends BaseAdapter {

	/**
	 * 数据集合
	 */
	private List<CircleBean> data = null;

	private LayoutInflater mInflater;

	private Activity mContext;
	/**
	 * Static, so it is shared by every instance and each new adapter replaces it; its keys are row
	 * positions.
	 */
	public static Map<Integer, Boolean> isSelected;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param data 全部Circle信息
	 */
	public CircleAdapter(Activity context, List<CircleBean> data) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.data = data;
		isSelected = new HashMap<Integer, Boolean>();
		// Only the indices of the list passed here get entries; setData does not extend the map.
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The row id is simply its position.
	 */
	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.circle_listview_item,
					null);
			holder = new ViewHolder();
			holder.circle_imageview = (ImageView) convertView
					.findViewById(R.id.circle_imageview);
			holder.circle_msg_num = (ImageView) convertView
					.findViewById(R.id.circle_msg_num);
			
			holder.circle_name_textview = (TextView) convertView
					.findViewById(R.id.circle_name_textview);
			holder.circle_time_textview = (TextView) convertView
					.findViewById(R.id.circle_time_textview);
			holder.cricle_last_message_textview = (TextView) convertView
					.findViewById(R.id.cricle_last_message_textview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


        //占位图片
            holder.circle_imageview.setImageResource(R.drawable.image_circle1 + position%3);

		// The creation time string is parsed with the pattern yyyy-MM-dd HH:mm:ss and then passed
		// to friendlyTime.
		holder.circle_time_textview.setText(DateUtil.friendlyTime(DateUtil.getDate(data.get(position).getCreattime(), "yyyy-MM-dd HH:mm:ss")));
		holder.circle_name_textview.setText(data.get(position).getCirclename());
		
		// Any positive count shows the marker and zero or below hides it. Both branches set
		// visibility because rows are recycled.
		if(data.get(position).getNum()>0){
			holder.circle_msg_num.setVisibility(View.VISIBLE);
		} else {
			holder.circle_msg_num.setVisibility(View.GONE);
		}
		
		// With neither a sender name nor a message, a fixed prompt inviting members to start a
		// health chat is shown. With only the name missing, the message appears alone; otherwise
		// the line reads name:message.
		if(StringUtils.isEmpty(data.get(position).getLastmessagecreatername()) && StringUtils.isEmpty(data.get(position).getLastmessage())) {
			holder.cricle_last_message_textview.setText("圈子已创建，小伙伴们快来交流健康话题吧~~");
		} else if(StringUtils.isEmpty(data.get(position).getLastmessagecreatername())) {
			holder.cricle_last_message_textview.setText(data.get(position).getLastmessage());
		} else {
			holder.cricle_last_message_textview.setText(data.get(position).getLastmessagecreatername() + ":" + data.get(position).getLastmessage());
		}

		return convertView;
	}

	public final class ViewHolder {
	public ImageView circle_imageview;
	public ImageView circle_msg_num;
	public TextView circle_name_textview;
	public TextView circle_time_textview;
	public TextView cricle_last_message_textview;

	}
	
    /**
     * Replaces the list without refreshing; callers must call notifyDataSetChanged afterwards.
     */
    public void setData(List<CircleBean> data) {
        this.data = data;
    }

}
