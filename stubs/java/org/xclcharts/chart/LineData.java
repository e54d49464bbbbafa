/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.chart;

import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.PlotLabel;
import org.xclcharts.renderer.line.PlotLine;

/** One line of values with its paints and point labels. */
public class LineData extends LnData {
	private List<Double> mLinePoint;
	private boolean mLabelVisible = true;
	private final PlotLine mPlotLine = new PlotLine();
	private final PlotLabel mPlotLabel = new PlotLabel();
	private XEnum.LineStyle mLineStyle = XEnum.LineStyle.SOLID;
	private float mItemLabelRotateAngle = 0;

	public LineData(String key, List<Double> linePoint, int color) {
		setLineKey(key);
		setLineColor(color);
		mLinePoint = linePoint;
		mPlotLine.getLinePaint().setColor(color);
		mPlotLine.getDotPaint().setColor(color);
		mPlotLine.getDotLabelPaint().setColor(color);
	}

	public List<Double> getLinePoint() {
		return mLinePoint;
	}

	public void setLabelVisible(boolean visible) {
		mLabelVisible = visible;
	}

	public boolean getLabelVisible() {
		return mLabelVisible;
	}

	public PlotLabel getPlotLabel() {
		return mPlotLabel;
	}

	public PlotLine getPlotLine() {
		return mPlotLine;
	}

	public XEnum.LineStyle getLineStyle() {
		return mLineStyle;
	}

	public float getItemLabelRotateAngle() {
		return mItemLabelRotateAngle;
	}
}
