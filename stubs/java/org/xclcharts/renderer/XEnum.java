/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.renderer;

public class XEnum {
	public enum ChartType { LINE }

	public enum DotStyle { DOT, RECT, HIDE }

	public enum LineStyle { SOLID, DASH, DOT }

	public enum Location { LEFT, RIGHT, TOP, BOTTOM }

	public enum PanMode { HORIZONTAL, VERTICAL, FREE }
}
