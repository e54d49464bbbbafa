/*
 * Declares what a wheel-style picker needs from its data source: an item count, item and
 * empty-item views that can reuse old views, and observer registration for data changes.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public int getItemsCount();

    public View getItem(int index, View convertView, ViewGroup parent);

    public View getEmptyItem(View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);

}
