/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.common;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import org.xclcharts.renderer.XEnum;

public class DrawHelper {
	private static final DrawHelper INSTANCE = new DrawHelper();

	public static DrawHelper getInstance() {
		return INSTANCE;
	}

	/** A line in the given style (solid, dashed or dotted). */
	public void drawLine(XEnum.LineStyle style, float startX, float startY, float stopX, float stopY,
			Canvas canvas, Paint paint) {
		PathEffect old = paint.getPathEffect();
		if (style == XEnum.LineStyle.DASH) {
			paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
		} else if (style == XEnum.LineStyle.DOT) {
			paint.setPathEffect(new DashPathEffect(new float[] { 2, 4 }, 0));
		}
		canvas.drawLine(startX, startY, stopX, stopY, paint);
		paint.setPathEffect(old);
	}
}
