/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.chart;

/** One marker line: value on the data axis, label and colour. */
public class CustomLineData {
	private final String mLabel;
	private final double mValue;
	private final int mColor;

	public CustomLineData(String label, double value, int color) {
		mLabel = label;
		mValue = value;
		mColor = color;
	}

	public String getLabel() {
		return mLabel;
	}

	public double getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}
}
