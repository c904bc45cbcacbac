/*
 * Rewrites a conversation's stored messages in the local database on a low-priority background
 * thread. While holding Cache.lock, it deletes the conversation's rows and then inserts eligible
 * messages inside one transaction. Only after the transaction is marked successful does it flag
 * each inserted message as stored.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.storage.Crypto;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;

import ms.imfusion.model.MModel;

class MessageStoreThread extends Thread
{

    final MAComposeScreen screen;

    MessageStoreThread(MAComposeScreen macomposescreen)
    {
        super();
        screen = macomposescreen;
    }

    @Override
    public void run()
    {
        // Priority 10 is Android's background thread priority, which keeps this work below the UI
        // thread.
        android.os.Process.setThreadPriority(10);
        synchronized(Cache.lock)
        {
            if(screen.conv != null)
            {
                SQLiteDatabase database = null;
                try
                {
                    database = (new DBManager(screen.getApplicationContext())).getWritableDatabase();
                    database.beginTransaction();
                    // The delete runs inside the same transaction, so a failure rolls it back
                    // instead of leaving the old rows removed.
                    MAMessagesTable.deleteRecord(database, ((MModel) (screen.conv)).id);
                    Log.d("MAComposeScreen", "---------- addDataToDB START");
                    int j = screen.conv.convers.size();
                    j--;
                    // Store at most 10 eligible messages, newest first
                    int i = 1;
                    ArrayList<EngageMMessage> storedMessages = new ArrayList<EngageMMessage>();
                    // j walks down from the last element and i counts eligible messages, capping
                    // writes at 10; for example, 25 messages that are all eligible store indices
                    // 24 down to 15.
                    while(j >= 0 && i <= 10)
                    {
                        EngageMMessage engagemmessage = (EngageMMessage)screen.conv.convers.elementAt(j);
                        // Deleted messages, ack statuses 0, 1 and 4, and sub types 10, 12, 15 and
                        // 16 are skipped and do not count toward the limit.
                        if(!engagemmessage.isDeleted
                                && !(engagemmessage.ackStatus == 1 || engagemmessage.ackStatus == 4 || engagemmessage.ackStatus == 0 || engagemmessage.subType == 10 || engagemmessage.subType == 12 || engagemmessage.subType == 15 || engagemmessage.subType == 16))
                        {
                            long l;
                            IntegrationMessage integrationmessage = engagemmessage.integrationMessage;
                            // The two calls differ only in the integration user name and URL,
                            // which are empty strings for ordinary messages.
                            if(integrationmessage != null)
                            {
                                l = MAMessagesTable.addRecord(database, ((MModel) (screen.conv)).id, engagemmessage.data, engagemmessage.id, engagemmessage.sender, "" + (int)engagemmessage.type, "" + (int)engagemmessage.platform, engagemmessage.dateTime, engagemmessage.fromUserName, engagemmessage.mfile, engagemmessage.ackStatus, engagemmessage.messageAckType, engagemmessage.haveIAcked, new Crypto(screen._instance.get()), engagemmessage.integrationMessage.externalUserName, engagemmessage.integrationMessage.integrationUrl, String.valueOf(engagemmessage.subType), engagemmessage.messageAckCount);
                            } else
                            {
                                l = MAMessagesTable.addRecord(database, ((MModel) (screen.conv)).id, engagemmessage.data, engagemmessage.id, engagemmessage.sender, "" + (int)engagemmessage.type, "" + (int)engagemmessage.platform, engagemmessage.dateTime, engagemmessage.fromUserName, engagemmessage.mfile, engagemmessage.ackStatus, engagemmessage.messageAckType, engagemmessage.haveIAcked, new Crypto(screen._instance.get()), "", "", String.valueOf(engagemmessage.subType), engagemmessage.messageAckCount);
                            }
                            // A result of -1 counts as not stored; such a message still uses one
                            // of the 10 slots but is not flagged.
                            if(l != -1L)
                                storedMessages.add(engagemmessage);
                            i++;
                        }
                        j--;
                    }
                    database.setTransactionSuccessful();
                    // Flags are set only after setTransactionSuccessful, so an earlier exception
                    // leaves messages unflagged and their rows rolled back.
                    for(EngageMMessage storedMessage : storedMessages)
                        storedMessage.isDataStoredInDB = 1;
                    Log.d("MAComposeScreen", "---------- addDataToDB END");
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    // endTransaction commits when the transaction was marked successful and rolls
                    // back otherwise; the database is closed either way.
                    if(database != null)
                    {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }
    }
}
