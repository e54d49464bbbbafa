/*
 * Builds a sectioned list from IntegraBean entries in three row layouts: a first heading, further
 * headings, and content rows with a title, a point text and a right-hand icon. getItemViewType
 * returns each entry's getDifferentLayout value, which picks the layout and the holder.
 * getViewTypeCount reports three, so ListView only hands back a recycled row of the same type,
 * which keeps the tag casts in getView valid. A new row is inflated and bound in one pass, while a
 * recycled row is only rebound.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.entity.IntegraBean;
import com.cmcc.healthcare.android.independences.R;

import java.util.List;

public class IntegralListAdapter extends BaseAdapter {
	private List<IntegraBean> myList;

	private LayoutInflater mInflater;

	public IntegralListAdapter(Context ctx, List<IntegraBean> list) {
		myList = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public static final String KEY = "key";
	public static final String VALUE = "value";

	/**
	 * Layout codes returned by getDifferentLayout; they must stay within 0 to 2, because ListView
	 * requires view types below getViewTypeCount.
	 */
	public static final int VALUE_TITLE = 0;
	public static final int VALUE_CONTENT = 1;
	public static final int VALUE_TITLE_FIRST = 2;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int p = position;
		IntegraBean msg = myList.get(p);

		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case VALUE_TITLE: {
				ViewHolderTitle holderTitle = new ViewHolderTitle();
				convertView = mInflater.inflate(R.layout.item_integra_title,
						null);
				holderTitle.title = (TextView) convertView
						.findViewById(R.id.text_item_title_integra);
				holderTitle.title.setText(msg.getTitle());
				convertView.setTag(holderTitle);
			}
				break;
			case VALUE_CONTENT: {
				ViewHolderContent holderContent = new ViewHolderContent();
				convertView = mInflater.inflate(R.layout.item_integral_content,
						null);

				holderContent.contentTitle = (TextView) convertView
						.findViewById(R.id.text_left);
				holderContent.contentTitle.setText(msg.getContentTitle());

				holderContent.point = (TextView) convertView
						.findViewById(R.id.text_point);
				// Single-character points get two leading spaces, so "5" shows as "  5", while
				// "10" is shown unchanged.
				if (msg.getPoint().length() == 1) {
					holderContent.point.setText("  " + msg.getPoint());
				} else {
					holderContent.point.setText(msg.getPoint());
				}

				// The icon starts as whatever item_integral_content defines and is switched to
				// icon_finish only when isfinish equals 2.
				holderContent.rightIcon = (ImageView) convertView
						.findViewById(R.id.image_list_left_integral);
				// 完成修改图标
				if (msg.getIsfinish() == 2) {
					holderContent.rightIcon.setImageResource(R.drawable.icon_finish);
				}
				convertView.setTag(holderContent);
			}

			break;
			case VALUE_TITLE_FIRST: {
				ViewHolderTitleFirst holderTitleFirst = new ViewHolderTitleFirst();
				convertView = mInflater.inflate(
						R.layout.item_integra_first_title, null);
				holderTitleFirst.titleFirst = (TextView) convertView
						.findViewById(R.id.text_item_title_integra);
				holderTitleFirst.titleFirst.setText(msg.getTitle());
				convertView.setTag(holderTitleFirst);
			}
				break;
			}
		} else {
			Log.d("baseAdapter", "Adapter_:" + (convertView == null));
			switch (type) {
			case VALUE_TITLE: {
				ViewHolderTitle holderTitle = (ViewHolderTitle) convertView
						.getTag();
				holderTitle.title.setText(msg.getTitle());
			}
				break;
			case VALUE_CONTENT: {

				ViewHolderContent holderContent = (ViewHolderContent) convertView
						.getTag();
				// Same two-space padding as for new rows, written as a conditional.
				holderContent.point.setText(msg.getPoint().length() == 1 ? "  " + msg.getPoint() : msg.getPoint());
				holderContent.contentTitle.setText(msg.getContentTitle());
				if (msg.getIsfinish() == 2) {
					holderContent.rightIcon.setImageResource(R.drawable.icon_finish);
				} else {
					// Recycled content rows need this else branch; without it, a row that last
					// showed a finished task would keep icon_finish for an unfinished one.
					holderContent.rightIcon.setImageResource(R.drawable.icon_integra_right);
				}
			}

			break;
			case VALUE_TITLE_FIRST: {
				ViewHolderTitleFirst holderTitleFirst = (ViewHolderTitleFirst) convertView
						.getTag();
				holderTitleFirst.titleFirst.setText(msg.getTitle());
			}
				break;
		}
	}
	return convertView;
}

@Override
public int getItemViewType(int position) {
	IntegraBean msg = myList.get(position);
	// The returned value decides both which layout is inflated and which holder type getView reads
	// back from the tag.
	return msg.getDifferentLayout();
}

/**
 * 保存 ViewHolder信息的类
 *
 */
// 第一个标题
class ViewHolderTitleFirst {
	private ImageView leftIconFirst;
	private TextView titleFirst;

}

// 其余标题
class ViewHolderTitle {

	private ImageView leftIcon;
	private TextView title;

}

// 内容选项
class ViewHolderContent {

	private ImageView rightIcon;
	private TextView point;
	private TextView contentTitle;

}

/**
 * 要求每个item的视图类型的数量
 */
@Override
public int getViewTypeCount() {
	// Must match the three layout codes; a value from getItemViewType at or above this count
	// breaks ListView's row recycling.
	return 3;
}
}
