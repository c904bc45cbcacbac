/*
 * Shows a questions feed filtered by position: 0 all, 1 answered, 2 unanswered, 3 pinned, each
 * paired with its own FeedsCache list and Cache response flag. updateUI sends a first-page request
 * when the current filter has had no response, then buildFeedsList chooses between the empty
 * message, a spinner or the base list rendering. refreshFeeds queues a pull-to-refresh request and
 * sendOldFeedsRequest asks for a later page; both are gated by isRefreshFeedsRequestsent, which
 * cacheModified clears when a response arrives. setCurrentRequestFlag resets the current filter's
 * response flag so the next updateUI may request it again.
 */
package com.ms.engage.ui.feed.questions;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuestionsFeedListViewFragment extends BaseQuestionsFeedListFragment {

    /**
     * True while a request for this fragment is taken to be in flight. It is set after sending and
     * cleared in cacheModified and loadFeeds, and it blocks paging requests and non-clearing
     * refreshes.
     */
    public boolean isRefreshFeedsRequestsent = false;
    /**
     * Active filter index, 0 to 3; it picks the request, cache list and response flag in the
     * branches below.
     */
    protected int selectedFilterPosition;
    /**
     * When true, the next onResume with a view skips updateUI once and then resets the flag.
     */
    protected boolean isFromOnActivityResult = false;

    @Override
    protected void updateUI() {
        // A request goes out only if this filter has had no response yet and, when
        // Cache.isFromPostNotification is set, only if its cached list is also empty. For example,
        // after a post notification with 5 cached pinned questions and no response, nothing is
        // sent.
        if (!isRequestResponded() && (!Cache.isFromPostNotification || getFeedListByFilter(selectedFilterPosition).isEmpty())) {
            // Cleared before sending and set afterwards, so the paging and refresh guards see a
            // request in flight.
            isRefreshFeedsRequestsent = false;

            // First-page requests use page 0 with an empty keyword and score; a position outside 0
            // to 3 sends nothing but still sets the flag.
            if (selectedFilterPosition == 0) {
                RequestUtility.sendAllQuestionRequest(parentActivity, 0, getActivity(), "", "");
            }
            if (selectedFilterPosition == 1) {
                RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
            }
            if (selectedFilterPosition == 2) {
                RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, 0, getActivity(), "", "");
            }
            if (selectedFilterPosition == 3) {
                RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, 0, getActivity(), "", "");
            }

            isRefreshFeedsRequestsent = true;

        }
        // The list is built whether or not a request was sent; with no network the build counts as
        // an error, so an empty result offers a reload control.
        if (Utility.isNetworkAvailable(parentActivity)) {
            buildFeedsList(false);
        } else {
            buildFeedsList(true);
        }

    }

    /**
     * Reads the Cache response flag for the current filter and falls back to the all-questions
     * flag for any other position.
     */
    private boolean isRequestResponded() {
        if (selectedFilterPosition == 0) {
            return Cache.allQuestionsFeedRequestResponse;
        }
        if (selectedFilterPosition == 1) {
            return Cache.answeredQuestionsFeedRequestResponse;
        }
        if (selectedFilterPosition == 2) {
            return Cache.unansweredQuestionsFeedRequestResponse;
        }
        if (selectedFilterPosition == 3) {
            return Cache.pinnedQuestionsFeedRequestResponse;
        }
        return Cache.allQuestionsFeedRequestResponse;
    }

    @Override
    protected void buildFeedsList(boolean isError) {


        // The weak fragment reference must still resolve, because it serves as the reload click
        // listener below.
        if (_instance == null || _instance.get() == null)
            return;

        // Refreshes feedsList from the current filter's cache before deciding what to show.
        setFeedListByFilter(selectedFilterPosition);
        boolean showLoadMore = false;
        // Once the filter has had a response, an empty list shows the no-questions message;
        // otherwise the items are rendered.
        if (isRequestResponded()) {
            if (feedsList == null || feedsList.isEmpty()) {

                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                // Both branches set the same label text. The error case shows a clickable reload
                // control; the other case hides it and the view_all control.
                if (isError) {

                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));

                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.VISIBLE);

                    mainLayout.findViewById(R.id.click_to_reload).setOnClickListener(_instance.get());
                } else {
                    ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
                    mainLayout.findViewById(R.id.view_all).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.click_to_reload).setVisibility(View.GONE);
                }

                // On the empty path the recycler stays visible, the spinner is hidden and the tab
                // layout is expanded before returning early.
                feedRecyclerView.setVisibility(View.VISIBLE);
                mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                parentActivity.expandTabLayout();
                return;
            }
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            // showLoadMore is never changed, so the base build always receives false here.
            super.buildFeedsList(showLoadMore);
            feedRecyclerView.setVisibility(View.VISIBLE);
        } else if (feedsList == null || feedsList.isEmpty()) {
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            return;
        } else {
            if (mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
                mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
            }
            feedRecyclerView.setVisibility(View.VISIBLE);
            super.buildFeedsList(showLoadMore);
        }

        // Only the two paths that rendered items reach this line.
        mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);


    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {

        // The base class decides whether the transaction was handled; the in-flight flag is
        // cleared either way so paging and refresh can send again.
        MResponse response = super.cacheModified(transaction);
        isRefreshFeedsRequestsent = false;
        // Unhandled responses are forwarded to the activity handler as message 1 with the
        // transaction's request type, and 4 as the second argument on error or 3 otherwise.
        if (!response.isHandled) {
            Message message;
            if (response.isError) {
                message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 4);
            } else {
                message = parentActivity.mHandler.obtainMessage(1, transaction.requestType, 3);
            }
            parentActivity.mHandler.sendMessage(message);
        }
        return response;
    }

    /**
     * Returns the filter's FeedsCache list itself, or all questions for any other position.
     */
    protected ArrayList<Feed> getFeedListByFilter(int filterPosition) {

        if (filterPosition == 0) {
            return FeedsCache.allQuestions;
        }
        if (filterPosition == 1) {
            return FeedsCache.answeredQuestions;
        }
        if (filterPosition == 2) {
            return FeedsCache.unansweredQuestions;
        }
        if (filterPosition == 3) {
            return FeedsCache.pinnedQuestions;
        }
        return FeedsCache.allQuestions;
    }

    /**
     * Starts from a fresh empty list, scrolls to the top and clears the footer and request flags
     * before updateUI, so the current filter is rebuilt from its cache and requested if it has had
     * no response.
     */
    public void loadFeeds() {
        feedsList = new ArrayList<>();

        // Both checks guard against running before the view or its layout manager exists.
        if (feedRecyclerView != null && feedRecyclerView.getLayoutManager() != null)
            feedRecyclerView.getLayoutManager().scrollToPosition(0);

        isFooterRemoved = false;
        isRefreshFeedsRequestsent = false;
        updateUI();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaced by an empty list each time the view is created.
        readFeedIDList = new ArrayList<>();

        PulsePreferencesUtility.INSTANCE.get(getContext());

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {

            // Resuming rebuilds only while PushService.isRunning is true and the resume does not
            // follow onActivityResult.
            if (PushService.isRunning && !isFromOnActivityResult)
                updateUI();

            // Reset on every resume with a view, so the skip lasts one resume.
            isFromOnActivityResult = false;
        }
    }


    @Override
    protected void refreshFeeds(boolean clear) {

        // A clearing refresh always proceeds; a plain refresh is dropped while a request is in
        // flight.
        if (isRefreshFeedsRequestsent && !clear) return;

        // Each branch posts message 2 with arguments -130 to the activity handler. It then queues
        // a GET to get_questions.json with its own request type and Cache.responseHandler for the
        // reply; filters 1 to 3 add a filter query such as ANSWERED_QUES.
        if (selectedFilterPosition == 0) {
            String url = Constants.JSON_GET_URL + "feeds/get_questions.json";
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 74, null, Cache.responseHandler, parentActivity, "", 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
            isRefreshFeedsRequestsent = true;
        }
        if (selectedFilterPosition == 1) {

            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "ANSWERED_QUES";
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 76, null, Cache.responseHandler, parentActivity, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
            isRefreshFeedsRequestsent = true;
        }
        if (selectedFilterPosition == 2) {
            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "UNANSWERED_QUES";

            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 80, null, Cache.responseHandler, parentActivity, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
        if (selectedFilterPosition == 3) {

            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "PINNED_QUES";
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 82, null, Cache.responseHandler, parentActivity, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }

    @Override
    protected void sendOldFeedsRequest(int page, String keyword) {

        // Paging is skipped while any request is in flight, including a first-page or refresh
        // request.
        if (isRefreshFeedsRequestsent) return;

        String score = "";
        // For page n above 0 the score is the updatedAt of feedsList index n - 1, so page 3 uses
        // the third item and feedsList must hold at least n items; page 0 sends an empty score.
        if (page != 0) {
            score = feedsList.get(page - 1).updatedAt;
        }

        if (selectedFilterPosition == 0) {
            RequestUtility.sendAllQuestionRequest(parentActivity, page, getActivity(), "", score);
            isRefreshFeedsRequestsent = true;
        }
        if (selectedFilterPosition == 1) {
            RequestUtility.sendAnsweredQuestionFeedRequest(parentActivity, page, getActivity(), "", score);
            isRefreshFeedsRequestsent = true;
        }
        if (selectedFilterPosition == 2) {
            RequestUtility.sendUnansweredQuestionFeedRequest(parentActivity, page, getActivity(), "", score);
            isRefreshFeedsRequestsent = true;
        }
        if (selectedFilterPosition == 3) {
            RequestUtility.sendPinnedQuestionsFeedRequest(parentActivity, page, getActivity(), "", score);
            isRefreshFeedsRequestsent = true;
        }

    }


    /**
     * Marks only the current filter's response as not yet received, so isRequestResponded turns
     * false for it; other filters keep their flags.
     */
    public void setCurrentRequestFlag() {
        if (selectedFilterPosition == 0) {
            Cache.allQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 1) {
            Cache.answeredQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 2) {
            Cache.unansweredQuestionsFeedRequestResponse = false;
        }
        if (selectedFilterPosition == 3) {
            Cache.pinnedQuestionsFeedRequestResponse = false;
        }
    }

    /**
     * Passes the matching cache list to setFeedsList; any other position makes no call and leaves
     * feedsList as it was.
     */
    @Override
    protected void setFeedListByFilter(int filterPosition) {
        if (filterPosition == 0) {
            setFeedsList(FeedsCache.allQuestions);
        }
        if (filterPosition == 1) {
            setFeedsList(FeedsCache.answeredQuestions);
        }
        if (filterPosition == 2) {
            setFeedsList(FeedsCache.unansweredQuestions);
        }
        if (filterPosition == 3) {
            setFeedsList(FeedsCache.pinnedQuestions);
        }
    }

    /**
     * The swipe indicator spins under the same condition updateUI uses to send a first-page
     * request, and nothing happens before the layout exists.
     */
    @Override
    protected void setFeedsListState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(!isRequestResponded() && (!Cache.isFromPostNotification || getFeedListByFilter(selectedFilterPosition).isEmpty()));
        }
    }

}
