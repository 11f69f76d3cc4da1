package com.ixrorex.shouxiner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept across starts (SharedPreferences "app_config"): the feature-guide flags, the date
 * the location prompt was last dismissed and the last signed-in user.
 */
public class AppConfig {
	private static final String KEY_FEATURE_GUIDE_FLAGS = "featureGuideFlags";
	private static final String KEY_LOCATION_PROMPT_DATE = "locationPromptDate";
	private static final String KEY_LAST_ACCOUNT = "lastUserAccount";
	private static final String KEY_LAST_PASSWORD = "lastUserPassword";

	private static AppConfig sInstance;
	private final Context mContext;
	private final SharedPreferences mPrefs;
	private int mFeatureGuideFlags;

	private AppConfig(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
		mFeatureGuideFlags = mPrefs.getInt(KEY_FEATURE_GUIDE_FLAGS, 0);
	}

	public static synchronized AppConfig getInstance() {
		if (sInstance == null || sInstance.mContext != App.getAppContext()) {
			sInstance = new AppConfig(App.getAppContext());
		}
		return sInstance;
	}

	public boolean isContainFeatureGuideFlag(int flag) {
		return (mFeatureGuideFlags & flag) == flag;
	}

	/**
	 * Sets the flag in memory; save() keeps it.
	 * 
	 * @return whether the flag was not set before
	 */
	public boolean setFeatureGuideFlag(int flag) {
		if (isContainFeatureGuideFlag(flag)) {
			return false;
		}
		mFeatureGuideFlags |= flag;
		return true;
	}

	public void save() {
		mPrefs.edit().putInt(KEY_FEATURE_GUIDE_FLAGS, mFeatureGuideFlags).apply();
	}

	/** Kept at once, in ms since the epoch. */
	public void setLocationPromptDate(long time) {
		mPrefs.edit().putLong(KEY_LOCATION_PROMPT_DATE, time).apply();
	}

	public long getLocationPromptDate() {
		return mPrefs.getLong(KEY_LOCATION_PROMPT_DATE, 0);
	}

	/** The last user who signed in, for AppService.autoLoginByLastUserAsync; null when none. */
	public String getLastUserAccount() {
		return mPrefs.getString(KEY_LAST_ACCOUNT, null);
	}

	public String getLastUserPassword() {
		return mPrefs.getString(KEY_LAST_PASSWORD, null);
	}

	public void setLastUser(String account, String password) {
		mPrefs.edit().putString(KEY_LAST_ACCOUNT, account).putString(KEY_LAST_PASSWORD, password).apply();
	}
}
