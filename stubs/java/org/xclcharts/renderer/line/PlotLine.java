/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.line;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/** The paints of one line, its dots and its dot labels. */
public class PlotLine {
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PlotDot mPlotDot = new PlotDot();

	public PlotLine() {
		mLinePaint.setStrokeWidth(3);
		mDotLabelPaint.setTextSize(22);
	}

	public Paint getLinePaint() {
		return mLinePaint;
	}

	public Paint getDotPaint() {
		return mDotPaint;
	}

	public Paint getDotLabelPaint() {
		return mDotLabelPaint;
	}

	public PlotDot getPlotDot() {
		return mPlotDot;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mPlotDot.setDotStyle(style);
	}

	public XEnum.DotStyle getDotStyle() {
		return mPlotDot.getDotStyle();
	}
}
