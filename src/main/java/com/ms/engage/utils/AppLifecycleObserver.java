package com.ms.engage.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Follows the whole process: "isMinimized" in the session preferences is false while a screen of
 * the app is in front and true once the app goes to the background.
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

    private final Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("isMinimized", false).apply();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        PulsePreferencesUtility.INSTANCE.get(context).edit().putBoolean("isMinimized", true).apply();
    }
}
