/*
 * Lists the users handed to start, each as an avatar and a name, under a title bar whose left
 * button finishes. start puts the list into the launch intent under USERS, and onCreate reads it
 * back from there.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The users who agreed with an answer, as handed to start: avatar and name.
 */
public class SupportUsersActivity extends ActivityBase {

	/**
	 * Extra key written by start and read by onCreate.
	 */
	private static final String USERS = "u";

	public static void start(Context context, List<User> users) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Copied into an ArrayList because onCreate reads the value back with getSerializableExtra
		// and casts it to a List.
		map.put(USERS, new ArrayList<User>(users));
		IntentUtil.newIntent(context, SupportUsersActivity.class, map);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_list);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.support_users_title);
		title.setLeftButtonAsFinish(this);
		List<User> users = (List<User>) getIntent().getSerializableExtra(USERS);
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<User>(this, 0, users) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_item_user, parent, false);
				}
				User user = getItem(position);
				// The default avatar is passed for both drawable arguments of
				// ImageManager.displayImage.
				ImageManager.displayImage(user.icon, (ImageView) convertView.findViewById(R.id.item_icon),
						R.drawable.default_avatar, R.drawable.default_avatar);
				((TextView) convertView.findViewById(R.id.item_text)).setText(user.userName);
				return convertView;
			}
		});
	}
}
