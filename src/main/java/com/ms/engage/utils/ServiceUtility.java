package com.ms.engage.utils;

import android.content.Context;

/** Holds the application context for work that runs outside a screen (set by PushService). */
public class ServiceUtility {

    private static final ServiceUtility instance = new ServiceUtility();
    private Context context;

    public static ServiceUtility getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
