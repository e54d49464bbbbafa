package com.cmcc.healthcare.android.independence.app.ui.wiget.swipelayout.interfaces;

/**
 * Implemented by adapters whose item views contain a swipe layout.
 */
public interface SwipeAdapterInterface {
	/**
	 * return the swipe layout resource id, int the view item.
	 */
	public int getSwipeLayoutResourceId(int position);

}
