/*
 * A compound view that inflates three tab items and keeps each tab's icon, label and arrow text
 * views in parallel arrays indexed 0 to 2. The numbered setters and listeners map to that index: 1
 * to 0, 2 to 1, 3 to 2. The constructor fills the icons from a string array resource and the
 * labels from LABELS. Callers then change text, colours and arrows as filters are picked.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * The plaza's filter bar: three tabs (category, hot, sort), each an icon, a label and an arrow.
 */
public class LinearLayoutAskBarView extends LinearLayout {

	/**
	 * There is one listener type per tab, each with a single callback that takes no arguments and
	 * does not say which view was tapped.
	 */
	public interface OnItem1ClickListener {
		void onItem1Click();
	}

	public interface OnItem2ClickListener {
		void onItem2Click();
	}

	public interface OnItem3ClickListener {
		void onItem3Click();
	}

	/**
	 * Item ids are listed in tab order. Position i here matches LABELS[i], entry i of the icon
	 * array and index i in every view array.
	 */
	private static final int[] ITEM_IDS = { R.id.ask_bar_item1, R.id.ask_bar_item2, R.id.ask_bar_item3 };
	private static final int[] LABELS = { R.string.activity_ask_category, R.string.activity_ask_hot,
			R.string.activity_ask_sort };

	private View[] mItems = new View[3];
	private TextView[] mIcons = new TextView[3];
	private TextView[] mTexts = new TextView[3];
	private TextView[] mArrows = new TextView[3];

	public LinearLayoutAskBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_ask_bar, this, true);
		// The ask_bar_icons array resource must hold at least three entries, or icons[i] throws
		// for the missing index.
		String[] icons = context.getResources().getStringArray(R.array.ask_bar_icons);
		for (int i = 0; i < 3; i++) {
			mItems[i] = findViewById(ITEM_IDS[i]);
			// Every item uses the same inner ids. Each lookup is therefore scoped to its own item
			// view, since searching the whole bar would return the first tab's views.
			mIcons[i] = (TextView) mItems[i].findViewById(R.id.ask_bar_icon);
			mTexts[i] = (TextView) mItems[i].findViewById(R.id.ask_bar_text);
			mArrows[i] = (TextView) mItems[i].findViewById(R.id.ask_bar_arrow);
			mIcons[i].setText(icons[i]);
			mTexts[i].setText(LABELS[i]);
		}
	}

	public void setText1(String text) {
		mTexts[0].setText(text);
	}

	public void setText2(String text) {
		mTexts[1].setText(text);
	}

	public void setText3(String text) {
		mTexts[2].setText(text);
	}

	public void setIcon1FontColor(int color) {
		mIcons[0].setTextColor(color);
	}

	public void setIcon2FontColor(int color) {
		mIcons[1].setTextColor(color);
	}

	public void setIcon3FontColor(int color) {
		mIcons[2].setTextColor(color);
	}

	public void setText1FontColor(int color) {
		mTexts[0].setTextColor(color);
	}

	public void setText2FontColor(int color) {
		mTexts[1].setTextColor(color);
	}

	public void setText3FontColor(int color) {
		mTexts[2].setTextColor(color);
	}

	public void setFontArrow1(String arrow) {
		mArrows[0].setText(arrow);
	}

	public void setFontArrow2(String arrow) {
		mArrows[1].setText(arrow);
	}

	public void setFontArrow3(String arrow) {
		mArrows[2].setText(arrow);
	}

	/**
	 * This replaces any earlier listener on the first tab. The listener must not be null, because
	 * the click calls it without a check. The same applies to the other two tabs.
	 */
	public void setOnItem1ClickListener(final OnItem1ClickListener listener) {
		mItems[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItem1Click();
			}
		});
	}

	public void setOnItem2ClickListener(final OnItem2ClickListener listener) {
		mItems[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItem2Click();
			}
		});
	}

	public void setOnItem3ClickListener(final OnItem3ClickListener listener) {
		mItems[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItem3Click();
			}
		});
	}
}
