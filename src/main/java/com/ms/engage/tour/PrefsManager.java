package com.ms.engage.tour;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.utils.Constants;

/**
 * Remembers how far a tour (or showcase sequence) with a given id got: SEQUENCE_NEVER_STARTED,
 * the index of the next step, or SEQUENCE_FINISHED.
 */
public class PrefsManager {
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS = "status_";

    private final SharedPreferences prefs;
    private final String showcaseId;

    public PrefsManager(Context context, String showcaseId) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.showcaseId = showcaseId;
    }

    public int getSequenceStatus() {
        return prefs.getInt(STATUS + showcaseId, Constants.SEQUENCE_NEVER_STARTED);
    }

    public void setSequenceStatus(int status) {
        prefs.edit().putInt(STATUS + showcaseId, status).apply();
    }
}
