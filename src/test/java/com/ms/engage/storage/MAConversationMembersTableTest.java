package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until EngageApp is in the build
public class MAConversationMembersTableTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + MAConversationMembersTable.TABLE_MEMBERS + " ("
                + MAConversationMembersTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MAConversationMembersTable.COLUMN_USER_ID + " TEXT, "
                + MAConversationMembersTable.COLUMN_CONVERSATION_ID + " TEXT)");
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
        MAConversationMembersTable.deleteRecord(db);
        assertEquals(0, count("c2"));
    }

    private int count(String conversationId) {
        try (Cursor c = MAConversationMembersTable.getRecord(db, conversationId)) {
            return c.getCount();
        }
    }
}
