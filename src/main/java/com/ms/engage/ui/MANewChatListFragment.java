/*
 * Shows the signed-in user's chat conversations as an expandable list with a pinned group and an
 * active group, filled from the static lists in MAConversationCache. showMessages is the main
 * entry point: it builds a group-to-conversations map, either complete or unread-only depending on
 * the activity's unreadCheck flag, and then picks the list, empty, loading or failure layout from
 * Cache.inboxRequestResponse. Network results come in through cacheModified, which turns each
 * result into a Handler message on the hosting MAChatListView; that message comes back through
 * handleUI. Swipe actions pin, mute or clear a conversation. Each one changes the cache and the
 * local database first, then redraws the list and sends the server request. headerList always
 * holds the group names in the adapter's order and must be rebuilt whenever the map changes.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenu;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuExpandableCreator;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuExpandableListView;
import com.ms.engage.widget.swipeexpandablelistview.SwipeMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * The host activity must be an MAChatListView, because onViewCreated casts getActivity() to it,
 * and most methods here call into that activity.
 */
public class MANewChatListFragment extends Fragment {


    /**
     * Stays null until handleEmptyConvList or setUpListAdapter first finds it in the layout.
     * swipeRefreshLayout is assigned at the same moment, so code that checks listView for null can
     * then rely on swipeRefreshLayout too.
     */
    public SwipeMenuExpandableListView listView;
    /**
     * Holds the most recent mute or unmute dialog, so that its item and button handlers can
     * dismiss it.
     */
    private Dialog muteDialog;

    public EditText messangerFilterEdittext;

    /**
     * Created once, by whichever of handleEmptyConvList or setUpListAdapter runs first. After that
     * it is only given new header lists and maps, so code that runs before either of them must
     * check it for null.
     */
    public MAChatSwipeExpandableAdapter adapter;
    public PopupWindow popupWindow;


    public String currentFilter;
    /**
     * Set to true whenever cacheModified receives any result.
     */
    public boolean gotRes = false;


    /**
     * Its refresh listener depends on which method created it: handleEmptyConvList calls
     * refreshConversationData, and setUpListAdapter uses ChatOrItemRefreshListener.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    MAChatListView chatListView;

    private View fetchOldView;

    /**
     * A static weak reference to the host activity, set in onViewCreated. It is the Context for
     * dialogs, toasts, database calls and requests, so those paths must run only after the view
     * has been created and while the activity still exists.
     */
    public static WeakReference<MAChatListView> _instance;
    public View root;

    /**
     * Holds the group names "PINNED" and/or "ACTIVE", always in that order, and always matching
     * the groups the adapter shows. getConversationModel uses it to turn a group position into a
     * list, so it must be rebuilt and passed to the adapter with each new map. It is null until
     * onViewCreated.
     */
    private ArrayList<String> headerList = null;

    /**
     * Request code for the messages screen; onActivityResult refreshes the list when that screen
     * returns with it.
     */
    public static final int MESSAGES_SCREEN_REQUEST_CODE = 1001;

    /**
     * Handles a tap on a swipe-menu item, using the ids that initSwipeMenu assigns. 1001 and 1002
     * both toggle the pin state, 1003 and 1004 both open the mute dialog, and 1005 clears the
     * conversation. The list is always redrawn at the end, and the method always returns false.
     */
    public static boolean onMenuItemClick(MANewChatListFragment fragment, int groupPosition, int childPosition, SwipeMenu menu, int index) {
        int id = menu.getMenuItemById(index).getId();
        // Must run before the cache lists change below, because it reads the adapter's current
        // lists at the tapped positions.
        MConversation conversation = fragment.getConversationModel(groupPosition, childPosition);

        switch (id) {
            case 1001:
            case 1002:
                // Unpinning puts the conversation at the front of the active list and then
                // re-sorts by update time, so its final place depends on its timestamp. It is
                // removed from the pinned list using its id, and the new state is saved to the
                // local database.
                if (conversation.isChatPinned) {
                    conversation.isChatPinned = false;
                    MAConversationCache.activeConvList.add(0, conversation);
                    MAConversationCache.getInstance().sortActiveConversationsByUpdatedTime();
                    MAConversationCache.pinnedConvList.remove(conversation.id);
                    MARecentDatabase.Companion.updateConversationDB(_instance.get(), conversation.id, false);
                } else {
                    // Pinning is the mirror image: the conversation goes to the front of the
                    // pinned list, is removed from the active list by id, and the database row is
                    // updated with true.
                    conversation.isChatPinned = true;
                    MAConversationCache.pinnedConvList.add(0, conversation);
                    MAConversationCache.activeConvList.remove(conversation.id);
                    MARecentDatabase.Companion.updateConversationDB(_instance.get(), conversation.id, true);
                }
                // The groups are rebuilt from the filter that is active now, so an unread-only
                // view stays unread-only after a pin change. The header list has to be pushed
                // before the data so that the group names line up with the new map.
                HashMap<String, MModelVector<MConversation>> filteredMap;
                if (fragment.chatListView.unreadCheck) {
                    filteredMap = fragment.getPinnedActiveUnreadHashmap();
                    fragment.updateHeaderListFromMap(filteredMap);
                } else {
                    filteredMap = fragment.getPinnedActiveHashmap(false);
                    fragment.updateHeaderList();
                }
                fragment.adapter.setHeaderListData(fragment.headerList);
                fragment.adapter.setData(filteredMap);
                // The server request is sent only after the local state and the list are already
                // updated.
                RequestUtility.pinUnpinChatConversation(_instance.get(), conversation.id);
                break;

            case 1003:
            case 1004:
                // No cache change happens here; the dialog's handlers apply the mute or unmute.
                fragment.showMuteOptionsDialog(conversation);
                break;
            case 1005:
                // Clearing removes the conversation from the active list only and deletes its
                // local database row.
                MAConversationCache.activeConvList.remove(conversation.id);

                // With no active conversations left, the headers are rebuilt now; updateHeaderList
                // also shows the empty layout if the pinned list is empty too.
                if (MAConversationCache.activeConvList.size() == 0) {
                    fragment.updateHeaderList();
                    fragment.adapter.setHeaderListData(fragment.headerList);
                }

                MARecentDatabase.Companion.deleteConversationDB(_instance.get(), conversation.id);


                HashMap<String, MModelVector<MConversation>> filteredMapAfterDelete;
                // Headers are rebuilt only in unread mode here; in the full view the header list
                // is left as it was, apart from the empty-list rebuild above.
                if (fragment.chatListView.unreadCheck) {
                    filteredMapAfterDelete = fragment.getPinnedActiveUnreadHashmap();
                    fragment.updateHeaderListFromMap(filteredMapAfterDelete);
                    fragment.adapter.setHeaderListData(fragment.headerList);
                } else {
                    filteredMapAfterDelete = fragment.getPinnedActiveHashmap(false);
                }
                fragment.adapter.setData(filteredMapAfterDelete);


                break;


        }
        fragment.adapter.notifyDataSetChanged(true);
        return false;
    }


    /**
     * Provides an interface for cache to notify the view that
     * cached content has changed. Any UI initializations shall
     * be taken care by the view itself.
     *
     * @param tran is the request received.
     * @return MRespose
     */
    public MResponse cacheModified(MTransaction tran) {
        // Every path dismisses the implicit-login progress dialog and the activity's progress
        // dialog before it checks the result, so a spinner never stays up, whatever the outcome.
        Log.d("MAChatListView", "cacheModified() - BEGIN");
        MResponse mRes = tran.mResponse;

        ProgressDialogHandler.dismiss(chatListView,
                "IMPLICIT_LOGGING");
        int reqId = tran.requestType;
        gotRes = true;

        if (chatListView.progressDialog_new != null)
            chatListView.progressDialog_new.cancel();

        // An unhandled result is forwarded to the activity's Handler as what=1, with arg1 set to
        // the request type and arg2 set to 3 for success or 4 for error. A handled error is
        // forwarded as what=2 with arg2=4. Request types not listed below return without posting
        // anything.
        if (!mRes.isHandled) {
            Message msg = null;
            Object errStr = null;
            if (mRes.isError) {
                errStr = mRes.errorString;
                // For type 51 the error message carries no text; for 256, 263 and 691 it carries
                // the server's error string so that handleUI can show it as a toast.
                if (reqId == 51) {
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 4);
                } else if (reqId == 256 || reqId == 263 || reqId == 691) {
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 4, errStr);
                } else if (reqId == 275) {
                    // The first request parameter is parsed as a boolean. When it is true, the
                    // error is dropped here. When it is false, the error text and the flag are
                    // sent together in a map, whose keys must match the ones handleUI reads,
                    // spelling included.
                    boolean fromNotification = Boolean.parseBoolean(tran.requestParam[0]);
                    if (fromNotification) {
                        return mRes;
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("err", mRes.errorString);
                        map.put("fromNotificatoion", fromNotification);
                        errStr = map;
                    }
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 4, errStr);
                } else if (reqId == 689) {
                    // Posted at once and returned, so the shared send at the end is never reached
                    // for this type.
                    msg = chatListView.mHandler.obtainMessage(1, tran.requestType, 4, errStr);
                    chatListView.mHandler.sendMessage(msg);
                    return mRes;
                } else {
                    return mRes;
                }
            } else {
                // Sending the response to handler to update UI accordingly
                Object obj = null;
                if (reqId == 256) {
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3);
                } else if (reqId == 263 || reqId == 691) {
                    // extraInfo is unboxed to an int here; handleUI reads it back as an Integer
                    // for type 691.
                    obj = (int) tran.extraInfo;
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3, obj);
                } else if (reqId == 275) {
                    // Follows the same notification rule as the error branch. On success the map
                    // carries the int from extraInfo under "size" instead of an error.
                    boolean fromNotification = Boolean.parseBoolean(tran.requestParam[0]);
                    if (fromNotification) {
                        return mRes;
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("size", (Integer) tran.extraInfo);
                        map.put("fromNotificatoion", fromNotification);
                        obj = map;
                    }
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3, obj);
                } else if (reqId == 121) {
                    // Type 121 redraws the list here directly instead of going through the
                    // Handler, and does nothing when the adapter has not been created yet.
                    if (adapter != null) {
                        HashMap<String, MModelVector<MConversation>> filteredMap;
                        if (chatListView.unreadCheck) {
                            filteredMap = getPinnedActiveUnreadHashmap();
                            updateHeaderListFromMap(filteredMap);
                        } else {
                            filteredMap = getPinnedActiveHashmap(false);
                            updateHeaderList();
                        }
                        adapter.setHeaderListData(headerList);
                        adapter.setData(filteredMap);
                        adapter.notifyDataSetChanged(true);
                    }
                    return mRes;
                } else if (reqId == 286) {
                    // extraInfo carries the conversation id. The conversation is looked up in the
                    // master cache and passed on, so that handleUI can read its mute end time for
                    // the toast.
                    MConversation conv = MAConversationCache.getInstance()
                            .getConversationFromMaster(tran
                                    .extraInfo.toString());
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3, conv);
                } else if (reqId == 287) {
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3);
                } else if (reqId == 689) {
                    // The server's "is_pinned" value is cast to Boolean and unboxed, so the
                    // response map must contain it.
                    boolean result = (Boolean) mRes.response.get("is_pinned");
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3, result);
                    chatListView.mHandler.sendMessage(msg);
                    return mRes;
                } else if (reqId == 51) {
                    // For type 51, a saved "isReconnect" flag chooses between starting the push
                    // listener and just clearing the flag; commit writes the flag synchronously.
                    // Any exception is only printed, so the stale marking below still runs.
                    try {
                        SharedPreferences sharedPreferences = chatListView.getSharedPreferences(Constants.PULSE_PREF, 0);
                        boolean isReconnect = sharedPreferences.getBoolean("isReconnect", false);
                        Log.d("MAChatListView", "------------------ isReconnect --------------" + isReconnect);
                        if (!isReconnect) {
                            PushService.getPushService().startPushListener(Engage.pushUrl);
                        } else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isReconnect", false);
                            editor.commit();
                        }

                        if (PushService.getPushService() != null && _instance != null)
                            PushService.getPushService().registerPushNotifier(_instance.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Mark cached conversations as stale
                    Vector<MConversation> conversations = new MModelVector<>();

                    // Pinned and active conversations are copied into one vector so that both can
                    // be walked in one loop.
                    conversations.addAll(MAConversationCache.pinnedConvList);

                    conversations.addAll(MAConversationCache.activeConvList);

                    for (int i = 0; i < conversations.size(); i++) {
                        MConversation conversation = conversations.get(i);
                        // Only conversations that already hold loaded messages are changed: their
                        // messages are cleared and isDataStale is set to true. Conversations with
                        // no messages are left alone.
                        if (conversation.convers != null && conversation.convers.size() > 0) {
                            conversation.isDataStale = true;
                            conversation.convers.clear();
                        }
                    }
                    msg = chatListView.mHandler.obtainMessage(1, reqId, 3);
                } else {
                    return mRes;
                }

            }
            if (msg != null) {
                Handler handler = chatListView.mHandler;
                handler.sendMessage(msg);
            }
        } else if (mRes.isError) {
            Handler handler = chatListView.mHandler;
            handler.sendMessage(handler.obtainMessage(2, reqId, 4));
        }
        return mRes;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only logs when the push service exists; no lifecycle work is done here.
        if (PushService.getPushService() != null) {
            Log.d("MAChatListView", "callOnStart() : END ");
        }
    }


    /**
     * Rebuilds the group names from the complete cache lists, with PINNED before ACTIVE. For
     * example, 0 pinned and 3 active gives ["ACTIVE"], so group 0 then maps to the active list.
     * When both lists are empty, the empty layout is shown as well.
     */
    private void updateHeaderList() {
        headerList.clear();

        if (MAConversationCache.pinnedConvList.size() > 0)
            headerList.add("PINNED");

        if (MAConversationCache.activeConvList.size() > 0)
            headerList.add("ACTIVE");


        if (MAConversationCache.pinnedConvList.size() == 0 && MAConversationCache.activeConvList.size() == 0) {
            handleEmptyConvList();
        }
    }

    /**
     * Sets up the child click handler, the swipe-menu builder and the menu-item click handler.
     * Callers run it only right after the adapter is created, so the listeners are installed once.
     */
    private void initSwipeMenu() {
        listView.setOnChildClickListener(new ConversationClickListener(this));

        SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
            @Override
            public void createChild(SwipeMenu menu, int groupPosition, int childPosition) {

                MConversation conversationModel = getConversationModel(groupPosition, childPosition);

                // Only rows of view type 0 get menu items. Each of those rows gets all five items,
                // with ids 1001–1005 and positions 0–4: pin, unwatch, mute, unmute and clear.
                // Group rows get no menu.
                if (menu.getViewType() == 0) {
                    addMenuItem(conversationModel, menu, 1001, 0, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_pin_bg_color)), _instance.get().getResources().getString(R.string.far_fa_thumbtack), R.string.str_chat_pin);
                    addMenuItem(conversationModel, menu, 1002, 1, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_pin_bg_color)), _instance.get().getResources().getString(R.string.far_fa_thumbtack), R.string.str_dm_unwatch);
                    addMenuItem(conversationModel, menu, 1003, 2, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_mute_bg_color)), _instance.get().getResources().getString(R.string.far_fa_bell_slash), R.string.mute);
                    addMenuItem(conversationModel, menu, 1004, 3, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_mute_bg_color)), _instance.get().getResources().getString(R.string.far_fa_bell), R.string.str_chat_unmute);
                    addMenuItem(conversationModel, menu, 1005, 4, new ColorDrawable(ContextCompat.getColor(_instance.get(), R.color.chat_delete_bg_color)), _instance.get().getResources().getString(R.string.far_fa_trash_alt), R.string.str_clear);
                }
            }

            @Override
            public void createGroup(SwipeMenu menu, int groupPosition) {
            }

            // Each item carries its conversation as a tag and uses the icon string as its glyph.
            private void addMenuItem(MConversation conversationModel, SwipeMenu menu, int id, int position, ColorDrawable color, String icon, int title) {
                SwipeMenuItem item = new SwipeMenuItem(_instance.get());
                item.setId(id);
                item.setPosition(position);
                item.setTag(conversationModel);
                item.setBackground(color);
                // The width is converted from 70 dp to pixels for this screen; at a density of
                // 2.0, for example, that is 140 px.
                item.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
                item.setIcon(icon);
                item.setTitle(title);
                item.setTitleColor(ContextCompat.getColor(_instance.get(), R.color.white));
                item.setTitleSize(14);
                menu.addMenuItem(item);
            }
        };


        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new ChatMenuItemClickListener(this));
    }


    /**
     * Derives the group names from a map the caller has already filtered, so only groups that hold
     * at least one conversation get a header. An empty map clears the headers and shows the empty
     * layout.
     */
    private void updateHeaderListFromMap(HashMap<String, MModelVector<MConversation>> filteredMap) {
        if (filteredMap.isEmpty()) {
            headerList.clear();
            handleEmptyConvList();
        } else {
            headerList.clear();

            if (filteredMap.containsKey("PINNED")
                    && filteredMap.get("PINNED").size() > 0) {
                headerList.add("PINNED");
            }
            if (filteredMap.containsKey("ACTIVE")
                    && filteredMap.get("ACTIVE").size() > 0) {
                headerList.add("ACTIVE");
            }

        }
    }

    /**
     * Redraws the list only when the adapter exists.
     */
    private void notifyAdapterChanged() {
        if(adapter != null)
            adapter.notifyDataSetChanged(true);
    }

    /**
     * Returns the host activity's application context.
     */
    public Context getApplicationContext() {
        return chatListView.getApplicationContext();
    }

    /**
     * Converts a list position into a conversation, using headerList to choose the adapter's
     * pinned or active list. The position must be valid, because the get call throws when it is
     * out of range.
     */
    public MConversation getConversationModel(int groupPosition, int childPosition) {
        Vector<MConversation> conversations;
        if (headerList.get(groupPosition).equals("PINNED"))
            conversations = adapter.pinnedConversations;
        else
            conversations = adapter.activeConversations;

        return conversations.get(childPosition);
    }


    /**
     * Returns the cache's own pinned and active lists, with no copying, so later changes to the
     * cache show through. A key is added only when its list is not empty, so an empty map means
     * there are no conversations. The boolean argument does not change the result.
     */
    public HashMap<String, MModelVector<MConversation>> getPinnedActiveHashmap(boolean filter) {
        HashMap<String, MModelVector<MConversation>> conversationMap = new HashMap<>();

        if (MAConversationCache.pinnedConvList.size() > 0)
            conversationMap.put("PINNED", MAConversationCache.pinnedConvList);

        if (MAConversationCache.activeConvList.size() > 0)
            conversationMap.put("ACTIVE", MAConversationCache.activeConvList);

        return conversationMap;
    }

    /**
     * Builds new vectors that hold only conversations whose isUnread flag is set, keeping the
     * cache order. For example, 2 pinned with 1 unread and 5 active with none unread gives
     * {"PINNED": [that one]}, so the ACTIVE group disappears.
     */
    public HashMap<String, MModelVector<MConversation>> getPinnedActiveUnreadHashmap() {

        HashMap<String, MModelVector<MConversation>> conversationMap = new HashMap<>();
        MModelVector<MConversation> pinnedList = new MModelVector<>();
        MModelVector<MConversation> activeList = new MModelVector<>();

        if (MAConversationCache.pinnedConvList.size() > 0) {
            for (MConversation conversation : MAConversationCache.pinnedConvList) {
                if (conversation.isUnread)
                    pinnedList.add(conversation);
            }

            if (pinnedList.size() > 0)
                conversationMap.put("PINNED", pinnedList);
        }

        if (MAConversationCache.activeConvList.size() > 0) {
            for (MConversation conversation : MAConversationCache.activeConvList) {
                if (conversation.isUnread)
                    activeList.add(conversation);
            }

            if (activeList.size() > 0)
                conversationMap.put("ACTIVE", activeList);
        }
        return conversationMap;
    }

    /**
     * Shows the empty-state layout inside the list area. The start-chat button appears only in the
     * full view, because there is always something to start there, whereas an unread-only view can
     * simply be empty.
     */
    public void handleEmptyConvList() {
        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.messenger_list_empty_layout).setVisibility(View.VISIBLE);
        if (chatListView.unreadCheck) {
            root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.startChatBtn).setVisibility(View.VISIBLE);
        }
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(root.findViewById(R.id.startChatBtn));

        root.findViewById(R.id.messenger_empty_image).setVisibility(View.VISIBLE);
        root.findViewById(R.id.startChatBtn).setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(ContextCompat.getColor(requireContext(), R.color.compose_final_action_color), ContextCompat.getColor(requireContext(), R.color.grey)));

        root.findViewById(R.id.startChatBtn).setOnClickListener(new MultiActionTabClickListener(this, 3));

        // When no list exists yet, it is created hidden and linked to the refresh gesture, so that
        // pull-to-refresh still works from the empty state.
        if (listView == null) {
            listView = root.findViewById(R.id.expandable_messeges_list);
            listView.setVisibility(View.GONE);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshConversationData();
                }
            });
        }
        TextView emptyListLabel = root.findViewById(R.id.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        if (chatListView.unreadCheck) {
            // The label is built from the format string and the lower-cased chat plural name, with
            // the lower-cased "unread" word added in front when in unread mode.
            emptyListLabel.setText(String.format(getString(R.string.str_no_format_available_time), getString(R.string.str_unread).toLowerCase(Locale.ROOT) + " " + ConfigurationCache.ChatPluralName.toLowerCase(Locale.ROOT)));
        } else {
            emptyListLabel.setText(String.format(getString(R.string.str_no_format_available_time), ConfigurationCache.ChatPluralName.toLowerCase(Locale.ROOT)));
        }
        // The label becomes the list's empty view, so it shows whenever the adapter has no rows.
        listView.setEmptyView(emptyListLabel);
        HashMap<String, MModelVector<MConversation>> conversationMap = getPinnedActiveHashmap(false);
        // The adapter is built from the complete map, whatever the filter, and the swipe menu is
        // set up only on that first creation.
        if (adapter == null) {
            listView.setmMenuStickTo(0);
            adapter = new MAChatSwipeExpandableAdapter(getContext(), headerList, conversationMap, this);
            listView.setAdapter(adapter);
            initSwipeMenu();
        } else {
            adapter.notifyDataSetChanged(true);
        }
    }

    /**
     * Used when no result has been received yet. With nothing cached, it shows the full-screen
     * progress and hides the list, filter and failure layouts; the failure layout is checked for
     * null first. With cached data, it keeps the list and shows only the header loader.
     */
    public void handleInvalidRequest(HashMap<String, MModelVector<MConversation>> conversationMap) {
        chatListView.showActionBar();
        if (conversationMap == null || conversationMap.size() == 0) {
            if (root != null) {
                root.findViewById(R.id.progress).setVisibility(View.VISIBLE);

                hideNoConvView();

                View layout = root.findViewById(R.id.messenger_list_layout);
                if(layout != null)
                    layout.setVisibility(View.GONE);



                chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);

                if (root.findViewById(R.id.failure_layout) != null)
                    root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
            }
        } else {
            chatListView.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
    }

    public void hideNoConvView() {

    }

    /**
     * timeDuration is the tapped position in the mute dialog's options: 0 gives 30 min (1,800,000
     * ms), 1 gives 1 h, 2 gives 8 h, 3 gives 24 h and 4 gives 7 days (604,800,000 ms). The last
     * one still fits in an int. Position 5 matches none of these, so endTime stays 0 and both time
     * strings stay empty.
     */
    protected void handleMuteConversation(int timeDuration, MConversation conv) {
        Long endTime = 0L;
        String startTimeStr = "";
        String endTimeStr = "";
        // The device's time-zone offset is sent with the request as a string.
        int offset = TimeUtility.getTimeZoneOffset();
        if (timeDuration == 0) {
            startTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (30 * 60 * 1000));
            endTime = System.currentTimeMillis() + (30 * 60 * 1000);
        } else if (timeDuration == 1) {
            startTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (60 * 60 * 1000));
            endTime = System.currentTimeMillis() + (60 * 60 * 1000);
        } else if (timeDuration == 2) {
            startTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (60 * 60 * 1000 * 8));
            endTime = System.currentTimeMillis() + (60 * 60 * 1000 * 8);
        } else if (timeDuration == 3) {
            startTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (60 * 60 * 1000 * 24));
            endTime = System.currentTimeMillis() + (60 * 60 * 1000 * 24);
        } else if (timeDuration == 4) {
            startTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            endTimeStr = TimeUtility.formatTimeForMute(System.currentTimeMillis() + (60 * 60 * 1000 * 24 * 7));
            endTime = System.currentTimeMillis() + (60 * 60 * 1000 * 24 * 7);
        }
        // Offline, nothing changes. Online, the conversation is marked muted and its end time is
        // stored as a millisecond string before the request is sent, so the list shows the new
        // state at once. The server's answer comes back as request type 286 in handleUI.
        if (Utility.isNetworkAvailable(_instance.get())) {
            conv.isMute = true;
            conv.muteEndTime = endTime + "";
            notifyAdapterChanged();
            RequestUtility.sendMuteConversationRequest(conv.id, startTimeStr, endTimeStr, offset + "", _instance.get(), Cache.responseHandler);
        }
    }

    /**
     * Clears the empty-state views in every case. The failure layout appears only when there are
     * no conversations to show; its message becomes clickable, with link movement enabled for any
     * links in its text, and the given listener runs on a tap.
     */
    public void handleRequestFailure(HashMap<String, MModelVector<MConversation>> conversationMap, View.OnClickListener listener) {

        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
        chatListView.showActionBar();
        if (conversationMap == null || conversationMap.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.GONE);

            hideNoConvView();

            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            View failureLayout = root.findViewById(R.id.failure_layout);
            TextView errorMsg = failureLayout.findViewById(R.id.failure_msg);

            failureLayout.setVisibility(View.VISIBLE);
            errorMsg.setMovementMethod(LinkMovementMethod.getInstance());
            errorMsg.setOnClickListener(listener);
        }
    }

    /**
     * Used while a request is in flight. With nothing cached, it shows the full-screen progress;
     * otherwise it keeps the list visible, shows the header loader and redraws the list.
     */
    public void handleRequestSent(HashMap<String, MModelVector<MConversation>> conversationMap) {

        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);
        chatListView.showActionBar();
        if (conversationMap == null || conversationMap.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            hideNoConvView();

            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            root.findViewById(R.id.failure_layout).setVisibility(View.GONE);

        } else {
            chatListView.headerBar.showProgressLoaderInUI();
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();

            root.findViewById(R.id.expandable_messeges_list).setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged(true);
            }
        }
    }

    /**
     * Handles messages posted back to the activity's Handler. what=1 carries results from
     * cacheModified, with arg1 as the request type and arg2 as 3 or 4. what=2 carries handled
     * errors and the activity's own negative codes. Message types that are not handled here go to
     * the activity's handleUIinParent.
     */
    public void handleUI(Message msg) {
        // Set when the refresh indicator and header loader must be reset
        boolean error = false;
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 691:
                        if (msg.arg2 == 3) {
                            // Marks the conversation cache as fresh, stops the refresh spinner if
                            // the list exists, and redraws the list.
                            int size = (Integer) msg.obj;
                            MAConversationCache.getInstance();
                            MAConversationCache.isConvCacheStale = false;
                            if (listView != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            showMessages();
                        } else if (msg.arg2 == 4) {
                            String errString = (String) msg.obj;
                            if (errString != null && errString.trim().length() > 0)
                                Utility.showHeaderToast(_instance.get(), errString, 0);
                            // When there is no list yet, the error goes through showMessages,
                            // which shows the failure or empty layout; the return skips the
                            // spinner reset, since there is nothing to reset.
                            if (listView == null) {
                                showMessages();
                                return;
                            }
                            error = true;
                        }
                        break;
                    case 275:
                        if (msg.arg2 == 3) {
                            HashMap<String, Object> resMap = (HashMap<String, Object>) msg.obj;
                            int size = (int) resMap.get("size");
                            boolean fromNotification;
                            // A missing notification flag counts as false. Results from a
                            // notification go to the activity's handleUIinParent; the others only
                            // clear the stale flag and stop refreshing.
                            if (resMap.get("fromNotificatoion") == null) {
                                fromNotification = false;
                            } else {
                                fromNotification = (boolean) resMap.get("fromNotificatoion");
                            }
                            if (!fromNotification) {
                                MAConversationCache.getInstance();
                                MAConversationCache.isConvCacheStale = false;
                                if (listView != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } else {
                                this.chatListView.handleUIinParent(msg);
                            }
                        } else if (msg.arg2 == 4) {
                            HashMap<String, Object> resMap = (HashMap<String, Object>) msg.obj;
                            String errString = (String) resMap.get("err");
                            // Unboxed directly, which is safe because cacheModified always adds
                            // this key to the error map.
                            if ((Boolean) resMap.get("fromNotificatoion")) {
                                this.chatListView.handleUIinParent(msg);
                                return;
                            }
                            if (errString != null && errString.trim().length() > 0)
                                Utility.showHeaderToast(_instance.get(), errString, 0);
                            if (listView != null) {
                                error = true;
                            }
                        }
                        break;
                    case 51:
                        // For type 51 the header loader is hidden either way, but the list is
                        // redrawn only on success.
                        if (msg.arg2 == 3) {
                            if (chatListView.headerBar != null)
                                chatListView.headerBar.hideProgressLoaderInUI();
                            showMessages();
                        } else if (msg.arg2 == 4) {
                            if (chatListView.headerBar != null)
                                chatListView.headerBar.hideProgressLoaderInUI();
                        }
                        break;
                    case 286:
                        if (msg.arg2 == 3) {
                            String muteStartTime = getResources().getString(R.string.str_mute_response_success);
                            MConversation conversation = (MConversation) msg.obj;
                            if (conversation != null) {
                                if (conversation.isGroup) {
                                    // For group conversations with a real end time (not empty and
                                    // not "0"), the toast adds "until" and the formatted end time.
                                    // The end time is parsed as the millisecond string set in
                                    // handleMuteConversation. A mute with no end time, position 5,
                                    // stores "0" and gets the plain message.
                                    if (conversation.muteEndTime.length() != 0 && !conversation.muteEndTime.equals("0")) {
                                        muteStartTime = getResources().getString(R.string.str_mute_response_success) + " " + getString(R.string.str_until) + " " + TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(conversation.muteEndTime)), "" + TimeUtility.getTimeZoneOffset());
                                    } else {
                                        muteStartTime = getResources().getString(R.string.str_mute_response_success);
                                    }
                                } else {
                                    muteStartTime = getResources().getString(R.string.str_mute_response_success);
                                }
                            }
                            MAToast.makeText(_instance.get(), muteStartTime, 0);
                        } else if (msg.arg2 == 4) {
                            // On a mute or unmute error, the list is redrawn from the current
                            // conversation flags.
                            notifyAdapterChanged();

                        }
                        break;
                    case 287:
                        if (msg.arg2 == 3) {
                            MAToast.makeText(_instance.get(), getResources().getString(R.string.str_unmute_response_success), 0);
                        } else if (msg.arg2 == 4) {
                            notifyAdapterChanged();

                        }
                        break;
                    // Type 689 needs no UI change here.
                    case 689:
                        break;
                    default:
                        this.chatListView.handleUIinParent(msg);
                        break;
                }
                break;
            case 2:
                switch (msg.arg1) {
                    case 263:
                    case 275:
                    case 691:
                        // These handled errors only stop the refresh and loader indicators, and
                        // only once the list exists.
                        if (msg.arg2 == 4 && listView != null) {
                            error = true;
                        }
                        break;
                    case -133:
                        // Updates the filter icon, the unread count and the bottom menu, but only
                        // when the header bar exists.
                        if (chatListView.headerBar != null) {
                            chatListView.toggleFilterIcon();
                            chatListView.updateUnreadCount();
                            if (chatListView.bottomMenuAdapter != null)
                                chatListView.bottomMenuAdapter.notifyDataSetChanged();
                        }
                        break;
                    case -148:
                        chatListView.headerBar.showProgressLoaderInUI();
                        break;
                    case -163:
                        // The message body is decoded as a String and shown in a dialog. The
                        // conversation is deleted before the dialog appears, and the dialog cannot
                        // be cancelled, so OK is the only way out.
                        MMessage mmsg = (EngageMMessage) msg.obj;
                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(_instance.get(), R.style.customMaterialDialogNoTiitle);
                        String data = new String(mmsg.data);
                        localBuilder.setMessage(data);
                        Utility.deleteConv(_instance.get(), ((MModel) mmsg.conv).id);
                        localBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di,
                                                int which) {

                                // Dismissing also cancels the notification posted under the chat
                                // layout id. Then the list is rebuilt from the full cache, and the
                                // empty layout is shown if nothing is left.
                                di.dismiss();
                                ((NotificationManager) chatListView
                                        .getSystemService(Context.NOTIFICATION_SERVICE))
                                        .cancel(R.layout.chat_main_layout);
                                if (adapter != null) {
                                    HashMap<String, MModelVector<MConversation>> conversationMap = getPinnedActiveHashmap(false);
                                    updateHeaderList();
                                    adapter.setHeaderListData(headerList);
                                    adapter.setData(conversationMap);
                                    if (conversationMap == null || conversationMap.size()==0)
                                        handleEmptyConvList();
                                    adapter.notifyDataSetChanged(true);
                                }
                            }
                        });
                        localBuilder.setCancelable(false);
                        UiUtility.showThemeAlertDialog(localBuilder.create(), _instance.get(), null);
                        break;
                    case -164:
                        int position = (Integer) msg.obj;
                        showMessages();
                        break;
                    case -165:
                        // Always rebuilds from the complete map, ignoring the unread filter, and
                        // needs the adapter to exist already.
                        HashMap<String, MModelVector<MConversation>> conversationMap = getPinnedActiveHashmap(false);
                        adapter.setData(conversationMap);
                        adapter.notifyDataSetChanged(true);
                        break;
                    case -166:
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged(true);
                        break;
                    case -167:
                        // Refreshes the side drawer's menu list when the drawer, its menu view and
                        // its list all exist. The return skips the reset at the end, and an
                        // exception is only printed.
                        try {
                            if (chatListView.mMenuDrawer != null && chatListView.mMenuDrawer.getMenuView() != null && chatListView.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view) != null)
                                ((BaseAdapter) ((ListView) chatListView.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view)).getAdapter()).notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case -201:
                        chatListView.handleUIinParent(msg);
                        break;
                    case 1:
                    case -1:
                    default:
                        showMessages();
                        break;
                }
                break;
            default:
                return;
        }
        // A single reset point for failed refreshes: it stops the pull-to-refresh spinner, hides
        // the header loader and updates the unread count.
        if (error) {
            swipeRefreshLayout.setRefreshing(false);
            chatListView.headerBar.hideProgressLoaderInUI();
            chatListView.updateUnreadCount();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        // When the messages screen returns, the list is refreshed. If no unread conversations
        // remain, the new-chat notification flag is cleared and the count shown by the activity is
        // updated.
        switch (requestCode) {
            case MESSAGES_SCREEN_REQUEST_CODE:
                showMessages();
                if (MAConversationCache.convUnreadCount == 0) {
                    ConfigurationCache.isNewChatNotification = false;
                    chatListView.updateUnreadCount();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and colours its progress bar; the activity and header list are
        // set up in onViewCreated.
        root = inflater.inflate(R.layout.my_chat_fragment_layout, container, false);
        MAThemeUtil.INSTANCE.setProgressBarColor(root.findViewById(R.id.progress_bar));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any filter text and refreshes the list each time the fragment resumes, but only
        // after its view exists.
        if (getView() != null) {
            if (messangerFilterEdittext != null) {
                messangerFilterEdittext.setText("");
            }


            showMessages();

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the shared state that the rest of the class relies on: the host activity, the
        // static weak reference to it and an empty header list.
        chatListView = (MAChatListView) getActivity();
        _instance = new WeakReference<>(chatListView);
        // Inflated with no parent, so it is not attached to any layout here.
        fetchOldView = ((LayoutInflater) chatListView.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fetch_old_layout, null);
        headerList = new ArrayList<>();
    }

    /**
     * Does nothing offline. Otherwise it requests pinned and active conversations and sets
     * inboxRequestResponse to 1, so the next showMessages takes the request-sent path.
     */
    public void refreshConversationData() {
        Log.d("MAChatListView", "refreshConversationData() :: BEGIN");
        if (Utility.isNetworkAvailable(_instance.get())) {
            RequestUtility.getPinnedActiveConvRequest(_instance.get(), _instance.get(), Cache.responseHandler, false);
            Cache.inboxRequestResponse = 1;
        }
        Log.d("MAChatListView", "refreshConversationData() :: END");
    }

    /**
     * Calls refreshConversationData.
     */
    public void refreshView() {
        refreshConversationData();
    }

    /**
     * Switches to the full view: with an adapter, it gives the adapter the complete map and
     * headers and hides the empty layout; without one, it builds the view through showMessages.
     */
    public void setALlChatList() {
        if (adapter != null) {
            HashMap<String, MModelVector<MConversation>> filteredMap = getPinnedActiveHashmap(false);
            updateHeaderList();
            root.findViewById(R.id.messenger_list_empty_layout).setVisibility(View.GONE);
            adapter.setHeaderListData(headerList);
            adapter.setData(filteredMap);
            adapter.notifyDataSetChanged(true);
        } else {
            showMessages();
        }
    }

    /**
     * Switches to the unread-only view, rebuilding the headers from the filtered map; showMessages
     * builds the view when no adapter exists yet.
     */
    public void setUnreadChatList() {
        HashMap<String, MModelVector<MConversation>> filteredMap = getPinnedActiveUnreadHashmap();
        updateHeaderListFromMap(filteredMap);
        if (adapter == null) {
            showMessages();
        } else {
            adapter.setHeaderListData(headerList);
            adapter.setData(filteredMap);
            adapter.notifyDataSetChanged(true);
        }
    }

    /**
     * Shows the list for a map that is not empty and hides every other state layout. The list,
     * refresh listener and adapter are each created only on the first call; later calls just give
     * the adapter new headers and data.
     */
    public void setUpListAdapter(HashMap<String, MModelVector<MConversation>> conversationMap) {
        chatListView.showActionBar();
        chatListView.headerBar.hideProgressLoaderInUI();
        chatListView.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);

        hideNoConvView();

        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        chatListView.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        root.findViewById(R.id.failure_layout).setVisibility(View.GONE);

        if (listView == null) {
            listView = root.findViewById(R.id.expandable_messeges_list);
            listView.setVisibility(View.VISIBLE);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new ChatOrItemRefreshListener(this, 0));
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());
        }
        listView.setVisibility(View.VISIBLE);
        root.findViewById(R.id.messenger_list_empty_layout).setVisibility(View.GONE);

        // Headers come from the map in unread mode, because that map holds only unread
        // conversations. In the full view they come from the cache lists, which hold the same
        // entries.
        if (chatListView.unreadCheck) {
            updateHeaderListFromMap(conversationMap);
        } else {
            updateHeaderList();
        }
        if (adapter == null) {
            listView.setmMenuStickTo(0);
            adapter = new MAChatSwipeExpandableAdapter(getContext(), headerList, conversationMap, this);
            listView.setAdapter(adapter);
            initSwipeMenu();
        } else {
            adapter.setHeaderListData(headerList);
            adapter.setData(conversationMap);
        }

        // While filter text is entered, the redraw is skipped so that a filtered list is left as
        // it is.
        if ((chatListView.filterEditText != null && chatListView.filterEditText.getText().length() == 0) || chatListView.filterEditText == null) {
            adapter.notifyDataSetChanged(true);
        }
    }

    /**
     * Picks the filtered or complete map and shows it when it is not empty. Then it acts on
     * Cache.inboxRequestResponse: -1 starts the first request, 3 shows the failure layout, 1 shows
     * loading and 2 shows the empty layout when there is nothing to show.
     */
    protected void showMessages() {
        HashMap<String, MModelVector<MConversation>> filteredMap;
        if (chatListView.unreadCheck) {
            filteredMap = getPinnedActiveUnreadHashmap();
        } else {
            filteredMap = getPinnedActiveHashmap(false);
        }

        if (filteredMap != null && filteredMap.size() > 0) {
            setUpListAdapter(filteredMap);
        }

        Log.d("MAChatListAll", "Cache.inboxRequestResponse" + Cache.inboxRequestResponse);

        if (Cache.inboxRequestResponse == -1) {
            root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
            root.findViewById(R.id.startChatBtn).setVisibility(View.GONE);
            root.findViewById(R.id.messenger_empty_image).setVisibility(View.GONE);

            if (filteredMap != null && filteredMap.size() != 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged(true);
                }
            }
            // isPinnedChatListDirty is set before the request is sent, so repeated calls in state
            // -1 send the pinned and active request only once. That request is sent only when a
            // network is available.
            if (!Cache.isPinnedChatListDirty) {
                Cache.isPinnedChatListDirty = true;
                handleInvalidRequest(filteredMap);
                if (Utility.isNetworkAvailable(_instance.get())) {
                    RequestUtility.getPinnedActiveConvRequest(_instance.get(), _instance.get(), Cache.responseHandler, true);
                }
            }
        } else if (Cache.inboxRequestResponse == 3) {
            // The failure message uses a retry click handler, action 7, which runs when the
            // message is tapped.
            handleRequestFailure(filteredMap, new ViewClickDispatcher2(this, 7));
        } else if (Cache.inboxRequestResponse == 1) {
            handleRequestSent(filteredMap);
        } else if (Cache.inboxRequestResponse == 2) {
            if (filteredMap == null || filteredMap.size() == 0) {
                handleEmptyConvList();
            }
        }

        // An unread-only view with no unread conversations clears the headers and shows the empty
        // layout, even when there are read conversations.
        if (chatListView.unreadCheck) {
            if (filteredMap != null && filteredMap.size() == 0) {
                headerList.clear();
                setUnreadChatList();
                handleEmptyConvList();
            }
        }

    }

    /**
     * Builds one dialog that changes with the conversation's state: a muted conversation gets an
     * unmute confirmation with yes and no buttons; otherwise it gets a list of mute durations. Any
     * dismissal redraws the list.
     */
    protected void showMuteOptionsDialog(MConversation conv) {
        muteDialog = UiUtility.getDialogBox(_instance.get(), null, 0, 0);
        TextView txt = muteDialog.findViewById(R.id.message_txt);
        if (conv.isMute) {
            muteDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
            ((TextView) muteDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            txt.setText(R.string.str_unmute_notif_title);

        } else {
            txt.setVisibility(View.GONE);
            ((TextView) muteDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
            ((TextView) muteDialog.findViewById(R.id.title)).setTextSize(16);
            ((TextView) muteDialog.findViewById(R.id.title)).setText(getString(R.string.str_mute_text_settings) + "?");
            ((TextView) muteDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()), 0, Utility.convertPixelsToDP(15, _instance.get()));

        }

        if (!conv.isMute) {
            // The order of these six options must match the positions that handleMuteConversation
            // expects: 0–4 are fixed durations, and 5, "until unmuted", has no end time.
            int[] times = new int[]{R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted};
            MoreOptionsAdapter optionsAdapter = new MoreOptionsAdapter(_instance.get(), times, -1, true);
            ListView subUserList = new ListView(_instance.get());
            subUserList.setBackgroundColor(0xF5F5F5);
            subUserList.setAdapter(optionsAdapter);
            subUserList.setClickable(true);
            subUserList.setItemsCanFocus(false);
            subUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is passed on unchanged as the duration index.
                    handleMuteConversation(position, conv);
                    muteDialog.dismiss();
                }

            });

            final ViewGroup signoutLayout = muteDialog.findViewById(R.id.delete_txt_layout);
            // The options list is inserted at child index 2 of the dialog layout, so that layout
            // must already hold at least two children.
            signoutLayout.addView(subUserList, 2);
            muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
            muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
        } else {
            muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
            muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
            ((Button) muteDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) muteDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
            // A view keeps only one click listener, so the handlers set just below replace the
            // activity set here.
            muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
            muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
            muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline, the dialog just closes with no change. Online, the conversation is
                    // marked unmuted and the list is redrawn before the request is sent; the
                    // result comes back as request type 287 in handleUI.
                    if (!Utility.isNetworkAvailable(_instance.get())) {
                        muteDialog.dismiss();
                    } else {
                        conv.isMute = false;
                        notifyAdapterChanged();
                        RequestUtility.sendUnmuteConversationRequest(conv.id, _instance.get(), Cache.responseHandler);
                        muteDialog.dismiss();
                    }
                }
            });
            muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                }
            });
        }

        // Runs on every dismissal, including an item tap or a button press, so the list always
        // reflects the conversation's latest mute flag.
        muteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyAdapterChanged();

            }
        });

        muteDialog.show();
    }
}
