/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.plot;

/** The rectangle the data are drawn in; extWidth widens it for horizontal panning. */
public class PlotArea {
	private float mLeft, mTop, mRight, mBottom;
	private float mExtWidth = 0;

	public void setRange(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public void extWidth(float width) {
		mExtWidth = Math.max(0, width);
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight + mExtWidth;
	}

	public float getBottom() {
		return mBottom;
	}

	public float getWidth() {
		return getRight() - mLeft;
	}

	public float getHeight() {
		return mBottom - mTop;
	}
}
