/*
 * Converts between dp and pixels using the display density from the application context, rounding
 * to the nearest int.
 */
package com.ixrorex.shouxiner.util;

import com.ixrorex.shouxiner.App;

/**
 * dp and px conversions at the screen's density.
 */
public class UnitUtil {

	public static int dip2px(float dp) {
		float scale = App.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result. At density 1.5, 3 dp gives 4.5 + 0.5 = 5
		// px.
		return (int) (dp * scale + 0.5f);
	}

	public static int px2dip(float px) {
		float scale = App.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
}
