/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.PointPosition;

/** A chart that records where its points were drawn so a touch can find them. */
public abstract class EventChart extends XChart {
	private final List<PointPosition> mRecords = new ArrayList<PointPosition>();
	private boolean mListenItemClick = false;
	private float mClickRange = 0;
	private boolean mShowClickedFocus = false;

	public void ActiveListenItemClick() {
		mListenItemClick = true;
	}

	public boolean getListenItemClickStatus() {
		return mListenItemClick;
	}

	public void extPointClickRange(int range) {
		mClickRange = range;
	}

	public void showClikedFocus() {
		mShowClickedFocus = true;
	}

	/** No dynamic line is drawn by this stand-in. */
	public boolean getDyLineVisible() {
		return false;
	}

	protected void clearPointRecord() {
		mRecords.clear();
	}

	protected void savePointRecord(int dataID, int childID, float x, float y, float left, float top,
			float right, float bottom) {
		mRecords.add(new PointPosition(dataID, childID, x, y, left - mClickRange, top - mClickRange,
				right + mClickRange, bottom + mClickRange));
	}

	/** The recorded point whose box (in view coordinates) holds (x, y), or null. */
	public PointPosition getPositionRecord(float x, float y) {
		for (PointPosition p : mRecords) {
			if (p.contains(x, y)) {
				return p;
			}
		}
		return null;
	}
}
