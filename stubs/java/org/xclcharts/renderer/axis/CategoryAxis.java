/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer.axis;

import java.util.ArrayList;
import java.util.List;

/** The label axis: its labels in order. */
public class CategoryAxis {
	private List<String> mDataSet = new ArrayList<String>();
	private boolean mVisible = true;

	public void setDataBuilding(List<String> labels) {
		mDataSet = labels;
	}

	public List<String> getDataSet() {
		return mDataSet;
	}

	public void hide() {
		mVisible = false;
	}

	public boolean isShow() {
		return mVisible;
	}
}
