package com.ms.engage.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.IdRes2;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Base for the unread and all-conversation chat lists. currentHeader picks between UNREAD (0) and
 * SHOW_ALL (1). Server results reach the UI as messages posted to the activity handler.
 * showMessages, showUnreadMessages and hideNoConvView do nothing here.
 */
public class MAChatListBaseFragment extends Fragment implements OnLoadMoreListener {

    public static final int MESSAGES_SCREEN_REQUEST_CODE = 1001;
    protected static final int UNREAD = 0;
    protected static final int SHOW_ALL = 1;
    public static WeakReference<MAChatListView> _instance = null;
    public int currentHeader;
    public MAMesaagerRecyclerAdapter adapter;
    public View root;
    public PopupWindow popupWindow;
    public SwipeMenuRecyclerView listView;
    public EditText messangerFilterEdittext;
    public String currentFilter;
    public boolean gotRes =false;

    SwipeRefreshLayout refreshLayout;
    MAChatListView activity;
    private Dialog dialog;
    private View fetchOldView;
    private SpannableString emptyHintText;
    private final TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            updateTextWatcher();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };
    private boolean loadingMore;

    /**
     * Reloads the visible list from the newest entry ("0" cursor), sending how many conversations
     * are currently held.
     */
    public static void refreshCurrentList(MAChatListBaseFragment chatListBaseFragment) {
        if (chatListBaseFragment.currentHeader == UNREAD)
            chatListBaseFragment.refreshUnreadConversationData(chatListBaseFragment.getUnreadConversations().size(), "0");
        else
            chatListBaseFragment.refreshConversationData(chatListBaseFragment.getReadConversations().size(), "0");
    }
    /**
     * Turns a finished transaction into a handler message for the UI. It always returns the same
     * response. Each result first dismisses the logging progress and cancels the activity's
     * progress dialog, whether it succeeded or failed.
     */
    public MResponse cacheModified(MTransaction transaction)
    {

        Log.d("MAChatListView", "cacheModified() - BEGIN");
        HashMap<String, Object> _dataMap = transaction.mResponse.response;
        Message msg;
        ProgressDialogHandler.dismiss(activity, "IMPLICIT_LOGGING");
        MResponse mResponse = transaction.mResponse;
        boolean responseError = mResponse.isError;
        String errorString = mResponse.errorString;
        int requestType = transaction.requestType;
        // Set for every response, handled or not, successful or failed.
        gotRes = true;

        if(activity.progressDialog_new!=null)
        {
            activity.progressDialog_new.cancel();
        }
        if (mResponse.isHandled) {
            if (responseError) {
                // A response already handled elsewhere still posts its error, but with what = 2.
                // handleUI only stops the refresh spinners for it and shows no toast.
                msg = activity.mHandler.obtainMessage(2, requestType, 4);
                activity.mHandler.sendMessage(msg);
            }
        } else {
            if (responseError) {
                if (requestType == 51) {
                    msg = activity.mHandler.obtainMessage(1, requestType, 4);
                } else if (requestType == 256 ||requestType == 263) {
                    msg = activity.mHandler.obtainMessage(1, requestType, 4, errorString);
                } else if (requestType == 275) {
                    // Only the literal "true" (any case) marks the request as coming from an
                    // inbound notification. Such results return here without posting, so the
                    // unread list is not touched. Null or any other text counts as false.
                    boolean isForInbound = Boolean.parseBoolean(transaction.requestParam[0]);
                    if (isForInbound)
                        return mResponse;
                    HashMap<String, Object> map = new HashMap<String, Object> ();
                    map.put("err", mResponse.errorString);
                    // handleUI unboxes this entry without a null check on the error path, so the
                    // key and its spelling must stay exactly as written here and in handleUI.
                    map.put("fromNotificatoion", isForInbound);

                    msg = activity.mHandler.obtainMessage(1, requestType, 4, map);
                } else
                    return mResponse;
            } else {
                if (requestType == 51) {
                    SharedPreferences preferences = null;
                    try {
                        boolean isReconnect = false;
                        preferences = activity.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        isReconnect = preferences.getBoolean("isReconnect", false);
                        Log.d("MAChatListView", "------------------ isReconnect --------------" + isReconnect);
                        // The push listener starts only when no reconnect is pending. A pending
                        // reconnect flag is cleared instead, so the next load of this type starts
                        // the listener again. Any exception is caught below and the stale marking
                        // still runs.
                        if (!isReconnect)
                            PushService.getPushService().startPushListener(Engage.pushUrl);

                        else {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isReconnect", false);
                            editor.commit();
                        }
                        if (PushService.getPushService() != null && _instance != null)
                            PushService.getPushService().registerPushNotifier(_instance.get());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cached conversation threads are stale after a fresh inbox load
                    MModelVector<MConversation> listToShow = getReadConversations();
                    // Only conversations that hold loaded messages are cleared and flagged. Empty
                    // ones keep their current isDataStale value.
                    for (int i = 0; i < listToShow.size(); i++) {
                        MConversation conv = listToShow.get(i);
                        if (conv.convers != null && conv.convers.size() > 0) {
                            conv.isDataStale = true;
                            conv.convers.clear();
                        }
                    }
                    msg = activity.mHandler.obtainMessage(1, requestType, 3);
                } else if (requestType == 256 || requestType == 287) {
                    msg = activity.mHandler.obtainMessage(1, requestType, 3);
                } else if (requestType == 263) {
                    // extraInfo must be an Integer here. handleUI unboxes it as the count returned
                    // for this page, and that count drives the footer and the "no more" toast.
                    msg = activity.mHandler.obtainMessage(1, requestType, 3, (Integer) transaction.extraInfo);
                } else if (requestType == 275) {
                    boolean isForInbound = Boolean.parseBoolean(transaction.requestParam[0]);
                    if (isForInbound)
                        return mResponse;
                    HashMap<String, Object> map = new HashMap<String, Object> ();
                    map.put("size", (Integer) transaction.extraInfo);
                    map.put("fromNotificatoion", isForInbound);

                    msg = activity.mHandler.obtainMessage(1, requestType, 3, map);
                } else if (requestType == 286) {
                    msg = activity.mHandler.obtainMessage(1, requestType, 3, MAConversationCache.getInstance().getConversationFromMaster(transaction.extraInfo.toString()));
                } else if (requestType == 121) {
                    // This result is applied to the adapter directly, without going through
                    // mHandler. It rebuilds the list for whichever header is showing, with the
                    // important conversations first.
                    if (adapter != null) {
                        MModelVector<MConversation> listToShow = null;
                        if (currentHeader == 0) {
                            listToShow = getSortedUnreadTempList();
                            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                        } else {
                            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                            listToShow = getSortedReadTempList();
                        }
                        adapter.setData(listToShow);
                        adapter.notifyDataSetChanged();
                    }
                    return mResponse;
                } else {
                    // Successful results of other types need no list update here.
                    return mResponse;
                }
            }
            // Every branch that reaches this line has assigned msg; branches with nothing to post
            // return early. The message carries what = 1 for responses not yet handled, with arg1
            // = request type and arg2 = 3 for success or 4 for error.
            activity.mHandler.sendMessage(msg);
        }
        return mResponse;
    }


    public EditText getMessangerFilterEdittext() {

        // The first call binds the view and installs the icon hint, which is built once per
        // fragment. Later calls clear any typed filter instead.
        if (messangerFilterEdittext == null) {
            messangerFilterEdittext = (EditText) activity.findViewById(IdRes2.filter_edit_text1);
            if (emptyHintText == null) {
                // The two leading spaces give the ImageSpan a character to replace. The span
                // covers index 0 only, so the search icon sits before a one-space gap. With 16 px
                // text the icon is 20 × 20 px (16 × 1.25).
                emptyHintText = new SpannableString("  " + messangerFilterEdittext.getHint());
                Drawable d = getResources().getDrawable(R.drawable.search_icon);
                int size = (int) (messangerFilterEdittext.getTextSize() * 1.25);
                d.setBounds(0, 0, size, size);
                emptyHintText.setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messangerFilterEdittext.setHint(emptyHintText);
        } else
            messangerFilterEdittext.setText("");

        messangerFilterEdittext.addTextChangedListener(filterTextWatcher);

        return messangerFilterEdittext;
    }

    @Override
    public void onLoadMore() {
        Log.d("MAChatListView", "handleOlderConversationRequest() :: BEGIN");

        // loadingMore blocks a second older-page request until handleUI gets a 263 or 275 result
        // (success or error) and resets it. Inbound 275 results leave it set.
        if (!loadingMore) {
            loadingMore = true;
            if (currentHeader == UNREAD) {
                Vector<MConversation> unreadList = getSortedUnreadTempList();
                int size = 0;
                if (unreadList != null) {
                    size = unreadList.size();
                    if (size <= 0)
                        size = 0;
                    String lastUpdatedTime = "0";
                    // The offset sent is the number of conversations already held. The cursor is
                    // the updatedTime of the last entry of a time-sorted copy, so the list itself
                    // keeps its order. An empty list sends offset 0 with cursor "0".
                    if (size != 0) {
                        MModelVector<MConversation> tempConvList = new MModelVector<>();
                        tempConvList.addAll(unreadList);
                        MAConversationCache.getInstance().sortConversationsByTime(tempConvList);
                        lastUpdatedTime = getLastUpdatedTime(tempConvList, size);
                    }
                    ((TextView) fetchOldView.findViewById(IdRes2.old_feeds_id)).setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");
                    refreshUnreadConversationData(size, lastUpdatedTime);
                }

            } else {
                Vector<MConversation> readList = getSortedReadTempList();
                int size = 0;
                if (readList != null) {
                    size = readList.size();
                    if (size <= 0)
                        size = 0;
                    String lastUpdatedTime = "0";
                    if (size != 0) {
                        MModelVector<MConversation> tempConvList = new MModelVector<>();
                        tempConvList.addAll(readList);
                        MAConversationCache.getInstance().sortConversationsByTime(tempConvList);
                        lastUpdatedTime = getLastUpdatedTime(tempConvList, size);
                    }
                    ((TextView) fetchOldView.findViewById(IdRes2.old_feeds_id)).setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");
                    refreshConversationData(size, lastUpdatedTime);
                }
            }
        }

        Log.d("MAChatListView", "handleOlderConversationRequest() :: END");
    }

    @Override
    public void onStart() {

        super.onStart();
        if (PushService.getPushService() != null) {
            Log.d("MAChatListView", "callOnStart() : END ");
        }
    }

    /**
     * Important conversations come first, then the regular ones, as fresh copies of the cache
     * lists. Only the unread regular list may be null.
     */
    private MModelVector<MConversation> getReadConversations() {

        MModelVector<MConversation> conversations = new MModelVector<MConversation>();
        conversations.addAll(MAConversationCache.getInstance().importnatConvList);
        conversations.addAll(MAConversationCache.getInstance().convList);
        return conversations;
    }

    private MModelVector<MConversation> getUnreadConversations() {

        MModelVector<MConversation> conversations = new MModelVector<MConversation>();
        conversations.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (MAConversationCache.getInstance().unreadConvList != null)
            conversations.addAll(MAConversationCache.getInstance().unreadConvList);
        return conversations;
    }

    /**
     * size must be between 1 and usersList.size(). A blank or null time becomes "", so callers
     * send "" rather than "0" when the last conversation carries no time.
     */
    private String getLastUpdatedTime(MModelVector<MConversation> usersList, int size) {
        String lastUpdatedTime = usersList.get(size - 1).updatedTime;
        if (lastUpdatedTime == null || lastUpdatedTime.trim().length() == 0)
            lastUpdatedTime = "";

        return lastUpdatedTime;
    }

    /**
     * size is the offset of already-held conversations. The inbox flag is set to 1 right after the
     * request is sent.
     */
    private void refreshConversationData(int size, String lastUpdatedTime) {
        Log.d("MAChatListView", "refreshConversationData() :: BEGIN");
        RequestUtility.sendOCGetConversationsRequest(_instance.get(), size, getApplicationContext(), lastUpdatedTime, Cache.responseHandler);
        Cache.inboxRequestResponse = 1;
        Log.d("MAChatListView", "refreshConversationData() :: END");
    }

    private void refreshUnreadConversationData(int size, String lastUpdatedTime) {
        Log.d("MAChatListView", "refreshUnreadConversationData() :: BEGIN");
        RequestUtility.sendOCGetUnreadConversationsRequest(_instance.get(), size, getApplicationContext(), lastUpdatedTime, false, Cache.responseHandler);
        Cache.unreadInboxRequestResponse = 1;
        Log.d("MAChatListView", "refreshUnreadConversationData() :: END");
    }

    private void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public Context getApplicationContext() {

        return activity.getApplicationContext();
    }

    /**
     * Sorts the cache lists in place before copying, so the cache order changes too. Important
     * conversations stay ahead of the rest, which is what setImportantMessageCount relies on.
     */
    public MModelVector<MConversation> getSortedReadTempList() {

        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();
        MModelVector<MConversation> tempList = new MModelVector<MConversation>();
        tempList.addAll(MAConversationCache.getInstance().importnatConvList);

        tempList.addAll(MAConversationCache.getInstance().convList);
        return tempList;
    }

    public MModelVector<MConversation> getSortedUnreadTempList() {

        MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();
        MModelVector<MConversation> tempList = new MModelVector<MConversation>();
        tempList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (MAConversationCache.getInstance().unreadConvList != null)
            tempList.addAll(MAConversationCache.getInstance().unreadConvList);
        return tempList;
    }

    /**
     * Shows the read list, even when empty, with the empty-state label as the list's empty view.
     */
    public void handleEmptyConvList() {
        activity.showActionBar();
        activity.headerBar.hideProgressLoaderInUI();
        activity.updateUnreadCount();
        root.findViewById(IdRes2.progress).setVisibility(View.GONE);
        root.findViewById(IdRes2.messenger_list_layout).setVisibility(View.VISIBLE);
        // The list view and refresh listener are bound once per view, on whichever setup method
        // runs first. Later calls only rebind the data.
        if (listView == null) {
            listView = (SwipeMenuRecyclerView) root.findViewById(IdRes2.messeges_list);
            refreshLayout = (SwipeRefreshLayout) root.findViewById(IdRes2.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh asks again from the start ("0" cursor) but passes the
                    // current count as the size, so the server sees how many are held.
                    if (currentHeader == UNREAD) {
                        Vector<MConversation> unreadList = getUnreadConversations();
                        refreshUnreadConversationData(unreadList.size(), "0");
                    } else {
                        Vector<MConversation> readList = getReadConversations();
                        refreshConversationData(readList.size(), "0");
                    }

                }
            });
        }

        TextView emptyListLabel = (TextView) root.findViewById(IdRes2.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, _instance.get());
        UiUtility.setRecyclerDecoration(listView, IdRes2.failure_msg, _instance.get(), refreshLayout);
        emptyListLabel.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyListLabel);
        MModelVector<MConversation> list = null;

        list = getSortedReadTempList();

        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), list, this, listView, _instance.get());
            adapter.isFooter(true);
            adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void handleEmptyUnreadConvList() {
        activity.showActionBar();
        activity.headerBar.hideProgressLoaderInUI();
        activity.updateUnreadCount();
        root.findViewById(IdRes2.progress).setVisibility(View.GONE);
        root.findViewById(IdRes2.messenger_list_layout).setVisibility(View.VISIBLE);

        if (listView == null) {
            listView = (SwipeMenuRecyclerView) root.findViewById(IdRes2.messeges_list);
            refreshLayout = (SwipeRefreshLayout) root.findViewById(IdRes2.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                         if (currentHeader == UNREAD) {
                            Vector<MConversation> unreadList = getUnreadConversations();
                            refreshUnreadConversationData(unreadList.size(), "0");
                        } else {
                            Vector<MConversation> readList = getReadConversations();
                            refreshConversationData(readList.size(), "0");
                        }
                }
            });
        }

        TextView emptyListLabel = (TextView) root.findViewById(IdRes2.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, _instance.get());
        UiUtility.setRecyclerDecoration(listView, IdRes2.failure_msg, _instance.get(), refreshLayout);
        emptyListLabel.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyListLabel);
        Vector<MConversation> list = null;

        list = getSortedUnreadTempList();

        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), list, this, listView, _instance.get());
            // The unread list shows a footer only when it has entries. The read list in
            // handleEmptyConvList always starts with one.
            adapter.isFooter(!list.isEmpty());
            adapter.setImportantMessageCount(MAConversationCache.getInstance().unreadImportnatConvList.size());
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.getInstance().unreadImportnatConvList.size());
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            setFooter(list.size(), false);
        }

        // The filter bar belongs to the activity and is shared. The unread fragment hides it only
        // while it is the page the user sees.
        if (this instanceof MAChatListUnreadFragment) {
            if (getUserVisibleHint())
                activity.findViewById(IdRes2.messenger_filter_layout).setVisibility(View.GONE);
        }
        listView.setEmptyView(emptyListLabel);
    }

    public void handleInvalidRequest(MModelVector<MConversation> list) {
        activity.showActionBar();
        // With nothing to show, a full-screen progress replaces the list. With data present, the
        // list stays and only the header loader runs.
        if (list == null || list.size() == 0) {
            if (root != null) {
                root.findViewById(IdRes2.progress).setVisibility(View.VISIBLE);
                hideNoConvView();
                View listLayout = root.findViewById(IdRes2.messenger_list_layout);
                if (listLayout != null)
                    listLayout.setVisibility(View.GONE);
                activity.findViewById(IdRes2.messenger_filter_layout).setVisibility(View.GONE);
                if (root.findViewById(IdRes2.failure_layout) != null)
                    root.findViewById(IdRes2.failure_layout).setVisibility(View.GONE);
            }
        } else {
            activity.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    protected void handleMuteConversation(int which, MConversation tempConv) {
        int timeZoneOff = TimeUtility.getTimeZoneOffset();
        long muteEndTime = 0L;
        String startDate = "";
        String endDate = "";
        // which is the row index of the mute options dialog: 0 = 30 min, 1 = 1 h, 2 = 8 h, 3 = 1
        // day, 4 = 1 week. Index 5 ("until unmuted") leaves both dates "" and muteEndTime 0. For
        // example, 3600000 ms = 60 × 60 × 1000 = 1 hour.
        if (which == 0) {
            // 30 minutes
            startDate = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endDate = TimeUtility.formatTimeForMute(System.currentTimeMillis() +  1800000L);
            muteEndTime = System.currentTimeMillis() + 1800000L;
        } else if (which == 1) {
            // 1 hour
            startDate = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endDate = TimeUtility.formatTimeForMute(System.currentTimeMillis() +  3600000L);
            muteEndTime = System.currentTimeMillis() + 3600000L;
        } else if (which == 2) {
            // 8 hours
            startDate = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endDate = TimeUtility.formatTimeForMute(System.currentTimeMillis() +  28800000L);
            muteEndTime = System.currentTimeMillis() + 28800000L;
        } else if (which == 3) {
            // 1 day
            startDate = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endDate = TimeUtility.formatTimeForMute(System.currentTimeMillis() +  86400000L);
            muteEndTime = System.currentTimeMillis() + 86400000L;
        } else if (which == 4) {
            // 1 week
            startDate = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endDate = TimeUtility.formatTimeForMute(System.currentTimeMillis() +  604800000L);
            muteEndTime = System.currentTimeMillis() + 604800000L;
        }

        // Local mute state is set before the request is sent, and only while the network is
        // available. Offline, nothing changes and no request goes out.
        if (Utility.isNetworkAvailable(_instance.get())) {
            tempConv.isMute = true;
            tempConv.muteEndTime = muteEndTime + "";
            notifyAdapterChanged();
            RequestUtility.sendMuteConversationRequest(tempConv.id, startDate, endDate, timeZoneOff + "", _instance.get(), Cache.responseHandler);
        }
    }

    public void handleRequestFailure(MModelVector<MConversation> list, View.OnClickListener l) {

        root.findViewById(IdRes2.messenger_empty_list_label).setVisibility(View.GONE);
        activity.showActionBar();
        // The failure layout replaces the list only when nothing is cached. With data already
        // shown, a failure leaves the list in place.
        if (list == null || list.size() == 0) {
            root.findViewById(IdRes2.progress).setVisibility(View.GONE);
            hideNoConvView();
            root.findViewById(IdRes2.messenger_list_layout).setVisibility(View.GONE);
            if (this instanceof MAChatListUnreadFragment)
                activity.findViewById(IdRes2.messenger_filter_layout).setVisibility(View.GONE);
            View failureLayout = root.findViewById(IdRes2.failure_layout);
            // LinkMovementMethod makes any link in the failure text clickable. l is the retry
            // action.
            TextView failureView = (TextView) failureLayout.findViewById(IdRes2.failure_msg);
            failureLayout.setVisibility(View.VISIBLE);
            failureView.setMovementMethod(LinkMovementMethod.getInstance());
            failureView.setOnClickListener(l);
        }
    }

    public void handleRequestSent(MModelVector<MConversation> list) {
        root.findViewById(IdRes2.messenger_empty_list_label).setVisibility(View.GONE);
        activity.showActionBar();

        // The same split as handleInvalidRequest. An empty list gets the centre progress;
        // otherwise the list stays visible with the header loader and any open popup is closed.
        if (list == null || list.size() == 0) {
            root.findViewById(IdRes2.progress).setVisibility(View.VISIBLE);
            hideNoConvView();
            root.findViewById(IdRes2.messenger_list_layout).setVisibility(View.GONE);
            activity.findViewById(IdRes2.messenger_filter_layout).setVisibility(View.GONE);
            root.findViewById(IdRes2.failure_layout).setVisibility(View.GONE);
        } else {
            activity.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            root.findViewById(IdRes2.messeges_list).setVisibility(View.VISIBLE);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * what 1 is an unhandled result and what 2 a handled one or a local event (negative arg1).
     * arg1 is the request type, and arg2 is 3 for success or 4 for error.
     */
    public void handleUI(Message msg) {

        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 263:
                        switch (msg.arg2) {
                            case 3: {
                                int size = (Integer) msg.obj;
                                MAConversationCache.getInstance();
                                MAConversationCache.isConvCacheStale = false;
                                if (listView != null)
                                    refreshLayout.setRefreshing(false);
                                if (currentHeader == SHOW_ALL)
                                    showMessages();

                                if (listView != null) {
                                    Vector<MConversation> tempList = getSortedReadTempList();
                                    int curSize = tempList.size();
                                    int totalSize = size + curSize;

                                    // size is the count this page returned and curSize the count
                                    // now cached. With size 0 the totals match, the footer goes
                                    // and the toast shows. With 20 new and 40 cached,
                                    // setFooter(60, false) keeps the footer because 60 is not
                                    // below 20.
                                    if (this instanceof MAChatListAllFragment) {
                                        if (totalSize == curSize)
                                            setFooter(0, true);
                                        else {
                                            if (size != 0)
                                                setFooter(totalSize, false);
                                            else
                                                setFooter(size, true);
                                        }
                                    }
                                }
                                break;
                            }
                            case 4: {
                                String errorMsg = (String) msg.obj;
                                if (errorMsg != null && errorMsg.trim().length() > 0) {
                                    Utility.showHeaderToast(_instance.get(), errorMsg, Toast.LENGTH_SHORT);
                                }
                                if (listView == null) {
                                    if (currentHeader == SHOW_ALL)
                                        showMessages();
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    activity.headerBar.hideProgressLoaderInUI();
                                    activity.updateUnreadCount();
                                }
                                break;
                            }
                            // Other result codes return before loadingMore is reset. Only codes 3
                            // and 4 end an older-page fetch.
                            default:
                                return;
                        }
                        loadingMore = false;
                        break;
                    case 275:
                        switch (msg.arg2) {
                            case 3: {
                                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                int size = (Integer) map.get("size");
                                boolean isForInbound = false;
                                if (map.get("fromNotificatoion") != null)
                                    isForInbound = (Boolean) map.get("fromNotificatoion");
                                if (isForInbound) {
                                    activity.handleUIinParent(msg);
                                    break;
                                }
                                MAConversationCache.getInstance();
                                MAConversationCache.isConvCacheStale = false;
                                if (listView != null)
                                    refreshLayout.setRefreshing(false);
                                if (currentHeader == UNREAD)
                                    showUnreadMessages();

                                if (listView != null) {
                                    Vector<MConversation> tempList = getUnreadConversations();
                                    int curSize = tempList.size();
                                    if (this instanceof MAChatListUnreadFragment) {

                                        int totalSize = size + curSize;

                                        // In the unread list, an empty reply on an empty list
                                        // hides the footer without the "no more" toast, so a user
                                        // with no unread chats is not told there are no more.
                                        if (totalSize != curSize) {
                                            if (size != 0)
                                                setFooter(totalSize, false);
                                            else
                                                setFooter(size, true);
                                        } else {
                                            if (curSize != 0)
                                                setFooter(0, true);
                                            else
                                                setFooter(0, false);
                                        }
                                    }
                                }

                                loadingMore = false;
                                break;
                            }
                            case 4: {
                                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                String errorMsg = (String) map.get("err");
                                // Non-inbound errors are toasted and end any older-page fetch.
                                // Inbound ones go to the activity unchanged.
                                if (!(Boolean) map.get("fromNotificatoion")) {
                                    if (errorMsg != null && errorMsg.trim().length() > 0) {
                                        Utility.showHeaderToast(_instance.get(), errorMsg, Toast.LENGTH_SHORT);
                                    }
                                    if (listView == null) {
                                        if (currentHeader == UNREAD)
                                            showUnreadMessages();
                                    } else {
                                        refreshLayout.setRefreshing(false);
                                        activity.headerBar.hideProgressLoaderInUI();
                                        activity.updateUnreadCount();
                                    }
                                    loadingMore = false;
                                } else
                                    activity.handleUIinParent(msg);
                                break;
                            }
                        }
                        break;
                    case 51:
                        switch (msg.arg2) {
                            case 4:
                                if (this.activity.headerBar != null)
                                    this.activity.headerBar.hideProgressLoaderInUI();
                                break;
                            case 3:
                                if (this.activity.headerBar != null)
                                    this.activity.headerBar.hideProgressLoaderInUI();
                                if (currentHeader == 0) {
                                    showUnreadMessages();
                                } else {

                                    showMessages();
                                }
                                break;
                        }
                        break;
                    case 286:
                        if (msg.arg2 == 4) {
                            notifyAdapterChanged();
                        } else if (msg.arg2 == 3) {
                            String message = getResources().getString(R.string.str_mute_response_success);
                            MConversation tempConv = (MConversation) msg.obj;
                            // A muteEndTime of "" or "0" means no end time, so the toast omits
                            // "until". The check applies only to group conversations, and the
                            // stored milliseconds are parsed back into a formatted local time.
                            if (tempConv != null && tempConv.isGroup && tempConv.muteEndTime.length() != 0 && !tempConv.muteEndTime.equals("0")) {
                                message = getResources().getString(R.string.str_mute_response_success) + " " + getString(R.string.str_until) + " " + TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(tempConv.muteEndTime)), TimeUtility.getTimeZoneOffset() + "");
                            }
                            MAToast.makeText(_instance.get(), message, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 287:
                        if (msg.arg2 == 4)
                            notifyAdapterChanged();
                        else if (msg.arg2 == 3)
                            MAToast.makeText(_instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                        break;
                    default:
                        activity.handleUIinParent(msg);
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case 263:
                    case 275:
                        // Handled errors end any older-page fetch, and stop the spinners only once
                        // the list view exists.
                        if (msg.arg2 == 4)
                            loadingMore = false;
                        if (msg.arg2 == 4 && listView != null) {
                            refreshLayout.setRefreshing(false);
                            activity.headerBar.hideProgressLoaderInUI();
                            activity.updateUnreadCount();
                        }
                        break;
                    case -163: {
                        // The conversation is deleted before the dialog appears. OK only cancels
                        // the notification filed under R.layout.chat_main_layout and rebuilds the
                        // list, falling back to the empty-list view when nothing is left.
                        MMessage genericMessage = (EngageMMessage) msg.obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        // The message bytes are decoded with the platform's default charset.
                        String message = new String(genericMessage.data);
                        builder.setMessage(message);
                        Utility.deleteConv(_instance.get(), ((MModel) genericMessage.conv).id);
                        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancel(R.layout.chat_main_layout);
                                if (adapter != null) {
                                    Vector<MConversation> dummy = null;
                                    if (currentHeader == UNREAD) {
                                        dummy = getSortedUnreadTempList();
                                        adapter.setImportantMessageCount(MAConversationCache.getInstance().unreadImportnatConvList.size());
                                        adapter.setData(dummy);
                                        if (dummy == null || dummy.size() == 0) {
                                            handleEmptyUnreadConvList();
                                        }
                                    } else {
                                        dummy = getSortedReadTempList();
                                        adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
                                        adapter.setData(dummy);
                                        if (dummy == null || dummy.size() == 0) {
                                            handleEmptyConvList();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();

                        UiUtility.showThemeAlertDialog(alert, _instance.get(), null);
                        break;
                    }
                    case -164: {
                        // obj is the Integer count of a page loaded elsewhere. The footer rules
                        // match those for 263 and 275, applied to whichever header is current.
                        int size = (Integer) msg.obj;

                        if (currentHeader == UNREAD) {

                            showUnreadMessages();

                            // Without a bound list view there is no footer to update, so the
                            // method ends here after the hook call.
                            if (listView == null)
                                return;

                            MModelVector<MConversation> unreadList = getUnreadConversations();
                            int curSize = unreadList.size();
                            int totalSize = size + curSize;
                            if (totalSize == curSize)
                                setFooter(0, true);
                            else {
                                if (size != 0)
                                    setFooter(totalSize, false);
                                else
                                    setFooter(size, true);
                            }

                        } else {
                            showMessages();

                            if (listView == null)
                                return;

                            MModelVector<MConversation> readList = getReadConversations();
                            int curSize = readList.size();
                            int totalSize = size + curSize;
                            if (totalSize == curSize)
                                setFooter(0, true);
                            else {
                                if (size != 0)
                                    setFooter(totalSize, false);
                                else
                                    setFooter(size, true);
                            }
                        }

                        break;
                    }
                    case -165: {
                        MModelVector<MConversation> list = null;
                        if (currentHeader == UNREAD) {
                            adapter.setImportantMessageCount(MAConversationCache.getInstance().unreadImportnatConvList.size());
                            list = getSortedUnreadTempList();
                        } else {
                            adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
                            list = getSortedReadTempList();
                        }
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case -148:
                        activity.headerBar.showProgressLoaderInUI();
                        break;
                    case -133:
                        if (activity.headerBar == null)
                            break;
                        activity.headerBar.removeAllActionViews();
                        activity.updateUnreadCount();
                        if (activity.bottomMenuAdapter == null)
                            break;
                        activity.bottomMenuAdapter.notifyDataSetChanged();
                        break;
                    case -166:
                        if (adapter == null)
                            return;
                        adapter.notifyDataSetChanged();
                        break;
                    case -167:
                        try {
                            if (activity.mMenuDrawer != null && activity.mMenuDrawer.getMenuView() != null && activity.mMenuDrawer.getMenuView().findViewById(IdRes2.menu_list_view) != null)
                                ((BaseAdapter) ((ListView) activity.mMenuDrawer.getMenuView().findViewById(IdRes2.menu_list_view)).getAdapter()).notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -201:
                        activity.handleUIinParent(msg);
                        break;
                    // Any other local event just redraws the current header's list.
                    default:
                        if (currentHeader == UNREAD)
                            showUnreadMessages();
                        else
                            showMessages();
                        break;
                }

                break;
            default:
                break;
        }

    }

    public void hideNoConvView() {
    }

    /**
     * Only the mute control is acted on. Its tag must hold the row's MConversation.
     */
    public void onClick(View v) {

        if (v.getId() == IdRes2.mute_chat_layout)
            showMuteOptionsDialog((MConversation) v.getTag());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.chat_fragment_layout, container, false);
        MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) root.findViewById(IdRes2.progress_bar));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MAChatListView. The cast fails otherwise, and every handler here
        // dereferences activity.
        activity = (MAChatListView) getActivity();
        // _instance is static and replaced each time any chat list fragment's view is created, so
        // all fragments share the latest host activity. Most calls below assume it is still
        // reachable.
        _instance = new WeakReference<MAChatListView>(activity);
        fetchOldView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fetch_old_layout, null);
    }

    /**
     * Reloads from scratch: offset 0 and cursor "0".
     */
    public void refreshView() {
        if (currentHeader == UNREAD)
            refreshUnreadConversationData(0, "0");
        else
            refreshConversationData(0, "0");
    }

    /**
     * 20 is treated as the page size. A count below it means the last page was reached, so 19
     * hides the "load more" footer and 20 or more keeps it. clearData additionally shows the "no
     * more conversations" toast.
     */
    public void setFooter(int size, boolean clearData) {
        if (listView == null || adapter == null)
            return;

        if (size == 0 || size < 20) {
            adapter.isFooter(false);
            if (clearData)
                MAToast.makeText(_instance.get(), getString(R.string.no_more_tasks_available) + " " + getString(R.string.str_conversations) + " " + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
        } else
            adapter.isFooter(true);

        adapter.notifyDataSetChanged();
    }

    public void setUpListAdapter(MModelVector<MConversation> list) {
        activity.showActionBar();

        activity.headerBar.hideProgressLoaderInUI();
        activity.updateUnreadCount();
        root.findViewById(IdRes2.progress).setVisibility(View.GONE);
        root.findViewById(IdRes2.messenger_empty_list_label).setVisibility(View.GONE);
        hideNoConvView();
        root.findViewById(IdRes2.messenger_list_layout).setVisibility(View.VISIBLE);
        activity.findViewById(IdRes2.messenger_filter_layout).setVisibility(View.VISIBLE);
        root.findViewById(IdRes2.failure_layout).setVisibility(View.GONE);

        if (listView == null) {
            listView = (SwipeMenuRecyclerView) root.findViewById(IdRes2.messeges_list);
            refreshLayout = (SwipeRefreshLayout) root.findViewById(IdRes2.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(new RefreshListener(this, 0));
            UiUtility.setSwipeRefreshLayoutColor(refreshLayout, _instance.get());
            UiUtility.setRecyclerDecoration(listView, IdRes2.failure_msg, _instance.get(), refreshLayout);
        }

        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), list, this, listView, _instance.get());
            adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
            adapter.isFooter(true);
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.getInstance().importnatConvList.size());
            adapter.setData(list);
        }

        // The filter box is bound on first setup. Otherwise a non-empty filter is reapplied to the
        // new data so the visible rows stay filtered.
        if (messangerFilterEdittext == null) {
            messangerFilterEdittext = getMessangerFilterEdittext();
            adapter.notifyDataSetChanged();
        } else {
            if (messangerFilterEdittext.getText().length() != 0)
                updateTextWatcher();
            else
                adapter.notifyDataSetChanged();
        }
        // The footer follows the full list size, so a list under 20 conversations never offers
        // "load more".
        setFooter(list.size(), false);
    }

    protected void showMessages() {
    }

    protected void showMuteOptionsDialog(final MConversation tempConv) {
        dialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);
        TextView messageTxt = (TextView) dialog.findViewById(IdRes2.message_txt);
        if (tempConv.isMute) {
            dialog.findViewById(IdRes2.dialog_layout).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(IdRes2.title)).setText(R.string.str_unmute);
            messageTxt.setText(R.string.str_unmute_notif_title);
        } else {
            messageTxt.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(IdRes2.title)).setGravity(Gravity.CENTER);
            ((TextView) dialog.findViewById(IdRes2.title)).setTextSize(16);
            ((TextView) dialog.findViewById(IdRes2.title)).setText(getString(R.string.str_mute_text_settings) + "?");
            ((TextView) dialog.findViewById(IdRes2.title)).setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()), 0, Utility.convertPixelsToDP(15, _instance.get()));
        }

        if (!tempConv.isMute) {
            MoreOptionsAdapter option = new MoreOptionsAdapter(_instance.get(), new int[]{R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted}, -1, true);
            ListView list = new ListView(_instance.get());
            list.setBackgroundColor(0xFFF5F5F5);
            list.setAdapter(option);
            list.setClickable(true);
            list.setItemsCanFocus(false);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0,
                                        View arg1, int arg2, long arg3) {
                    // The row position is passed unchanged as the mute duration index, so the
                    // string order here must match the branches in handleMuteConversation.
                    handleMuteConversation(arg2, tempConv);
                    dialog.dismiss();
                }
            });
            ViewGroup optionLayout = (ViewGroup) dialog.findViewById(IdRes2.delete_txt_layout);
            // The option list goes in as child 2 of the dialog layout, between the existing title
            // views and the buttons.
            optionLayout.addView(list, 2);
            dialog.findViewById(IdRes2.signout_btn_layout).setVisibility(View.GONE);
            dialog.findViewById(IdRes2.seperator_line1).setVisibility(View.VISIBLE);

        } else {
            dialog.findViewById(IdRes2.signout_btn_layout).setVisibility(View.VISIBLE);
            dialog.findViewById(IdRes2.seperator_line1).setVisibility(View.GONE);
            ((Button) dialog.findViewById(IdRes2.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) dialog.findViewById(IdRes2.signout_no_btn_id)).setText(R.string.cancel_txt);
            dialog.findViewById(IdRes2.signout_yes_btn_id).setOnClickListener(_instance.get());
            dialog.findViewById(IdRes2.signout_no_btn_id).setOnClickListener(_instance.get());

            dialog.findViewById(IdRes2.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unmute is applied locally and sent only when the network is available. The
                    // dialog closes either way.
                    if (Utility.isNetworkAvailable(_instance.get())) {
                        tempConv.isMute = false;
                        notifyAdapterChanged();
                        RequestUtility.sendUnmuteConversationRequest(tempConv.id, _instance.get(), Cache.responseHandler);
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(IdRes2.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Every dismissal redraws the rows, so the mute icon follows the state set by the choice,
        // or stays as it was on cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                notifyAdapterChanged();
            }
        });
        dialog.show();
    }

    protected void showUnreadMessages() {
    }

    public void updateTextWatcher() {
        String filterText = messangerFilterEdittext.getText().toString();
        if (adapter != null) {
            adapter.getFilter().filter(filterText);
            // While a filter is active, the footer is hidden so scrolling does not fetch older
            // pages. messangerFilterEdittext must already be bound when this runs.
            if (filterText.length() != 0)
                setFooter(0, false);
        }
    }

}
