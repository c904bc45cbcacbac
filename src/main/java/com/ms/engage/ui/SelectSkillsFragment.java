/*
 * Lists skills for selection inside EditProfileScreen, with paging, pull-to-refresh and check
 * marks on skills already chosen. Requests go out through RequestUtility.sendSkillsRequest, and
 * replies reach cacheModified, which lets the host activity handle the transaction first. For
 * request type 83 left unhandled there, it posts a what 2 message to uiHandler, and handleUI
 * either redraws from Cache.skillsList or stops the spinners. While hasMoreSkills is true, the
 * adapter adds a footer row whose attachment calls onLoadMore for the next page. Check marks come
 * from a copy of the activity's selectedSkills taken in onActivityCreated.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectSkillsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IUIHandlerListener, ICacheModifiedListener, OnLoadMoreListener {

    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private ProgressBar progressBar;
    private MangoUIHandler uiHandler;
    /**
     * Set by pull-to-refresh so the next redraw keeps paging on even when the count is not a
     * multiple of 20.
     */
    private boolean isRefreshing;
    /**
     * Blocks a second page request until handleUI reports success or error for the current one.
     */
    private boolean loadingMore = false;
    /**
     * Read by the adapter to decide whether the footer row exists.
     */
    private boolean hasMoreSkills = true;
    public static final String TAG = "SelectSkillsFragment";
    public SkillsAdapter skillsAdapter;
    /**
     * Copy of the host activity's selected skills; the adapter keeps its own copy of this list.
     */
    private ArrayList<SkillModel> tempSkillList =new ArrayList<>();

    /**
     * Pull-to-refresh asks from offset 0; otherwise the offset is the number already cached, so
     * with 40 cached skills the next page starts at 40.
     */
    private void requestSkills(boolean isPullToRefresh) {
        int startFrom = 0;
        if (!isPullToRefresh)
            startFrom = Cache.skillsList.size();
        RequestUtility.sendSkillsRequest(this, isPullToRefresh, startFrom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_skill, null, false);
        recyclerView = view.findViewById(R.id.select_skill_list);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progressBar);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout , getContext());
        UiUtility.setRecyclerDecoration(recyclerView,R.id.emptyView,getActivity(),swipeRefreshLayout);
        // Routes the messages posted in cacheModified back into handleUI.
        uiHandler = new MangoUIHandler(getActivity(), this);
        return view;
    }

    @Override
    public void onRefresh() {
        isRefreshing=true;
        requestSkills(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.hideKeyboard(getActivity());
        // With nothing cached, shows the spinner and asks for the first page; otherwise draws the
        // cached list straight away.
        if (Cache.skillsList == null || Cache.skillsList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            requestSkills(false);
        } else {
            refreshSkillsView();
        }
    }

    private void refreshSkillsView() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout.setRefreshing(false);
        // The first draw creates the adapter, whose constructor turns paging off when the cache is
        // empty.
        if (skillsAdapter == null) {
            skillsAdapter = new SkillsAdapter(Cache.skillsList, this);
            recyclerView.setAdapter(skillsAdapter);
            recyclerView.setLayoutManager(mLayoutManager);
            skillsAdapter.setTempSkillList(tempSkillList);
        } else {
            // A page of 20 means more skills may follow
            if (Cache.skillsList.size() % 20 == 0 || isRefreshing) {
                // With 40 cached skills the remainder is 0, so the footer stays; with 45 a toast
                // shows and the footer is removed.
                hasMoreSkills = true;
            } else {
                MAToast.makeText(getContext(), getString(R.string.no_more_skills_available), Toast.LENGTH_SHORT);
                hasMoreSkills = false;
            }

            // An empty list also gives remainder 0, so this check is what removes the footer when
            // there are no skills.
            if (Cache.skillsList.isEmpty())
                hasMoreSkills = false;
            // Selections are reapplied before setData, which triggers the redraw.
            skillsAdapter.setTempSkillList(tempSkillList);
            skillsAdapter.setData(Cache.skillsList);
        }
        recyclerView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Cleared so only the refresh that set it bypasses the page-size check.
        isRefreshing=false;

    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        if (getActivity() != null) {
            // The host activity handles the transaction first; the fragment acts only on what it
            // left unhandled.
            MResponse response = ((EditProfileScreen) getActivity()).cacheModified(mTransaction);

            Message message = null;

            int curPacketId = mTransaction.requestType;

            if (!response.isHandled) {
                if (response.isError) {
                    String errorMessage = response.errorString;
                    switch (curPacketId) {
                        // Only request type 83 is acted on; any other type returns the activity's
                        // response unchanged.
                        case 83:
                            if (errorMessage != null && errorMessage.trim().length() > 0) {
                                // A non-blank error text is posted first as a what -1 message
                                // carrying the string.
                                Message msgString = uiHandler.obtainMessage(-1, 0, 0, errorMessage);
                                uiHandler.sendMessage(msgString);
                            }

                            // arg2 4 makes handleUI stop the spinners and allow the next page.
                            message = uiHandler.obtainMessage(2, curPacketId, 4);
                            break;
                        default:
                            return response;
                    }
                } else {
                    switch (curPacketId) {
                        case 83:
                            // arg2 3 makes handleUI redraw; it rereads Cache.skillsList and
                            // ignores the attached extraInfo.
                            message = uiHandler.obtainMessage(2, curPacketId, 3, mTransaction.extraInfo);
                            break;
                        default:
                            return response;
                    }
                }
                // message is set on every path that reaches here, because the default branches
                // return before this line.
                uiHandler.sendMessage(message);
            }
            return response;
        }
        // Returns null once the fragment is no longer attached to an activity.
        return null;
    }

    @Override
    public void handleUI(Message msg) {
        // arg2 3 redraws the list and allows the next page; arg2 4 hides the spinners and also
        // allows the next page.
        if (msg.what == 2) {
            switch (msg.arg1) {
                case 83:
                    switch (msg.arg2) {
                        case 3:
                            refreshSkillsView();
                            loadingMore = false;
                            break;
                        case 4:
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            loadingMore = false;
                            break;
                    }
                    break;

            }
        }

    }

    @Override
    public void onLoadMore() {
        // The footer can attach more than once while a request is pending, so this flag keeps page
        // requests to one at a time.
        if (!loadingMore) {
            loadingMore = true;
            requestSkills(false);
        }
    }

    /**
     * skills refers to the cached list itself, so it shows whatever the cache holds at the last
     * setData call.
     */
    public class SkillsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<SkillModel> skills;
        OnLoadMoreListener loadMoreListener;
        public ArrayList<SkillModel> tempSkillList =new ArrayList<>();

        public SkillsAdapter(List<SkillModel> items, OnLoadMoreListener loadMoreListener) {
            skills = items;
            this.loadMoreListener = loadMoreListener;
            // Reads the cache rather than items; refreshSkillsView passes the same list, so both
            // give the same answer.
            if (Cache.skillsList.isEmpty())
                hasMoreSkills = false;
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer; 20 skills with more to come give 21 rows, and row
            // 20 is the footer.
            if (hasMoreSkills)
                return skills.size() + 1;
            return skills.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 2) {
                ViewHolder tHolder = (ViewHolder) holder;
                // Only skill rows are bound; the footer row carries no data.
                SkillModel skillModel = skills.get(position);
                tHolder.checkedTextView.setText(skillModel.name);
                tHolder.checkedTextView.setTag(skillModel);
                tHolder.checkedTextView.setOnClickListener(new SkillItemClickListener(this,8));
                Log.d(TAG, "onBindViewHolder: " + skillModel.id);
                Log.d(TAG, "onBindViewHolder: " + tempSkillList.contains(skillModel));
                // A row is checked when the skill appears in tempSkillList, judged by the model's
                // equals method.
                tHolder.checkedTextView.setChecked(tempSkillList.contains(skillModel));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_skills_item, parent, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);
                return new FooterHolder(view);
            }


        }

        // 1 is the load-more footer, 2 a skill item
        @Override
        public int getItemViewType(int position) {
            // This position exists only when hasMoreSkills added the extra row.
            if (position == skills.size()) {
                return 1;
            }
            return 2;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder.getItemViewType() == 1) {
                // Showing the footer starts the next page load, so scrolling to the end pages in
                // more skills.
                loadMoreListener.onLoadMore();
            }

        }

        public void setData(MModelVector<SkillModel> skills) {
            this.skills = skills;
            notifyDataSetChanged();
        }

        public void setTempSkillList(ArrayList<SkillModel> tempSkillList) {
            // Copies the given list, so the adapter keeps its own selection set between calls.
            this.tempSkillList.clear();
            this.tempSkillList.addAll(tempSkillList);
        }
        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = itemView.findViewById(R.id.name);
            }
        }

        public class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
                TextView textView = itemView.findViewById(R.id.old_feeds_id);
                MAThemeUtil.INSTANCE.setThemColorTextSelector(textView);
                ProgressBar progressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);
                MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);

            }
        }
    }

    public void populateBundleData() {
        // Copies the selections only when the host is EditProfileScreen; under any other host the
        // list stays as it was.
        if(getActivity() instanceof EditProfileScreen){
            tempSkillList.clear();
            tempSkillList.addAll(((EditProfileScreen)getActivity()).selectedSkills);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so the selections are in place before the first draw.
        populateBundleData();
    }
}
