/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.chart.LnData;

/** The legend: one coloured key per line, drawn top left unless hidden. */
public class PlotLegend {
	private boolean mVisible = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void hide() {
		mVisible = false;
	}

	public void renderLineKey(Canvas canvas, List<? extends LnData> keys) {
		if (!mVisible || keys == null) {
			return;
		}
		mPaint.setTextSize(24);
		float y = 30;
		for (LnData key : keys) {
			mPaint.setColor(key.getLineColor());
			canvas.drawRect(10, y - 16, 30, y, mPaint);
			canvas.drawText(key.getLineKey(), 36, y, mPaint);
			y += 30;
		}
	}
}
