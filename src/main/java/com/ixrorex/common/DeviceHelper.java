package com.ixrorex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixrorex.shouxiner.App;

import java.util.UUID;

/**
 * Device state: network, a stable device id, double-click guard.
 */
public class DeviceHelper {

	private static final long DOUBLE_CLICK_TIME = 500;
	private static long sLastClickTime = 0;

	/**
	 * True when this call comes less than 500 ms after the last one that was let through.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long diff = time - sLastClickTime;
		if (diff > 0 && diff < DOUBLE_CLICK_TIME) {
			return true;
		}
		sLastClickTime = time;
		return false;
	}

	public static boolean networkConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * ANDROID_ID, or an id made once and kept in the app's preferences when the system has none.
	 */
	public static String getDeviceId() {
		Context context = App.getAppContext();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("id", id).commit();
		}
		return id;
	}
}
