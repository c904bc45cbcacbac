package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the Google access token used to read the user's contacts; null when there is none. */
class GoogleAuthPreferences {
    private static final String KEY_TOKEN = "google_auth_token";
    private final SharedPreferences preferences;

    GoogleAuthPreferences(Activity activity) {
        preferences = activity.getSharedPreferences("google_auth", Context.MODE_PRIVATE);
    }

    String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }
}
