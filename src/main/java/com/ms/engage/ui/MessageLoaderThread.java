/*
 * A background thread that loads a conversation's stored messages from the database into the
 * compose screen's cached conversation, then signals the screen's handler. It holds Cache.lock for
 * the whole run, so other code that locks the cache waits until loading ends.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import java.util.ArrayList;

class MessageLoaderThread extends Thread {
    final MAComposeScreen screen;

    MessageLoaderThread(MAComposeScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {
        // Raises this thread's priority to urgent display.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        synchronized (Cache.lock) {
            if (screen.convId == null) {
                return;
            }
            final String t = "loadDataFromDB";
            Log.d("MAComposeScreen", t+"---BEGIN");
            ArrayList<EngageMMessage> messages;
            try {
                // try-with-resources closes the database when the block exits, including through
                // the early return.
                try (SQLiteDatabase db = new DBManager(screen.getApplicationContext()).getWritableDatabase()) {
                    if (screen.conv != null) {
                        messages = MAMessagesTable.loadMessages(db, screen.convId, new Crypto(screen._instance.get()), 0L, screen._instance.get());

                        // Loaded rows are added only to an empty list, so a conversation already
                        // filled in memory is not doubled. The sort runs in both cases.
                        if (screen.conv.convers.size() == 0) {
                            screen.conv.convers.addAll(0, messages);
                        }
                        MAConversationCache.sortChatMessagesByUpdatedTime(screen.conv.convers);

                        // The handler gets what 2 with both args -212 only when rows were loaded.
                        // An empty result returns at once and skips the END log.
                        if (messages.size() != 0) {
                            Message m = screen.mHandler.obtainMessage(2, -212, -212);
                            screen.mHandler.sendMessage(m);
                        } else {
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("MAComposeScreen", t+"---END");
        }
    }
}
