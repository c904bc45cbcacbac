package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;

/**
 * The teams list (MATeamsCache.teamsList), in the columns of ProjectsTable.
 */
public class MATeamsTable {

    public static final String TABLE_TEAMS = "teams_table";

    public static long addRecord(SQLiteDatabase db, Project team) {
        return ProjectsTable.addRecord(db, TABLE_TEAMS, team);
    }

    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_TEAMS);
    }

    public static void deleteRecord(SQLiteDatabase db, String teamId) {
        db.delete(TABLE_TEAMS, ProjectsTable.COLUMN_TEAM_ID + "=?", new String[]{teamId});
    }

    /** Adds the stored teams to MATeamsCache in stored order. */
    public static void loadToCache(SQLiteDatabase db) {
        for (Project team : ProjectsTable.loadProjects(db, TABLE_TEAMS))
            MATeamsCache.addTeam(team);
    }
}
