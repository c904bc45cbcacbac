package com.ms.engage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.utils.Constants;

/**
 * Spaces out the refresh requests sent on start and on tab changes: a kind of request may go once
 * in MIN_REQUEST_INTERVAL, and each can-send answer of true counts as sent. The times are kept in
 * the preferences file named by Constants.REQUEST_TIME_PREF_NAME.
 */
public class RequestPreferencesManager {

    public static final long MIN_REQUEST_INTERVAL = 5 * 60 * 1000L;

    private static RequestPreferencesManager instance;
    private final SharedPreferences mPref;

    private RequestPreferencesManager(Context context) {
        mPref = context.getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null)
            instance = new RequestPreferencesManager(context);
    }

    /** Throws IllegalStateException until initializeInstance or getInstance(Context) has run. */
    public static synchronized RequestPreferencesManager getInstance() {
        if (instance == null)
            throw new IllegalStateException(RequestPreferencesManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        return instance;
    }

    public static synchronized RequestPreferencesManager getInstance(Context context) {
        initializeInstance(context);
        return instance;
    }

    public boolean canSendConfigurationReq() {
        return canSend("configuration_req_time");
    }

    public boolean canSendColleaguesPresenceReq() {
        return canSend("colleagues_presence_req_time");
    }

    public boolean canSendPrimaryFeedReq() {
        return canSend("primary_feed_req_time");
    }

    public boolean canSendSecondaryFeedReq() {
        return canSend("secondary_feed_req_time");
    }

    public boolean canSendMentionFeedReq() {
        return canSend("mention_feed_req_time");
    }

    private synchronized boolean canSend(String key) {
        long now = System.currentTimeMillis();
        long last = mPref.getLong(key, 0);
        if (now >= last && now - last < MIN_REQUEST_INTERVAL)
            return false;
        mPref.edit().putLong(key, now).apply();
        return true;
    }
}
