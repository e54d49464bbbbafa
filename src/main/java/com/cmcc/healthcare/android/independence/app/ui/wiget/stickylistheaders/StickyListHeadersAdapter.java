package com.cmcc.healthcare.android.independence.app.ui.wiget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also supplies a header View that is pinned at the
 * top of the list depending on the scroll position of the ListView. As the
 * ListView is scrolled the currently visible header will be pushed up and
 * replaced when the next section is hit.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
    
    /*
     * The Android framework caches views to be reused, you can use the
     * convertView to avoid inflating views you have already created for example
     * getView(), getDropDownView() for an ArrayAdapter - newView(),
     * getHeaderView() for a CursorAdapter
     */
    
    /**
     * Get a header view. This optionally pins a header at the top of the
     * ListView. A pinned header will stick to the top of the screen and be
     * replaced by the next header as the user scrolls.
     *
     * Some of the more advanced aspects of the ListView API may be broken by
     * pinning headers.
     *
     * @param position The position of the item within the adapter's data set of
     *            the item whose view we want.
     * @param convertView View to recycle, will be null the first time the
     *            header is requested
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Identifies the section the item at this position belongs to; neighbouring items with the
     * same id share one header, and the pinned header is replaced where the id changes.
     */
    long getHeaderId(int position);
}
