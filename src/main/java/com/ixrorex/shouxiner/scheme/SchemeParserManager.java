package com.ixrorex.shouxiner.scheme;

import android.content.Context;
import android.content.Intent;

import com.ixrorex.shouxiner.activity.WebActivity;

import java.util.Map;

/**
 * Opens an address in the screen that shows it.
 */
public class SchemeParserManager {

	/**
	 * An http(s) address opens in the web screen, titled with config's "title". Other addresses
	 * are not handled.
	 */
	public static void showScheme(Context context, String address, Map<String, Object> config) {
		if (address != null && (address.startsWith("http://") || address.startsWith("https://"))) {
			Object title = config == null ? null : config.get("title");
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, address);
			intent.putExtra(WebActivity.EXTRA_TITLE, title == null ? null : title.toString());
			context.startActivity(intent);
		}
	}
}
