/*
 * Writes the last message of each cached conversation to the database on a background thread. It
 * holds Cache.lock for the whole write, so it never overlaps other code that locks the same
 * object. Updates for the main list and then the important list all run in one transaction. On any
 * exception the trace is printed and the transaction ends without being marked successful, so
 * SQLite rolls back every update.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;

class ConversationDbSaveThread extends Thread {
    final BaseActivity activity;

    ConversationDbSaveThread(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Background priority keeps these writes from competing with the UI thread for CPU time.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (Cache.lock) {
            SQLiteDatabase sQLiteDatabase = null;
            try {
                sQLiteDatabase = new DBManager(this.activity.getApplicationContext()).getWritableDatabase();
                sQLiteDatabase.beginTransaction();
                Log.d("BaseActivity", "---------- addDataToDB START");
                int size = MAConversationCache.convList.size();
                int importantSize = MAConversationCache.importnatConvList.size();
                for (int i = 0; i < size; i++) {
                    MAConversationTable.updateLastMessage(sQLiteDatabase, MAConversationCache.convList.get(i));
                }
                for (int i = 0; i < importantSize; i++) {
                    MAConversationTable.updateLastMessage(sQLiteDatabase, MAConversationCache.importnatConvList.get(i));
                }
                sQLiteDatabase.setTransactionSuccessful();
                Log.d("BaseActivity", "---------- addDataToDB END");
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // If getWritableDatabase threw, the reference is still null and no transaction was
                // begun, so there is nothing to end or close.
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.endTransaction();
                    sQLiteDatabase.close();
                }
            }
        }
    }
}
