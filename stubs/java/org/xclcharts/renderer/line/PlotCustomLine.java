/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotArea;

/** Horizontal marker lines at given values of the data axis, each with its label. */
public class PlotCustomLine {
	private List<CustomLineData> mLines;
	private DataAxis mDataAxis;
	private PlotArea mPlotArea;
	private float mAxisScreenHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setCustomLines(List<CustomLineData> lines) {
		mLines = lines;
	}

	public void setVerticalPlot(DataAxis dataAxis, PlotArea plotArea, float axisScreenHeight) {
		mDataAxis = dataAxis;
		mPlotArea = plotArea;
		mAxisScreenHeight = axisScreenHeight;
	}

	public boolean renderVerticalCustomlinesDataAxis(Canvas canvas) {
		if (mLines == null || mDataAxis == null || mPlotArea == null || mDataAxis.getAxisRange() == 0) {
			return false;
		}
		for (CustomLineData line : mLines) {
			float y = (float) (mPlotArea.getBottom()
					- mAxisScreenHeight * (line.getValue() - mDataAxis.getAxisMin()) / mDataAxis.getAxisRange());
			mPaint.setColor(line.getColor());
			canvas.drawLine(mPlotArea.getLeft(), y, mPlotArea.getRight(), y, mPaint);
			if (line.getLabel() != null) {
				canvas.drawText(line.getLabel(), mPlotArea.getLeft(), y, mPaint);
			}
		}
		return true;
	}
}
