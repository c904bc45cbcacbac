/*
 * Background thread that runs only when the GIF list was opened from a share or for a
 * conversation. Under Cache.lock, it loads the recent GIF URLs from the database into the activity
 * and then signals the activity's handler.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MARecentGifTable;

class GifDataLoaderThread extends Thread
{
    final GifListActivity activity;
    GifDataLoaderThread(GifListActivity gifListActivity) {
        super();
        this.activity = gifListActivity;
    }

    @Override
    public void run() {
        // The thread runs at urgent-display priority rather than background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        synchronized (Cache.lock)
        {
            if(activity.fromShare || activity.convId != null){
                Log.d(GifListActivity.class.getSimpleName(), "loadDataFromDB---BEGIN");
                SQLiteDatabase db = null;
                try
                {
                    db = new DBManager(activity.getApplicationContext()).getWritableDatabase();
                    activity.recentGifUrl = MARecentGifTable.loadToCache(db);
                    // The handler gets what=2 with args -212 and -10000, sent only after
                    // recentGifUrl is assigned; if loading throws, no message is sent and the
                    // error is only printed.
                    Message msg = activity.mHandler.obtainMessage(2, -212, -10000);

                    activity.mHandler.sendMessage(msg);

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (db != null)
                        db.close();
                }
                Log.d(GifListActivity.class.getSimpleName(), "loadDataFromDB---END");
            }
        }
    }
}
