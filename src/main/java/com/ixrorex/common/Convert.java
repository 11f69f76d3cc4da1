package com.ixrorex.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Value conversions for display.
 */
public class Convert {

	/**
	 * How long ago a time in milliseconds was: "刚刚", minutes, hours or days ago, then the date.
	 */
	public static String getDiffTime(long time) {
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		if (diff < 86400 * 7) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
