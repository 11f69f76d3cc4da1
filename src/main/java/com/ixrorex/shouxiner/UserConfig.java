package com.ixrorex.shouxiner;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;

/**
 * Settings of the signed-in user, kept across starts (SharedPreferences "user_config_<uid>").
 */
public class UserConfig {
	private static final String KEY_LAST_GROUP_ID = "lastSelectedGroupId";
	private final SharedPreferences mPrefs;

	private UserConfig(long uid) {
		mPrefs = App.getAppContext().getSharedPreferences("user_config_" + uid, Context.MODE_PRIVATE);
	}

	/** The config of the current user (uid 0 before sign-in). */
	public static UserConfig getCurrentUserInstance() {
		LoginUser user = AppService.getInstance().getCurrentUser();
		return new UserConfig(user == null ? 0 : user.uid);
	}

	/** -1 when no group was picked yet. */
	public long getLastSelectedGroupId() {
		return mPrefs.getLong(KEY_LAST_GROUP_ID, -1);
	}

	public void setLastSelectedGroupId(long groupId) {
		mPrefs.edit().putLong(KEY_LAST_GROUP_ID, groupId).apply();
	}
}
