/*
 * A settings-style row that inflates its own layout and takes its left label from the android:text
 * XML attribute. Taps anywhere on the row go to one listener, which receives the row itself so a
 * shared listener can tell rows apart.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * A settings-style row: a label (android:text, with an optional icon) on the left, the chosen value on the
 * right. A tap goes to the row's OnLinearLayoutListItemClickListener.
 */
public class LinearLayoutListItemView extends LinearLayout {
	private TextView mLeftText;
	private TextView mRightText;
	private OnLinearLayoutListItemClickListener mListener;

	public LinearLayoutListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_linear_list_item, this, true);
		mLeftText = (TextView) findViewById(R.id.list_item_left);
		mRightText = (TextView) findViewById(R.id.list_item_right);
		// Reads only android:text from the XML attributes. Index 0 in getText refers to that
		// one-element attribute array.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		mLeftText.setText(a.getText(0));
		// The TypedArray must be recycled once the value has been read.
		a.recycle();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any listener is set does nothing.
				if (mListener != null) {
					mListener.onLinearLayoutListItemClick(LinearLayoutListItemView.this);
				}
			}
		});
	}

	public void setOnLinearLayoutListItemClickListener(OnLinearLayoutListItemClickListener listener) {
		mListener = listener;
	}

	public void setLeftTextIcon(int resId) {
		// Puts the icon to the left of the label and clears any top, right or bottom drawable.
		// Passing 0 removes the left icon as well.
		mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setRightText(String text) {
		mRightText.setText(text);
	}

	public String getRightText() {
		return mRightText.getText().toString();
	}
}
