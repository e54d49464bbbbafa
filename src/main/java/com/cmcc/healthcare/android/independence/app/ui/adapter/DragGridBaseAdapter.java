/*
 * Lets a draggable grid move an item between positions and hide one.
 */
package com.cmcc.healthcare.android.independence.app.ui.adapter;

public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	public void setHideItem(int hidePosition);
}
