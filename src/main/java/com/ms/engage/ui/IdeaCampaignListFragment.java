/*
 * Shows a paged list of idea campaigns in a RecyclerView, taken either from the global campaign
 * cache or, when the host IdeaListView has a project id, from the project's campaign list.
 * onResume shows the cached list or asks for the first page. handleUI takes the responses, copies
 * the matching cache list into the fragment's own vector and rebinds the adapter. Swipe-to-refresh
 * reloads from page 0, and onLoadMore asks for the next page. Taps open the campaign detail screen
 * or a user profile. One instance is shared through getInstance and the static field is cleared
 * again in onDestroy.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;

public class IdeaCampaignListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    protected static String TAG = IdeaCampaignListFragment.class.getName();
    /**
     * One instance is kept in a static field and reused by getInstance() until that instance is
     * destroyed.
     */
    private static IdeaCampaignListFragment instance;
    private MModelVector<IdeaCampaign> campaigns = new MModelVector<>();
    private IdeaListView ideaListView;
    private LinearLayout progressLayout;
    private TextView emptyTextView;
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private WeakReference<IdeaCampaignListFragment> selfRef;
    IdeaCampaignRecyclerAdapter adapter;

    /**
     * A null or empty result does not clear the list. It hides the spinner and rebinds what is
     * already held. Otherwise the items are copied into the fragment's own vector, so the adapter
     * never holds the cache list itself.
     */
    private void updateCampaigns(MModelVector<IdeaCampaign> newCampaigns) {
        progressLayout.setVisibility(View.GONE);
        if (newCampaigns == null || newCampaigns.isEmpty()) {
            bindAdapter();
        } else {
            campaigns.clear();
            campaigns.addAll(newCampaigns);
            bindAdapter();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tapped row's tag carries its IdeaCampaign, and the profile image's tag carries a
        // felixId string.
        if (id == R.id.idea_container) {
            IdeaCampaign mCampaign = (IdeaCampaign) view.getTag();
            if (mCampaign != null) {
                Intent mIntent = new Intent(selfRef.get().getContext(), IdeaCampaignDetailActivity.class);
                mIntent.putExtra("id", mCampaign.id);
                mIntent.putExtra("title", mCampaign.title);
                mIntent.putExtra("showHeaderBar", true);

                ideaListView.makeActivityPerfromed();
                startActivity(mIntent);
                ideaListView.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            }
        } else if (id == R.id.creator_profile_img) {
            String mFelixId = (String) view.getTag();
            Intent intent = null;
            // The user's own id opens the self profile and any other id opens a colleague profile.
            // Guest users get no intent, so nothing opens.
            if (mFelixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser) {
                    intent = new Intent(ideaListView, SelfProfileView.class);
                }
            } else {
                if (!Engage.isGuestUser) {
                    intent = new Intent(ideaListView, ColleagueProfileView.class);
                }
            }
            if (intent != null) {
                intent.putExtra("felixId", mFelixId);
                intent.putExtra("FROM_LINK", true);
                intent.putExtra("following", "");
                intent.putExtra("currentTabNumber", 1);
                if (ideaListView instanceof BaseActivity) {
                    ideaListView.isActivityPerformed = true;
                }
                ideaListView.startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        int pageSize = 20;
        // The next page number comes from how many items are already held. Integer division makes
        // Math.floor a no-op. For 40 items: 40/20 = 2, +1 = 3, and the remainder is 0, so page 3.
        // For 45 items: 2 + 1 = 3, and the remainder 5 makes it page 4.
        int pageNumber = (int) Math.floor(campaigns.size()/pageSize) + 1;
        if (campaigns.size()%pageSize!= 0) {
            //update next page number
            pageNumber += 1;
        }
        RequestUtility.sendGetIdeaCampaignRequest(ideaListView, pageNumber, pageSize, false, ideaListView.projectId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        boolean isCampaignExist;
        // A non-empty project id selects the project's list. Otherwise the global cache is used.
        if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty())
            isCampaignExist = Project.teamIdeaCampaignList != null && Project.teamIdeaCampaignList.size() > 0;
        else
            isCampaignExist = Cache.ideaCampaignList != null && Cache.ideaCampaignList.size() > 0;
        if (isCampaignExist) {
            updateCampaigns(ideaListView.projectId != null && !ideaListView.projectId.isEmpty() ?
                    Project.teamIdeaCampaignList : Cache.ideaCampaignList);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            // With nothing cached, the first request uses page 0 and size 20 while the large
            // spinner shows.
            RequestUtility.sendGetIdeaCampaignRequest(ideaListView, 0, 20, false, ideaListView.projectId);
        }
    }

    /**
     * The adapter is created once per view and later only gets new data. With 20 or more items
     * setNoFooter(true) is passed, and with fewer setNoFooter(false).
     */
    private void bindAdapter() {
        if (adapter == null) {
            adapter = new IdeaCampaignRecyclerAdapter
                    (ideaListView, campaigns, selfRef.get(), recyclerView, selfRef.get());
            if (campaigns.size() >= 20) {
                adapter.setNoFooter(true);
            } else {
                adapter.setNoFooter(false);
            }
            recyclerView.setAdapter(adapter);
        } else {
            if (campaigns.size() >= 20) {
                adapter.setNoFooter(true);
            } else {
                adapter.setNoFooter(false);
            }
            adapter.setData(campaigns);
            adapter.notifyDataSetChanged();
        }
        // The project flag is only ever set to true here and never reset to false.
        if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty()) {
            adapter.setIsFromProject(true);
        }
        refreshLayout.setRefreshing(false);
        // Empty list of a group the user is not part of: set the join fragment instead of the native layout
        if (campaigns.isEmpty() && ideaListView.project != null && !ideaListView.project.isMyGroup) {
            ideaListView.setJointFragment();
        } else ideaListView.findViewById(R.id.container).setVisibility(View.GONE);
    }

    /**
     * Lazily creates the shared instance.
     */
    public static IdeaCampaignListFragment getInstance() {
        if (instance == null) {
            instance = new IdeaCampaignListFragment();
        }
        return instance;
    }

    public void handleUI(Message msg) {
        // The refresh spinner is stopped for every message, including ones this method then
        // ignores.
        refreshLayout.setRefreshing(false);
        MModelVector<IdeaCampaign> mCampaigns;
        switch (msg.what) {
            case 1:
                // Only responses tagged 363 or 405 update the list. arg1 4 also shows any
                // non-blank message text as a toast, and arg1 3 just rebinds. All code-1 messages
                // then go on to the activity's handler.
                if (msg.arg2 == 363 || msg.arg2 == 405) {
                    if (msg.arg1 == 4) {
                        String message = (String) msg.obj;
                        if (message != null && message.trim().length() > 0) {
                            MAToast.makeText(BaseActivity.baseIntsance.get(), message, 0);
                        }
                        mCampaigns = ideaListView.projectId == null || ideaListView.projectId.isEmpty() ?
                                Cache.ideaCampaignList : Project.teamIdeaCampaignList;
                        updateCampaigns(mCampaigns);
                    } else if (msg.arg1 == 3) {
                        mCampaigns = ideaListView.projectId == null || ideaListView.projectId.isEmpty() ?
                                Cache.ideaCampaignList : Project.teamIdeaCampaignList;
                        updateCampaigns(mCampaigns);
                    }
                }
                if (ideaListView == null) {
                    return;
                }
                break;
            case 2:
                // arg1 -131 means an empty page came back. The toast and footer change only happen
                // while the empty-state text is not visible, and the adapter's loading flag is
                // cleared whenever the list is null or empty. These messages never reach the
                // activity's handler.
                if (msg.arg1 == -131) {
                    ArrayList list = (ArrayList) msg.obj;
                    if(list==null || list.size()==0) {
                        // findViewById on the TextView matches its own id, so this checks
                        // emptyTextView itself.
                        if(emptyTextView.findViewById(R.id.empty_text)!=null) {
                            if (emptyTextView.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
                                String message = getString(R.string.str_no_idea_camp_available);
                                MAToast.makeText(BaseActivity.baseIntsance.get(), message, 0);
                                adapter.setNoFooter(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        adapter.setLoading(false);
                    }
                    return;
                } else if (msg.arg1 == -130) {
                    mCampaigns = ideaListView.projectId == null || ideaListView.projectId.isEmpty() ?
                            Cache.ideaCampaignList : Project.teamIdeaCampaignList;
                    updateCampaigns(mCampaigns);
                    return;
                }
                if (ideaListView == null) {
                    return;
                }
                break;
            default:
                return;
        }
        ideaListView.superHandleUI(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The weak self-reference is set before anything else, because onCreateView and
        // bindAdapter read it.
        selfRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        campaigns = new MModelVector<>();
        // The host must be an IdeaListView, because the cast throws otherwise.
        ideaListView = (IdeaListView) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.idea_fragment, container, false);
        recyclerView = mLayout.findViewById(R.id.posts_list);
        // A new view gets a new RecyclerView, so the old adapter is dropped and bindAdapter builds
        // a fresh one.
        adapter = null;
       MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) mLayout.findViewById(R.id.Progress));
        progressLayout = mLayout.findViewById(R.id.progress_large);
        emptyTextView = mLayout.findViewById(R.id.empty_text);
        refreshLayout = mLayout.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(selfRef.get());
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout,ideaListView);
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_text, selfRef.get().ideaListView , refreshLayout);
        emptyTextView.setText(R.string.empty_idea_camp_msg);
        recyclerView.setEmptyView(emptyTextView);
        return mLayout;
    }

    @Override
    public void onRefresh() {
        // A refresh asks again for everything held, starting at page 0, so the page size is the
        // current count with at least 20. For example, 35 items request 35 and 8 items request 20.
        // A null list stops the spinner and sends nothing.
        int pageSize = 20;
        if (ideaListView.projectId != null && !ideaListView.projectId.isEmpty()) {
            if (Project.teamIdeaCampaignList == null) {
                refreshLayout.setRefreshing(false);
                return;
            }

            pageSize = Project.teamIdeaCampaignList.size();
            if (pageSize < 20) {
                pageSize = 20;
            }
        } else {
            if (Cache.ideaCampaignList == null) {
                refreshLayout.setRefreshing(false);
                return;
            }

            pageSize = Cache.ideaCampaignList.size();
            if (pageSize < 20) {
                pageSize = 20;
            }
        }
        RequestUtility.sendGetIdeaCampaignRequest(ideaListView, 0, pageSize, true, ideaListView.projectId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only when it still points to this instance, so a newer instance
        // stays in place.
        if (instance == this) {
            instance = null;
        }
    }


}
