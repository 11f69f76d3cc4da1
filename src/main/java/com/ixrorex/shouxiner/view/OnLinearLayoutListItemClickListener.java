package com.ixrorex.shouxiner.view;

/** A tap on a LinearLayoutListItemView row; sender is the row. */
public interface OnLinearLayoutListItemClickListener {
	void onLinearLayoutListItemClick(Object sender);
}
