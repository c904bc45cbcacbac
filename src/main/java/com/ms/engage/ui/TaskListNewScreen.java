/*
 * Shows the pending, completed and delegated task fragments in a view pager, either standalone or
 * inside a ProjectDetailsView parent. onCreate reads the team id and the saved sort and tab
 * positions, then picks a header: the parent's when embedded, otherwise its own. Header callbacks
 * reach only the fragment on the current page, through getCurrentTaskFragment, which returns null
 * until that fragment is attached. The container view overlays the pager and holds either
 * SearchTaskFragment during search or the team join fragment. Leaving through back or the title
 * goes through makeActivityPerfromed, which also flags the parent.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.datetimepicker.MultiViewClickListener;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.widget.MAToolBar;

/**
 * The tasks module (alone, or as a team's tab with "project_id"): pending, completed and
 * delegated tasks in tabs (the task fragments send and take their own requests), searched from
 * the header, sorted from the header's filter (TaskCache.sortTasksByAction).
 */
public class TaskListNewScreen extends ProjectBaseActivity implements SearchBarListener, IUpdateFeedCountListener {

    /**
     * When embedded, this is the parent's header, shared rather than created here.
     */
    public MAToolBar headerBar;
    public String projID = "";
    public int sortOrder;
    public int currentHeader;
    public SharedPreferences preferences;
    public boolean isKeyPressed;
    private ViewPager viewPager;
    /**
     * Starts with fresh instances. instantiateItem swaps in the fragments the FragmentManager
     * actually holds, so calls reach the live ones after the activity is re-created.
     */
    private final BaseTaskFragment[] tabs = {new TaskPendingListFragment(), new TaskCompletedListFragment(), new TaskDelegatedListFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_base_layout);
        preferences = PulsePreferencesUtility.INSTANCE.get(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "project_id" wins, "projectId" is the fallback, and an empty id means the plain
            // tasks module.
            projID = extras.getString("project_id", extras.getString("projectId", ""));
            setProjectId(projID);
            // The project may be null when the cache does not hold that id.
            setProject(MATeamsCache.getProject(projID));
        }
        // Both default to 0: the first sort and the first tab.
        sortOrder = preferences.getInt("TASK_SORT_POS", 0);
        currentHeader = preferences.getInt("TASK_SELECTED_POS", 0);
        Toolbar toolbar = findViewById(R.id.toolBar);
        // When hosted by ProjectDetailsView, this screen's toolbar is hidden and its own search
        // bar is not registered; the parent's header is used.
        if (getParent() instanceof ProjectDetailsView) {
            headerBar = ((ProjectDetailsView) getParent()).headerBar;
            toolbar.setVisibility(View.GONE);
        } else {
            headerBar = new MAToolBar(this, toolbar);
            headerBar.setActivityName(TaskCache.taskNamePlural, this, true);
            headerBar.setSearchBar(this);
        }
        findViewById(R.id.searchBtn).setOnClickListener(new MultiViewClickListener(this, 9));
        // Runs before the adapter exists, so every fragment knows its team mode before it is
        // shown.
        for (BaseTaskFragment tab : tabs)
            tab.setProjectDetailsParameters(projID, !projID.isEmpty());
        viewPager = findViewById(R.id.viewpager);
        // With this behaviour, only the visible page is resumed; the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // super may return an existing fragment restored by the manager rather than the
                // array entry.
                if (item instanceof BaseTaskFragment)
                    tabs[position] = (BaseTaskFragment) item;
                return item;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is pending, 1 is completed, and any other position is delegated.
                return getString(position == 0 ? R.string.pending : position == 1 ? R.string.completed : R.string.delegated_task_title);
            }
        });
        // A limit equal to the page count keeps all three fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(tabs.length);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TaskListPageChangeListener(this));
        // A saved tab past the end is clamped. For example, a stored 5 opens page 2, the delegated
        // tab.
        viewPager.setCurrentItem(Math.min(currentHeader, tabs.length - 1));
    }

    public Fragment getCurrentTaskFragment() {
        if (viewPager == null)
            return null;
        BaseTaskFragment fragment = tabs[viewPager.getCurrentItem()];
        // A fragment not yet attached returns null, so callers skip it.
        return fragment.isAdded() ? fragment : null;
    }

    /** The join screen for a team the user is not in. */
    public void setJointFragment() {
        // Nothing happens when the team is not in the cache.
        Project project = MATeamsCache.getProject(projID);
        if (project == null)
            return;
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        attacheProjectJoinFragment(R.id.container, project);
    }

    /** The team strip is not shown for tasks; a page change only goes back to the list. */
    public void openTeamFilter() {
        // The overlay is hidden only when search is not active, so a page change during search
        // keeps the results.
        if (!isSearchActive())
            findViewById(R.id.container).setVisibility(View.GONE);
    }

    public boolean isSearchActive() {
        return KUtility.INSTANCE.isSearchActive(headerBar);
    }

    /** A task changed in its details: every bucket loads again when next shown. */
    public void updateSaveTaskCache(String bucket) {
        // Clears all six sent flags, for both personal and team lists, whichever bucket is passed.
        TaskCache.isPendingTaskRequestSent = false;
        TaskCache.isCompletedTaskRequestSent = false;
        TaskCache.isDelegatedTaskRequestSent = false;
        TaskCache.isPendingProjectTaskRequestSent = false;
        TaskCache.isCompletedProjectTaskRequestSent = false;
        TaskCache.isDelegatedProjectTaskRequestSent = false;
    }

    public void updateHeaderBarUI(int count) {
        // Only standalone screens retitle. For example, a count of 4 shows "(4)" after the plural
        // task name, and 0 shows the name alone.
        if (getParent() == null)
            headerBar.setActivityName(TaskCache.taskNamePlural + (count > 0 ? " (" + count + ")" : ""), this, true);
    }

    public void makeActivityPerfromed() {
        // isKeyPressed stops onPause from recomputing the activity flag on the way out.
        isKeyPressed = true;
        isActivityPerformed = true;
        if (getParent() instanceof ProjectDetailsView)
            ((ProjectDetailsView) getParent()).isActivityPerformed = true;
    }

    /** A sort picked in the header's filter: the shown list sorts again. */
    public void handleListFilterActions(int position) {
        sortOrder = position;
        // Saved so onCreate restores the same sort next time.
        preferences.edit().putInt("TASK_SORT_POS", position).apply();
        Fragment fragment = getCurrentTaskFragment();
        // If the current fragment is not attached, the sort is only saved.
        if (fragment instanceof BaseTaskFragment)
            ((BaseTaskFragment) fragment).sortList();
    }

    @Override
    public void isSearchUIEnable(boolean enable) {
        if (enable) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            // replace, rather than add, keeps a repeated enable from stacking search fragments.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SearchTaskFragment.getInstance(), SearchTaskFragment.TAG).commit();
        } else {
            // The fragment is found by its tag, and the overlay is hidden whether or not one was
            // found.
            Fragment search = getSupportFragmentManager().findFragmentByTag(SearchTaskFragment.TAG);
            if (search != null)
                getSupportFragmentManager().beginTransaction().remove(search).commit();
            findViewById(R.id.container).setVisibility(View.GONE);
        }
    }

    @Override
    public void filterQuery(String query) {
        Fragment fragment = getCurrentTaskFragment();
        if (fragment instanceof BaseTaskFragment)
            ((BaseTaskFragment) fragment).searchText(query);
    }

    @Override
    public void searchOnServer(String query) {
        // A server search is handled the same way as local filtering of the current page.
        filterQuery(query);
    }

    @Override
    public String getHintText() {
        return getString(R.string.str_search_in) + " " + TaskCache.taskNamePlural;
    }

    @Override
    public void onClick(View v) {
        // The title and the back button both leave the screen; any other view goes to the base
        // class.
        if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            makeActivityPerfromed();
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentTaskFragment();
        // Results are forwarded only to the fragment on the current page.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // When embedded and not leaving by key, the flag is set only if the parent's own pause has
        // not been called.
        if (!isKeyPressed && getParent() instanceof ProjectDetailsView)
            isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reset on each resume so the next pause is judged afresh.
        isKeyPressed = false;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and consumes the key; the base class never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            makeActivityPerfromed();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Registered by the task fragments: the header's chat/notification badge follows the counts. */
    @Override
    public void updateCounts() {
        // Posted through mHandler so the badge update runs there. It applies only when standalone,
        // since an embedded screen's header belongs to the parent.
        mHandler.post(() -> {
            if (headerBar != null && getParent() == null)
                headerBar.setWhatsNewIcon(this, Cache.feedUnreadCount, MAConversationCache.convUnreadCount);
        });
    }

    @Override
    public void updateWhatsNewChats() {
        updateCounts();
    }
}
