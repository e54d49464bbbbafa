/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.event.click;

/** Where one data point was drawn: its line and point index, centre and touch box. */
public class PointPosition {
	private final int mDataID;
	private final int mDataChildID;
	private final float mX, mY;
	private final float mLeft, mTop, mRight, mBottom;

	public PointPosition(int dataID, int childID, float x, float y, float left, float top, float right,
			float bottom) {
		mDataID = dataID;
		mDataChildID = childID;
		mX = x;
		mY = y;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public int getDataID() {
		return mDataID;
	}

	public int getDataChildID() {
		return mDataChildID;
	}

	public boolean contains(float x, float y) {
		return x >= mLeft && x <= mRight && y >= mTop && y <= mBottom;
	}
}
