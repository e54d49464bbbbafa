/*
 * Fills a home screen grid with square cells, each showing a button's name, value and icon. The
 * constructor works out a cell side of a quarter of the screen width. That size is applied as
 * layout params when a cell is first inflated, so every cell is square. setData replaces the
 * HomeButton list that getCount, getItem and getView read, and the grid refreshes only after
 * notifyDataSetChanged.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.HomeButton;
import com.cmcc.healthcare.android.independence.app.entity.HomeButtonManager;
import com.cmcc.healthcare.android.independences.R;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {

    private AppContext appContext;
    private Context mContext;
    private LayoutInflater mInflater;
    List<HomeButton> dataList = null;

    int width = 0;

    private HomeButtonManager homeButtonManager;

    public HomeGridViewAdapter(Context context,
            List<HomeButton> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The context must be an Activity whose application object is an AppContext; any other
        // context fails these casts with a ClassCastException.
        appContext = ((AppContext) ((Activity) mContext).getApplication());
        // On a display 1080 pixels wide this gives 270 pixels per cell side.
        width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() / 4;
        homeButtonManager = new HomeButtonManager();
        this.dataList = dataList;
    }

    public void setData(List<HomeButton> data) {
        dataList = data;
    }

    public int getCount() {
        return dataList.size();// 返回数组的长度
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView value;
        TextView from;
        RelativeLayout llItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root the attach flag has no effect, so the row comes back unattached and
            // takes its size from the params set below.
            convertView = mInflater.inflate(R.layout.home_gridview_item, null,
                    true);
            holder.llItem = (RelativeLayout) convertView
                    .findViewById(R.id.ll_gridview_item);

            holder.icon = (ImageView) convertView.findViewById(com.example.test3.R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.value = (TextView) convertView
                    .findViewById(R.id.tv_value);
            holder.from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.llItem.getHeight();
            // AbsListView.LayoutParams is the type a grid expects on its children; passing width
            // for both sides makes the cell square.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);

            convertView.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(dataList.get(position).getName());
        String value = dataList.get(position).getValue();
        holder.value.setText(value);
        holder.icon.setImageResource(dataList.get(position).getIcon());
        return convertView;
    }
}
