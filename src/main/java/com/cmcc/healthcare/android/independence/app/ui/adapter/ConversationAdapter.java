/*
 * Binds chat messages to rows, choosing a received, sent or system layout for each message.
 * getView calls createViewByType for a fresh view every time. It then fills the avatar, time and
 * nickname, and runs the message text through FaceConversionUtil into a SpannableString. A tap on
 * the avatar opens CircleMemberInfoActivity with a Profile built from the message. The sender id
 * is compared with the logged-in user id from AppContext to pick the side.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.MessageBean;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.ui.activity.CircleMemberInfoActivity;
import com.cmcc.healthcare.android.independence.app.utils.FaceConversionUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationAdapter extends BaseAdapter {

	private List<MessageBean> data = null;

	private LayoutInflater mInflater;

	private Activity mContext;
	/**
	 * Static, and replaced by each new adapter; its keys are positions in the initial list, all
	 * set to false.
	 */
	public static Map<Integer, Boolean> isSelected;
	private DisplayImageOptions options;

	public ConversationAdapter(Activity context, List<MessageBean> data) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.data = data;
		// 初始化数据

		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}

		// Avatars load with a corner radius of 5 and fall back to icon_title while loading, on an
		// empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(5))
				// 显示圆角矩形
				.cacheInMemory(true).cacheOnDisk(true)
				// 缓存用
				.showImageOnLoading(R.drawable.icon_title) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_title)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_title) // 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBean messageBean = data.get(position);
		// convertView is never reused: a new view is inflated on every call, so its layout always
		// matches this message's type.
		View view = createViewByType(messageBean, position);
		if (view != null) {
			ImageView iv_avatar = ViewHolder.get(view,R.id.iv_avatar);
			TextView tv_time = ViewHolder.get(view,R.id.tv_time);
			TextView tv_message = ViewHolder.get(view,com.example.test3.R.id.tv_message);
			TextView tv_nick = ViewHolder.get(view,R.id.tv_nick);
			
			ImageLoader.getInstance().displayImage(messageBean.getUserPic(),
					iv_avatar, options);
			// Converts the message text into a SpannableString, so tv_message shows whatever spans
			// the converter adds.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(mContext,
							messageBean.getMessageContent());
			tv_message.setText(spannableString);
			tv_time.setText(messageBean.getInsertTime());
			tv_nick.setText(messageBean.getFromUserName());
			// A listener is registered on every row; a click does nothing when the sender id is
			// empty.
			iv_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (StringUtils.notEmpty(messageBean.getFromUserId())) {
						Intent intent = new Intent(mContext,
								CircleMemberInfoActivity.class);
						Bundle bundle = new Bundle();
						// Only the nickname, mobile number and picture are copied into the Profile
						// passed under the key profile.
						Profile p = new Profile();
						p.setUserNickName(messageBean.getFromUserName());
						p.setUserPreferredMobile(messageBean.getPhone());
						p.setUserPic(messageBean.getUserPic());
						bundle.putSerializable("profile", p);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return view;
	}
	
	private View createViewByType(MessageBean messageBean, int position) {
		// Type 1 and every type other than 2 choose between sent and received by comparing the
		// sender; type 2 uses the system layout.
		int type = messageBean.getMessageType();
		View view;
		if (type == 1) {
			// Any exception here, such as a null sender id or an application that is not an
			// AppContext, is logged and the received layout is used instead.
			try {
				if (!messageBean.getFromUserId().equals(
						((AppContext)mContext.getApplication()).getUserUid())) {
					view = mInflater.inflate(R.layout.item_chat_received_message, null);
				} else {
					view = mInflater.inflate(R.layout.item_chat_sent_message, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				view = mInflater.inflate(R.layout.item_chat_received_message, null);
			}
		} else if (type == 2) {
			view = mInflater.inflate(R.layout.item_chat_system_message, null);
		} else {
			// 如果发送者id 和当前用户id一样，显示发送布局
			try {
				if (!messageBean.getFromUserId().equals(
						((AppContext)mContext.getApplication()).getUserUid())) {
					view = mInflater.inflate(R.layout.item_chat_received_message, null);
				} else {
					view = mInflater.inflate(R.layout.item_chat_sent_message, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				view = mInflater.inflate(R.layout.item_chat_received_message, null);
			}
		}
		return view;
	}

    /**
     * Swaps the list reference. Neither this nor add refreshes the list view, so call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<MessageBean> data) {
        this.data = data;
    }

    /**
     * Appends to the current list, so that list must be modifiable.
     */
    public void add(MessageBean message){
        data.add(message);
    }
	
}
