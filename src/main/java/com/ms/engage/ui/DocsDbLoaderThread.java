/*
 * Loads documents from the local database into the docs cache on a background thread, then posts
 * message 2 to the docs screen's handler. The whole load runs while holding the shared cache lock.
 * The master document list is filled only when it is empty, but saved documents are reloaded on
 * each run. The database is closed whether the load succeeds or fails.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;

class DocsDbLoaderThread extends Thread {
    final DocsBaseActivity activity;

    DocsDbLoaderThread(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d(activity.logTag, "loadDocsFromDB() : BEGIN");
        synchronized (Cache.lock) {
            SQLiteDatabase db = null;
            try {
                db = new DBManager(activity._instance.get()).getReadableDatabase();


                // Skipping init and the advanced documents load when the master list already has
                // entries avoids rebuilding a cache that is already filled.
                if(DocsCache.masterDocsList.isEmpty()) {
                    DocsCache.getInstance().init();
                    AdvancedDocumentsTable.loadToCache(db);
                }

                SavedDocsTables.loadToCache(db);

                // what 2 with both args -187 tells the screen loading finished.
                Message msg = activity.mHandler.obtainMessage(2, -187, -187);
                activity.mHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                activity.mHandler.sendMessage(activity.mHandler.obtainMessage(2, -187, -187));
            } finally {
                if (db != null)
                    db.close();
            }

        }

    }
}
