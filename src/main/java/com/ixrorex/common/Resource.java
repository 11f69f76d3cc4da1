package com.ixrorex.common;

import com.ixrorex.shouxiner.App;

/**
 * The app's resources, read through the application context.
 */
public class Resource {

	public static String getResourceString(int resId) {
		return App.getAppContext().getString(resId);
	}
}
