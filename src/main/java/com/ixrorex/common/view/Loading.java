package com.ixrorex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * Modal progress dialog with a text. Back closes it and calls the back action, if any.
 */
public class Loading extends Dialog {

	public interface OnReturnListenter {
		void back();
	}

	private OnReturnListenter mListenter;

	public Loading(Context context, String text, OnReturnListenter listenter) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_loading);
		setCanceledOnTouchOutside(false);
		if (text != null) {
			((TextView) findViewById(R.id.loading_text)).setText(text);
		}
		mListenter = listenter;
	}

	@Override
	public void onBackPressed() {
		if (mListenter != null) {
			mListenter.back();
		}
		super.onBackPressed();
	}
}
