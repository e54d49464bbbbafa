/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer;

import android.graphics.Canvas;

import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;

/** A chart: its range on the view, its plot area, grid and legend, and the pan offset. */
public abstract class XChart {
	protected PlotArea plotArea = new PlotArea();
	protected PlotGrid plotGrid = new PlotGrid();
	protected PlotLegend plotLegend = new PlotLegend();
	private float mLeft, mTop, mRight, mBottom;
	private float mTranslateX, mTranslateY;
	private XEnum.PanMode mPanMode = XEnum.PanMode.FREE;
	private boolean mScaleEnabled = true;

	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	public void setChartRange(float width, float height) {
		mLeft = 0;
		mTop = 0;
		mRight = width;
		mBottom = height;
		plotArea.setRange(mLeft, mTop, mRight, mBottom);
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		mPanMode = mode;
	}

	public void disableScale() {
		mScaleEnabled = false;
	}

	public void setTranslateXY(float x, float y) {
		mTranslateX = mPanMode == XEnum.PanMode.VERTICAL ? 0 : x;
		mTranslateY = mPanMode == XEnum.PanMode.HORIZONTAL ? 0 : y;
	}

	public float[] getTranslateXY() {
		return new float[] { mTranslateX, mTranslateY };
	}

	/** Draws the chart: the subclass's plot, shifted by the pan offset. */
	public boolean render(Canvas canvas) {
		if (canvas == null) {
			return false;
		}
		canvas.save();
		canvas.translate(mTranslateX, mTranslateY);
		boolean ok = postRender(canvas);
		canvas.restore();
		return ok;
	}

	protected abstract boolean postRender(Canvas canvas);
}
