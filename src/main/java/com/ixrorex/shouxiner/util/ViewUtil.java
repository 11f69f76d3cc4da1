/*
 * Visibility shortcuts. Hiding uses GONE, so the hidden view also gives up its space in the
 * layout.
 */
package com.ixrorex.shouxiner.util;

import android.view.View;

/**
 * Showing and hiding views.
 */
public class ViewUtil {

	public static void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hideView(View view) {
		view.setVisibility(View.GONE);
	}
}
