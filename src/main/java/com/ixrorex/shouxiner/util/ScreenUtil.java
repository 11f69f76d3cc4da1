package com.ixrorex.shouxiner.util;

import android.content.Context;

/**
 * Screen size.
 */
public class ScreenUtil {

	/** Width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
