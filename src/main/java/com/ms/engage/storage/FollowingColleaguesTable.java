package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.Vector;

/**
 * The colleagues the user follows: the rows of UsersTable marked as the user's contacts.
 */
public class FollowingColleaguesTable {

    /** Appends them to MAColleaguesCache.colleaguesList and puts them into its master. */
    public static void loadToCache(SQLiteDatabase db) {
        Vector<EngageUser> followed = new Vector<>();
        UsersTable.loadUsers(db, followed);
        for (EngageUser user : followed) {
            MAColleaguesCache.colleaguesList.add(user);
            MAColleaguesCache.addColleaguetoMaster(user);
        }
    }
}
