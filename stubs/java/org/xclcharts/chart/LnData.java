/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.chart;

/** A line's legend key and colour. */
public class LnData {
	private String mLineKey = "";
	private int mLineColor;

	public String getLineKey() {
		return mLineKey;
	}

	public void setLineKey(String key) {
		mLineKey = key;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}
}
