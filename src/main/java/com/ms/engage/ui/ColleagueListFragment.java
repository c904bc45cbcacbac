/*
 * Lists every colleague except the current user for the hosting team-share activity, with an empty
 * message when there are none. refreshList rebuilds the adapter from either the name-sorted
 * colleague cache or the share search results and runs on every resume. The host drives filtering
 * through filterData and passes search responses in through handleUI. The host activity must be an
 * MAColleagueTeamShare, since onCreate casts it.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;

import ms.imfusion.collection.MModelVector;

public class ColleagueListFragment extends Fragment
{
    protected static String TAG = ColleagueListFragment.class.getName();
    private ListView listView;
    private TextView emptyTextView;
    private AddCoworkerListAdapter adapter;
    /**
     * One backing list that refreshList clears and refills in place.
     */
    private MModelVector<EngageUser> users = new MModelVector<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private MAColleagueTeamShare teamShare;

    public ColleagueListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        users = new MModelVector<>();
        // Throws ClassCastException if the host is any other activity; teamShare later serves as
        // the adapter's context and cache-modified listener.
        teamShare = (MAColleagueTeamShare) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.idea_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // The swipe layout is hidden here, but handleUI still stops its refresh indicator.
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyTextView.setText(R.string.empty_colleague_list_msg);
        listView.setEmptyView(emptyTextView);

        return view;
    }

    public void resetData()
    {
        refreshList(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshList(false);
    }

    public static ColleagueListFragment getInstance()
    {
        return new ColleagueListFragment();
    }

    /**
     * true copies the share search results; false takes the colleague list without the current
     * user, sorted by name. A new adapter is built every time, so any filter applied to the
     * previous adapter is dropped.
     */
    private void refreshList(boolean withSearch)
    {
        if (withSearch)
        {
            users.clear();
            users.addAll(MAColleaguesCache.searchColleaguesListForShare);
        } else
        {
            MModelVector<EngageUser> usersFromColleagueList = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.colleaguesList);
            Cache.sortColleaguesByName(usersFromColleagueList);
            users.clear();
            users.addAll(usersFromColleagueList);
        }

        adapter = new AddCoworkerListAdapter(teamShare, R.layout.add_coworker_list_item, 0, users);
        adapter.setCacheModifiedListener(teamShare);
        listView.setAdapter(adapter);

        setVisibility();
    }

    private void setVisibility()
    {
        // Run after each rebuild so the empty message and the list are never both shown.
        if (users.size() == 0)
        {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else
        {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until refreshList has created an adapter. Empty text restores the full cached
     * list; any other text goes to the adapter's own Filter.
     */
    public void filterData(String filterText)
    {
        if (adapter != null)
        {
            if (filterText.isEmpty())
            {
                refreshList(false);
            } else
            {
                adapter.getFilter().filter(filterText);
            }
        }
    }

    /**
     * The refresh indicator is stopped for every message; only what == 1 with arg1 == 424 rebuilds
     * the list.
     */
    public void handleUI(Message msg)
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        if (msg.what == 1)
        {
            switch (msg.arg1)
            {
                case 424:
                    // Only show results that still match the current search text
                    String userName = (String) msg.obj;
                    // A response with no search text in msg.obj is ignored.
                    if (userName == null)
                        return;
                    // Case is ignored, so a response for "AB" is shown while the box holds "ab",
                    // but a response for an older query is dropped.
                    if (userName.equalsIgnoreCase(teamShare.filterEditText.getText().toString()))
                        refreshList(true);
                    break;
                default:
                    break;
            }
        }

    }
}
