package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.Map;

/**
 * Starts screens with the given extras.
 */
public class IntentUtil {

	public static void newIntent(Context context, Class<?> cls, Map<String, Object> extras) {
		Intent intent = createIntent(context, cls, extras);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * With forResult the screen is started for requestCode, otherwise plainly.
	 */
	public static void newIntent(Activity activity, Class<?> cls, Map<String, Object> extras, int requestCode,
			boolean forResult) {
		Intent intent = createIntent(activity, cls, extras);
		if (forResult) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Opens the video at uri in the system's player.
	 */
	public static void playVideo(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), "video/*");
		context.startActivity(intent);
	}

	/**
	 * Text values go in as CharSequence (read back with getStringExtra for a String), any other as
	 * Serializable (boxed numbers and booleans read back with the typed getters).
	 */
	private static Intent createIntent(Context context, Class<?> cls, Map<String, Object> extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			for (Map.Entry<String, Object> entry : extras.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof CharSequence) {
					intent.putExtra(entry.getKey(), (CharSequence) value);
				} else {
					intent.putExtra(entry.getKey(), (Serializable) value);
				}
			}
		}
		return intent;
	}
}
