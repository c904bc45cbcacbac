/*
 * Base fragment for a list of question feeds hosted by QuestionsActivity. It shows the feeds in a
 * SwipeMenuRecyclerView through a FeedsListRecyclerAdapter and turns clicks, long presses,
 * reactions, votes, RSVPs and watch changes into server requests sent through RequestUtility or
 * TransactionQManager. Server results arrive in cacheModified, which posts Messages to
 * parentActivity.mHandler: what 1 carries a request code with arg2 3 for success or 4 for error,
 * and what 2 carries local UI event codes. handleUI reads those same codes and forwards what it
 * does not consume to the activity. feedsList, selectedFeed and selectedPosition are shared across
 * these paths, and subclasses supply paging and filtering by overriding sendOldFeedsRequest and
 * setFeedListByFilter.
 */
package com.ms.engage.ui.feed.questions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotFeedsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.BookmarkCategoryAdapter;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.FeedsListRecyclerAdapter;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.MultiActionClickListener7;
import com.ms.engage.ui.MultiActionDialogClickListener;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.piechart.Entry;
import com.ms.engage.widget.piechart.Highlight;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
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
 * Abstract base that acts as the listener for every kind of event the adapter, push service and
 * reaction popup can raise. onCreateView must run before buildFeedsList or the click handlers,
 * because it creates _instance, mainLayout, mSwipeRefreshLayout and feedRecyclerView.
 */
public abstract class BaseQuestionsFeedListFragment extends Fragment implements IGotFeedsList, SwipeRefreshLayout.OnRefreshListener,
        IPushNotifier, IGotColleagueDetailsNotifier, View.OnClickListener, OnLoadMoreListener,
        OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {
    public static final int NO_FILTER = 0;
    /**
     * Weak self reference created in onCreateView and recreated in onStart if cleared. It is
     * handed to the adapter, the RSVP dialog and the push service as their listener.
     * buildFeedsList and the -129 branch of handleUI do nothing once it is empty.
     */
    public WeakReference<BaseQuestionsFeedListFragment> _instance;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected LinearLayout mainLayout;
    protected SwipeMenuRecyclerView feedRecyclerView;
    /**
     * Set when the -131 "no more feeds" event is handled and cleared by refreshFeeds and
     * teamChangeRefresh. While it is true, buildFeedsList keeps the load-more footer hidden even
     * when rows exist.
     */
    protected boolean isFooterRemoved;
    protected QuestionsActivity parentActivity;
    /**
     * Backing list shared with the adapter. setFeedsList clears and refills this same object
     * rather than replacing it, so the reference held by the adapter stays current.
     */
    protected ArrayList<Feed> feedsList = new ArrayList<>();
    public ArrayList<Object> readFeedIDList;
    /**
     * String form of Cache.selectedFilterTeam at the last team-driven refresh. teamChangeRefresh
     * compares against it so that the same team does not trigger a second reload.
     */
    public String lastRefresh = "";
    /**
     * Adapter position of the row last acted on, or -1 for none. notifyPosition redraws the whole
     * list for -1. buildFeedsList redraws only this row and then resets it to -1, so callers set
     * it to -1 first when the full list must be rebuilt.
     */
    private int selectedPosition = -1;
    /**
     * Paging gate: while it is true, onLoadMore sends nothing. cacheModified, onResume and
     * teamChangeRefresh clear it. An error or an empty page sets it together with isEndReached,
     * which the footer click uses to allow a retry.
     */
    private boolean isLoadingMore;
    private boolean isEndReached;
    /**
     * Last error text taken from a failed transaction in cacheModified. It is set to null for
     * response code "1003", so that no warning toast is shown for that code.
     */
    private String errorMessage;
    private String menuHeading;
    private String selectedFeedId;
    /**
     * One-letter watch subcategory chosen for selectedFeed: "I", "U", "F", "R", or "N" to unwatch.
     * It is read by updateWatchStatus.
     */
    private String watchCategory;
    /**
     * Feed that menu, context-menu, hide and delete actions operate on. It is set by the click
     * handlers, onLongRecyclerItem and the more-action button, and later read by the 88 response
     * branch of handleUI.
     */
    private Feed selectedFeed;
    private Dialog rsvpDialog;
    private AlertDialog categoryDialog;
    private Dialog moreActionDialog;
    private AppCompatDialog voteDialog;
    private RelativePopupWindow reactionPopup;
    private FeedsListRecyclerAdapter feedsAdapter;
    /**
     * Links offered by showLinkDialog and openLink. They are collected from the long-pressed row's
     * text in onLongRecyclerItem or taken from the more-action tag. The value is null when the row
     * has none.
     */
    private List<String> feedLinks = null;
    /**
     * Id of the view that opened the current menu. onCreateContextMenu adds the feed-specific
     * items only when this is not -1.
     */
    private long selectedViewId;


    /**
     * Takes the task id from the last path segment of feedAdditionalInfoUrl and drops any query.
     * For example, ".../tasks/42?src=feed" becomes "42", and ".../tasks/42" also becomes "42". A
     * null URL sends an empty task id.
     */
    private void openTaskDetails(Feed feed) {
        String feedAdditionalInfoUrl = feed.feedAdditionalInfoUrl;
        String taskId = "";
        if (feedAdditionalInfoUrl != null) {
            if (feedAdditionalInfoUrl.contains("?")) {
                int indStart = feedAdditionalInfoUrl.lastIndexOf('/');
                taskId = feedAdditionalInfoUrl.substring(indStart + 1, feedAdditionalInfoUrl.lastIndexOf('?'));
            } else {
                int indStart = feedAdditionalInfoUrl.lastIndexOf('/') + 1;
                taskId = feedAdditionalInfoUrl.substring(indStart);
            }
        }

        final Intent newIntent = new Intent(parentActivity, AdvancedTaskDetails.class);
        newIntent.putExtra("task_id", "" + taskId);
        newIntent.putExtra("FROM_LINK", true);
        parentActivity.isActivityPerformed = true;
        startActivity(newIntent);
    }

    @Override
    public void gotPush(@NonNull HashMap dictionary) {
        if (dictionary != null && dictionary.size() > 0 && dictionary.containsKey("pushType")) {
            // Any usable push resets Engage.autoLoginCounter to zero before the type is examined.
            Engage.autoLoginCounter = 0;
            int pushType = (Integer) dictionary.get("pushType");
            if (pushType == 1 || pushType == 2 || pushType == 3 || pushType == 4 || pushType == 5
                    || pushType == 13 || pushType == 14) {

                if (dictionary.size() > 0) {
                    int pushListener = dictionary.get("pushType") != null ?
                            (Integer) dictionary.get("pushType") : -1;
                    // The feed id is carried as a string in a variable named createdAt. For
                    // example, push type 3 with feedId 55 posts (2, -129, 3, "55"); handleUI then
                    // looks up feed "55" and sorts its comments, while other push types skip the
                    // sort but still refilter and rebuild.
                    String createdAt = dictionary.get("feedId") != null ?
                            "" + dictionary.get("feedId") : null;
                    Message message = parentActivity.mHandler.obtainMessage(2, -129, pushListener, createdAt);
                    parentActivity.mHandler.sendMessage(message);
                }
                parentActivity.updateNotificationList(pushType);
            } else if (pushType == 8) {
                if (dictionary.get("from") != null) {
                    String felixId = "" + dictionary.get("from");
                    if (felixId.equals(Engage.felixId)) {
                        Message message = parentActivity.mHandler.obtainMessage(2, -167, -167);
                        parentActivity.mHandler.sendMessage(message);
                    }
                }
            }
        }
    }


    /**
     * Runs the UI side of messages posted by cacheModified, gotPush, refreshFeeds and
     * setFooterString. Every branch returns except the 84 success path, the -168 path and
     * unmatched what-2 codes; those reach handleUIinParent when the activity is present.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int arg1 = msg.arg1;
            if (arg1 == 73 || arg1 == 74 || arg1 == 75 || arg1 == 76 || arg1 == 79 || arg1 == 80
                    || arg1 == 81 || arg1 == 84 || arg1 == 82) {
                // Error reply for a paging request. The loaders stop, and a String payload is
                // shown as a toast. With no String payload, which happens when errorMessage was
                // nulled for code 1003, only request 84 rebuilds the list.
                if (msg.arg2 == 4) {
                    if (getQuestionsActivity() != null) {
                        MAToolBar headerBar = parentActivity.headerBar;
                        if (headerBar != null) {
                            headerBar.hideProgressLoaderInUI();
                        }
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof String) {
                        String warning = (String) msg.obj;
                        if (warning != null && warning.trim().length() > 0 && getQuestionsActivity() != null) {
                            MAToast.makeText(parentActivity, warning, Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    if (arg1 != 84) return;
                    buildFeedsList(true);
                    return;
                }
                // Anything other than success (3) or error (4) is ignored for the paging codes.
                if (msg.arg2 != 3) return;

                if (getQuestionsActivity() != null) {
                    MAToolBar headerBar = parentActivity.headerBar;
                    if (headerBar != null) {
                        headerBar.hideProgressLoaderInUI();
                    }
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // Requests 73, 75, 79 and 81 judge the end of paging from the page just received.
                // If data.FEED_LIST is empty, or the map has no "data", setFooterString treats it
                // as the last page and posts -131.
                if (arg1 == 73 || arg1 == 75 || arg1 == 79 || arg1 == 81) {
                    buildFeedsList(false);
                    if (msg.obj != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        HashMap<String, Object> dataMap = null;
                        ArrayList<Feed> arrList = null;
                        try {
                            dataMap = (HashMap<String, Object>) map.get("data");
                            if (dataMap != null) arrList = (ArrayList<Feed>) dataMap.get("FEED_LIST");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // arrList stays null when the response has no "data" map, and
                        // setFooterString counts null as an empty page.
                        setFooterString(arrList);
                    } else {
                        setFooterString(feedsList);
                    }
                    return;
                }
                // Requests 74, 76, 80 and 82 judge the footer from the whole feedsList, not from
                // the new page. An empty list therefore ends paging.
                if (arg1 == 74 || arg1 == 76 || arg1 == 80 || arg1 == 82) {
                    buildFeedsList(false);
                    setFooterString(feedsList);
                    return;
                }
                // Only request 84 reaches this point on success. It continues to the activity's
                // handler when the activity is present.
                if (getQuestionsActivity() == null) return;
            } else if (arg1 == 44) {
                // Code 44 keeps selectedPosition on an error (4), so only that row is redrawn. Any
                // other result clears it so the whole list is rebuilt.
                if (msg.arg2 != 4) {
                    selectedPosition = -1;
                }
                buildFeedsList(false);
                return;
            } else if (arg1 == 7 || arg1 == 367) {
                if (msg.arg2 != 3) return;
                // An optional server text is shown first. The list is then refiltered for the
                // activity's current tab before it is rebuilt.
                if (msg.obj != null && !("" + msg.obj).isEmpty()) {
                    MAToast.makeText(parentActivity, "" + msg.obj, Toast.LENGTH_SHORT);
                }
                if (getQuestionsActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                buildFeedsList(false);
                return;
            } else if (arg1 == 88) {
                // The updating flag set by hideFeed or removeFeed is cleared before the result is
                // checked. This depends on selectedFeed still being the feed that was sent.
                FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                if (msg.arg2 == 3 && msg.obj != null) {
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map.containsKey("success") && map.containsKey("message") && (Boolean) map.get("success")) {
                        String successMsg = (String) map.get("message");
                        // Removes the hidden feed from the list once the user confirms
                        UiUtility.showHideFeedDialog(parentActivity, (dialog, which) -> {
                            try {
                                if (selectedFeed.isUnseen) {
                                    markAsRead(selectedPosition);
                                }
                                FeedsCache.getInstance().deleteFeed(selectedFeed.feedId);
                                if (getQuestionsActivity() != null) {
                                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                                }
                                buildFeedsList(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }, successMsg, selectedFeed.feedId, "3");
                    }
                }
                return;
            } else if (arg1 == 99) {
                if (msg.arg2 == 3 && msg.obj != null) {
                    // Code 99 only closes the "3" progress dialog. Nothing in the list changes.
                    ProgressDialogHandler.dismiss(parentActivity, "3");
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map.containsKey("success") && map.containsKey("message")) {
                        boolean success = (Boolean) map.get("success");
                    }
                }
                return;
            } else if (arg1 == 6 || arg1 == 342) {
                // Codes 6 and 342 always refilter. An error rebuilds the list, and a non-empty
                // String payload on success is shown as a toast.
                if (getQuestionsActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                if (msg.arg2 == 4) {
                    buildFeedsList(true);
                } else if (msg.arg2 == 3 && msg.obj instanceof String) {
                    String warning = (String) msg.obj;
                    if (warning != null && warning.trim().length() > 0 && getQuestionsActivity() != null) {
                        MAToast.makeText(parentActivity, warning, Toast.LENGTH_SHORT);
                    }
                }
                return;
            } else {
                return;
            }
        } else if (msg.what == 2) {
            int arg1 = msg.arg1;
            if (arg1 == -168) {
                // Code -168 stops both loaders, refilters and rebuilds, and then also falls
                // through to the activity's handler.
                if (getQuestionsActivity() == null || parentActivity.headerBar == null) return;
                parentActivity.headerBar.hideProgressLoaderInUI();
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
                setFeedListByFilter(parentActivity.selectedFilterPosition);
                buildFeedsList(true);
            } else if (arg1 == -128) {
                try {
                    // msg.obj must be an Integer adapter position. A bad cast or position is
                    // swallowed, so the scroll simply does not happen.
                    feedRecyclerView.smoothScrollToPosition((Integer) msg.obj);
                } catch (Exception e) {
                    // ignore invalid scroll positions
                }
                return;
            } else if (arg1 == -129) {
                // Push-driven refresh. It is dropped once the fragment's weak reference is gone,
                // so it never touches a detached fragment.
                if (_instance == null || _instance.get() == null) return;
                if (msg.arg2 == 3 && msg.obj != null) {
                    Feed feed = FeedsCache.getInstance().getFeed((String) msg.obj);
                    if (feed != null) {
                        Cache.sortFeedComments(feed.comments);
                    }
                }
                if (getQuestionsActivity() != null) {
                    setFeedListByFilter(parentActivity.selectedFilterPosition);
                }
                buildFeedsList(false);
                return;
            } else if (arg1 == -130) {
                // Shows the loading state while feeds are refreshed
                if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
                    View reloadView = mainLayout != null ? mainLayout.findViewById(R.id.click_to_reload) : null;
                    if (reloadView != null && reloadView.getVisibility() == View.VISIBLE) {
                        mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
                        if (!feedsList.isEmpty()) {
                            feedRecyclerView.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(true);
                            return;
                        }
                    } else if (feedsList != null && !feedsList.isEmpty()) {
                        feedRecyclerView.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        feedRecyclerView.setVisibility(View.GONE);
                        View emptyView = mainLayout != null ? mainLayout.findViewById(R.id.empty_data_layout) : null;
                        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                            mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            return;
                        }
                    }
                    mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                }
                return;
            } else if (arg1 == -131) {
                if (mainLayout != null) {
                    View emptyView = mainLayout.findViewById(R.id.empty_data_layout);
                    // The "no more feeds" toast appears only while rows are on screen, meaning the
                    // empty layout is not visible. Only in that case is the footer marked as
                    // removed.
                    if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
                        if (getQuestionsActivity() != null) {
                            MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                        }
                        isFooterRemoved = true;
                    }
                }
                return;
            } else if (arg1 == -132 && feedsAdapter != null) {
                feedsAdapter.notifyDataSetChanged();
                return;
            } else if (arg1 == -133) {
                // Refreshes the header badge from the global unread counters and redraws the
                // bottom menu. Both need the activity.
                if (getQuestionsActivity() == null) return;
                MAToolBar headerBar = parentActivity.headerBar;
                if (headerBar != null) {
                    headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                }
                if (getQuestionsActivity().bottomMenuAdapter == null) return;
                getQuestionsActivity().bottomMenuAdapter.notifyDataSetChanged();
                return;
            } else if (arg1 == -134) {
                if (msg.arg2 == 3) {
                    try {
                        if (getQuestionsActivity() != null) {
                            // Closes every login-related progress dialog that may be open, and
                            // swallows any failure in doing so.
                            ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                            ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
                            ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (arg1 == -135) {
                // Posted with arg2 2 by cacheModified after every transaction, so that the options
                // menu is rebuilt with current state.
                if (msg.arg2 == 2 && getQuestionsActivity() != null) {
                    GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
                }
                return;
            } else if (arg1 == -203) {
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
                return;
            } else if (arg1 == -167) {
                if (getQuestionsActivity() != null) {
                    // Posted by gotPush for a type-8 push from the user's own id. A landing page
                    // of "D" passes true to updateMenuDrawer.
                    if (parentActivity.landingPage.equalsIgnoreCase("D")) {
                        parentActivity.updateMenuDrawer(true);
                    } else {
                        parentActivity.updateMenuDrawer(false);
                    }
                }
                return;
            } else if (arg1 == 403) {
                if (getQuestionsActivity() == null || feedsAdapter == null) return;
                // Playing videos are released before the full redraw so that no player stays bound
                // to a recycled row.
                releaseVideoPlayers();
                feedsAdapter.notifyDataSetChanged();
                return;
            } else {
                if (getQuestionsActivity() == null) return;
            }
        } else {
            return;
        }
        // Reached only by the 84 success path, code -168, and unmatched what-2 codes with the
        // activity present.
        parentActivity.handleUIinParent(msg);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exit_yes_btn_id) {
            SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(parentActivity);
            // Going offline on exit happens only when the stored presence is not already
            // "Offline". commit() writes synchronously, so the new presence is stored before
            // exitApp runs, and the push listener stops and the pending push id tables are
            // cleared.
            if (!settings.getString("self_presence", "Offline").equals("Offline")) {
                Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("self_presence", "Offline");
                Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
                editor.commit();
                // set user presence
                if (Engage.myUser != null) {
                    Engage.myUser.presence = 2;
                    Engage.myUser.presenceStr = "Offline";
                    PushService pushService = PushService.getPushService();
                    if (pushService != null) {
                        pushService.stopPushListener();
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
            if (parentActivity.mMenuDrawer != null) {
                parentActivity.mMenuDrawer.toggleMenu();
            }
        } else if (view.getId() == R.id.comment_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();

                // The position stays unchanged when the view carries no position tag, so a stale
                // index can be reused.
                if (view.getTag(view.getId()) != null) selectedPosition = (Integer) view.getTag(view.getId());

                Intent feedDetailIntet = new Intent(parentActivity, FeedDetailsView.class);
                feedDetailIntet.putExtra("feedId", feed.id);
                feedDetailIntet.putExtra("forCommentEntry", true);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(feedDetailIntet, 13);
            }
        } else if (view.getId() == R.id.like_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();

                // A missing position tag gives -1, so the later notifyPosition redraws the whole
                // list.
                selectedPosition = view.getTag(view.getId()) != null ? (Integer) view.getTag(view.getId()) : -1;

                // Category 6 opens the details with comments focused. Category 3 sends an "ALL"
                // like and marks the feed liked at once. Other categories except 4 that are not
                // acked toggle a Like. The rest are marked read and liked once if not yet liked.
                if (feed.intCategory == 6) {
                    openFeedView(feed, true);
                } else if (feed.intCategory == 3) {
                    sendLikeRequest(feed, "ALL");
                    feed.isLiked = true;
                    notifyPosition(selectedPosition);
                } else if (feed.intCategory != 4 && !feed.isAcked) {
                    // A throwaway View carries the same "feed"/"type" tag map that the reaction
                    // popup uses, so that handleLikeReaction serves both paths.
                    View reactionView = new View(parentActivity);
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("feed", (Feed) view.getTag());

                    maps.put("type", feed.isLiked ? "undo" : "do");
                    reactionView.setTag(maps);
                    handleLikeReaction(reactionView);
                } else {
                    if (feed.isUnseen)
                        markAsRead(selectedPosition);
                    if (!feed.isLiked)
                        sendLikeRequest(feed, "ALL");
                }
            }
        } else if (view.getId() == R.id.old_feeds_list_layout_id) {
            // Footer tap that loads older feeds. For example, with 20 rows it calls
            // sendOldFeedsRequest(20, updatedAt of row 19); with 0 rows it sends 0 and an empty
            // time.
            if (this.feedsList != null) {
                int tmpCount = 0;
                try {
                    tmpCount = this.feedsList.size();
                    if (tmpCount <= 0) {
                        tmpCount = 0;
                    }
                } catch (NullPointerException e) {
                    tmpCount = 0;
                }

                String strUpdateTime = "";

                if (tmpCount >= 400) {
                    String website_url = "https://" + Engage.domain + "." + Engage.url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website_url));
                    parentActivity.isActivityPerformed = true;
                    startActivity(intent);
                } else {
                    // While a load is in flight, the tap is ignored unless the last attempt ended
                    // in an error or an empty page (isEndReached), which allows a retry.
                    if (this.isLoadingMore) {
                        if (isEndReached) {
                            isLoadingMore = true;
                            if (tmpCount != 0) {
                                strUpdateTime = this.feedsList.get(tmpCount - 1).updatedAt;
                            }
                            sendOldFeedsRequest(tmpCount, strUpdateTime);
                        }
                    } else {
                        isLoadingMore = true;
                        if (tmpCount != 0) strUpdateTime = this.feedsList.get(tmpCount - 1).updatedAt;
                        sendOldFeedsRequest(tmpCount, strUpdateTime);
                    }
                }
            }
        } else if (view.getId() == R.id.click_to_reload) {
            if (Utility.isNetworkAvailable(parentActivity)) {
                // Passing true bypasses the Cache.refreshFeedsRequestNotSent check in
                // refreshFeeds, so the reload always sends.
                refreshFeeds(true);
            } else {
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        } else if (view.getId() == R.id.view_all) {
            parentActivity.handleListFilterActions(1);
        } else if (view.getId() == R.id.edit_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();

                if (view.getTag(view.getId()) != null) {
                    selectedPosition = (Integer) view.getTag(view.getId());
                }

                // Reopens ShareScreen with shareValue 217 and the feed's id and text. The result
                // comes back to the activity under request code 13.
                Intent editIntet = new Intent(parentActivity, ShareScreen.class);
                editIntet.putExtra("shareValue", 217);
                editIntet.putExtra("feedId", feed.id);
                editIntet.putExtra("data", feed.feedMessage);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(editIntet, 13);
            }
        } else if (view.getId() == R.id.add_to_calendar) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                Intent cal = new Intent(Intent.ACTION_EDIT);
                cal.setType("vnd.android.cursor.item/event");

                cal.putExtra(CalendarContract.Events.TITLE, feed.feedEventTitle);
                cal.putExtra(CalendarContract.Events.EVENT_LOCATION, feed.feedEventLocation);
                cal.putExtra(CalendarContract.Events.DESCRIPTION, feed.feedMessage);
                long beginTimeMS;
                long endTimeMS;

                if (feed.feedEventStartDate != null) {
                    beginTimeMS = Long.parseLong(feed.feedEventStartDate);
                } else {
                    beginTimeMS = System.currentTimeMillis();
                }
                cal.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeMS);

                if (feed.feedEventEndDate != null) {
                    endTimeMS = Long.parseLong(feed.feedEventEndDate);
                } else {
                    endTimeMS = System.currentTimeMillis();
                }
                cal.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMS);
                parentActivity.isActivityPerformed = true;
                startActivity(cal);
            }
        } else if (view.getId() == R.id.rsvp_now) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                if (view.getTag(view.getId()) != null) {
                    selectedPosition = (Integer) view.getTag(view.getId());
                }

                // The fragment is passed to the RSVP dialog as its listener. The rsvp_btn_cancel
                // and submit_btn branches below act on the dialog stored here.
                rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
                rsvpDialog.show();
            }
        } else if (view.getId() == R.id.rsvp_btn_cancel) {
            rsvpDialog.dismiss();
        } else if (view.getId() == R.id.view_post_btn || view.getId() == R.id.badge_img || view.getId() == R.id.postPreviewImage) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                // Feeds with a non-positive feedId are ignored. The listed categories each route
                // to their own screen, and any other category opens the plain feed details.
                if (Integer.parseInt(feed.feedId) > 0) {
                    if (feed.category != null &&
                            (feed.category.equals("P") || feed.category.equals("C") || feed.category.equals("G") ||
                                    feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S") ||
                                    feed.category.equals("TR") || feed.category.equals("T"))) {
                        if (_instance != null && _instance.get() != null) {
                            String postLinkURL;
                            if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                                postLinkURL = feed.detailsURL;
                            } else {
                                postLinkURL = ("https://" + feed.detailsURL);
                            }
                            if (Utility.isNetworkAvailable(getContext())) {
                                // The feed is marked read only when online. Passing -1 makes
                                // notifyPosition redraw the whole list.
                                selectedFeed = feed;
                                if (feed.isUnseen) markAsRead(-1);
                            }
                            if (feed.category.equals("TR")) {
                                if (feed.feedAdditionalInfoUrl != null && !feed.feedAdditionalInfoUrl.isEmpty()) {
                                    postLinkURL = feed.feedAdditionalInfoUrl;
                                }
                                UiUtility.openTrackerView(postLinkURL, parentActivity);
                            } else if (feed.category.equals("I")) {
                                openIdeaDetail(feed);
                            } else if (feed.category.equals("S")) {
                                openIdeaCampaign(feed);
                            } else if (feed.category.equals("T")) {
                                openTaskDetails(feed);
                            } else if (feed.isAckRequired && !feed.isAcknowledge) {
                                if (Utility.isNetworkAvailable(_instance.get().parentActivity)) {
                                    RequestUtility.sendAckPostRequest(parentActivity, parentActivity, postLinkURL.substring(postLinkURL.lastIndexOf("/") + 1, postLinkURL.length()), Engage.felixId);
                                    getActivity().findViewById(R.id.view_post_btn).setOnClickListener(null);
                                    MAToolBar headerBar = parentActivity.headerBar;
                                    if (headerBar != null) {
                                        (headerBar).showProgressLoaderInUI();
                                    }
                                }
                            } else {
                                // Category 15 opens PageDetailActivity and any other opens
                                // NewReaderPostDetailActivity. When detailsURL is null, mLink
                                // supplies the URL.
                                Intent i = new Intent(parentActivity, (feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class));
                                if (feed.detailsURL == null)
                                    postLinkURL = feed.mLink;
                                i.putExtra("url", postLinkURL);
                                i.putExtra("feed_id", feed.id);
                                i.putExtra("id", postLinkURL.substring(postLinkURL.lastIndexOf("/") + 1, postLinkURL.length()));
                                i.putExtra("projectID", feed.convId);
                                i.putExtra("isTemp", true);
                                i.putExtra("post_type", feed.category);
                                String title = feed.companyNewsHeader;

                                i.putExtra("headertitle", title == null ? "" : title);
                                i.putExtra("showHeaderBar", true);
                                parentActivity.isActivityPerformed = true;
                                startActivity(i);
                                parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                            }
                        }
                    } else {
                        openFeedView(feed, false);
                    }
                }
            }
        } else if (view.getId() == R.id.like_img) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                Feed feed = (Feed) view.getTag();
                // The shared like lists are emptied before the member list opens, so entries from
                // another feed are not shown.
                Cache.likeList.clear();
                Cache.allLikeList.clear();

                Intent memberListIntent = new Intent(parentActivity, LikeMembersListView.class);
                memberListIntent.putExtra("feedId", feed.id);
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(memberListIntent, 4);
            }
        } else if (view.getId() == R.id.comment_count_layout) {
            if (view.getTag() != null && view.getTag() instanceof Feed) {
                openFeedView((Feed) view.getTag(), true);
            }
        } else if (view.getId() == R.id.voteBtn) {
            // The vote tag map holds "feed", "optionID" and "optionString". Multi-vote polls and
            // polls without comments vote at once with an empty comment. Polls that allow comments
            // first open a dialog to collect one.
            if (Utility.isNetworkAvailable(parentActivity) && view.getTag() != null && view.getTag() instanceof HashMap) {
                HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
                Feed feed = (Feed) map.get("feed");
                if (view.getTag(view.getId()) != null) selectedPosition = (Integer) view.getTag(view.getId());
                String optionaId = (String) map.get("optionID");

                if (feed.pollMultiplVoteAllowed) {
                    sendVoteRequest(optionaId, "", feed);
                } else {
                    String optionString = (String) map.get("optionString");

                    if (feed.pollCommentAllowed) {
                        voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
                        String title = getString(R.string.str_submit_vote_title);
                        voteDialog.setContentView(R.layout.edit_task_title_dialog);
                        voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                        voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                        voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                        voteDialog.setTitle(title);
                        EditText voteText = voteDialog.findViewById(R.id.edit_task_title);
                        voteText.setHint(getString(R.string.str_submit_vote_hint));
                        ((TextView) voteDialog.findViewById(R.id.description)).setText(String.format(getString(R.string.str_vote_response_value), optionString));
                        voteText.setFocusable(true);
                        voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        final Button voteButton = voteDialog.findViewById(R.id.edit_title_btn_ok);
                        voteButton.setText(R.string.str_submit);
                        final Button cancelButtton = voteDialog.findViewById(R.id.edit_title_btn_cancel);

                        // The OK and Cancel listeners receive this fragment and the EditText. That
                        // matches the static submitVote and dismissVoteDialog helpers at the end
                        // of the class.
                        voteButton.setOnClickListener(new MultiActionClickListener7(this, voteText, optionaId, feed, 1));

                        cancelButtton.setOnClickListener(new FeedDialogClickListener(this, voteText, 0));

                        voteText.setBackgroundTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(requireContext())));
                        MAThemeUtil.INSTANCE.setEdittextCursorDrawable(voteText);
                        MAThemeUtil.INSTANCE.setDialogTitleColor(voteDialog, title);
                        voteButton.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
                        cancelButtton.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));

                        voteDialog.show();

                    } else {
                        sendVoteRequest(optionaId + "", "", feed);
                    }
                }
            }
        } else if (view.getId() == R.id.poll_result_item_layout) {
            if (view.getTag() != null && view.getTag() instanceof Intent) {
                Intent feedintent = (Intent) view.getTag();
                parentActivity.isActivityPerformed = true;
                parentActivity.startActivityForResult(feedintent, 13);
            }
        } else if (view.getId() == R.id.reaction_like_img || view.getId() == R.id.reaction_count_total) {
            // The reaction summary images carry the Feed as their tag, and each one opens the
            // reaction list on its own type.
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "Like");
        } else if (view.getId() == R.id.reaction_superlike_img) {
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "SuperLike");
        } else if (view.getId() == R.id.reaction_haha_img) {
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "Haha");
        } else if (view.getId() == R.id.reaction_yay_img) {
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "Yay");
        } else if (view.getId() == R.id.reaction_wow_img) {
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "Wow");
        } else if (view.getId() == R.id.reaction_sad_img) {
            Feed f = (Feed) view.getTag();
            openReactionList(f, f.id, "Sad");
        } else if (view.getId() == R.id.reaction_like_action) {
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
        } else if (view.getId() == R.id.smContentView) {
            // The tag is the row position as an Integer. Positive ids open the details. Negative
            // ids with feedRequestResponse 3 reopen ShareScreen prefilled for the feed's type.
            int pos = (int) view.getTag();
            int viewId = view.getId();
            selectedPosition = pos;
            if (viewId != -1) {
                releaseVideoPlayers();
                if (feedsList != null && pos >= 0 && feedsList.size() != 0 && feedsList.size() >= pos && feedsList.get(pos) != null) {
                    Feed f = feedsList.get(pos);
                    if ((Integer.parseInt(f.id)) > 0) {
                        openFeedView(f, false);
                    } else if (Integer.parseInt(f.id) < 0) {
                        if (f.feedRequestResponse == 3) {
                            notifyPosition(selectedPosition);
                            selectedPosition = -1;
                            // "FAV" reopens a general update, "WAL" reopens a wall post with
                            // shareValue 203 and the target user, and "GRP" uses the category to
                            // choose the prefill.
                            if (f.feedType.equalsIgnoreCase("FAV")) {
                                final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                                shareIntent.putExtra("feedId", f.id);
                                startActivity(shareIntent);
                            } else if (f.feedType.equalsIgnoreCase("WAL")) {
                                final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("shareValue", 203);
                                shareIntent.putExtra("feedId", f.id);
                                shareIntent.putExtra("felixId", f.toUserId);
                                startActivity(shareIntent);
                            } else if (f.feedType.equalsIgnoreCase("GRP")) {
                                String category = f.category;
                                if (category != null && category.equalsIgnoreCase("")) {
                                    // A group update with an empty category needs its project in
                                    // MATeamsCache. If the project is missing, it returns silently
                                    // without opening anything.
                                    MModel p = MATeamsCache.getProject(f.convId);
                                    if (p == null) return;

                                    final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                    shareIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
                                    shareIntent.putExtra("feedId", f.id);
                                    shareIntent.putExtra("projectId", p.id);
                                    startActivity(shareIntent);
                                } else if (category != null && category.equalsIgnoreCase("Q")) {
                                    final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                    shareIntent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
                                    shareIntent.putExtra("feedId", f.id);
                                    if (f.convId != null && !f.convId.equalsIgnoreCase("")) {
                                        MModel p = MATeamsCache.getProject(f.convId);
                                        if (p != null) {
                                            shareIntent.putExtra("projectId", p.id);
                                        }
                                    }
                                    startActivity(shareIntent);
                                } else if (category != null && category.equalsIgnoreCase("I")) {
                                    final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                    shareIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                                    shareIntent.putExtra("feedId", f.id);
                                    startActivity(shareIntent);
                                } else {
                                    return;
                                }
                            } else {
                                // Any other feedType is cast to DirectMessage, so such feeds must
                                // be DirectMessage instances, and its recipient ids are passed
                                // along.
                                DirectMessage dm = (DirectMessage) f;
                                final Intent shareIntent = new Intent(parentActivity, ShareScreen.class);
                                shareIntent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
                                shareIntent.putExtra("feedId", dm.id);
                                shareIntent.putExtra("isDirectMessage", true);
                                shareIntent.putStringArrayListExtra("userIDList", dm.toUserIDList);
                                startActivity(shareIntent);
                            }
                            parentActivity.isActivityPerformed = true;
                        }
                    }
                } else {
                    // Posts a what -1 message with the "details unavailable" text when the row
                    // cannot be read.
                    final Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable));
                    parentActivity.mHandler.sendMessage(msg);
                }
            }

        } else if (view.getId() == R.id.mark_as_read) {
            final int pos = (int) view.getTag();
            selectedFeed = feedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            // Toggles read state. An unseen feed goes through markAsRead; a seen feed is flagged
            // unseen locally first and then sent as unread.
            if (selectedFeed.isUnseen) {
                markAsRead(pos);
            } else {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, selectedFeedId, null);
                notifyPosition(pos);
            }
        } else if (view.getId() == R.id.copy_link) {
            final int pos = (int) view.getTag();
            selectedFeed = feedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            copyFeedLink();
        } else if (view.getId() == R.id.pin_it || view.getId() == R.id.pin_it_btn_parent) {
            final int pos = (int) view.getTag();
            selectedPosition = pos;
            selectedFeed = feedsList.get(pos);
            selectedFeedId = selectedFeed.id;

            // Newer servers toggle directly between "U" and "N". Older ones open the category
            // chooser instead.
            if (Utility.isServerVersionLatest(parentActivity)) {
                watchCategory = (!selectedFeed.isWatched) ? "U" : "N";
                updateWatchStatus();
            } else {
                showWatchCategoryDialog();
            }
        } else if (view.getId() == R.id.more_action) {
            // The more-action tag map holds "pos", "optionList" (string resource ids) and
            // "feedLink". The list is copied into an int[] for the dialog, and
            // MoreActionClickListener matches each row's tag against those same resource ids.
            HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
            int pos = (int) map.get("pos");
            ArrayList<Integer> optionList = (ArrayList<Integer>) map.get("optionList");
            feedLinks = (List<String>) map.get("feedLink");
            selectedViewId = view.getId();
            selectedFeed = feedsAdapter.getItemByPosition(pos);
            loadSelectedFeedInfo();

            if (!optionList.isEmpty()) {
                int[] array = new int[optionList.size()];
                for (int counter = 0; counter < optionList.size(); counter++) {
                    array[counter] = optionList.get(counter);
                }
                moreActionDialog = UiUtility.showMuteDialog(array, parentActivity, new MoreActionClickListener());
                // The dialog is shown only while the activity is alive, which avoids showing a
                // window for a finishing activity.
                if (UiUtility.isActivityAlive(parentActivity)) {
                    moreActionDialog.show();
                }
            }
        } else if (view.getId() == R.id.milestone_status_layout) {
            final int pos = (int) view.getTag();

            Intent ideaIntent = new Intent(getQuestionsActivity(), IdeaCampaignDetailActivity.class);
            ideaIntent.putExtra("id", feedsList.get(pos).ideaCampId);
            parentActivity.isActivityPerformed = true;
            startActivity(ideaIntent);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (view.getId() == R.id.submit_btn) {
            if (rsvpDialog != null) {
                rsvpDialog.dismiss();
                Feed feed = (Feed) view.getTag();
                // The radio group is still read after dismiss. opt1 sends "Y", opt3 sends "N", and
                // any other choice sends nothing.
                RadioGroup radioGroup = rsvpDialog.findViewById(R.id.rsvp_radio);
                if (radioGroup.getCheckedRadioButtonId() == R.id.opt1) {
                    sendRsvp(feed, 0);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.opt3) {
                    sendRsvp(feed, 1);
                }
            }
        } else {
            parentActivity.onClick(view);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (selectedFeed == null || (Integer.parseInt(selectedFeed.feedId)) <= 0) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case 1:
                openDetailsView();
                break;
            case 2:
                showLinkDialog();
                break;
            case 4:
                handleDeleteFeed();
                break;
            case 5:
                addFeedAsTask();
                break;
            case 6:
                copyFeedLink();
                break;
            case 7:
                if (Utility.isServerVersionLatest(parentActivity)) {
                    watchCategory = (!selectedFeed.isWatched) ? "U" : "N";
                    updateWatchStatus();
                } else {
                    showWatchCategoryDialog();
                }
                break;
            case 10:
                // Item 10 is shared by every "view" entry, so the title tells an idea or an idea
                // campaign apart from the post-type views.
                if (item.getTitle().equals(getString(R.string.view_idea))) {
                    openIdeaDetail(selectedFeed);
                } else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
                    openIdeaCampaign(selectedFeed);
                } else {
                    openPostDetails();
                }
                break;
            case 11:
                openTaskDetails(selectedFeed);
                break;
            case 12:
                // Opens feedAdditionalInfoUrl in the browser, or shows "page not available" when
                // it is empty.
                String feedAdditionalInfoUrl = selectedFeed.feedAdditionalInfoUrl;
                if (feedAdditionalInfoUrl == null || (feedAdditionalInfoUrl.length() == 0)) {
                    MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
                    break;
                } else {
                    parentActivity.isActivityPerformed = true;
                    Utility.launchRequestInBrowser(parentActivity, feedAdditionalInfoUrl);
                }
                break;
            case 13:
                markAsRead(selectedPosition);
                break;
            case 14:
                UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
                break;
            default:
                break;
        }
        // super is called even after an item was handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            int tmpCount = 0;
            if (feedsList != null) {
                tmpCount = feedsList.size();
                if (tmpCount <= 0) tmpCount = 0;

                if (tmpCount < 400) {
                    String updateTime = "";
                    // The last row's updatedAt marks where the older page should start. An empty
                    // list sends count 0 and an empty time.
                    if (feedsList.isEmpty() == false) updateTime = feedsList.get(tmpCount - 1).updatedAt;
                    sendOldFeedsRequest(tmpCount, updateTime);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof Feed) {
            Feed f = (Feed) v.getTag();
            reactionPopup = UiUtility.showAddaReactionDialog(f, parentActivity, BaseQuestionsFeedListFragment.this);
            if (reactionPopup != null && reactionPopup.isShowing())
                reactionPopup.dismiss();
            else reactionPopup.showOnAnchor(v, 1, 3, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always marks selectedFeed, whatever feed sits at position; position is used only to choose
     * the redraw, with -1 meaning the whole list. The feed is set seen locally before the server
     * replies, and it is recorded in FeedsCache.unreadFeedsList under its id.
     */
    private void markAsRead(int position) {
        Hashtable<String, Object> extraInfo = new Hashtable<>();
        extraInfo.put("from", 9);
        extraInfo.put("isDirectMessage", false);
        extraInfo.put("fromTab", "");
        RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, extraInfo);
        selectedFeed.isUnseen = false;
        String feedId = selectedFeed.id;
        notifyPosition(position);
        FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed != null ? selectedFeed : "");
        int selected_tab_id = parentActivity.selectedFilterPosition;
    }

    private void handleSadReaction(View view) {
        // The tag map supplies the feed and "do" or "undo". The popup is dismissed
        // unconditionally, so this path expects the reaction popup to exist.
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "Sad");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "Sad");
        }
    }

    private void handleSuperLikeReaction(View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");
        String type = (String) map.get("type");
        reactionPopup.dismiss();

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "SuperLike");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "SuperLike");
        }
    }

    private void openPostDetails() {
        if (selectedFeed != null) {
            Intent i = new Intent(parentActivity, ((selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15) ? PageDetailActivity.class : NewReaderPostDetailActivity.class));
            String postLinkURL = (selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://")) ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null) postLinkURL = selectedFeed.mLink;
            i.putExtra("url", postLinkURL);
            i.putExtra("feed_id", selectedFeed.id);
            i.putExtra("id", postLinkURL.substring(postLinkURL.lastIndexOf("/") + 1, postLinkURL.length()));
            i.putExtra("projectID", selectedFeed.convId);
            i.putExtra("post_type", selectedFeed.category);
            String title = selectedFeed.companyNewsHeader;

            i.putExtra("headertitle", title == null ? "" : title);
            i.putExtra("showHeaderBar", true);
            parentActivity.isActivityPerformed = true;
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    /**
     * Does nothing when the chosen category equals the current one. Otherwise the local watched
     * lists are updated before the request is sent, so the row changes at once. For example, an
     * unwatched feed with no subcategory moved to "U" is sent as old "N", new "U".
     */
    private void updateWatchStatus() {
        if (watchCategory != null && !watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
            String oldSubCategory = selectedFeed.watchedSubCategory;

            if (oldSubCategory == null || oldSubCategory.length() == 0) {
                oldSubCategory = "N";
            }

            String watched = (watchCategory.equalsIgnoreCase("N")) ? "N" : "Y";
            if (watched.equalsIgnoreCase("Y")) {
                // The feed is removed from its old filtered list before watchedSubCategory
                // changes, since that old value decides which list it leaves.
                FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
                selectedFeed.isWatched = true;
                String newSubCategory = selectedFeed.watchedSubCategory = watchCategory;

                // The cached watched lists are edited only after they have been loaded. The feed
                // is inserted at index 0 of the list for its new subcategory, which is created if
                // missing.
                if (Cache.watchedFeedRequestResponse) {
                    ArrayList<Feed> filteredList = FeedsCache.filterWatchedFeedsList.get(newSubCategory);

                    if (filteredList == null) {
                        filteredList = new ArrayList<>();
                    }

                    FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, filteredList, 0);
                    FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
                }

                // Watching an unseen feed also marks it read.
                if (selectedFeed.isUnseen) {
                    markAsRead(selectedPosition);
                }
            } else {
                if (Cache.watchedFeedRequestResponse) {
                    // remove from watched feed list.
                    FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
                }
                selectedFeed.isWatched = false;
                selectedFeed.watchedSubCategory = null; //remove subcategory.
            }
            // Redraws the row and resets selectedPosition, so later rebuilds are full.
            notifyPosition(selectedPosition);
            selectedPosition = -1;
            RequestUtility.sendRequestForWatchUnwatchFeed(oldSubCategory, watchCategory, selectedFeed, parentActivity);
        }
    }

    private void handleWowReaction(View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");

        String type = (String) map.get("type");
        reactionPopup.dismiss();

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "Wow");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "Wow");
        }
    }

    private void handleYayReaction(View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");

        String type = (String) map.get("type");
        reactionPopup.dismiss();

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "Yay");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "Yay");
        }
    }

    private void handleHahaReaction(View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");

        String type = (String) map.get("type");
        reactionPopup.dismiss();

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "Haha");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "Haha");
        }
    }

    /**
     * Unlike the other reaction handlers, this one checks the popup for null, because like_layout
     * calls it with a synthesized view when no popup was shown.
     */
    private void handleLikeReaction(View view) {
        HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
        Feed feed = (Feed) map.get("feed");

        String type = (String) map.get("type");
        if (reactionPopup != null) {
            reactionPopup.dismiss();
        }

        if (type.equalsIgnoreCase("do")) {
            sendLikeRequest(feed, "Like");
        } else if (type.equalsIgnoreCase("undo")) {
            sendUndoLikeRequest(feed, "Like");
        }
    }

    private void openWebLink(Feed feed) {
        String postLinkURL = feed.detailsURL;

        if (postLinkURL == null) {
            postLinkURL = "";
        }

        if (!postLinkURL.startsWith("https://")) {
            postLinkURL = "https://" + postLinkURL;
        }
        Intent i = new Intent(parentActivity, BaseWebView.class);
        i.putExtra("url", postLinkURL);
        i.putExtra("feed_id", feed.id);

        String title = feed.companyNewsHeader;
        i.putExtra("headertitle", title != null ? title : "");
        i.putExtra("showHeaderBar", true);
        parentActivity.isActivityPerformed = true;
        startActivity(i);
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    private void showLinkDialog() {
        if (feedLinks != null) {
            // With more than one link the user picks from a list, and the chosen index reaches
            // openLink through FeedDialogClickListener action 1 and openLinkChoice. Otherwise the
            // first link opens directly.
            if (feedLinks.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str))
                        .setItems(feedLinks.toArray(new CharSequence[feedLinks.size()]),
                                new com.ms.engage.ui.FeedDialogClickListener(this, 1));
                AlertDialog alert = builder.create();
                UiUtility.showThemeAlertDialog(alert, requireContext(), getString(R.string.select_str));
            } else {
                openLink(0);
            }
        }
    }

    private void sendLikeRequest(Feed feed, String likeType) {
        Log.d("OLD FEED", feed.id);

        if (Utility.isNetworkAvailable(parentActivity)) {
            // The passed feed is matched by equals against feedsList, and the request is sent with
            // the list's own instance. Feeds that are not in the list are ignored silently.
            if (feedsList.contains(feed)) {
                Feed feedfromList = feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feedfromList.id);
                RequestUtility.sendLikeFeedRequest(feedfromList, parentActivity, likeType);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }

    private void sendUndoLikeRequest(Feed feed, String likeType) {
        Log.d("OLD FEED", feed.id);
        if (Utility.isNetworkAvailable(parentActivity)) {
            if (feedsList.contains(feed)) {
                Feed feedfromList = feedsList.get(feedsList.indexOf(feed));
                Log.d("NEW FEED FROM LIST", feedfromList.id);
                RequestUtility.sendUndoLikeFeedRequest(feedfromList, parentActivity, likeType);
                notifyPosition(selectedPosition);
            }
        } else {
            MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
        }
    }

    private void openFeedView(Feed feed, boolean focusComments) {
        // Uses feedId, not id. A feed that is still marked as updating in FeedsCache does not
        // open; otherwise the flag is cleared as the details open under request code 13.
        selectedFeedId = feed.feedId;
        if (!FeedsCache.getInstance().isUpdating(selectedFeedId)) {
            Intent feedDetailIntet = new Intent(parentActivity, FeedDetailsView.class);
            feedDetailIntet.putExtra("feedId", selectedFeedId);
            feedDetailIntet.putExtra("focusComments", focusComments);
            feedDetailIntet.putExtra("fromTab", "");
            FeedsCache.getInstance().updateIsUpdatingFlag(selectedFeedId, false);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(feedDetailIntet, 13);
        }
    }

    private void showWatchCategoryDialog() {
        watchCategory = selectedFeed.watchedSubCategory;
        String title = getString(R.string.str_watch);
        // The first entry of the category array is dropped. When the feed is watched, an unwatch
        // entry and title are added.
        List<String> categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        categories.remove(0); // Remove first array item
        if (selectedFeed.isWatched) {
            categories.add(getString(R.string.str_unwatch));
            title = getString(R.string.unwatch);
        }
        final String[] types = categories.toArray(new String[categories.size()]);

        int selectedCategory = Utility.getBookmarkedCategoryIndex(watchCategory);
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter categoryAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, types, selectedCategory);
        ListView catListview = new ListView(parentActivity);
        catListview.setAdapter(categoryAdapter);
        catListview.setClickable(true);
        catListview.setItemsCanFocus(false);
        catListview.setSelection(selectedCategory);
        // The tapped label is compared with the localized strings to find its letter. Labels that
        // match none of them keep the previous watchCategory, so updateWatchStatus then does
        // nothing.
        catListview.setOnItemClickListener((parent, view, position, id) -> {
                    String type = types[position];
                    Log.d("catListview onItemClick", "type:" + type);
                    if (type.equalsIgnoreCase(getString(R.string.str_important))) {
                        watchCategory = "I";
                    } else if (type.equalsIgnoreCase(getString(R.string.str_urgent))) {
                        watchCategory = "U";
                    } else if (type.equalsIgnoreCase(getString(R.string.str_follow_up))) {
                        watchCategory = "F";
                    } else if (type.equalsIgnoreCase(getString(R.string.str_remember))) {
                        watchCategory = "R";
                    } else if (type.equalsIgnoreCase(getString(R.string.str_unwatch))) {
                        watchCategory = "N";
                    }
                    updateWatchStatus();
                    categoryDialog.dismiss();
                }
        );

        catListview.setDivider(null);
        int padding = Utility.convertPixelsToDP(10, parentActivity);
        catListview.setPadding(0, padding, 0, 0);
        builder.setView(catListview);
        categoryDialog = builder.create();
        categoryDialog.setTitle(title);
        UiUtility.showThemeAlertDialog(categoryDialog, requireContext(), title);
    }

    private void openIdeaDetail(Feed feed) {
        // isLatestServer returning 1 opens the native idea screen. Any other value falls back to
        // the web view.
        if (Utility.isLatestServer(parentActivity) == 1) {
            Intent cintent = new Intent(getQuestionsActivity(), IdeaDetailView.class);
            cintent.putExtra("id", feed.id);
            parentActivity.isActivityPerformed = true;
            startActivity(cintent);
        } else if (feed != null) {
            openWebLink(feed);
        }
    }

    private void openIdeaCampaign(Feed feed) {
        if (Utility.isLatestServer(parentActivity) == 1) {
            String postLinkURL;
            if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://")) {
                postLinkURL = feed.detailsURL;
            } else {
                postLinkURL = ("https://" + feed.detailsURL);
            }
            Intent i = new Intent(getQuestionsActivity(), IdeaCampaignDetailActivity.class);
            i.putExtra("id", postLinkURL.substring(postLinkURL.lastIndexOf("/") + 1));
            parentActivity.isActivityPerformed = true;
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        } else if (feed != null) {
            openWebLink(feed);
        }
    }

    private void openLink(int position) {
        final Intent linkIntent = new Intent(parentActivity, LinkShare.class);
        linkIntent.putExtra("link", feedLinks.get(position));
        parentActivity.isActivityPerformed = true;
        startActivity(linkIntent);
    }

    private void handleDeleteFeed() {
        // show dailog window
        final AlertDialog.Builder delMessageDailogBuilder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);

        delMessageDailogBuilder.setTitle(R.string.str_delete);
        delMessageDailogBuilder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        // Confirming goes through MultiActionDialogClickListener action 1, whose arguments match
        // removeFeed below.
        delMessageDailogBuilder.setPositiveButton(getString(R.string.ok), new MultiActionDialogClickListener(this, 1));
        delMessageDailogBuilder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
        delMessageDailogBuilder.setCancelable(true);
        final AlertDialog delMessageDailog = delMessageDailogBuilder.create();
        delMessageDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delMessageDailog.setCanceledOnTouchOutside(true);
        UiUtility.showThemeAlertDialog(delMessageDailog, requireContext(), getString(R.string.str_delete));
    }

    /**
     * -1 redraws the whole list and any other value redraws one row. Nothing happens before the
     * adapter exists.
     */
    private void notifyPosition(int position) {
        if (feedsAdapter != null) {
            if (position != -1) {
                feedsAdapter.notifyItemChanged(position);
            } else {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openDetailsView() {
        // Uses selectedFeedId, which loadSelectedFeedInfo or another click handler must have set
        // for the same feed.
        if ((Integer.parseInt(selectedFeed.feedId)) > 0) {
            Intent feedDetailIntet = new Intent(parentActivity, FeedDetailsView.class);
            feedDetailIntet.putExtra("feedId", selectedFeedId);
            parentActivity.isActivityPerformed = true;
            parentActivity.startActivityForResult(feedDetailIntet, 13);
        }
    }

    private void releaseVideoPlayers() {
        // Releases only the Toro players that are currently playing.
        for (ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
            player.release();
        }
    }

    private QuestionsActivity getQuestionsActivity() {
        // Fills parentActivity lazily from getActivity, which returns null while the fragment is
        // detached.
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) getActivity();
        }
        return parentActivity;
    }

    private void loadSelectedFeedInfo() {
        // Only feeds with a positive id load their menu info. The feed's isUpdating moves to the
        // activity, where onCreateContextMenu checks it, and is then cleared on the feed.
        if (Integer.parseInt(selectedFeed.id) > 0) {
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            parentActivity.isUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    /**
     * The first call creates the adapter with this fragment as all of its listeners and sets the
     * empty label. Later calls redraw only selectedPosition if one is set, or else reset the whole
     * list, with the footer shown only when rows exist and isFooterRemoved is false.
     */
    protected void buildFeedsList(boolean footerVisible) {
        if (_instance != null && _instance.get() != null) {
            if (feedsAdapter == null) {
                feedsAdapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler, _instance.get(), _instance.get(), _instance.get(), feedRecyclerView, _instance.get());

                UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);

                feedsAdapter.setIsSearchView(false);
                feedRecyclerView.setAdapter(feedsAdapter);
                feedsAdapter.setChartValueSelectedListener(_instance.get());
                feedRecyclerView.setCacheManager(feedsAdapter);
                TextView emptyLabel = mainLayout.findViewById(R.id.empty_list_label);
                emptyLabel.setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions)));
            } else {
                if (selectedPosition != -1) {
                    feedsAdapter.notifyItemChanged(selectedPosition);
                    Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
                    selectedPosition = -1;
                } else {
                    feedsAdapter.setFeedList(feedsList);
                    if (feedsList.size() == 0 || isFooterRemoved) {
                        footerVisible = false;
                    } else {
                        footerVisible = true;
                    }
                    feedsAdapter.setFooter(footerVisible);
                    feedsAdapter.setIsSearchView(false);
                    feedsAdapter.setIsLoading(false);
                    feedsAdapter.notifyDataSetChanged();
                }

                Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
            }

            feedRecyclerView.setVisibility(View.VISIBLE);
            feedRecyclerView.requestFocus();
        }

        // An empty list expands the tab layout, and this runs even when the weak reference is
        // cleared.
        if (feedsList.isEmpty()) {
            parentActivity.expandTabLayout();
        }
    }

    /**
     * Transaction callback for every request this fragment cares about. It closes the "3" progress
     * dialog, clears isLoadingMore for the listed types, and turns results not yet handled into
     * what-1 messages. A what-2 -135 message always follows to refresh the options menu.
     */
    public MResponse cacheModified(final MTransaction transaction) {

        ProgressDialogHandler.dismiss(parentActivity, "3");

        MResponse transactionResponse = transaction.mResponse;
        HashMap<String, Object> maps = transactionResponse.response;
        int requestType = transaction.requestType;
        if (parentActivity == null) {
            parentActivity = (QuestionsActivity) BaseQuestionsFeedListFragment.this.getActivity();
        }
        switch (requestType) {
            case 6:
            case 7:
            case 44:
            case 73:
            case 74:
            case 75:
            case 76:
            case 79:
            case 80:
            case 81:
            case 82:
            case 84:
            case 88:
            case 342:
            case 367:
                isLoadingMore = false;

                if (!transactionResponse.isHandled) {
                    int responseStatus;
                    Object responseObj;
                    if (!transactionResponse.isError) {
                        // These four types post a first success message with no payload and then
                        // fall through to the generic post below. handleUI therefore runs twice
                        // for them, the second time with the full response map.
                        if (requestType == 74 || requestType == 76 || requestType == 80 || requestType == 82) {
                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                            parentActivity.mHandler.sendMessage(message);
                        }
                        if (requestType == 6 || requestType == 342) {
                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorMessage);
                            parentActivity.mHandler.sendMessage(message);
                        }
                        // On success, request 367 sets result 101 on the activity and forwards
                        // data.success.message as the toast text, and returns early.
                        if (requestType == 367) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");
                            parentActivity.setResult(101);
                            String warning = "";
                            HashMap<String, Object> responseHashMap = (HashMap<String, Object>) maps.get("data");
                            if (responseHashMap != null && responseHashMap.containsKey("success")) {
                                HashMap<String, Object> successHashMap = (HashMap<String, Object>) responseHashMap.get("success");
                                warning = "" + successHashMap.get("message");
                            }

                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3, warning);
                            parentActivity.mHandler.sendMessage(message);
                            return transactionResponse;
                        }
                        // These types are marked handled and forward the raw response map, which
                        // the 88 branch of handleUI reads for "success" and "message".
                        if (requestType == 88 || requestType == 99) {
                            transactionResponse.isHandled = true;
                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3, transaction.mResponse.response);
                            parentActivity.mHandler.sendMessage(message);
                            return transactionResponse;
                        }
                        if (requestType == 7) {
                            transactionResponse.isHandled = true;
                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                            parentActivity.mHandler.sendMessage(message);
                            return transactionResponse;
                        }
                        transactionResponse.isHandled = true;
                        responseStatus = 3;
                        responseObj = maps;
                    } else {
                        errorMessage = transactionResponse.errorString;

                        // Code "1003" with an error string clears errorMessage, so the error
                        // message carries no text and handleUI shows no toast.
                        if (transactionResponse.code != null && transactionResponse.code.trim().length() > 0 && transactionResponse.code.equalsIgnoreCase("1003") && transactionResponse.errorString != null) {
                            errorMessage = null;
                        }

                        String errorCode = transactionResponse.code;
                        if (errorCode != null && errorCode.trim().length() > 0 && transactionResponse.code.equalsIgnoreCase("1003") && transactionResponse.errorString != null) {
                            errorMessage = null;
                        }

                        // Both flags are set so that onLoadMore stays blocked while the footer tap
                        // can still retry.
                        isLoadingMore = true;
                        isEndReached = true;

                        if (requestType == 73 || requestType == 74 || requestType == 75 || requestType == 76
                                || requestType == 79 || requestType == 80 || requestType == 81 || requestType == 82) {
                            transactionResponse.isHandled = true;
                        }

                        if (requestType == 6 || requestType == 342) {
                            Message message = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorMessage);
                            parentActivity.mHandler.sendMessage(message);
                        }
                        if (requestType == 367) {
                            ProgressDialogHandler.dismiss(parentActivity, "3");

                            // Request 367 errors always show some text, falling back to "details
                            // unavailable". A "FEED_FLAGGED" status also posts a success message
                            // so the list is refiltered.
                            if (errorMessage == null || errorMessage.length() <= 0) {
                                errorMessage = getString(R.string.feed_details_unavailable);
                            }
                            final Message msg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                            parentActivity.mHandler.sendMessage(msg);
                            if (transactionResponse.response.get("status") != null && transactionResponse.response.get("status").equals("FEED_FLAGGED")) {
                                Message message = parentActivity.mHandler.obtainMessage(1, requestType, 3);
                                parentActivity.mHandler.sendMessage(message);
                            }
                        }
                        if (requestType == 7) {
                            transactionResponse.isHandled = true;
                            FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
                        }
                        if (requestType == 88) {
                            transactionResponse.isHandled = true;
                            FeedsCache.getInstance().updateIsUpdatingFlag("" + selectedViewId, false);
                        }
                        // Clearing these flags lets the next refreshFeeds call send a request
                        // without being forced.
                        Cache.isWhatsNewRequestSent = false;
                        Cache.refreshFeedsRequestNotSent = true;
                        responseStatus = 4;
                        responseObj = errorMessage;
                    }
                    Message message = parentActivity.mHandler.obtainMessage(1, requestType, responseStatus, responseObj);
                    parentActivity.mHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }

        if (parentActivity != null && parentActivity.mHandler != null) {
            Message message = parentActivity.mHandler.obtainMessage(2, -135, 2);
            parentActivity.mHandler.sendMessage(message);
        }

        return transactionResponse;
    }

    @Override
    public void gotColleagueDetails() {
        try {
            if (feedsAdapter != null) {
                Message message = parentActivity.mHandler.obtainMessage(2, -132, -132);
                parentActivity.mHandler.sendMessage(message);
            }
        } catch (Exception exceptionE) {
            exceptionE.printStackTrace();
        }
    }

    @Override
    public void gotFeedsList(int feedRequest, int requestResponse) {
    }

    protected void handleMarkAsReadRequest() {
        // DO Nothing
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof QuestionsActivity) {
            parentActivity = (QuestionsActivity) context;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (selectedFeed == null || (Integer.parseInt(selectedFeed.id)) <= 0 || parentActivity.isUpdating)
            return;

        if (selectedViewId != -1 && menuHeading != null) {
            menu.setHeaderTitle(menuHeading);

            String category = selectedFeed.category;
            if (category != null && !category.trim().isEmpty()) {
                // List feeds and the "O", "QZ" and "SU" categories get no details item.
                // Subcategory "H" is labelled join, and "Q" is labelled answer/like.
                if (!selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {

                    String subCat = selectedFeed.subCategory;
                    String title = getString(R.string.str_comment_like);
                    if (subCat != null && subCat.equalsIgnoreCase("H")) {
                        title = getString(R.string.str_join);
                    } else {
                        if (selectedFeed.category.equalsIgnoreCase("Q")) {
                            title = getString(R.string.str_answer_like);
                        }
                    }
                    menu.add(0, 1, 0, title);
                }
            }

            if (feedLinks != null && feedLinks.size() > 0) {
                menu.add(0, 2, 1, getString(R.string.str_view_link));
            }

            if (Utility.canDeleteFeed(selectedFeed))
                menu.add(0, 4, 2, getString(R.string.str_delete));

            if (Utility.shouldAddAsTask(selectedFeed)) {
                menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
            }

            String mLink = selectedFeed.mLink;
            if (mLink != null && mLink.length() != 0) {
                menu.add(0, 6, 4, getString(R.string.str_get_link));
            }

            if (selectedFeed.isWatched) {
                // Newer servers label the unwatch item differently. The item id stays 7 in both
                // cases.
                menu.add(0, 7, 5, Utility.isServerVersionLatest(parentActivity) ? R.string.str_dm_unwatch_it : R.string.unwatch);
            } else {
                menu.add(0, 7, 5, getString(R.string.str_watch));
            }

            // Categories W, P, G, I, S and C each add one "view" item under the shared id 10;
            // onContextItemSelected tells them apart by title.
            if (selectedFeed.category != null) {
                String viewPost = "";

                if (selectedFeed.category.equals("W"))
                    viewPost = getString(R.string.view_wiki);

                if (selectedFeed.category.equals("P"))
                    viewPost = getString(R.string.view_post);

                if (selectedFeed.category.equals("G"))
                    viewPost = getString(R.string.view_blog);

                if (selectedFeed.category.equals("I"))
                    viewPost = getString(R.string.view_idea);

                if (selectedFeed.category.equals("S"))
                    viewPost = getString(R.string.view_idea_camp);

                if (selectedFeed.category.equals("C"))
                    viewPost = getString(R.string.view_page);

                if (viewPost.length() != 0) {
                    menu.add(0, 10, 10, viewPost);
                }
            }

            if ("T".equals(selectedFeed.category)) {
                menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view), TaskCache.taskNameSingular));
            }

            if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
                menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
            }
        }

        // Mark as read is added even when the feed-specific items above were skipped.
        if (selectedFeed.isUnseen) {
            menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The weak reference is created before anything else, because the adapter and listeners
        // set up later read it.
        _instance = new WeakReference<>(this);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
        parentActivity = (QuestionsActivity) BaseQuestionsFeedListFragment.this.getActivity();

        // Each new view starts with a new empty list, and Cache.feedsListner is pointed at this
        // fragment.
        feedsList = new ArrayList<>();
        this.mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
        this.mSwipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(this.mSwipeRefreshLayout, getQuestionsActivity());

        feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
        Cache.feedsListner = _instance.get();
        return mainLayout;
    }

    /**
     * Prepares the context menu for a long-pressed row. It records the feed and position and
     * collects the text's links: http(s) URLs stay as they are, "tel:123" becomes "123", and
     * mailto links lose their scheme the same way. Other schemes are skipped, and any failure is
     * swallowed.
     */
    public void onLongRecyclerItem(View v, int position) {
        Log.d("FeedsList", "ItemLongClick :: " + v.getId());
        selectedViewId = v.getId();
        feedLinks = null;
        try {
            Log.d("FeedsList", "ItemLongClick :: position " + position);
            selectedFeed = feedsList.get(position);
            this.selectedPosition = position;
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            loadSelectedFeedInfo();
            final TextView txtFeedMsg = v.findViewById(R.id.feed_txt);

            if (txtFeedMsg != null) {
                URLSpan[] links = txtFeedMsg.getUrls();
                if (links.length > 0) {
                    feedLinks = new ArrayList<>();
                    for (URLSpan spanItem : links) {
                        String url = spanItem.getURL();
                        if (!url.contains("http")) {
                            if (url.contains("tel") || url.contains("mailto")) {
                                url = url.substring(url.indexOf(":") + 1);
                            } else {
                                continue;
                            }
                        }
                        feedLinks.add(url);
                    }
                }
            }

            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected() {
        // not required.
    }

    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getQuestionsActivity().getApplicationContext())) {
            // A swipe reloads only when the list is scrolled to its top; otherwise the spinner is
            // stopped. When offline, the cached list is redrawn instead.
            if (feedRecyclerView.getScrollY() == 0) {
                refreshFeeds(false);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            buildFeedsList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // State resets only while the push service runs: loaders stop, paging unblocks, and the
        // activity registers for feed counts.
        if (PushService.isRunning) {
            setFeedsListState();
            isLoadingMore = false;
            parentActivity.registerFeedCountListener(parentActivity);
        }
    }

    @Override
    public void onSelectReaction(String type, ReactionView.Emoticon emo) {
        View v = new View(parentActivity);

        switch (type) {
            case "Sad":
                v.setTag(emo.getActionMap());
                handleSadReaction(v);
                break;
            case "Wow":
                v.setTag(emo.getActionMap());
                handleWowReaction(v);
                break;
            case "Yay":
                v.setTag(emo.getActionMap());
                handleYayReaction(v);
                break;
            case "HaHa":
                v.setTag(emo.getActionMap());
                handleHahaReaction(v);
                break;
            case "Like":
                v.setTag(emo.getActionMap());
                handleLikeReaction(v);
                break;
            case "Super\nLike":
                v.setTag(emo.getActionMap());
                handleSuperLikeReaction(v);
                break;
            default:
                break;
        }
        reactionPopup.dismiss();
    }

    @Override
    public void onStart() {
        // The weak reference is rebuilt before super.onStart and before it is passed to the push
        // service as a notifier.
        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference<>(this);
        }

        super.onStart();

        if (PushService.isRunning) {
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.registerPushNotifier(_instance.get());
                pushService.registerGotColleagueDataNotifier(_instance.get());
            }
        }
        parentActivity.updateCounts();
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    /*Template Method for refresh Feeds List*/
    protected void refreshFeeds(boolean onSwitch) {
        // Sends only when the last attempt failed (refreshFeedsRequestNotSent) or the caller
        // forces it. The -130 loading state is posted before the request, and the footer is
        // allowed again.
        if (Cache.refreshFeedsRequestNotSent || onSwitch) {
            parentActivity = getQuestionsActivity();
            if (parentActivity == null) return;

            Message message = parentActivity.mHandler.obtainMessage(2, -130, -130);
            parentActivity.mHandler.sendMessage(message);
            RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
            isFooterRemoved = false;
        }
    }

    /*Tempate Method for sending old feeds request for refresh feed list.*/
    protected void sendOldFeedsRequest(int count, String updateTime) {

    }

    /*Tempate Method for filter feed List.*/
    protected void setFeedListByFilter(int selectedFilterPosition) {

    }

    /*Get updated feed list and set it to current list reference.*/
    protected void setFeedsList(ArrayList<Feed> updatedFeedsList) {
        // A null argument keeps the current rows. Otherwise the list is refilled in place.
        if (feedsList == null) {
            feedsList = new ArrayList<>();
        }

        if (updatedFeedsList != null) {
            feedsList.clear();
            feedsList.addAll(updatedFeedsList);
        }
    }

    /*TemplateMethod for removing progress header from tool bar.*/
    protected void setFeedsListState() {
        // The swipe spinner is stopped only when the reload button is hidden, data is cached, no
        // refresh is pending, and the instance's runtime class is exactly this class. The header
        // loader is always hidden, which needs headerBar to be set.
        if (mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE) {
            if (Cache.isDataAvailable()) {
                if (mSwipeRefreshLayout != null && Cache.refreshFeedsRequestNotSent && _instance.get().getClass() == BaseQuestionsFeedListFragment.class) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
        parentActivity.headerBar.hideProgressLoaderInUI();
    }

    public void teamChangeRefresh() {
        // Reloads only when the team filter's string form changed and the view exists. lastRefresh
        // is updated only then, so a change made while the view is missing is picked up on a later
        // call.
        String s = Cache.selectedFilterTeam.toString();
        if (lastRefresh != null && !s.equalsIgnoreCase(lastRefresh)) {
            if (getView() != null) {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshFeeds(true);
                isLoadingMore = false;
                isFooterRemoved = false;
                lastRefresh = s;
            }
        }
    }

    protected void updateUI() {
        buildFeedsList(false);
    }

    private void sendRsvp(final Feed feed, int selRsvpStatus) {
        String value = "";
        // Status 0 sends "Y" and any other value sends "N". Nothing is sent when the value equals
        // the feed's current RSVP.
        if (selRsvpStatus == 0) {
            value = "Y";
        } else {
            value = "N";
        }

        EditText ed = rsvpDialog.findViewById(R.id.ed_comment);
        String text = ed.getText().toString();
        if (!value.equalsIgnoreCase(feed.feedEventRSVPValue)) {


            // Parameter order is user id, value, comment, feed id, and the previous RSVP value
            // rides along in extraInfo.
            final String reqParam[] = new String[4];
            reqParam[0] = "" + Engage.felixId;
            reqParam[1] = value;
            reqParam[2] = text;
            reqParam[3] = feed.id;

            final HashMap<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("feed_event_status", feed.feedEventRSVPValue);

            final String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
            // Queued as request type 130 through TransactionQManager. The feed's RSVP value is
            // updated and the row redrawn before the server replies.
            final Transaction txnRsvp = new Transaction(1, "POST", url, Utility.getCookie(), 130, reqParam, Cache.responseHandler, parentActivity, extraInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(txnRsvp);
            feed.feedEventRSVPValue = Utility.decodeUnicode(value);
            notifyPosition(selectedPosition);
        }
    }

    /**
     * Each dialog row's tag is the string resource id of its label. The matching action runs on
     * selectedFeed after the dialog is dismissed, and unmatched ids do nothing.
     */
    private class MoreActionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            int type = (int) view.getTag();
            if (type == R.string.str_join || type == R.string.str_answer_like || type == R.string.str_comment_like) {
                moreActionDialog.dismiss();
                openDetailsView();
            } else if (type == R.string.str_view_link) {
                moreActionDialog.dismiss();
                showLinkDialog();
            } else if (type == R.string.str_delete) {
                moreActionDialog.dismiss();
                handleDeleteFeed();
            } else if (type == R.string.str_add_a_task) {
                moreActionDialog.dismiss();
                addFeedAsTask();
            } else if (type == R.string.view_wiki || type == R.string.view_post || type == R.string.view_blog || type == R.string.view_page) {
                moreActionDialog.dismiss();
                openPostDetails();
            } else if (type == R.string.view_task) {
                moreActionDialog.dismiss();
                openTaskDetails(selectedFeed);
            } else if (type == R.string.view_idea) {
                moreActionDialog.dismiss();
                openIdeaDetail(selectedFeed);
            } else if (type == R.string.view_idea_camp) {
                moreActionDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            } else if (type == R.string.str_flag_this_feed) {
                moreActionDialog.dismiss();
                UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
            } else if (type == R.string.str_hide_feed) {
                moreActionDialog.dismiss();
                hideFeed();
            }
        }
    }

    private void addFeedAsTask() {
        // Guest users are refused. Others get a task prefilled with the feed's text and id, and
        // its project when the feed has a non-blank convId.
        if (!Engage.isGuestUser) {
            final Intent advancedTaskDetailsInent = new Intent(parentActivity, AdvancedTaskDetails.class);
            advancedTaskDetailsInent.putExtra("feed_to_task", true);
            advancedTaskDetailsInent.putExtra("feed_title", selectedFeed.feedMessage);
            advancedTaskDetailsInent.putExtra("feed_id", selectedFeed.id);
            if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
                advancedTaskDetailsInent.putExtra("createTaskForProjectID", selectedFeed.convId);
            }
            parentActivity.isActivityPerformed = true;
            startActivity(advancedTaskDetailsInent);
        } else {
            MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
        }
    }

    private void copyFeedLink() {
        // A confirmation is posted as a what -1 message only when the copy succeeded.
        boolean isCopied = Utility.copytext(selectedFeed.mLink, parentActivity);

        if (isCopied) {
            final Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            parentActivity.mHandler.sendMessage(msg);
        }
    }

    /**
     * Applies the vote locally before queuing it. The comment is inserted at the top, the comment
     * count and each chosen option's tally rise by one, and yourVote is set. For example, "3,5"
     * adds one to options 3 and 5.
     */
    private void sendVoteRequest(String optionaId, String comment, Feed feed) {
        if (feed != null) {
            final String reqParam[] = new String[4];
            reqParam[0] = comment;
            reqParam[1] = optionaId + "";
            reqParam[2] = Engage.sessionId;
            reqParam[3] = feed.id;

            Comment pollCmt = new Comment("", comment, Engage.myName, "Android", "" + System.currentTimeMillis(), Engage.felixId);
            if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
                pollCmt.senderImgURL = Engage.myUser.imageUrl;
            }

            pollCmt.senderImgURL = Utility.convertToHDImage(pollCmt.senderImgURL);
            pollCmt.optionID = optionaId;
            // createdAt is copied from updatedAt so the optimistic comment sorts with a timestamp.
            pollCmt.createdAt = pollCmt.updatedAt;
            feed.comments.insertElementAt(pollCmt, 0);
            feed.commentCount++;

            feed.yourVote = optionaId;
            Vector<String> optionIdsVector = Utility.decodeString(optionaId, ",");
            for (int i = 0; i < optionIdsVector.size(); i++) {
                int optionID = Integer.parseInt(optionIdsVector.get(i) + "");
                feed.pollOptionsValuesMap.put(optionID, feed.pollOptionsValuesMap.get(optionID) + 1);
            }


            final String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
            // Queued as request type 129, with the optimistic comment as extra data, through
            // TransactionQManager.
            Transaction txnVoteRequest = new Transaction(1, "POST", url, Utility.getCookie(), 129, reqParam, Cache.responseHandler, parentActivity, pollCmt, 1);
            TransactionQManager.getInstance().addRoRToQueue(txnVoteRequest);

            notifyPosition(selectedPosition);
            selectedPosition = -1;
        }
    }

    /**
     * isEndReached is cleared on every page. An empty or null page sets both paging flags and
     * posts -131 to show the "no more feeds" state.
     */
    private void setFooterString(ArrayList<Feed> arrFeeds) {
        isEndReached = false;
        if (arrFeeds == null || arrFeeds.size() == 0) {
            isLoadingMore = true;
            isEndReached = true;
            final Message message = parentActivity.mHandler.obtainMessage(2, -131, -131);
            parentActivity.mHandler.sendMessage(message);
        }
    }

    private void openReactionList(final Feed f, final String id, final String reactionType) {
        Cache.likeList.clear();
        Cache.allLikeList.clear();

        Intent cintent = new Intent(parentActivity, ListMemberReactionListView.class);
        cintent.putExtra("feedId", id);
        cintent.putExtra("type", reactionType);
        cintent.putExtra("from", 1);
        // Counts are sent in a fixed order: like, superlike, haha, yay, wow, sad. selectedPosition
        // is found by id so that the row can be redrawn on return.
        final ArrayList<String> reactionlist = new ArrayList<>();
        reactionlist.add(String.valueOf(f.likeCount));
        reactionlist.add(String.valueOf(f.superlikeCount));
        reactionlist.add(String.valueOf(f.hahaCount));
        reactionlist.add(String.valueOf(f.yayCount));
        reactionlist.add(String.valueOf(f.wowCount));
        reactionlist.add(String.valueOf(f.sadCount));
        cintent.putExtra("reactionCount", reactionlist);
        cintent.putExtra("inital_reaction_type", reactionType);
        parentActivity.isActivityPerformed = true;
        selectedPosition = feedsAdapter.getPositionByID(id);
        parentActivity.startActivityForResult(cintent, 13);
    }

    /*Method to hide Hide Feed.*/
    private void hideFeed() {
        // The full list will be rebuilt. The feed is flagged updating until the request-88
        // response clears the flag in handleUI.
        selectedPosition = -1;
        ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), true);
        RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
    }

    /**
     * Sends the typed comment with the vote and then closes the dialog and keyboard.
     */
    public static void submitVote(BaseQuestionsFeedListFragment fragment, EditText voteText, String optionId, Feed feed, View view) {
        fragment.sendVoteRequest(optionId, voteText.getText().toString(), feed);
        dismissVoteDialog(fragment, voteText, view);
    }

    /**
     * Hides the keyboard using the EditText's window token before dismissing the stored vote
     * dialog.
     */
    public static void dismissVoteDialog(BaseQuestionsFeedListFragment fragment, EditText voteText, View view) {
        ((InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(voteText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }

    /**
     * Opens the link at the index chosen in the showLinkDialog list.
     */
    public static void openLinkChoice(BaseQuestionsFeedListFragment fragment, DialogInterface dialog, int which) {
        fragment.openLink(which);
    }

    /**
     * Delete confirmation. A full rebuild follows, the feed is flagged updating, and the request
     * is sent with the "3" progress dialog showing.
     */
    public static void removeFeed(BaseQuestionsFeedListFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.selectedPosition = -1;
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "3");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId), true);
        RequestUtility.sendDeleteFeedRequest(fragment.selectedFeed, fragment.parentActivity);
    }
}
