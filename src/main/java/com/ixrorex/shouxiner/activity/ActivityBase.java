package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;

import com.ixrorex.common.view.Loading;

/**
 * Base of the app's screens: resource strings and a loading dialog.
 */
public class ActivityBase extends Activity {

	private Loading mLoading;

	public String getResourceString(int resId) {
		return getResources().getString(resId);
	}

	public void showLoading(Context context) {
		showLoading(context, null, null);
	}

	/**
	 * Shows the loading dialog with text; back closes it and calls listenter.back().
	 */
	public void showLoading(Context context, String text, Loading.OnReturnListenter listenter) {
		stopLoading();
		mLoading = new Loading(context, text, listenter);
		mLoading.show();
	}

	public void stopLoading() {
		if (mLoading != null) {
			if (mLoading.isShowing()) {
				mLoading.dismiss();
			}
			mLoading = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopLoading();
		super.onDestroy();
	}
}
