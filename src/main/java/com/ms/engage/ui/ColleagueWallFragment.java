/*
 * Shows one colleague's wall as a feed list inside a ColleagueProfileView host and turns taps,
 * long presses, menu picks, reactions, votes and RSVPs on it into screen launches or requests.
 * Feeds live in the static FeedsCache.colleaguesFeedsList. Requests go out through RequestUtility
 * or the transaction queue, and cacheModified turns replies into Messages for the host's mHandler,
 * with the request type in arg1 and 3 on the success path or 4 on most error paths in arg2.
 * handleUI reads that shape and calls buildFeedsList2 to create or refresh the adapter. Gestures
 * store their target in selectedFeed and related fields first, and later menu, dialog and watch
 * actions read them.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The fragment is its own listener for list, popup, chart, dialog and reaction events. It hands
 * itself, through selfRef, to the recycler adapter and to UiUtility dialog builders, so every row
 * and dialog callback lands in one of the methods below.
 */
public class ColleagueWallFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener
{
    public static final String TAG = "ColleagueWallFragment";
    /**
     * Weak self reference created in onCreateView. It is passed as listener to the adapter, the
     * delete dialog and the RSVP dialog, so buildFeedsList2 and those callers depend on
     * onCreateView having run first.
     */
    private WeakReference<ColleagueWallFragment> selfRef;
    private LinearLayout rootLayout;
    private SwipeMenuRecyclerView feedRecycler;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Cached host activity, filled lazily by getHostActivity or onAttach. Many methods read this
     * field directly rather than calling getHostActivity, so they assume it is already set.
     */
    private ColleagueProfileView hostActivity;
    private EngageUser colleagueUser;
    /**
     * Id of the colleague whose wall is shown. Responses for request types 20 and 58 are acted on
     * only when the last request parameter equals this value, so replies for another colleague's
     * wall are ignored.
     */
    private String colleagueFelixId = "";
    /**
     * Id of the last long-pressed row or the id of the view that opened the options.
     * onCreateContextMenu builds nothing while it is -1, which is the id onItemClick treats as the
     * older-feeds row.
     */
    private long longPressId;
    /**
     * Id of the feed that menu actions act on. Depending on the gesture it holds either the feed's
     * feedId (item clicks) or its id (long press, mark-as-read, pin), and openDetailsView passes
     * it on as is.
     */
    private String selectedFeedId;
    /**
     * Feed chosen by the latest gesture. Context menu items, the more-options dialog, watch
     * changes, delete, hide and task creation all read this field instead of taking a parameter.
     */
    private Feed selectedFeed;
    /**
     * Value of the feed's isUpdating flag captured just before the gesture clears it. When true,
     * onCreateContextMenu shows no items, and openFeedDetails refuses to open a feed whose cache
     * entry is marked as updating.
     */
    private boolean wasUpdating;
    /**
     * Title for the context menu and the more-options dialog, taken from the selected feed's name.
     * A null value suppresses the context menu entirely.
     */
    private String menuHeading;
    /**
     * Gate for paging. While true, handleOlderFeedsRequest sends nothing. It is set just before
     * each older-feeds request and cleared when a type 20 or 58 success arrives in cacheModified,
     * unless that 58 reply carried no feeds.
     */
    private boolean olderRequestPending;
    /**
     * Set when an older-feeds reply is empty or fails. It is cleared again by the next type 58
     * success that carries a data block.
     */
    private boolean olderFeedsExhausted;
    /**
     * Links pulled from the selected feed's text on long press, or supplied by the more-options
     * tag. Null means the feed has no links and hides the view-link item.
     */
    private List<String> feedLinks = null;
    /**
     * Set by handleUI when the no-more-feeds message arrives. buildFeedsList2 then stops showing
     * the loading footer. Once set, it stays set for this fragment instance.
     */
    private boolean noMoreFeeds;
    /**
     * True after returning from a detail-type screen (see onActivityResult). onStart then keeps
     * the cached list instead of clearing it and refetching.
     */
    public boolean isFromDetails = false;
    /**
     * Adapter over FeedsCache.colleaguesFeedsList. Nulled in onDestroyView and onDestroy so the
     * next buildFeedsList2 builds a new adapter bound to the current recycler.
     */
    private FeedsListRecyclerAdapter feedsAdapter;

    /**
     * Called from onResume. It rebuilds the list from whatever is already cached, without sending
     * any request.
     */
    public void refreshColleagueWall()
    {
        if (FeedsCache.colleaguesFeedsList != null)
        {
            buildFeedsList2();
        }
    }

    /**
     * Builds the long-press menu for selectedFeed. The item ids added here (1, 2, 4, 5, 6, 7, 10,
     * 11, 13, 14) are the ones onContextItemSelected switches on, so a new item needs a matching
     * case there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        Log.d(TAG, "onCreateContextMenu() - begin");

        // The menu stays empty unless a feed was recorded by the long press, that feed was not
        // updating, the fragment is attached, the row id is not -1 and a heading exists.
        if (!wasUpdating && isAdded() && selectedFeed != null && longPressId != -1 && menuHeading != null)
        {
            menu.setHeaderTitle(menuHeading);

            // Item 1 is offered only for feeds with a non-blank category, a feed type other than
            // LST, and a category other than O (in any case), QZ or SU.
            if (selectedFeed.category != null && !selectedFeed.category.trim().isEmpty() &&
                    !selectedFeed.feedType.equals("LST") && !selectedFeed.category.equalsIgnoreCase("O") && !selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU"))
            {
                String label;
                // Label choice for item 1: subCategory H gets the join label. Otherwise category Q
                // gets the answer label and any other category gets the comment label.
                if (selectedFeed.subCategory != null && selectedFeed.subCategory.equalsIgnoreCase("H"))
                {
                    label = getString(R.string.str_join);
                }
                else
                {
                    label = getString(R.string.str_comment_like);
                    if (selectedFeed.category.equalsIgnoreCase("Q"))
                    {
                        label = getString(R.string.str_answer_like);
                    }
                }

                menu.add(0, 1, 0, label);
            }

            // Shown only when the long press found at least one link in the feed text.
            if ((feedLinks != null) && (feedLinks.size() > 0))
            {
                menu.add(0, 2, 1, getString(R.string.str_view_link));
            }

            if (Utility.canDeleteFeed(selectedFeed))
            {
                menu.add(0, 4, 2, getString(R.string.str_delete));
            }

            if (Utility.shouldAddAsTask(selectedFeed))
            {
                // The label joins the add-as-task string, a space and the configured singular task
                // name, for example "Add as Task" when that name is "Task".
                menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));
            }

            if ((selectedFeed.mLink != null) && (selectedFeed.mLink.length() != 0))
            {
                menu.add(0, 6, 4, getString(R.string.str_get_link));
            }

            // Apps of type 7 get no watch item. For the others the label depends on the feed's
            // current isWatched state.
            if (EngageApp.getAppType() != 7)
            {
                if (selectedFeed.isWatched)
                {
                    // This overload takes a string resource id, so on newer servers the menu shows
                    // the str_dm_unwatch_it text and otherwise the unwatch text.
                    menu.add(0, 7, 5, (Utility.isServerVersionLatest(hostActivity)) ? R.string.str_dm_unwatch_it : R.string.unwatch);
                }
                else
                {
                    menu.add(0, 7, 5, getString(R.string.str_watch));
                }
            }

            if (selectedFeed.documentID != null && selectedFeed.documentID.trim().length() != 0)
            {
                menu.add(0, 9, 9, getString(R.string.str_view_document));
            }

            // Only one category value can match these equals checks, so at most one view label is
            // chosen. Categories outside W, P, G, I, S and C leave it empty and add no item 10.
            String label = "";
            if (selectedFeed.category != null)
            {
                if (selectedFeed.category.equals("W"))
                {
                    label = getString(R.string.view_wiki);
                }

                if (selectedFeed.category.equals("P"))
                {
                    label = getString(R.string.view_post);
                }

                if (selectedFeed.category.equals("G"))
                {
                    label = getString(R.string.view_blog);
                }

                if (selectedFeed.category.equals("I"))
                {
                    label = getString(R.string.view_idea);
                }

                if (selectedFeed.category.equals("S"))
                {
                    label = getString(R.string.view_idea_camp);
                }

                if (selectedFeed.category.equals("C"))
                {
                    label = getString(R.string.view_page);
                }

                if (label.length() != 0)
                {
                    menu.add(0, 10, 10, label);
                }
            }

            if (selectedFeed.category != null && selectedFeed.category.equals("T"))
            {
                menu.add(0, 11, 11, "View " + TaskCache.taskNameSingular);
            }

            // Uses order 0 like item 1, so mark-as-read sits at the top of the menu together with
            // that item.
            if (selectedFeed.isUnseen)
            {
                menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
            }

            if (Utility.canAddAsFlagFeed(selectedFeed, hostActivity))
            {
                menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
            }
        }

        Log.d(TAG, "onCreateContextMenu() - end");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the wall layout, captures the host's colleague and the static felixId, and
        // wires swipe-to-refresh. The adapter is not created here; buildFeedsList2 creates it once
        // data or a refresh arrives.
        super.onCreate(savedInstanceState);
        Log.d("ColleagueWallScreen", "onCreate() - ");

        selfRef = new WeakReference<>(this);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.colleague_wall_layout, null, false);
        hostActivity=getHostActivity();
        // Snapshots the colleague at view creation. onStart reloads it from the host if it is
        // still null before fetching.
        colleagueUser = hostActivity.colleague;
        colleagueFelixId = ColleagueProfileView.felixId;
        swipeRefresh = rootLayout.findViewById(R.id.feed_list_swipe_to_refresh);
        swipeRefresh.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, hostActivity);
        feedRecycler = rootLayout.findViewById(R.id.feed_list_recycler);
        // Links the recycler to its empty-list label and the refresh layout. buildFeedsList2
        // repeats this when it creates a new adapter.
        UiUtility.setRecyclerDecoration(feedRecycler,R.id.empty_list_label,hostActivity,swipeRefresh);
        return rootLayout;
    }

    @Override
    public void onDestroy()
    {
        Log.d("ColleagueWallScreen", "onDestroy() - ");
        feedsAdapter = null;
        feedsAdapter = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy() - " + Runtime.getRuntime().freeMemory());
    }

    /**
     * Dropping the adapter here forces buildFeedsList2 to construct a fresh one against the new
     * recycler when the view is recreated, because the adapter was built with the old recycler
     * reference.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        feedsAdapter = null;
    }

    /**
     * List-view click handler. Row positions are one ahead of cache indexes, so position 1 maps to
     * index 0. A row id of -1 takes the older-feeds branch instead.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id)
    {
        if (id != -1)
        {
            try
            {
                selectedFeed = FeedsCache.colleaguesFeedsList.get(position - 1);
                selectedFeedId = selectedFeed.feedId;
                selectedFeed.isUpdating = false;

                // Positive feed ids open the details screen. A negative id opens the share screen
                // only when feedRequestResponse is 3 and the network is up. A non-numeric id
                // throws NumberFormatException, which the catch below only logs.
                if (Integer.parseInt(selectedFeedId) > 0)
                {
                    openFeedDetails(selectedFeedId, false);
                }
                else if (Integer.parseInt(selectedFeedId) < 0 && selectedFeed.feedRequestResponse == 3)
                {
                    if (Utility.isNetworkAvailable(getHostActivity()))
                    {
                        buildFeedsList2();
                        openShareScreen(selectedFeed);
                    }
                    else
                    {
                        MAToast.makeText(getHostActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.d(TAG, "old feeds onClick()");

            // Older-feeds row. It requests the next page anchored on the last cached feed's
            // updatedAt, or with an empty date when the cache is empty.
            ArrayList<Feed> feedsList = FeedsCache.colleaguesFeedsList;
            if (feedsList != null)
            {
                int size = feedsList.size();

                if (size <= 0)
                {
                    size = 0;
                }

                // at most 200 feeds are loaded in the list, the rest is opened in the browser
                if (size < 200)
                {
                    // Unlike the scroll path in handleOlderFeedsRequest, this tap also sends a
                    // request when olderFeedsExhausted is set, so a tap can ask again after a page
                    // came back empty.
                    if ((!olderRequestPending) || olderFeedsExhausted)
                    {
                        olderRequestPending = true;

                        String oldestFeedModifiedDate = "";
                        if (size != 0)
                        {
                            // The oldest feed is the last element. With 25 cached feeds the date
                            // comes from index 24, and 25 is sent as the current count.
                            oldestFeedModifiedDate = feedsList.get((size - 1)).updatedAt;
                        }

                        RequestUtility.colleaguesOlderMessagesRequest(colleagueFelixId, size, oldestFeedModifiedDate, colleagueUser.id, getHostActivity(),filterQuery);
                    }
                }
                else
                {
                    // Past the 200-feed limit, opens the tenant site built from Engage.domain and
                    // Engage.url with the https scheme.
                    Intent viewFeedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url));
                    markActivityPerformed();
                    startActivity(viewFeedIntent);
                }
            }
        }
    }

    /**
     * Long press on a view tagged with a Feed opens the add-reaction popup anchored to that view.
     * The popup is stored in reactionPopup, which the reaction handlers and onStop dismiss later.
     */
    @Override
    public boolean onLongClick(View view)
    {
        if (view.getTag() != null && view.getTag() instanceof Feed)
        {
            Feed feed = (Feed) view.getTag();
            reactionPopup = UiUtility.showAddaReactionDialog(feed, hostActivity, this);
            if (reactionPopup.isShowing())
            {
                reactionPopup.dismiss();
            }
            else
            {
                reactionPopup.showOnAnchor(view, 1, 3, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Records the long-pressed feed so onCreateContextMenu can build its menu. It also hides the
     * row's push image and collects links from the feed text. The catch swallows index and lookup
     * failures, leaving the earlier selection in place.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View clickedView, int position, long id)
    {
        Log.d(TAG, "ItemLongClick :: " + id);

        longPressId = id;
        feedLinks = null;

        if (id != -1)
        {
            try
            {
                selectedFeed = FeedsCache.colleaguesFeedsList.get(position - 1);
                menuHeading = selectedFeed.name;
                selectedFeedId = selectedFeed.id;
                wasUpdating = selectedFeed.isUpdating;
                selectedFeed.isUpdating = false;
                clickedView.findViewById(R.id.push_img).setVisibility(View.GONE);
                TextView feedTextView = clickedView.findViewById(R.id.feed_txt);
                URLSpan[] urlSpans = feedTextView.getUrls();
                // Collects links: URLs containing "http" are kept whole, and tel or mailto links
                // keep only the text after the first colon, so "tel:123" becomes "123". Other link
                // kinds are skipped.
                if (urlSpans.length > 0)
                {
                    feedLinks = new ArrayList<>();

                    for (URLSpan span : urlSpans)
                    {
                        String fullURL = span.getURL();

                        if (fullURL.contains("http"))
                        {
                            feedLinks.add(fullURL);
                        }
                        else if (fullURL.contains("tel") || fullURL.contains("mailto"))
                        {
                            fullURL = fullURL.substring(fullURL.indexOf(":") + 1);
                            feedLinks.add(fullURL);
                        }
                    }
                }

                Log.d(TAG, "ItemLongClick :: menuHeading :: " + menuHeading + " feedLink :: " + feedLinks);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Returning false leaves the long press unconsumed, so the list view goes on to show the
        // registered context menu.
        return false;
    }

    /**
     * Fires a page request when the last visible row is the last row. With first=10, visible=5 and
     * total=15, lastInScreen is 15 and a request is sent. When all 5 of 5 rows fit on screen
     * nothing is sent, because visible equals total.
     */
    @Override
    public void onScroll(AbsListView profileFeedList, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if ((totalItemCount > 0 && visibleItemCount != totalItemCount) && (lastInScreen == totalItemCount))
        {
            handleOlderFeedsRequest();
            Log.d(TAG, "onScroll : lastItem :: " + lastInScreen);
            Log.d(TAG, "onScroll : totalItemCount :: " + totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Recycler paging hook; shares the pending-request gate with onScroll.
     */
    @Override
    public void onLoadMore()
    {
        handleOlderFeedsRequest();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    /**
     * Unless returning from a detail screen, empties the shared colleague feed cache and refetches
     * the wall. While the list is empty it shows the large progress view and hides the refresh
     * layout until handleUI receives a type 20 reply.
     */
    @Override
    public void onStart()
    {
        Log.d("ColleagueWallScreen", "onStart() - ");
        super.onStart();

        Log.d(TAG, "getColleagueFeeds FeedsCache.colleaguesFeedsList.size() :: " + FeedsCache.colleaguesFeedsList.size());

        if (!isFromDetails)
        {
            FeedsCache.colleaguesFeedsList.clear();
        }

        if (FeedsCache.colleaguesFeedsList == null || FeedsCache.colleaguesFeedsList.size() == 0)
        {
            rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);

            // After a detail-screen return with an empty cache, the progress view is shown but no
            // fetch is sent here.
            if (!isFromDetails)
            {
                if (null == colleagueUser)
                {
                    colleagueUser = getHostActivity().colleague;
                }

                fetchColleagueWall();
            }
        }
    }

    /**
     * Rebuilds from the cache on every resume, which picks up changes made by screens launched
     * from this list.
     */
    @Override
    public void onResume()
    {
        Log.d("ColleagueWallScreen", "onResume() - ");
        super.onResume();

        refreshColleagueWall();
    }

    /**
     * Closes the reaction popup so it is not left attached to a view that is going away.
     */
    @Override
    public void onStop()
    {
        Log.d("ColleagueWallScreen", "onStop() - ");
        super.onStop();
        if (reactionPopup != null && reactionPopup.isShowing())
        {
            reactionPopup.dismiss();
        }
    }

    /**
     * Dispatches the context menu ids built in onCreateContextMenu. Each branch acts on
     * selectedFeed or selectedFeedId, which the preceding long press filled in.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.d(TAG, "onContextItemSelected() - begin");

        switch (item.getItemId())
        {
            // View Feed
            case 1:
                openDetailsView();

                break;
            case 2:// view link
                showLinkChooser();

                break;
            // Delete Feed
            case 4:
                Log.d(TAG, "onContextItemSelected() - Delete");

                handleDeleteFeed();
                break;
            case 5:
                createTaskFromFeed();
                break;
            case 6:
                copyFeedLink();
                break;
            case 7:
                // On newer servers the watch state is toggled directly: a watched feed goes to N
                // and an unwatched one to U, with no category dialog. Older servers show the
                // category picker instead.
                if (Utility.isServerVersionLatest(hostActivity))
                {
                    watchCategory = selectedFeed.isWatched ? "N" : "U";
                    updateWatchStatus();
                }
                else
                {
                    showWatchCategoryDialog();
                }
                break;
            case 10:

                // Item 10 carries several labels, so the title text decides between the idea view,
                // the idea campaign view and the generic post view.
                if (item.getTitle().equals(getString(R.string.view_idea)))
                {
                    openIdeaView(selectedFeed);
                }
                else if (item.getTitle().equals(getString(R.string.view_idea_camp)))
                {
                    openIdeaCampaign(selectedFeed);
                }
                else
                {
                    openPostDetails();
                }

                break;
            case 11://View Task
                openTaskDetails(selectedFeed);
                break;
            // Opens feedAdditionalInfoUrl in the browser, or shows a toast when it is missing or
            // empty.
            case 12:
                String url = selectedFeed.feedAdditionalInfoUrl;
                if (url == null || url.length() == 0)
                {
                    MAToast.makeText(getHostActivity().getApplicationContext(), "Page not available!", Toast.LENGTH_SHORT);
                }
                else
                {
                    markActivityPerformed();
                    Utility.launchRequestInBrowser(getHostActivity(), url);
                }

                break;

            case 13:
                // -1 makes notifyPosition refresh the whole list instead of one row.
                markFeedAsRead(-1);
                break;
            case 14:
                UiUtility.handleFlagThisFeed(hostActivity, "5", selectedFeed.feedId, hostActivity, selectedFeed.convId);
                break;
            default:

                break;
        }

        Log.d(TAG, "onContextItemSelected() - end");

        return super.onContextItemSelected(item);
    }

    /**
     * Sets the host's isActivityPerformed flag. The launch paths in this class set it just before
     * starting another screen.
     */
    private void markActivityPerformed()
    {
        getHostActivity().isActivityPerformed = true;
    }
    /**
     * Opens the selected feed in PageDetailActivity when intCategory is 15, otherwise in
     * NewReaderPostDetailActivity, passing the URL, ids, category and header.
     */
    private void openPostDetails()
    {
        if (selectedFeed != null)
        {
            Intent postDetailIntent = new Intent(hostActivity, (selectedFeed.intCategory != -1 && (selectedFeed.intCategory == 15)) ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
            String detailsURL = (selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://")) ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
            if (selectedFeed.detailsURL == null)
            {
                detailsURL = selectedFeed.mLink;
            }
            postDetailIntent.putExtra("url", detailsURL);
            postDetailIntent.putExtra("isFromLink", true);
            postDetailIntent.putExtra("feed_id", selectedFeed.id);
            // The id is the text after the last slash with question marks removed: ".../posts/55?"
            // gives "55".
            postDetailIntent.putExtra("id", detailsURL.substring(detailsURL.lastIndexOf("/") + 1).replace("?", ""));
            postDetailIntent.putExtra("projectID", selectedFeed.convId);
            postDetailIntent.putExtra("post_type", selectedFeed.category);
            postDetailIntent.putExtra("headertitle", (selectedFeed.companyNewsHeader != null) ? selectedFeed.companyNewsHeader : "");
            postDetailIntent.putExtra("showHeaderBar", true);

            markActivityPerformed();
            startActivity(postDetailIntent);
            getHostActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    /**
     * Sends the read request for selectedFeed, then clears its unseen flag locally, refreshes the
     * row (or the whole list for -1), and records the feed in unreadFeedsList under its id.
     * Callers must set selectedFeed first.
     */
    private void markFeedAsRead(int indexPosition)
    {
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("from", 9);
        data.put("isDirectMessage", false);
        data.put("fromTab", "");

        RequestUtility.sendMarkFeedAsReadRequest(getHostActivity(), getHostActivity(), selectedFeed.id, data);
        selectedFeed.isUnseen = false;
        notifyPosition(indexPosition);
        FeedsCache.unreadFeedsList.put(selectedFeed.id,selectedFeed);
    }

    /**
     * Derives the task id from feedAdditionalInfoUrl: the text after the last slash, cut at the
     * last question mark if one exists, so "a/tasks/77" gives "77". A null URL sends an empty task
     * id.
     */
    private void openTaskDetails(Feed feed)
    {
        String url = feed.feedAdditionalInfoUrl;
        String taskId = "";
        if (url != null)
        {
            if (url.contains("?"))
            {
                taskId = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('?'));
            }
            else
            {
                taskId = url.substring(url.lastIndexOf('/') + 1);
            }
        }
        Intent intent = new Intent(getHostActivity(), AdvancedTaskDetails.class);
        intent.putExtra("task_id", "" + taskId);
        intent.putExtra("FROM_LINK", true);
        markActivityPerformed();
        startActivity(intent);
    }

    /**
     * Filter suffix built by fetchColleagueWall. Older-feeds requests reuse it, so paging stays
     * within the same filter.
     */
    String filterQuery = "";

    /**
     * Builds the filter suffix from the host's wallFilterPosition and requests the wall. Position
     * 2 yields "&filter_by=mentions". Position 3 adds a date range from the host's fromDate and
     * toDate.
     */
    private void fetchColleagueWall()
    {
        // an unknown filter position keeps the previous filter
        switch (getHostActivity().wallFilterPosition)
        {
            case 0:
                filterQuery = "";
                break;
            case 1:
                filterQuery = "&filter_by=pinned";
                break;
            case 2:
                filterQuery = "&filter_by=mentions";
                break;
            case 3:
                filterQuery = "&filter_by=date_range" + "&start_date=" + TimeUtility.formatTimeForColleagueDateFilter(getHostActivity().fromDate) + "&end_date=" + TimeUtility.formatTimeForColleagueDateFilter(getHostActivity().toDate);
                break;
            default:
                break;
        }
        // Sends an empty user id when no colleague object is available yet.
        RequestUtility.sendColleagueWallRequest(colleagueFelixId, colleagueUser != null ? colleagueUser.id : "", getHostActivity(), filterQuery);
    }

    /**
     * Opens the comment list for most feeds. Categories 15, 8, 11 and 9 go to openPostDetails,
     * which reads selectedFeed, so that field is assigned first.
     */
    private void showPostComment(Feed feed) {
        selectedFeed = feed;
        if (selectedFeed.intCategory != 15 && selectedFeed.intCategory != 8 && selectedFeed.intCategory != 11 && selectedFeed.intCategory != 9) {
            Intent commentIntent = new Intent(getHostActivity(), NewReaderPostDetailActivity.class);
            commentIntent.putExtra("feedId", selectedFeed.id);
            commentIntent.putExtra("title", selectedFeed.name);
            commentIntent.putExtra("canComment", selectedFeed.areCommentsEnabled);
            commentIntent.putExtra("isPostRefreshed", true);
            commentIntent.putExtra("projectId", selectedFeed.convId);
            commentIntent.putExtra("commentCount", selectedFeed.commentCount);
            getHostActivity().isActivityPerformed = true;
            startActivity(commentIntent);
        } else {
            openPostDetails();
        }
    }

    /**
     * -1 refreshes the whole list; any other value refreshes just that adapter position. It does
     * nothing when no adapter exists.
     */
    protected void notifyPosition(int indexPosition)
    {
        if (feedsAdapter != null)
        {
            if (indexPosition != -1)
            {
                feedsAdapter.notifyItemChanged(indexPosition);
            }
            else
            {
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a reaction request only for a feed present in the colleague cache, then rebuilds so
     * the adapter shows the feed's current state. Membership uses equals on Feed.
     */
    private void likeFeed(Feed feed, String subReaction)
    {
        Log.d("OLD FEED", feed.id);

        if (FeedsCache.colleaguesFeedsList.contains(feed))
        {
            Log.d("NEW FEED FROM LIST", feed.id);

            RequestUtility.sendLikeFeedRequest(feed, getHostActivity(), subReaction);
            buildFeedsList2();
        }
    }

    private void unlikeFeed(Feed feed, String subReaction)
    {
        Log.d("OLD FEED", feed.id);

        if (FeedsCache.colleaguesFeedsList.contains(feed))
        {
            Log.d("NEW FEED FROM LIST", feed.id);

            RequestUtility.sendUndoLikeFeedRequest(feed, getHostActivity(), subReaction);
            buildFeedsList2();
        }
    }

    /**
     * Opens feed details unless the cache marks the feed as updating. It launches through the host
     * activity with request code 13 and writes the false flag back to the cache before starting.
     */
    private void openFeedDetails(String feedId, boolean focusComments)
    {
        wasUpdating = FeedsCache.getInstance().isUpdating(feedId);

        if (!wasUpdating)
        {
            Intent feedDetailsIntent = new Intent(getHostActivity(), FeedDetailsView.class);
            feedDetailsIntent.putExtra("feedId", feedId);
            feedDetailsIntent.putExtra("focusComments", focusComments);

            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, wasUpdating);
            markActivityPerformed();
            getHostActivity().startActivityForResult(feedDetailsIntent, 13);
        }
    }

    /**
     * Only WAL-type feeds open the share screen; other types do nothing.
     */
    private void openShareScreen(Feed feed)
    {
        if (feed.feedType.equalsIgnoreCase("WAL"))
        {
            Intent shareScreenIntet = new Intent(getHostActivity(), ShareScreen.class);
            shareScreenIntet.putExtra("shareValue", 203);
            shareScreenIntet.putExtra("feedId", feed.id);
            shareScreenIntet.putExtra("felixId", feed.toUserId);
            markActivityPerformed();
            startActivity(shareScreenIntet);
        }
    }

    private void openBaseWebView(Feed feed)
    {
        Intent baseWebViewIntent = new Intent(hostActivity, BaseWebView.class);
        String url = (feed.detailsURL != null) ? feed.detailsURL : "";
        if (!url.startsWith("https://")) url = "https://" + url;
        baseWebViewIntent.putExtra("url", url);
        baseWebViewIntent.putExtra("feed_id", feed.id);
        baseWebViewIntent.putExtra("headertitle", (feed.companyNewsHeader != null) ? feed.companyNewsHeader : "");
        baseWebViewIntent.putExtra("showHeaderBar", true);
        hostActivity.isActivityPerformed = true;
        startActivity(baseWebViewIntent);
        hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }

    /**
     * When Utility.isLatestServer returns 1, the idea opens in the native IdeaDetailView by feed
     * id. Otherwise it falls back to the web view.
     */
    private void openIdeaView(Feed feed)
    {
        if (Utility.isLatestServer(hostActivity) == 1)
        {
            Intent ideaIntent = new Intent(getHostActivity(), IdeaDetailView.class);
            ideaIntent.putExtra("id", feed.id);
            markActivityPerformed();
            startActivity(ideaIntent);
        }
        else if (feed != null)
        {
            openBaseWebView(feed);
        }
    }

    /**
     * On the newer server the campaign id is the text after the last slash of the normalized
     * details URL, so ".../camps/9" passes "9" to IdeaCampaignDetailActivity. Otherwise it falls
     * back to the web view.
     */
    private void openIdeaCampaign(Feed feed)
    {
        if (Utility.isLatestServer(hostActivity) == 1)
        {
            String url = feed.detailsURL;
            url = (url != null && url.length() > 0 && feed.detailsURL.contains("https://")) ? url : ("https://" + feed.detailsURL);
            Intent ideaIntent = new Intent(getHostActivity(), IdeaCampaignDetailActivity.class);
            ideaIntent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
            markActivityPerformed();
            startActivity(ideaIntent);
            hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
        else if (feed != null)
        {
            openBaseWebView(feed);
        }
    }

    /**
     * Launches feed details for selectedFeedId with request code 13 through the host. Unlike
     * openFeedDetails it does not check the updating flag.
     */
    private void openDetailsView()
    {
        Intent feedDetailsIntent = new Intent(getHostActivity(), FeedDetailsView.class);
        feedDetailsIntent.putExtra("feedId", selectedFeedId);

        markActivityPerformed();
        getHostActivity().startActivityForResult(feedDetailsIntent, 13);
    }

    /**
     * Clears the shared like caches so the list screen starts empty. It passes the six reaction
     * counts in a fixed order (like, superlike, haha, yay, wow, sad) together with the reaction
     * type to show first.
     */
    private void openReactionList(Feed feed, String feedId, String type)
    {
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent likeMembersList = new Intent(getHostActivity(), ListMemberReactionListView.class);
        likeMembersList.putExtra("feedId", feedId);
        likeMembersList.putExtra("type", type);
        likeMembersList.putExtra("from", 1);
        ArrayList<String> reactionCount = new ArrayList<>();
        reactionCount.add(String.valueOf(feed.likeCount));
        reactionCount.add(String.valueOf(feed.superlikeCount));
        reactionCount.add(String.valueOf(feed.hahaCount));
        reactionCount.add(String.valueOf(feed.yayCount));
        reactionCount.add(String.valueOf(feed.wowCount));
        reactionCount.add(String.valueOf(feed.sadCount));
        likeMembersList.putStringArrayListExtra("reactionCount", reactionCount);
        likeMembersList.putExtra("inital_reaction_type",type);
        markActivityPerformed();
        getHostActivity().startActivityForResult(likeMembersList, 13);
    }

    /**
     * Opens LinkShare for the link at the given index of feedLinks.
     */
    private void openLink(int which)
    {
        Intent linkIntent = new Intent(getHostActivity(), LinkShare.class);
        linkIntent.putExtra("link", feedLinks.get(which));
        markActivityPerformed();
        startActivity(linkIntent);
    }

    /**
     * With more than one link, shows a chooser whose item index maps straight into feedLinks.
     * Otherwise it opens the first link.
     */
    private void showLinkChooser()
    {
        if (feedLinks != null)
        {
            if (feedLinks.size() > 1)
            {
                AlertDialog linkDialogBuilder = new AlertDialog.Builder(getHostActivity()).setTitle(getString(R.string.select_str)).setItems(feedLinks.toArray(new CharSequence[0]),
                        (dialog, which) -> openLink(which)).create();
                UiUtility.showThemeAlertDialog(linkDialogBuilder,requireContext(), getString(R.string.select_str));
            }
            else
            {
                openLink(0);
            }
        }
    }

    /**
     * Dialog shown by the feed_delete_icon click. The signout_yes_btn_id click cancels it after
     * deleting the feed locally.
     */
    private Dialog deleteDialog;

    /**
     * Asks for confirmation and hands OK to onDeleteConfirmed, which sends the server delete for
     * selectedFeed. No or a touch outside simply closes the dialog.
     */
    private void handleDeleteFeed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onDeleteConfirmed(this, dialog, which));
        builder.setNegativeButton(getString(android.R.string.no), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        AlertDialog deleteConfirmDialog=builder.create();
        deleteConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteConfirmDialog.setCanceledOnTouchOutside(true);
        UiUtility.showThemeAlertDialog(deleteConfirmDialog, requireContext(), getString(R.string.str_delete));
    }

    /**
     * Picker built by showWatchCategoryDialog and closed by onWatchCategoryClick.
     */
    private AlertDialog watchCategoryDialog;
    /**
     * Requested watch code, such as I, U, F, R or N. updateWatchStatus compares it with the feed's
     * current subcategory.
     */
    private String watchCategory;

    /**
     * Builds the watch-category picker. It starts watchCategory at the feed's current subcategory,
     * so picking the same category is ignored by updateWatchStatus.
     */
    private void showWatchCategoryDialog()
    {
        watchCategory = selectedFeed.watchedSubCategory;
        String titleWatch = getString(R.string.str_watch);
        List<String> watchtList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
        // The first entry of the resource array is left out of the picker.
        watchtList.remove(0);
        if(selectedFeed.isWatched)
        {
            // An unwatch option is appended only for feeds already being watched, and the dialog
            // title switches accordingly.
            watchtList.add(getString(R.string.str_unwatch));
            titleWatch = getString(R.string.unwatch);
        }
        String[] watchCategoryArray = watchtList.toArray(new String[0]);
        int watchCatIndex = Utility.getBookmarkedCategoryIndex(watchCategory);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        BookmarkCategoryAdapter bookmarkadapter = new BookmarkCategoryAdapter(hostActivity, R.layout.bookmark_category_item_layout, watchCategoryArray, watchCatIndex);
        ListView catListView = new ListView(hostActivity);
        catListView.setAdapter(bookmarkadapter);
        catListView.setClickable(true);
        catListView.setItemsCanFocus(false);
        catListView.setSelection(watchCatIndex);
        // Item clicks map the chosen label back to a code in onWatchCategoryClick.
        catListView.setOnItemClickListener((parent, catView, position, rowId) -> onWatchCategoryClick(this, watchCategoryArray, parent, catView, position, rowId));
        catListView.setDivider(null);
        catListView.setPadding(0, Utility.convertPixelsToDP(10, hostActivity), 0, 0);
        builder.setView(catListView);
        watchCategoryDialog = builder.create();
        watchCategoryDialog.setTitle(titleWatch);
        UiUtility.showThemeAlertDialog(watchCategoryDialog,requireContext(),titleWatch);
    }

    /**
     * Guest users only get a not-authorized toast. Others open the task editor prefilled from the
     * feed, tied to its project when convId is non-blank.
     */
    private void createTaskFromFeed()
    {
        if (Engage.isGuestUser)
        {
            MAToast.makeText(getHostActivity(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
        }
        else
        {
            Intent intent = new Intent(getHostActivity(), AdvancedTaskDetails.class);
            intent.putExtra("feed_to_task", true);
            intent.putExtra("feed_title", selectedFeed.feedMessage);
            intent.putExtra("feed_id", selectedFeed.id);
            if ((selectedFeed.convId != null) && selectedFeed.convId.trim().length() > 0)
            {
                intent.putExtra("createTaskForProjectID", selectedFeed.convId);
            }

            markActivityPerformed();
            startActivity(intent);
        }
    }

    /**
     * When the copy succeeds, posts the clipboard notice to the host handler as a what=-1 message
     * with the text as obj, the same shape cacheModified uses for error text.
     */
    private void copyFeedLink()
    {
        if (Utility.copytext(selectedFeed.mLink, getHostActivity()))
        {
            Message copiedMsg = getHostActivity().mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
            getHostActivity().mHandler.sendMessage(copiedMsg);
        }
    }

    /**
     * Applies a watch change locally, rebuilds, then tells the server. Example: an unwatched feed
     * with category U chosen gives old status N and new status Y; the feed becomes watched with
     * subcategory U and is inserted at index 0 of the U list when watched feeds are loaded.
     */
    private void updateWatchStatus()
    {
        // Nothing happens when no category was chosen or it equals the current one.
        if (watchCategory == null || watchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) return;

        String oStatus = (selectedFeed.watchedSubCategory == null || selectedFeed.watchedSubCategory.length() == 0) ? "N" : selectedFeed.watchedSubCategory;
        String nStatus = (watchCategory.equalsIgnoreCase("N")) ? "N" : "Y";

        // The feed is removed from any filtered watch list before it is re-added under its new
        // subcategory.
        if (nStatus.equalsIgnoreCase("Y"))
        {
            FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
            selectedFeed.isWatched = true;
            selectedFeed.watchedSubCategory = watchCategory;
            if(Cache.watchedFeedRequestResponse)
            {
                ArrayList<Feed> feedList = FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);
                if (feedList == null) feedList = new ArrayList<Feed>();
                FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, feedList, 0);//insert at zero index
                FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
            }
            // Watching an unseen feed also marks it read.
            if (selectedFeed.isUnseen)
            {
                markFeedAsRead(-1);
            }
        }
        else
        {
            if(Cache.watchedFeedRequestResponse)
            {
                FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
            }
            selectedFeed.isWatched = false;
            selectedFeed.watchedSubCategory = null;
        }
        // The local state is shown before the request is sent, so the list reflects the change
        // even while the request is pending.
        buildFeedsList2();

        RequestUtility.sendRequestForWatchUnwatchFeed(oStatus, watchCategory, selectedFeed, getHostActivity());
    }

    /**
     * The first call creates the adapter with this fragment as every listener. Later calls swap in
     * the cached list, show the loading footer only while the list is non-empty and noMoreFeeds is
     * false, and refresh everything. Both paths make the list and the refresh layout visible.
     */
    private void buildFeedsList2()
    {
        Log.d(TAG, "buildFeedsList() - begin");
        if(feedsAdapter==null) {
            feedsAdapter = new FeedsListRecyclerAdapter(getHostActivity(), getHostActivity()
                    , FeedsCache.colleaguesFeedsList
                    , getHostActivity().mHandler, selfRef.get(), selfRef.get(), selfRef.get(), feedRecycler, selfRef.get());
            UiUtility.setRecyclerDecoration(feedRecycler,R.id.empty_list_label,hostActivity,swipeRefresh);
            feedsAdapter.setIsSearchView(false);
            feedRecycler.setAdapter(feedsAdapter);
            feedsAdapter.setChartValueSelectedListener(selfRef.get());
        } else{

            feedsAdapter.setFeedList(FeedsCache.colleaguesFeedsList);

            if ((FeedsCache.colleaguesFeedsList.size() != 0) && (!noMoreFeeds)) {
                feedsAdapter.setFooter(true);
            } else {
                feedsAdapter.setFooter(false);
            }
            feedsAdapter.setIsSearchView(false);
            feedsAdapter.setIsLoading(false);
            feedsAdapter.notifyDataSetChanged();
            Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
        }
        feedRecycler.setVisibility(View.VISIBLE);
        feedRecycler.requestFocus();
        swipeRefresh.setVisibility(View.VISIBLE);
        Log.d(TAG, "buildFeedsList() - end");
    }

    /**
     * Reaction handlers read a tag map with "feed" and "type" keys. "do" adds the reaction and
     * "undo" removes it; any other type or a missing feed does nothing. This one expects
     * reactionPopup to have been created by onLongClick.
     */
    private void handleHahaReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "Haha");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "Haha");
            }
        }
    }

    /**
     * Same tag contract as the other reaction handlers, for the SuperLike reaction; it also
     * dismisses reactionPopup without a null check.
     */
    private void handleSuperLikeReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "SuperLike");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "SuperLike");
            }
        }
    }

    /**
     * The only reaction handler that checks reactionPopup for null, because onClick calls it for
     * the like button with a synthetic tag holder when no popup exists.
     */
    private void handleLikeReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        if (reactionPopup != null)
            reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "Like");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "Like");
            }
        }
    }

    /**
     * Same tag contract, for the Sad reaction; it expects reactionPopup to exist.
     */
    private void handleSadReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "Sad");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "Sad");
            }
        }
    }

    /**
     * Same tag contract, for the Yay reaction; it expects reactionPopup to exist.
     */
    private void handleYayReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "Yay");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "Yay");
            }
        }
    }

    /**
     * Same tag contract, for the Wow reaction; it expects reactionPopup to exist.
     */
    private void handleWowReaction(View tagHolder) {
        HashMap<String, ?> tagSender = (HashMap<String, ?>) tagHolder.getTag();
        Feed chartFeed = (Feed) tagSender.get("feed");
        String type = (String) tagSender.get("type");
        reactionPopup.dismiss();
        if (chartFeed != null && type != null) {
            if (type.equalsIgnoreCase("do")) {
                likeFeed(chartFeed, "Wow");
            } else if (type.equalsIgnoreCase("undo")) {
                unlikeFeed(chartFeed, "Wow");
            }
        }
    }

    /**
     * Reply hook for this fragment's requests. On error it posts per-type messages and then any
     * error text as a toast message. On success it posts per-type messages or acts directly. The
     * response is returned unchanged except for isHandled on types 88 and 99 and a cleared
     * errorString for code "Not Specified".
     */
    public MResponse cacheModified(MTransaction mTransaction, MResponse mResponse)
    {
        ProgressDialogHandler.dismiss(getHostActivity(),"5");
        HashMap<String, Object> responseMap = mTransaction.mResponse.response;
        if (!mResponse.isHandled)
        {
            Message msg;
            int requestType = mTransaction.requestType;
            if (mResponse.isError)
            {
                // Clearing errorString for code "Not Specified" suppresses the generic error toast
                // sent at the end of the error path.
                if((mResponse.code != null) && (mResponse.code.trim().length() >0) && mResponse.code.equalsIgnoreCase("Not Specified"))
                {
                    mResponse.errorString=null;
                }
                switch (requestType) {
                    case 6:
                    case 84:
                    case 342:
                        msg = getHostActivity().mHandler.obtainMessage(1,requestType,4,mResponse.errorString);
                        getHostActivity().mHandler.sendMessage(msg);
                        break;
                    case 88:
                        msg = hostActivity.mHandler.obtainMessage(1, requestType, 4, mResponse.errorString);
                        hostActivity.mHandler.sendMessage(msg);
                        break;
                    // A failed type 129 request, the vote comment sent by sendVoteRequest,
                    // rebuilds the list so it shows the current cached state.
                    case 129:
                        buildFeedsList2();
                        break;
                    case 343:
                        msg = getHostActivity().mHandler.obtainMessage(1, requestType, 4, responseMap.get("error"));
                        getHostActivity().mHandler.sendMessage(msg);
                        break;
                    // Shows the error text, or a details-unavailable message when there is none.
                    // When the status is FEED_FLAGGED it also posts a success-shaped message, and
                    // handleUI then rebuilds the list without a toast.
                    case 367:
                    {
                        ProgressDialogHandler.dismiss(hostActivity,"5");
                        String errorMessage = (mResponse.errorString == null || mResponse.errorString.length() <= 0) ? getString(R.string.feed_details_unavailable) : mResponse.errorString;
                        msg = hostActivity.mHandler.obtainMessage(-1, 1, 1, errorMessage);
                        hostActivity.mHandler.sendMessage(msg);
                        if (mResponse.response.get("status") != null && mResponse.response.get("status").equals("FEED_FLAGGED"))
                        {
                            msg = hostActivity.mHandler.obtainMessage(1, requestType, 3);
                            hostActivity.mHandler.sendMessage(msg);
                        }
                    }
                    break;
                    // A failed wall request is reported only for this colleague, which lets
                    // handleUI stop the spinner or show the empty list.
                    case 20:
                    {
                        String[] requestParam = mTransaction.requestParam;
                        String conName = requestParam[requestParam.length - 1];
                        if(conName!=null && conName.equals(colleagueFelixId))
                        {
                            msg = getHostActivity().mHandler.obtainMessage(1, requestType, 4);
                            getHostActivity().mHandler.sendMessage(msg);
                        }
                    }
                    break;

                    // A failed older-feeds request leaves both paging flags set, so scrolling
                    // stops asking until a wall success clears olderRequestPending.
                    case 58:
                    {
                        olderRequestPending = true;
                        olderFeedsExhausted = true;
                        String[] requestParam = mTransaction.requestParam;
                        String conName = requestParam[requestParam.length - 1];
                        if(conName!=null && conName.equals(colleagueFelixId))
                        {
                            msg = getHostActivity().mHandler.obtainMessage(1, requestType, 4);
                            getHostActivity().mHandler.sendMessage(msg);
                        }
                    }
                    break;
                    default:
                        break;
                }

                if((mResponse.errorString!=null) && (mResponse.errorString.trim().length() >0) )
                {
                    msg=getHostActivity().mHandler.obtainMessage(-1, 0, 0,mResponse.errorString);
                    getHostActivity().mHandler.sendMessage(msg);
                }
                return mResponse;
            }

            switch (requestType)
            {
                // Ignored when the adapter is gone, since there would be no list to refresh.
                case 7:
                    ProgressDialogHandler.dismiss(getHostActivity(),"5");
                    if(feedsAdapter == null)
                    {
                        return mResponse;
                    }

                    msg = getHostActivity().mHandler.obtainMessage(1, requestType, 3);
                    getHostActivity().mHandler.sendMessage(msg);
                    break;
                // Both wall and older-feeds successes reopen paging. Only type 58 replies inspect
                // the data block, where an empty FEED_LIST closes paging again and posts the
                // no-more-feeds message (what 2, arg1 -131).
                case 58:// older feeds on scroll
                case 20:// wall request

                    Log.d(TAG, "1. COLLEAGUES_WALL HashMap :: " + responseMap);

                    if(selfRef!=null)
                    {
                        olderRequestPending = false;

                        if(responseMap.get("data") != null && requestType != 20)
                        {
                            HashMap<String, ?> colleaguesWallData = (HashMap<String, ?>)responseMap.get("data");
                            ArrayList<Feed> tempFeedsList = (ArrayList<Feed>) colleaguesWallData.get("FEED_LIST");
                            olderFeedsExhausted = false;
                            if (tempFeedsList == null || tempFeedsList.size() == 0)
                            {
                                olderRequestPending = true;
                                olderFeedsExhausted = true;

                                Message mesg1 = getHostActivity().mHandler.obtainMessage(2, -131, -131);
                                getHostActivity().mHandler.sendMessage(mesg1);
                            }
                        }
                        // The colleague id is taken from the last request parameter. Replies for
                        // another colleague are dropped here.
                        String[] requestParam = mTransaction.requestParam;
                        String conName = requestParam[requestParam.length - 1];
                        if(conName!=null && conName.equals(colleagueFelixId))
                        {
                            msg = getHostActivity().mHandler.obtainMessage(1, requestType, 3, responseMap.get("data"));
                            getHostActivity().mHandler.sendMessage(msg);
                        }
                    }
                    Log.d(TAG, "2. COLLEAGUES_WALL HashMap :: ");
                    return mResponse;
                // Hide (88) and type 99 replies are marked handled, and the raw response map goes
                // to handleUI as obj.
                case 88:
                case 99:
                    mResponse.isHandled=true;
                    msg=hostActivity.mHandler.obtainMessage(1,requestType,3,responseMap);
                    getHostActivity().mHandler.sendMessage(msg);
                    break;
                // Opens the task created from selectedFeed. It uses the same id parsing rule as
                // openTaskDetails, except that it cuts at the first question mark rather than the
                // last.
                case 107:
                    ProgressDialogHandler.dismiss(getHostActivity(),"5");
                    Intent intent = new Intent(getHostActivity(), AdvancedTaskDetails.class);
                    intent.putExtra("feed_id", selectedFeed.id);
                    // Expects feedAdditionalInfoUrl to be non-null. The id is the text after its
                    // last '/', up to a '?' if there is one: ".../tasks/42?v=1" gives "42".
                    String taskId = selectedFeed.feedAdditionalInfoUrl;
                    int queryIndex = taskId.indexOf("?");
                    intent.putExtra("task_id", "" + taskId.substring(taskId.lastIndexOf("/") + 1,
                            queryIndex != -1 ? queryIndex : taskId.length()));
                    markActivityPerformed();
                    startActivity(intent);
                    return mResponse;
                case 343:
                    msg = getHostActivity().mHandler.obtainMessage(1, requestType, 3);
                    getHostActivity().mHandler.sendMessage(msg);
                    break;
                // Sets result 101 on the host and passes the server's success message, or an empty
                // string, to handleUI for the toast.
                case 367:
                {
                    ProgressDialogHandler.dismiss(hostActivity,"5");
                    hostActivity.setResult(101);
                    HashMap<String, Object> dataBlock = (HashMap<String, Object>) responseMap.get("data");
                    String message = "";
                    if (dataBlock != null && dataBlock.containsKey("success"))
                    {
                        message = "" + ((HashMap<String, Object>) dataBlock.get("success")).get("message");
                    }
                    msg = hostActivity.mHandler.obtainMessage(1, requestType, 3, message);
                    hostActivity.mHandler.sendMessage(msg);
                }
                break;
                default:
                    break;
            }
        }

        return mResponse;
    }

    /**
     * Scroll and load-more paging. It sends at most one request at a time and stops below the
     * 200-feed cap. At 200 or more cached feeds nothing is sent, and olderRequestPending stays
     * true until a later wall response clears it.
     */
    private void handleOlderFeedsRequest()
    {
        if(!olderRequestPending)
        {
            olderRequestPending=true;
            ArrayList<Feed> feedsList = FeedsCache.colleaguesFeedsList;

            if(feedsList!=null)
            {
                int size = feedsList.size();

                if (size <= 0)
                {
                    size = 0;
                }

                if(size < 200)
                {
                    String oldestFeedModifiedDate = "";
                    if(size!=0)
                    {
                        oldestFeedModifiedDate = feedsList.get((size-1)).updatedAt;
                    }
                    RequestUtility.colleaguesOlderMessagesRequest(colleagueFelixId, size, oldestFeedModifiedDate, colleagueUser.id, getHostActivity(), filterQuery);
                }
            }
        }
    }

    /**
     * Options dialog built in the more_action click and dismissed by MoreOptionsClickListener.
     */
    private Dialog moreOptionsDialog;
    /**
     * Popup from the last long press. The reaction handlers, onSelectReaction and onStop dismiss
     * it.
     */
    private RelativePopupWindow reactionPopup;

    /**
     * Recycler long-press counterpart of onItemLongClick. Here position indexes the cache directly
     * with no offset, and the selection fields are saved only for feeds with a positive id.
     */
    public void onLongRecyclerItem(View clickedView, int position)
    {
        Log.d("FeedsList", "ItemLongClick :: " + clickedView.getId());

        longPressId = clickedView.getId();
        feedLinks = null;

        try
        {
            Log.d("FeedsList", "ItemLongClick :: position " + position);
            selectedFeed = FeedsCache.colleaguesFeedsList.get(position);
            Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
            saveSelectedFeedState();
            TextView feedMessage = clickedView.findViewById(R.id.feed_txt);
            if (feedMessage != null)
            {
                URLSpan[] urlSpans = feedMessage.getUrls();
                if (urlSpans.length > 0)
                {
                    feedLinks = new ArrayList<String>();

                    for (URLSpan span : urlSpans)
                    {
                        String fullURL = span.getURL();

                        if (fullURL.contains("http"))
                        {
                            feedLinks.add(fullURL);
                        }
                        else if (fullURL.contains("tel") || fullURL.contains("mailto"))
                        {
                            fullURL = fullURL.substring(fullURL.indexOf(":") + 1);
                            feedLinks.add(fullURL);
                        }
                    }
                }
            }

            Log.d("FeedsList", "ItemLongClick :: menuHeading :: " + menuHeading);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A refresh refetches the wall only when the network is up and the list is scrolled to the
     * top. Otherwise the spinner is cleared at once.
     */
    @Override
    public void onRefresh()
    {
        if (Utility.isNetworkAvailable(hostActivity.getApplicationContext()) && (feedRecycler.getScrollY() == 0))
        {
            if (swipeRefresh != null)
            {
                swipeRefresh.setRefreshing(true);
            }
            fetchColleagueWall();
        }
        else
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Click dispatcher keyed on view id. Views carry their data in the tag: a Feed for most
     * buttons, an Integer cache index for the swipe-menu actions, and a HashMap for votes,
     * reactions and more-options.
     */
    @Override
    public void onClick(View clickedView)
    {
        int id = clickedView.getId();

        if (id == R.id.comment_layout)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                Intent feedDetailsPage = new Intent(getHostActivity(), FeedDetailsView.class);
                feedDetailsPage.putExtra("feedId", feed.id);
                feedDetailsPage.putExtra("forCommentEntry", true);
                markActivityPerformed();
                getHostActivity().startActivityForResult(feedDetailsPage, 13);
            }
        }
        else if (id == R.id.like_layout)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                // Like button rules: intCategory 6 opens details focused on comments. Category 4
                // or an acknowledged feed marks it read and likes it once. Category 3 always likes
                // it and forces isLiked. Any other category toggles the Like reaction.
                if (feed.intCategory == 6)
                {
                    openFeedDetails(feed.id, true);
                }
                else if (feed.intCategory != 3)
                {
                    if (feed.intCategory == 4 || feed.isAcked)
                    {
                        if (feed.isUnseen)
                        {
                            selectedFeed = feed;
                            markFeedAsRead(-1);
                        }
                        if (!feed.isLiked)
                            likeFeed(feed, "ALL");
                    }
                    else
                    {
                        // Wraps the feed in the same "feed"/"type" tag map the reaction popup
                        // uses, so handleLikeReaction serves both paths.
                        View reactionHolder = new View(hostActivity);
                        Feed tagFeed=(Feed) clickedView.getTag();
                        HashMap<String, Object> reactionMap = new HashMap<>();
                        reactionMap.put("feed",tagFeed);
                        reactionMap.put("type", feed.isLiked ? "undo" : "do");
                        reactionHolder.setTag(reactionMap);
                        handleLikeReaction(reactionHolder);
                    }
                }
                else
                {
                    likeFeed(feed, "ALL");
                    feed.isLiked=true;
                    buildFeedsList2();
                }

            }
        }
        else if (id == R.id.edit_layout)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                // Opens the share screen in edit mode with the feed text, flagged as a colleague
                // wall edit.
                Intent intent = new Intent(getHostActivity(), ShareScreen.class);
                intent.putExtra("shareValue", 217);
                intent.putExtra("feedId", feed.id);
                intent.putExtra("data", feed.feedMessage);
                intent.putExtra("isDirectMessage", false);
                intent.putExtra("isProject", false);
                intent.putExtra("isColleague", true);
                markActivityPerformed();
                getHostActivity().startActivityForResult(intent, 13);
            }
        }
        else if (id == R.id.feed_txt)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                openFeedDetails(((Feed) clickedView.getTag()).feedId, false);
            }
        }
        else if (id == R.id.feed_status_outer_layout)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                openFeedDetails(((Feed) clickedView.getTag()).feedId, false);
            }
        }
        else if (id == R.id.view_post_btn
                || id == R.id.badge_img
                || id == R.id.postPreviewImage)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();

                if (Integer.parseInt(feed.feedId) > 0)
                {

                    // Only these categories take the content-specific route; other categories open
                    // plain feed details.
                    if (feed.category != null && (feed.category.equals("P") || feed.category.equals("C") || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("I") || feed.category.equals("S") || feed.category.equals("TR") || feed.category.equals("T")))
                    {
                        if (selfRef != null && (selfRef.get() != null))
                        {
                            String detailsURL;
                            if ((feed.detailsURL != null) && (feed.detailsURL.length() > 0) && feed.detailsURL.contains("https://"))
                            {
                                detailsURL = feed.detailsURL;
                            }
                            else
                            {
                                detailsURL = "https://" + feed.detailsURL;
                            }

                            // Marking read needs the network; navigation below proceeds either
                            // way.
                            if (Utility.isNetworkAvailable(getContext()))
                            {
                                selectedFeed = feed;
                                if (feed.isUnseen)
                                {
                                    markFeedAsRead(-1);
                                }
                            }

                            switch (feed.category)
                            {
                                case "I":
                                    openIdeaView(feed);
                                    break;
                                case "S":
                                    openIdeaCampaign(feed);
                                    break;
                                case "T":
                                    openTaskDetails(feed);
                                    break;
                                case "TR":
                                    // Tracker feeds prefer feedAdditionalInfoUrl and fall back to
                                    // the normalized details URL.
                                    String trackerUrl = feed.feedAdditionalInfoUrl;
                                    trackerUrl = (trackerUrl != null && (!trackerUrl.isEmpty())) ? feed.feedAdditionalInfoUrl : detailsURL;
                                    UiUtility.openTrackerView(trackerUrl, hostActivity);
                                    break;
                                default:

                                    Log.e(TAG, feed.isAckRequired + " " + (!feed.isAcknowledge));
                                    // Posts that require acknowledgement, are not yet acknowledged
                                    // and are not on the 15.6 server get an acknowledge request
                                    // instead of navigation. The request uses the id after the
                                    // URL's last slash.
                                    if (feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(getHostActivity()))
                                    {
                                        if (Utility.isNetworkAvailable(getHostActivity()))
                                        {
                                            RequestUtility.sendAckPostRequest(getHostActivity(), getHostActivity(), detailsURL.substring(detailsURL.lastIndexOf("/") + 1), Engage.felixId);
                                            // Removing the listener stops repeat taps from sending
                                            // the acknowledge request again.
                                            clickedView.setOnClickListener(null);
                                        }
                                    }
                                    else
                                    {
                                        // Same launch as openPostDetails, but for the tapped feed
                                        // rather than selectedFeed.
                                        Intent postDetailIntent = new Intent(hostActivity, (feed.intCategory == 15) ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                                        if (feed.detailsURL == null)
                                        {
                                            detailsURL = feed.mLink;
                                        }
                                        postDetailIntent.putExtra("url", detailsURL);
                                        postDetailIntent.putExtra("feed_id", feed.id);
                                        postDetailIntent.putExtra("isFromLink", true);
                                        postDetailIntent.putExtra("id", detailsURL.substring(detailsURL.lastIndexOf("/") + 1).replace("?", ""));
                                        postDetailIntent.putExtra("projectID", feed.convId);
                                        postDetailIntent.putExtra("post_type", feed.category);
                                        postDetailIntent.putExtra("headertitle", (feed.companyNewsHeader != null) ? feed.companyNewsHeader : "");
                                        postDetailIntent.putExtra("showHeaderBar", true);

                                        markActivityPerformed();
                                        startActivity(postDetailIntent);
                                        getHostActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
                                    }
                            }
                        }
                    }
                    else
                    {
                        openFeedDetails(feed.feedId, false);
                    }
                }
            }
        }
        else if (id == R.id.signout_yes_btn_id)
        {
            // Delete confirmation from the dialog made by feed_delete_icon. It removes the feed
            // from the cache only, then cancels that dialog.
            if ((clickedView.getTag() != null) && (clickedView.getTag() instanceof Feed))
            {
                Feed feed = (Feed) clickedView.getTag();

                FeedsCache.getInstance().deleteFeed(feed.id);

                deleteDialog.cancel();

                buildFeedsList2();
            }
        }
        else if (id == R.id.like_img)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();

                // Clears the shared like caches before the list screen fills them. Request code 4
                // makes onActivityResult clear them again on return.
                Cache.likeList.clear();
                Cache.allLikeList.clear();

                Intent likeMembersList = new Intent(hostActivity, LikeMembersListView.class);
                likeMembersList.putExtra("feedId", feed.id);
                hostActivity.isActivityPerformed = true;
                hostActivity.startActivityForResult(likeMembersList, 4);
            }
        }
        else if (id == R.id.comment_count_layout)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                String category = feed.category;
                if (category != null && Utility.canShowCommentListView(category))
                {
                    showPostComment(feed);
                }
                else
                {
                    openFeedDetails(feed.id, true);
                }
            }
        }
        else if (clickedView.getId() == R.id.voteBtn)
        {
            // Votes are ignored offline or without a map tag holding the feed, option id and
            // option text.
            if (!Utility.isNetworkAvailable(getHostActivity()))
            {
                return;
            }

            if (clickedView.getTag() == null || !(clickedView.getTag() instanceof HashMap<?, ?>))
            {
                return;
            }
            HashMap<?, ?> map = (HashMap<?, ?>) clickedView.getTag();
            Feed feed = (Feed) map.get("feed");
            String optionID = (String) map.get("optionID");

            if (feed == null)
                return;

            // Multiple-vote polls send immediately with no comment and no dialog.
            if (feed.pollMultiplVoteAllowed)
            {
                sendVoteRequest(optionID, "", feed);
                return;
            }

            String optionString = (String) map.get("optionString");
            // Comment-enabled polls ask for a note first. Submit and cancel go to onVoteSubmit and
            // onVoteCancel, which also close the keyboard opened by the soft-input mode set below.
            if (feed.pollCommentAllowed)
            {
                voteDialog = new AppCompatDialog(getHostActivity(), R.style.AppCompatAlertDialogStyle);
                String title = getString(R.string.str_submit_vote_title);
                voteDialog.setContentView(R.layout.edit_task_title_dialog);
                voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
                voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
                voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
                voteDialog.setTitle(title);
                EditText et = voteDialog.findViewById(R.id.edit_task_title);
                et.setHint(getString(R.string.str_submit_vote_hint));
                TextView optionStringTextView = voteDialog.findViewById(R.id.description);
                optionStringTextView.setText(String.format(getString(R.string.str_vote_response_value), optionString));
                et.setFocusable(true);
                voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                Button editBtn = (Button) voteDialog.findViewById(R.id.edit_title_btn_ok);
                editBtn.setText(R.string.str_submit);
                Button cancel = (Button) voteDialog.findViewById(R.id.edit_title_btn_cancel);
                editBtn.setOnClickListener(v -> onVoteSubmit(this, et, optionID, feed, v));
                cancel.setOnClickListener(v -> onVoteCancel(this, et, v));

                et.setBackgroundTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(requireContext())));
                MAThemeUtil.INSTANCE.setEdittextCursorDrawable(et);
                MAThemeUtil.INSTANCE.setDialogTitleColor(voteDialog, title);
                editBtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
                cancel.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));

                voteDialog.show();
            }
            else
            {
                // Single-vote polls without comments send the option text itself as the comment.
                sendVoteRequest("" + optionID, optionString, feed);
            }
        }
        else if (clickedView.getId() == R.id.poll_result_item_layout)
        {
            // The poll result row carries a ready-made Intent in its tag, launched with request
            // code 13.
            if ((clickedView.getTag() != null) && clickedView.getTag() instanceof Intent)
            {
                markActivityPerformed();
                getHostActivity().startActivityForResult((Intent) clickedView.getTag(), 13);
            }
        }
        else if (id == R.id.reaction_like_img || id == R.id.reaction_count_total)
        {
            // Reaction count views must be tagged with a Feed; there is no type check before the
            // cast.
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "Like");
        }
        else if (id == R.id.reaction_superlike_img)
        {
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "SuperLike");
        }
        else if (id == R.id.reaction_haha_img)
        {
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "Haha");
        }
        else if (id == R.id.reaction_yay_img)
        {
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "Yay");
        }
        else if (id == R.id.reaction_wow_img)
        {
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "Wow");
        }
        else if (id == R.id.reaction_sad_img)
        {
            Feed feed = (Feed) clickedView.getTag();
            openReactionList(feed, feed.id, "Sad");
        }
        else if (id == R.id.reaction_like_action)
        {
            handleLikeReaction(clickedView);
        }
        else if (id == R.id.reaction_superlike_action)
        {
            handleSuperLikeReaction(clickedView);
        }
        else if (id == R.id.reaction_haha_action)
        {
            handleHahaReaction(clickedView);
        }
        else if (id == R.id.reaction_yay_action)
        {
            handleYayReaction(clickedView);
        }
        else if (id == R.id.reaction_wow_action)
        {
            handleWowReaction(clickedView);
        }
        else if (id == R.id.reaction_sad_action)
        {
            handleSadReaction(clickedView);
        }
        else if (id == R.id.feed_delete_icon)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                // The returned dialog is kept so the delete confirmation click can cancel it.
                deleteDialog =Utility.showDeleteFeedDialog((Feed) clickedView.getTag(), getHostActivity(), selfRef.get());
            }
        }
        else if (id == R.id.comment_view_layout)
        {
            if (clickedView.getTag() == null || !(clickedView.getTag() instanceof Feed))
            {
                return;
            }
            Feed feed = (Feed) clickedView.getTag();

            String category = feed.category;
            if (category != null && Utility.canShowCommentListView(category))
            {
                showPostComment(feed);
            }
            else
            {
                openFeedDetails(feed.id, true);
            }
        }
        else if (id == R.id.smContentView)
        {
            // Swipe-menu row tap. The tag is the cache index with no offset, and the rest mirrors
            // onItemClick.
            int pos = (Integer) clickedView.getTag();

            if (clickedView.getId() == -1)
            {
                return;
            }

            try
            {
                selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
                selectedFeedId = selectedFeed.feedId;
                selectedFeed.isUpdating = false;

                if (Integer.parseInt(selectedFeedId) > 0)
                {
                    openFeedDetails(selectedFeedId, false);
                }
                else if (Integer.parseInt(selectedFeedId) < 0 && selectedFeed.feedRequestResponse == 3)
                {
                    if (Utility.isNetworkAvailable(getHostActivity()))
                    {
                        buildFeedsList2();
                        openShareScreen(selectedFeed);
                    }
                    else
                    {
                        MAToast.makeText(getHostActivity(), getString(R.string.network_error), Toast.LENGTH_LONG);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (id == R.id.mark_as_read)
        {
            // Toggles read state. An unseen feed is marked read for just its row; otherwise the
            // feed is set unseen locally, an unread request is sent, and the list is rebuilt.
            int pos = (Integer) clickedView.getTag();

            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;

            if (selectedFeed.isUnseen)
            {
                markFeedAsRead(pos);
            }
            else
            {
                selectedFeed.isUnseen = true;
                RequestUtility.sendMarkFeedAsUnreadRequest(hostActivity, hostActivity, selectedFeedId, null);
                buildFeedsList2();
            }
        }
        else if (id == R.id.copy_link)
        {
            int pos = (Integer) clickedView.getTag();

            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            copyFeedLink();
        }
        else if (id == R.id.pin_it || id == R.id.pin_it_btn_parent)
        {
            // Same watch toggle as context menu item 7, but for the feed at the tagged index.
            int pos = (Integer) clickedView.getTag();
            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);
            selectedFeedId = selectedFeed.id;
            if (Utility.isServerVersionLatest(hostActivity))
            {
                watchCategory = selectedFeed.isWatched ? "N" : "U";
                updateWatchStatus();
            }
            else
            {
                showWatchCategoryDialog();
            }
        }
        else if (id == R.id.more_action)
        {
            // The tag supplies the cache index, the option string ids and the feed's links. The
            // options shown are exactly those string ids, and MoreOptionsClickListener matches on
            // them.
            HashMap<?, ?> tag = (HashMap<?, ?>) clickedView.getTag();
            int pos = (Integer) tag.get("pos");
            ArrayList<Integer> optionList = (ArrayList<Integer>) tag.get("optionList");

            feedLinks = (List<String>) tag.get("feedLink");
            longPressId = id;

            selectedFeed = FeedsCache.colleaguesFeedsList.get(pos);

            saveSelectedFeedState();
            if (!optionList.isEmpty())
            {
                int[] menuItems = new int[optionList.size()];
                for (int i = 0; i < optionList.size(); i++)
                    menuItems[i] = optionList.get(i);
                // Converts the option list to the int array UiUtility.showMoreOptions takes.
                moreOptionsDialog = UiUtility.showMoreOptions(menuItems, hostActivity, new MoreOptionsClickListener(), R.color.list_item_text_selector);
                int padding = Utility.convertPixelsToDP(20, hostActivity);
                moreOptionsDialog.findViewById(R.id.title).setPadding(padding / 2, padding, padding / 2, padding);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                ((TextView) moreOptionsDialog.findViewById(R.id.title)).setText(menuHeading);
                // The dialog is shown only while the host activity is still alive.
                if (UiUtility.isActivityAlive(hostActivity))
                {
                    moreOptionsDialog.show();
                }
            }
        }
        else if (id == R.id.milestone_status_layout)
        {
            // Opens the campaign by the ideaCampId of the feed at the tagged index.
            int position = (Integer) clickedView.getTag();
            Intent campDetailIntent = new Intent(getHostActivity(), IdeaCampaignDetailActivity.class);
            campDetailIntent.putExtra("id", FeedsCache.colleaguesFeedsList.get(position).ideaCampId);
            hostActivity.isActivityPerformed = true;
            startActivity(campDetailIntent);
            hostActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
        else if (id == R.id.add_to_calendar)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                // Opens the calendar editor for a new event prefilled from the feed.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(Events.TITLE, feed.feedEventTitle);
                intent.putExtra(Events.EVENT_LOCATION, feed.feedEventLocation);
                intent.putExtra(Events.DESCRIPTION, feed.feedMessage);
                // Start and end must be millisecond strings; a missing one falls back to now, and
                // a non-numeric one throws.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (feed.feedEventStartDate != null) ? Long.parseLong(feed.feedEventStartDate) : System.currentTimeMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (feed.feedEventEndDate != null) ? Long.parseLong(feed.feedEventEndDate) : System.currentTimeMillis());
                hostActivity.isActivityPerformed = true;
                startActivity(intent);
            }
        }
        else if (id == R.id.rsvp_now)
        {
            if (clickedView.getTag() != null && clickedView.getTag() instanceof Feed)
            {
                Feed feed = (Feed) clickedView.getTag();
                // The RSVP dialog routes its submit button back here with the feed as the tag.
                rsvpDialog = UiUtility.showRSVPDialog(hostActivity, selfRef.get(), feed);
                rsvpDialog.show();
            }
        }
        else if (clickedView.getId() == R.id.submit_btn && rsvpDialog != null)
        {
            // Option opt1 sends a yes and opt3 a no. Any other choice keeps the dialog open with a
            // prompt.
            Feed feed = (Feed) clickedView.getTag();
            RadioGroup grp = rsvpDialog.findViewById(R.id.rsvp_radio);
            if (grp.getCheckedRadioButtonId() == R.id.opt1)
            {
                rsvpDialog.dismiss();
                sendRsvp(feed, 0);
            }
            else if (grp.getCheckedRadioButtonId() == R.id.opt3)
            {
                rsvpDialog.dismiss();
                sendRsvp(feed, 1);
            }
            else
            {
                MAToast.makeText(selfRef.get().getContext(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Handles picks in the more-options dialog. Each option view's tag is the string resource id
     * of its label, so matching here must use the same ids the options were built from.
     */
    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
        {
            int position = (Integer) view.getTag();
            // The join, answer and comment labels all open the details view for selectedFeedId.
            if ((position == R.string.str_join) || (position == R.string.str_answer_like) || (position == R.string.str_comment_like))
            {
                moreOptionsDialog.dismiss();
                openDetailsView();
            }
            else if (position == R.string.str_view_link)
            {
                moreOptionsDialog.dismiss();
                showLinkChooser();
            }
            else if (position == R.string.str_delete)
            {
                moreOptionsDialog.dismiss();
                handleDeleteFeed();
            }
            else if (position == R.string.str_add_a_task)
            {
                moreOptionsDialog.dismiss();
                createTaskFromFeed();
            }
            else if (position == R.string.view_wiki || position == R.string.view_post || position == R.string.view_blog || position == R.string.view_page)
            {
                moreOptionsDialog.dismiss();
                openPostDetails();
            }
            else if (position == R.string.view_task)
            {
                moreOptionsDialog.dismiss();
                openTaskDetails(selectedFeed);
            }
            else if (position == R.string.view_idea)
            {
                moreOptionsDialog.dismiss();
                openIdeaView(selectedFeed);
            }
            else if (position == R.string.view_idea_camp)
            {
                moreOptionsDialog.dismiss();
                openIdeaCampaign(selectedFeed);
            }
            else if (position == R.string.str_flag_this_feed)
            {
                moreOptionsDialog.dismiss();
                UiUtility.handleFlagThisFeed(hostActivity, "5", selectedFeed.feedId, hostActivity, selectedFeed.convId);
            }
            else if (position == R.string.str_hide_feed)
            {
                moreOptionsDialog.dismiss();
                // Hide is confirmed later by the type 88 reply through handleUI.
                sendHideFeedRequest(ColleagueWallFragment.this);
            }
        }
    }

    /**
     * RSVP dialog; the submit branch in onClick only runs while it is non-null.
     */
    private Dialog rsvpDialog;

    /**
     * Shows the processing dialog tagged "5", marks the feed as updating so it cannot be opened
     * meanwhile, and sends the hide request. handleUI case 88 clears the flag again.
     */
    static void sendHideFeedRequest(ColleagueWallFragment colleagueWallFragment)
    {
        ProgressDialogHandler.show(colleagueWallFragment.hostActivity,colleagueWallFragment.getString(R.string.processing_str), true, false, "5");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(colleagueWallFragment.selectedFeed.feedId),true);
        RequestUtility.sendHideFeedReedRequest(colleagueWallFragment.selectedFeed,colleagueWallFragment.hostActivity);
    }

    /**
     * Maps 0 to Y and 1 to N and reads the comment from the open dialog. It queues a type 130 POST
     * to the event's rsvp endpoint only when the answer differs from the current value, then
     * updates the feed locally and rebuilds.
     */
    private void sendRsvp(Feed feed, int rsvSelectedValue)
    {
        String response = (rsvSelectedValue == 0) ? "Y" : "N";

        String comment = ((EditText) rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();
        String eventStatus = feed.feedEventRSVPValue;
        if (!response.equalsIgnoreCase(eventStatus))
        {
            String[] sentParam = new String[4];
            sentParam[0] = "" + Engage.felixId;
            sentParam[1] = response;
            sentParam[2] = comment;
            sentParam[3] = feed.id;
            HashMap<String, Object> map = new HashMap<>();
            // The previous RSVP value travels with the transaction in this map.
            map.put("feed_event_status", feed.feedEventRSVPValue);
            String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
            Transaction trans = new Transaction(
                    1,
                    "POST",
                    url,
                    Utility.getCookie(),
                    130,
                    sentParam,
                    Cache.responseHandler,
                    hostActivity,
                    map,
                    1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
            // The new value is shown at once, before the queued request completes.
            feed.feedEventRSVPValue = Utility.decodeUnicode(response);
            buildFeedsList2();
        }
    }

    /**
     * A tapped pie slice opens that poll option's comment list, passing the feed id, option id and
     * percentage. The entry is kept for onNothingSelected.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        selectedPollEntry = (PieEntry) e;
        Intent pollIntent = new Intent(getHostActivity(), PollCommentsList.class);
        pollIntent.putExtra("feedId", selectedPollEntry.feedId);
        pollIntent.putExtra("optionId", "" + selectedPollEntry.getID());
        pollIntent.putExtra("percentage", "" + selectedPollEntry.getValue());
        hostActivity.isActivityPerformed = true;
        startActivityForResult(pollIntent, 13);
    }

    /**
     * Last pie entry picked; null until the first selection.
     */
    PieEntry selectedPollEntry = null;

    /**
     * Reopens the comment list for the last picked entry; nothing happens if none was picked yet.
     */
    @Override
    public void onNothingSelected()
    {
        if (selectedPollEntry != null)
        {
            Intent pollIntent = new Intent(getHostActivity(), PollCommentsList.class);
            pollIntent.putExtra("feedId", selectedPollEntry.feedId);
            pollIntent.putExtra("optionId", "" + selectedPollEntry.getID());
            pollIntent.putExtra("percentage", "" + selectedPollEntry.getValue());
            hostActivity.isActivityPerformed = true;
            startActivityForResult(pollIntent, 13);
        }
    }

    /**
     * Routes a popup reaction to its handler using the emoticon's action map as the tag. Matching
     * is exact and case-sensitive, so "HaHa" and the label with an embedded line break must match
     * the incoming string exactly, or nothing is sent.
     */
    @Override
    public void onSelectReaction(String reaction, ReactionView.Emoticon emoticon)
    {
        View tagHolder = new View(hostActivity);
        switch (reaction)
        {
            case "Sad":
                tagHolder.setTag(emoticon.getActionMap());
                handleSadReaction(tagHolder);
                break;
            case "Wow":
                tagHolder.setTag(emoticon.getActionMap());
                handleWowReaction(tagHolder);
                break;
            case "Yay":
                tagHolder.setTag(emoticon.getActionMap());
                handleYayReaction(tagHolder);
                break;
            case "HaHa":
                tagHolder.setTag(emoticon.getActionMap());
                handleHahaReaction(tagHolder);
                break;
            case "Like":
                tagHolder.setTag(emoticon.getActionMap());
                handleLikeReaction(tagHolder);
                break;
            case "Super\nLike":
                tagHolder.setTag(emoticon.getActionMap());
                handleSuperLikeReaction(tagHolder);
                break;
            default:
                break;
        }
        reactionPopup.dismiss();
    }

    /**
     * Vote comment dialog; onVoteSubmit and onVoteCancel dismiss it.
     */
    private AppCompatDialog voteDialog;

    /**
     * Optimistic vote: adds the vote as the newest comment, bumps the comment count, records
     * yourVote, and increments each chosen option's tally before queueing a type 129 POST. If the
     * POST fails, cacheModified rebuilds the list.
     */
    private void sendVoteRequest(String optionID, String optionString, Feed feed)
    {
        if (feed == null)
            return;

        String[] sentParam = new String[4];
        sentParam[0] = optionString;
        sentParam[1] = "" + optionID;
        sentParam[2] = Engage.sessionId;
        sentParam[3] = feed.id;

        // The comment is stamped with the current user's name and felix id and the current date's
        // text form.
        Comment comment = new Comment("", optionString, Engage.myName, "Android", new Date()	+"", Engage.felixId);

        if(Engage.myUser != null && Engage.myUser.imageUrl !=null)
            comment.senderImgURL = Engage.myUser.imageUrl;

        // The sender image URL goes through the HD conversion even when no user image was set.
        comment.senderImgURL=Utility.convertToHDImage(comment.senderImgURL);

        comment.optionID = optionID;
        comment.createdAt	= comment.updatedAt;
        feed.comments.insertElementAt(comment, 0);
        feed.commentCount ++ ;
        feed.yourVote = optionID;

        //Update Local Map for Ui Update
        Vector<String> ids	= Utility.decodeString(optionID, ",");
        // For a multi-option id string such as "3,5", each decoded id increments its own entry in
        // pollOptionsValuesMap.
        for (int i = 0; i < ids.size(); i++)
        {
            int id  =   Integer.parseInt("" + ids.get(i));
            feed.pollOptionsValuesMap.put(id, feed.pollOptionsValuesMap.get(id )+1);
        }

        // Comment endpoint for this feed under Constants.JSON_GET_URL.
        String urlString = Constants.JSON_GET_URL + "feeds/"+feed.id+"/comment.json";
        Transaction trans = new Transaction(1, "POST", urlString, Utility.getCookie(), 129, sentParam, Cache.responseHandler, getHostActivity(), comment, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
        buildFeedsList2();
    }

    /**
     * Copies heading, id and updating state from selectedFeed and clears the feed's updating flag,
     * but only for positive ids. Other feeds keep the previous heading and id.
     */
    private void saveSelectedFeedState()
    {
        if (Integer.parseInt(selectedFeed.id) > 0)
        {
            menuHeading = selectedFeed.name;
            selectedFeedId = selectedFeed.id;
            wasUpdating = selectedFeed.isUpdating;
            selectedFeed.isUpdating = false;
        }
    }

    /**
     * Return from details, posts, reactions or the like list (codes 13, 300, 4000, 4) sets
     * isFromDetails so onStart keeps the cache. Code 4 also clears the like caches. Any other code
     * resets the flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 13:
            case 300:
            case 4000:
                isFromDetails = true;
                break;
            case 4:
                isFromDetails = true;
                Cache.allLikeList.clear();
                Cache.likeList.clear();
                break;
            default:
                isFromDetails = false;
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host must be a ColleagueProfileView; any other activity makes this cast throw.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (hostActivity == null)
        {
            hostActivity = (ColleagueProfileView) getActivity();
        }
    }

    /**
     * Lazily caches the host so callers work even before onAttach has stored it.
     */
    private ColleagueProfileView getHostActivity() {
        if (hostActivity == null) {
            hostActivity = (ColleagueProfileView) getActivity();
        }
        return hostActivity;
    }

    /**
     * Converts a stale-UI signal into a host handler message. Codes 203, 8 and 216 echo the code
     * in both args, 44 and 343 use the success shape, 403 becomes what 2, and any other code sends
     * nothing.
     */
    public void UIStale(int msg)
    {
        if (getHostActivity()==null || getHostActivity().mHandler==null)return;
        Message handlerMsg;
        switch (msg)
        {
            case 203:
            case 8:
            case 216:
                handlerMsg = getHostActivity().mHandler.obtainMessage(1, msg, msg);
                break;
            case 44:
            case 343:
                handlerMsg = getHostActivity().mHandler.obtainMessage(1, msg, 3);
                break;
            case 403:
                handlerMsg = getHostActivity().mHandler.obtainMessage(2, 403, 403);
                break;
            default:
                return;
        }

        getHostActivity().mHandler.sendMessage(handlerMsg);
    }

    /**
     * Interprets messages in the shape cacheModified and UIStale post. For what 1, arg1 is the
     * request type and arg2 is 3 for success or 4 for error. what 2 carries list-level signals in
     * arg1.
     */
    public void handleUI(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                switch (msg.arg1)
                {
                    case 6:
                    case 342:
                    case 84:
                        if (msg.arg2 != 4)
                        {
                            return;
                        }
                        buildFeedsList2();
                        break;
                    case 20:
                    case 58:
                        // A successful wall or page reply hides the progress view and rebuilds.
                        // When the list is non-empty, only a wall reply (20) stops the refresh
                        // spinner, so a page reply leaves a pull-to-refresh spinner running.
                        if (msg.arg2 == 3)
                        {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (FeedsCache.colleaguesFeedsList.size() == 0)
                            {
                                buildFeedsList2();
                                if (swipeRefresh != null)
                                {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                            else if (swipeRefresh != null)
                            {
                                swipeRefresh.setVisibility(View.VISIBLE);
                                feedRecycler.setVisibility(View.VISIBLE);
                                buildFeedsList2();
                                if (msg.arg1 == 20 && swipeRefresh != null)
                                {
                                    swipeRefresh.setRefreshing(false);
                                }
                            }
                            UiUtility.cleanUpMediaInline();
                        }
                        else if (msg.arg2 == 4 && msg.arg1 == 20)
                        {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (FeedsCache.colleaguesFeedsList.size() != 0)
                            {
                                if (swipeRefresh != null)
                                {
                                    swipeRefresh.setRefreshing(false);
                                }
                                return;
                            }
                            buildFeedsList2();
                        }
                        break;
                    // Success messages for these types toast any non-empty obj text and rebuild.
                    // For type 3 the obj is a feed id whose comments get re-sorted first.
                    case 7:
                    case 44:
                    case 1:
                    case 5:
                    case 3:
                    case 4:
                    case 2:
                    case 367:
                        if (msg.arg2 != 3)
                        {
                            return;
                        }
                        if (msg.obj != null && !(msg.obj + "").isEmpty() && getHostActivity() != null)
                        {
                            MAToast.makeText(getHostActivity(), msg.obj + "", Toast.LENGTH_SHORT);
                        }
                        if (msg.arg1 == 3 && msg.obj != null)
                        {
                            String feedId = (String) msg.obj;
                            Feed feed = FeedsCache.getInstance().getFeed(feedId);
                            if (feed != null)
                            {
                                Cache.sortFeedComments(feed.comments);
                            }
                        }
                        if (getHostActivity() == null)
                        {
                            return;
                        }
                        buildFeedsList2();
                        break;
                    case 203:
                    case 8:
                    case 216:
                        buildFeedsList2();
                        break;
                    // An acknowledge error toasts the server message unless the status is
                    // POST_ALREADY_ACKNOWLEDGED. The list is rebuilt in every case.
                    case 343:
                        if (msg.arg2 == 4 && msg.obj != null)
                        {
                            HashMap<String, String> s = (HashMap<String, String>) msg.obj;
                            String message = s.get("message");
                            String code = s.get("status");
                            if ((code == null || !code.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED")) && message != null && !message.isEmpty())
                            {
                                MAToast.makeText(getHostActivity(), message, Toast.LENGTH_SHORT);
                            }
                        }
                        buildFeedsList2();
                        break;
                    // A hide reply clears the feed's updating flag. On success with a message, a
                    // confirmation dialog is shown, and its button runs onDeleteFeedLocally.
                    case 88:
                        ProgressDialogHandler.dismiss(hostActivity,"5");
                        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId),false);
                        if (msg.arg2 == 3 && msg.obj != null)
                        {
                            ProgressDialogHandler.dismiss(hostActivity,"5");
                            HashMap<String, Object> successBlock = (HashMap<String, Object>) msg.obj;
                            if (successBlock.containsKey("success") && successBlock.containsKey("message") && (Boolean) successBlock.get("success"))
                            {
                                // the hidden feed is removed locally once the dialog is confirmed
                                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDeleteFeedLocally(this, dialog, which);
                                UiUtility.showHideFeedDialog(hostActivity, dialogClickListener, (String) successBlock.get("message"), selectedFeed.feedId, "5");
                            }
                        }
                        break;
                    case 99:
                        ProgressDialogHandler.dismiss(hostActivity,"5");
                        break;
                    default:
                        break;
                }
                break;

            // Code -131 shows the no-more-feeds toast and hides the footer on the next rebuild.
            // Codes -203 and 403 only refresh the existing adapter.
            case 2:
                if (msg.arg1 == -131)
                {
                    MAToast.makeText(getHostActivity().getApplicationContext(), getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
                    noMoreFeeds = true;
                }
                else if (msg.arg1 == -203 || msg.arg1 == 403)
                {
                    if(feedsAdapter==null){
                        return;
                    }
                    feedsAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * View intents stamped with this app's own package as the browser application id are first
     * offered to the in-app link handler. The system launch happens only when that handler
     * declines.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean bIsHandled = false;
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW))
        {
            String appId =  intent.getStringExtra("com.android.browser.application_id");
            if(TextUtils.equals(getHostActivity().getApplicationContext().getPackageName(), appId))
            {
                LinkifyWithMangoApps linkify = new LinkifyWithMangoApps(getHostActivity(), intent);
                bIsHandled = linkify.handleLinkifyText();
                if (bIsHandled) {
                    markActivityPerformed();
                }
            }
        }

        if (! bIsHandled) {
            super.startActivity(intent);
        }
    }

    /**
     * Maps the picked localized label back to a watch code. A label that matches none keeps the
     * previous code, which updateWatchStatus then ignores when it equals the current subcategory.
     */
    static void onWatchCategoryClick(ColleagueWallFragment colleagueWallFragment, String[] watchCategoryArray, AdapterView<?> parent, View catView, int position, long rowId) {
        String type = watchCategoryArray[position];

        Log.d("catListview onItemClick", "type:" + type);

        if (type.equalsIgnoreCase(colleagueWallFragment.getString(R.string.str_important))) {
            colleagueWallFragment.watchCategory = "I";
        } else if (type.equalsIgnoreCase(colleagueWallFragment.getString(R.string.str_urgent))) {
            colleagueWallFragment.watchCategory = "U";
        } else if (type.equalsIgnoreCase(colleagueWallFragment.getString(R.string.str_follow_up))) {
            colleagueWallFragment.watchCategory = "F";
        } else if (type.equalsIgnoreCase(colleagueWallFragment.getString(R.string.str_remember))) {
            colleagueWallFragment.watchCategory = "R";
        } else if (type.equalsIgnoreCase(colleagueWallFragment.getString(R.string.str_unwatch))) {
            colleagueWallFragment.watchCategory = "N";
        }
        colleagueWallFragment.updateWatchStatus();
        colleagueWallFragment.watchCategoryDialog.dismiss();
    }

    /**
     * Runs after the hide confirmation: marks the feed read if unseen, removes it from the cache
     * and rebuilds. Any exception is logged, and the dialog is dismissed regardless.
     */
    static void onDeleteFeedLocally(ColleagueWallFragment colleagueWallFragment, DialogInterface listner, int which) {
        try {
            if (colleagueWallFragment.selectedFeed.isUnseen) {
                colleagueWallFragment.markFeedAsRead(-1);
            }
            FeedsCache.getInstance().deleteFeed(colleagueWallFragment.selectedFeed.feedId);
            colleagueWallFragment.buildFeedsList2();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listner.dismiss();
    }

    /**
     * Closes the confirmation, shows the processing dialog tagged "5", marks the feed as updating
     * and sends the server delete.
     */
    static void onDeleteConfirmed(ColleagueWallFragment colleagueWallFragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        ProgressDialogHandler.show(colleagueWallFragment.getHostActivity(), colleagueWallFragment.getString(R.string.processing_str), true, false, "5");
        FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(colleagueWallFragment.selectedFeed.feedId), true);
        RequestUtility.sendDeleteFeedRequest(colleagueWallFragment.selectedFeed, colleagueWallFragment.getHostActivity());
    }

    /**
     * Sends the vote with the typed note as its comment, then hides the keyboard using the edit
     * box's window token and closes the dialog.
     */
    static void onVoteSubmit(ColleagueWallFragment colleagueWallFragment, EditText editText, String optionID, Feed feed, View view) {
        colleagueWallFragment.sendVoteRequest(optionID, editText.getText().toString(), feed);
        InputMethodManager imm = (InputMethodManager) colleagueWallFragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        colleagueWallFragment.voteDialog.dismiss();
    }

    /**
     * Closes the vote dialog without sending, hiding the keyboard first.
     */
    static void onVoteCancel(ColleagueWallFragment colleagueWallFragment, EditText editText, View view) {
        InputMethodManager imm = (InputMethodManager) colleagueWallFragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        colleagueWallFragment.voteDialog.dismiss();
    }

}
