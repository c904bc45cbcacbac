/*
 * Checks that a chat message written through MAMessagesTable with a Crypto is not stored as its
 * plain bytes. It must also be read back decrypted with its sender name and acknowledgement count,
 * and be gone after deleteRecord.
 */
package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.EngageMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MAMessagesTableTest {

    @Test
    public void chatMessageIsStoredEncryptedAndReadBackUntilDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = new DBManager(context).getWritableDatabase()) {
            // Of these arguments, the test checks only the conversation id, the plain bytes, the
            // message id, the sender name "Ann" and the last value, 3, which is read back as
            // messageAckCount.
            MAMessagesTable.addRecord(db, "c1", "hello".getBytes(), "m1", "u1", "1", "0", 1000L, "Ann", null,
                    2, 0, false, new Crypto(context), "", "", "0", 3);
            // Reads the raw data column straight from the table, not through loadMessages, so the
            // stored bytes can be compared with the plain ones.
            try (Cursor c = db.query(MAMessagesTable.TABLE_MESSAGES, new String[]{MAMessagesTable.COLUMN_DATA},
                    null, null, null, null, null)) {
                c.moveToFirst();
                assertFalse(Arrays.equals("hello".getBytes(), c.getBlob(0)));
            }

            // A new Crypto for the same context still reads back the plain text.
            ArrayList<EngageMMessage> messages = MAMessagesTable.loadMessages(db, "c1", new Crypto(context), 0L, context);
            assertEquals(1, messages.size());
            assertEquals("hello", new String(messages.get(0).data));
            assertEquals("Ann", messages.get(0).fromUserName);
            assertEquals(3, messages.get(0).messageAckCount);

            // Deleting by conversation and message id removes the only row, so a second load
            // returns nothing.
            MAMessagesTable.deleteRecord(db, "c1", "m1");
            assertTrue(MAMessagesTable.loadMessages(db, "c1", new Crypto(context), 0L, context).isEmpty());
        }
    }
}
