package com.ixrorex.shouxiner.scheme.shouxiner;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The arguments of an app command address (e.g. "shouxiner://askanswer?id=12"), handed to the
 * screen the command opens.
 */
public class CommandArgument implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> mArgs = new HashMap<String, String>();

	public CommandArgument(String address) {
		Uri uri = Uri.parse(address);
		for (String name : uri.getQueryParameterNames()) {
			mArgs.put(name, uri.getQueryParameter(name));
		}
	}

	/**
	 * The named argument as a number, or defaultValue when it is missing or not a number.
	 */
	public Long getArg(String name, long defaultValue) {
		String value = mArgs.get(name);
		if (value != null) {
			try {
				return Long.valueOf(value.trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
}
