/*
 * Hosts the short settings fragment under a toolbar titled with the settings string. onCreate
 * reads the user and domain names from intent extras into public fields, then places
 * MAShortSettingsFragment in the content container under its TAG. The activity later finds the
 * fragment by that tag to forward permission results for request code 1000. Header logo taps, the
 * back key and the menu item with id 16908332 all close the screen through handleBackKey.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class MAShortSettingsScreen extends BaseActivity implements View.OnClickListener {
    private WeakReference<MAShortSettingsScreen> activityRef;

    /**
     * Filled from the "uName" and "domainName" extras in onCreate; each stays empty when the
     * intent has no extras or lacks that key, because the getString defaults are empty.
     */
    public String userName = "";
    public String domainName = "";

    /**
     * Sets isActivityPerformed before finishing, then swaps the exit animation so the screen
     * slides out toward the bottom instead of using the default transition.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.activity_title_logo && id != R.id.app_header_logo) {
            return;
        }
        handleBackKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityRef = new WeakReference(this);
        setContentView(R.layout.layout_with_simple_listview_only);
        // The extras are read before the fragment is added below, so userName and domainName are
        // already filled when the fragment is created.
        new MAToolBar(this.activityRef.get(), (Toolbar) findViewById(R.id.header_bar)).setActivityName(getResources().getString(R.string.settings_str), this.activityRef.get(), true);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                this.userName = bundle.getString("uName", "");
                this.domainName = bundle.getString("domainName", "");
            }
        }
        // commitAllowingStateLoss lets the replace run even after state has been saved, accepting
        // that this transaction may not be restored.
        if (getSupportFragmentManager() != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new MAShortSettingsFragment(), MAShortSettingsFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332){
            handleBackKey();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1000 is forwarded, and only when the fragment is found by its tag;
        // super still runs for every request.
        if (requestCode == 1000 && getSupportFragmentManager().findFragmentByTag(MAShortSettingsFragment.TAG) != null) {
            ((MAShortSettingsFragment) getSupportFragmentManager().findFragmentByTag(MAShortSettingsFragment.TAG)).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
