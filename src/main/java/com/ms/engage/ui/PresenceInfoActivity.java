/*
 * Legend screen that explains each presence status as a list of icon, label and description rows.
 * onCreate builds the toolbar, with a separate header setup when the app type is 6. onResume
 * attaches a fresh PresenceInfoAdapter over fixed resource arrays. The back key, the home item and
 * taps on either header logo all leave through handleBackKey.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class PresenceInfoActivity extends EngageBaseActivity {
    public WeakReference<PresenceInfoActivity> _instance;
    private ListView listView;
    private MAToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<PresenceInfoActivity>(this);
        setContentView(R.layout.presence_info_list_layout);
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), headerBar);
        listView = (ListView) findViewById(R.id.presence_info_list);
        Toolbar headerBar2 = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), headerBar2);
        toolBar.removeAllActionViews();
        // Utility.setOCHeaderBar sets up the header only for app type 6; every other type gets the
        // standard title and title colour.
        if (EngageApp.getAppType() == 6) {
            Utility.setOCHeaderBar(toolBar, getString(R.string.str_presence_info), _instance.get());
        } else {
            toolBar.removeAllActionViews();
            toolBar.setActivityName(getString(R.string.str_presence_info), _instance.get(), true);
            toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
        }
        toolBar.setTitleToCentre();
    }

    /**
     * Finishes first, then applies the exit transition through UiUtility.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    public void onClick(View view) {
        // Both header logo ids count as back navigation; any other click does nothing here.
        if (view.getId() == R.id.app_header_logo || view.getId() == R.id.activity_title_logo) {
            handleBackKey();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home leaves the screen, yet the item is still passed on to the superclass.
            handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The three arrays are parallel: index i in each describes the same status, e.g. index 2
        // holds the idle icon, idle_str and idle_info_str. A new status needs an entry at the same
        // index in all three.
        int[] presenceStatusIconId = {
                R.drawable.online_icon,
                R.drawable.onmobile_bullet,
                R.drawable.idle_icon,
                R.drawable.offline_bullet
        };

        int[] presenceTextSource = {
                R.string.presence_online,
                R.string.onmobile_str,
                R.string.idle_str,
                R.string.presence_offline
        };

        int[] presenceInfoTextSource = {
                R.string.online_info_str,
                R.string.onmobile_info_str,
                R.string.idle_info_str,
                R.string.offline_info_str
        };


        // Built on every resume rather than once in onCreate, so the list is reattached each time
        // the screen returns to the foreground.
        PresenceInfoAdapter adapter = new PresenceInfoAdapter(_instance.get(), R.layout.presence_info_list_item, presenceStatusIconId, presenceTextSource, presenceInfoTextSource);
        listView.setAdapter(adapter);
    }
}
