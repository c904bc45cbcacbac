/*
 * Lists the user's teams for a share flow hosted by MAColleagueTeamShare. onResume either sends
 * sendOCColleaguesTeamsRequest or, when Cache.colleaguesRequestResponse is 1 or 2, builds the list
 * at once. handleUI rebuilds the list from request 256 results and from 423 search results.
 * loadTeams chooses a source list, copies it, passes it through MATeamsCache.getAllChatProjects
 * and installs a new adapter; filterData filters that adapter in place.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;

import ms.imfusion.collection.MModelVector;

public class TeamListFragment extends Fragment {
    protected static String TAG = TeamListFragment.class.getName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout progressLayout;
    private EmptyRecyclerView recyclerView;
    private TextView emptyText;
    private SelectProjectRecyclerAdapter adapter;
    private WeakReference<TeamListFragment> fragmentRef;
    /**
     * Replaced by the return value of getAllChatProjects on every load, so filterData works on
     * that filtered set.
     */
    private MModelVector<Project> projects = new MModelVector<>();
    /**
     * The host activity, cast in onCreate, so any other host type throws. It also serves as the
     * transaction and cache listener and owns filterEditText.
     */
    private MAColleagueTeamShare shareHost;

    public static TeamListFragment getInstance(){
        return new TeamListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is ready when onCreateView dereferences it.
        fragmentRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        shareHost = (MAColleagueTeamShare) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.idea_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.posts_list);
        recyclerView.setBackgroundResource(R.color.whiteDark);
        recyclerView.setVisibility(View.VISIBLE);
        progressLayout = rootView.findViewById(R.id.progress_large);
        ProgressBar progressBar = rootView.findViewById(R.id.Progress);
        MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
        progressLayout.setVisibility(View.VISIBLE);
        emptyText = rootView.findViewById(R.id.empty_text);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Pull-to-refresh stays disabled; the list is reloaded only through onResume and handleUI.
        swipeRefreshLayout.setEnabled(false);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,getActivity());
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, fragmentRef.get().getActivity(), null);
        swipeRefreshLayout.setEnabled(false);
        emptyText.setText(R.string.empty_project_list_msg);
        recyclerView.setEmptyView(emptyText);
        return rootView;
    }

    //Show Hide Progress Bar
    @Override
    public void onResume() {
        super.onResume();
        // Any other value sends the request and keeps the progress layout until handleUI receives
        // a what==1 message.
        if (Cache.colleaguesRequestResponse != 1 && Cache.colleaguesRequestResponse != 2) {
            progressLayout.setVisibility(View.VISIBLE);
            RequestUtility.sendOCColleaguesTeamsRequest(shareHost, shareHost, shareHost.getIHttpTransactionListener(), 0);
        } else {
            loadTeams(false, false);
        }
    }

    /**
     * Search results use searchListForShare unsorted. Sorted loads outside app type 6 use
     * MATeamsCache.projects; everything else uses teamsList. Either of the last two is sorted by
     * name in place, which also reorders the shared cache list, and a sort exception is only
     * printed.
     */
    private void loadTeams(boolean isSorted, boolean isSearch) {
        projects.clear();
        MModelVector<Project> list;
        if (isSearch) {
            list = MATeamsCache.searchListForShare;
        } else if (EngageApp.getAppType() != 6 && isSorted) {
            list = MATeamsCache.projects;
            try {
                Collections.sort(list, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            list = MATeamsCache.teamsList;
            try {
                Collections.sort(list, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        projects.addAll(list);
        projects = MATeamsCache.getAllChatProjects(projects, isSearch);
        progressLayout.setVisibility(View.GONE);
        // A new adapter is built each time, so any filter applied to the previous one is dropped.
        adapter = new SelectProjectRecyclerAdapter(shareHost, R.layout.select_project_list_item, projects, 0);
        adapter.setCacheModifiedListener(shareHost);
        recyclerView.setAdapter(adapter);

    }

    /**
     * A null query, or no adapter yet, is ignored. An empty query reloads the full list. Otherwise
     * the adapter is reset to projects before filtering with the trimmed text, for example " ab "
     * becomes "ab"; the empty check happens before trimming, so "  " is filtered as "".
     */
    public void filterData(String query) {
        if (query != null) {
            if (adapter != null) {
                if (query.isEmpty()) {
                    loadTeams(false, false);
                } else {
                    adapter.setData(projects);
                    adapter.getFilter().filter(query.trim());
                }
            }
        }
    }

    public void resetData() {
        loadTeams(false, false);
    }

    public void handleUI(Message message) {

        // The progress layout is hidden for every what==1 message, whatever the request type.
        if (message.what == 1) {
            progressLayout.setVisibility(View.GONE);
            int requestType = message.arg1;
            int responseStatus = message.arg2;
            if (requestType == 256) {
                if (responseStatus == 4) {
                    String response = (String) message.obj;
                    // A failure with non-blank text shows it and loads the sorted list; a blank
                    // failure leaves the list unchanged.
                    if (response != null && response.trim().length() > 0) {
                        Utility.showHeaderToast(shareHost, response, Toast.LENGTH_LONG);
                        loadTeams(true, false);
                    }
                } else if (responseStatus == 3) {
                    loadTeams(false, false);
                }
            } else if (requestType == 423) {
                Object object = message.obj;
                if (object != null) {
                    String query = (String) object;
                    // Search results are applied only if their query still equals the filter box
                    // text, ignoring case, so replies to older queries are dropped.
                    if (query.equalsIgnoreCase(shareHost.filterEditText.getText().toString())) {
                        loadTeams(false, true);
                    }
                }
            }
        }
    }
}
