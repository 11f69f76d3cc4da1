/*
 * Click handler that opens the home page screen for one user id. The id is fixed at construction,
 * so each avatar or name view needs its own instance.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrorex.shouxiner.activity.MyHomePageActivity;

/**
 * Opens the user's page for an avatar or name.
 */
public class UserIconClickListenter implements View.OnClickListener {
	private Context mContext;
	private long mUid;

	public UserIconClickListenter(Context context, long uid) {
		mContext = context;
		mUid = uid;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, MyHomePageActivity.class);
		// The id goes in as a long under the key EXTRA_DATA_UID, and the receiving screen reads it
		// back with that same key.
		intent.putExtra("EXTRA_DATA_UID", mUid);
		mContext.startActivity(intent);
	}
}
