/*
 * Hosts the settings screen inside a menu-drawer layout. onCreate places either the
 * former-employee settings fragment or PreferencesFragment, chosen by
 * ConfigurationCache.isFormerEmployee. Cache updates for a few request types, and permission
 * results, are forwarded to PreferencesFragment when it is found by its tag; with the
 * former-employee fragment they reach only the superclass. The back key first closes an open
 * drawer; otherwise it restores the landing page selection, runs the notification settings check
 * and finishes.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.ui.vault.FormerEmployeeSettingsFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class Preferences extends EngageBaseActivity {
    MAToolBar toolBar;
    private WeakReference<Preferences> instance;

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        int requestType = transaction.requestType;
        // Only these four request types are offered to the fragment, and its response replaces the
        // superclass call. Any other type, or a missing PreferencesFragment, goes to
        // super.cacheModified.
        if (requestType == 132 || requestType == 417 || requestType == 425 || requestType == 133) {
            if (getFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
                if (fragment != null && fragment instanceof PreferencesFragment) {
                    return ((PreferencesFragment) fragment).cacheModified(transaction);
                }
            }
        }

        return super.cacheModified(transaction);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = new WeakReference<Preferences>(this);

        // Stops before any layout is set when Utility.checkBaseActivityInstanceLife returns true,
        // leaving toolBar null.
        if (Utility.checkBaseActivityInstanceLife(instance.get())) return;

        super.setMenuDrawer(R.layout.layout_with_simple_listview_only);

        Toolbar headerBar = findViewById(R.id.header_bar);
        toolBar = new MAToolBar(instance.get(), headerBar);
        toolBar.setActivityName(getResources().getString(R.string.settings_str),
                instance.get(), false, false, true);

        FragmentTransaction fragmentTransaction;
        if (getSupportFragmentManager() != null) {

            Fragment fragment;
            String tag;
            if (ConfigurationCache.isFormerEmployee) {
                fragment = new FormerEmployeeSettingsFragment();
                tag = "FormerEmployeeSettingsFragment";
            } else {
                fragment = new PreferencesFragment();
                tag = PreferencesFragment.TAG;
            }

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss does not throw if the activity state was already saved, at
            // the cost that the transaction may be lost on restore.
            fragmentTransaction.replace(R.id.content, fragment, tag).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reset on the back key, so the flag is cleared whether the screen closes by back or
        // by destruction.
        Cache.getNotifRequestSent = false;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            int drawerState = mMenuDrawer.getDrawerState();

            // 8 and 4: drawer open or opening
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                Cache.getNotifRequestSent = false;
                int pos;
                SharedPreferences mSharedpreferences = PulsePreferencesUtility.INSTANCE.get(instance.get());
                // The saved landing page index, defaulting to Constants.DEFAULT_MODEL_POSITION, is
                // pushed to both the menu drawer selection and the active screen position before
                // finishing.
                pos = mSharedpreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(pos);
                Utility.setActiveScreenPosition(instance.get(), pos);
                isActivityPerformed = true;
                if (instance != null && instance.get() != null)
                    Utility.checkForNotificationSettings(instance.get(), instance.get(), getIHttpTransactionListener());

                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looked up by PreferencesFragment.TAG. When the former-employee fragment is shown the
        // lookup is null and only the superclass handles the result; a fragment that is not
        // visible is skipped too.
        PreferencesFragment fragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
        if (fragment != null && fragment.isVisible()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
