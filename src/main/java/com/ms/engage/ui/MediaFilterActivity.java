/*
 * Lets the user pick media gallery filters and writes them into the shared cache on Apply.
 * onCreate chooses team or global mode from "projectId" and fills the working maps from the
 * matching Cache map. It then shows either the filter list or the post category list as the root
 * fragment. Tapping a filter pushes its option list onto the back stack. Back, or the filter
 * list's Apply, first has the visible option fragment store its picks through keepOptions. Data
 * loads reported to cacheModified are passed through mHandler to handleUI, which refreshes the
 * fragment that asked for them.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Media gallery filters (MediaFilterFragment): a filter's options open in their own list
 * (categories and media types, hashtags, other dimensions); Apply keeps the picks in
 * Cache.selectedFilterHashMap, or Cache.teamSelectedFilterHashMap for a team ("projectId"), and
 * answers RESULT_OK. With "filterType" POST_CATEGORIES it lists the post categories instead
 * (PostCategoriesFragment), whose picks go to Cache.selectedPostCategory.
 */
public class MediaFilterActivity extends EngageBaseActivity implements MediaFilterListener {

    /**
     * Value of the "filterType" extra that switches the screen to post categories.
     */
    public static final String POST_CATEGORIES = "POST_CATEGORIES";
    public static final Companion Companion = new Companion();

    /** Keeps the name the Kotlin side reaches this class's statics by. */
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Filled in onCreate with a new list per key, so changing a list here leaves the cache's team
     * lists untouched.
     */
    public HashMap<String, ArrayList<String>> tempTeamFilterSelectedHashmap = new HashMap<>();
    /**
     * The working set that Apply copies into the cache. putAll fills it with the cache's own list
     * objects, not copies.
     */
    public HashMap<String, ArrayList<String>> filtersPreference = new HashMap<>();
    private MAToolBar headerBar;
    private String projectId;
    private boolean postCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_filter_layout);
        Bundle extras = getIntent().getExtras();
        projectId = extras != null ? extras.getString("projectId") : null;
        // Only an exact "POST_CATEGORIES" switches the mode; with no extras, the filter list is
        // shown.
        postCategories = extras != null && POST_CATEGORIES.equals(extras.getString("filterType"));
        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        if (projectId != null) {
            for (String key : Cache.teamSelectedFilterHashMap.keySet())
                tempTeamFilterSelectedHashmap.put(key, new ArrayList<>(Cache.teamSelectedFilterHashMap.get(key)));
            filtersPreference.putAll(Cache.teamSelectedFilterHashMap);
        } else {
            filtersPreference.putAll(Cache.selectedFilterHashMap);
        }
        Bundle args = new Bundle();
        Fragment fragment;
        if (postCategories) {
            // extras cannot be null here, because postCategories is false when there are no
            // extras.
            headerBar.setActivityName(extras.getString("filterName", getString(R.string.str_category)), this, true);
            headerBar.setLastActionTextBtn(R.string.ok, getString(R.string.ok), this);
            args.putString("filterName", extras.getString("filterName", ""));
            args.putString("filterId", "categories");
            fragment = new PostCategoriesFragment();
        } else {
            headerBar.setActivityName(getString(R.string.str_filter), this, true);
            if (projectId != null)
                args.putString("projectId", projectId);
            fragment = new MediaFilterFragment();
        }
        fragment.setArguments(args);
        // The root fragment is not on the back stack, so back at this level finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public MAToolBar getHeaderBar() {
        return headerBar;
    }

    public HashMap<String, ArrayList<String>> getTempTeamFilterSelectedHashmap() {
        return tempTeamFilterSelectedHashmap;
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A filter's options, in the list that suits the filter. */
    @Override
    public void filterClickListener(FilterCategoryModel model) {
        Bundle args = new Bundle();
        // projectId is null outside team mode and is passed on as it is.
        args.putString("projectId", projectId);
        Fragment fragment;
        // Hashtags get their own list, keyed "filterID" with hashtagID "ALL". Other filters get
        // "filterId" and "filterName".
        if (model.getFilterId().equalsIgnoreCase("hashtags")) {
            args.putString("filterID", model.getFilterId());
            args.putString("hashtagID", "ALL");
            fragment = new MediaHashtagsFragment();
        } else {
            args.putString("filterId", model.getFilterId());
            args.putString("filterName", model.getFilterName());
            // Matching ignores case, so "MEDIA_TYPES" opens MediaCategoryFragment; any other id,
            // say "location", opens MediaOtherCategoriesFragment.
            boolean plain = model.getFilterId().equalsIgnoreCase("categories") || model.getFilterId().equalsIgnoreCase("media_types");
            fragment = plain ? new MediaCategoryFragment() : new MediaOtherCategoriesFragment();
        }
        fragment.setArguments(args);
        headerBar.setActivityName(model.getFilterName(), this, true);
        // Pushed on the back stack, so onKeyDown can pop back to the filter list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** Leaving a filter's options keeps what was picked there. */
    private void keepOptions() {
        // Acts on the fragment now on screen. The filter list and the post categories match none
        // of the checks, so nothing is kept for them.
        Fragment fragment = current();
        if (fragment instanceof MediaCategoryFragment)
            ((MediaCategoryFragment) fragment).setSelectedFilterCache();
        else if (fragment instanceof MediaOtherCategoriesFragment)
            ((MediaOtherCategoriesFragment) fragment).setSelectedFilterCache();
        else if (fragment instanceof MediaHashtagsFragment) {
            ((MediaHashtagsFragment) fragment).setSelectedFilterCache();
            // After saving its picks, the hashtag list also gets DeferredRunnable with code 2,
            // posted to run after the current message.
            mHandler.post(new DeferredRunnable(fragment, 2));
        }
    }

    /** Apply: the kept filters become the gallery's. */
    public void applySelectedFilters() {
        // Team mode writes to the team map; otherwise the global map is used.
        HashMap<String, ArrayList<String>> target = projectId != null ? Cache.teamSelectedFilterHashMap : Cache.selectedFilterHashMap;
        // Clearing first means filters removed here also leave the cache, which ends up with
        // exactly the keys of filtersPreference.
        target.clear();
        target.putAll(filtersPreference);
        isActivityPerformed = true;
        setResult(RESULT_OK);
        finish();
    }

    /** The filter list's own Apply button: what is picked on screen is kept, then applied. */
    public void onApplyButton() {
        // Runs first so the visible option fragment stores its picks before they are copied into
        // the cache.
        keepOptions();
        applySelectedFilters();
    }

    /** "Clear" shows while any filter is kept or picked. */
    public void toggleClearButton() {
        headerBar.removeAllActionViews();
        // Team mode checks its working copies, global mode the cache itself. For example, an empty
        // cache with one kept filter still shows Reset.
        HashMap<String, ArrayList<String>> picked = projectId != null ? tempTeamFilterSelectedHashmap : Cache.selectedFilterHashMap;
        if (!picked.isEmpty() || !filtersPreference.isEmpty())
            headerBar.setLastActionTextBtn(R.string.str_reset, getString(R.string.str_reset), this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // OK is added only in post categories mode. It saves the picked categories and answers
        // RESULT_OK.
        if (tag instanceof Integer && (Integer) tag == R.string.ok) {
            Fragment fragment = current();
            if (fragment instanceof PostCategoriesFragment)
                ((PostCategoriesFragment) fragment).setSelectedCategoryCache();
            isActivityPerformed = true;
            setResult(RESULT_OK);
            finish();
        } else if (tag instanceof Integer && (Integer) tag == R.string.str_reset) {
            // Reset empties the working sets, and the global cache outside team mode, then applies
            // the empty set, so the target map ends empty and the screen closes.
            tempTeamFilterSelectedHashmap.clear();
            filtersPreference.clear();
            if (projectId == null)
                Cache.selectedFilterHashMap.clear();
            applySelectedFilters();
        } else if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            // The title and the back arrow act like the back key. The null event is not read on
            // the back path.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        // Only these four loads reach handleUI. arg2 is 4 on error and 3 on success, but handleUI
        // refreshes either way.
        if (type == 650 || type == 614 || type == 615 || type == 658)
            mHandler.sendMessage(mHandler.obtainMessage(1, type, response.isError ? 4 : 3));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        Fragment fragment = current();
        // Each load refreshes only the fragment that asked for it: 650 the filter list, 614 or 615
        // the hashtags, 658 the post categories. Otherwise the message is dropped.
        if (fragment instanceof MediaFilterFragment && msg.arg1 == 650)
            ((MediaFilterFragment) fragment).setListData(true);
        else if (fragment instanceof MediaHashtagsFragment && (msg.arg1 == 614 || msg.arg1 == 615))
            ((MediaHashtagsFragment) fragment).setListData(true);
        else if (fragment instanceof PostCategoriesFragment && msg.arg1 == 658)
            ((PostCategoriesFragment) fragment).setListData(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Picks are kept before the pop, while the option fragment is still the current
                // one.
                keepOptions();
                getSupportFragmentManager().popBackStack();
                // The title returns to Filter, as the pop goes back to the filter list.
                headerBar.setActivityName(getString(R.string.str_filter), this, true);
                return true;
            }
            // At the root, back closes without setting a result, so no picks are applied.
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
