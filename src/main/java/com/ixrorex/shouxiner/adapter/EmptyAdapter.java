package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorex.shouxiner.R;

/**
 * The one row a list shows when it has nothing: a short notice.
 */
public class EmptyAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * type: what the list holds (2: questions).
	 */
	public EmptyAdapter(Context context, int type) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.view_empty, parent, false);
	}
}
