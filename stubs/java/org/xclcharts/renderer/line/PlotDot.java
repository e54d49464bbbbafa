/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.line;

import org.xclcharts.renderer.XEnum;

/** How a data point is drawn. */
public class PlotDot {
	private float mRadius = 10;
	private XEnum.DotStyle mStyle = XEnum.DotStyle.DOT;

	public float getDotRadius() {
		return mRadius;
	}

	public void setDotRadius(float radius) {
		mRadius = radius;
	}

	public XEnum.DotStyle getDotStyle() {
		return mStyle;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mStyle = style;
	}
}
