/*
 * A list adapter base for rows that hold a SwipeLayout. getView calls generateView only when there
 * is no recycled row, and calls fillValues on every call to bind data. The swipe id comes from
 * SwipeAdapterInterface.
 */
package com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.SwipeLayout;
import com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.interfaces.SwipeAdapterInterface;

/**
 * 列表项含SwipeLayout的适配器：新建时generateView，每次显示时fillValues；复用的项先合上
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		} else {
			// A recycled row may have been left swiped open, so its SwipeLayout is closed before
			// reuse. If the id finds no SwipeLayout, nothing is closed.
			View swipe = convertView.findViewById(getSwipeLayoutResourceId(position));
			if (swipe instanceof SwipeLayout) {
				((SwipeLayout) swipe).close();
			}
		}
		fillValues(position, convertView);
		return convertView;
	}
}
