package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * A screen's title bar: a left button, a title or custom centre view, a right button. A button
 * shows once it is given a text or an action.
 */
public class TitleView extends RelativeLayout {

	private TextView mLeftButton;
	private TextView mRightButton;
	private FrameLayout mCenter;
	private TextView mTitle;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
		mLeftButton = (TextView) findViewById(R.id.title_left);
		mRightButton = (TextView) findViewById(R.id.title_right);
		mCenter = (FrameLayout) findViewById(R.id.title_center);
		mTitle = (TextView) findViewById(R.id.title_text);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setCenterButtonAsCustomView(View view) {
		mCenter.removeAllViews();
		mCenter.addView(view);
	}

	/** The left button closes the activity. */
	public void setLeftButtonAsFinish(final Activity activity) {
		setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setLeftButtonText(String text) {
		mLeftButton.setText(text);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/** Null leaves the button without an action. */
	public void setLeftButtonOnClickListener(OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void changeLeftButtonTextColor(int color) {
		mLeftButton.setTextColor(color);
	}

	public void setRightButtonText(String text) {
		mRightButton.setText(text);
		mRightButton.setVisibility(View.VISIBLE);
	}

	/** Size in sp. */
	public void setRightButtonTextSize(int size) {
		mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** Null leaves the button without an action. */
	public void setRightButtonOnClickListener(OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void changeRightButtonTextColor(int color) {
		mRightButton.setTextColor(color);
	}

	/** Drops the right button's top padding, so a larger text stays centred in the bar. */
	public void setFixRightButtonPadingTop() {
		mRightButton.setPadding(mRightButton.getPaddingLeft(), 0, mRightButton.getPaddingRight(),
				mRightButton.getPaddingBottom());
	}
}
