package com.ixrorex.shouxiner.util;

import java.util.Locale;

/**
 * Text for list rows.
 */
public class TextUtil {

	/**
	 * Drops line breaks and tabs and trims, so a text shows on its lines without gaps. Null stays
	 * null.
	 */
	public static String removeEmptyChar(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("[\\r\\n\\t]", "").trim();
	}

	/**
	 * A count as people read it: 999, 1.2万.
	 */
	public static String humanNumber(long number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		return String.format(Locale.CHINA, "%.1f万", number / 10000f);
	}
}
