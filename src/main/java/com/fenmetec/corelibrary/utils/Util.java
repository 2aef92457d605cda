/*
 * Filters out repeated clicks and divides decimals with rounding.
 */
package com.fenmetec.corelibrary.utils;

import java.math.BigDecimal;

/**
 * 通用工具类
 */
public class Util {
	/**
	 * Shared by every caller, so a click in one place also blocks one that follows elsewhere
	 * within 500 ms.
	 */
	private static long lastClickTime;

	/**
	 * 500毫秒内的重复点击返回true
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		// Updated only for accepted clicks: taps at 0, 300 and 600 ms are accepted, rejected and
		// accepted, since 600 − 0 ≥ 500.
		lastClickTime = time;
		return false;
	}

	/**
	 * 除法，结果保留scale位小数（四舍五入）
	 */
	public static double div(double v1, double v2, int scale) {
		// Going through Double.toString keeps the decimal text, such as 0.1, rather than the
		// binary expansion of the double.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// For example div(2, 3, 2) gives 0.67; a v2 of 0 throws ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
