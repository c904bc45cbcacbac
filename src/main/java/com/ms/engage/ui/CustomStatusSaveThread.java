/*
 * Background thread that replaces the stored custom status rows with the current
 * Cache.customStatusOptions list. It holds Cache.lock so that other code locking on it cannot
 * interleave with the rewrite.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;

class CustomStatusSaveThread extends Thread {
    final CustomStatusListScreen screen;

    CustomStatusSaveThread(CustomStatusListScreen customStatusListScreen) {
        super();
        screen = customStatusListScreen;
    }


    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            SQLiteDatabase database = null;
            try {
                database = new DBManager(
                        screen._instance.get())
                        .getWritableDatabase();
                // All rows are deleted before reinsertion, so an empty options list leaves the
                // table empty; an exception partway through is only printed, and the rows added
                // before it remain.
                CustomStatusTable.deleteAllStatusEntries(database);
                int size = Cache.customStatusOptions.size();
                for (int i = 0; i < size; i++) {
                    CustomStatusTable.addRecord(
                            database,
                            Cache.customStatusOptions.get(i));
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            } finally {
                // The database is closed in finally whether or not the copy succeeded.
                if (database != null)
                    database.close();
            }
        }
    }
}
