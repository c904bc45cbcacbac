/*
 * Handles a choice in the auto-play video dialog. The chosen item index is saved in the fragment's
 * preferences under is_auto_play_video, shown as the preference summary and kept in the fragment's
 * autoPlayVideoSetting field, and then the dialog closes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class AutoPlayClickListener implements DialogInterface.OnClickListener {

    final PreferencesFragment fragment;

    AutoPlayClickListener(PreferencesFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = fragment.preferences.edit();
        editor.putInt("is_auto_play_video", which);
        fragment.autoPlayVideoPreference.setSummary(fragment.getAutoPlayVideoSummary(which));
        Log.e(PreferencesFragment.TAG, "auto play "+which);
        fragment.autoPlayVideoSetting = which;
        // apply writes asynchronously, while the in-memory field already holds the new value.
        editor.apply();
        dialog.dismiss();
    }
}
