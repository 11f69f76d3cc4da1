package com.ixrorex.shouxiner.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * A confirm dialog: an optional title, a message and two buttons side by side. Either button
 * closes the dialog, then calls its listener if one is set.
 */
public class IPhoneStyleDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener mLeftListener;
	private View.OnClickListener mRightListener;

	public IPhoneStyleDialog(Context context, String title, String message, String leftText, String rightText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_iphone_style);
		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		TextView left = (TextView) findViewById(R.id.dialog_left);
		left.setText(leftText);
		left.setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.dialog_right);
		right.setText(rightText);
		right.setOnClickListener(this);
	}

	/** Null leaves a button closing the dialog only. */
	public void setListener(View.OnClickListener left, View.OnClickListener right) {
		mLeftListener = left;
		mRightListener = right;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		View.OnClickListener listener = v.getId() == R.id.dialog_right ? mRightListener : mLeftListener;
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
