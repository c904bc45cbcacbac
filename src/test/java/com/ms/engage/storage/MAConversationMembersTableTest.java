/*
 * Checks the conversation member table. Rows of conversation and user ids are added and counted
 * through the cursor that getRecord returns. They are then deleted for one conversation, and then
 * for all.
 */
package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MAConversationMembersTableTest {
    private SQLiteDatabase db;

    /**
     * Each test gets its own writable database from DBManager, which close shuts after it.
     */
    @Before
    public void open() {
        db = new DBManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void membersAreKeptPerConversationAndDeletedPerConversation() {
        MAConversationMembersTable.addRecord(db, "c1", "u1");
        MAConversationMembersTable.addRecord(db, "c1", "u2");
        MAConversationMembersTable.addRecord(db, "c2", "u1");

        assertEquals(2, count("c1"));
        MAConversationMembersTable.deleteRecord(db, "c1");
        assertEquals(0, count("c1"));
        assertEquals(1, count("c2"));
        // The one-argument deleteRecord clears what is left, here the one member of c2.
        MAConversationMembersTable.deleteRecord(db);
        assertEquals(0, count("c2"));
    }

    /**
     * The cursor is closed before returning, so no cursor is left open when the database is
     * closed.
     */
    private int count(String conversationId) {
        try (Cursor c = MAConversationMembersTable.getRecord(db, conversationId)) {
            return c.getCount();
        }
    }
}
