/*
 * Callback for taps on chart points.
 */
package com.chinamobile.interfc;

/**
 * 图表上的点被点击：position 为点的序号，tag 为所在线的序号。
 */
public interface OnPointClickListener {
	void onPointClick(int position, int tag);
}
