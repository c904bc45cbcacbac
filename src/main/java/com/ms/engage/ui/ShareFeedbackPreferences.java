/*
 * Hosts the share-and-feedback preference fragment under a titled toolbar. Leaving through the
 * back key, the toolbar home item or the title logo sets the base-class isActivityPerformed flag
 * and finishes. The fragment is added in onCreate under its TAG.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

public class ShareFeedbackPreferences extends EngageBaseActivity {

    /**
     * Criteria
     * <p/>
     * ∙ Send Feedback ∙ Write a review ∙ Rate App ∙ Tell a Friend
     */
    private WeakReference<ShareFeedbackPreferences> activityRef;
    MAToolBar toolBar;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the base class never sees it and the screen simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finish();
        }
        // Returns true for every item, so menu selections never reach the superclass.
        return true;
    }
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The flag is set for any clicked view, though only the title logo finishes the screen.
        isActivityPerformed = true;
        if (viewId == R.ViewIds.activity_title_logo) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);

        setContentView(R.layout.layout_with_simple_listview_only);

        Toolbar toolbar = (Toolbar) findViewById(R.ViewIds.header_bar);
        toolBar = new MAToolBar(activityRef.get(), toolbar);
        // Action views are cleared so the toolbar shows only the title and home navigation.
        toolBar.removeAllActionViews();
        toolBar.setActivityName(getResources().getString(R.string.preference_share_feedback),
                activityRef.get(), true);

        if (getSupportFragmentManager() != null) {
            // replace() swaps out whatever is already in the content container, so a fragment kept
            // after recreation is replaced rather than stacked.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.ViewIds.content, new ShareFeedbackPreferencesFragment(), ShareFeedbackPreferencesFragment.TAG)
                    .commit();
        }
    }

}
