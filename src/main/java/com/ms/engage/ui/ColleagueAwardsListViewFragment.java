/*
 * A fragment inside ColleagueProfileView that lists awards for the activity's colleague, one page
 * at a time from FeedsCache.colleagueAwardFeedList. Requests go through RequestUtility with the
 * activity as listener. cacheModified records whether the reply's feed list was empty and the
 * colleague's core values, then posts what 1 to the activity's handler. handleUI, for request 485,
 * either rebuilds the list and the recognize section or undoes the page step. page, isLoading and
 * allLoaded decide whether onLoadMore sends another request.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ColleagueAwardsListViewFragment extends Fragment implements View.OnClickListener, OnLoadMoreListener, UiUtility.CoreValueCallBack, SwipeRefreshLayout.OnRefreshListener {

    public static String TAG = "ColleagueAwardsListViewFragment";
    private EmptyRecyclerView awardsList;
    private AwardListAdapter awardAdapter;
    private ColleagueProfileView profileView;
    private EngageUser colleague = null;
    private ProgressBar progressBar;
    /**
     * Starts true because onCreateView sends the first request. It is cleared by updateAwardList
     * or by an error reply.
     */
    private boolean isLoading = true;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout recognizeToLayout;
    private View coreValuesLayout;
    private TextView recognizeToText;
    private FlowLayout coreValuesFlowLayout;
    /**
     * A 1-based page number. It goes up before a request is sent and back down when that request
     * fails.
     */
    int page = 1;
    /**
     * Set when a successful reply's FEED_LIST is empty, which stops onLoadMore.
     */
    boolean allLoaded = false;

    /**
     * The footer rule depends on whether the adapter already exists. An existing adapter shows it
     * for 10 or more feeds unless allLoaded; if allLoaded, a "no more" toast is shown instead. A
     * new adapter shows it when the count is a multiple of 10 (0 included) and not allLoaded. For
     * example, 25 feeds show a footer on an existing adapter but none on a new one.
     */
    private void updateAwardList() {
        if (profileView == null) {
            profileView = (ColleagueProfileView) getActivity();
        }
        colleague = profileView.colleague;
        if (awardAdapter != null) {
            int feedCount = FeedsCache.colleagueAwardFeedList.size();
            boolean isDisplayFooter = (FeedsCache.colleagueAwardFeedList.isEmpty() || feedCount < 10) ? false : true;
            if (isDisplayFooter && allLoaded) {
                isDisplayFooter = false;
                MAToast.makeText(getContext(), getString(R.string.no_more_awards_available), Toast.LENGTH_SHORT);
            }
            awardAdapter.setFooterFlag(isDisplayFooter);
            awardAdapter.setData(buildAwardModels());
        } else {
            awardAdapter = new AwardListAdapter(buildAwardModels(), this, this::onLoadMore);
            boolean isFooterVisible = (FeedsCache.colleagueAwardFeedList.size() % 10 != 0 || allLoaded) ? false : true;
            awardAdapter.setFooterFlag(isFooterVisible);
            awardsList.setAdapter(awardAdapter);
        }

        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.award_container) {
            // The tag holds the award's link. A blank link does nothing; any other is trimmed and
            // opened as an ACTION_VIEW intent.
            String mLink = (String) v.getTag();
            if (mLink != null && !mLink.isEmpty()) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mLink.trim()));
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(profileView, intent);
                linkifyWithMangoApps.handleLinkifyText();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.colleague_award_list_layout, container, false);
        awardsList = (EmptyRecyclerView) v.findViewById(R.id.awards_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        awardsList.setVisibility(View.VISIBLE);
        awardsList.setLayoutManager(new LinearLayoutManager(getContext()));
        awardsList.setEmptyView(v.findViewById(R.id.awards_empty_label));
        ((TextView) v.findViewById(R.id.awards_empty_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_award)));
        awardsList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        progressBar = (ProgressBar) v.findViewById(R.id.progressloader);
        coreValuesLayout = v.findViewById(R.id.core_values_layout);
        recognizeToText = (TextView) v.findViewById(R.id.recognize_to);
        coreValuesFlowLayout = (FlowLayout) v.findViewById(R.id.core_values_flow_layout);
        recognizeToLayout = (LinearLayout) v.findViewById(R.id.recognize_to_layout);
        progressBar.setVisibility(View.VISIBLE);
        if (profileView == null) {
            profileView = (ColleagueProfileView) getActivity();
        }
        colleague = profileView.colleague;
        // Every new view starts from page 1 with the shared award list emptied before the first
        // request.
        page = 1;
        FeedsCache.colleagueAwardFeedList.clear();
        requestAwards(page);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next updateAwardList build a new one with the new-adapter
        // footer rule. The shared core value selection is also cleared.
        awardAdapter = null;
        Cache.selectedCoreValues.clear();
    }

    @Override
    public void onLoadMore() {
        if (!isLoading && !allLoaded) {
            isLoading = true;
            page = page + 1;
            requestAwards(page);
        }
    }


    /**
     * Builds one view model for each cached feed, in cache order.
     */
    private List<AwardListViewModel> buildAwardModels() {
        ArrayList<AwardListViewModel> awardViewModels = new ArrayList<>();
        for (int i = 0; i < FeedsCache.colleagueAwardFeedList.size(); i++) {
            Feed model = FeedsCache.colleagueAwardFeedList.get(i);
            AwardListViewModel viewModel = new AwardListViewModel(model.pollLable1, model.name, model.activityImgurl, model.gamificationPoints, model.createdAt, model.mLink, model.recFeedCoreValues, model.rewardPoints, model);
            awardViewModels.add(viewModel);
        }
        return awardViewModels;
    }

    private void requestAwards(int page) {
        RequestUtility.sendColleagueAwardsListRequest(profileView, colleague, profileView, page);
    }

    /**
     * Resets to page 1 but leaves allLoaded and the cached feed list as they are.
     */
    @Override
    public void onRefresh() {
        page = 1;
        requestAwards(page);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the section when the colleague has no core values. Otherwise it shows them with this
     * fragment as the callback, so a change reaches updateCoreValues.
     */
    private void bindRecognizeSection() {
        if (colleague.coreValues.isEmpty()) {
            recognizeToLayout.setVisibility(View.GONE);
        } else {
            recognizeToLayout.setVisibility(View.VISIBLE);
            coreValuesLayout.setVisibility(View.VISIBLE);
            recognizeToText.setText(String.format(getString(R.string.is_recognice_for), colleague.name));
            UiUtility.showCoreValues(colleague.coreValues, coreValuesFlowLayout, true, true, this);
        }
    }

    /**
     * Errors get no error text when the code is "1003" (ignoring case) and an error string exists;
     * otherwise they carry the error string. Both mark request 485 handled, reset the two Cache
     * flags and post what 1 with arg2 4. Success records allLoaded and the core values and posts
     * arg2 3 with the response. In every call, a what 2 message with arg1 -135 follows whenever
     * the activity has a handler.
     */
    public MResponse cacheModified(MTransaction merror) {
        MResponse merrorModel = merror.mResponse;
        HashMap<String, Object> response = merrorModel.response;
        Message msg;
        int request = merror.requestType;
        if (profileView == null) {
            profileView = (ColleagueProfileView) getActivity();
        }
        if (!merrorModel.isHandled) {
            if (merrorModel.isError) {
                String err = merrorModel.errorString;
                if (merrorModel.code != null && merrorModel.code.trim().length() > 0 && merrorModel.code.equalsIgnoreCase("1003") && merrorModel.errorString != null)
                    err = null;
                String errorText = null;
                if (merrorModel.code == null || merrorModel.code.trim().length() <= 0 || !merrorModel.code.equalsIgnoreCase("1003") || merrorModel.errorString == null) {
                    errorText = err;
                }
                switch (request) {
                    case 485:
                        merrorModel.isHandled = true;
                        break;
                }
                Cache.isWhatsNewRequestSent = false;
                Cache.refreshFeedsRequestNotSent = true;
                msg = profileView.mHandler.obtainMessage(1, request, 4, errorText);
            } else {
                if (merrorModel.response.get("data") != null) {
                    HashMap<String, Object> hashMapData = (HashMap<String, Object>) merrorModel.response.get("data");
                    ArrayList<Feed> cArrayList = null;
                    if (hashMapData != null) {
                        cArrayList = (ArrayList<Feed>) hashMapData.get("FEED_LIST");
                    }
                    allLoaded = cArrayList.size() == 0 ? true : false;
                }
                // The colleague's core values are replaced only while no core value is selected in
                // Cache.selectedCoreValues.
                if (Cache.selectedCoreValues.isEmpty() && merrorModel.response.get("CoreValueTags") != null) {
                    ArrayList<CoreValue> coreValues = (ArrayList<CoreValue>) merrorModel.response.get("CoreValueTags");
                    colleague.coreValues.clear();
                    colleague.coreValues.addAll(coreValues);
                }
                merrorModel.isHandled = true;
                msg = profileView.mHandler.obtainMessage(1, request, 3, response);
            }
            profileView.mHandler.sendMessage(msg);
        }

        if (profileView != null && profileView.mHandler != null) {
            Message myAppMsg = profileView.mHandler.obtainMessage(2, -135, 2);
            profileView.mHandler.sendMessage(myAppMsg);
        }
        return merrorModel;
    }

    public void handleUI(Message msg) {
        // Only a successful response to request 485 refreshes the list. An error reply stops the
        // spinners and allows the page to be requested again.
        if (msg.what != 1)
            return;

        switch (msg.arg1) {
            case 485:

                switch (msg.arg2) {
                    case 3:
                        // Both updates share one try block, so an exception in updateAwardList
                        // skips bindRecognizeSection.
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            updateAwardList();
                            bindRecognizeSection();

                        } catch (Exception e) {
                        }

                        break;
                    case 4:
                        // Steps back so the next onLoadMore asks for the same page again. page
                        // never drops below 1.
                        if (page > 1)
                            page = page - 1;
                        isLoading = false;
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        // Nothing to do.
                }
                break;
        }
    }

    /**
     * A core value change reloads from page 1 with the spinner showing, without clearing the
     * cached feed list.
     */
    @Override
    public void updateCoreValues() {
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        requestAwards(page);
    }
}
