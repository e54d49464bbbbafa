/*
 * Base for wheel adapters that show text. Subclasses supply getItemCount and getItemText, and this
 * class builds or reuses each row view and writes the text into it. An item layout id of 0 means
 * each row is a plain TextView; a text id of 0 means the row view itself is the TextView.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelView的文字适配器：每项由itemResource布局生成，文字放入itemTextResource；
 * itemResource为0时每项是一个TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Created on the first registration, so it stays null while no observer has registered.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside [0, getItemsCount()) gives null, not an exception.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused as it is; it is assumed to come from the same item layout.
		if (convertView == null) {
			convertView = itemResourceId == 0 ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		// The cast fails with ClassCastException when the text id is 0 but an item layout whose
		// root is not a TextView is used.
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		// A layout without a view of that text id returns null from findViewById, and the row then
		// keeps its old text.
		if (textView != null) {
			textView.setText(getItemText(index));
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = itemResourceId == 0 ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
