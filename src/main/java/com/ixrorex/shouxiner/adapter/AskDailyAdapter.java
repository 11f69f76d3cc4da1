/*
 * Pages a ViewPager through a list of dailies, inflating one page per daily with its title and
 * text. Each page view is its own key: it is added to the container when made and removed when
 * destroyed. Tapping any page opens DailyActivity with no extras.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.model.AskDaily;

import java.util.List;

/**
 * The plaza's daily pages: a daily's title and text each; a tap opens the dailies.
 */
public class AskDailyAdapter extends PagerAdapter {
	/**
	 * Keeps the caller's list as given; the page count follows its size.
	 */
	private List<AskDaily> mDailies;
	private Activity mActivity;

	public AskDailyAdapter(List<AskDaily> dailies, Activity activity) {
		mDailies = dailies;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mDailies.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_daily_item, container, false);
		AskDaily daily = mDailies.get(position);
		((TextView) page.findViewById(R.id.daily_title)).setText(daily.title);
		((TextView) page.findViewById(R.id.daily_content)).setText(daily.content);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, DailyActivity.class));
			}
		});
		// The pager expects instantiateItem to attach the page to the container; destroyItem
		// undoes this.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
