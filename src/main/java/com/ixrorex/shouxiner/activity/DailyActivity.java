/*
 * Fetches dailies in a single request for 0 and PAGE_SIZE and lists each one as its title and
 * content on two lines. No further page is ever requested.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.AskDaily;
import com.ixrorex.shouxiner.model.AskDailyList;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dailies, newest first: each one's title and text.
 */
public class DailyActivity extends ActivityBase {
	private static final int PAGE_SIZE = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_list);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.ask_daily_title);
		title.setLeftButtonAsFinish(this);
		final ListView list = (ListView) findViewById(R.id.list);
		final TextView empty = (TextView) findViewById(R.id.list_empty);
		// Until an adapter with rows is set, the empty view shows in place of the list.
		list.setEmptyView(empty);
		AppService.getInstance().getDailyListAsync(0, PAGE_SIZE, new AsyncCallbackWrapper<ApiDataResult<AskDailyList>>() {
			@Override
			public void onComplete(ApiDataResult<AskDailyList> result) {
				// On a refusal only a toast shows, and the empty view keeps its layout text.
				// Network failures reach the wrapper's default onError, which logs them.
				if (result.resultCode != 0) {
					Toast.makeText(DailyActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				// The empty text is set only after a successful reply, so it appears only when the
				// server returned no dailies.
				empty.setText(R.string.ask_daily_empty);
				List<String> items = new ArrayList<String>();
				for (AskDaily daily : result.data.askDailies) {
					items.add(daily.title + "\n" + daily.content);
				}
				list.setAdapter(new ArrayAdapter<String>(DailyActivity.this, android.R.layout.simple_list_item_1, items));
			}
		});
	}
}
