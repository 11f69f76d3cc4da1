/*
 * Returns the app-wide LocalBroadcastManager. It is built on the application context, so callers
 * need no context of their own.
 */
package com.ixrorex.shouxiner.util;

import android.support.v4.content.LocalBroadcastManager;

import com.ixrorex.shouxiner.App;

/**
 * In-app broadcasts.
 */
public class BroadcastUtil {

	public static LocalBroadcastManager getLocalBroadcastInstance() {
		return LocalBroadcastManager.getInstance(App.getAppContext());
	}
}
