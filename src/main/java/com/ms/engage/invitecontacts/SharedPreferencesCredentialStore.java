/*
 * Reads, writes and removes one string entry under a fixed key in a SharedPreferences object the
 * caller hands in. Instances hold only that object, so several instances over the same preferences
 * see the same token.
 */
package com.ms.engage.invitecontacts;

import android.content.SharedPreferences;

/** Keeps the LinkedIn access token in the given preferences; null when there is none. */
class SharedPreferencesCredentialStore {
    private static final String KEY_LINKEDIN_TOKEN = "linkedin_access_token";
    private final SharedPreferences preferences;

    private SharedPreferencesCredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new wrapper on every call; no single shared instance is kept.
     */
    static SharedPreferencesCredentialStore getInstance(SharedPreferences preferences) {
        return new SharedPreferencesCredentialStore(preferences);
    }

    String getLinkedInToken() {
        return preferences.getString(KEY_LINKEDIN_TOKEN, null);
    }

    void storeLinkedInToken(String token) {
        // apply() writes to disk in the background, but a following getLinkedInToken reads the new
        // value at once from memory.
        preferences.edit().putString(KEY_LINKEDIN_TOKEN, token).apply();
    }

    void clearLinkedInCredentials() {
        preferences.edit().remove(KEY_LINKEDIN_TOKEN).apply();
    }
}
