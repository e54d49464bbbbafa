/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A point's value label, optionally boxed. */
public class PlotLabel {
	private boolean mShowBox = true;

	public void hideBox() {
		mShowBox = false;
	}

	public void drawLabel(Canvas canvas, Paint paint, String text, float x, float y, float angle, int color) {
		canvas.save();
		canvas.rotate(angle, x, y);
		if (mShowBox) {
			Paint box = new Paint();
			box.setStyle(Paint.Style.STROKE);
			box.setColor(color);
			canvas.drawRect(x - 2, y - paint.getTextSize(), x + paint.measureText(text) + 2, y + 4, box);
		}
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}
}
