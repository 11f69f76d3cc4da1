/*
 * Loads the signed-in user's groups and lists their nicknames as single-choice rows, checking the
 * row whose nickname equals EXTRA_GROUP_NAME. A tap saves the group in RuntimeConfig for this run
 * and by id in UserConfig for later starts. It then returns the group's id and nickname with
 * RESULT_OK.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the signed-in user's groups (EXTRA_GROUP_NAME: the current one). Returns RESULT_GROUP_ID and
 * RESULT_GROUP_NAME and remembers the group as the last selected one.
 */
public class SelectGroupActivity extends ActivityBase {
	private List<Group> mGroups = new ArrayList<Group>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_list);
		TitleView title = (TitleView) findViewById(R.id.picker_title);
		title.setTitle(R.string.select_group_title);
		title.setLeftButtonAsFinish(this);
		final ListView list = (ListView) findViewById(R.id.picker_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps read mGroups by position. The rows and mGroups come from the same list in
				// the same order, so positions match. Before the list loads there are no rows to
				// tap.
				Group group = mGroups.get(position);
				RuntimeConfig.getInstance().setLastSelectedGroup(group);
				// UserConfig is kept per user, so the id is saved under the current user's uid, or
				// 0 when no one is signed in.
				UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.id);
				Intent data = new Intent();
				data.putExtra("RESULT_GROUP_ID", group.id);
				data.putExtra("RESULT_GROUP_NAME", group.nickName);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
			@Override
			public void onComplete(ApiDataResult<List<Group>> result) {
				if (result.resultCode != 0) {
					Toast.makeText(SelectGroupActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				mGroups = result.data;
				List<String> names = new ArrayList<String>();
				for (Group group : mGroups) {
					names.add(group.nickName);
				}
				list.setAdapter(new ArrayAdapter<String>(SelectGroupActivity.this,
						android.R.layout.simple_list_item_single_choice, names));
				// With duplicate nicknames the first match is checked; a name that is not in the
				// list gives an index of -1.
				list.setItemChecked(names.indexOf(getIntent().getStringExtra("EXTRA_GROUP_NAME")), true);
			}
		});
	}
}
