/*
 * Draws one data point at a given centre. A bitmap, when one is supplied, takes priority over the
 * dot style. Otherwise a RECT style draws a square, HIDE draws nothing and every other style draws
 * a circle of the dot radius.
 */
package com.chinamobile.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

/**
 * 画数据点：有位图时以点为中心画位图(气泡)，否则按点的样式画圆点或方点。
 */
public class MyPlotDotRender {
	private static MyPlotDotRender instance;

	public static MyPlotDotRender getInstance() {
		if (instance == null) {
			instance = new MyPlotDotRender();
		}
		return instance;
	}

	public void renderDot(Canvas canvas, PlotDot pDot, float cX, float cY, Paint paint, Bitmap bitmap) {
		float radius = pDot.getDotRadius();
		if (bitmap != null) {
			// The bitmap is centred on the point, e.g. a 40×40 bitmap at (100,100) is drawn with
			// its top-left corner at (80,80).
			canvas.drawBitmap(bitmap, cX - bitmap.getWidth() / 2f, cY - bitmap.getHeight() / 2f, paint);
		} else if (pDot.getDotStyle() == XEnum.DotStyle.RECT) {
			// The square's side is twice the dot radius, so it matches the circle's width.
			canvas.drawRect(cX - radius, cY - radius, cX + radius, cY + radius, paint);
		} else if (pDot.getDotStyle() != XEnum.DotStyle.HIDE) {
			canvas.drawCircle(cX, cY, radius, paint);
		}
	}
}
