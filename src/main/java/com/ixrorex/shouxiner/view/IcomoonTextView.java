/*
 * A TextView that draws its text in an icon font read from the app's assets. The typeface is
 * loaded once and shared by every instance.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view in the app's icon font (assets/fonts/icomoon.ttf).
 */
public class IcomoonTextView extends TextView {

	/**
	 * A static field, so every instance in the process uses the same Typeface object.
	 */
	private static Typeface sTypeface;

	public IcomoonTextView(Context context) {
		super(context);
		init(context);
	}

	public IcomoonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The font is loaded lazily by the first view constructed. Later views reuse it without
		// reading the asset again.
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
		}
		setTypeface(sTypeface);
	}
}
