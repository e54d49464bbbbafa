/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.axis;

/** The value axis: its minimum, maximum and step. */
public class DataAxis {
	private double mMax = 100, mMin = 0, mSteps = 10;
	private boolean mVisible = true;

	public void setAxisMax(double max) {
		mMax = max;
	}

	public void setAxisMin(double min) {
		mMin = min;
	}

	public void setAxisSteps(double steps) {
		mSteps = steps;
	}

	public double getAxisMax() {
		return mMax;
	}

	public double getAxisMin() {
		return mMin;
	}

	public double getAxisSteps() {
		return mSteps;
	}

	public double getAxisRange() {
		return mMax - mMin;
	}

	public void hide() {
		mVisible = false;
	}

	public boolean isShow() {
		return mVisible;
	}
}
