/*
 * Converts dp to whole pixels by scaling with the screen density and rounding half up; for
 * example, 3 dp at density 1.5 gives 5.
 */
package com.xy.aliguli.app.util;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DimensionUtils {

	private DimensionUtils() {
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
