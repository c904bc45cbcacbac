/*
 * Background thread that writes the in-memory feed cache to SQLite. The unread count goes to
 * shared preferences, then the primary, unread and personal feed lists each replace their table's
 * rows, and a dummy record is added last. The whole run holds Cache.lock, so it is serialized with
 * every other block synchronized on that lock. Without a PushService and its application context,
 * it does nothing.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;

import java.util.ArrayList;

class FeedStoreThread extends Thread {
	@Override
	public void run() {
		synchronized (Cache.lock) {
			Log.w("U", "storeFeedToDB() : BEGIN");
			if (PushService.getPushService() == null || PushService.getPushService().getApplicationContext() == null) {
				Log.w("U", "storeFeedToDB() : END");
				return;
			}

			Context context = PushService.getPushService().getApplicationContext();
			DBManager dbManager = new DBManager(context);
			SQLiteDatabase database = dbManager.getWritableDatabase();

			try {
				// store unread count to pref
				SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(context);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("whats_new_count", Cache.feedUnreadCount);
				// commit writes synchronously, so the count is stored before the table writes
				// start.
				editor.commit();

				ArrayList<Feed> cacheList = new ArrayList<Feed>();

				// Write Primary Feed to Table
				cacheList.addAll(FeedsCache.primaryFeedsList);
				int totalRecord = cacheList.size();
				// Rows are cleared only when there is something to write, so an empty cache list
				// leaves the previous rows in place. The same rule holds for the two tables below.
				if (totalRecord > 0) {
					PrimaryFeedTable.deleteFeeds(database);
				}

				for (int i = 0; i < totalRecord; i++) {
					PrimaryFeedTable.addRecord(database, cacheList.get(i));
				}

				cacheList.clear();

				// write unread feed list
				cacheList.addAll(FeedsCache.myUnreadFeedsList);
				totalRecord = cacheList.size();
				if (totalRecord > 0) {
					UnreadFeedTable.deleteFeeds(database);
				}

				for (int i = 0; i < totalRecord; i++) {
					UnreadFeedTable.addRecord(database, cacheList.get(i));
				}

				cacheList.clear();

				// write my feed list
				cacheList.addAll(FeedsCache.myFeedsList);
				totalRecord = cacheList.size();
				if (totalRecord > 0) {
					MyFeedTable.deleteFeeds(database);
				}

				for (int i = 0; i < totalRecord; i++) {
					MyFeedTable.addRecord(database, cacheList.get(i));
				}

				Log.d("U", "storeFeedToDB() : Adding dummy record");
				FeedTable.addDumyRecord(database);

				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Covers the exception path: after the close at the end of the try, isOpen is
				// false and no second close happens.
				if (database != null && database.isOpen())
					database.close();
			}

			Log.w("U", "storeFeedToDB() : END");
		}
	}
}
