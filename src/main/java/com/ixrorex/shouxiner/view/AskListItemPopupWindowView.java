/*
 * Shows a dropdown list of categories under a bar view. When a row is tapped, it becomes the only
 * highlighted row, the popup closes, and the tap is passed on to the caller's listener. The
 * adapter is kept on this object, so the highlighted row carries over to the next opening. A call
 * builds a new popup only when none is showing.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanratix.shouxiner.R;
import com.ixrorex.shouxiner.model.AskCategory;

import java.util.Arrays;
import java.util.List;

public class AskListItemPopupWindowView {
	
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	
	private AskFilterItemAdapter mItemAdapter = null;

	private ListView mListView = null;

	public AskListItemPopupWindowView(Activity activity) {
		mActivity = activity;
	}

	public void showTitleWindow(LinearLayoutAskBarView mView,
			AdapterView.OnItemClickListener itemClickListener,
			PopupWindow.OnDismissListener dismissListener,
			List<AskCategory> contentList) {
		
		// A new popup is built only if none exists or the last one has closed. A call made while
		// the popup is open does nothing, so its list and listeners are dropped.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.view_ask_filter_dropdown, null);
			
			mListView = (ListView) layout.findViewById(R.id.listView);
			// The adapter is kept across openings. Later calls only swap in the new list, so
			// selection flags from earlier picks remain; the flags follow the list's length.
			if (mItemAdapter == null) {
				mItemAdapter = new AskFilterItemAdapter(mActivity, contentList);
			} else {
				mItemAdapter.mItems = contentList;
				// Arrays.copyOf pads with false or cuts the array short. For example, flags
				// [false,true,false] and a new list of five give [false,true,false,false,false]; a
				// list of one gives [false].
				mItemAdapter.mItemsState = Arrays.copyOf(mItemAdapter.mItemsState, contentList.size());
			}
			mListView.setAdapter(mItemAdapter);

			// mView is first passed as the content view, but setContentView below replaces it with
			// the inflated layout, and mView is then used only as the anchor.
			mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// FILL_PARENT is -1, so the popup spans the full width.
			mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// On older platform versions, a PopupWindow closes on an outside touch or the back key
			// only when it has a background drawable.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
			mPopupWindow.setContentView(layout);

			// getWidth returns the -1 set above, and -1 / 2 is 0 in integer division. The x offset
			// is therefore half the bar's width: a bar 720 wide gives 360 - 0 = 360.
			mPopupWindow.showAsDropDown(mView,
					mView.getWidth() / 2 - mPopupWindow.getWidth() / 2,
					0);

			// The caller's dismiss listener runs on every close, including the close that follows
			// a row tap.
			mPopupWindow.setOnDismissListener(dismissListener);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// This leaves exactly the tapped flag true. Tapping position 2 of four rows
					// gives [false,false,true,false].
					for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
						if (position == i) {
							mItemAdapter.mItemsState[i] = true;
						} else {
							mItemAdapter.mItemsState[i] = false;
						}
					}
					// Rebinds the rows so the text colors and check images match the new flags.
					mItemAdapter.notifyDataSetInvalidated();

					// The popup closes before the caller's listener learns of the choice.
					mPopupWindow.dismiss();

					itemClickListener.onItemClick(parent, view, position, id);
				}
			});

		}
	}

	/**
	 * Writes the alpha into the activity window's attributes and sets them back, since changing
	 * the copy alone has no effect.
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	private void performItemClick() {
		if (mListView != null) {

		}
	}

	/**
	 * Lists categories by name and shows the selected row in orange with a check image.
	 * mItemsState holds one flag per row of the list.
	 */
	class AskFilterItemAdapter extends BaseAdapter {

		Context mContext;
		List<AskCategory> mItems;
		/**
		 * Holds the holder of the row bound last; each getView call replaces it.
		 */
		ViewHolder mViewHolder;
		boolean[] mItemsState;

		public AskFilterItemAdapter(Context ctx, List<AskCategory> items) {
			mContext = ctx;
			mItems = items;

			// Java starts boolean arrays at false, so no row begins selected.
			mItemsState = new boolean[items.size()];

			for (int i = 0; i < items.size(); i++) {
				mItemsState[i] = false;
			}
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return (mItems == null) ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return (mItems == null) ? null : mItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {

			// A recycled row already carries its holder as its tag, which saves the lookups by id.
			if (null == view) {

				LayoutInflater inflater = LayoutInflater.from(mContext);

				view = inflater.inflate(R.layout.view_ask_filter_items, null);

				mViewHolder = new ViewHolder();
				mViewHolder.mTitleTv = (TextView) view.findViewById(R.id.text1);

				mViewHolder.mLineView = view.findViewById(R.id.lineview);

				mViewHolder.mSelect = (ImageView) view
						.findViewById(R.id.checked);

				view.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			// The divider is hidden on the first row, so lines appear only between rows.
			if (pos == 0) {
				mViewHolder.mLineView.setVisibility(View.GONE);
			} else {
				mViewHolder.mLineView.setVisibility(View.VISIBLE);
			}

			// Colors are read through the outer activity rather than mContext.
			if (mItemsState[pos] == true) {

				mViewHolder.mTitleTv.setTextColor(mActivity.getResources()
						.getColor(R.color.orange5));
				mViewHolder.mSelect.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTitleTv.setTextColor(mActivity.getResources()
						.getColor(R.color.gray9));
				mViewHolder.mSelect.setVisibility(View.GONE);
			}

			mViewHolder.mTitleTv.setText(mItems.get(pos).name);

			return view;
		}

		class ViewHolder {
			TextView mTitleTv;
			View mLineView;
			ImageView mSelect;
		}
	}
}
