package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.util.UnitUtil;

/**
 * Sizes a voice answer's bubble by its length.
 */
public class VoiceHelper {
	private static final int MIN_WIDTH_DP = 60;
	private static final int MAX_SECONDS = 60;

	/**
	 * Shows the length (seconds) and widens the bubble from 60 dp by up to half the screen for a minute or more.
	 */
	public static void setSize(Activity activity, TextView timeView, ImageView voiceView, long duration) {
		timeView.setText(duration + "\"");
		int extra = activity.getResources().getDisplayMetrics().widthPixels / 2;
		ViewGroup.LayoutParams params = voiceView.getLayoutParams();
		params.width = UnitUtil.dip2px(MIN_WIDTH_DP) + (int) (extra * Math.min(duration, MAX_SECONDS) / MAX_SECONDS);
		voiceView.setLayoutParams(params);
	}
}
