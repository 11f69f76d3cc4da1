/*
 * Helpers for dismissing the soft keyboard when a touch lands outside the focused text box.
 * isHideInput decides whether it should hide. HideSoftInput then hides the keyboard for a window
 * token.
 */
package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorex.shouxiner.App;

/**
 * The soft keyboard.
 */
public class SoftInputMethodUtil {

	/**
	 * True when the focused view is a text box and the touch falls outside it.
	 */
	public static boolean isHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			// Gets the text box's top-left corner in window coordinates. The box's width and
			// height extend it to the full rectangle the touch is tested against.
			v.getLocationInWindow(location);
			float x = event.getX();
			float y = event.getY();
			// The comparisons are strict, so a touch exactly on the border counts as outside. For
			// example, x equal to location[0] returns true.
			return !(x > location[0] && x < location[0] + v.getWidth()
					&& y > location[1] && y < location[1] + v.getHeight());
		}
		return false;
	}

	public static void HideSoftInput(IBinder token) {
		// A null token gives no window to hide the keyboard for, so the call is skipped.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) App.getAppContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
