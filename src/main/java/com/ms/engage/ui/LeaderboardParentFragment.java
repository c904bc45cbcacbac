/*
 * Hosts the recognition leaderboard as an expandable list with a colleague group and a team group,
 * refreshed by swipe and by duration filters saved in shared preferences. Requests go out through
 * RequestUtility. Responses arrive in cacheModified, which turns each one into a message on the
 * parent RecognitionListView's handler. handleUI acts on those messages, storing the returned
 * lists in Cache and rebuilding the list adapter. The requestInFlight flag is set when a combined
 * or filter request is sent, and cleared by any success or by an error for request types 481, 482
 * or 483.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public  class LeaderboardParentFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Weak self reference, registered as the swipe refresh listener.
     */
    public WeakReference<LeaderboardParentFragment> _instance;
    private String errorMessage;
    /**
     * Last success "data" map; handleUI reads its own copy from the message instead.
     */
    HashMap responseData;
    /**
     * Duration filter positions, mirrored in preferences under LEADERBOARD_USER_SELECTED_POS and
     * LEADERBOARD_TEAM_SELECTED_POS.
     */
    public int selectedUserFilterPosition, selectedTeamFilterPosition;
    private SharedPreferences prefs;
    public static final String TAG = "LeaderboardParentFragment";
    protected RecognitionListView parentActivity;
    private ExpandableListView expandableListView;
    private List<String> groupTitles;
    private HashMap<String, List<LeaderboardItem>> childData;
    /**
     * Guards the combined request and both filter setters against sending a new request while one
     * is pending.
     */
    private boolean requestInFlight = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by the team filter so that the next 483 response scrolls the list toward the team group.
     */
    boolean scrollToTeam = false;
    /**
     * True from onCreateView until the first onResume sends, so a request goes out once per view
     * creation, not on every resume.
     */
    boolean viewReady = false;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        _instance = new WeakReference<>(this);

        View view = inflater.inflate(R.layout.leaderboard_activity_main, null,false);
        parentActivity = (RecognitionListView) getActivity();

        expandableListView=(ExpandableListView) view.findViewById(R.id.expandablelistview);

        prefs =  PulsePreferencesUtility.INSTANCE.get(getContext());
        // Restores the saved filters, defaulting to position 0 when none were stored.
        selectedUserFilterPosition =prefs.getInt("LEADERBOARD_USER_SELECTED_POS",0);
        selectedTeamFilterPosition = prefs.getInt("LEADERBOARD_TEAM_SELECTED_POS",0);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(_instance.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh,getActivity());
        viewReady = true;
        return view;
    }


    private void sendRequest(){
        // Equal filters need one type-0 request using the user position, e.g. user 1 and team 1;
        // unequal ones, e.g. user 0 and team 2, send type 1 with the user position now and type 2
        // with the team position 1500 ms later.
        if(selectedUserFilterPosition == selectedTeamFilterPosition) {
            if (!requestInFlight) {
                showProgress();
                RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 0, getActivity(), selectedUserFilterPosition, "");//sending user position duration for both the requests
                requestInFlight = true;
            }
        }else {
            // This split path neither checks nor sets requestInFlight and shows no progress
            // loader.
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 1, getActivity(), selectedUserFilterPosition, "");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 2, getActivity(), selectedTeamFilterPosition, "");
                }
            },1500);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Later resumes, with viewReady already cleared, return here without sending.
        if(getView()==null || !viewReady)
            return;
        // The host is read again before sending, because requests and progress go through it.
        parentActivity =  (RecognitionListView)getActivity();

            sendRequest();
        viewReady = false;
    }

    @Override
    public void onRefresh() {
        sendRequest();
    }
    /**
     * The position is saved with a synchronous commit even if a request is pending; in that case
     * no request goes out and the new filter applies on the next refresh.
     */
    public void setTeamDurationFilter(int position){
        selectedTeamFilterPosition = position;
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(getContext()).edit();
        editor.putInt("LEADERBOARD_TEAM_SELECTED_POS", position);
        editor.commit();
        if (!requestInFlight) {
            showProgress();
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 2, getActivity(),selectedTeamFilterPosition, "");
            // Consumed in handleUI after the type-483 response arrives.
            scrollToTeam = true;
            requestInFlight = true;
        }
    }
    /**
     * Same flow as the team filter, but sends type 1 with the user position and sets no scroll
     * flag.
     */
    public void setUserDurationFilter(int position){
        selectedUserFilterPosition = position;
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(getContext()).edit();
        editor.putInt("LEADERBOARD_USER_SELECTED_POS", position);
        editor.commit();
        if (!requestInFlight) {
            showProgress();
            RequestUtility.sendRecognitionLeaderBoardRequest(parentActivity, 1, getActivity(),selectedUserFilterPosition, "");
            requestInFlight = true;
        }
    }

    private void showProgress(){
        if(parentActivity!=null && parentActivity.headerBar!=null) {
            parentActivity.headerBar.showProgressLoaderInUI();
        }
    }

    /**
     * Returns the response unchanged when there is no host activity; otherwise an unhandled
     * response becomes a what=1 message, and a what=2 message is sent either way.
     */
    public MResponse cacheModified(MTransaction tr) {
            MResponse mResponse = tr.mResponse;
            HashMap<String, Object> response = mResponse.response;
            int requestType = tr.requestType;
            if (parentActivity == null) parentActivity = (RecognitionListView) getActivity();
            if(parentActivity == null)return mResponse;
            boolean isErr = mResponse.isError;

            if (mResponse.isHandled == false) {
                Message m = null;

                if (isErr) {
                    // The error text becomes the message object, and handleUI shows it as a toast
                    // only when it is not null.
                    errorMessage = mResponse.errorString;
                    // With code "1003" the text is dropped, so the message carries null and
                    // handleUI shows no toast.
                    if(mResponse.code!=null && mResponse.code.trim().length()>0 && mResponse.code.equalsIgnoreCase("1003") && mResponse.errorString!=null) {
                        // dont show the error message if the error code is 1003
                        errorMessage = null;
                    }
                    if(mResponse.code!=null && mResponse.code.trim().length()>0 && mResponse.code.equalsIgnoreCase("1003") && mResponse.errorString!=null) {
                        // dont show the error message if the error code is 1003
                        errorMessage = null;
                    }


                    // Only errors for these three types clear the in-flight flag and mark the
                    // response handled.
                    if (requestType == 481 || requestType == 482 || requestType == 483) {
                        requestInFlight = false;
                        mResponse.isHandled = true;
                    }
                    // Any unhandled error also resets these two Cache feed flags.
                    Cache.isWhatsNewRequestSent = false;
                    Cache.refreshFeedsRequestNotSent = true;

                   // Message layout: what=1, arg1 is the request type, arg2 is 4 for error or 3
                   // for success. handleUI acts on both.
                   m = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);//error
                } else {
                    // Also kept in a field; handleUI reads the data from the message's
                    // response object.
                    responseData = (HashMap) mResponse.response.get("data");
                    requestInFlight = false;
                        mResponse.isHandled = true;
                        // The whole response map is sent, and handleUI takes "data" out of it.
                        m = parentActivity.mHandler.obtainMessage(1, requestType, 3, response);//success
                }
                    parentActivity.mHandler.sendMessage(m);

            }

            // Sent after every response, handled or not; handleUI lists -135 among its consumed
            // codes, so it is not passed on to the parent.
            if(parentActivity!=null && parentActivity.mHandler!=null){
                Message m = parentActivity.mHandler.obtainMessage(2, -135, 2);
                parentActivity.mHandler.sendMessage(m);
            }
        return mResponse;
    }
    /**
     * Re-reads the saved value and overwrites the field, so the result matches preferences even
     * before onCreateView has run.
     */
    public int getSelectedTeamFilterPosition(){
        prefs =  PulsePreferencesUtility.INSTANCE.get(getContext());
        selectedTeamFilterPosition = prefs.getInt("LEADERBOARD_TEAM_SELECTED_POS",0);
        return selectedTeamFilterPosition;
    }
    public int getSelectedUserFilterPosition(){
        prefs =  PulsePreferencesUtility.INSTANCE.get(getContext());
        selectedUserFilterPosition =prefs.getInt("LEADERBOARD_USER_SELECTED_POS",0);
        return selectedUserFilterPosition;
    }

    /**
     * Every message stops the swipe refresh spinner first, whatever its kind.
     */
    public void handleUI(Message msg) {
        if(swipeRefresh!=null) {
            swipeRefresh.setRefreshing(false);
        }
        if(msg.what == 1) {
            int requestType = msg.arg1;
            // A what=1 message of any other request type is ignored.
            if (requestType == 481 || requestType == 482 || requestType == 483) {
           switch (msg.arg2) {
                case 3:
                    try {
                            HashMap responseData = (HashMap) ((HashMap) msg.obj).get("data");
                            if (responseData != null && getView() != null) {
                                // Both groups are rebuilt on each success: 481 replaces both
                                // lists, 482 only the user list and 483 only the team list, so the
                                // other group keeps whatever Cache already held.
                                groupTitles = new ArrayList<String>();
                                childData = new HashMap<String, List<LeaderboardItem>>();
                                if(msg.arg1 == 481){
                                    Cache.userLeaderBoardList = (ArrayList<LeaderboardItem>) responseData.get("user_info");
                                    Cache.teamLeaderBoardList = (ArrayList<LeaderboardItem>) responseData.get("team_info");
                                }else if(msg.arg1 == 482) {
                                    Cache.userLeaderBoardList = (ArrayList<LeaderboardItem>) responseData.get("user_info");
                                }else if(msg.arg1 == 483) {
                                Cache.teamLeaderBoardList = (ArrayList<LeaderboardItem>) responseData.get("team_info");
                                }
                                groupTitles.add(getContext().getString(R.string.str_leaderboard_colleague));
                                groupTitles.add(getContext().getString(R.string.str_leaderboard_team));

                                // Group keys are the localized titles, and each maps straight to
                                // the shared Cache list rather than a copy.
                                childData.put(groupTitles.get(0), Cache.userLeaderBoardList);// Header, Child data
                                childData.put(groupTitles.get(1), Cache.teamLeaderBoardList);

                                ExpandableLeaderBoardListAdapter adapterListView = new ExpandableLeaderBoardListAdapter(getContext(), groupTitles, childData, this, parentActivity);
                                expandableListView.setAdapter(adapterListView);
                                expandableListView.setGroupIndicator(null);
                                parentActivity.headerBar.hideProgressLoaderInUI();
                                // The scroll to flat position 2 is posted 100 ms later and runs
                                // only while scrollToTeam is still set.
                                if(msg.arg1 == 483){ // show team data if user has applied any filter for team leaderboard
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(scrollToTeam){
                                                expandableListView.smoothScrollToPositionFromTop(2, 0);
                                                scrollToTeam = false;
                                            }
                                        }
                                    }, 100);
                                }

                                if(groupTitles.isEmpty()){
                                    parentActivity.expandTabLayout();// showing tab as list is empty
                                }
                                // Listview Group click listener
                                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                                int groupPosition, long id) {
                                        return false;
                                    }
                                });
                            }

                        }catch (Exception e) {
                            // ignored
                        }
                        break;
                case 4:
                    // The error path hides the loader even when no toast is shown.
                    if (parentActivity != null && parentActivity.headerBar != null) {
                        parentActivity.headerBar.hideProgressLoaderInUI();
                    }
                    if (msg.obj != null && getContext() != null) {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        } else if (msg.what == 2) {
            // These listed codes are consumed here; any other what=2 message goes to the parent's
            // handleUIinParent.
            switch (msg.arg1) {
                case -167:
                case -168:
                case 403:
                case -130:
                case -132:
                case -134:
                case -203:
                case -133:
                case -131:
                case -129:
                case -135:
                    break;
                default:
                    if (parentActivity != null) {
                        parentActivity.handleUIinParent(msg);
                    }
            }
        }

    }


}
