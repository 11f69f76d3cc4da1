/*
 * Each call to showTitleWindow builds a new full-width popup list below the filter bar, backed by
 * the list passed in. A tapped row becomes the selected index, which the adapter draws in orange
 * with a check mark. That index outlives the window, so the next showing marks the same position
 * until cleanItemState resets it.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

import java.util.List;

/**
 * A drop-down list of text choices under the filter bar, as AskListItemPopupWindowView is for categories: the
 * chosen row is marked until cleanItemState.
 */
public class ListItemPopupWindowView {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private List<String> mItems;
	/**
	 * -1 means no row is marked, since it matches no adapter position.
	 */
	private int mSelected = -1;

	public ListItemPopupWindowView(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Does nothing while the window shows.
	 */
	public void showTitleWindow(LinearLayoutAskBarView view, final AdapterView.OnItemClickListener itemClickListener,
			PopupWindow.OnDismissListener dismissListener, List<String> contentList) {
		// Returning here prevents a second window from stacking on top when the tab is tapped
		// again.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return;
		}
		// The adapter reads this list directly. Positions reported to the caller's item listener
		// are positions in this same list.
		mItems = contentList;
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_dropdown, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		final ItemAdapter adapter = new ItemAdapter();
		listView.setAdapter(adapter);

		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets a touch outside the window dismiss it, together with
		// setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.showAsDropDown(view);
		mPopupWindow.setOnDismissListener(dismissListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The steps run in order: record and redraw the choice, then dismiss, which runs
				// the dismiss listener, and only then notify the caller. The caller therefore sees
				// the window already closed.
				mSelected = position;
				adapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
				itemClickListener.onItemClick(parent, v, position, id);
			}
		});
	}

	/**
	 * No row marked.
	 */
	public void cleanItemState() {
		mSelected = -1;
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_items, parent, false);
			}
			TextView text = (TextView) view.findViewById(R.id.text1);
			text.setText(mItems.get(position));
			text.setTextColor(mActivity.getResources().getColor(position == mSelected ? R.color.orange5 : R.color.gray9));
			// The separator line is hidden only for the first row, so no line is drawn above the
			// top of the list.
			view.findViewById(R.id.lineview).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.checked).setVisibility(position == mSelected ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
