/*
 * Shared singleton failure callback for a Play services Task; it only logs the exception at debug
 * level under the tag Language id.
 */
package com.ms.engage.utils;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class LanguageFailureListener implements OnFailureListener {
    public static final LanguageFailureListener INSTANCE = new LanguageFailureListener();
    private LanguageFailureListener() {
    }

    @Override
    public void onFailure(Exception exception) {
        Log.d("Language id","exception processing "+exception);
    }
}
