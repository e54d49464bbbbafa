/*
 * Base class for line charts built on the charting library's EventChart. It owns a category axis
 * and a data axis and does the shared part of each render in postRender. First it stores the
 * current translation in mMoveX/mMoveY and clears recorded points. Then it draws the banded grid,
 * and only after that calls the subclass hooks: drawClipPlot, then drawClipLegend. Because the
 * grid is drawn first, the plot and legend are painted over it. The float arithmetic helpers pass
 * through MathHelper and narrow its double result back to float.
 */
package com.chinamobile.chart;

import android.content.Context;
import android.graphics.Canvas;

import org.xclcharts.common.DrawHelper;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.EventChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;

/**
 * 折线图的基类：数据轴、分类轴、网格，以及绘图和图例两步(由子类画)。平移量记在 mMoveX/mMoveY。
 */
public abstract class MyLnChart extends EventChart {

	protected Context context;
	protected CategoryAxis categoryAxis = new CategoryAxis();
	protected DataAxis dataAxis = new DataAxis();
	/**
	 * mMoveX/mMoveY are refreshed from getTranslateXY at the start of every postRender, so code
	 * running in drawClipPlot sees the offset for the current frame.
	 */
	protected float mMoveX = 0;
	protected float mMoveY = 0;
	/** 背景类型：2 为按心率区间着色的气泡图 */
	private int mBgType = 0;
	private XEnum.Location mDataAxisLocation = XEnum.Location.LEFT;
	private XEnum.Location mCategoryAxisLocation = XEnum.Location.BOTTOM;

	public MyLnChart(Context context) {
		this.context = context;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public void setDataAxisLocation(XEnum.Location location) {
		mDataAxisLocation = location;
	}

	public void setCategoryAxisLocation(XEnum.Location location) {
		mCategoryAxisLocation = location;
	}

	public void setBgType(int type) {
		mBgType = type;
	}

	/** 绘图区的高度 */
	protected float getPlotScreenHeight() {
		return plotArea.getHeight();
	}

	/** 数据轴在屏幕上的高度 */
	protected float getAxisScreenHeight() {
		return plotArea.getHeight();
	}

	protected int getCategoryAxisCount() {
		// A category axis with no data set counts as zero categories, which turns off the vertical
		// grid lines.
		return categoryAxis.getDataSet() == null ? 0 : categoryAxis.getDataSet().size();
	}

	/** 相邻两个分类之间的横向距离 */
	protected float getVerticalXSteps(int tickCount) {
		// Divides the plot width evenly by the category count, e.g. width 600 with 6 ticks gives
		// 100 per step; a count of zero or less returns 0 instead of dividing by zero.
		return tickCount <= 0 ? 0 : div(plotArea.getWidth(), tickCount);
	}

	protected String getFormatterItemLabel(Double value) {
		// Whole values drop the decimal part, so 72.0 becomes "72" while 72.5 stays "72.5"; a null
		// value throws when it is unboxed.
		if (value == Math.rint(value)) {
			return String.valueOf(value.longValue());
		}
		return String.valueOf(value);
	}

	/**
	 * Each helper passes its operands to MathHelper and casts the double result back to float.
	 */
	protected float add(float a, float b) {
		return (float) MathHelper.getInstance().add(a, b);
	}

	protected float sub(float a, float b) {
		return (float) MathHelper.getInstance().sub(a, b);
	}

	protected float mul(float a, float b) {
		return (float) MathHelper.getInstance().mul(a, b);
	}

	protected float div(float a, float b) {
		return (float) MathHelper.getInstance().div(a, b);
	}

	@Override
	protected boolean postRender(Canvas canvas) {
		float[] t = getTranslateXY();
		mMoveX = t[0];
		mMoveY = t[1];
		// Point records are cleared before the subclass draws, so each render starts without
		// points from an earlier pass.
		clearPointRecord();
		drawGrid(canvas);
		drawClipPlot(canvas);
		drawClipLegend(canvas);
		return true;
	}

	/** 按数据轴步长画行背景和网格线 */
	private void drawGrid(Canvas canvas) {
		PlotGrid grid = getPlotGrid();
		double range = dataAxis.getAxisRange();
		double steps = dataAxis.getAxisSteps();
		// A zero or negative range or step would give no rows or a division by zero, so neither
		// row backgrounds nor horizontal lines are drawn.
		if (range <= 0 || steps <= 0) {
			return;
		}
		// Rows are counted from the bottom and the count is rounded up, e.g. range 100 with step
		// 30 gives ceil(3.33) = 4 rows; with a plot height of 400, each row is 100 tall.
		int rows = (int) Math.ceil(range / steps);
		float rowHeight = plotArea.getHeight() / rows;
		for (int i = 0; i < rows; i++) {
			float bottom = plotArea.getBottom() - i * rowHeight;
			// Row 0 is the bottom row and uses the odd-row paint, so the two paints alternate
			// going up.
			boolean odd = i % 2 == 0;
			if ((odd && grid.isShowOddRowBgColor()) || (!odd && grid.isShowEvenRowBgColor())) {
				canvas.drawRect(plotArea.getLeft(), bottom - rowHeight, plotArea.getRight(), bottom,
						odd ? grid.getOddRowsBgColorPaint() : grid.getEvenRowsBgColorPaint());
			}
			// Each line sits on the bottom edge of its row, so the topmost line drawn is one row
			// below the top of the plot.
			if (grid.isShowHorizontalLines()) {
				DrawHelper.getInstance().drawLine(grid.getHorizontalLineStyle(), plotArea.getLeft(), bottom,
						plotArea.getRight(), bottom, canvas, grid.getHorizontalLinePaint());
			}
		}
		int count = getCategoryAxisCount();
		if (grid.isShowVerticalLines() && count > 0) {
			float step = getVerticalXSteps(count);
			// Draws count + 1 lines so both edges get one, e.g. 4 categories give lines at 0,
			// step, 2·step, 3·step and 4·step, the last at the right edge.
			for (int i = 0; i <= count; i++) {
				float x = plotArea.getLeft() + i * step;
				DrawHelper.getInstance().drawLine(grid.getVerticalLineStyle(), x, plotArea.getTop(), x,
						plotArea.getBottom(), canvas, grid.getVerticalLinePaint());
			}
		}
	}

	protected abstract void drawClipPlot(Canvas canvas);

	protected abstract void drawClipLegend(Canvas canvas);
}
