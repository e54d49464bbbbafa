/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/** Grid lines and row backgrounds of the plot area. */
public class PlotGrid {
	private boolean mHorizontal, mVertical, mOddRowBg, mEvenRowBg;
	private final Paint mHorizontalLinePaint = new Paint();
	private final Paint mVerticalLinePaint = new Paint();
	private final Paint mOddRowsBgColorPaint = new Paint();
	private final Paint mEvenRowsBgColorPaint = new Paint();
	private XEnum.LineStyle mHorizontalLineStyle = XEnum.LineStyle.SOLID;
	private XEnum.LineStyle mVerticalLineStyle = XEnum.LineStyle.SOLID;

	public PlotGrid() {
		mHorizontalLinePaint.setColor(Color.LTGRAY);
		mVerticalLinePaint.setColor(Color.LTGRAY);
		mOddRowsBgColorPaint.setColor(Color.WHITE);
		mEvenRowsBgColorPaint.setColor(Color.WHITE);
	}

	public void showHorizontalLines() {
		mHorizontal = true;
	}

	public void showVerticalLines() {
		mVertical = true;
	}

	public void showOddRowBgColor() {
		mOddRowBg = true;
	}

	public void showEvenRowBgColor() {
		mEvenRowBg = true;
	}

	public boolean isShowHorizontalLines() {
		return mHorizontal;
	}

	public boolean isShowVerticalLines() {
		return mVertical;
	}

	public boolean isShowOddRowBgColor() {
		return mOddRowBg;
	}

	public boolean isShowEvenRowBgColor() {
		return mEvenRowBg;
	}

	public Paint getHorizontalLinePaint() {
		return mHorizontalLinePaint;
	}

	public Paint getVerticalLinePaint() {
		return mVerticalLinePaint;
	}

	public Paint getOddRowsBgColorPaint() {
		return mOddRowsBgColorPaint;
	}

	public Paint getEvenRowsBgColorPaint() {
		return mEvenRowsBgColorPaint;
	}

	public void setHorizontalLineStyle(XEnum.LineStyle style) {
		mHorizontalLineStyle = style;
	}

	public void setVerticalLineStyle(XEnum.LineStyle style) {
		mVerticalLineStyle = style;
	}

	public XEnum.LineStyle getHorizontalLineStyle() {
		return mHorizontalLineStyle;
	}

	public XEnum.LineStyle getVerticalLineStyle() {
		return mVerticalLineStyle;
	}
}
