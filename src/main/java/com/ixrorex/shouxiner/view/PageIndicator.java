/*
 * Draws one point per pager page into a layout, marks the selected one, and can turn the pager on
 * a timer. The constructor registers this object as the pager's page-change listener, so every
 * page change, by hand or by the timer, re-marks the points through onPageSelected. setPoint
 * rebuilds the points; startPolling and stopPolling post and remove a single repeating runnable on
 * a main-looper handler, and the polling flag tracks which of the two ran last.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;

/**
 * A pager's points (the current one marked) and its polling: while polling, the pager turns to the next page
 * every few seconds, back to the first after the last.
 */
public class PageIndicator implements ViewPager.OnPageChangeListener {
	/**
	 * Milliseconds between automatic turns, and also the wait before the first turn after
	 * startPolling.
	 */
	private static final long POLLING_INTERVAL = 4000;

	private Context mContext;
	private ViewPager mViewPager;
	private LinearLayout mPointLayout;
	private boolean mPolling = false;
	/**
	 * Bound to the main looper, so the page turns run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// An empty or adapterless pager is skipped, but the runnable still reposts itself, so
			// polling goes on until stopPolling.
			int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
			if (count > 0) {
				// With 3 pages on page 2, (2 + 1) % 3 = 0 wraps back to the first page.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
			}
			mHandler.postDelayed(this, POLLING_INTERVAL);
		}
	};

	public PageIndicator(Context context, ViewPager viewPager, LinearLayout pointLayout) {
		mContext = context;
		mViewPager = viewPager;
		mPointLayout = pointLayout;
		mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * Shows count points, the current page's marked.
	 */
	public void setPoint(int count) {
		mPointLayout.removeAllViews();
		// 6 dp points with 3 dp margins on each side give a 6 dp gap between neighbours.
		int size = UnitUtil.dip2px(6);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			mPointLayout.addView(new ImageView(mContext), params);
		}
		// Marks the current page at once, because no page change has to follow a rebuild.
		onPageSelected(mViewPager.getCurrentItem());
	}

	public void startPolling() {
		// Removing the runnable first keeps at most one pending, so repeated calls do not speed up
		// the turns.
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, POLLING_INTERVAL);
		mPolling = true;
	}

	public void stopPolling() {
		mHandler.removeCallbacks(mNextPage);
		mPolling = false;
	}

	public boolean getPollingFlag() {
		return mPolling;
	}

	@Override
	public void onPageSelected(int position) {
		// A position beyond the child count leaves every point off.
		for (int i = 0; i < mPointLayout.getChildCount(); i++) {
			((ImageView) mPointLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.page_point_on
					: R.drawable.page_point_off);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
