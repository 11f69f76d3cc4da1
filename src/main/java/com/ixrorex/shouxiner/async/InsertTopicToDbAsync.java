/*
 * Saves a topic as one row of the local "topic" table on a new background thread, so the caller
 * returns at once. The attachments' urls are flattened into one comma-joined text column. A row
 * with the same topicId is replaced rather than added again. The shared helper from getDbHelper
 * opens the database file and creates the table the first time it is written. Failures are only
 * logged, so the caller is never told whether the row was stored.
 */
package com.ixrorex.shouxiner.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ixrorex.shouxiner.api.UploadAttachResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a sent topic in the app's local SQLite database (table "topic"), written on a worker thread.
 */
public class InsertTopicToDbAsync {
	public static final String TABLE_TOPIC = "topic";
	private static DbHelper sDbHelper;

	public static class TopicSyncData {
		public long topicId;
		public long groupId;
		public boolean toHomePage;
		public boolean toUpGroup;
		public int topicType;
		public int topicSubType;
		public String topicTitle;
		public String topicContent;
		/** names of the praised students */
		public String awards;
		/** UploadAttachResult items */
		public List attachList;
	}

	/**
	 * The data object is read later, on the worker thread, so changing its fields after this call
	 * can change what is stored.
	 */
	public static void insertTopicToDb(Context context, final TopicSyncData data) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> urls = new ArrayList<String>();
				// A null attachList gives an empty url list and so an empty attachs column. Each
				// item must be an UploadAttachResult for the cast to succeed.
				for (int i = 0; data.attachList != null && i < data.attachList.size(); i++) {
					urls.add(((UploadAttachResult) data.attachList.get(i)).url);
				}
				ContentValues values = new ContentValues();
				values.put("topicId", data.topicId);
				values.put("groupId", data.groupId);
				values.put("toHomePage", data.toHomePage);
				values.put("toUpGroup", data.toUpGroup);
				values.put("topicType", data.topicType);
				values.put("topicSubType", data.topicSubType);
				values.put("topicTitle", data.topicTitle);
				values.put("topicContent", data.topicContent);
				values.put("awards", data.awards);
				// Example: two uploads with urls a and b are stored as "a,b".
				values.put("attachs", TextUtils.join(",", urls));
				try {
					// topicId is the table's primary key, so CONFLICT_REPLACE turns this into an
					// upsert: inserting topic 5 a second time removes the old row and writes the
					// new one.
					getDbHelper(appContext).getWritableDatabase().insertWithOnConflict(TABLE_TOPIC, null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception e) {
					Log.e("InsertTopicToDbAsync", "insert failed", e);
				}
			}
		}).start();
	}

	/** The app's local database, one helper for the running app. */
	public static synchronized DbHelper getDbHelper(Context context) {
		// A helper is built only when none exists yet or the application context has changed, so
		// all callers in one running app share a single helper.
		if (sDbHelper == null || sDbHelper.mContext != context.getApplicationContext()) {
			sDbHelper = new DbHelper(context.getApplicationContext());
		}
		return sDbHelper;
	}

	public static class DbHelper extends SQLiteOpenHelper {
		private final Context mContext;

		private DbHelper(Context context) {
			// The schema is at version 1 and onUpgrade does nothing, so raising this number alone
			// leaves an existing table unchanged.
			super(context, "shouxiner.db", null, 1);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_TOPIC + " (topicId INTEGER PRIMARY KEY, groupId INTEGER, toHomePage INTEGER,"
					+ " toUpGroup INTEGER, topicType INTEGER, topicSubType INTEGER, topicTitle TEXT, topicContent TEXT,"
					+ " awards TEXT, attachs TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
