package com.ixrorex.shouxiner.helper;

import android.text.TextUtils;

/**
 * Addresses of an attachment's variants: an image at a given size, a voice clip as AMR. A variant
 * is the attachment's address with its "size" or "format" parameter.
 */
public class AttachHelper {

	/** Full-size image. */
	public static String getBigUrl(String url) {
		return withParam(url, "size", "big");
	}

	/** Medium thumbnail. */
	public static String getMlogoUrl(String url) {
		return withParam(url, "size", "mlogo");
	}

	/** Small thumbnail (avatars, badges). */
	public static String getMmlogoUrl(String url) {
		return withParam(url, "size", "mmlogo");
	}

	/** The voice clip in AMR, as the player takes it. */
	public static String getAmrUrl(String url) {
		return withParam(url, "format", "amr");
	}

	private static String withParam(String url, String name, String value) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + value;
	}
}
