/*
 * Shows a list of feeds in a swipe-to-refresh recycler and turns cache responses, push events and
 * taps into Messages posted on the parent activity's mHandler. handleUI decodes Messages of the
 * same shape: what 1 carries a request type in arg1, with arg2 3 for success or 4 for failure;
 * what 2 carries a UI action code in arg1; whatever it does not consume goes on to
 * handleUIinParent. The shared state is feedsList, selectedFeed and selectedPosition, which tap
 * handlers set before starting a request or a screen so the result can redraw just that row.
 * Subclasses supply updateUI and handleMarkAsReadRequest and may override the paging and refresh
 * hooks.
 */
package com.ms.engage.ui.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.DialogClickDispatcher2;
import com.ms.engage.ui.DialogClickListener;
import com.ms.engage.ui.DispatchClickListener7;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.BookmarkCategoryAdapter;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PollCommentsList;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Views, dialogs and the recycler adapter call back into this one object through its many listener
 * interfaces. onCreateView must run before buildFeedsList or handleUI touch views, because both
 * read mainLayout, feedRecyclerView and _instance, which it creates.
 */
@SuppressLint("InflateParams")
public abstract class BaseFeedsListFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener, IPushNotifier, IGotFeedsList, IGotColleagueDetailsNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {

    public static final int defaultFlag = 0;
    /**
     * Id of the feed the latest menu or row action targeted. captureFeedContext, the mark-as-read,
     * copy-link and pin taps, and openFeedDetails write it, and openDetailsView reads it when it
     * opens FeedDetailsView.
     */
    protected String feedID;
    /**
     * Weak self-reference handed to the adapter, the push service and Cache.feedsListner.
     * clearData clears it, after which buildFeedsList and the -129 action in handleUI do nothing
     * until onStart or onServiceStartCompleted create a new one.
     */
    public WeakReference<BaseFeedsListFragment> _instance;
    protected LinearLayout mainLayout;
    /**
     * Cached host activity, filled by onAttach, onCreateView and getParentActivity. Nearly every
     * path reads mHandler from it, so code that can run while detached checks it first.
     */
    protected BaseFeedListActivity parentActivity;
    /**
     * Cleared on a successful type-63 response whose extraInfo has from equal to 1. No value is
     * assigned to it in this class, so it has to be set before that branch runs.
     */
    public ArrayList<String> readFeedIDList;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected SwipeMenuRecyclerView feedRecyclerView;
    /**
     * isOlderFeedsRequested keeps at most one older-feeds request in flight: it is set just before
     * sending and cleared by gotFeedsList, by both branches of cacheModified, by onResume and by
     * teamChangeRefresh. isFooterRemoved records that the last page came back short, which hides
     * the load-more footer; refreshFeeds and teamChangeRefresh reset it.
     */
    protected boolean isOlderFeedsRequested,isFooterRemoved;
    /**
     * Rows being shown. The adapter holds the reference passed to its constructor or to
     * setFeedList, so setFeedsList refills this list in place. The paths in handleUI that assign a
     * new ArrayList leave the adapter on the old list until buildFeedsList calls setFeedList.
     */
    protected ArrayList<Feed> feedsList = new ArrayList<>();
    /**
     * Feed targeted by the current context menu, more-action dialog, mark-read, watch, delete,
     * hide or vote flow. Several helpers read it without a null check, so it has to be set before
     * they run.
     */
    private Feed selectedFeed;
    private String menuHeading;
    /**
     * Id of the view that opened the menu. onCreateContextMenu builds its main items only when
     * this is not -1 and menuHeading is set.
     */
    private long longClickedViewId;
    private Dialog moreActionDialog;
    private FeedsListRecyclerAdapter feedsAdapter;
    private String errorString;
    private Dialog rsvpDialog;
    private String watchCategory;
    private AlertDialog bookmarkDialog;
    /**
     * Links offered by the View Link action. onLongRecyclerItem fills it from the long-pressed
     * text, the more-action tap fills it from the view tag, and showLinkMenu and openSharedLink
     * read it.
     */
    private List<String> feedLinks = null;
    /**
     * Adapter position of the row to redraw once an action or a returned screen finishes; -1 means
     * none. buildFeedsList, onActivityResult and several actions consume it and set it back to -1.
     */
    private int selectedPosition = -1;
    /**
     * Set when a screen is opened from here or a result comes back. onActivityResult clears it on
     * the result-7 or filter-0 path, and subclasses may read it.
     */
    protected boolean isFromOnActivityResult = false;
    private RelativePopupWindow reactionPopup;
    private AppCompatDialog voteDialog;
    /**
     * Last pie-chart slice tapped. onNothingSelected reopens its comment list when the chart
     * clears the selection.
     */
    private PieEntry selectedPollEntry = null;
    /**
     * String form of Cache.selectedFilterTeam at the last refresh made by teamChangeRefresh.
     * Because it starts as an empty string, the first selection whose string form differs triggers
     * a refresh.
     */
    public String lastRefresh = "";

    /**
     * Intercepts view intents before the system sees them, so links tapped inside feed text can
     * open in-app screens instead of a browser.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean handled = false;
        // URLSpan clicks put the app's own package name in Browser.EXTRA_APPLICATION_ID, so only
        // links tapped inside this app's text reach the in-app link handler. Any other intent, or
        // a link the handler cannot open, goes to Fragment.startActivity.
        if (TextUtils.equals(intent.getAction(),Intent.ACTION_VIEW)) {
            String applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
            if( TextUtils.equals(parentActivity.getApplicationContext().getPackageName(), applicationId)) {
                // Linkify found so load the on-app landing page.
                handled = new LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText();
                if(handled) {
                    // isActivityPerformed is set on the activity whenever this class starts a
                    // screen; every launch further down does the same.
                    parentActivity.isActivityPerformed = true;
                }
            }
        }
        // if we could not find the on-app page to load, let Android handle
        if (!handled) {
            super.startActivity(intent);
        }
    }
 
    /**
     * Detaches the activity's feed-count listener and clears the weak self-reference. onDestroy
     * calls it last, after its own message is posted.
     */
    protected void clearData() {
        parentActivity.registerFeedCountListener(null);
        _instance.clear();
    }

    /**
     * No-op hook. markCurrentFeedAsRead schedules it one second later when filter 0 is selected.
     */
    protected void forceRefresh() {
    }

    /**
     * Hook with an empty default body that subclasses may fill.
     */
    public void callParentBuildFeedsList(boolean shouldRefresh) {
    }

    /**
     * Default answer is true; subclasses may override it.
     */
    protected boolean getFromNotificationFlag() {
        return true;
    }

    /**
     * Redraws the list. Subclasses define it, and handleUI and onActivityResult pass the flag
     * through unchanged.
     */
    abstract void updateUI(boolean val);

    /**
     * Resolves the activity lazily. It still returns null while the fragment is detached, which is
     * why callers test the result.
     */
    protected BaseFeedListActivity getParentActivity() {
        if (parentActivity == null) 
            parentActivity = (BaseFeedListActivity) getActivity();
        return parentActivity;
    }

    /**
     * Posts action -132, which handleUI turns into a full notifyDataSetChanged, so colleague data
     * that arrives later shows in rows already drawn. Nothing is posted before the adapter exists,
     * and any exception is printed and dropped.
     */
    @Override
    public void gotColleagueDetails() {
        try {
            if(feedsAdapter != null){
                Message msg = parentActivity.mHandler.obtainMessage(2,-132,-132);
                parentActivity.mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a feed list arrives. The paging flag is cleared so onLoadMore may ask again. The
     * caller's notifyUI becomes arg1 of a what-2 message with size in arg2, so that value chooses
     * the action branch in handleUI.
     */
    @Override
    public void gotFeedsList(int size,int notifyUI) {
        isOlderFeedsRequested = false;
        
        parentActivity = getParentActivity();
        if(parentActivity == null)
            return;
        
        ProgressDialogHandler.dismiss(parentActivity,"IMPLICIT_LOGGING");
        Message msg = parentActivity.mHandler.obtainMessage(2,notifyUI,size);
        parentActivity.mHandler.sendMessage(msg);
    }

    /**
     * Creates the adapter on first use, or after onDestroyView has dropped it, and otherwise
     * refreshes it. The fragment is passed to the adapter in five listener roles. Nothing happens
     * once the weak self-reference is gone.
     */
    protected void buildFeedsList(boolean isFromOlderFeeds) {
        Log.d("BaseFeedsListFragment", "buildFeedsList() - begin");
        if (_instance != null && _instance.get() != null) {
            Log.d("BaseFeedsListFragment", "buildFeedsList() - begin inside _instance");
            if (feedsAdapter == null) {
                feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler, _instance.get(), _instance.get(), _instance.get(), feedRecyclerView,_instance.get());
                // Decoration, layout manager, footer and empty view are wired only here, when the
                // adapter is new. The footer stays off once isFooterRemoved says the last page was
                // short.
                UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
                feedRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
                feedsAdapter.setIsSearchView(false);
                feedsAdapter.setFooter(!isFooterRemoved);
                feedRecyclerView.setAdapter(feedsAdapter);
                feedsAdapter.setChartValueSelectedListener(_instance.get());
                feedRecyclerView.setCacheManager(feedsAdapter);
                // getView() must be non-null, so this path needs the fragment's view to exist.
                // Tapping the empty view opens the team filter.
                feedRecyclerView.setEmptyView(getView().findViewById(R.id.empty_data_layout));
                feedRecyclerView.setEmptyViewListener(() -> openTeamFilterFromFragment(this));
            } else {
                // A remembered position means only that row changed, so only it is rebound and the
                // marker is consumed. Otherwise the whole list is handed over again, with the
                // footer shown unless the list is empty or the last page came back short.
                if (selectedPosition != -1) {
                    feedsAdapter.notifyItemChanged(selectedPosition);
                    Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
                    selectedPosition = -1;
                } else {
                    feedsAdapter.setFeedList(feedsList);
                    if (feedsList.size() == 0 || isFooterRemoved) {
                        feedsAdapter.setFooter(false);
                    } else {
                        feedsAdapter.setFooter(true);
                    }
                    feedsAdapter.setIsSearchView(false);
                    feedsAdapter.setIsLoading(false);
                    feedsAdapter.notifyDataSetChanged();
                }
                Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
            }
            // Both paths end by letting the activity open its team filter, showing the recycler
            // and hiding the large progress bar.
            parentActivity.openTeamFilter();
            feedRecyclerView.setVisibility(View.VISIBLE);
            feedRecyclerView.requestFocus();
            showProgressBar(false);
        }
        Log.d("BaseFeedsListFragment", "buildFeedsList() - end");
    }

    /**
     * Translates a processed push map into handler messages. Push types 1 to 5, 13 and 14 post
     * action -129 with the push type in arg2 and the feed id as a string. For example, push type 3
     * with feedId 77 makes handleUI sort the comments of feed "77" and then reload the list for
     * the current filter. Push type 8 posts -167 only when from equals felixId.
     */
    @Override
    public void gotPush(HashMap processedPush) {
        DebugLogger.logMap("gotPush - begin -", processedPush, "BaseFeedsListFragment");
        if (processedPush != null && processedPush.size() > 0 && processedPush.containsKey("pushType")) {
            // Any push that carries a pushType resets autoLoginCounter before dispatch.
            Engage.autoLoginCounter = 0;
            // pushType must be an Integer; the lookups below read the same key again.
            int pushType = ((Integer) processedPush.get("pushType"));
            switch (pushType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 13:
                case 14:
                {
                    if (processedPush.size() > 0) {
                        int pType = -1;
                        String feedId = null;
                        if (processedPush.get("pushType") != null)
                            pType = (Integer) processedPush.get("pushType");
                        // Concatenating with an empty string turns a numeric id into the String
                        // that handleUI casts obj to.
                        if (processedPush.get("feedId") != null)
                            feedId = "" + processedPush.get("feedId");
                        Message msg = parentActivity.mHandler.obtainMessage(2, -129, pType, feedId);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    // The activity's notification list is updated for every type in this group,
                    // even when the map holds only pushType.
                    parentActivity.updateNotificationList((pushType));
                    break;
                }
                case 8:
                {
                    if (processedPush.get("from") != null && ("" + processedPush.get("from")).equals(Engage.felixId)) {
                        Message msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
                        parentActivity.mHandler.sendMessage(msg);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        Log.d("BaseFeedsListFragment", "gotPush - end -");
    }

    /**
     * Main response callback. Type 10 returns at once with no message. Otherwise an unhandled
     * response goes to an error branch or a success branch by request type, and each branch builds
     * at most one what-1 message whose arg2 is 4 on failure and 3 on success, the values handleUI
     * tests. isHandled is set for the types consumed here, and the same response object is
     * returned. Each call that gets past the early returns and still has an activity also posts
     * -135, so the options menu is rebuilt.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d("BaseFeedsListFragment", "cacheModified() - BEGIN ");
        ProgressDialogHandler.dismiss(parentActivity, "3");
        MResponse mResponse = mTransaction.mResponse;
        HashMap<String, Object> mResponseMap = mResponse.response;
        int requestType = mTransaction.requestType;
        if(requestType == 10) return mResponse;
        Log.d("BaseFeedsListFragment", "cacheModified() - BEGIN "+ (mResponse.isHandled));
        if (parentActivity == null)
            parentActivity = (BaseFeedListActivity) getActivity();
        if (parentActivity == null)
            return mResponse;
        if (!(mResponse.isHandled)) {
            if (mResponse.isError) {
                errorString = mResponse.errorString;
                // Error code 1003 with an error text clears errorString. Messages built from it
                // then carry null, and handleUI, which toasts only String payloads, shows nothing.
                if (mResponse.code != null && mResponse.code.trim().length() > 0 && mResponse.code.equalsIgnoreCase("1003") && mResponse.errorString != null) {
                    errorString = null;
                }
                Message msg;
                switch (requestType) {
                    case 2:
                    case 43:
                    case 84:
                    case 174:
                    case 380:
                    case 118:
                    case 119:
                    case 302:
                    case 699:
                    case 700:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 61:
                    case 62:
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                    case 313: {
                        // When failed in load older request..
                        CacheLogger.log("cacheModified () Error case Request type === Constants.GET_MY_FEEDS ",
                                requestType,"BaseFeedsListFragment");
                        // The flag is cleared on failure, so handleOlderFeedsRequest, and so
                        // onLoadMore, can send another older-feeds request.
                        isOlderFeedsRequested = false;
                        // Only types 46 and 2 are flagged handled on failure; the other types in
                        // this group leave isHandled false.
                        if(requestType == 46 || requestType == 2){
                            mResponse.isHandled = true;
                        }
                        // Resetting these Cache flags lets a later refreshFeeds(false) send again,
                        // because refreshFeeds sends an unforced request only while
                        // refreshFeedsRequestNotSent is true.
                        Cache.isWhatsNewRequestSent = false;
                        Cache.refreshFeedsRequestNotSent = true;
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
                        break;
                    }
                    case 6:
                    case 88:
                    case 342: {
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
                        break;
                    }
                    case 41:
                    case 301: {
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
                        break;
                    }
                    case 107: {
                        // A what -1 message carries the text. handleUI itself ignores every what
                        // value other than 1 and 2.
                        Message msgnew = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorString);
                        parentActivity.mHandler.sendMessage(msgnew);
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4);
                        break;
                    }
                    case 124: {
                        msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorString);
                        break;
                    }
                    case 343: {
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, mResponseMap.get("error"));
                        break;
                    }
                    case 63: {
                        // Rebuilds the pos and feed pair that markCurrentFeedAsRead put in
                        // extraInfo, marking the feed unread again so handleUI can reinsert it.
                        // With pos 5 the feed goes back to index 5 of feedsList and of the
                        // adapter. A missing or non-Integer pos becomes 0.
                        HashMap<String, Object> feedMap = new HashMap<>();
                        if (mTransaction.extraInfo != null) {
                            Hashtable extraInfo = (Hashtable) mTransaction.extraInfo;
                            int pos = extraInfo.get("pos") != null && extraInfo.get("pos") instanceof Integer ? (Integer) extraInfo.get("pos") : 0;
                            Feed feed = (Feed) extraInfo.get("feed");
                            feed.isUnseen = true;
                            feedMap.put("pos", pos);
                            feedMap.put("feed", feed);
                        }
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 4, feedMap);
                        break;
                    }
                    case 367:
                    {
                        ProgressDialogHandler.dismiss(parentActivity,"3");
                        // An empty error text is replaced by the feed-unavailable string before it
                        // is posted.
                        if(errorString==null || errorString.length()<=0){
                            errorString=getString(R.string.feed_details_unavailable);
                        }
                        Message msgError = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorString);
                        parentActivity.mHandler.sendMessage(msgError);

                        // A FEED_FLAGGED status is passed on coded as success (arg2 3), so
                        // handleUI redraws. Any other status stops after the error text.
                        if(mResponse.response.get("status")!=null && mResponse.response.get("status").equals("FEED_FLAGGED")) {
                            msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        }else{
                            msg=null;
                        }
                        break;
                    }
                    case 7: {
                        // Marks the response handled and clears the updating flag on selectedFeed,
                        // such as the one confirmDeleteFeed sets before its request. No list
                        // message is sent.
                        mResponse.isHandled = true;
                        String id = String.valueOf(selectedFeed.feedId);
                        FeedsCache.getInstance().updateIsUpdatingFlag(id, false);
                        msg = null;
                        break;
                    }
                    case 129: {
                        // 129 is the type that sendVoteRequest queues, so after a failed vote the
                        // list is rebuilt from feedsList.
                        buildFeedsList(true);
                        msg = null;
                        break;
                    }
                    case 130: {
                        // 130 is the type that updateEventRsvp queues, with the feed id in
                        // param[3]. The list is rebuilt unless that feed's fromUserId equals
                        // felixId.
                        String[] param = mTransaction.requestParam;
                        Feed feed = FeedsCache.getInstance().getFeed(param[3]);
                        if(!Engage.felixId.equalsIgnoreCase(feed.fromUserId)) {
                            buildFeedsList(true);
                        }
                        msg = null;
                        break;
                    }
                    default:
                        msg = null;
                        break;
                }
                if (msg != null)
                    parentActivity.mHandler.sendMessage(msg);
                // Every unhandled failure also posts -134 with arg2 3, which makes handleUI
                // dismiss the login progress dialogs.
                msg = parentActivity.mHandler.obtainMessage(2, -134, 3);
                parentActivity.mHandler.sendMessage(msg);
            } else {
                Message msg;
                switch (requestType) {
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                    case 313:
                    case 2:
                    case 61:
                    case 699:
                    case 700:
                    case 47:
                    case 48: {
                        // Successful list loads record the time for this request type, clear the
                        // paging flag, update the footer state from the response and pass the
                        // whole response map on.
                        Utility.setLastUpdatedTimeForFeedRequest(requestType,System.currentTimeMillis());
                        isOlderFeedsRequested = false;
                        mResponse.isHandled = true;
                        setFooterText(mResponseMap);
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, mResponseMap);
                        break;
                    }
                    case 304:
                    case 306:
                    case 305:
                    case 43:
                    case 307:
                    {
                        // Same as the group above, but without recording the time and with the
                        // implicit-login dialog dismissed here.
                        isOlderFeedsRequested = false;
                        mResponse.isHandled = true;
                        getParentActivity();
                        ProgressDialogHandler.dismiss(parentActivity,"IMPLICIT_LOGGING");
                        setFooterText(mResponseMap);
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, mResponseMap);
                        break;
                    }
                    case 45:
                    case 308: {
                        // These also update the paging and footer state but send no payload.
                        isOlderFeedsRequested = false;
                        CacheLogger.log("requestType ",requestType,"BaseFeedsListFragment");
                        setFooterText(mResponseMap);
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        mResponse.isHandled = true;
                        break;
                    }
                    case 107: {
                        // A successful type-107 response opens the task linked from selectedFeed
                        // instead of posting a message.
                        Intent taskView = new Intent(parentActivity, AdvancedTaskDetails.class);
                        taskView.putExtra("feed_id", selectedFeed.id);
                        String taskUrl = selectedFeed.feedAdditionalInfoUrl;
                        // The task id is the text between the last "/" and the first "?" of
                        // feedAdditionalInfoUrl, or its end when there is no "?".
                        // ".../tasks/512?x=1" gives "512".
                        taskView.putExtra("task_id", "" + taskUrl.substring(taskUrl.lastIndexOf("/") + 1, taskUrl.indexOf("?") != -1 ? taskUrl.indexOf("?") : taskUrl.length()));
                        startActivity(taskView);
                        msg = null;
                        break;
                    }
                    case 7: {
                        mResponse.isHandled = true;
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        break;
                    }
                    case 88:
                    case 99: {
                        mResponse.isHandled = true;
                        // Passes the raw response map on. For type 88, handleUI reads success and
                        // message from it to show the hide-feed dialog.
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, mTransaction.mResponse.response);
                        break;
                    }
                    case 152: {
                        // Rebuilds the delegated task list. The vector is reset, each task map is
                        // cached and then looked up again in TaskCache.master by its id, and the
                        // whole batch is stored under this request type before delegatedDataParsed
                        // is set to 2.
                        TaskCache.initVector(TaskCache.delegatedTaskList);
                        HashMap<String, Object> dataMap = ((HashMap<String, Object>) mTransaction.mResponse.response.get("data"));
                        ArrayList<HashMap<String, Object>> all_task = (ArrayList<HashMap<String, Object>>) dataMap.get("task");
                        // The response holds task maps: each is built into an AdvancedTask first.
                        ArrayList<AdvancedTask> tasks = new ArrayList<>();
                        if (all_task != null)
                            for (HashMap<String, Object> taskMap : all_task) {
                                TaskCache.cacheAdvancedTask(taskMap);
                                tasks.add(TaskCache.master.get("" + taskMap.get("id")));
                            }
                        TaskCache.cacheAdvancedTasks(tasks,requestType,true);
                        TaskCache.delegatedDataParsed = 2;
                        msg = null;
                        break;
                    }
                    case 6:
                    case 342: {
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorString);
                        break;
                    }
                    case 63:
                    {
                        mResponse.isHandled = true;
                        // readFeedIDList is cleared only when extraInfo carries from equal to 1.
                        // markCurrentFeedAsRead sends from 9, so the requests it makes leave the
                        // list alone.
                        if(((Hashtable)mTransaction.extraInfo).get("from") != null && (Integer)((Hashtable)mTransaction.extraInfo).get("from") == 1){
                            readFeedIDList.clear();
                        }
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, mTransaction.extraInfo);
                        break;
                    }
                    case 343: {
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                        break;
                    }
                    case 367:
                    {
                        ProgressDialogHandler.dismiss(parentActivity,"3");
                        // The activity's result is set to 101, and the text under
                        // data.success.message becomes the payload that handleUI toasts when it is
                        // non-empty.
                        parentActivity.setResult(101);
                        String feedId = "";
                        HashMap<String, Object> dataMap = ((HashMap<String, Object>) mResponseMap.get("data"));
                        if (dataMap != null && dataMap.containsKey("success")) {
                            HashMap<String, Object> successMap = ((HashMap<String, Object>) dataMap.get("success"));
                            feedId = "" + successMap.get("message");
                        }
                        msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, feedId);
                        break;
                    }
                    default: {
                        msg = null;
                    }
                }

                if (msg != null)
                    parentActivity.mHandler.sendMessage(msg);
            }
        }

        // Runs for handled and unhandled responses alike, as long as the activity and its handler
        // exist.
        if(null != parentActivity && null != parentActivity.mHandler) {

            Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
            parentActivity.mHandler.sendMessage(msg);
        }
        Log.d("BaseFeedsListFragment", "cacheModified() - end");
        return mResponse;
    }

    /**
     * Decides whether more pages exist. With limit 20 in extraInfo, a FEED_LIST of 12 sets
     * isFooterRemoved true and one of 20 sets it false; with no data, the empty list counts as
     * short. Without extraInfo the flag is left as it was, and a limit that is not a number throws
     * NumberFormatException.
     */
    private void setFooterText(HashMap<String, Object> responseMap) {
        if (responseMap.get("extraInfo") != null) {
            Object limit = ((HashMap) responseMap.get("extraInfo")).get("limit");
            ArrayList emptyList = new ArrayList<>();
            Object data = responseMap.get("data");
            ArrayList feedList = data != null ? (ArrayList) ((HashMap) data).get("FEED_LIST") : emptyList;
            isFooterRemoved = limit != null && !("" + limit).isEmpty() && feedList.size() < Integer.parseInt("" + limit);
        }
    }

    /**
     * Only request code 13, used by the detail, edit, comment and reaction screens opened here, is
     * handled. Result 100 closes the activity with RESULT_OK. With a remembered row and an
     * adapter, the row is redrawn, except on result 7 or filter 0 and in unread or recommended
     * fragments, which take their own paths. Without them, the list is reloaded from the cache for
     * the current filter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("BaseFeedsListFragment", "onActivityResult -resultCode"+resultCode+"requestCode"+requestCode);
        isFromOnActivityResult = true;
        if (requestCode == 13) {
            parentActivity = getParentActivity();
            if(parentActivity == null)
                return;

            if(resultCode == 100) {
                parentActivity.setResult(Activity.RESULT_OK);
                parentActivity.finish();
            } else if (selectedPosition != -1 && feedsAdapter != null) {
                // Result 7 or filter 0 redraws nothing here. Result 7 shows the team filter view
                // and, when team filtering is enabled, updates it and tries a team-change refresh
                // once no team is selected.
                if (resultCode == 7 || parentActivity.selectedFilterPosition == 0) {
                    isFromOnActivityResult = false;
                    if (resultCode == 7) {
                        parentActivity.setTeamFilterView(true);
                        if(Engage.isFeedTeamFilterEnable) {
                            parentActivity.updateTeamFilter();
                            if (Cache.selectedFilterTeam.isEmpty())
                                teamChangeRefresh();
                        }

                    }
                } else if (((this instanceof UnreadFeedListFragment ) || (this instanceof RecommendedFeedListFragment ) ) ){
                    selectedPosition = -1;
                    updateUI(false);
                    //make call for unread as well
                    if (Cache.feedUnreadCount != 0 && (feedsList.isEmpty())){
                        showProgressBar(true);
                        handleOlderFeedsRequest();
                    }
                    else {
                        showProgressBar(false);
                    }
                }else{
                    notifyPosition(selectedPosition);
                }
                selectedPosition = -1;
            }else{
                setFeedListByFilter(parentActivity.selectedFilterPosition);
                updateUI(false);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFeedListActivity)
            parentActivity = (BaseFeedListActivity) context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Builds the long-press menu for a posted feed (positive id) that is not being updated;
     * captureFeedContext copies that updating state to the activity just before. Item ids match
     * the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d("BaseFeedsListFragment", "onCreateContextMenu() - begin");
        if (selectedFeed != null && Integer.parseInt(selectedFeed.id) > 0 && !parentActivity.isFeedUpdating) {
            if (longClickedViewId != -1 && menuHeading != null) {
                menu.setHeaderTitle(menuHeading);
                // The comment entry is left out for an empty category, for categories O, QZ, SU
                // and BL, and for LST feeds. Its label is Join for subcategory H, Answer for
                // category Q and Comment otherwise.
                if (selectedFeed.category!=null && !selectedFeed.category.trim().isEmpty() && !selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O"))
                    if(!selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU") && !selectedFeed.category.equalsIgnoreCase("BL"))
                        menu.add(0, 1, 0, selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H")?getString(R.string.str_join) :(selectedFeed.category.equalsIgnoreCase("Q"))?getString(R.string.str_answer_like):getString(R.string.str_comment_like));
                if (feedLinks != null && feedLinks.size() > 0)
                    menu.add(0, 2, 1, getString(R.string.str_view_link));

                if(Utility.canDeleteFeed(selectedFeed)) {
                    menu.add(0, 4, 2, getString(R.string.str_delete));
                }
                if(Utility.canHideFeed(selectedFeed)){
                    menu.add(0, 15, 2, getString(R.string.str_hide_feed));
                }
                if (Utility.shouldAddAsTask(selectedFeed)) {
                    menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
                }
                if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0) {
                    menu.add(0, 6, 4, getString(R.string.str_get_link));
                }
                if (selectedFeed.isWatched) {
                    menu.add(0, 7, 5, parentActivity.useDmUnwatchLabel ? R.string.str_dm_unwatch_it : R.string.str_watch);
                } else {
                    menu.add(0, 7, 5, getString(R.string.str_watch));
                }
                // Item 10's label follows the category. onContextItemSelected compares that label
                // with the idea and campaign strings to choose the screen, so the two places must
                // keep using the same resources.
                if(selectedFeed.category != null) {
                    String text="";
                    if (selectedFeed.category.equals("W"))
                        text=getString(R.string.view_wiki);
                    if (selectedFeed.category.equals("P"))
                        text=getString(R.string.view_post);
                    if (selectedFeed.category.equals("G"))
                        text=(getString(R.string.view_blog));
                    if (selectedFeed.category.equals("I"))
                        text=(getString(R.string.view_idea));
                    if (selectedFeed.category.equals("S"))
                        text=(getString(R.string.view_idea_camp));
                    if (selectedFeed.category.equals("C"))
                        text=(getString(R.string.view_page));
                    if (text.length() != 0)
                        menu.add(0, 10, 10, text);
                    if (selectedFeed.category.equals("T"))
                        menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view),TaskCache.taskNameSingular));
                }
                if (Utility.canAddAsFlagFeed(selectedFeed,parentActivity)) {
                    menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
                }

            }
            // Mark as read sits outside the heading check, so it appears whenever the feed is
            // unread.
            if(selectedFeed.isUnseen) {
                menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
            }
        }
        Log.d("BaseFeedsListFragment", "onCreateContextMenu() - end");
    }

    /**
     * Asks for confirmation first. The OK button goes through DialogClickDispatcher2 with code 4,
     * and the negative button through the shared dismiss listener, so nothing is sent until the
     * user confirms.
     */
    private void handleDeleteFeed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity,R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(R.string.str_delete);
        dialogBuilder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogClickDispatcher2(this, 4));
        dialogBuilder.setNegativeButton(getString(android.R.string.no), DismissFeedDialogListener.INSTANCE);
        dialogBuilder.setCancelable(true);
        AlertDialog alDialog = dialogBuilder.create();
        alDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alDialog.setCanceledOnTouchOutside(true);
        UiUtility.showThemeAlertDialog(alDialog, requireContext(), getString(R.string.str_delete));
    }

    /**
     * Posts action -128 with obj 0, which handleUI turns into a smooth scroll to the top while
     * ignoring any failure. Then the listener and the self-reference are cleared.
     */
    @Override
    public void onDestroy() {
        Log.d("BaseFeedsListFragment", "onDestroy() - begin" + this);
        if (getParentActivity() != null) {
            Message msg = parentActivity.mHandler.obtainMessage(2, -128, -128, 0);
            parentActivity.mHandler.sendMessage(msg);
        }
        clearData();
        super.onDestroy();
        Log.d("BaseFeedsListFragment", "onDestroy() - " + Runtime.getRuntime().freeMemory());
    }

    /**
     * Dropping the adapter makes the next buildFeedsList create a new one bound to the new
     * recycler view.
     */
    @Override
    public void onDestroyView() {
        Log.d("BaseFeedsListFragment", "onDestroyView() - begin" + this);
        super.onDestroyView();
        feedsAdapter = null;
    }
    
    /**
     * Converts a stale-data notice into a handler message. The listed types, and 343, become
     * success-coded what-1 messages (arg2 3). 403 becomes action 403, which releases playing
     * videos and redraws. 103 only resets AdvancedTaskDetails.isChanged, and any other type posts
     * nothing.
     */
    public void UIStale(int request_type) {
        CacheLogger.log("UIStale: ",request_type,"BaseFeedsListFragment");
        parentActivity = getParentActivity();
        if (parentActivity == null) {
            return;
        }
        Message msg;
        switch (request_type) {
            case 200:
            case 203:
            case 8:
            case 202:
            case 201:
            case 209:
            case 221:
            case 68:
            case 473:
            case 514:
            case 60:
            case 216:
            case 44:
            case 9:
            case 129:
            case 331:
            case 332:
            case 323:
            case 135: {
                if (getParentActivity() == null)
                    return;
                parentActivity = getParentActivity();
                msg = parentActivity.mHandler.obtainMessage(1, request_type, 3);
                break;
            }
            case 103:{
                AdvancedTaskDetails.isChanged = false;
                return;
            }
            case 403: {
                msg = parentActivity.mHandler.obtainMessage(2,403,403);
                break;
            }
            case 343: {
                msg = parentActivity.mHandler.obtainMessage(1, request_type, 3);
                break;
            }
            default: {
                return;
            }
        }
        parentActivity.mHandler.sendMessage(msg);
    }
    
    /**
     * Decodes the Messages built above. For what 1, arg1 is the request type, arg2 is 3 for
     * success or 4 for failure, and obj is a type-specific payload; each recognised type returns,
     * and unrecognised ones fall through to the activity. For what 2, arg1 is an action code; most
     * actions return, but -168, -132 without an adapter, and unknown codes reach handleUIinParent.
     * Any other what value is dropped.
     */
    public void handleUI(Message mMsg) {
        if (mMsg.what == 1) {
            int requestType = mMsg.arg1;
            // List requests. A failure clears the loaders and toasts a text payload; a success
            // redraws through updateUI, with extras for some types.
            if (requestType == 46 || requestType == 2 || requestType == 50 || requestType == 48 || requestType == 47
                    || requestType == 61 || requestType == 62 || requestType == 43 || requestType == 174
                    || requestType == 45 || requestType == 8 || requestType == 304 || requestType == 305
                    || requestType == 699 || requestType == 700 || requestType == 306 || requestType == 307
                    || requestType == 308 || requestType == 309 || requestType == 310 || requestType == 311
                    || requestType == 312 || requestType == 313 || requestType == 9 || requestType == 129
                    || requestType == 323 || requestType == 84 || requestType == 380) {
                if (mMsg.arg2 == 4) {
                    if (getParentActivity() != null && parentActivity.headerBar != null) {
                        parentActivity.headerBar.hideProgressLoaderInUI();
                    }
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                    // Only String payloads are toasted, so the null sent for error code 1003 shows
                    // nothing.
                    if (mMsg.obj instanceof String) {
                        String msg = (String) mMsg.obj;
                        if (msg.trim().length() > 0 && getParentActivity() != null)
                            MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT);
                    }
                    // Type 84 also redraws after a failure.
                    if (requestType == 84) {
                        updateUI(true);
                    }
                    return;
                }
                if (mMsg.arg2 == 3) {
                    if (getParentActivity() != null && parentActivity.headerBar != null) {
                        parentActivity.headerBar.hideProgressLoaderInUI();
                        parentActivity.updateCounts();
                    }
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);

                    // Type 46 also closes both login progress dialogs.
                    if (requestType == 46) {
                        if (getParentActivity() != null) {
                            ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
                            ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                        }
                        updateUI(true);
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    } else if (requestType == 45 || requestType == 308 || requestType == 304 || requestType == 305
                            || requestType == 306 || requestType == 307 || requestType == 2 || requestType == 43
                            || requestType == 61 || requestType == 699 || requestType == 700 || requestType == 380) {
                        updateUI(true);
                        if (requestType == 380) {
                            // After type 380, a recommended fragment in Unread mode replaces its
                            // list with an empty one and redraws again; then the counts are
                            // refreshed.
                            if (this instanceof RecommendedFeedListFragment && ((RecommendedFeedListFragment) this).getFilterMode() == RecommendedFeedListFragment.FilterType.Unread) {
                                feedsList = new ArrayList<>();
                                updateUI(true);
                            }
                            if (parentActivity != null)
                                parentActivity.updateCounts();
                        }
                    } else if (requestType == 8 || requestType == 323) {
                        updateUI(true);
                    } else if (requestType == 48 || requestType == 47 || requestType == 174 || requestType == 50
                            || requestType == 309 || requestType == 310 || requestType == 311 || requestType == 312
                            || requestType == 313) {
                        if (getParentActivity() != null && parentActivity.headerBar != null) {
                            parentActivity.headerBar.hideProgressLoaderInUI();
                        }
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setRefreshing(false);
                        updateUI(true);
                    }
                    // Inline media is cleaned up after every successful list response in this
                    // group.
                    UiUtility.cleanUpMediaInline();
                }
                return;
            }
            // The list is reloaded from the cache for the current filter before arg2 is looked at.
            // A failure redraws, and a success toasts a non-blank text payload.
            if (requestType == 6 || requestType == 342) {
                if (getParentActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                if (mMsg.arg2 == 4) {
                    updateUI(false);
                } else if (mMsg.arg2 == 3) {
                    String msg = (String) mMsg.obj;
                    if (msg != null && msg.trim().length() > 0 && getParentActivity() != null) {
                        MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT);
                    }
                }
                return;
            }
            if (requestType == 44) {
                // Any result other than failure drops the remembered row before the redraw.
                if (mMsg.arg2 != 4)
                    selectedPosition = -1;
                updateUI(false);
                return;
            }
            if (requestType == 7 || requestType == 367) {
                // Only success is acted on. For 367 the payload is the message text from the
                // success branch of cacheModified.
                if (mMsg.arg2 != 3)
                    return;
                if(mMsg.obj != null && !("" + mMsg.obj).isEmpty())
                    MAToast.makeText(parentActivity, "" + mMsg.obj, Toast.LENGTH_SHORT);
                updateUI(false);
                return;
            }
            if (requestType == 88) {
                // The updating flag of selectedFeed is cleared whatever the outcome. On success
                // with success true and a message, the hide-feed dialog is shown with a
                // FragmentDialogClickListener using code 0.
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId),false);
                if (mMsg.arg2 == 3 && mMsg.obj != null) {
                    ProgressDialogHandler.dismiss(parentActivity,"3");
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) mMsg.obj;
                    if (responseMap.containsKey("success") && responseMap.containsKey("message") && (Boolean) responseMap.get("success")) {
                        FragmentDialogClickListener clickListener = new FragmentDialogClickListener(this, 0);
                        UiUtility.showHideFeedDialog(parentActivity, clickListener,(String) responseMap.get("message"),selectedFeed.feedId,"3");
                    }
                }
                return;
            }
            if (requestType == 99) {
                if (mMsg.arg2 == 3 && mMsg.obj != null) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                }
                return;
            }
            // Push and stale-data types. A failure expects obj to be a HashMap, toasts its
            // errString and rebuilds the list, except in recommended fragments. A success redraws
            // when the list has rows or filter 0 is active and the network is up; an empty list
            // under another filter shows the progress bar instead.
            if (requestType == 200 || requestType == 203 || requestType == 202 || requestType == 201
                    || requestType == 209 || requestType == 221 || requestType == 68 || requestType == 473
                    || requestType == 514 || requestType == 60 || requestType == 216 || requestType == 42
                    || requestType == 331 || requestType == 332) {
                if (mMsg.arg2 != 3) {
                    if (mMsg.arg2 == 4) {
                        String msg = (String) ((HashMap) mMsg.obj).get("errString");
                        if (msg != null && msg.trim().length() > 0 && getParentActivity() != null) {
                            MAToast.makeText(parentActivity, msg, Toast.LENGTH_SHORT);
                        }
                        if (!(this instanceof RecommendedFeedListFragment)) {
                            buildFeedsList(false);
                        }
                    }
                    return;
                }
                if (getParentActivity() != null && parentActivity.headerBar != null) {
                    parentActivity.headerBar.hideProgressLoaderInUI();
                }
                if (!feedsList.isEmpty() || parentActivity.selectedFilterPosition == 0) {
                    if (getParentActivity() == null || !Utility.isNetworkAvailable(parentActivity))
                        return;
                    updateUI(true);
                    return;
                }
                if (mainLayout == null || this instanceof RecommendedFeedListFragment)
                    return;
                mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                showProgressBar(true);
                return;
            }
            if (requestType == 63) {
                // Failure payload from cacheModified. The feed is reinserted at pos in both
                // feedsList and the adapter, which must exist.
                if (mMsg.arg2 == 4) {
                    if (getParentActivity() != null && parentActivity.headerBar != null) {
                        parentActivity.headerBar.hideProgressLoaderInUI();
                    }
                    if (mMsg.obj != null) {
                        HashMap<String, Object> hMap = (HashMap<String, Object>) mMsg.obj;
                        int pos = (Integer) hMap.get("pos");
                        Feed feed = (Feed) hMap.get("feed");
                        feedsList.add(pos, feed);
                        feedsAdapter.addFeedAt(pos, feed);
                    }
                    return;
                }
                if (mMsg.arg2 != 3 || parentActivity == null)
                    return;
                parentActivity.updateCounts();
                // No unread feeds are left. In recommended view, only a recommended fragment in
                // Unread mode clears and redraws. Otherwise a non-zero fromFilter stops fragments
                // that are not unread lists; the list is cleared and the counts are read again,
                // and if unread feeds appeared in the meantime, an older-feeds request is sent
                // instead of a redraw.
                if (Cache.feedUnreadCount == 0) {
                    int flag = 0;
                    if(((Hashtable)mMsg.obj).get("fromFilter")!=null){
                        flag = (Integer) ((Hashtable)mMsg.obj).get("fromFilter");
                    }
                    if(ConfigurationCache.isFeedRecommendedView){
                        parentActivity.headerBar.hideProgressLoaderInUI();
                        if(!(this instanceof RecommendedFeedListFragment) || (((RecommendedFeedListFragment) this).getFilterMode() != RecommendedFeedListFragment.FilterType.Unread))
                            return;
                        feedsList = new ArrayList<>();
                    }else{
                        if ((flag != 0 && !(this instanceof UnreadFeedListFragment)) || getParentActivity() == null)
                            return;
                        if (parentActivity.headerBar == null)
                            return;
                        parentActivity.headerBar.hideProgressLoaderInUI();
                        feedsList.clear();
                        parentActivity.updateCounts();
                        if (Cache.feedUnreadCount != 0) {
                            if (flag != 0 && !(this instanceof UnreadFeedListFragment))
                                return;
                            handleOlderFeedsRequest();
                            return;
                        }
                    }
                    updateUI(true);
                    return;
                }
                // Unread feeds remain. An empty list makes the matching fragment clear itself and
                // force a refresh, three or more rows are left alone, and one or two rows are
                // redrawn. For example, two rows get notifyDataSetChanged and five rows get
                // nothing.
                if (feedsList.isEmpty() || feedsList.size() >= 3) {
                    if (feedsList.isEmpty() && Cache.feedUnreadCount != 0) {
                        if(ConfigurationCache.isFeedRecommendedView){
                            parentActivity.headerBar.hideProgressLoaderInUI();
                            if(!(this instanceof RecommendedFeedListFragment) || (((RecommendedFeedListFragment) this).getFilterMode() != RecommendedFeedListFragment.FilterType.Unread))
                                return;
                            feedsList = new ArrayList<>();
                        } else {
                            if (!(this instanceof UnreadFeedListFragment) || getParentActivity() == null)
                                return;
                            if (parentActivity.headerBar == null)
                                return;
                            parentActivity.headerBar.hideProgressLoaderInUI();
                            feedsList.clear();
                            parentActivity.updateCounts();
                        }
                        refreshFeeds(true);
                    }
                    return;
                }
                if (feedsAdapter == null)
                    return;
                feedsAdapter.notifyDataSetChanged();
                return;
            }
            if (requestType == 135) {
                if (getParentActivity() == null)
                    return;
                // Landing page D passes true to updateMenuDrawer and any other value passes false;
                // action -167 does the same.
                if (parentActivity.landingPage.equalsIgnoreCase("D")) {
                    parentActivity.updateMenuDrawer(true);
                } else {
                    parentActivity.updateMenuDrawer(false);
                }
                return;
            }
            if (requestType == 343) {
                // The failure message is toasted unless the status is POST_ALREADY_ACKNOWLEDGED.
                // Either way the loader is hidden and the list redrawn.
                if (mMsg.arg2 == 4 && mMsg.obj != null) {
                    HashMap<String, Object> responseMap = (HashMap<String, Object>) mMsg.obj;
                    String message = (String) responseMap.get("message");
                    String status = (String) responseMap.get("status");
                    if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && message != null && !message.isEmpty()) {
                        MAToast.makeText(_instance.get().parentActivity, message, Toast.LENGTH_SHORT);
                    }
                }
                if (parentActivity.headerBar != null && getParentActivity().headerBar != null) {
                    parentActivity.headerBar.hideProgressLoaderInUI();
                }
                updateUI(true);
                return;
            }
            // Unrecognised request types reach handleUIinParent only while the activity is
            // available.
            if (getParentActivity() == null)
                return;
        } else if (mMsg.what == 2) {
            int action = mMsg.arg1;
            // This branch does not return, so -168 also reaches handleUIinParent after the list is
            // redrawn.
            if (action == -168) {
                if (getParentActivity() == null || parentActivity.headerBar == null)
                    return;
                parentActivity.headerBar.hideProgressLoaderInUI();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                updateUI(true);
            } else if (action == -128) {
                try {
                    // obj holds the target position; onDestroy sends 0. Any exception, such as a
                    // missing recycler, is ignored.
                    feedRecyclerView.smoothScrollToPosition((Integer) mMsg.obj);
                } catch (Exception e) {
                }
                return;
            } else if (action == -129) {
                if (_instance == null || _instance.get() == null)
                    return;
                // arg2 holds the push type from gotPush. Type 3 with a feed id sorts that feed's
                // comments before the list is reloaded for the current filter.
                if (mMsg.arg2 == 3 && mMsg.obj != null) {
                    String requestedFeedId = (String) mMsg.obj;
                    Feed feed = FeedsCache.getInstance().getFeed(requestedFeedId);
                    if (feed != null) {
                        Cache.sortFeedComments(feed.comments);
                    }
                }
                if(getParentActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                updateUI(true);
                return;
            } else if (action == -130) {
                // Posted by refreshFeeds before each request. While the reload button shows, an
                // empty list gets the large progress bar and a non-empty one gets the swipe
                // spinner. Otherwise a non-empty list gets the spinner, and an empty one hides the
                // recycler and shows the progress bar unless the empty-data view is visible.
                if (mSwipeRefreshLayout == null || feedRecyclerView == null)
                    return;
                if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null
                        && mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
                    if (feedsList.isEmpty()) {
                        showProgressBar(true);
                        return;
                    }
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(true);
                    return;
                }
                if (feedsList != null && !feedsList.isEmpty()) {
                    feedRecyclerView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(true);
                    return;
                }
                feedRecyclerView.setVisibility(View.GONE);
                if (mainLayout == null)
                    return;
                View emptyView = mainLayout.findViewById(R.id.empty_data_layout);
                showProgressBar(!(emptyView != null && emptyView.getVisibility() == View.VISIBLE));
                return;
            } else if (action == -131) {
                // Shows the no-more-feeds toast and removes the footer, but only when the
                // empty-data view exists and is hidden.
                if (mainLayout == null)
                    return;
                View emptyView = mainLayout.findViewById(R.id.empty_data_layout);
                if (emptyView == null || emptyView.getVisibility() == View.VISIBLE)
                    return;
                if (getParentActivity() != null)
                    MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                if (feedsAdapter == null)
                    return;
                feedsAdapter.setFooter(false);
                feedsAdapter.notifyDataSetChanged();
                return;
            } else if (action == -132 && feedsAdapter != null) {
                feedsAdapter.notifyDataSetChanged();
                return;
            } else if (action == -133) {
                // Refreshes the header's what's-new badge from the cached unread counts, then the
                // bottom menu.
                if (getParentActivity() == null)
                    return;
                if (parentActivity.headerBar != null)
                    parentActivity.headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                if (getParentActivity().bottomMenuAdapter == null)
                    return;
                getParentActivity().bottomMenuAdapter.notifyDataSetChanged();
                return;
            } else if (action == -134) {
                // arg2 3, sent after each unhandled failure in cacheModified, closes the login
                // progress dialogs. Exceptions are printed and dropped.
                if (mMsg.arg2 == 3) {
                    try {
                        if (getParentActivity() != null) {
                            ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                            ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
                            ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (action == -135) {
                // Rebuilds the options menu. cacheModified sends this with arg2 2 near the end of
                // each call.
                if (mMsg.arg2 == 2 && getParentActivity() != null)
                    GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                return;
            } else if (action == -203) {
                if (feedsAdapter != null)
                    feedsAdapter.notifyDataSetChanged();
                return;
            } else if (action == -167) {
                if (getParentActivity() == null)
                    return;
                if (parentActivity.landingPage.equalsIgnoreCase("D")) {
                    parentActivity.updateMenuDrawer(true);
                } else {
                    parentActivity.updateMenuDrawer(false);
                }
                return;
            } else if (action == 403) {
                if (getParentActivity() == null || feedsAdapter == null)
                    return;
                releaseVideoPlayers();
                feedsAdapter.notifyDataSetChanged();
                return;
            } else if (getParentActivity() == null) {
                return;
            }
        } else {
            return;
        }
        parentActivity.handleUIinParent(mMsg);
    }
    
    /**
     * Redraws one row, or every row when pos is -1. Nothing happens before the adapter exists.
     */
    private void notifyPosition(int pos) {
        if(feedsAdapter!=null){
            if(pos!=-1)
                feedsAdapter.notifyItemChanged(pos);
            else
                feedsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes taps by view id. Row views carry the Feed in their plain tag and the adapter position
     * in a tag keyed by their own id. That position is copied into selectedPosition so the row is
     * redrawn when the opened screen returns with code 13. Ids not matched here go to the
     * activity's onClick.
     */
    @Override
    public void onClick(View view) {
        
        Log.d("BaseFeedsListFragment", "onClick() - begin " + view.getId());
        if (view.getId() == R.id.exit_yes_btn_id) {
            // If the stored self_presence is not Offline, colleagues are marked offline, Offline
            // is stored, the push listener is stopped and the push id tables are emptied before
            // the app exits. Otherwise the app exits directly.
            SharedPreferences sp = PulsePreferencesUtility.INSTANCE.get(parentActivity);
        
            String st = sp.getString("self_presence", "Offline");
            if (!st.equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
                editor.apply();
                if(Engage.myUser != null) {
                    Engage.myUser.presence = 2;
                    Engage.myUser.presenceStr = "Offline";
                    PushService service = PushService.getPushService();
                    if(service != null) {
                        service.stopPushListener();
                    }
                }
                FeedsCache.pushFeedsIdTable.clear();
                Cache.pushMsgIdTable.clear();
                Cache.pushAckMsgIdTable.clear();
            }
            parentActivity.exitApp();
            parentActivity.isActivityPerformed = true;
        } else if (view.getId() == R.id.exit_no_btn_id) {
            parentActivity.onClick(view);
        } else if (view.getId() == R.id.remain_online_btn_id) {
            parentActivity.exitApp();
        } else if (view.getId() == R.id.skip_checkbox) {
            parentActivity.onClick(view);
        } else if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
            if (parentActivity.mMenuDrawer != null)
                parentActivity.mMenuDrawer.toggleMenu();
        } else if (view.getId() == R.id.comment_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if (view.getTag(R.id.comment_layout) != null){
                    selectedPosition = (Integer) view.getTag(R.id.comment_layout);
                }
                Intent intent = new Intent(parentActivity, FeedDetailsView.class);
                intent.putExtra("feedId", feed.id);
                intent.putExtra("forCommentEntry", true);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 13);
            }
        }
        else if (view.getId() == R.id.view_all) {
                // View all clears the team selection, redraws the team filter list and asks the
                // activity for filter action 1.
                parentActivity.isViewAllSelected = true;
                Cache.selectedFilterTeam.clear();
                if(parentActivity.teamFilterAdapter !=null)
                    parentActivity.teamFilterAdapter.notifyDataSetChanged();
                parentActivity.handleListFilterActions(1);
        } else if (view.getId() == R.id.like_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                int position = view.getTag(R.id.like_layout) != null ? (Integer) view.getTag(R.id.like_layout) : -1;
                selectedPosition = position;
                // intCategory 6 opens details with comments focused. Category 3 sends an ALL like
                // and sets isLiked locally. Other categories except 4 that are not acked toggle a
                // Like through handleLikeReaction with a synthetic view, sending undo when already
                // liked. Category 4 or acked feeds are marked read when unseen and liked when not
                // yet liked.
                if (feed.intCategory == 6) {
                    openFeedDetails(feed, true);
                } else if (feed.intCategory == 3) {
                    String reactionType = "ALL";
                    likeFeed(feed,reactionType);
                    feed.isLiked = true;
                    notifyPosition(selectedPosition);
                    
                }
                else if (feed.intCategory != 4 && !feed.isAcked) {
                    View viewRetry = new View(parentActivity);
                    Feed feedModel = (Feed) view.getTag();
                    HashMap<String,Object> responseMap = new HashMap<>();
                    responseMap.put("feed",feedModel);
                    responseMap.put("type",feed.isLiked ? "undo":"do");
                    viewRetry.setTag(responseMap);
                    handleLikeReaction(viewRetry);
                    
                } else {
                    if(feed.isUnseen) {
                        selectedFeed = feed;
                        markCurrentFeedAsRead(position);
                    }
                    if(!feed.isLiked) {
                        String reactionType = "ALL";
                        likeFeed(feed,reactionType);
                    }
                }
            }
        } else if (view.getId() == R.id.old_feeds_list_layout_id) {

            Log.d("BaseFeedsListFragment", "old feeds request");
            if(feedsList != null) {
                // Older feeds are paged by count: with 35 rows, the request uses offset 35 and the
                // updatedAt of row 34. From 400 rows on, the web site built from domain and url
                // opens in a browser instead.
                int size = feedsList.size();
                size = (size > 0 ) ? size :0;
                if (size < 400) {
                    if (!isOlderFeedsRequested) {
                        isOlderFeedsRequested = true;
                        sendOldFeedsRequest(size,size != 0 ? feedsList.get(size -1).updatedAt:"");
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url));
                    parentActivity.isActivityPerformed = true;
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.click_to_reload) {
            // Reload forces a refresh even while another refresh is marked outstanding.
            if (Utility.isNetworkAvailable(parentActivity)) {
                refreshFeeds(true);
            } else {
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        } else if (view.getId() == R.id.edit_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if (view.getTag(R.id.edit_layout) != null)
                    selectedPosition = (Integer) view.getTag(R.id.edit_layout);
                
                Intent changeScreen = new Intent(parentActivity, ShareScreen.class);
                // ShareScreen opens with shareValue 217 and the feed text, using code 13 so the
                // row is redrawn on return.
                changeScreen.putExtra("shareValue", 217);
                changeScreen.putExtra("feedId", feed.id);
                changeScreen.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(changeScreen, 13);
            }
        } else if (view.getId() == R.id.add_to_calendar) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                // Opens the calendar's event editor prefilled from the feed. Start and end must be
                // millisecond strings, and a missing one becomes the current time.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(Events.TITLE, feed.feedEventTitle);
                intent.putExtra(Events.EVENT_LOCATION, feed.feedEventLocation);
                intent.putExtra(Events.DESCRIPTION, feed.feedMessage);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, feed.feedEventStartDate != null ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, feed.feedEventEndDate != null ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
                parentActivity.isActivityPerformed = true;
                startActivity(intent);
            }
        } else if (view.getId() == R.id.rsvp_now) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if (view.getTag(R.id.rsvp_now) != null)
                    selectedPosition = (Integer) view.getTag(R.id.rsvp_now);
                
                // The dialog is kept in a field so the cancel and submit buttons can reach it.
                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
                rsvpDialog.show();
            }
        } else if (view.getId() == R.id.rsvp_btn_cancel) {
            rsvpDialog.dismiss();
        } else if (view.getId() == R.id.view_post_btn || view.getId() == R.id.badge_img || view.getId() == R.id.postPreviewImage) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if (Integer.parseInt(feed.feedId) > 0) {
                    if (feed.category != null && (feed.category.equals("P") || feed.category.equals("C") || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S") || feed.category.equals("TR") || feed.category.equals("T"))) {
                        if (_instance != null && _instance.get() != null) {
                            String url=(feed.detailsURL!=null && feed.detailsURL.length()>0 && feed.detailsURL.contains("https://"))?feed.detailsURL:"https://"+feed.detailsURL;
                            if(Utility.isNetworkAvailable(getContext())) {
                                selectedFeed = feed;
                                if(feed.isUnseen) {
                                    markCurrentFeedAsRead(-1);
                                }
                            }
                            switch (feed.category){
                                case "I":
                                    openIdeaFeed(feed);
                                    break;
                                case "S":
                                    openIdeaCampaign(feed);
                                    break;
                                case "T":
                                    openTaskDetails(feed);
                                    break;
                                case "TR":
                                    String link = feed.feedAdditionalInfoUrl != null && !feed.feedAdditionalInfoUrl.isEmpty() ? feed.feedAdditionalInfoUrl : url;
                                    UiUtility.openTrackerView(link, parentActivity);
                                    break;
                                default:
                                    // A post that needs acknowledgement and is not yet
                                    // acknowledged, when isServerVersion15_6 returns false, is
                                    // acknowledged instead of opened. Online, the id sent is the
                                    // last path segment of url, the activity's view_post_btn stops
                                    // taking clicks and the header loader spins. No screen opens
                                    // in either case.
                                    if (feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(getParentActivity())) {
                                        if (Utility.isNetworkAvailable(_instance.get().parentActivity)) {
                                            RequestUtility.sendAckPostRequest(parentActivity, parentActivity, url.substring(url.lastIndexOf("/") + 1), Engage.felixId);
                                            if (getActivity() != null)
                                                getActivity().findViewById(R.id.view_post_btn).setOnClickListener(null);
                                            if (parentActivity.headerBar != null) {
                                                parentActivity.headerBar.showProgressLoaderInUI();
                                            }
                                        }
                                        break;
                                    }
                                    // intCategory 15 opens the page screen and the others open the
                                    // reader. The id extra is the last path segment with ?
                                    // removed, so .../posts/88 gives 88. mLink replaces url when
                                    // detailsURL is null.
                                    Intent i= new Intent(parentActivity,feed.intCategory==15?PageDetailActivity.class:NewReaderPostDetailActivity.class);
                                    if (feed.detailsURL == null)
                                        url = feed.mLink;
                                    i.putExtra("url",url);
                                    i.putExtra("feed_id",feed.id);
                                    i.putExtra("id",url.substring(url.lastIndexOf("/")+1).replace("?",""));
                                    i.putExtra("projectID",feed.convId);
                                    i.putExtra("isTemp",true);
                                    i.putExtra("post_type",feed.category);
                                    i.putExtra("headertitle", feed.companyNewsHeader!= null ? feed.companyNewsHeader :"");
                                    i.putExtra("showHeaderBar",true);
                                    parentActivity.isActivityPerformed = true;
                                    startActivity(i);
                                    parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                                    isFromOnActivityResult = true;
                                    break;
                            }
                        }
                    } else {
                        openFeedDetails(feed,false);
                    }
                }
            }
        } else if (view.getId() == R.id.like_img) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                // The cached like lists are emptied first so the members screen starts clean.
                Cache.likeList.clear();
                Cache.allLikeList.clear();
                Intent intent = new Intent(parentActivity, LikeMembersListView.class);
                intent.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(intent, 4);
            }
        } else if (view.getId() == R.id.comment_count_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if(feed.category!=null && Utility.canShowCommentListView(feed.category))
                    showPostComment(feed);
                else
                    openFeedDetails(feed,true);
            }
        } else if (view.getId() == R.id.voteBtn) {
            // The button's tag is a map of feed, optionID and optionString. Polls that allow
            // multiple votes vote at once with no text; other polls that take comments ask for one
            // in a dialog; the rest vote at once.
            if (Utility.isNetworkAvailable(parentActivity) && view.getTag() != null && view.getTag() instanceof HashMap) {
                HashMap<String, Object> mMap = (HashMap<String, Object>) view.getTag();
                Feed feed = (Feed) mMap.get("feed");
                if (view.getTag(R.id.voteBtn) != null)
                    selectedPosition = (Integer) view.getTag(R.id.voteBtn);

                String answerID = (String) mMap.get("optionID");
                String answerString = null;
                
                if (feed != null) {
                    if(feed.pollMultiplVoteAllowed){
                        sendVoteRequest(answerID, "", feed);
                    }else{
                        answerString = (String) mMap.get("optionString");
                        if (feed.pollCommentAllowed) {
                            voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
                            String title = getString(R.string.str_submit_vote_title);
                            voteDialog.setContentView(R.layout.edit_task_title_dialog);
                            (voteDialog.findViewById(R.id.task_edit_notes_view_id)).setVisibility(View.GONE);
                            (voteDialog.findViewById(R.id.description)).setVisibility(View.VISIBLE);
                            (voteDialog.findViewById(R.id.task_edit_title_view_id)).setVisibility(View.VISIBLE);
                            voteDialog.setTitle(title);
                            EditText userMsg = (EditText) voteDialog.findViewById(R.id.edit_task_title);
                            userMsg.setHint(getString(R.string.str_submit_vote_hint));
                            TextView tv = (TextView) voteDialog.findViewById(R.id.description);
                            tv.setText(String.format(getString(R.string.str_vote_response_value), answerString));
                            userMsg.setFocusable(true);
                            voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            final Button addTaskBtn = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
                            addTaskBtn.setText(R.string.str_submit);
                            final Button cancelBtn = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);
                            String finalAnswerID = answerID;
                            // OK goes through DialogClickListener with code 1 and cancel through
                            // DispatchClickListener7 with code 6; both hold the text field.
                            addTaskBtn.setOnClickListener(new DialogClickListener(this, userMsg, finalAnswerID, feed, 1));
                            cancelBtn.setOnClickListener(new DispatchClickListener7(this, userMsg, 6));
                            userMsg.setBackgroundTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(requireContext())));
                            MAThemeUtil.INSTANCE.setEdittextCursorDrawable(userMsg);
                            MAThemeUtil.INSTANCE.setDialogTitleColor(voteDialog, title);
                            addTaskBtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
                            cancelBtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
                            voteDialog.show();
                        } else {
                            answerID = "" + answerID;
                            sendVoteRequest(answerID, "", feed);
                        }
                        
                    }
                }
            }
        } else if (view.getId()==R.id.poll_result_item_layout){
            // The tag already holds the intent to start, which is started with code 13.
            if(view.getTag()!=null && view.getTag() instanceof Intent){
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult((Intent)view.getTag(),13);
            }
        } else if (view.getId() == R.id.reaction_like_img || view.getId() == R.id.reaction_count_total) {
            // Each reaction icon opens the member list on its own reaction tab, using the feed in
            // the tag.
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "Like");
        } else if (view.getId() == R.id.reaction_superlike_img) {
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "SuperLike");
        } else if (view.getId() == R.id.reaction_haha_img) {
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "Haha");
        } else if (view.getId() == R.id.reaction_yay_img) {
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "Yay");
        } else if (view.getId() == R.id.reaction_wow_img) {
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "Wow");
        } else if (view.getId() == R.id.reaction_sad_img) {
            Feed feed = (Feed) view.getTag();
            openReactionList(feed, feed.id, "Sad");
        } else if (view.getId() == R.id.reaction_like_action) {
            // Reaction action buttons carry a map of feed and do or undo in their tag.
            handleLikeReaction(view);
        } else if (view.getId() == R.id.reaction_superlike_action) {
            handleSuperLikeReaction(view);
        } else if (view.getId() == R.id.reaction_haha_action) {
            handleHahaReaction(view);
        } else if (view.getId() == R.id.reaction_yay_action) {
            handleYayReaction(view);
        } else if (view.getId() == R.id.reaction_wow_action) {
            handleWowReaction(view);
        } else if (view.getId() == R.id.reaction_sad_action) {
            handleSadReaction(view);
        } else if (view.getId() == R.id.comment_view_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if(feed.category!=null && Utility.canShowCommentListView(feed.category)) {
                    showPostComment(feed);
                }
                else{
                    openFeedDetails(feed,true);
                }

            }
        } else if (view.getId() == R.id.smContentView) {
            // Row body taps carry the position as an Integer tag, and playing videos are released
            // first. A posted feed opens its details. An unposted one (negative id) whose
            // feedRequestResponse is 3 reopens the matching composer by feedType FAV, WAL or GRP,
            // and any other type as a direct message. An out-of-range position posts the
            // feed-unavailable text.
            int position = (Integer) view.getTag();
            int viewId = view.getId();
            selectedPosition = position;
            if (viewId != -1) {
                CacheLogger.log("onItemClick() - ",position,"BaseFeedsListFragment");
                releaseVideoPlayers();
                if (feedsList != null && position >= 0 && feedsList.size() != 0 && feedsList.size() > position && feedsList.get(position) != null) {
                    Feed feed = feedsList.get(position);
                    if ((Integer.parseInt(feed.id) > 0)) {
                        openFeedDetails(feed,false);
                    } else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                        
                        notifyPosition(selectedPosition);
                        selectedPosition = -1;
                        Log.i("BaseFeedsListFragment", "reTryFeedRequest() - feed message = " + feed.feedMessage + "    tempFeedId = " + feed.id);
                        if (feed.feedType.equalsIgnoreCase("FAV")) {
                            Intent window = new Intent(parentActivity, ShareScreen.class);
                            window.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                            window.putExtra("feedId", feed.id);
                            startActivity(window);
                            parentActivity.isActivityPerformed = true;

                        } else if (feed.feedType.equalsIgnoreCase("WAL")) {
                            Intent window = new Intent(parentActivity, ShareScreen.class);
                            window.putExtra("shareValue", 203);
                            window.putExtra("feedId", feed.id);
                            window.putExtra("felixId", feed.toUserId);
                            startActivity(window);
                            parentActivity.isActivityPerformed = true;
                        } else if (feed.feedType.equalsIgnoreCase("GRP")) {
                            if (feed.category != null && feed.category.equalsIgnoreCase("")) {
                                MModel projectModel = MATeamsCache.getProject(feed.convId);
                                if (projectModel != null) {
                                    Intent window = new Intent(parentActivity, ShareScreen.class);
                                    window.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                                    window.putExtra("feedId", feed.id);
                                    window.putExtra("projectId", projectModel.id);
                                    startActivity(window);
                                    parentActivity.isActivityPerformed = true;
                                }
                            } else if (feed.category != null && feed.category.equalsIgnoreCase("Q")) {
                                Intent window = new Intent(parentActivity, ShareScreen.class);
                                window.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
                                window.putExtra("feedId", feed.id);
                                if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
                                    Log.i("BaseFeedsListFragment", "reTryFeedRequest() - Inside group or projects");
                                    MModel projectModel = MATeamsCache.getProject(feed.convId);
                                    if (projectModel != null) {
                                        Log.i("BaseFeedsListFragment", "reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value" + R.string.share_with_team + "    projectId = " + projectModel.id);
                                        window.putExtra("projectId", projectModel.id);
                                    }
                                } else {
                                    Log.i("BaseFeedsListFragment", "reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value" + R.string.to_all_my_followers);
                                }
                                startActivity(window);
                                parentActivity.isActivityPerformed = true;
                            } else if (feed.category != null && feed.category.equalsIgnoreCase("I")) {
                                Intent shareScreen = new Intent(parentActivity, ShareScreen.class);
                                shareScreen.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                                shareScreen.putExtra("feedId", feed.id);
                                startActivity(shareScreen);
                                parentActivity.isActivityPerformed = true;
                            }
                            
                        } else {
                            DirectMessage dm = (DirectMessage) feed;
                            Intent window = new Intent(parentActivity, ShareScreen.class);
                            window.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
                            window.putExtra("feedId", dm.id);
                            window.putExtra("isDirectMessage", true);
                            window.putStringArrayListExtra("userIDList", dm.toUserIDList);
                            startActivity(window);
                            parentActivity.isActivityPerformed = true;
                        }
                    }
                } else {
                    Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                    parentActivity.mHandler.sendMessage(msg);
                }
                
            }

        } else if (view.getId() == R.id.mark_as_read) {
            // Toggles the read state when online. Unread feeds are marked read. Read ones are
            // flagged unread locally, then the unread request is sent and the row redrawn.
            // Positions past the end of the list are ignored.
            if (!feedsList.isEmpty()){
                int pos = (Integer) view.getTag();
                if(pos < feedsList.size()) {
                    selectedFeed = feedsList.get(pos);
                    feedID = selectedFeed.id;
                    if (!Utility.isNetworkAvailable(getContext())) {
                        MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
                    } else {
                        if (selectedFeed.isUnseen) {
                            markCurrentFeedAsRead(pos);
                        } else {
                            selectedFeed.isUnseen = true;
                            RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, selectedFeed.id, null);
                            notifyPosition(pos);
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.copy_link) {
            if (!feedsList.isEmpty()){
                int pos = (Integer) view.getTag();
                selectedFeed = feedsList.get(pos);
                feedID = selectedFeed.id;
                copyFeedLink();
            }
        } else if (view.getId() == R.id.pin_it || view.getId() == R.id.pin_it_btn_parent) {
                int pos = (Integer) view.getTag();
                selectedPosition = pos;
                if(pos < feedsList.size()) {
                    selectedFeed = feedsList.get(pos);
                    feedID = selectedFeed.id;
                    // When isServerVersionLatest is true, the tap toggles at once, watching with
                    // category U or unwatching with N; otherwise the category dialog is shown.
                    if(Utility.isServerVersionLatest(parentActivity)){
                        watchCategory = !selectedFeed.isWatched ? "U" : "N";
                        applyWatchChange();
                    }else{
                        showWatchDialog();
                    }
                }
        } else if (view.getId() == R.id.more_action) {
            // The tag map gives the position, the option resource ids and the links. selectedFeed
            // comes from the adapter and its context is captured. The options go to the dialog as
            // an int array, and the dialog is shown only when options exist and the activity is
            // alive.
            HashMap<String,Object> actions = (HashMap)view.getTag();
            int pos = (Integer)actions.get("pos");
            List<Integer> optionList = (ArrayList)actions.get("optionList");
            feedLinks = (List<String>) actions.get("feedLink");
            longClickedViewId = view.getId();
            selectedFeed = feedsAdapter.getItemByPosition(pos);
            captureFeedContext();
            if (optionList != null && !optionList.isEmpty()) {
                int[] optionsArray = new int[optionList.size()];

                for (int i = 0; i < optionList.size(); i++) {
                    optionsArray[i] = optionList.get(i);
                }
                moreActionDialog = UiUtility.showMuteDialog(optionsArray, parentActivity, new BaseFeedsListFragment.MoreActionItemClickListener());
                if (UiUtility.isActivityAlive(parentActivity)) {
                    moreActionDialog.show();
                }
            }
        } else if (view.getId() == R.id.milestone_status_layout) {
            int pos = (Integer) view.getTag();
            Intent intent = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            intent.putExtra("id", feedsList.get(pos).ideaCampId);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }else if(view.getId() == R.id.submit_btn){
                // Option 1 passes flag 0, which updateEventRsvp sends as Y; option 3 passes flag
                // 1, sent as N. With neither checked, a toast asks for a choice and the dialog
                // stays open.
                if (rsvpDialog != null) {
                    Feed feed=(Feed)view.getTag();
                    RadioGroup group=rsvpDialog.findViewById(R.id.rsvp_radio);
                    if (group.getCheckedRadioButtonId() == R.id.opt1) {
                        rsvpDialog.dismiss();
                        updateEventRsvp(feed,0);
                    } else if(group.getCheckedRadioButtonId() == R.id.opt3){
                        rsvpDialog.dismiss();
                        updateEventRsvp(feed,1);
                    }else{
                        MAToast.makeText(_instance.get().parentActivity, getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
                    }
                }

        }
        else {
            parentActivity.onClick(view);
        }

        Log.d("BaseFeedsListFragment", "onClick() - end");
    }

    /**
     * Acts on the item picked from the menu built in onCreateContextMenu, testing feedId rather
     * than the id tested there, and always returns the superclass result. Item 12 opens
     * feedAdditionalInfoUrl in a browser, or toasts when it is empty, and item 13 marks the
     * remembered row read.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("BaseFeedsListFragment", "onContextItemSelected() - begin");
        // Only handle the action when the feed context is available and the feed is already posted.
        if (selectedFeed != null && Integer.parseInt(selectedFeed.feedId) > 0) {
            switch (item.getItemId()) {
                case 1: // Open Feed Window
                    openDetailsView();
                    break;
                case 2: // Show Links Menu
                    showLinkMenu();
                    break;
                case 7: {// Watch Item
                    Log.d("BaseFeedsListFragment", "ContextItemClick :: feed " + selectedFeed);
                    if(Utility.isServerVersionLatest(parentActivity)){
                        watchCategory = !selectedFeed.isWatched ? "U" : "N";
                        applyWatchChange();
                    }else{
                        showWatchDialog();
                    }
                    break;
                }
                case 6: // Copy feed link
                    copyFeedLink();
                    break;
                case 4: {// Delete Feed
                    Log.d("BaseFeedsListFragment", "onContextItemSelected() - Delete");
                   handleDeleteFeed();
                    break;
                }
                case 5: // Add as task
                   createTaskFromFeed();
                    break;
                case 10:
                    // Item 10's title tells idea and idea campaign apart from the other post
                    // types.
                    if (item.getTitle().equals(getString(R.string.view_idea))) {
                        openIdeaFeed(selectedFeed);
                    } else  if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                        openIdeaCampaign(selectedFeed);
                    }else
                    openPostDetail(false);
                    break;
                case 11:
                    openTaskDetails(selectedFeed);
                    break;
                case 12:
                    String viewPage = selectedFeed.feedAdditionalInfoUrl;
                    if(viewPage == null || viewPage.length() == 0){
                        MAToast.makeText(this.parentActivity.getApplicationContext(), getString(R.string.str_page_not_available),
                                Toast.LENGTH_SHORT);
                        break;
                    }

                        parentActivity.isActivityPerformed = true;
                    Utility.launchRequestInBrowser(parentActivity, viewPage);

                    break;
                case 13: {
                    markCurrentFeedAsRead(selectedPosition);
                    break;
                }
                case 14: // Flag feed
                {
                    UiUtility.handleFlagThisFeed(parentActivity, "3",selectedFeed.feedId,parentActivity,selectedFeed.convId);
                    break;
                }
                case 15: // Hide feed
                {
                    hideFeed();
                    break;
                }
            }
        }
        Log.d("BaseFeedsListFragment", "onContextItemSelected() - end");
        return super.onContextItemSelected(item);
    }

    private void openPostDetail(boolean fromComment) {
        if(selectedFeed != null) {
            Intent intent = new Intent(parentActivity, selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
            String url="https://"+selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null)
                url = selectedFeed.mLink;
            intent.putExtra("url", url);
            intent.putExtra("feed_id", selectedFeed.id);
            intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1).replace("?",""));
            intent.putExtra("projectID", selectedFeed.convId);
            intent.putExtra("post_type", selectedFeed.category);
            intent.putExtra("headertitle", selectedFeed.companyNewsHeader!= null ? selectedFeed.companyNewsHeader :"");
            intent.putExtra("showHeaderBar",true);
            intent.putExtra("fromComment",fromComment);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);

        }
    }

    /**
     * Builds the view and resets feedsList; the adapter is made later by buildFeedsList. _instance
     * is set first because Cache.feedsListner is taken from it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("BaseFeedsListFragment", "onCreateView() - begin" + this);
        Log.d("BaseFeedsListFragment", "onCreateView() - " + Runtime.getRuntime().freeMemory());
        _instance = new WeakReference<>(this);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);

        parentActivity = (BaseFeedListActivity) getActivity();

        feedsList = new ArrayList<>();

        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
        
        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        
        // The unseen-feed scroll listener is added only when marking feeds read on scroll is
        // configured.
        if (ConfigurationCache.isFeedMarkAsReadInScroll) {
            feedRecyclerView.addOnScrollListener(new UnseenFeedScrollListener(this));
        }

        Cache.feedsListner = _instance.get();
        
        Log.d("BaseFeedsListFragment", "onCreate() - end");
        RequestPreferencesManager.initializeInstance(parentActivity);
        return mainLayout;
    }
    
    /**
     * Applies watchCategory to selectedFeed only when it differs from the current subcategory; N
     * means unwatch and any other letter means watch. Watching marks the feed read when unseen
     * and, once the watched response has loaded, puts it first in the cached watched lists;
     * unwatching removes it. The request sends the previous and new categories, with an empty
     * previous one counted as N, so a first watch with U sends N then U.
     */
    private void applyWatchChange() {
        if (watchCategory != null && !watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            String previousCategory = selectedFeed.watchedSubCategory;
            if (null == previousCategory || 0 == previousCategory.length()) {
                previousCategory = "N";
            }
            String isShow = watchCategory.equalsIgnoreCase("N") ? "N" : "Y";
            if (isShow.equalsIgnoreCase("Y")) {
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = true;
                selectedFeed.watchedSubCategory = watchCategory;
                if(Cache.watchedFeedRequestResponse) {
                    ArrayList<Feed> feedsList = FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);
                    if (feedsList == null) {
                        feedsList = new ArrayList<>();
                    }
                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, feedsList, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                }
                if(selectedFeed.isUnseen)
                    markCurrentFeedAsRead(selectedPosition);
            } else {
                if(Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                selectedFeed.isWatched = false;
                selectedFeed.watchedSubCategory = null;
            }
            notifyPosition(selectedPosition);
            selectedPosition = -1;
            RequestUtility.sendRequestForWatchUnwatchFeed(previousCategory, watchCategory, selectedFeed, parentActivity);
        }
    }
    
    private void openWebView(Feed feedModel) {

        Intent intent = new Intent(parentActivity, BaseWebView.class);
        String url = feedModel.detailsURL != null ? feedModel.detailsURL : "";
        intent.putExtra("url", !url.startsWith("https://") ? "https://" + url : url);
        intent.putExtra("feed_id", feedModel.id);
        intent.putExtra("headertitle", feedModel.companyNewsHeader != null ? feedModel.companyNewsHeader : "");
        intent.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(intent);
        isFromOnActivityResult = true;
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    @Override
    public void onLowMemory() {
        Log.d("BaseFeedsListFragment", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("BaseFeedsListFragment", "onLowMemory : END");
    }

    /**
     * When the chart clears its selection, the comment list of the last selected slice is reopened
     * with code 13.
     */
    @Override
    public void onNothingSelected() {
        Log.d("BaseFeedListFragment", "onNothingSelected");
        if (selectedPollEntry != null) {
            Intent i = new Intent(getParentActivity(), PollCommentsList.class);
            i.putExtra("feedId", selectedPollEntry.feedId);
            i.putExtra("optionId", "" + selectedPollEntry.getID());
            i.putExtra("percentage", "" + selectedPollEntry.getValue());
            parentActivity.isActivityPerformed = true;
            startActivityForResult(i, 13);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops the count listener and the spinner so nothing keeps animating while paused.
        parentActivity.unRegisterFeedCountListener();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh sends an unforced refresh, which goes out only while no refresh is
        // marked outstanding, and only when the list is at its top. Otherwise, or when offline,
        // the spinner stops; offline, the list is also rebuilt from memory.
        if (Utility.isNetworkAvailable(getParentActivity().getApplicationContext())) {
            if (feedRecyclerView.getScrollY() == 0)
                refreshFeeds(false);
            else
                mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            buildFeedsList(false);
        }
    }
    
    @Override
    public void onResume() {
        Log.d("BaseFeedsListFragment", "onResume() - begin");
        super.onResume();
        // Runs only while the push service exists. Recommended fragments skip both
        // teamChangeRefresh and the redraw; the others redraw only when teamChangeRefresh did not
        // already refresh.
        if (PushService.getPushService() != null) {
            setFeedsListState();
            if (!((this instanceof RecommendedFeedListFragment) || teamChangeRefresh())  ) {
                updateUI(false);
                isOlderFeedsRequested = false;
            }
            parentActivity.registerFeedCountListener(parentActivity);
        }
        Log.d("BaseFeedsListFragment", "onResume() - end");
    }

    /**
     * Maps the popup's reaction names, including the HaHa and Super\nLike labels, to the action
     * handlers, with the emoticon's action map as the tag. Unknown names do nothing, and the popup
     * is dismissed in every case.
     */
    @Override
    public void onSelectReaction(String reaction, ReactionView.Emoticon emoticon) {
        View view = new View(parentActivity);
        switch (reaction) {
            case "Sad":
                view.setTag(emoticon.getActionMap());
                handleSadReaction(view);
                break;
            case "Wow":
                view.setTag(emoticon.getActionMap());
                handleWowReaction(view);
                break;
            case "Yay":
                view.setTag(emoticon.getActionMap());
                handleYayReaction(view);
                break;
            case "HaHa":
                view.setTag(emoticon.getActionMap());
                handleHahaReaction(view);
                break;
            case "Like":
                view.setTag(emoticon.getActionMap());
                handleLikeReaction(view);
                break;
            case "Super\nLike":
                view.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(view);
                break;
            default:
                break;
        }
        reactionPopup.dismiss();
    }

    @Override
    public void onStart() {
        Log.d("BaseFeedsListFragment", "onStart() - begin");
        // The self-reference is recreated if clearData ran, so push callbacks get a live target.
        if (_instance == null || _instance.get() == null)
            _instance = new WeakReference<>(this);
        super.onStart();
        if (PushService.isRunning) {
            PushService service = PushService.getPushService();
            if (service != null) {
                service.registerPushNotifier(_instance.get());
                service.registerGotColleagueDataNotifier(_instance.get());
                // forceLoadFeeds is reset to false whenever the push service is running.
                if (Cache.forceLoadFeeds) {
                    Cache.forceLoadFeeds = false;
                }
            }
        }
        parentActivity.updateCounts();
        Log.d("BaseFeedsListFragment", "onStart() - end");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BaseFeedsListFragment", "onStop() - begin");
        PushService service = PushService.getPushService();
        if (service != null) {
            // Unregisters what onStart registered and clears the Cache listener so callbacks stop
            // while the fragment is stopped.
            service.unRegisterPushNotifier(_instance.get());
            service.unRegisterGotColleagueDataNotifier(_instance.get());
        }
        Cache.feedsListner = null;
        if (reactionPopup != null && reactionPopup.isShowing()) {
            reactionPopup.dismiss();
        }
    }
    
    /**
     * Once the push service has started, builds a fresh copy of the layout and wires it like
     * onCreateView, adding decoration, the layout manager and the send and attachment buttons. A
     * view intent's data string is treated as a feed id: its details open and the activity
     * finishes.
     */
    public void onServiceStartCompleted() {
        Log.d("BaseFeedsListFragment", "onServiceStartCompleted() BEGIN");
        if (_instance == null || _instance.get() == null)
            _instance = new WeakReference<>(this);
        parentActivity = (BaseFeedListActivity) getActivity();
        if (parentActivity == null)
            return;
        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        
        feedsList = new ArrayList<>();

        mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        
        UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
        
        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        UiUtility.setRecyclerDecoration(feedRecyclerView,R.id.empty_data_layout,getParentActivity(),mSwipeRefreshLayout);
        feedRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        
        View sendLayout = mainLayout.findViewById(R.id.send_btn);
        sendLayout.setOnClickListener(_instance.get());

        View attachment_btn = mainLayout.findViewById(R.id.attachment_btn);
        attachment_btn.setOnClickListener(_instance.get());
        
        Cache.feedsListner = _instance.get();

        Intent intent = parentActivity.getIntent();
        String action = intent.getAction();
        
        if (Intent.ACTION_VIEW.equals(action)) {
            String feedId = intent.getDataString();
            Intent window = new Intent(parentActivity, FeedDetailsView.class);
            window.putExtra("feedId", feedId);
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, parentActivity.isFeedUpdating);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(window, 123);
            parentActivity.finish();
        }

        PushService service = PushService.getPushService();
        if (service != null)
            service.registerPushNotifier(_instance.get());

        // Online, the large progress bar replaces the list until data arrives.
        if (Utility.isNetworkAvailable(parentActivity)) {
            mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
            showProgressBar(true);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }

        setFeedsListState();
        Log.d("BaseFeedsListFragment", "onServiceStartCompleted() END");
    }
    
    protected void setFeedsListState() {
        // The spinner stops only when every part of this condition holds. The header loader is
        // hidden in every case, so headerBar must exist.
        if (mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE && Cache.isDataAvailable() && mSwipeRefreshLayout!=null && _instance.get().getClass() == BaseFeedsListFragment.class) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        parentActivity.headerBar.hideProgressLoaderInUI();
    }
    
    protected void showProgressBar(boolean bShow) {
        if (mainLayout != null)
            mainLayout.findViewById(R.id.progress_large).setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes when the team selection has changed since the last refresh. With team filtering on
     * and a view present, the selection's string form is compared with lastRefresh; on a
     * difference, a forced refresh runs, the paging flags reset, lastRefresh is updated and true
     * is returned. A second call with the same selection returns false.
     */
    public boolean teamChangeRefresh() {
    	String s = Cache.selectedFilterTeam.toString();

        Log.d("BaseFeedsListFragment", "teamChangeRefresh: " + s);
        if (Engage.isFeedTeamFilterEnable) {
            if (lastRefresh != null && !(s.equalsIgnoreCase(lastRefresh))) {
            	if (getView() != null) {
	                mSwipeRefreshLayout.setRefreshing(true);
	                refreshFeeds(true);
	                isOlderFeedsRequested = false;
		           	isFooterRemoved = false;
	                lastRefresh = s;
	                return true;
                }
            }
        }
        return false;
    }

    public void updateFeedListUIWhenRequestNotSent() {
        // Unread lists, and recommended lists whose saved mode is UNREAD, get the HTML what's-new
        // text; all others get the plain empty-list text.
        if (!(this instanceof UnreadFeedListFragment) && (!(this instanceof RecommendedFeedListFragment)
                || !parentActivity.mPrefs.getString("recommentded_filter_mode", "").equals("UNREAD"))) {
            ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(R.string.empty_feed_list_msg);
        } else {
            ((TextView) mainLayout.findViewById(R.id.empty_list_label)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.empty_whats_new_list_msg)));
        }
    }

    /**
     * Sends a refresh when none is marked outstanding or when forced. Action -130 is posted first
     * so the spinner or progress bar shows, and the footer is enabled again for the new first
     * page.
     */
    protected void refreshFeeds(boolean force) {
        if (Cache.refreshFeedsRequestNotSent || force) {
            parentActivity = getParentActivity();
            if (parentActivity == null)
                return;
            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);

                RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());

            isFooterRemoved = false;
        }
    }
    
    /**
     * offset is the number of rows already loaded and updated is the updatedAt of the last one;
     * subclasses may send a different request.
     */
    protected void sendOldFeedsRequest(int offset,String updated) {
        RequestUtility.sendOlderMyFeedsRequest(parentActivity, offset,updated);
    }
    
    /**
     * Guards against duplicate page requests: with 40 rows, the next page starts at offset 40. At
     * 400 rows or more no request is sent, but the flag stays set, so onLoadMore does nothing
     * until something clears it.
     */
    private void handleOlderFeedsRequest() {
        if (!isOlderFeedsRequested) {
            isOlderFeedsRequested = true;
            if(feedsList != null) {
                int size = feedsList.size();
                size = (size > 0 ) ? size :0;
                if (size < 400) {
                    sendOldFeedsRequest(size,size != 0 ? feedsList.get(size-1).updatedAt:"");
                }
            }
        }
    }
    
    /**
     * Returning true makes markCurrentFeedAsRead remove the row instead of redrawing it; this
     * default keeps the row.
     */
    public boolean markFeedAsRead(String fedId,int pos){
        return false;
    }

    
    abstract void handleMarkAsReadRequest();
    
    protected void setFeedListByFilter(int filter) {
        // Filter 0 shows myUnreadFeedsList; every other filter shows primaryFeedsList.
        ArrayList<Feed> feedModelList = filter == 0 ? FeedsCache.myUnreadFeedsList : FeedsCache.primaryFeedsList;
        setFeedsList(feedModelList);
    }
    
    /**
     * Copies into the existing list so the adapter's reference stays valid. A null source leaves
     * the rows unchanged.
     */
    protected void setFeedsList(ArrayList<Feed> feedModelList) {
        if (feedsList == null)
            feedsList = new ArrayList<>();
        if (feedModelList != null) {
            feedsList.clear();
            feedsList.addAll(feedModelList);
        }
    }

    @Override
    public void onLoadMore() {
        handleOlderFeedsRequest();
    }


    /**
     * Remembers the long-pressed row and collects its links for the menu. Links containing http
     * are kept whole; tel and mailto links lose everything up to the first colon, so tel:123 gives
     * 123. Any exception, such as a position past the end of the list, is printed and dropped.
     */
    public void onLongRecyclerItem(View v, int pos) {

        Log.d("FeedsList", "ItemLongClick :: " + v.getId());
        longClickedViewId = v.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList", "ItemLongClick :: position " + pos);
            selectedFeed = feedsList.get(pos);
            selectedPosition = pos;
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            captureFeedContext();
            TextView tv = v.findViewById(R.id.feed_txt);
            if (tv != null) {
                URLSpan[] urls = tv.getUrls();
                if (urls.length > 0) {
                    feedLinks = new ArrayList<>();
                    for (int i = 0; i < urls.length; i++) {
                        String link = urls[i].getURL();
                        if (link.contains("http")) {
                            feedLinks.add(link);
                        } else if (link.contains("tel") || link.contains("mailto")) {
                            feedLinks.add(link.substring(link.indexOf(":") + 1));
                        }
                    }
                }
            }
            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getTag() != null && view.getTag() instanceof Feed) {
            // A new reaction popup is built for each long press and shown anchored to the view;
            // returning true consumes the press.
            reactionPopup = UiUtility.showAddaReactionDialog((Feed)view.getTag(), parentActivity,this);
            if (reactionPopup.isShowing()) {
                reactionPopup.dismiss();
            } else {
                reactionPopup.showOnAnchor(view, 1, 3, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the comments for the tapped slice with code 13 and remembers the slice for
     * onNothingSelected.
     */
    @Override
    public void onValueSelected(Entry e, Highlight highlight) {
        selectedPollEntry = (PieEntry) e;
        Intent i = new Intent(getParentActivity(), PollCommentsList.class);
        i.putExtra("feedId", selectedPollEntry.feedId);
        i.putExtra("optionId", "" + selectedPollEntry.getID());
        i.putExtra("percentage", "" + selectedPollEntry.getValue());
        parentActivity.isActivityPerformed = true;
        startActivityForResult(i, 13);
    }

    /**
     * Marks selectedFeed read, so it must be set. The params use the same pos and feed keys that
     * cacheModified reads back on a type-63 failure, and from 9 rather than the 1 that makes a
     * type-63 success clear readFeedIDList. The feed is flagged read locally before any reply. The
     * row is then removed or redrawn, depending on markFeedAsRead, and the feed is recorded in
     * unreadFeedsList.
     */
    private void markCurrentFeedAsRead(final int position){
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("from", 9);
        params.put("isDirectMessage", false);
        params.put("fromTab", "");
        params.put("pos", position);
        params.put("feed", selectedFeed);
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, params);
        selectedFeed.isUnseen = false;
        if (markFeedAsRead(selectedFeed.id, position)) {
            removeAtNotify(position);
        } else {
            notifyPosition(position);
        }

        FeedsCache.unreadFeedsList.put(selectedFeed.id,selectedFeed);

        // When the unread list matching this fragment's class is now empty, the activity opens its
        // team filter.
        if (this instanceof SecondaryFeedListFragment &&  FeedsCache.unreadSecondaryFeedsList != null && FeedsCache.unreadSecondaryFeedsList.isEmpty()){
            parentActivity.openTeamFilter();
        } else if (this instanceof PrimaryFeedListFragment &&  FeedsCache.unreadPrimaryFeedsList != null && FeedsCache.unreadPrimaryFeedsList.isEmpty()){
            parentActivity.openTeamFilter();
        }else if(this instanceof MentionFeedListFragment &&  FeedsCache.unreadmyMentionedFeedsList != null && FeedsCache.unreadmyMentionedFeedsList.isEmpty()){
            parentActivity.openTeamFilter();
        }else if(this instanceof MyFeedListFragment &&  FeedsCache.myUnreadFeedsList != null && FeedsCache.myUnreadFeedsList.isEmpty()){
            parentActivity.openTeamFilter();
        }

        // With filter 0, the subclass's forceRefresh runs one second later on the activity's
        // handler.
        if(parentActivity.selectedFilterPosition == 0) {
            parentActivity.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceRefresh();
                }
            }, 1000);
        }
    }

    /**
     * Removes the row from the adapter and rebinds everything after it, so later rows pick up
     * their new positions.
     */
    public void removeAtNotify(int pos) {
        feedsAdapter.removeAt(pos);
        feedsAdapter.notifyItemRemoved(pos);
        feedsAdapter.notifyItemRangeChanged(pos, feedsList.size());
    }

    /**
     * This is the only reaction handler that checks reactionPopup for null, because the like-row
     * tap calls it with a synthetic view before any popup exists. The other reaction handlers need
     * a popup to exist.
     */
    private void handleLikeReaction(View viewLike) {
        HashMap<String,Object> responseMap = (HashMap)viewLike.getTag();
        Feed feedLike = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        if (reactionPopup != null)
            reactionPopup.dismiss();
        if(feedLike != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feedLike, "Like");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feedLike,"Like");
            }
        }
    }

    /**
     * Same flow as the like handler, for Wow; reactionPopup must already exist.
     */
    private void handleWowReaction(View viewWow) {
        HashMap<String,Object> responseMap = (HashMap)viewWow.getTag();
        Feed feedWow = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        reactionPopup.dismiss();
        if(feedWow != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feedWow, "Wow");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feedWow,"Wow");
            }
        }
    }

    private void handleYayReaction(View viewYay) {
        HashMap<String,Object> responseMap = (HashMap)viewYay.getTag();
        Feed feedYay = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        reactionPopup.dismiss();
        if(feedYay != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feedYay,"Yay");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feedYay,"Yay");
            }
        }
    }

    private void handleHahaReaction(View viewHaha) {
        HashMap<String,Object> responseMap = (HashMap)viewHaha.getTag();
        Feed feedHaha = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        reactionPopup.dismiss();
        if(feedHaha != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feedHaha,"Haha");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feedHaha,"Haha");
            }
        }
    }

    private void handleSuperLikeReaction(View viewSuperLike) {
        HashMap<String,Object> responseMap = (HashMap)viewSuperLike.getTag();
        Feed feedSuperLike = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        reactionPopup.dismiss();
        if(feedSuperLike != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feedSuperLike,"SuperLike");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feedSuperLike,"SuperLike");
            }
        }
    }

    private void handleSadReaction(View viewSad) {
        HashMap<String,Object> responseMap = (HashMap)viewSad.getTag();
        Feed feed = (Feed)responseMap.get("feed");
        String type = (String)responseMap.get("type");
        reactionPopup.dismiss();
        if(feed != null && type!=null){
            if(type.equalsIgnoreCase("do")) {
                likeFeed(feed,"Sad");
            }
            else if(type.equalsIgnoreCase("undo")){
                unlikeFeed(feed,"Sad");
            }
        }
    }

    /**
     * Counts are sent as one string list in the fixed order like, superlike, haha, yay, wow, sad.
     * The row position is looked up by id so onActivityResult can redraw it.
     */
    private void openReactionList(Feed feed, String feedId, String reactionType) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent intent = new Intent(parentActivity, ListMemberReactionListView.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("type", reactionType);
        intent.putExtra("from", 1);
        ArrayList<String> reactionCounts = new ArrayList<>();
        reactionCounts.add(String.valueOf(feed.likeCount));
        reactionCounts.add(String.valueOf(feed.superlikeCount));
        reactionCounts.add(String.valueOf(feed.hahaCount));
        reactionCounts.add(String.valueOf(feed.yayCount));
        reactionCounts.add(String.valueOf(feed.wowCount));
        reactionCounts.add(String.valueOf(feed.sadCount));
        intent.putStringArrayListExtra("reactionCount", reactionCounts);
        intent.putExtra("inital_reaction_type", reactionType);
        parentActivity.isActivityPerformed = true;
        selectedPosition = feedsAdapter.getPositionByID(feedId);
        parentActivity.startActivityForResult(intent, 13);
    }

    private void showLinkMenu() {
        // Several links get a chooser; a single one opens directly.
        if (feedLinks != null) {
            if (feedLinks.size() > 1) {
                final CharSequence[] items = feedLinks.toArray(new CharSequence[feedLinks.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity,
                        R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.select_str));
                builder.setItems(items, (dialog, item) -> openSharedLink(item));
                AlertDialog alert = builder.create();
                UiUtility.showThemeAlertDialog(alert, requireContext(), getString(R.string.select_str));
            } else {
                openSharedLink(0);
            }
        }
    }

    private void releaseVideoPlayers() {
        // Releases every player the recycler reports as playing.
        Iterable<ToroPlayer> players = feedRecyclerView.filterBy(Container.Filter.PLAYING);

        for (ToroPlayer player : players) {
            player.release();
        }
    }

    /**
     * flag 0 means Y and any other value means N. Nothing is sent when the choice equals the
     * current value. Otherwise a type-130 POST is queued with the typed comment and the previous
     * status in extraInfo, and the new value shows at once. For example, with current N and option
     * 1 chosen, Y is sent.
     */
    private void updateEventRsvp(Feed feed,int flag) {

        String s = flag != 0 ? "N" : "Y";
        EditText ed=rsvpDialog.findViewById(R.id.ed_comment);
        String comment=ed.getText().toString();
        if (!s.equalsIgnoreCase(feed.feedEventRSVPValue)) {
            String[] param = new String[4];
            param[0] = "" + Engage.felixId;
            param[1] = s;
            param[2] = comment;
            param[3] = feed.id;
            HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("feed_event_status", feed.feedEventRSVPValue);
            String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/"
                    + feed.feedEventID + "/rsvp.json";
            Transaction tid = new Transaction(1,"POST",
                    url, Utility.getCookie(),
                    130, param, Cache.responseHandler,
                    parentActivity, extraInfo,
                    1);

            TransactionQManager.getInstance().addRoRToQueue(tid);
            feed.feedEventRSVPValue = Utility.decodeUnicode(s);
            notifyPosition(selectedPosition);
        }

    }
    

    /**
     * The request goes to the instance in feedsList that equals the given feed. A feed not in the
     * list is ignored without a message, and offline only a toast is shown.
     */
    private void likeFeed(Feed current_feed_model,String category) {
        
        Feed feed_model = current_feed_model;
        Log.d("OLD FEED", feed_model.id);
        
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(feed_model)) {
                feed_model = feedsList.get(feedsList.indexOf(feed_model));
                Log.d("NEW FEED FROM LIST", feed_model.id);
                RequestUtility.sendLikeFeedRequest(feed_model, parentActivity,category);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }

    private void unlikeFeed(Feed current_feed_model,String category) {

        Feed feed_model = current_feed_model;
        Log.d("OLD FEED", feed_model.id);

        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(feed_model)) {
                feed_model = feedsList.get(feedsList.indexOf(feed_model));
                Log.d("NEW FEED FROM LIST", feed_model.id);
                RequestUtility.sendUndoLikeFeedRequest(feed_model, parentActivity,category);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }

    }
    
    /**
     * Does nothing while the feed is updating. Otherwise it clears the flag, gives markFeedAsRead
     * a chance with position -1 and opens the details with code 13.
     */
    private void openFeedDetails(Feed feed,boolean forComment) {
        feedID = feed.feedId;
        if (!FeedsCache.getInstance().isUpdating(feedID)) {
            Intent intent = new Intent(parentActivity, FeedDetailsView.class);
            intent.putExtra("feedId", feedID);
            intent.putExtra("focusComments",forComment);
            intent.putExtra("fromTab", "");
            FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
            markFeedAsRead(feed.id,-1);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(intent, 13);
        }
    }
    
    /**
     * Records the vote locally before any reply: a comment with the text is inserted first, the
     * comment count rises, and every id in the comma list gains one vote, so 3,5 adds one to
     * options 3 and 5. Each id must parse as an integer and already be a key in
     * pollOptionsValuesMap. The type-129 POST carries the comment, and a failure makes
     * cacheModified rebuild the list.
     */
    private void sendVoteRequest(String answerID, String answerString, Feed feedModel) {
        if (feedModel != null) {
            String[] param = new String[4];
            param[0] = answerString;
            param[1] = "" + answerID;
            param[2] = Engage.sessionId;
            param[3] = feedModel.id;
            
            Comment commentModel = new Comment("", answerString,
                    Engage.myName, "Android",
                    System.currentTimeMillis() + "", Engage.felixId);
            if (Engage.myUser != null) {
                if (Engage.myUser.imageUrl != null) {
                    commentModel.senderImgURL = Engage.myUser.imageUrl;
                }
            }
            commentModel.senderImgURL = Utility.convertToHDImage(commentModel.senderImgURL);
            commentModel.optionID = answerID;
            commentModel.createdAt = commentModel.updatedAt;
            feedModel.comments.insertElementAt(commentModel, 0);
            feedModel.commentCount++;
            feedModel.yourVote = answerID;
            Vector<String> optionIdArray = Utility.decodeString(answerID, ",");
            for(int i=0;i<optionIdArray.size();i++){
                int id = Integer.parseInt(optionIdArray.get(i)+"");
                int key_value = feedModel.pollOptionsValuesMap.get(id);
                feedModel.pollOptionsValuesMap.put(id, key_value+1);
            }
            String url = Constants.JSON_GET_URL + "feeds/" + feedModel.id + "/comment.json";
            
            Transaction tid = new Transaction(1,"POST",
                    url, Utility.getCookie(),
                    129, param, Cache.responseHandler,
                    parentActivity, commentModel,
                    1);
            
            TransactionQManager.getInstance().addRoRToQueue(tid);
            notifyPosition(selectedPosition);
            selectedPosition = -1;
        }
        
    }

    /**
     * Dialog rows carry their label's string resource id as the tag. Each match dismisses the
     * dialog before acting on selectedFeed, and unknown ids leave it open.
     */
    private class MoreActionItemClickListener implements AdapterView.OnItemClickListener {

        private MoreActionItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            int mType = (Integer) view.getTag();
            if (mType == R.string.str_join || mType == R.string.str_answer_like || mType == R.string.str_comment_like) {
                moreActionDialog.dismiss();
                openDetailsView();
            }else
            if (mType == R.string.str_view_link) {
                moreActionDialog.dismiss();
                showLinkMenu();
            } else if (mType == R.string.str_delete) {
                moreActionDialog.dismiss();
                handleDeleteFeed();
            } else if (mType == R.string.str_add_a_task) {
                moreActionDialog.dismiss();
                createTaskFromFeed();
            } else if(mType == R.string.view_wiki || mType == R.string.view_post || mType == R.string.view_blog || mType == R.string.view_page){
                moreActionDialog.dismiss();
                openPostDetail(false);
            }else if(mType == R.string.view_task){
                moreActionDialog.dismiss();
                openTaskDetails(selectedFeed);
            }else if(mType == R.string.view_idea){
                moreActionDialog.dismiss();
                openIdeaFeed(selectedFeed);
            }

            else if(mType == R.string.view_idea_camp){
                moreActionDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            }
            else if(mType == R.string.str_flag_this_feed){
                moreActionDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity,"3",selectedFeed.feedId,parentActivity,selectedFeed.convId);
            }
            else if (mType == R.string.str_hide_feed) {
                moreActionDialog.dismiss();
                hideFeed();
            }
        }
    }

    private void createTaskFromFeed() {
        // Guest users get a not-authorized toast. Others get the task editor prefilled from the
        // feed, with its team when convId is non-blank.
        if (!Engage.isGuestUser) {
            Intent taskView = new Intent(parentActivity, AdvancedTaskDetails.class);
            taskView.putExtra("feed_to_task", true);
            taskView.putExtra("feed_title", selectedFeed.feedMessage);
            taskView.putExtra("feed_id", selectedFeed.id);
            if (selectedFeed.convId != null && (selectedFeed.convId.trim().length() > 0)) {
                taskView.putExtra("createTaskForProjectID", selectedFeed.convId);
            }
            parentActivity.isActivityPerformed = true;
            startActivity(taskView);
        } else {
            MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows progress tagged 3, which cacheModified dismisses first, and flags the feed as
     * updating, so openFeedDetails skips it until the flag is cleared.
     */
    private void hideFeed() {
        selectedPosition = -1;
        ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str),true,false,"3");
        FeedsCache.getInstance().updateIsUpdatingFlag(selectedFeed.feedId,true);
        RequestUtility.sendHideFeedReedRequest(selectedFeed,parentActivity);
    }
    
    private void openDetailsView() {
        // Categories that have a comment list open it; the others open FeedDetailsView for feedID,
        // which captureFeedContext set.
        if (Integer.parseInt(selectedFeed.feedId) > 0) {
            if(selectedFeed.category!=null && Utility.canShowCommentListView(selectedFeed.category))
                showPostComment(selectedFeed);
            else {
                Intent fdIntent = new Intent(parentActivity, FeedDetailsView.class);
                fdIntent.putExtra("feedId", feedID);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(fdIntent, 13);
            }
        }
    }

    private void showPostComment(Feed feed){
        selectedFeed = feed;
        // intCategory 15, 8, 11 and 9 open the post reader on its comments instead of the list
        // screen.
        if(feed.intCategory == 15 || feed.intCategory == 8 || feed.intCategory == 11 || feed.intCategory == 9){
            openPostDetail(true);
            return;
        }
        Intent intent = new Intent(getParentActivity(),PostCommentListView.class);
        intent.putExtra("feedId",feed.id);
        intent.putExtra("title",feed.name);
        intent.putExtra("canComment",feed.areCommentsEnabled);
        intent.putExtra("isPostRefreshed",true);
        intent.putExtra("projectId",feed.convId);
        intent.putExtra("commentCount",feed.commentCount);
        getParentActivity().isActivityPerformed = true;
        startActivity(intent);
    }

    private void openIdeaFeed(Feed feed) {
        // isLatestServer equal to 1 opens the native screen; any other value opens the web view.
        if (Utility.isLatestServer(parentActivity) == 1) {
            Intent intent = new Intent(getParentActivity(), IdeaDetailView.class);
            intent.putExtra("id", feed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(intent);
            isFromOnActivityResult = true;
        } else {
            if (feed!=null) {
                openWebView(feed);
            }
        }
    }

    private void openTaskDetails(Feed feed) {
        // The task id is the last path segment up to the last ?, so .../tasks/42?ref=1 gives 42. A
        // null url gives an empty id.
        String taskId=feed.feedAdditionalInfoUrl;
        taskId=taskId!=null?(taskId.contains("?")?taskId.substring(taskId.lastIndexOf('/')+1,taskId.lastIndexOf('?')):taskId.substring(taskId.lastIndexOf('/')+1)):"";
            Intent taskView = new Intent(parentActivity, AdvancedTaskDetails.class);
            taskView.putExtra("task_id", "" + taskId);
            taskView.putExtra("FROM_LINK", true);
            parentActivity.isActivityPerformed = true;
                startActivity(taskView);
        isFromOnActivityResult = true;
    }

    private void openIdeaCampaign(Feed feed) {

        if (Utility.isLatestServer(parentActivity) == 1) {
            // The campaign id is the last path segment of the https url.
            String feedURL = (feed.detailsURL!=null && feed.detailsURL.length()>0 && feed.detailsURL.contains("https://"))?feed.detailsURL:"https://"+feed.detailsURL;

            Intent pageDetails = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
            pageDetails.putExtra("id", feedURL.substring(feedURL.lastIndexOf("/") + 1));
            parentActivity.isActivityPerformed = true;
            startActivity(pageDetails);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            isFromOnActivityResult = true;
        } else {
            if (feed!=null) {
                openWebView(feed);
            }
        }
    }

    private void copyFeedLink() {
        // A confirmation is posted only when the copy succeeded.
        if (Utility.copytext(selectedFeed.mLink, parentActivity)) {
            Message msgnew = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(msgnew);
        }
    }

    private void openSharedLink(int position) {
        Intent window = new Intent(parentActivity, LinkShare.class);
        window.putExtra("link", feedLinks.get(position));
        parentActivity.isActivityPerformed = true;
        startActivity(window);
    }
    
    private void captureFeedContext() {
        // Acts only on posted feeds. The menu heading and feedID are taken, and the feed's
        // updating state moves to the activity, where onCreateContextMenu reads it, and is then
        // cleared on the feed.
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            feedID = selectedFeed.id;
            parentActivity.isFeedUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating=false;
        }
    }

    /**
     * Lists the bookmark categories without the array's first entry, adds Unwatch when the feed is
     * watched, and checks the current category. A tap maps the label to I, U, F, R or N and
     * applies it. An unmatched label keeps the current category, which applyWatchChange ignores.
     */
    private void showWatchDialog() {
        watchCategory = selectedFeed.watchedSubCategory;
        String title = getString(R.string.str_watch);
        List<String> options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        options.remove(0);
        if (selectedFeed.isWatched) {
            options.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }
        final String[] bookmarkCategory = options.toArray(new String[0]);
        int checkedPosition = Utility.getBookmarkedCategoryIndex(watchCategory);
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter bookmarkCatAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, bookmarkCategory, checkedPosition);
        ListView catListView = new ListView(parentActivity);
        catListView.setAdapter(bookmarkCatAdapter);
        catListView.setClickable(true);
        catListView.setItemsCanFocus(false);
        catListView.setSelection(checkedPosition);
        catListView.setOnItemClickListener((parent, itemView, position, rowId) -> {
            String type = bookmarkCategory[position];
            Log.d("catListview onItemClick", "type:" + type);
            if (type.equalsIgnoreCase(getString(R.string.str_important)))
                watchCategory = "I";
            else if (type.equalsIgnoreCase(getString(R.string.str_urgent)))
                watchCategory = "U";
            else if (type.equalsIgnoreCase(getString(R.string.str_follow_up)))
                watchCategory = "F";
            else if (type.equalsIgnoreCase(getString(R.string.str_remember)))
                watchCategory = "R";
            else if (type.equalsIgnoreCase(getString(R.string.str_unwatch)))
                watchCategory = "N";
            applyWatchChange();
            bookmarkDialog.dismiss();
        });
        catListView.setDivider(null);
        catListView.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
        builder.setView(catListView);
        bookmarkDialog = builder.create();
        bookmarkDialog.setTitle(title);
        UiUtility.showThemeAlertDialog(bookmarkDialog, requireContext(), title);
    }

    /**
     * These static helpers take the fragment explicitly, so listener objects can reach its private
     * state.
     */
    public static void openTeamFilterFromFragment(BaseFeedsListFragment fragment) {
        fragment.parentActivity.openTeamFilter();
    }

    public static void hideKeyboardAndDismiss(BaseFeedsListFragment fragment, EditText userMsg, View v) {
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userMsg.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }

    /**
     * Confirms a delete: the remembered row is dropped, progress tagged 3 is shown, the feed is
     * flagged updating and the delete request is sent.
     */
    public static void confirmDeleteFeed(BaseFeedsListFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.selectedPosition = -1;
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str),true,false,"3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId),true);
        RequestUtility.sendDeleteFeedRequest(fragment.selectedFeed,fragment.parentActivity);
    }

    /**
     * Removes the feed locally, marking it read first if unseen, then reloads the list for the
     * current filter and redraws. Exceptions are printed, and the dialog is dismissed either way.
     */
    public static void deleteFeedAndRefresh(BaseFeedsListFragment fragment, DialogInterface dialog, int which) {
        try {
            if(fragment.selectedFeed.isUnseen)
                fragment.markCurrentFeedAsRead(fragment.selectedPosition);
            FeedsCache.getInstance().deleteFeed(fragment.selectedFeed.feedId);
            if(fragment.getParentActivity() != null) {
                fragment.setFeedListByFilter(fragment.parentActivity.selectedFilterPosition);
            }
            fragment.updateUI(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Votes with the typed comment, then hides the keyboard and closes the vote dialog.
     */
    public static void submitPollComment(BaseFeedsListFragment fragment,EditText userMsg,String answerID,Feed feed ,View v) {
        fragment.sendVoteRequest(answerID, userMsg.getText().toString(), feed);
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userMsg.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }

    /**
     * An IndexOutOfBoundsException during layout is logged, and that layout pass is dropped
     * instead of ending the app.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("TAG", "meet a IOOBE in RecyclerView");
            }
        }
    }


}
