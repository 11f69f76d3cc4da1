package com.ixrorex.shouxiner;

import android.content.Context;

import com.ixrorex.shouxiner.model.Group;

/**
 * State kept while the app runs (not across starts): the new ask message count and the group last picked.
 */
public class RuntimeConfig {
	private static RuntimeConfig sInstance;
	private Context mContext;
	private int mAskNewCount;
	private Group mLastSelectedGroup;

	public static synchronized RuntimeConfig getInstance() {
		if (sInstance == null || sInstance.mContext != App.getAppContext()) {
			sInstance = new RuntimeConfig();
			sInstance.mContext = App.getAppContext();
		}
		return sInstance;
	}

	public int getAskNewCount() {
		return mAskNewCount;
	}

	public void setAskNewCount(int count) {
		mAskNewCount = count;
	}

	public Group getLastSelectedGroup() {
		return mLastSelectedGroup;
	}

	public void setLastSelectedGroup(Group group) {
		mLastSelectedGroup = group;
	}
}
