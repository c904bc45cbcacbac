/*
 * Hosts TouchIDFragment below a toolbar titled for Touch ID and PIN, or for passcode alone when
 * the fingerprint hardware flag is not 1. The back key and the toolbar home item both leave
 * through handleBackKey, and the home item first runs Utility.checkForNotificationSettings.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class TouchIDPreferences extends EngageBaseActivity {
    /**
     * Weak self-reference set in onCreate and read by handleBackKey and the toolbar setup.
     */
    protected WeakReference<TouchIDPreferences> _instance;

    private void handleBackKey() {
        // Only a launch with fromBackground true gets RESULT_OK; otherwise the result stays at its
        // default, RESULT_CANCELED.
        if (getIntent() != null && getIntent().getBooleanExtra("fromBackground", false))
            setResult(RESULT_OK);
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<TouchIDPreferences>(this);
        // When checkBaseActivityInstanceLife returns true, onCreate stops before any layout or
        // fragment is set up.
        if (Utility.checkBaseActivityInstanceLife(_instance.get())) return;
        super.setContentView(R.layout.layout_with_simple_listview_only);
        Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
        MAToolBar lyt = new MAToolBar(_instance.get(), toolbar);
        lyt.setActivityName(getResources().getString(R.string.settings_str), _instance.get(), true);
        String headerTitle = "";
        if (EngageApp.hasFingerPrintHardwareSupport == 1) headerTitle = getResources().getString(R.string.touch_id_and_pin_str);
        else headerTitle = getResources().getString(R.string.str_set_passcode);
        Utility.setOCHeaderBar(lyt, headerTitle, _instance.get());

        if (getSupportFragmentManager() != null) {
            // Each creation replaces whatever sits in R.id.content with a new fragment tagged TAG;
            // commitAllowingStateLoss lets this run even after the state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new TouchIDFragment(), TouchIDFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set for every key press, not only back, before the key is handled.
        isActivityPerformed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackKey();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()){

            case android.R.id.home:
                if(_instance!= null && _instance.get() != null){
                    Utility.checkForNotificationSettings(_instance.get() ,_instance.get() , getIHttpTransactionListener());
                }
                // Home finishes the activity and still passes the item on to super.
                handleBackKey();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
