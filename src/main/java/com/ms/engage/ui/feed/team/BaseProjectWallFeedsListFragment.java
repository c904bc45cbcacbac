/*
 * Base fragment for a project wall's feed tabs. It shows feedsList through a
 * FeedsListRecyclerAdapter and turns taps, long presses, menu picks and dialog choices into server
 * requests or detail screens. Finished requests reach cacheModified, which posts Messages to
 * parentActivity.mHandler. handleUI reads those same codes: what 1 carries a request type in arg1
 * and a status in arg2 (3 from the success path, 4 from the error path), and what 2 carries list
 * and view commands. selectedFeed and selPosition are shared state: a click or long press sets
 * them before a menu or dialog action uses them. Subclasses refill the list through
 * setFeedListForChild and request older pages.
 */
package com.ms.engage.ui.feed.team;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.provider.CalendarContract;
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
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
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
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.MultiActionDialogClickListener;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PollCommentsList;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Abstract: subclasses decide what fills feedsList, how older pages are fetched and how the
 * older-feeds flag is kept. The class implements the click, dialog, push, colleague-data, refresh,
 * load-more, pie-chart and reaction callbacks itself, so the one object can be passed as each of
 * these listeners to the adapter and PushService.
 */
@SuppressLint({"InflateParams", "ResourceAsColor"})
@TargetApi(11)
public abstract class BaseProjectWallFeedsListFragment extends Fragment implements View.OnClickListener,
	DialogInterface.OnCancelListener,
	IPushNotifier, IGotFeedsList, IGotColleagueDetailsNotifier,
	SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
	OnChartValueSelectedListener, ReactionView.SelectedReactionListener, View.OnLongClickListener {
	
	// Header for the context menu, copied from the feed name by prepareFeedContext; while it is
	// null onCreateContextMenu adds no items.
	private String menuTitle;
	// Id of the view last long-pressed, or R.id.more_action when the options button opened the
	// menu; the context menu is built only when this is not -1.
	private long longClickId;
	// Reaction picker opened by onLongClick; the reaction handlers and onSelectReaction dismiss
	// it, and onStop closes it if it is still showing.
	private RelativePopupWindow reactionPopup;
	// Links taken from the long-pressed row's text or from the more_action tag; a non-empty list
	// adds the View Link item, and showLinksDialog opens entries from it.
	private List<String> linkList = null;
	// Confirmation opened from a row's delete icon; the signout_yes_btn_id branch of onClick
	// closes it before deleting.
	private Dialog deleteDialog;
	protected @NonNull ProjectWallScreen parentActivity;
	protected @NonNull LinearLayout mainLayout;
	
	protected @NonNull SwipeMenuRecyclerView feedRecyclerView;
	protected @NonNull SwipeRefreshLayout mSwipeRefreshLayout;
	
	// Feeds the adapter draws. Row positions stored in view tags and in selPosition index into
	// this list, and the adapter is handed this same list object when it is first created.
	protected @NonNull ArrayList<Feed> feedsList = new ArrayList<>();
	// Weak self-reference given to the adapter, PushService and Cache.feedsListner. buildFeedsList
	// does nothing once it is cleared, and clearData clears it on destroy.
	public @NonNull WeakReference<BaseProjectWallFeedsListFragment> _instance;
	// Error text from the last failed response, set in cacheModified and sent on in the error
	// messages; it is nulled for error code 1003 so that no text is shown.
	private String errorString;
	private FeedsListRecyclerAdapter adapter;
	// Row to redraw after an action, or -1 for none. buildFeedsList, notifyPosition and
	// onActivityResult read it, and most actions reset it to -1 after use, so the next refresh
	// redraws the whole list.
	private int selPosition = -1;
	// Id of the feed an action targets; prepareFeedContext, openFeedDetails and the row buttons
	// set it, and openDetailsView opens the details for this id.
	protected @NonNull String feedID;
	// Feed that menu, dialog and request actions work on; the long-press, more_action,
	// mark_as_read, copy_link and pin paths set it before any action reads it.
	Feed selectedFeed;
	public @NonNull ArrayList<String> readFeedIDList;
	private Dialog rsvpDialog;
	AppCompatDialog voteDialog;
	// Watch category chosen for selectedFeed: I, U, F or R from the picker, U when pinning on
	// newer servers, or N to unwatch. sendWatchRequest compares it with the feed's current
	// category.
	String selectedWatchCategory;
	Dialog optionsDialog;
	AlertDialog bookmarkDialog;
	// Paging cap. Once the list holds this many feeds, handleOlderFeedsClick opens the web site
	// instead of requesting another page.
	protected static final int MAX_FEEDS_LIST_SIZE = 200;
	// Set to true when this fragment launches a detail screen or receives any activity result, and
	// set back to false for result code 7.
	protected boolean isFromOnActivityResult = false;
	
	// Local-only delete run from a confirmation dialog. A feed that is still unseen is first
	// marked read, which also sends the read request. It is then removed from FeedsCache and from
	// the project's feeds, and the list is rebuilt. Any failure is only printed, and the dialog is
	// dismissed either way.
	public static void deleteFeedConfirmed(BaseProjectWallFeedsListFragment fragment, DialogInterface dialog, int id) {
		try {
			if(fragment.selectedFeed.isUnseen)
				fragment.markFeedRead(fragment.selPosition);
			
			FeedsCache.getInstance().deleteFeed(fragment.selectedFeed.feedId);
			
			Cache.deleteProjectFeed(fragment.parentActivity.project, fragment.selectedFeed.feedId);
			
			fragment.buildFeedsList(false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dialog.dismiss();
	}
	
	// Cancelling a dialog needs no extra handling in this class.
	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
	}
	
	// Builds the menu for the feed chosen by onLongRecyclerItem. Each item id maps to a case in
	// onContextItemSelected: 1 details, 2 links, 4 delete, 5 task, 6 copy link, 7 watch, 10 view
	// content, 11 view task, 13 mark read, 14 flag, 15 hide. Feeds whose id is 0 or below get no
	// items.
	@Override
	public void onCreateContextMenu(@NonNull final ContextMenu menu, @NonNull final View v, @NonNull final ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("BaseProjectWallFeedsListFragment", "onCreateContextMenu() - begin");
		if (null != selectedFeed && Integer.parseInt(selectedFeed.id) > 0 && -1 != longClickId && menuTitle != null) {
			menu.setHeaderTitle(menuTitle);
			/* Add Menu Items According to the Situation */
			if(selectedFeed.category != null && !selectedFeed.category.trim().isEmpty() && !selectedFeed.feedType.equals("LST") &&
					!selectedFeed.category.equalsIgnoreCase("O") &&
					!selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) 
			{
				// The like or join item is left out for feeds with no category, for LST feeds and
				// for categories O, QZ and SU. Subcategory H labels it Join, and category Q labels
				// it as an answer like. Every label uses id 1, which opens the details view.
				String subcategory = selectedFeed.subCategory;
				if(subcategory != null && subcategory.equalsIgnoreCase("H"))
					menu.add(0, 1, 0, getString(R.string.str_join));
				else
				{
					String likeText = getString(R.string.str_comment_like);
					if(selectedFeed.category.equalsIgnoreCase("Q"))
					{
						likeText = getString(R.string.str_answer_like);
					}
					menu.add(0, 1, 0, likeText);
				}
			}
			
			// A link item is offered only when onLongRecyclerItem or the more_action tag found at
			// least one link.
			if(linkList != null && linkList.size() > 0)
				menu.add(0, 2, 1, getString(R.string.str_view_link));
			
			if(Utility.canHideFeed(selectedFeed))
				menu.add(0, 15, 2, getString(R.string.str_hide_feed));
			if(Utility.canDeleteFeed(selectedFeed))
				menu.add(0, 4, 2, getString(R.string.str_delete));
			
			if(Utility.shouldAddAsTask(selectedFeed))
				menu.add(0, 5, 3, getString(R.string.menu_add_as_task).concat(" ").concat(TaskCache.taskNameSingular));

			if(selectedFeed.mLink != null && selectedFeed.mLink.length() != 0)
				menu.add(0, 6, 4, getString(R.string.str_get_link));
			
			// Watch and Unwatch share id 7, and the handler reads selectedFeed.isWatched to decide
			// which one applies. Newer servers label Unwatch with str_dm_unwatch_it.
			if(selectedFeed.isWatched)
			{
				int resId;
				if(Utility.isServerVersionLatest(parentActivity))
					resId = R.string.str_dm_unwatch_it;
				else
					resId = R.string.unwatch;
				
				menu.add(0, 7, 5, resId);
			}
			else
				menu.add(0, 7, 5, getString(R.string.str_watch));
			
			if (selectedFeed.category != null)
			{
				String s = "";
				if (selectedFeed.category.equals("W"))
					s = getString(R.string.view_wiki);
				if (selectedFeed.category.equals("P"))
					s = getString(R.string.view_post);
				if (selectedFeed.category.equals("G"))
					s = getString(R.string.view_blog);
				if(selectedFeed.category.equals("I"))
					s = getString(R.string.view_idea);
				if(selectedFeed.category.equals("S"))
					s = getString(R.string.view_idea_camp);
				if (selectedFeed.category.equals("C"))
					s = getString(R.string.view_page);
				if (s.length() != 0)
					menu.add(0, 10, 10, s);
			}
			if("T".equals(selectedFeed.category))
				menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view),TaskCache.taskNameSingular));
			if(Utility.canAddAsFlagFeed(selectedFeed, parentActivity))
				menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
			// Mark as read gets order 0, so it sorts with the like item at the top.
			if(selectedFeed.isUnseen)
				menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
			
		}
		Log.d("BaseProjectWallFeedsListFragment", "onCreateContextMenu() - end");
	}
	
	// Runs the picked item against selectedFeed, and only for a feedId above 0. The superclass
	// result is returned whether or not an item was handled here.
	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		Log.d("BaseProjectWallFeedsListFragment", "onContextItemSelected() - begin");
		if (selectedFeed != null && Integer.parseInt(selectedFeed.feedId) > 0) {
			switch (item.getItemId()) {
				case 1:
					openDetailsView();
					break;
				case 2:
					showLinksDialog();
					break;
				case 4:
					Log.d("BaseProjectWallFeedsListFragment", "onContextItemSelected() - Delete");
					handleDeleteFeed();
					break;
				case 5:
					addFeedAsTask();
					break;
				case 6:
					copyFeedLink();
					break;
				case 7:
					Log.d("BaseProjectWallFeedsListFragment", "ContextItemClick :: feed " + selectedFeed);
					// On newer servers the watch toggle is direct: an unwatched feed is watched as
					// U and a watched one is unwatched with N. Older servers show the category
					// picker instead.
					if(Utility.isServerVersionLatest(parentActivity))
					{
						if(! selectedFeed.isWatched)
							selectedWatchCategory = "U";
						else
							selectedWatchCategory = "N";
						
						sendWatchRequest();
					}
					else
						showWatchDialog();
					break;
				case 10:
					// Id 10 is shared, so the title decides: idea and idea-campaign titles open
					// their own screens, and any other view title opens the content page.
					if (item.getTitle().equals(getString(R.string.view_idea)))
						openIdeaDetails(selectedFeed);
					else if (item.getTitle().equals(getString(R.string.view_idea_camp)))
						openIdeaCampaign(selectedFeed);
					else
						openFeedDetailsPage();
					break;
				case 11:
					openTaskDetails(selectedFeed);
					break;
				// Opens the feed's additional-info URL in the browser, or toasts that the page is
				// unavailable when the URL is empty.
				case 12: {
					String url = selectedFeed.feedAdditionalInfoUrl;
					if (url != null && url.length() != 0) {
						parentActivity.makeActivityPerfromed();
						Utility.launchRequestInBrowser(parentActivity, url);
					} else {
						MAToast.makeText(parentActivity.getApplicationContext(),
								getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
					}
					break;
				}
				// The read request is sent for the remembered row; clearing selPosition afterwards
				// makes later rebuilds redraw the whole list.
				case 13:
					markFeedRead(selPosition);
					selPosition = -1;
					break;
				case 14:
					UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
					break;
				case 15:
					hideFeed();
					break;
				default:
					break;
			}
		}
		Log.d("BaseProjectWallFeedsListFragment", "onContextItemSelected() - end");
		return super.onContextItemSelected(item);
	}
	
	@Override
	@NonNull
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflates the list layout and wires swipe refresh. The adapter is created later, by the
		// first buildFeedsList call. feedsList is replaced with a new empty list here, so earlier
		// contents are dropped each time the view is created.
		Log.w("BaseProjectWallFeedsListFragment", "onCreateView() - begin" + this);
		_instance = new WeakReference<>(this);
		mainLayout =
			(LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null,
											false);
		parentActivity = (ProjectWallScreen) getActivity();
		
		feedsList = new ArrayList<>();
		
		mSwipeRefreshLayout =
			(SwipeRefreshLayout) mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());
		
		feedRecyclerView =
			(SwipeMenuRecyclerView) mainLayout.findViewById(R.id.direct_msg_recycler);
		// Scrolling marks feeds read only when the configuration flag is on, through
		// ScrollMarkAsReadListener.
		if (ConfigurationCache.isFeedMarkAsReadInScroll) {
			feedRecyclerView
				.addOnScrollListener(new ScrollMarkAsReadListener(BaseProjectWallFeedsListFragment.this));
		}

		// Registers this fragment as the cache's feeds listener; onStop clears it again.
		Cache.feedsListner = _instance.get();
		Log.d("BaseProjectWallFeedsListFragment", "onCreate() - end");
		return mainLayout;
	}
	
	@Override
	public void onDestroy() {
		Log.w("BaseProjectWallFeedsListFragment", "onDestroy() - begin" + this);
		// Before teardown, posts a what 2 command with arg1 -128 and position 0, which handleUI
		// turns into a scroll to the top of the list.
		if(getParentActivity() != null) {
			android.os.Message msg = parentActivity.mHandler.obtainMessage(2, -128, -128, Integer.valueOf(0));
			parentActivity.mHandler.sendMessage(msg);
		}
		
		clearData();
		
		super.onDestroy();
		Log.e("BaseProjectWallFeedsListFragment", "onDestroy() - " + Runtime.getRuntime().freeMemory());
	}
	
	// Detaches the feed-count listener and clears the weak self-reference. After this,
	// buildFeedsList no longer creates or refreshes the adapter.
	protected void clearData() {
		parentActivity.registerFeedCountListener(null);
		_instance.clear();
	}
	
	@Override
	public void onDestroyView() {
		Log.w("BaseProjectWallFeedsListFragment", "onDestroyView() - begin" + this);
		super.onDestroyView();
		// The adapter is dropped with the view, so the next buildFeedsList creates a new one bound
		// to the new RecyclerView.
		adapter = null;
	}
	
	public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
	}
	
	// Long-press on a row: records the view id and position, selects the feed, then collects its
	// links for the menu that follows. Links containing http are kept whole. tel and mailto links
	// keep only the text after the first colon, so mailto:x becomes x. Any other scheme is
	// skipped. Any exception, such as a position outside the list, is only printed.
	public void onLongRecyclerItem(@NonNull View view, int position)
	{
		Log.w("FeedsList", "ItemLongClick :: " + view.getId());
		longClickId = view.getId();
		linkList = null;
		try {
			selPosition = position;
			Log.w("FeedsList", "ItemLongClick :: position " + position);

			
			selectedFeed = feedsList.get(position);
			Log.w("FeedsList", "ItemLongClick :: feed " + selectedFeed);
			prepareFeedContext();
			
			TextView txtView = view.findViewById(R.id.feed_txt);
			if(txtView != null)
			{
				URLSpan[] urls = txtView.getUrls();
				if (urls.length > 0) {
					linkList = new ArrayList<>();
					String link ;
					for (URLSpan url : urls) {
						link = url.getURL();
						if(! link.contains("http"))
						{
							if(link.contains("tel") || link.contains("mailto"))
							{
								link = link.substring(link.indexOf(":") + 1);
							}
							else
								continue;
						}
						
						linkList.add(link);
					}
				}
			}
			
			Log.w("FeedsList", "ItemLongClick :: menuHeading :: " + menuTitle);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads Messages posted by cacheModified, UIStale, update and the other callbacks. what 1 is a
	// request result with its type in arg1 and a status in arg2; what 2 is a list or view command
	// keyed by arg1. Branches that do not return pass the message on to
	// parentActivity.callParentHandleUi at the end.
	public void handleUI(@NonNull Message msg) {
		int what = msg.what;
		if (what == 1) {
			int type = msg.arg1;
			// Feed-page loads and the other listed types. On status 4 (the error path) the header
			// loader and swipe spinner stop, the matching Cache flag is set, any error text is
			// toasted, and type 84 also rebuilds the list. Status 3 continues below, and any other
			// status is ignored.
			if (type == 8 || type == 9 || type == 129 || type == 323 || type == 400 || type == 401 || type == 498
					|| type == 84 || type == 402 || type == 591 || type == 701 || type == 590) {
				int errCode = msg.arg2;
				if (errCode == 4) {
					if (getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					if (mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);
					// Each page type sets its own flag in Cache to true, e.g. 400 sets
					// isProjectPrimaryiRefreshFeedsRequestsent and 591 sets
					// isProjectUnreadRefreshFeedsRequestsent.
					if (msg.arg1 == 400) {
						Cache.isProjectPrimaryiRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 401) {
						Cache.isProjectSecondRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 498) {
						Cache.isProjectPinnedRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 402) {
						Cache.isProjectMentionRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 590) {
						Cache.isProjectMyFeedsRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 591) {
						Cache.isProjectUnreadRefreshFeedsRequestsent = true;
					} else if (msg.arg1 == 701) {
						Cache.isProjectRecommendedFeedsRefreshFeedsRequestSent = true;
					}
					
					if (msg.obj != null && msg.obj instanceof String) {
						String error = (String) msg.obj;
						if (error != null && error.trim().length() > 0 && getParentActivity() != null) {
							MAToast.makeText(parentActivity, error, Toast.LENGTH_SHORT);
						}
					}
					if (msg.arg1 == 84) {
						buildFeedsList(false);
					}
					return;
				}
				if (errCode != 3)
					return;
				if (getParentActivity() != null && parentActivity.headerBar != null) {
					parentActivity.headerBar.hideProgressLoaderInUI();
				}
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
				if (msg.arg1 == 46) {
					if (getParentActivity() != null) {
						ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
						ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
					}
					buildFeedsList(false);
					setFooterString(feedsList);
					if (mSwipeRefreshLayout != null)
						mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				// On success the subclass refills feedsList first, so buildFeedsList shows the new
				// page. The footer check then uses the response's data and FEED_LIST entries when
				// a map came back, and the current list otherwise.
				if (msg.arg1 == 400 || msg.arg1 == 401 || msg.arg1 == 402 || msg.arg1 == 498
						|| msg.arg1 == 590 || msg.arg1 == 701 || msg.arg1 == 591) {
					setFeedListForChild();
					
					buildFeedsList(false);
					if (msg.obj != null) {
						HashMap data = (HashMap) msg.obj;
						setFooterText(data);
					} else
						setFooterString(feedsList);
					UiUtility.cleanUpMediaInline();
					return;
				}
				// Types 8 and 323 only need a rebuild on success.
				if (msg.arg1 == 8 || msg.arg1 == 323) {
					buildFeedsList(false);
				}
				return;
			}
			// For types 6 and 342 an error rebuilds the list with isAlmostEmptyRequired true. A
			// success toasts obj when it holds non-blank text, which cacheModified fills from
			// errorString.
			if (type == 6 || type == 342) {
				int errorCode = msg.arg2;
				if (errorCode == 4) {
					buildFeedsList(true);
				} else if (errorCode == 3) {
					String errString = (String) msg.obj;
					if (errString != null && errString.trim().length() > 0 && getParentActivity() != null) {
						MAToast.makeText(parentActivity, errString, Toast.LENGTH_SHORT);
					}
				}
				return;
			}
			// When the status is not 4, selPosition is cleared so that the rebuild redraws every
			// row rather than a single one.
			if (type == 44) {
				if (msg.arg2 != 4)
					selPosition = -1;
				buildFeedsList(false);
				return;
			}
			// Only status 3 acts here: any text in obj is toasted (for 367 it is the server's
			// success message), then the list is rebuilt.
			if (type == 7 || type == 367) {
				if (msg.arg2 != 3)
					return;
				if (msg.obj != null && !("" + msg.obj).isEmpty()) {
					MAToast.makeText(parentActivity, "" + msg.obj, Toast.LENGTH_SHORT);
				}
				buildFeedsList(false);
				return;
			}
			// Result of the hide request: the feed's updating flag is cleared first. When the
			// server returns success with a message, the hide-feed dialog opens with a
			// MultiActionDialogClickListener so the user can act on it.
			if (type == 88) {
				FeedsCache.getInstance().updateIsUpdatingFlag(
						String.valueOf(selectedFeed.feedId), false);
				if (msg.arg2 == 3 && msg.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
					HashMap map = (HashMap) msg.obj;
					if (map.containsKey("success") && map.containsKey("message") && (Boolean) map.get("success")) {
						MultiActionDialogClickListener dialogClickListener =
								new MultiActionDialogClickListener(BaseProjectWallFeedsListFragment.this, 2);
						UiUtility.showHideFeedDialog(this.parentActivity, dialogClickListener,
								(String) map.get("message"), selectedFeed.feedId, "3");
					}
				}
				return;
			}
			if (type == 99) {
				if (msg.arg2 == 3 && msg.obj != null) {
					ProgressDialogHandler.dismiss(parentActivity, "3");
					HashMap map = (HashMap) msg.obj;
					if (map.containsKey("success") && map.containsKey("message")) {
						boolean isSuccessful = (Boolean) map.get("success");
					}
				}
				return;
			}
			// Status 3 comes from UIStale or a request result. The header loader stops, the
			// subclass reloads its list, and the list is rebuilt only when the activity is present
			// and online. Status 4 expects obj to be a map whose errString is toasted before the
			// rebuild.
			if (type == 200 || type == 203 || type == 202 || type == 201 || type == 209 || type == 221 || type == 68
					|| type == 473 || type == 514 || type == 60 || type == 216 || type == 42 || type == 331
					|| type == 332) {
				int errorCode = msg.arg2;
				if (errorCode == 3) {
					if (getParentActivity() != null && parentActivity.headerBar != null) {
						parentActivity.headerBar.hideProgressLoaderInUI();
					}
					setFeedListForChild();
					if (getParentActivity() == null || !Utility.isNetworkAvailable(parentActivity))
						return;
					buildFeedsList(false);
					return;
				}
				if (errorCode != 4)
					return;
				String errString = (String) ((HashMap) msg.obj).get("errString");
				if (errString != null && errString.trim().length() > 0 && getParentActivity() != null) {
					MAToast.makeText(parentActivity, errString, Toast.LENGTH_SHORT);
				}
				buildFeedsList(false);
				return;
			}
			// On status 4, obj is the map cacheModified took from the response's error entry. Its
			// message is toasted unless the status is POST_ALREADY_ACKNOWLEDGED. In every case the
			// loader stops and the list is rebuilt.
			if (type == 343) {
				if (msg.arg2 == 4 && msg.obj != null) {
					HashMap data = (HashMap) msg.obj;
					String message = (String) data.get("message");
					String status = (String) data.get("status");
					if ((status == null || !status.equalsIgnoreCase("POST_ALREADY_ACKNOWLEDGED"))
							&& message != null && !message.isEmpty()) {
						MAToast.makeText(_instance.get().parentActivity, message, Toast.LENGTH_SHORT);
					}
				}
				if (parentActivity.headerBar != null) {
					parentActivity.headerBar.hideProgressLoaderInUI();
				}
				buildFeedsList(false);
				return;
			}
			// Any other what 1 type falls through to the activity.
			if (getParentActivity() == null)
				return;
		} else if (what != 2) {
			if (getParentActivity() == null)
				return;
		} else {
			// what 2 commands use arg1 as the command code. The negative codes come from this
			// class, and gotFeedsList forwards its request ids through the same field.
			int type = msg.arg1;
			// Stops both spinners and rebuilds with isAlmostEmptyRequired true, then also passes
			// the message to the activity.
			if (type == -168) {
				if (getParentActivity() == null || parentActivity.headerBar == null)
					return;
				parentActivity.headerBar.hideProgressLoaderInUI();
				if (mSwipeRefreshLayout != null)
					mSwipeRefreshLayout.setRefreshing(false);
				buildFeedsList(true);
				if (getParentActivity() == null)
					return;
			} else if (type == -128) {
				// obj holds the target row; onDestroy sends 0. Scroll failures are ignored.
				try {
					feedRecyclerView.smoothScrollToPosition((Integer) msg.obj);
				} catch (Exception e) {
					// scrolling is best effort
				}
				return;
			} else if (type == -129) {
				// Posted by update() for a push, with the push type in arg2 and the feed id in
				// obj. For push type 3 with an id, the cached feed's comments are sorted again
				// before the rebuild.
				if (_instance == null || _instance.get() == null) {
					return;
				}
				if (msg.arg2 == 3 && msg.obj != null) {
					String feedId = (String) msg.obj;
					Feed feed  = FeedsCache.getInstance().getFeed(feedId);
					if (feed != null) {
						Cache.sortFeedComments(feed.comments);
					}
				}
				buildFeedsList(false);
				return;
			} else if (type == -130) {
				// Chooses between the large progress view and the list. While click_to_reload is
				// visible, progress shows only for an empty list. Otherwise an empty list hides
				// the RecyclerView and shows progress unless the empty-data layout is already up,
				// and a non-empty list shows the list and refresh layout.
				if (mSwipeRefreshLayout == null || feedRecyclerView == null) {
					return;
				}

				int visible = View.GONE;
				if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null && mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE)
				{
					visible = View.VISIBLE;
					if (feedsList.isEmpty())
					{
						mainLayout.findViewById(R.id.progress_large).setVisibility(visible);
					}
					else
					{
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (feedsList == null || feedsList.isEmpty()) {
						feedRecyclerView.setVisibility(View.GONE);
						if (mainLayout == null || mainLayout.findViewById(R.id.empty_data_layout) == null ||
								mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
							visible = View.VISIBLE;
						}
						mainLayout.findViewById(R.id.progress_large).setVisibility(visible);
					} else {
						feedRecyclerView.setVisibility(View.VISIBLE);
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					}
				}
				return;
			} else if (type == -131) {
				// Posted by setFooterString when a page came back empty. Unless the empty-data
				// layout is showing, it toasts that there are no more feeds, then removes the
				// adapter footer.
				if (mainLayout == null)
				{
					return;
				}
				if ((mainLayout.findViewById(R.id.empty_data_layout) == null ) || mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE)
				{
					return;
				}

				if (getParentActivity() != null && isAdded())
				{
					MAToast.makeText(parentActivity, getString(R.string.no_more_feeds),
							Toast.LENGTH_SHORT);
				}
				if(adapter == null)
					return;
				adapter.setFooter(false);
				adapter.notifyDataSetChanged();
				return;
			} else if (type == -132 && adapter != null) {
				// Redraw requested by gotColleagueDetails. With no adapter yet, the message skips
				// this branch and goes on to the activity.
				adapter.notifyDataSetChanged();
				return;
			} else if (type == -133) {
				// Refreshes the header's what's-new icon from the cached unread notification and
				// conversation counts.
				if (getParentActivity() != null) {
					MAToolBar headerBar = parentActivity.headerBar;
					if (headerBar != null) {
						headerBar.setWhatsNewIcon(parentActivity, Cache.allUnreadNotifyCount,
								MAConversationCache.convUnreadCount);
					}
				}
				return;
			} else if (type == -134) {
				// Posted after every unhandled error in cacheModified. On arg2 3 it dismisses the
				// login progress dialogs.
				if (msg.arg2 == 3) {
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
			} else if (type == -135) {
				// Posted at the end of cacheModified with arg2 2, so the options menu is redrawn
				// after each handled result.
				if (msg.arg2 == 2 && getParentActivity() != null) {
					GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
				}
				return;
			} else if (type == -203 || type == 403) {
				// Plain redraw; UIStale sends type 403 here as what 2.
				if (adapter == null)
					return;
				adapter.notifyDataSetChanged();
				return;
			} else if (type == 63) {
				// Result of a mark-read request. On status 4, obj holds the position and feed that
				// cacheModified flagged unseen again. Otherwise selectedFeed leaves the project's
				// unread list, and only the unread tab rebuilds.
				if (msg.arg2 == 4) {
					if (msg.obj != null) {
						HashMap map = (HashMap) msg.obj;
						int index = (Integer) map.get("pos");
						Feed feed = (Feed) map.get("feed");
						// Only the unread tab drops a read feed, so only there is it put back.
						if (_instance.get() instanceof ProjectWallUnreadFragment && !feedsList.contains(feed)) {
							feedsList.add(index, feed);
							adapter.addFeedAt(index, feed);
						}
					}
					return;
				}
				if (getParentActivity() == null || selectedFeed == null)
					return;
				getParentActivity().project.unreadTeamFeeds.remove(selectedFeed);
				if (adapter == null || !(_instance.get() instanceof ProjectWallUnreadFragment))
					return;
				buildFeedsList(false);
				return;
			} else if (type == 84) {
				// selectedFeed goes back to the front of the project's unread list, and the unread
				// tab rebuilds so that it shows the feed again.
				if (getParentActivity() != null && selectedFeed != null) {
					getParentActivity().project.unreadTeamFeeds.add(0, selectedFeed);
					if (adapter != null && _instance.get() instanceof ProjectWallUnreadFragment) {
						buildFeedsList(false);
					}
				}
				return;
			} else if (getParentActivity() == null) {
				return;
			}
		}
		// Everything not consumed above is handled by the activity.
		parentActivity.callParentHandleUi(msg);
	}
	
	@Override
	public void onClick(@NonNull final View view) {
		// Routes taps by view id. Most row views carry their Feed as the tag and their row
		// position under a tag keyed by their own id. That position becomes selPosition, so the
		// row can be redrawn when the launched screen returns with request code 13. Ids not
		// matched here go to parentActivity.onClick.
		int viewId = view.getId();
		Feed tag;
		Intent callIntent;
		/** Depending on item clicked user is taken to the
		 * particular view **/
		if (viewId == R.id.activity_title_logo ||
				viewId == R.id.app_header_logo) {
			if(parentActivity.mMenuDrawer != null)
				parentActivity.mMenuDrawer.toggleMenu();
		} else if (viewId == R.id.comment_layout) {
			// Opens the feed details with the comment entry focused; the 13 result is handled in
			// onActivityResult.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				
				if(view.getTag(R.id.comment_layout) != null)
				{
					selPosition = (int) view.getTag(R.id.comment_layout);
				}
				
				Intent feedDetailsIntent =
						new Intent(parentActivity, FeedDetailsView.class);
				feedDetailsIntent.putExtra("feedId", tag.id);
				feedDetailsIntent.putExtra("forCommentEntry",
						true);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(feedDetailsIntent, 13);
			}
		} else if (viewId == R.id.like_layout) {
			// Like control. intCategory 6 opens the details with comments focused. intCategory 3
			// sends a plain like and marks it liked at once. For intCategory 4 or acknowledged
			// feeds, an unseen feed is marked read and a like is sent only if it is not liked yet.
			// All other feeds toggle Like through handleLikeReaction.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				
				if(view.getTag(R.id.like_layout) != null)
				{
					int position = (int) view.getTag(R.id.like_layout);
				}
				
				if (tag.intCategory != -1
						&& tag.intCategory == 6) {
					openFeedDetails(tag, true);
				} else if (tag.intCategory != -1
						&& tag.intCategory == 3) {
					sendLikeRequest(tag, "ALL");
					tag.isLiked = true;
					notifyPosition(selPosition);
				} else {
					if (tag.intCategory == 4 || tag.isAcked) {
						if(tag.isUnseen)
						{
							selectedFeed = tag;
							markFeedRead(selPosition);
						}
                        if (! tag.isLiked)
                            sendLikeRequest(tag, "ALL");
					} else {
						// A throwaway view carries a map shaped like a reaction action's tag: the
						// feed, plus undo when already liked and do otherwise.
						View v = new View(parentActivity);
						Feed taggedFeed = (Feed)view.getTag();
						HashMap<String, Object> map = new HashMap<>();
						map.put("feed", taggedFeed);
						map.put("type", tag.isLiked ? "undo" : "do");
						v.setTag(map);
						handleLikeReaction(v);
					}
				}
			}
		} else if (viewId == R.id.old_feeds_list_layout_id) {
			handleOlderFeedsClick();
		} else if (viewId == R.id.click_to_reload) {
			// Reload works only when online; offline it toasts a network error.
			if (Utility.isNetworkAvailable(this.parentActivity)) {
				refreshFeeds(true);
			} else {
				MAToast.makeText(this.parentActivity, getString(R.string.network_error),
						1);
			}
		} else if (viewId == R.id.edit_layout) {
			// Opens ShareScreen in edit mode (shareValue 217) with the feed's id and current text.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				
				if(view.getTag(R.id.edit_layout) != null)
				{
					selPosition = (int) view.getTag(R.id.edit_layout);
				}
				
				callIntent = new Intent(this.parentActivity, ShareScreen.class);
				callIntent.putExtra("shareValue", 217);
				callIntent.putExtra("feedId", tag.id);
				callIntent.putExtra("data", tag.feedMessage);
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult(callIntent, 13);
			}
		} else if (viewId == R.id.add_to_calendar) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				// Event start and end strings are parsed as epoch milliseconds; a missing value
				// falls back to the current time.
				callIntent = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event")
						.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, tag.feedEventStartDate != null ? Long.parseLong(tag.feedEventStartDate) : System.currentTimeMillis())
						.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, tag.feedEventEndDate != null ? Long.parseLong(tag.feedEventEndDate) : System.currentTimeMillis())
						.putExtra(CalendarContract.Events.TITLE, tag.feedEventTitle)
						.putExtra(CalendarContract.Events.EVENT_LOCATION, tag.feedEventLocation)
						.putExtra(CalendarContract.Events.DESCRIPTION,tag.feedMessage);
				parentActivity.makeActivityPerfromed();
				startActivity(callIntent);
			}
		} else if (viewId == R.id.rsvp_now) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				
				if(view.getTag(R.id.rsvp_now) != null)
				{
					selPosition = (int) view.getTag(R.id.rsvp_now);
				}
				
				// The dialog is kept in rsvpDialog so that rsvp_btn_cancel and submit_btn can
				// reach it and read its fields.
				rsvpDialog =
						UiUtility.showRSVPDialog(this.parentActivity,
								_instance.get(), tag);
				rsvpDialog.show();
			}
		} else if (viewId == R.id.rsvp_btn_cancel) {
			rsvpDialog.dismiss();
		} else if (viewId == R.id.view_post_btn || viewId == R.id.badge_img || viewId == R.id.postPreviewImage) {
			// Content categories open native screens, and other feeds open the feed details. Feeds
			// whose feedId is 0 or below are ignored.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				tag = (Feed) view.getTag();
				
				if (Integer.parseInt(tag.feedId) > 0) {
					if (tag.category != null && (tag.category.equals("P")
							|| tag.category.equals("C")
							|| tag.category.equals("G")
							|| tag.category.equals("W")
							|| tag.category.equals("I")
							|| tag.category.equals("S") || tag.category.equals("TR") || tag.category.equals("T"))) {
						if (_instance != null && _instance.get() != null) {
							String url = null;
							
							if (tag.detailsURL != null && tag.detailsURL.length() > 0 && tag.detailsURL.contains("https://"))
							{
								url = tag.detailsURL;
							} else {
								url = "https://" + tag.detailsURL;
							}

							// The feed is marked read only when online. Position -1 makes the read
							// step redraw the whole list.
							if (Utility.isNetworkAvailable(getContext())) {
								selectedFeed = tag;
								if (tag.isUnseen)
								{
									markFeedRead(-1);
								}
							}
							
							// TR feeds prefer the additional-info URL when there is one, and open
							// it in the tracker view.
							if (tag.category.equals("TR")) {
								if (tag.feedAdditionalInfoUrl != null && !tag.feedAdditionalInfoUrl.isEmpty()) {
									url = tag.feedAdditionalInfoUrl;
									
								}
								UiUtility.openTrackerView(url, parentActivity);
							} else  if(tag.category.equals("I")) {
								openIdeaDetails(tag);
							} else  if(tag.category.equals("S")) {
								openIdeaCampaign(tag);
							} else  if(tag.category.equals("T")) {
								openTaskDetails(tag);
							} else if (tag.isAckRequired && !tag.isAcknowledge) {
								if ((Utility.isNetworkAvailable(_instance.get().parentActivity))
										&& (!Utility.isServerVersion15_6(parentActivity))) {
									RequestUtility.sendAckPostRequest(parentActivity, parentActivity,
											url.substring(url.lastIndexOf("/") + 1, url.length()),
											Engage.felixId);
									this.getActivity().findViewById(R.id.view_post_btn)
											.setOnClickListener(null);
									if (parentActivity.headerBar != null) {
										parentActivity.headerBar.showProgressLoaderInUI();
									}
								}
							} else {
								// Page feeds (intCategory 15) open PageDetailActivity, and others
								// open NewReaderPostDetailActivity. With no detailsURL, mLink is
								// used as the URL.
								Intent postDetailIntent = null;

								if (tag.intCategory == 15)
									postDetailIntent = new Intent(parentActivity,
											PageDetailActivity.class);
								else
									postDetailIntent = new Intent(parentActivity,
											NewReaderPostDetailActivity.class);
								if (tag.detailsURL == null)
									url = tag.mLink;
								postDetailIntent.putExtra("url", url);
								postDetailIntent.putExtra("feed_id", tag.id);
								// The id extra is the last path segment with any ? removed, so
								// .../posts/15? gives 15.
								postDetailIntent.putExtra("id", url.substring(url.lastIndexOf("/") + 1, url.length()).replace("?", ""));
								postDetailIntent.putExtra("projectID", tag.convId);
								postDetailIntent.putExtra("isTemp", true);
								postDetailIntent.putExtra("post_type", tag.category);
								postDetailIntent.putExtra("headertitle",
										tag.companyNewsHeader != null ? tag.companyNewsHeader : "");
								postDetailIntent.putExtra("showHeaderBar", true);
								parentActivity.makeActivityPerfromed();
								startActivity(postDetailIntent);
								parentActivity.overridePendingTransition(
										R.anim.slide_in_to_top_fast, 0);
								isFromOnActivityResult = true;
							}
						}
					} else {
						openFeedDetails(tag, false);
					}
				}
			}
		} else if (viewId == R.id.like_img) {
			// The shared like lists are emptied before the members screen opens, so that it loads
			// fresh.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				Cache.likeList.clear();
				Cache.allLikeList.clear();
				Intent intent =
						new Intent(this.parentActivity, LikeMembersListView.class);
				intent.putExtra("feedId", feed.id);
				parentActivity.makeActivityPerfromed();
				this.parentActivity.startActivityForResult(intent, 4);
			}
		}
		else if (viewId == R.id.comment_count_layout) {

			// Categories that support the comment list open it; others open the feed details with
			// comments focused.
			if ( view.getTag() != null && view.getTag() instanceof Feed) {

				tag = (Feed) view.getTag();

				if (tag.category != null && Utility.canShowCommentListView(tag.category))
				{
					showPostComment(tag);
				}
				else
				{
					openFeedDetails(tag, true);
				}
			}
		} else if(view.getId() == R.id.voteBtn)
		{
			// Votes need network and a map tag holding the feed, optionID and optionString.
			if(Utility.isNetworkAvailable(parentActivity) && view.getTag() != null && view.getTag() instanceof HashMap<?, ?>)
			{
				HashMap tagMap = (HashMap) view.getTag();
				Feed f = (Feed)tagMap.get("feed");
				
				if(view.getTag(R.id.voteBtn) != null)
				{
					selPosition = (int) view.getTag(R.id.voteBtn);
				}
				
				String optionId = (String)tagMap.get("optionID");

				// A single-vote poll that allows comments first asks for a comment, and
				// VoteClickListener sends it with the vote. Other single-vote polls and all
				// multi-vote polls send at once with an empty comment.
				if (!f.pollMultiplVoteAllowed) {
					String pollName = (String)tagMap.get("optionString");
					if(f.pollCommentAllowed)
					{
						voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
						String dialogTitle = getString(R.string.str_submit_vote_title);
						voteDialog.setContentView(R.layout.edit_task_title_dialog);
						voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
						voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
						voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
						voteDialog.setTitle(dialogTitle);
						EditText edit_title_comment = voteDialog.findViewById(R.id.edit_task_title);
						edit_title_comment.setHint(getString(R.string.str_submit_vote_hint));
						TextView txtView = voteDialog.findViewById(R.id.description);
						txtView.setText(String.format(getString(R.string.str_vote_response_value), pollName));
						
						edit_title_comment.setFocusable(true);
						voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						
						Button saveTitle = voteDialog.findViewById(R.id.edit_title_btn_ok);
						saveTitle.setText(R.string.str_submit);
						Button cancelBtn = voteDialog.findViewById(R.id.edit_title_btn_cancel);
						saveTitle.setOnClickListener(new VoteClickListener(this, edit_title_comment, optionId, f));
						cancelBtn.setOnClickListener(new DismissKeyboardClickListener(this, edit_title_comment));
						
						edit_title_comment.setBackgroundTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(requireContext())));
						MAThemeUtil.INSTANCE.setEdittextCursorDrawable(edit_title_comment);
						MAThemeUtil.INSTANCE.setDialogTitleColor(voteDialog, dialogTitle);

						saveTitle.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
						cancelBtn.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));

						voteDialog.show();
					}
					else
					{
						optionId = "" + optionId;
						sendVoteRequest(optionId, "", f);
					}
				}
				else
				{
					sendVoteRequest(optionId, "", f);
				}
			}
			
		}
		else if(view.getId() == R.id.poll_result_item_layout)
		{
			// The row's tag is a ready-made Intent for the poll result screen.
			if(view.getTag() != null && view.getTag() instanceof  Intent)
			{	
				parentActivity.makeActivityPerfromed();
				parentActivity.startActivityForResult((Intent)view.getTag(), 13);
			}
		}
		else if (viewId == R.id.reaction_like_img || viewId == R.id.reaction_count_total){
			// Each reaction count view opens the members list preset to its own reaction type.
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"Like");
		}
		else if (viewId == R.id.reaction_superlike_img ){
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"SuperLike");

		}
		else if (viewId == R.id.reaction_haha_img){
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"Haha");

		}
		else if (viewId == R.id.reaction_yay_img){
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"Yay");
		}
		else if (viewId == R.id.reaction_wow_img){
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"Wow");
		}
		else if (viewId == R.id.reaction_sad_img){
			Feed feed = (Feed) view.getTag();
			String mSelectedFeedId = feed.id;
			openReactionList(feed,mSelectedFeedId,"Sad");

		}
		else if (viewId == R.id.reaction_like_action){
			handleLikeReaction(view);

		}
		else if (viewId == R.id.reaction_superlike_action){
			handleSuperLikeReaction(view);
		}
		else if (viewId == R.id.reaction_haha_action){
			handleHahaReaction(view);
		}
		else if (viewId == R.id.reaction_yay_action){
			handleYayReaction(view);
		}
		else if (viewId == R.id.reaction_wow_action){
			handleWowReaction(view);
		}
		else if (viewId == R.id.reaction_sad_action){
			handleSadReaction(view);
		} else if (viewId == R.id.comment_view_layout) {

			if ( view.getTag() != null && view.getTag() instanceof Feed) {

				tag = (Feed) view.getTag();

				if (tag.category != null && Utility.canShowCommentListView(tag.category))
				{
					showPostComment(tag);
				}
				else
				{
					openFeedDetails(tag, true);
				}
			}
		}

		else if (viewId == R.id.smContentView) {
			// The content area's tag is its row position. Positive feed ids open the details. A
			// negative id whose feedRequestResponse is 3 redraws the row and goes through
			// retryFeedRequest. On the pinned tab, selPosition is left as it was.
			final int stringCharToHideCount = (int) view.getTag();
			final int pos = view.getId();

			if(!(_instance.get() instanceof ProjectWallPinnedFragment))
				selPosition = stringCharToHideCount;
			if (pos != -1)
			{
				Log.d("BaseProjectWallFeedsListFragment", "onItemClick() - " + feedsList);
				if (null != feedsList
						&& stringCharToHideCount >= 0
						&& feedsList.size() != 0
						&& feedsList.size() > stringCharToHideCount
						&& feedsList.get(stringCharToHideCount) != null) {
					Feed feed = feedsList.get(stringCharToHideCount);
					int feedId = Integer.parseInt(feed.id);
					
					if (feedId > 0)
					{
						openFeedDetails(feed, false);
					}
					else if(feedId < 0)
					{
						if(feed.feedRequestResponse == 3)
						{
							notifyPosition(selPosition);
							selPosition = -1;
							retryFeedRequest(feed);
						}
					}
					
					
				} else {
					// A position outside the list sends a what -1 message with the
					// feed-unavailable text.
					String error = getString(R.string.feed_details_unavailable);
					Message msg = parentActivity.mHandler.obtainMessage(-1,0, 0, error);
					parentActivity.mHandler.sendMessage(msg);
				}
			}
		} else if (viewId == R.id.mark_as_read) {
			// Toggles read state. An unseen feed is marked read; a seen one is flagged unseen
			// locally, an unread request is sent, and the row is redrawn. Offline it only toasts.
			final int pos = (int) view.getTag();
			selectedFeed = feedsList.get(pos);
			feedID = selectedFeed.id;
			if (Utility.isNetworkAvailable(getContext())) {
				if(selectedFeed.isUnseen){
					markFeedRead(pos);
				}else {
					selectedFeed.isUnseen = true;
					RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity,parentActivity,selectedFeed.id,null);
					notifyPosition(pos);
				}
			} else {
				MAToast.makeText(parentActivity, getString(R.string.network_error),
						Toast.LENGTH_LONG);
			}
		} else if (viewId == R.id.copy_link) {
			final int pos = (int) view.getTag();
			selectedFeed = feedsList.get(pos);
			feedID = selectedFeed.id;
			copyFeedLink();
		}else if (viewId == R.id.pin_it || viewId == R.id.pin_it_btn_parent) {

			// Pin button: the same watch toggle as menu item 7, for the tapped row.
			int pos = (int) view.getTag();
			selPosition = pos;
			
			selectedFeed = feedsList.get(pos);
			feedID = selectedFeed.id;
			
			if(Utility.isServerVersionLatest(parentActivity))
			{
				if(! selectedFeed.isWatched)
					selectedWatchCategory = "U";
				else
					selectedWatchCategory = "N";
				
				sendWatchRequest();
			}
			else
				showWatchDialog();
			
		} else if(viewId == R.id.more_action)
		{
			// Options button. The tag map supplies the row position, the option label ids and the
			// links. Setting longClickId and preparing the feed context gives the options the same
			// state a long press would. An empty option list opens nothing.
			HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
			int pos = (Integer)map.get("pos");
			
			ArrayList<Integer> optionList = (ArrayList<Integer>)map.get("optionList");
			
			linkList = (List<String>) map.get("feedLink");
			longClickId = viewId;
			
			selectedFeed = adapter.getItemByPosition(pos);
			
			prepareFeedContext();
			
			if(! optionList.isEmpty())
			{
				int options[] = new int[optionList.size()];
				for(int index = 0; index < optionList.size(); index++)
					options[index] = (int) optionList.get(index);
				
				optionsDialog = UiUtility.showMuteDialog(options, parentActivity, new OptionItemClickListener());
				
				if(UiUtility.isActivityAlive(parentActivity))
					optionsDialog.show();
			}
		} else if(viewId == R.id.milestone_status_layout)
		{
			int pos = (int) view.getTag();
			Intent i = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			i.putExtra("id", feedsList.get(pos).ideaCampId);
			parentActivity.makeActivityPerfromed();
			startActivity(i);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast,0);
		}
		else if(view.getId()==R.id.submit_btn)
		{
			// RSVP submit: opt1 sends yes and opt3 sends no, each closing the dialog first. With
			// neither checked, the user is asked to choose.
			if(rsvpDialog != null)
			{
				Feed feed = (Feed)view.getTag();
				RadioGroup rsvpRadioGroup = rsvpDialog.findViewById(R.id.rsvp_radio);
				if(rsvpRadioGroup.getCheckedRadioButtonId() == R.id.opt1) // Yes is clicked
				{ 
					rsvpDialog.dismiss();
					sendRsvp(feed,0);
					
				}else if(rsvpRadioGroup.getCheckedRadioButtonId() == R.id.opt3) // No is clicked
				{ 
					rsvpDialog.dismiss();
					sendRsvp(feed,1);
				}
				else{
					MAToast.makeText(_instance.get().getContext(), getString(R.string.str_select_RSVP), Toast.LENGTH_SHORT);
				}
			}
		}else if(viewId == R.id.feed_delete_icon){
			// Shows the delete confirmation. Its yes button comes back to onClick as
			// signout_yes_btn_id.
			if (view.getTag() != null && view.getTag() instanceof Feed) 
			{
				deleteDialog = Utility.showDeleteFeedDialog((Feed)(view.getTag()), parentActivity, _instance.get());
			}
			
		}else if(viewId == R.id.feed_retry_layout){
			// The retry strip resends the failed feed through its composer.
			if (view.getTag() != null && view.getTag() instanceof Feed) 
			{
				retryFeedRequest((Feed)(view.getTag()));
			}
			
		}else if(viewId == R.id.signout_yes_btn_id){
			
			// A Feed tag means a draft from the project's primary list, which is only removed
			// locally. Without one, the confirmed delete goes to the server through sendFeedDeleteRequest.
			if (view.getTag() != null && view.getTag() instanceof Feed) //Project draft message
			{
				tag = (Feed)view.getTag();
				parentActivity.project.primaryTeamfeeds.remove(tag);
				deleteDialog.cancel();
				deleteDraftFeed();
				feedRecyclerView.requestFocus();
			}
			else
			{
				if(deleteDialog != null)
					deleteDialog.dismiss();
				sendFeedDeleteRequest();
			}
		}
		else {
			// Unmatched views, such as header actions, are handled by the activity.
			parentActivity.onClick(view);
		}
		Log.d("BaseProjectWallFeedsListFragment", "onClick() - end");
	}
	
	// The task id is the last path segment of feedAdditionalInfoUrl, cut at the last ? when there
	// is one, so .../tasks/77?x=1 gives 77. A null URL opens the task screen with an empty id.
	void openTaskDetails(Feed feed){
		String url = feed.feedAdditionalInfoUrl;
		String taskId = "";
		if (url!=null) {
			if(url.contains("?"))
				taskId = url.substring(url.lastIndexOf('/')+1, url.lastIndexOf('?'));
			else
				taskId = feed.feedAdditionalInfoUrl.substring(feed.feedAdditionalInfoUrl.lastIndexOf('/')+1, feed.feedAdditionalInfoUrl.length());
		}
				
		Intent i = new Intent(parentActivity, AdvancedTaskDetails.class);
		i.putExtra("task_id", taskId+"");
		i.putExtra("FROM_LINK", true);
		parentActivity.makeActivityPerfromed();
		startActivity(i);
		isFromOnActivityResult = true;
	}
	
	
	protected void handleOlderFeedsClick() {
		Log.d("BaseProjectWallFeedsListFragment", "old feeds request");
			if (feedsList != null) {
				int count = 0;
				if (!feedsList.isEmpty())
					count=feedsList.size();
				if (count < MAX_FEEDS_LIST_SIZE) {
					sendOldFeedsRequest();
				} else {

					String url = "https://" + Engage.domain + "." + Engage.url;
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					parentActivity.makeActivityPerfromed();
					startActivity(intent);
				}
			}
	}
	
	// Shows the processing dialog tagged 3, which cacheModified dismisses on any result. The feed
	// is flagged as updating in FeedsCache, so openFeedDetails will not open it until the flag is
	// cleared.
	void sendFeedDeleteRequest() {
		selPosition = -1;
		ProgressDialogHandler.show(this.parentActivity, getString(R.string.processing_str),
				true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(
				String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendDeleteFeedRequest(selectedFeed, parentActivity.projectId, parentActivity);
	}
	
	// Draft deletes are local only: the subclass reloads its list and the list is rebuilt.
	protected void deleteDraftFeed(){
		setFeedListForChild();
		buildFeedsList(false);
	}
	
	// Hook for subclasses; the base class does nothing here.
	protected void handleMarkAsReadRequest() {
	}

	// Subclasses report whether an older-page request is in progress.
	protected abstract boolean isOlderFeedsRequested();

	// cacheModified sets this to true after a failed page load and to false after a successful
	// one.
	protected abstract boolean setIsOlderFeedsRequested(boolean b);
	
	// Hook used by markFeedRead: returning true removes the row instead of redrawing it. The base
	// list keeps every row.
	public boolean markFeedAsRead(@NonNull String feedID, int position) {
		return false;
	}
	
	// Forwards push data as a what 2, -129 command, with the push type in arg2 (-1 if absent) and
	// the feed id text in obj. An empty or null map posts nothing.
	protected void update(@NonNull HashMap bundle) {
		if(bundle != null && bundle.size() > 0)
		{
			int pushType = -1;
			String feedID = null;
			
			if(bundle.get("pushType") != null)
				pushType = (Integer) bundle.get("pushType");
			if(bundle.get("feedId") != null)
				feedID = "" + bundle.get("feedId");
			
			android.os.Message msg = parentActivity.mHandler.obtainMessage(2, -129, pushType, feedID);
			parentActivity.mHandler.sendMessage(msg);
		}
	}
	
	// Turns a stale notice into a handler message. The listed types become what 1 with status 3
	// when the activity exists, and 343 does the same without that check. 403 becomes a what 2
	// redraw. 103 only resets AdvancedTaskDetails.isChanged, and other types are ignored.
	public void UIStale(int type) {
		Log.w("BaseProjectWallFeedsListFragment", "UIStale: " + type);
		Message msg;
		if (type == 200 || type == 203 || type == 8 || type == 202 || type == 201 || type == 209 || type == 221
				|| type == 68 || type == 473 || type == 514 || type == 60 || type == 216 || type == 44 || type == 9
				|| type == 129 || type == 331 || type == 332 || type == 323 || type == 135) {
			if (getParentActivity() == null)
				return;
			msg = parentActivity.mHandler.obtainMessage(1, type, 3);
		} else if (type == 103) {
			AdvancedTaskDetails.isChanged = false;
			return;
		} else if (type == 343) {
			msg = parentActivity.mHandler.obtainMessage(1, type, 3);
		} else if (type == 403) {
			msg = parentActivity.mHandler.obtainMessage(2, 403, 403);
		} else {
			return;
		}
		parentActivity.mHandler.sendMessage(msg);
	}
	
	// Asks for a redraw only once an adapter exists; any failure is printed.
	@Override
	public void gotColleagueDetails() {
		try {
			if(adapter != null) {
				android.os.Message msg = parentActivity.mHandler.obtainMessage(2, -132, -132);
				parentActivity.mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// The request id becomes arg1 and the flag becomes arg2 of a what 2 message, so handleUI
	// matches reqID against its command codes.
	@Override
	public void gotFeedsList(int flag, int reqID) {
		ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
		android.os.Message msg = parentActivity.mHandler.obtainMessage(2, reqID, flag);
		parentActivity.mHandler.sendMessage(msg);
	}
	
	protected void retryFeedRequest(@NonNull Feed feedMessage) {
		Log.i("BaseProjectWallFeedsListFragment","reTryFeedRequest() - feed message = " + feedMessage.feedMessage + "    tempFeedId = " + feedMessage.id);
		
		Intent i;
		/** CASE I = WALL MESSAGE **/
		if(feedMessage.feedType.equalsIgnoreCase("FAV"))		
		{
			i = new Intent(parentActivity, ShareScreen.class);
			i.putExtra("FILTER_STRING", getString(R.string.share_an_update));
			i.putExtra("feedId", feedMessage.id);
		}
		/** CASE II = WALL-TO-WALL MESSAGE **/
		else if(feedMessage.feedType.equalsIgnoreCase("WAL"))
		{
			i = new Intent(parentActivity, ShareScreen.class);
			i.putExtra("shareValue", 203);
			i.putExtra("feedId", feedMessage.id);
			i.putExtra("felixId", feedMessage.toUserId);
		}
		/** CASE III = DM MESSAGE **/
		else if(!feedMessage.feedType.equalsIgnoreCase("GRP"))
		{
			DirectMessage dmMessage = (DirectMessage) feedMessage;
			i = new Intent(parentActivity, ShareScreen.class);
			i.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
			i.putExtra("feedId", dmMessage.id);
			i.putExtra("isDirectMessage", true);
			i.putStringArrayListExtra("userIDList", dmMessage.toUserIDList);
		}
		/** CASE IV = GROUP MESSAGE **/
		else
		{
			// With an empty category and no cached project, nothing opens.
			if(feedMessage.category != null && feedMessage.category.equalsIgnoreCase(""))
			{
				MModel project = MATeamsCache.getProject(feedMessage.convId);
				if(project!=null)
				{
					Intent intent = new Intent(parentActivity, ShareScreen.class);
					intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
					intent.putExtra("feedId", feedMessage.id);
					intent.putExtra("projectId", project.id);
					parentActivity.makeActivityPerfromed();
					startActivity(intent);
				}
				
				return;
			}
			else if(feedMessage.category != null && feedMessage.category.equalsIgnoreCase("Q"))
			{
				// Questions are retried against their project when convId names a cached one;
				// otherwise no project id is added.
				i = new Intent(parentActivity, ShareScreen.class);
				i.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
				i.putExtra("feedId", feedMessage.id);
				
				if(feedMessage.convId != null && !feedMessage.convId.equalsIgnoreCase(""))
				{
					Log.i("BaseProjectWallFeedsListFragment", "reTryFeedRequest() - Inside group or projects");
	            	MModel project = MATeamsCache.getProject(feedMessage.convId);
	            	if(project != null)
	            	{
	            		Log.i("BaseProjectWallFeedsListFragment","reTryFeedRequest() - CATEGORY = QUESTIONS(projects/groups) === tag Value" + R.string.share_with_team + "    projectId = " + project.id);
	            		i.putExtra("projectId", project.id);
	            	}
				}
				else 
				{
					Log.i("BaseProjectWallFeedsListFragment","reTryFeedRequest() - CATEGORY = QUESTIONS(with followers) = tag Value" + R.string.to_all_my_followers);
				}
			}
			else if(feedMessage.category != null && feedMessage.category.equalsIgnoreCase("I"))
			{
				i = new Intent(parentActivity, ShareScreen.class);
				i.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
				i.putExtra("feedId", feedMessage.id);
			}
			else
				return;
		}
		
		parentActivity.makeActivityPerfromed();
		startActivity(i);
	}
	
	// Servers where isLatestServer returns 1 open the native idea screen; others show the feed in
	// the web view.
	void openIdeaDetails(Feed feed){
		if(Utility.isLatestServer(parentActivity) == 1){
			Intent i = new Intent(getParentActivity(), IdeaDetailView.class);
			i.putExtra("id", feed.id);
			parentActivity.makeActivityPerfromed();
			startActivity(i);
			isFromOnActivityResult = true;
		}else{
			if(feed != null)
				openFeedInWebView(feed);
		}
	}

	void openIdeaCampaign(Feed feed) {
		if(Utility.isLatestServer(parentActivity) == 1){
			String url = null;
			if (feed.detailsURL != null && feed.detailsURL.length() > 0 && feed.detailsURL.contains("https://"))
			{
				url = feed.detailsURL;
			} else {
				url = "https://" + feed.detailsURL;
			}
			Intent i = new Intent(getParentActivity(), IdeaCampaignDetailActivity.class);
			i.putExtra("id", url.substring(url.lastIndexOf("/") + 1, url.length()));
			parentActivity.makeActivityPerfromed();
			startActivity(i);
			isFromOnActivityResult = true;
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast,0);
		}else{
			if(feed != null)
				openFeedInWebView(feed);
		}
	}
	
	// Called from handleOlderFeedsClick and onLoadMore.
	protected abstract void sendOldFeedsRequest();
	
	// Hook for subclasses; the base class does nothing here.
	protected void forceRefresh() {

	}
	
	// Entry point for a finished transaction. It always dismisses the tag-3 progress dialog and
	// returns type 10 untouched. For responses not yet handled it posts the codes handleUI reads.
	// It ends by posting -135 so that the options menu is redrawn.
	@NonNull
	public MResponse cacheModified(@NonNull MTransaction mTransaction_)
	{
		Log.d("BaseProjectWallFeedsListFragment", "cacheModified() - BEGIN ");
		
		ProgressDialogHandler.dismiss(parentActivity, "3");
		MResponse response = mTransaction_.mResponse;
		HashMap map = response.response;
		int requestType = mTransaction_.requestType;
		
		getParentActivity();
		
		if(requestType == 10){return response;}

		Log.w("BaseProjectWallFeedsListFragment", "cacheModified() - BEGIN " + response.isHandled);
		
		if (!response.isHandled) {
			Message msg;
			// Error code 1003 clears errorString, so the messages below carry no text to toast.
			if(response.isError)
			{
				errorString = response.errorString;
				String errCode = response.code;
				if (errCode != null && errCode.trim().length() > 0 && errCode.equalsIgnoreCase("1003")
						&& response.errorString != null)
				{
					errorString = null;
				}
					
				// With a CO key present, only HANDLE_INVALID_SESSION acts, by finishing the
				// activity; the per-type error messages are skipped for any CO value.
				if(map.containsKey("CO"))
				{
					if(map.get("CO").toString().equals("HANDLE_INVALID_SESSION")
							&& getParentActivity() != null && getParentActivity().project != null)
					{
						getParentActivity().isActivityPerformed = true;
						getParentActivity().finish();
						return response;
					}
				}
				else
				{
					Message errorMsg = null;
					switch (requestType) {
						case 6:
						case 88:
						case 342:
							errorMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
							break;
						case 7:
							// A failed type 7 is marked handled and only clears the updating flag;
							// no message is posted.
							response.isHandled = true;
							FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
							break;
						case 44:
							break;
						case 63: {
							// A failed read request: the Hashtable that markFeedRead attached
							// yields the position and feed. The feed is flagged unseen again, and
							// both are sent to handleUI so the unread tab can restore them.
							HashMap<String, Object> data = new HashMap<>();
							Object extraInfo = mTransaction_.extraInfo;
							if(extraInfo != null)
							{
								Hashtable hashtable = (Hashtable) extraInfo;
								int pos = (Integer) hashtable.get("pos");
								Feed feed = (Feed) hashtable.get("feed");
								feed.isUnseen = true;
								data.put("pos", pos);
								data.put("feed", feed);
							}
							errorMsg = parentActivity.mHandler.obtainMessage(2, requestType, 4, data);
							break;
						}
						case 84:
						case 400:
						case 401:
						case 402:
						case 498:
						case 590:
						case 591:
						case 701:
							// A failed page load allows another older-feeds request and resets the
							// what's-new and refresh flags before the error reaches handleUI.
							Log.d("BaseProjectWallFeedsListFragment", "cacheModified () Error case Request type === " + requestType);
						    setIsOlderFeedsRequested(true);
							Cache.isWhatsNewRequestSent = false;
							Cache.refreshFeedsRequestNotSent = true;
							errorMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, errorString);
							break;
						case 107:
						case 124:
							errorMsg = parentActivity.mHandler.obtainMessage(-1, 0, 0, errorString);
							break;
						case 129:
							// Type 129 is the vote queued by sendVoteRequest. A failure rebuilds
							// the list straight away.
							buildFeedsList(true);
							break;
						case 130: {
							// Type 130 is the RSVP queued by sendRsvp, which puts the feed id at
							// requestParam[3]. The list is rebuilt only when the feed was posted
							// by someone other than the current user.
							Feed feed = FeedsCache.getInstance().getFeed(mTransaction_.requestParam[3]);
							if (!Engage.felixId.equalsIgnoreCase(feed.fromUserId))
								buildFeedsList(true);
							break;
						}
						case 343:
							errorMsg = parentActivity.mHandler.obtainMessage(1, requestType, 4, map.get("error"));
							break;
						case 367: {
							// Toasts the error, or the feed-unavailable text when there is none. A
							// FEED_FLAGGED status also posts a 367 success message, so handleUI
							// rebuilds the list.
							ProgressDialogHandler.dismiss(parentActivity, "3");
							if(errorString == null || errorString.length() <= 0)
							{
								errorString = getString(R.string.feed_details_unavailable);
							}
							
							Message toastMsg = parentActivity.mHandler.obtainMessage(-1, 1, 1, errorString);
							parentActivity.mHandler.sendMessage(toastMsg);
							if(mTransaction_.mResponse.response.get("status") != null && mTransaction_.mResponse.response.get("status").equals("FEED_FLAGGED"))
								errorMsg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
							break;
						}
						default:
							break;
					}
					if (errorMsg != null)
						parentActivity.mHandler.sendMessage(errorMsg);
				}
				
				// Every unhandled error also asks handleUI to dismiss the login progress dialogs.
				msg = parentActivity.mHandler.obtainMessage(2, -134, 3);
				parentActivity.mHandler.sendMessage(msg);
			}
			else
			{
				// Success path: each type is forwarded with status 3 for handleUI.
				switch (requestType) {
				case 400:
				case 401:
				case 402:
				case 498:
				case 701:
				case 590:
				case 591: {
					// A successful page load clears the older-feeds flag, and the response map
					// goes to handleUI for the footer check.
					setIsOlderFeedsRequested(false);
					response.isHandled = true;
					ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, map);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				case 107: {
					// Opens the task details for selectedFeed once request 107 succeeds.
					if (getParentActivity() != null && selectedFeed != null) {
						Intent intent = new Intent(getParentActivity(), AdvancedTaskDetails.class);
						intent.putExtra("feed_id", selectedFeed.id);
						String url = selectedFeed.feedAdditionalInfoUrl;
						// The task id is the text between the last '/' and the first '?', or the
						// end when there is no '?': ".../tasks/77?src=feed" gives "77".
						intent.putExtra("task_id", "" + url.substring(url.lastIndexOf("/") + 1,
								url.indexOf("?") != -1 ? url.indexOf("?") : url.length()));
						startActivity(intent);
					}
					break;
				}
				case 7: {
					response.isHandled = true;
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				// Hide results and type 99 carry the whole response map, whose success and message
				// keys handleUI reads.
				case 88:
				case 99: {
					response.isHandled = true;
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, mTransaction_.mResponse.response);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				case 6:
				case 342: {
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, errorString);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				case 343: {
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				case 367: {
					// Marks the activity result 101 and passes the text found under data, success,
					// message; with no data map it passes an empty string.
					ProgressDialogHandler.dismiss(parentActivity, "3");
					parentActivity.setResult(101);
					String statusInfo = "";
					HashMap data = (HashMap) map.get("data");
					if (data != null && data.containsKey("success")) {
						StringBuilder str = new StringBuilder("");
						statusInfo = str.append(((HashMap<?, ?>) data.get("success")).get("message")).toString();
					}
					msg = parentActivity.mHandler.obtainMessage(1, requestType, 3, statusInfo);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				case 63:
				case 84: {
					// Read and unread results become what 2 commands, so handleUI updates the
					// project's unread list.
					msg = parentActivity.mHandler.obtainMessage(2, requestType, 3);
					parentActivity.mHandler.sendMessage(msg);
					break;
				}
				default:
					break;
				}
			}
		}

		if(parentActivity != null && parentActivity.mHandler != null){
			// Sent after any result that was not returned early, so the options menu reflects the
			// new state.
			Message refreshMessage = parentActivity.mHandler.obtainMessage(2, -135, 2);
			parentActivity.mHandler.sendMessage(refreshMessage);
		}
		
		Log.d("BaseProjectWallFeedsListFragment", "cacheModified() - end");
		return response;

	}
	
	// Only real feeds, with id above 0, set the menu title and feedID; the feed's isUpdating field
	// is also cleared.
	private void prepareFeedContext() {
		if(Integer.parseInt(selectedFeed.id) > 0)
		{
			menuTitle = selectedFeed.name;
			feedID = selectedFeed.id;
			selectedFeed.isUpdating = false;
		}
	}
	
	// Confirmation for the server delete: OK calls sendFeedDeleteRequest, and No or a tap outside
	// just closes the dialog.
	void handleDeleteFeed(){
		
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle)
	      .setTitle(R.string.str_delete)
	      .setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
	      .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(@NonNull final DialogInterface dialog, int id) {
	        	  dialog.dismiss();
	        	  sendFeedDeleteRequest();
	          }
	      })
	      .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(@NonNull final DialogInterface dialogInterface, int which) {
	              dialogInterface.dismiss();
	          }
	      })
	      .setCancelable(true);
    	final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
    	UiUtility.showThemeAlertDialog(dialog, requireContext(), getString(R.string.str_delete));
	}
	
	// Request code 13 comes from detail screens. Result 100 closes the activity with RESULT_OK.
	// With a remembered row and an adapter, result 7 leaves the row as it is and any other result
	// redraws it. Without a remembered row, the whole list is rebuilt.
	@Override
	public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
		Log.w("BaseProjectWallFeedsListFragment", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode);
		isFromOnActivityResult = true;
		switch (requestCode) {
		case 13:{
			if(resultCode == 100) 
			{
				parentActivity.setResult(Activity.RESULT_OK);
				parentActivity.finish();
			}
			else if(selPosition != -1 && adapter != null)
			{
				if(resultCode == 7) {
					isFromOnActivityResult = false;
				} else {
					notifyPosition(selPosition);
				}
				
				selPosition = -1;
			}
			else
			{
				buildFeedsList(false);
			}
			break;
		}
		default:{
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
		}
	}
	
	
	// The first call creates the adapter over feedsList and attaches it. Later calls redraw only
	// row selPosition when one is set, then clear it. Otherwise they give the adapter the current
	// list, show the footer only for a non-empty list, and redraw everything. Nothing happens once
	// _instance is cleared.
	protected void buildFeedsList(boolean isAlmostEmptyRequired) {
		Log.d("BaseProjectWallFeedsListFragment", "buildFeedsList() - begin");
		if(_instance != null && _instance.get() != null) 
		{
			if(adapter == null)
			{
				adapter = new FeedsListRecyclerAdapter(parentActivity, parentActivity, feedsList, parentActivity.mHandler,_instance.get(),_instance.get(),_instance.get(),feedRecyclerView,_instance.get());
				
				UiUtility.setRecyclerDecoration(feedRecyclerView,R.id.empty_data_layout,parentActivity, null);
				
				adapter.setIsSearchView(false);
				feedRecyclerView.setAdapter(adapter);
				adapter.setChartValueSelectedListener(_instance.get());
			} 
			else
			{
				// A single remembered row wins over a full refresh, so a result for one feed
				// redraws just that row.
				if(selPosition != -1)
				{
					adapter.notifyItemChanged(selPosition);
					Log.d("FeedsList", "buildFeedsList() - "+ "selPosition " + selPosition);
					selPosition = -1;
				}
				else
				{
					adapter.setFeedList(feedsList);
					
					if(feedsList.size() != 0)
					{
						adapter.setFooter(true);
					}
					else
					{
						adapter.setFooter(false);
					}

					adapter.setIsSearchView(false);
	                adapter.setIsLoading(false);
					adapter.notifyDataSetChanged();
				}
				Log.d("FeedsList", "buildFeedsList() - refreshing adapter");
			}
			
			feedRecyclerView.setVisibility(View.VISIBLE);
			feedRecyclerView.requestFocus();
		}
		Log.d("BaseProjectWallFeedsListFragment", "buildFeedsList() - end");
	}
	
	// Category picker used on older servers. The first entry of bookmark_category_types is
	// dropped, and Unwatch is appended for watched feeds. The current category is preselected
	// through getBookmarkedCategoryIndex.
	private void showWatchDialog()
	{
		selectedWatchCategory = selectedFeed.watchedSubCategory;
		
		String title = getString(R.string.str_watch);
		List<String> array = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
		array.remove(0);
		
		if(selectedFeed.isWatched)
		{
			array.add(getString(R.string.str_unwatch));
			title = getString(R.string.unwatch);
		}
		
		final String categories[] = array.toArray(new String[0]);
		int selectedCategoryIndex = Utility.getBookmarkedCategoryIndex(selectedWatchCategory);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
                
        BookmarkCategoryAdapter categoryAdapter = new BookmarkCategoryAdapter(parentActivity, R.layout.bookmark_category_item_layout, categories, selectedCategoryIndex);
        ListView listView = new ListView(parentActivity);
        listView.setAdapter(categoryAdapter);
        listView.setClickable(true);
        listView.setItemsCanFocus(false);
        listView.setSelection(selectedCategoryIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks are matched by their label text against the string resources and become I,
				// U, F, R or N. Each pick sends the request and closes the dialog.
				String category = categories[position];
				if(category.equalsIgnoreCase(getString(R.string.str_important)))
				{
					selectedWatchCategory = "I";
				}
				else if(category.equalsIgnoreCase(getString(R.string.str_urgent)))
				{
					selectedWatchCategory = "U";
				}
				else if(category.equalsIgnoreCase(getString(R.string.str_follow_up)))
				{
					selectedWatchCategory = "F";
				}
				else if(category.equalsIgnoreCase(getString(R.string.str_remember)))
				{
					selectedWatchCategory = "R";
				}
				else if(category.equalsIgnoreCase(getString(R.string.str_unwatch)))
				{
					selectedWatchCategory = "N";
				}
				
				sendWatchRequest();
				bookmarkDialog.dismiss();
			}
		});
        listView.setDivider(null);
        listView.setPadding(0, Utility.convertPixelsToDP(10, parentActivity), 0, 0);
                
        builder.setView(listView);
        bookmarkDialog = builder.create();
        bookmarkDialog.setTitle(title);
        UiUtility.showThemeAlertDialog(bookmarkDialog, requireContext(), title);
	}
	
	// Does nothing when the choice equals the current category, compared ignoring case. The feed
	// and caches change first, then the row is redrawn, and only after that is the request sent.
	void sendWatchRequest() {
		if(selectedWatchCategory != null && ! selectedWatchCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory))
		{
			String watchedInOldCategory = selectedFeed.watchedSubCategory;
			// The old category sent to the server is N when the feed had none, so moving from no
			// category to U sends N then U.
			String oldCategory = (watchedInOldCategory == null || watchedInOldCategory.length() == 0) ? "N" : selectedFeed.watchedSubCategory;
			
			// The variable is reused as a flag: Y when the new category watches, N when it
			// unwatches.
			watchedInOldCategory = selectedWatchCategory.equalsIgnoreCase("N") ? "N" : "Y";
			if(watchedInOldCategory.equalsIgnoreCase("Y")) 
			{
				FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
				
				selectedFeed.isWatched = true;
				selectedFeed.watchedSubCategory = selectedWatchCategory;
				// The cached watch lists change only when watched feeds have been loaded. The
				// project's pinned list gains the feed only when it already holds entries.
				if(Cache.watchedFeedRequestResponse)
				{
					ArrayList<Feed> tempList = FeedsCache.filterWatchedFeedsList.get(selectedFeed.watchedSubCategory);
					if(tempList == null)
						tempList = new ArrayList<>();
					
					FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, tempList, 0);
					FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
					if (!getParentActivity().project.pinnedTeamFeeds.isEmpty())
						getParentActivity().project.pinnedTeamFeeds.add(0, selectedFeed);

				}
				// Watching an unseen feed also marks it read.
				if(selectedFeed.isUnseen) {
					markFeedRead(selPosition);
				}
			}
			else 
			{
				if(Cache.watchedFeedRequestResponse)
				{
					FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
					getParentActivity().project.pinnedTeamFeeds.remove(selectedFeed);
				}
				
				selectedFeed.isWatched = false;
				selectedFeed.watchedSubCategory = null;
			}
			
			notifyPosition(selPosition);
			selPosition = -1;
			
			RequestUtility.sendRequestForWatchUnwatchFeed(oldCategory, selectedWatchCategory, selectedFeed, parentActivity);
		}
	
	}
	
	// Feeds flagged as updating in FeedsCache, such as one being deleted or hidden, do not open.
	// Otherwise the details open with request code 13, after the markFeedAsRead hook.
	private void openFeedDetails(@NonNull final Feed feed, boolean focusComments)
	{
		feedID = feed.feedId;
		if(!FeedsCache.getInstance().isUpdating(feedID))
		{
			Intent feedDetailsIntent = new Intent(parentActivity, FeedDetailsView.class);
			feedDetailsIntent.putExtra("feedId", feedID);
			feedDetailsIntent.putExtra("focusComments", focusComments);
			FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
			markFeedAsRead(feed.id,-1);
			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(feedDetailsIntent, 13);
		}
	}

	// Uses the list's own instance of an equal feed, so the request works on the object the
	// adapter draws. A feed not found in feedsList sends nothing, and offline only toasts.
	private void sendLikeRequest(@NonNull final Feed feed, @NonNull String likeType) {
		Log.d("OLD FEED", feed.id);

		if (Utility.isNetworkAvailable(parentActivity)) {
			if (feedsList.contains(feed)) {
				final Feed newFeed = feedsList.get(feedsList.indexOf(feed));
				Log.d("NEW FEED FROM LIST", newFeed.id);

				RequestUtility.sendLikeFeedRequest(newFeed, parentActivity, likeType);
				notifyPosition(selPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error),
					Toast.LENGTH_LONG);
		}
	}

	// Undo counterpart of sendLikeRequest, with the same list lookup and offline toast.
	private void sendUndoLikeRequest(@NonNull final Feed feed, @NonNull String likeType) {
		Log.d("OLD FEED", feed.id);

		if(Utility.isNetworkAvailable(parentActivity)) {
			if (feedsList.contains(feed)) {
				final Feed newFeed = feedsList.get(feedsList.indexOf(feed));
				Log.d("NEW FEED FROM LIST", newFeed.id);

				RequestUtility.sendUndoLikeFeedRequest(newFeed, parentActivity, likeType);
				notifyPosition(selPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error),
					Toast.LENGTH_LONG);
		}
	}
	
	// Full redraw, skipped when no adapter exists yet.
	public void notifiyList() {
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	// Position -1 redraws the whole list; any other value redraws that one row. Nothing happens
	// without an adapter.
	protected void notifyPosition(int position) {
		if(adapter != null)
		{
			if(position != -1)
				adapter.notifyItemChanged(position);
			else
				adapter.notifyDataSetChanged();
		}
	}
	
	// Fills parentActivity from the hosting activity when it is not set yet.
	@NonNull
	public ProjectWallScreen getParentActivity() {
		if(parentActivity == null)
			parentActivity = (ProjectWallScreen) getActivity();
		
		return parentActivity;
	}
	
	// Looks for data, then FEED_LIST, in the response map. A missing entry gives null, which
	// setFooterString treats as an empty page.
	protected void setFooterText(@NonNull HashMap<String, Object> data) {
		ArrayList feedsList = null;
		try {
			data = (HashMap<String, Object>) data.get("data");
			if(data != null)
				feedsList = (ArrayList)  data.get("FEED_LIST");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
		setFooterString(feedsList);
	}
	
	// Replaces the contents in place, so the adapter keeps the same list object; a null list
	// leaves the contents unchanged.
	protected void setFeedsList(@NonNull ArrayList<Feed> list) {
		if(feedsList == null)
			feedsList = new ArrayList<>();
		
		if(list != null)
		{
			feedsList.clear();
			feedsList.addAll(list);
		}
	}
	
	// A null or empty page posts -131, which makes handleUI toast "no more feeds" and drop the
	// footer.
	public void setFooterString(@NonNull ArrayList data) {
		if(data == null || data.size() == 0)
		{
			android.os.Message msg = parentActivity.mHandler.obtainMessage(2, -131, -131);
			parentActivity.mHandler.sendMessage(msg);
		}
	}
	
	// With several links the user picks one from a dialog; with a single link it opens directly.
	void showLinksDialog() {
		if(linkList != null)
		{
			if(linkList.size() > 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(getString(R.string.select_str));
				builder.setItems(linkList.toArray(new CharSequence[linkList.size()]), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLinkAtIndex(which);
					}
				});
				AlertDialog dialog = builder.create();
				UiUtility.showThemeAlertDialog(dialog, requireContext(), getString(R.string.select_str));
			}
			else {
				openLinkAtIndex(0);
			}
		}
	}
	
	// The confirmation is sent as a what -1 message only when the copy reports success.
	private void copyFeedLink() {
		boolean status = Utility.copytext(selectedFeed.mLink, parentActivity);
		if(status) {
			android.os.Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0,
					getString(R.string.copy_to_clipboard));
			parentActivity.mHandler.sendMessage(msg);
		}
		
	}
	
	// intCategory 15, 8, 11 and 9 open the page-style details. Other feeds open
	// NewReaderPostDetailActivity with the comment settings and count.
	private void showPostComment(Feed feed)
	{
		selectedFeed = feed;
		if (feed.intCategory == 15
				|| feed.intCategory == 8
				|| feed.intCategory == 11
				|| feed.intCategory == 9) {
			openFeedDetailsPage();
		} else {

			Intent callIntent = new Intent(getParentActivity(), NewReaderPostDetailActivity.class);
			callIntent.putExtra("feedId", feed.id);
			callIntent.putExtra("title", feed.name);
			callIntent.putExtra("canComment", feed.areCommentsEnabled);
			callIntent.putExtra("isPostRefreshed", true);
			callIntent.putExtra("projectId", feed.convId);
			callIntent.putExtra("commentCount", feed.commentCount);

			// When the activity is hosted inside ProjectDetailsView, the performed mark goes to
			// that parent instead.
			if (getParentActivity().getParent() != null)
				((ProjectDetailsView) getParentActivity().getParent()).markActivityAsPerformed();
			else
				getParentActivity().isActivityPerformed = true;

			startActivity(callIntent);
		}
	}
	
	// Opens the chosen link from linkList in LinkShare.
	void openLinkAtIndex(int index) {
		Intent callIntent = new Intent(parentActivity, LinkShare.class);
		callIntent.putExtra("link", linkList.get(index));
		parentActivity.makeActivityPerfromed();
		startActivity(callIntent);
	}
	
	// Subclasses copy their tab's feeds into feedsList; callers then run buildFeedsList to show
	// them.
	protected abstract void setFeedListForChild();
	
	// Every launch from this fragment passes through here. An ACTION_VIEW intent whose
	// Browser.EXTRA_APPLICATION_ID is this app's package is first offered to LinkifyWithMangoApps.
	// The normal launch happens only when that does not handle it.
	@Override
	public void startActivity(@NonNull Intent intent) {
		boolean isHandled = false;
		
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
                    // Intercept the intent and launch it inside the app
                    String referrer = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
                    String appPackageName = parentActivity.getApplicationContext().getPackageName();
                    if (TextUtils.equals(appPackageName, referrer)) {
                        LinkifyWithMangoApps linkifier = new LinkifyWithMangoApps(parentActivity, intent);
                        isHandled = linkifier.handleLinkifyText();
                        if (isHandled) {
                            parentActivity.makeActivityPerfromed();
                        }
                    }
                }
		if (!isHandled) {
			super.startActivity(intent);
		}
	}
	
	// The counts go in a fixed order: like, superlike, haha, yay, wow, sad. selPosition is set to
	// the feed's row, so the code 13 result redraws that row.
	private void openReactionList(Feed feed,String feedID,@NonNull String reactionType) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent likeMembersListIntent = new Intent(parentActivity, ListMemberReactionListView.class);
		likeMembersListIntent.putExtra("feedId", feedID);
		likeMembersListIntent.putExtra("type", reactionType);
		likeMembersListIntent.putExtra("from", 1);
		ArrayList<String> al = new ArrayList<>();
		al.add(String.valueOf(feed.likeCount));
		al.add(String.valueOf(feed.superlikeCount));
		al.add(String.valueOf(feed.hahaCount));
		al.add(String.valueOf(feed.yayCount));
		al.add(String.valueOf(feed.wowCount));
		al.add(String.valueOf(feed.sadCount));
		likeMembersListIntent.putStringArrayListExtra("reactionCount",al);
		likeMembersListIntent.putExtra("inital_reaction_type",reactionType);
		parentActivity.makeActivityPerfromed();
		selPosition = adapter.getPositionByID(feed.id);
		parentActivity.startActivityForResult(likeMembersListIntent, 13);

	}
	// The tag map holds the feed and a type of do or undo; any other type only closes the popup.
	private void handleLikeReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		if(reactionPopup != null)
			reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"Like");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"Like");
		}
	}

	// Same flow as handleLikeReaction for the SuperLike reaction; the popup is dismissed without a
	// null check here.
	private void handleSuperLikeReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"SuperLike");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"SuperLike");
		}
	}

	private void handleHahaReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"Haha");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"Haha");
		}
	}

	private void handleYayReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"Yay");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"Yay");
		}

	}

	private void handleWowReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"Wow");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"Wow");
		}
	}

	private void handleSadReaction(View v){
		HashMap<?,?> hashMap = (HashMap<?,?>) v.getTag();
		Feed feed = (Feed)hashMap.get("feed");
		String type = (String) hashMap.get("type");
		reactionPopup.dismiss();
		if(type.equalsIgnoreCase("do")){
			sendLikeRequest(feed,"Sad");
		}
		else if(type.equalsIgnoreCase("undo")){
			sendUndoLikeRequest(feed,"Sad");
		}
	}
	
	// Builds the content-page intent for selectedFeed, using the same URL and id rules as the
	// view-post button. With no selection it returns.
	void openFeedDetailsPage() {
		if(selectedFeed == null)
			return;
		
		Intent intent = null;
			if (selectedFeed.intCategory != -1 && selectedFeed.intCategory == 15) {
				intent = new Intent(parentActivity, PageDetailActivity.class);
			} else {
				intent = new Intent(parentActivity, NewReaderPostDetailActivity.class);
			}

			String url = (selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://")) ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
			if (selectedFeed.detailsURL == null)
				url = selectedFeed.mLink;
			intent.putExtra("url", url);
			intent.putExtra("feed_id", selectedFeed.id);
			intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1, url.length()));
			intent.putExtra("projectID", selectedFeed.convId);
			intent.putExtra("post_type", selectedFeed.category);
			intent.putExtra("headertitle", (selectedFeed.companyNewsHeader != null ? selectedFeed.companyNewsHeader : ""));
			intent.putExtra("showHeaderBar", true);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}
	
	private void openFeedInWebView(@NonNull Feed feed) {
		Intent intent = new Intent(parentActivity, BaseWebView.class);
		String url = feed.detailsURL == null ? "" : feed.detailsURL;
		url = (!url.startsWith("https://")) ? "https://" + url : url;
		intent.putExtra("url", url);
		intent.putExtra("feed_id", feed.id);
		intent.putExtra("headertitle", (feed.companyNewsHeader != null ? feed.companyNewsHeader : ""));
		intent.putExtra("showHeaderBar", true);
		parentActivity.makeActivityPerfromed();
		startActivity(intent);
		isFromOnActivityResult = true;
		parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}
	
	// Runs the same way as sendFeedDeleteRequest; the 88 result in handleUI clears the updating flag again.
	void hideFeed()
	{
		selPosition = -1;
		ProgressDialogHandler.show(this.parentActivity, getString(R.string.processing_str),
				true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(
				String.valueOf(selectedFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(selectedFeed, parentActivity);
	}
	
	// Sends only when the answer differs from the feed's current value, so a feed already at Y
	// with Yes picked sends nothing. The POST is queued as type 130, with the previous status kept
	// in cacheData. The new value is then set locally and the row redrawn.
	private void sendRsvp(Feed feed,int i) { // 0=yes, otherwise no
		String rsvpStatus = "Y";
		if(i != 0){
			rsvpStatus = "N";
		}
		String rsvpMsg = ((EditText)rsvpDialog.findViewById(R.id.ed_comment)).getText().toString();
		if(!rsvpStatus.equalsIgnoreCase(feed.feedEventRSVPValue)){
			String reqParams[] = {"" + Engage.felixId,rsvpStatus,rsvpMsg,feed.id};
			HashMap<String, String> cacheData = new HashMap<>();
			cacheData.put("feed_event_status", feed.feedEventRSVPValue);
			String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feed.feedEventID + "/rsvp.json";
			Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(),
					130, reqParams, Cache.responseHandler,parentActivity, cacheData, 1);
			
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			feed.feedEventRSVPValue = Utility.decodeUnicode(rsvpStatus);
			notifyPosition(selPosition);
		}
		
	}
	
	// Hook for subclasses, called from pull-to-refresh and click_to_reload; the base class does
	// nothing.
	protected void refreshFeeds(boolean forceRefresh)
	{
		
	}
	
	// Joins the ids with commas, so [11, 12] gives "11,12". A null or empty list sends an empty id
	// string without feed_size.
	public void sendMarkAsReadFeedsRequest(ArrayList<String> list, String fromTab) {
		StringBuilder feedIds = new StringBuilder();
		Hashtable<String, Object> hashtable = new Hashtable<>();
		Integer from = 1;
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			for (int index = 0; index < size; index++) {
				feedIds.append(list.get(index));
				feedIds.append(",");
			}
			// drop the trailing separator
			if (feedIds.length() != 0)
				feedIds = new StringBuilder(feedIds.substring(0, feedIds.length() - 1));
			else
				feedIds = new StringBuilder();
			hashtable.put("feed_size", list.size());
		}
		hashtable.put("from", from);
		hashtable.put("fromTab", fromTab);
		hashtable.put("fromFilter", from);
		hashtable.put("isDirectMessage", Boolean.FALSE);
		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, feedIds.toString(), hashtable);
	}
	
	// Applies the vote locally before the server answers. A comment from the current user goes to
	// the top, commentCount rises, yourVote is set, and each option index in the list gains one
	// count. The POST is then queued as type 129.
	protected void sendVoteRequest(@NonNull String optionId, @NonNull String pollOption, @NonNull Feed feed) {
		if(feed == null)
			return;
		
		String reqParam[] = { pollOption, "" + optionId, Engage.sessionId, feed.id };
		Comment comment = new Comment("", pollOption, Engage.myName, "Android",
				"" + "", Engage.felixId);
		if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
			comment.senderImgURL = Engage.myUser.imageUrl;
		}
		comment.senderImgURL = Utility.convertToHDImage(comment.senderImgURL);
		
		comment.optionID = optionId;
		comment.createdAt = comment.updatedAt;
		
		feed.comments.insertElementAt(comment, 0);
		feed.commentCount++;
		feed.yourVote = optionId;
		
		// The option id may hold several comma-separated indexes: "2,5" adds one to the counts for
		// options 2 and 5.
		Vector<String> voteIndexes = Utility.decodeString(optionId, ",");
		int position = 0;
		for(int index = 0; index < voteIndexes.size(); index++)
		{
			position = Integer.parseInt(voteIndexes.get(index) + "");
			feed.pollOptionsValuesMap.put(position, feed.pollOptionsValuesMap.get(position) + 1);
		}
		
		String url = Constants.JSON_GET_URL + "feeds/" + feed.id + "/comment.json";
		Transaction transaction = new Transaction(1, "POST", url,
				Utility.getCookie(), 129, reqParam,
				Cache.responseHandler, parentActivity, comment, 1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
		
		notifyPosition(selPosition);
		selPosition = -1;
	}
	
	// Refreshes only when online and scrolled to the top; otherwise the spinner stops at once.
	@Override
	public void onRefresh() {
		if(Utility.isNetworkAvailable(getParentActivity().getApplicationContext()) && feedRecyclerView.getScrollY() == 0) {
			refreshFeeds(true);
		}else{
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
	
	// Announces a removed row and shifts the rows after it. The item must already be gone from the
	// adapter's data for RecyclerView to stay consistent.
	public void removeAtNotify(int position) {
		adapter.notifyItemRemoved(position);
		adapter.notifyItemRangeChanged(position, feedsList.size());
	}

	// Push types 1 to 5, 13 and 14 post a -129 refresh through update and update the activity's
	// notification list. Type 8 from the current user posts -167. Other types are ignored.
	@Override
	public void gotPush(@NonNull HashMap pushMessage) {
		android.os.Message msg;
		Log.w("BaseProjectWallFeedsListFragment", "gotPush - begin -" + pushMessage);
		
		if (pushMessage != null && pushMessage.size() > 0 && pushMessage.containsKey("pushType")) {
			// Any push that has a type resets the auto-login counter.
			Engage.autoLoginCounter = 0;
			int pushType = ((Integer) pushMessage.get("pushType"));
			switch (pushType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5: {
					update(pushMessage);
					parentActivity.updateNotificationList(pushType);
					break;
				}
				case 8: {
					
					if (pushMessage.get("from") != null
							&& ("" + pushMessage.get("from")).equals(Engage.felixId)) {
						msg = parentActivity.mHandler.obtainMessage(2, -167, -167);
						parentActivity.mHandler.sendMessage(msg);
					}
					break;
				}
				case 13:
				case 14: {
					update(pushMessage);
					parentActivity.updateNotificationList(pushType);
					break;
				}
				default:
					break;
			}
		}
		Log.d("BaseProjectWallFeedsListFragment", "gotPush - end -");
	}
	
	@Override
	public void onLowMemory() {
		Log.d("BaseProjectWallFeedsListFragment", "onLowMemory : BEGIN");
		Utility.handleLowMemory();
		super.onLowMemory();
		Log.d("BaseProjectWallFeedsListFragment", "onLowMemory : END");
	}
	
	// Clears the IM listener and the feed-count listener, and stops the swipe spinner; onResume
	// sets the IM listener again.
	@Override
	public void onPause() {
		super.onPause();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.setGotIMListener(null);
		}
		parentActivity.unRegisterFeedCountListener();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}
	}
	
	// Recreates the weak self-reference if it was cleared, then registers with the running
	// PushService.
	@Override
	public void onStart() {
		Log.d("BaseProjectWallFeedsListFragment", "onStart() - begin");
		if (_instance == null || _instance.get() == null) {
			_instance = new WeakReference<>(this);
		}
		super.onStart();
		if (PushService.isRunning) {
			PushService pushService = PushService.getPushService();
			if (pushService != null) {
				pushService.registerPushNotifier(_instance.get());
				pushService.registerGotColleagueDataNotifier(_instance.get());
				pushService.setGotIMListener(parentActivity);
			}
		}
		// The forceLoadFeeds flag is used once: it is cleared before the list is reloaded and
		// rebuilt.
		if (Cache.forceLoadFeeds) {
			Cache.forceLoadFeeds = false;
			setFeedListForChild();
			buildFeedsList(false);
		}
		Log.d("BaseProjectWallFeedsListFragment", "onStart() - end");
	}
	
	// Unregisters the push and colleague listeners that onStart set.
	@Override
	public void onStop() {
		super.onStop();
		Log.d("BaseProjectWallFeedsListFragment", "onStop() - begin");
		PushService pushService = PushService.getPushService();
		if (null != pushService) {
			pushService.unRegisterPushNotifier(_instance.get());
			pushService.unRegisterGotColleagueDataNotifier(_instance.get());
		}
		
		// Clears the cache listener set in onCreateView and onServiceStartCompleted.
		Cache.feedsListner = null;
		
		if(reactionPopup != null && reactionPopup.isShowing())
			reactionPopup.dismiss();
	}

	// Rebuilds the list from the current feedsList.
	protected void updateUI() {
		buildFeedsList(false);
	}

	// Rebuilds the view fields as onCreateView does, and also wires the send and attachment
	// buttons to this fragment. feedsList is replaced with a new empty list.
	public void onServiceStartCompleted() {
		if(_instance == null || _instance.get() == null)
			_instance = new WeakReference<>(this);
		parentActivity = (ProjectWallScreen) getActivity();
		LayoutInflater li = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainLayout = (LinearLayout) li.inflate(R.layout.feeds_list_layout, null, false);
		feedsList = new ArrayList<>();

		mSwipeRefreshLayout = (SwipeRefreshLayout) mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getParentActivity());

		feedRecyclerView = (SwipeMenuRecyclerView) mainLayout.findViewById(R.id.direct_msg_recycler);

		UiUtility.setRecyclerDecoration(feedRecyclerView,R.id.empty_data_layout,getParentActivity(),mSwipeRefreshLayout);
		
		mainLayout.findViewById(R.id.send_btn).setOnClickListener(_instance.get());
		mainLayout.findViewById(R.id.attachment_btn).setOnClickListener(_instance.get());
		
		Cache.feedsListner = _instance.get();
		
		// An ACTION_VIEW launch treats the intent's data string as a feed id: FeedDetailsView
		// opens, and this activity finishes.
		Intent intent = parentActivity.getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			String dataString = intent.getDataString();
			Intent intent_ = new Intent(parentActivity, FeedDetailsView.class);
			intent_.putExtra("feedId", dataString);
			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(intent_, 123);
			parentActivity.finish();
		}
		PushService pushService = PushService.getPushService();
		if (null != pushService) {
			pushService.registerPushNotifier(_instance.get());
		}
		
		// When online, the empty label is hidden and the large progress is shown in place of the
		// refresh layout.
		if (Utility.isNetworkAvailable(parentActivity)) {
			mainLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
	}
	
	// Sends the read request with from 9 and the position and feed attached; these entries are
	// what the 63 error path in cacheModified reads back. The feed is then marked seen locally.
	private void markFeedRead(final int pos)
	{
		Hashtable<String, Object> hashtable = new Hashtable<>();
		hashtable.put("from", 9);
		hashtable.put("isDirectMessage", false);
		hashtable.put("pos", pos);
		hashtable.put("feed", selectedFeed);
		
		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, hashtable);
		selectedFeed.isUnseen = false;
        // A true result from the subclass hook removes the row; otherwise only the row is redrawn.
        if(markFeedAsRead(selectedFeed.id, pos)){
        	removeAtNotify(pos);
        } else {
            notifyPosition(pos);
        }
		// Records the feed under its id in FeedsCache.unreadFeedsList.
		FeedsCache.unreadFeedsList.put(selectedFeed.id, (selectedFeed == null ? "" : selectedFeed));
	}

	@Override
	public void onResume() {
		Log.d("BaseProjectWallFeedsListFragment", "onResume() - begin");
		super.onResume();
		// parentActivity is refreshed from the hosting activity in case it changed.
		parentActivity = getParentActivity();
		// The IM listener cleared in onPause is set again.
		if (PushService.isRunning && PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(parentActivity);
		boolean isRunning = PushService.isRunning;
		Log.d("BaseProjectWallFeedsListFragment", "onResume() - end");
	}

	// The adapter's load-more goes through the same older-page request as the older-feeds row.
	@Override
	public void onLoadMore() {
		sendOldFeedsRequest();
	}

	// Handles picks from the options dialog opened by more_action. Each option view's tag is the
	// string resource id of its label, so picks are matched by resource id. Every match closes
	// optionsDialog before acting on selectedFeed.
	class OptionItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int item = (Integer) view.getTag();
			if (item == R.string.str_join || item == R.string.str_answer_like
					|| item == R.string.str_comment_like) {
				optionsDialog.dismiss();
				openDetailsView();
			} else if (item == R.string.str_view_link) {
				optionsDialog.dismiss();
				showLinksDialog();
			} else if (item == R.string.str_delete) {
				optionsDialog.dismiss();
				handleDeleteFeed();
			} else if (item == R.string.str_add_a_task) {
				optionsDialog.dismiss();
				addFeedAsTask();
			} else if (item == R.string.view_wiki || item == R.string.view_post
					|| item == R.string.view_blog || item == R.string.view_page) {
				optionsDialog.dismiss();
				openFeedDetailsPage();
			} else if (item == R.string.view_task) {
				optionsDialog.dismiss();
				openTaskDetails(selectedFeed);
			} else if (item == R.string.view_idea) {
				optionsDialog.dismiss();
				openIdeaDetails(selectedFeed);
			} else if (item == R.string.view_idea_camp) {
				optionsDialog.dismiss();
				openIdeaCampaign(selectedFeed);
			} else if (item == R.string.str_flag_this_feed) {
				optionsDialog.dismiss();
				UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
			} else if (item == R.string.str_hide_feed) {
				optionsDialog.dismiss();
				hideFeed();
			}
		}
		
	}

	// Guest users only get a not-authorized toast. Others open the task editor prefilled with the
	// feed text and id, and with the project id when convId is set.
	void addFeedAsTask(){
		if (Engage.isGuestUser) {
			MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
			intent.putExtra("feed_to_task",true);
			intent.putExtra("feed_title",selectedFeed.feedMessage);
			intent.putExtra("feed_id",selectedFeed.id);
			if(selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0)
				intent.putExtra("createTaskForProjectID", selectedFeed.convId);
			parentActivity.makeActivityPerfromed();
			startActivity(intent);
		}
	}
	
	// Opens the details for feedID as set by prepareFeedContext, and only when selectedFeed's
	// feedId is above 0.
	protected void openDetailsView() {
		if(Integer.parseInt(selectedFeed.feedId) > 0){
			Intent feedDetailsIntent =
					new Intent(parentActivity, FeedDetailsView.class);
			feedDetailsIntent.putExtra("feedId", feedID);
			parentActivity.makeActivityPerfromed();
			parentActivity.startActivityForResult(feedDetailsIntent, 13);
		}
	}

	// Remembers the tapped slice, then opens its poll comments with the option id and percentage.
	@Override
	public void onValueSelected(@NonNull Entry e, @NonNull Highlight h) {
		selectedPieEntry = (PieEntry) e;

		Intent callIntent = new Intent(getParentActivity(), PollCommentsList.class);
		callIntent.putExtra("feedId", selectedPieEntry.feedId);
		callIntent.putExtra("optionId", "" + selectedPieEntry.getID());
		callIntent.putExtra("percentage", "" + selectedPieEntry.getValue());
		parentActivity.makeActivityPerfromed();
		startActivityForResult(callIntent, 13);
	}
	
	// Reopens the comments for the slice last selected; nothing happens when no slice has been
	// selected yet.
	@Override
	public void onNothingSelected() {
		Log.d("BaseFeedListFragment", "onNothingSelected");
		
		if(selectedPieEntry != null) {
			Intent callIntent = new Intent(getParentActivity(), PollCommentsList.class);
			callIntent.putExtra("feedId", selectedPieEntry.feedId);
			callIntent.putExtra("optionId", "" + selectedPieEntry.getID());
			callIntent.putExtra("percentage", "" + selectedPieEntry.getValue());
			parentActivity.makeActivityPerfromed();
			startActivityForResult(callIntent, 13);
		}
	}
	
	// Slice last chosen on a poll chart; onNothingSelected reuses it.
	PieEntry selectedPieEntry = null;

	// Picker labels, including "Super\nLike" with its line break and "HaHa", choose the handler.
	// The emoticon's action map becomes the tag the handler reads.
	@Override
	public void onSelectReaction(@NonNull String reaction ,@NonNull ReactionView.Emoticon emoticon){
		View view = new View(parentActivity);
		switch (reaction){
			case "Like" :
				view.setTag(emoticon.getActionMap());
				handleLikeReaction(view);
				break;
			case "Super\nLike" :
				view.setTag(emoticon.getActionMap());
				handleSuperLikeReaction(view);
				break;
			case "HaHa" :
				view.setTag(emoticon.getActionMap());
				handleHahaReaction(view);
				break;
			case "Yay" :
				view.setTag(emoticon.getActionMap());
				handleYayReaction(view);
				break;
			case "Wow" :
				view.setTag(emoticon.getActionMap());
				handleWowReaction(view);
				break;
			case "Sad" :
				view.setTag(emoticon.getActionMap());
				handleSadReaction(view);
				break;
			default:
				break;
		}

		reactionPopup.dismiss();

	}

	// Only views tagged with a Feed consume the long press. If the popup returned is already
	// showing, it is closed; otherwise it is shown anchored to the view.
	@Override
	public boolean onLongClick(View v) {
		if(v.getTag() != null && v.getTag() instanceof Feed) {
			reactionPopup = UiUtility.showAddaReactionDialog((Feed)v.getTag(),parentActivity,this);
			if(reactionPopup != null && reactionPopup.isShowing()) {
				reactionPopup.dismiss();
			}else {
				reactionPopup.showOnAnchor(v, 1, 3, false);
			}
			return true;
		}
		return false;
	}
}
