/*
 * Loads the members of one group and shows them by name in a multiple-choice list, ticking those
 * whose uid is in the passed-in selection. Callers start it through intentSelectContantList, which
 * uses startActivityForResult. Done gathers the ticked members, hands them to BadgeActivity while
 * forwarding the result, and closes this screen, so BadgeActivity's answer reaches the original
 * caller.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several members of a group (the students to praise). Done goes on to BadgeActivity with the picked
 * users as "select"; its result goes back to the screen that opened this one.
 */
public class SelectStudentListActivity extends ActivityBase {
	/**
	 * Holds the list's rows in order: row i is mUsers.get(i). It stays empty until the member list
	 * arrives, so pressing Done earlier passes an empty selection.
	 */
	private List<ContactUser> mUsers = new ArrayList<ContactUser>();

	/** Opens the picker for requestCode with the users picked before (select) checked. */
	public static void intentSelectContantList(Activity activity, ContactUser.SelectListUser select, int requestCode,
			long groupId) {
		Intent intent = new Intent(activity, SelectStudentListActivity.class);
		intent.putExtra("select", select);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_list);
		final ListView list = (ListView) findViewById(R.id.picker_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		TitleView title = (TitleView) findViewById(R.id.picker_title);
		title.setTitle(R.string.select_student_title);
		title.setLeftButtonAsFinish(this);
		title.setRightButtonText(getString(R.string.picker_done));
		title.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUser.SelectListUser select = new ContactUser.SelectListUser();
				for (int i = 0; i < mUsers.size(); i++) {
					if (list.isItemChecked(i)) {
						select.users.add(mUsers.get(i));
					}
				}
				Intent intent = new Intent(SelectStudentListActivity.this, BadgeActivity.class);
				intent.putExtra("select", select);
				// FORWARD_RESULT makes BadgeActivity's setResult go to whoever started this screen
				// for a result. This relies on intentSelectContantList using
				// startActivityForResult and on this activity finishing right after.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		});
		// Gives -1 when no group id was passed; that value is sent to the server as is.
		long groupId = getIntent().getLongExtra("EXTRA_GROUP_ID", -1);
		AppService.getInstance().getGroupMemberListAsync(groupId, new AsyncCallbackWrapper<ApiDataResult<List<ContactUser>>>() {
			@Override
			public void onComplete(ApiDataResult<List<ContactUser>> result) {
				// When the server refuses the call, the toast shows its reason and the list keeps
				// no adapter, so no rows appear.
				if (result.resultCode != 0) {
					Toast.makeText(SelectStudentListActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				mUsers = result.data;
				ContactUser.SelectListUser select = (ContactUser.SelectListUser) getIntent().getSerializableExtra("select");
				List<String> names = new ArrayList<String>();
				for (ContactUser user : mUsers) {
					names.add(user.userName);
				}
				list.setAdapter(new ArrayAdapter<String>(SelectStudentListActivity.this,
						android.R.layout.simple_list_item_multiple_choice, names));
				// Ticks rows by matching uid. With no select extra nothing is ticked. Each row is
				// checked against every picked user, so 30 members and 3 picked users make 90
				// comparisons.
				for (int i = 0; select != null && i < mUsers.size(); i++) {
					for (ContactUser picked : select.users) {
						if (picked.uid == mUsers.get(i).uid) {
							list.setItemChecked(i, true);
						}
					}
				}
			}
		});
	}
}
