/*
 * Stand-in for XCL-Charts (org.xclcharts, a chart renderer not served by any registry): a plain
 * replacement with the members the ECG history chart calls. It keeps the data it is given and
 * draws it simply with android.graphics.
 */
package org.xclcharts.common;

import java.math.BigDecimal;

/** Exact decimal arithmetic for chart positions. */
public class MathHelper {
	private static final MathHelper INSTANCE = new MathHelper();

	public static MathHelper getInstance() {
		return INSTANCE;
	}

	public double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public double sub(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public double mul(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	public double div(double a, double b) {
		return b == 0 ? 0 : a / b;
	}
}
