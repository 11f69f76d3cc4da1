/*
 * Lists the badges from the server. A tap stores the badge through BadgeAdapter.choose, then
 * finishes with RESULT_OK and the same "select" extra the screen was started with, so the caller
 * gets its students back.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Badge;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

/**
 * Picks the badge for the praised students: the chosen one goes to BadgeAdapter's statics. Returns the
 * students it was given ("select").
 */
public class BadgeActivity extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_list);
		TitleView title = (TitleView) findViewById(R.id.picker_title);
		title.setTitle(R.string.badge_title);
		title.setLeftButtonAsFinish(this);
		final ListView list = (ListView) findViewById(R.id.picker_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result intent carries no badge; this call is where the choice is left.
				BadgeAdapter.choose((Badge) parent.getItemAtPosition(position));
				Intent data = new Intent();
				// The students pass through unchanged. A back press instead finishes with no
				// result and without calling choose.
				data.putExtra("select", getIntent().getSerializableExtra("select"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		AppService.getInstance().getBadgeListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Badge>>>() {
			@Override
			public void onComplete(ApiDataResult<List<Badge>> result) {
				// A refused request leaves the list without an adapter. A network failure goes to
				// the wrapper's default, which only logs it.
				if (result.resultCode != 0) {
					Toast.makeText(BadgeActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				list.setAdapter(new BadgeAdapter(BadgeActivity.this, result.data));
			}
		});
	}
}
