package com.ms.engage.ui;

import android.content.SharedPreferences;

import com.ms.engage.Engage;
import com.ms.engage.utils.PulsePreferencesUtility;

/**
 * Saves the session when an app of type 6 goes to the background; RestoreSessionThread reads it
 * back. The presence is kept with the stored state.
 */
class StoreSessionThread extends Thread {
    final BaseActivity activity;

    StoreSessionThread(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get()).edit();
        if (Engage.myUser != null && Engage.myUser.presenceStr != null)
            editor.putString("self_presence", Engage.myUser.presenceStr);
        editor.putBoolean("restoreAppState", false);
        editor.putBoolean("storeAppState", true);
        editor.commit();
        activity.storeAppState();
    }
}
