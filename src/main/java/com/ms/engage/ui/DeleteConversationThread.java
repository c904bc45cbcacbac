/*
 * Deletes the compose screen's conversation record from the local database on a background thread,
 * holding Cache.lock so it does not overlap other database work that takes the same lock.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class DeleteConversationThread extends Thread {
    final MAComposeScreen screen;

    DeleteConversationThread(MAComposeScreen mAComposeScreen) {
        super();
        this.screen = mAComposeScreen;
    }

    @Override
    public void run() {
        // 10 equals THREAD_PRIORITY_BACKGROUND, giving the UI thread precedence.
        android.os.Process.setThreadPriority(10);
        synchronized (Cache.lock) {
            // try-with-resources closes the database even when the delete throws; screen.convId is
            // read when the thread runs, not when it is built.
            try (SQLiteDatabase writableDatabase = new DBManager(screen.getApplicationContext()).getWritableDatabase()) {
                MAConversationTable.deleteRecord(writableDatabase, screen.convId);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
