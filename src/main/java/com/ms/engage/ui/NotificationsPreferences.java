package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * In-app notification settings (PreferencesFragment, request 102): hosts
 * NotificationPreferenceFragment, whose Save (or back) goes out with this screen as listener (418)
 * and whose answer this screen hands back to the fragment.
 */
public class NotificationsPreferences extends EngageBaseActivity {

    /** The server takes the newer settings (one "non-team" choice instead of every update type). */
    public boolean J;
    /** The header bar; the fragment retitles it for reminder-only servers. */
    public MAToolBar K;

    private NotificationPreferenceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        J = Utility.isServerVersion13_00(this);
        setContentView(R.layout.notification_preferences_layout);
        K = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        K.setActivityName(getString(R.string.str_notifications), this, true);
        K.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), this);
        fragment = new NotificationPreferenceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Back sends the settings too (servers that keep only the reminder settings have no Save); their answer closes the screen. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        fragment.updateNotificationSettingsRequest();
        return true;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == R.string.save_txt) {
            fragment.updateNotificationSettingsRequest();
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            finish();
        } else {
            super.onClick(v);
        }
    }

    /** 102: the non-team choice from NotificationSetting, started by the fragment from here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK && data != null)
            fragment.handleNonTeamPrefUI(data.getIntExtra("selectedOpt", 0));
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (transaction.requestType == 418 && fragment.isAdded())
            fragment.cacheModified(transaction);
        return response;
    }
}
