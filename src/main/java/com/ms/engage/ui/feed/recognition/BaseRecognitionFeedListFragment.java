/*
 * Abstract base for recognition feed list fragments. It shows feeds in a swipe-to-refresh recycler
 * backed by one lazily built adapter, and turns taps, long presses, context-menu picks and
 * option-dialog picks into feed actions such as reactions, votes, RSVP, watch, hide, delete, mark
 * read and opening detail screens. Most actions first record selectedFeed and selectedPosition,
 * then send a request and redraw only that row through notifyPosition. Server results arrive in
 * cacheModified and push events in gotPush; both post Messages to the host activity's handler
 * using the what/arg1/arg2 codes that handleUI switches on. Subclasses supply the data through
 * setFeedListByFilter, sendOldFeedsRequest, forceRefresh and markFeedAsRead, which are empty here.
 */
package com.ms.engage.ui.feed.recognition;

import com.ms.engage.ui.feed.greeting.DialogClickListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ms.engage.ui.ActivityResultHandler;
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
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.MenuDrawer;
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

public abstract class BaseRecognitionFeedListFragment extends Fragment implements IGotFeedsList,
		SwipeRefreshLayout.OnRefreshListener, IPushNotifier, IGotColleagueDetailsNotifier,
		View.OnClickListener, OnLoadMoreListener, OnChartValueSelectedListener,
		ReactionView.SelectedReactionListener, View.OnLongClickListener {

	/**
	 * Root view inflated in onCreateView. The empty-state label, reload button, big progress bar
	 * and empty data layout are all found through it, so it must exist before buildFeedsList or
	 * the -130/-131 handler cases run.
	 */
	protected LinearLayout mainLayout;
	/**
	 * Host activity. It is set in onAttach, reset in onCreateView and lazily restored by
	 * getRecognitionActivity. Its mHandler carries every result and UI message this fragment
	 * posts, and its isActivityPerformed flag is raised before each screen this fragment launches.
	 */
	protected RecognitionListView parentActivity;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Rows handed to the adapter. setFeedsList refills this list in place instead of replacing it,
	 * so the adapter can keep using the same instance between rebuilds.
	 */
	protected ArrayList<Feed> feedsList = new ArrayList<>();
	protected String feedID;
	protected SwipeMenuRecyclerView feedRecyclerView;
	/**
	 * Paging cap. Once 400 feeds are loaded, handleOlderFeedsRequest stops requesting pages, and a
	 * tap on the older-feeds footer opens the web site in a browser instead.
	 */
	protected static final int MAX_FEEDS_LIST_SIZE = 400;
	/**
	 * Guards against overlapping older-page requests. It is set when a page is requested and
	 * cleared when a listed request type completes, on resume and on a team change. It stays set
	 * after an error or an empty page, so scrolling stops loading more.
	 */
	protected boolean isOlderFeedsRequested;
	/**
	 * Set when the -131 message reports there are no more feeds. buildFeedsList then hides the
	 * load-more footer; refreshFeeds and teamChangeRefresh clear it.
	 */
	protected boolean isFooterRemoved;
	public ArrayList readFeedIDList;
	/**
	 * Weak self reference handed to the adapter, the push service and Cache.feedsListner.
	 * buildFeedsList and the -129 message case do nothing while it is null or cleared.
	 */
	public WeakReference<BaseRecognitionFeedListFragment> _instance;
	/**
	 * Set after a failed or empty page. It lets a footer tap retry even though
	 * isOlderFeedsRequested is still true, while automatic load-more stays blocked.
	 */
	private boolean hasFooterError;
	private String errorString;
	/**
	 * Id of the view that opened the current menu, set by a long press or the more-action button.
	 * onCreateContextMenu adds its feed items only when this is not -1 and a heading was captured.
	 */
	private long selectedViewId;
	private Feed selectedFeed;
	/**
	 * Adapter row of the feed being acted on, with -1 meaning none. Single-row refreshes use it,
	 * and buildFeedsList redraws only this row and then resets it to -1, so the next rebuild is a
	 * full one.
	 */
	private int selectedPosition = -1;
	/**
	 * Raised after a task, idea, campaign or web detail screen is started from this fragment.
	 */
	protected boolean isFromOnActivityResult = false;
	private String menuHeading;
	/**
	 * Links offered by "view link". They are filled either from the URL spans of a long-pressed
	 * row or from the more-action tag, and read by showLinkChooser and openSharedLink.
	 */
	private List<String> feedLinks = null;
	/**
	 * String form of Cache.selectedFilterTeam at the last team-driven refresh. Because it starts
	 * empty, the first differing team value triggers a refresh.
	 */
	public String lastRefresh = "";
	private Dialog rsvpDialog;
	private Dialog muteDialog;
	/**
	 * One-letter watch category chosen by the user: I, U, F or R for a watched feed, and N for
	 * unwatched. updateWatchStatus compares it with the feed's current sub-category.
	 */
	private String watchedCategory;
	private FeedsListRecyclerAdapter feedsAdapter;
	private AlertDialog categoryDialog;
	/**
	 * Reaction picker created on a long press. The reaction handlers dismiss it; only
	 * onLikeReaction checks it for null, because that handler is also reached from the like button
	 * without any popup.
	 */
	private RelativePopupWindow reactionPopup;
	AppCompatDialog voteDialog;

	/**
	 * The task id is the last path segment of the feed's additional-info URL, with any query
	 * string removed. For example ".../tasks/123?x=1" and ".../tasks/123" both give "123", and a
	 * null URL gives an empty id.
	 */
	private void openTaskFromLink(Feed feedObj) {
		String linkUrl ;
		String additionalInfoUrl = feedObj.feedAdditionalInfoUrl;
		if(additionalInfoUrl != null) {
			if (additionalInfoUrl.contains("?")) {
				int index = additionalInfoUrl.lastIndexOf('/') + 1;
				int endindex = additionalInfoUrl.lastIndexOf('?');
				linkUrl = additionalInfoUrl.substring(index, endindex);
			} else {
				int index = additionalInfoUrl.lastIndexOf('/') + 1;
				linkUrl = additionalInfoUrl.substring(index, additionalInfoUrl.length());
			}
		}else{
			linkUrl = "";
		}
		Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
		intent.putExtra("task_id", "" + linkUrl);
		intent.putExtra("FROM_LINK", true);
		parentActivity.isActivityPerformed = true;
		startActivity(intent);
		isFromOnActivityResult = true;
	}

	/**
	 * On the first call it builds the adapter, registers this fragment as its listeners and sets
	 * the empty-list label. On later calls it either redraws the single pending row or hands the
	 * whole list back to the adapter, then stops the loading state.
	 */
	protected void buildFeedsList(final boolean showBadge) {
		// There is no live self reference before onCreateView or after it has been cleared, so no
		// adapter can be wired yet.
		if (_instance == null || _instance.get() == null) {
			return;
		}
		if (feedsAdapter == null) {
			feedsAdapter = new FeedsListRecyclerAdapter(
					parentActivity,
					parentActivity,
					feedsList,
					parentActivity.mHandler,
					_instance.get(),
					_instance.get(), _instance.get(), feedRecyclerView, _instance.get());
			UiUtility.setRecyclerDecoration(feedRecyclerView, R.id.empty_data_layout, parentActivity, null);
			feedsAdapter.setIsSearchView(false);
			feedRecyclerView.setAdapter(feedsAdapter);
			feedsAdapter.setChartValueSelectedListener(_instance.get());
			feedRecyclerView.setCacheManager(feedsAdapter);
			TextView emptyListLabel = mainLayout
					.findViewById(R.id.empty_list_label);
			emptyListLabel.setText(String.format(getString(R.string.str_format_no_available), ConfigurationCache.RecognitionPluralName));
		} else {
			// A pending single-row change, such as a like or vote, takes priority over a full
			// refresh. Resetting selectedPosition makes the next call redraw everything.
			if (selectedPosition != -1) {
				feedsAdapter.notifyItemChanged(selectedPosition);
				Log.d("FeedsList", "buildFeedsList() - selPosition " + selectedPosition);
				selectedPosition = -1;
			} else {
				feedsAdapter.setFeedList(feedsList);
				// The load-more footer shows only when there is at least one feed and the server
				// has not yet said there are no more.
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
		feedRecyclerView.setVisibility(View.VISIBLE);
		feedRecyclerView.requestFocus();
	}

	/**
	 * Static so it can be passed as a dialog callback. An unseen feed is marked read first, so the
	 * unread bookkeeping runs while selectedFeed is still valid. The feed is then removed from the
	 * cache, the host's filter is reapplied and the list is rebuilt. Any exception is only
	 * printed, and the dialog is dismissed in every case.
	 */
	public static void onDeleteFeedConfirmed(@NonNull BaseRecognitionFeedListFragment fragment, DialogInterface dialog, int which) {
		try {
			if (fragment.selectedFeed.isUnseen) {
				fragment.markFeedAtPositionRead(fragment.selectedPosition);
			}
			FeedsCache.getInstance().deleteFeed(fragment.selectedFeed.feedId);
			if (fragment.getRecognitionActivity() != null) {
				fragment.setFeedListByFilter(fragment.parentActivity.selectedFilterPosition);
			}
			fragment.buildFeedsList(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}

	/**
	 * Clears the pending row so the later rebuild is a full one. It shows the progress dialog
	 * tagged "3", which cacheModified dismisses, and flags the feed as updating so openFeedDetails
	 * will not open it while the hide request is pending.
	 */
	static void hideFeed(BaseRecognitionFeedListFragment fragment) {
		fragment.selectedPosition = -1;
		ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId), true);
		RequestUtility.sendHideFeedReedRequest(fragment.selectedFeed, fragment.parentActivity);
	}

	/**
	 * Same sequence as hideFeed, but sends a delete request. The updating flag is cleared again in
	 * cacheModified on error or in handleUI for request type 88.
	 */
	static void sendFeedDeleteRequest(BaseRecognitionFeedListFragment fragment) {
		fragment.selectedPosition = -1;
		ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "3");
		FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(fragment.selectedFeed.feedId), true);
		RequestUtility.sendDeleteFeedRequest(fragment.selectedFeed, fragment.parentActivity);
	}

	/**
	 * A choice index of 0 maps to "Y"; every other index maps to "N". The request goes out only
	 * when the choice differs from the current RSVP value, ignoring case. The new value is then
	 * written to the feed and its row redrawn before any response arrives.
	 */
	private void sendRsvp(Feed feeds, int rsvpBtnString) {

		String selectedString;
		if (rsvpBtnString == 0)
			selectedString = "Y";
		else if (rsvpBtnString == 1)
			selectedString = "N";
		else
			selectedString = "N";

		EditText editText = rsvpDialog.findViewById(R.id.ed_comment);
		String comments = editText.getText().toString();
		// For example, if the current value is "Y" and the user picks the first option, the
		// strings match and nothing is sent or redrawn.
		if (!selectedString.equalsIgnoreCase(feeds.feedEventRSVPValue)) {
			String[] params = new String[]{Engage.felixId + "",
					selectedString,
					comments,
					feeds.id};
			HashMap<String, String> map = new HashMap<>();
			// The previous RSVP status travels with the transaction in this map alongside the new
			// parameters.
			map.put("feed_event_status", feeds.feedEventRSVPValue);

			String url = "https://" + Engage.domain + "." + Engage.url + "/api/events/" + feeds.feedEventID + "/rsvp.json";
			Transaction transaction = new Transaction(1,
					"POST", url, Utility.getCookie(),
					130, params,
					Cache.responseHandler, parentActivity, map,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			feeds.feedEventRSVPValue = Utility.decodeUnicode(selectedString);
			notifyPosition(selectedPosition);
		}
	}

	/**
	 * Handles a tap on the older-feeds footer. The page offset is the current feed count and the
	 * cursor is the updatedAt of the last feed, or "" when the list is empty. With 25 feeds it
	 * calls sendOldFeedsRequest(25, the updatedAt of item 24).
	 */
	protected void handleOlderFeedsClick() {

		int feedsPresentLength = 0;
		if (feedsList != null) {
			feedsPresentLength = (feedsList.size() > 0) ? feedsList.size() : feedsPresentLength;

			if (feedsPresentLength < MAX_FEEDS_LIST_SIZE) {
				// A tap may resend after a failed page even though a request is marked as
				// outstanding.
				if (!isOlderFeedsRequested || hasFooterError) {
					isOlderFeedsRequested = true;
					sendOldFeedsRequest(feedsPresentLength,
							((feedsPresentLength != 0) ? feedsList.get(feedsPresentLength - 1).updatedAt : ""));
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://" + Engage.domain + "."
								+ Engage.url));
				parentActivity.isActivityPerformed = true;
				startActivity(intent);
			}
		}
	}

	/**
	 * Dispatches by view id. Row views carry their Feed as the default tag and their row index
	 * under a tag keyed by their own id. The index becomes selectedPosition, so the matching
	 * result redraws just that row. Ids not matched here are passed to the host's onClick.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.exit_yes_btn_id) {
			// On confirmed exit with a presence other than Offline, it marks every cached
			// colleague offline, stores Offline as the last known presence, stops the push
			// listener and clears the pushed-id tables before exiting.
			SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(parentActivity);
			String presence = prefs.getString("self_presence", "Offline");
			if (!presence.equals("Offline")) {
				Cache.makeColleaguesOffline(MAColleaguesCache.allColleagues);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("self_presence", "Offline");
				Cache.getInstance().storeMyLastKnownPresence(editor, "Offline");
				editor.commit();
				if (Engage.myUser != null) {
					Engage.myUser.presence = 2;
					Engage.myUser.presenceStr = "Offline";
					PushService pushService = PushService.getPushService();
					if (pushService != null) pushService.stopPushListener();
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
		} else if ((view.getId() == R.id.activity_title_logo || view
			 .getId() == R.id.app_header_logo)) {
			    MenuDrawer mMenudrawer = parentActivity.mMenuDrawer;
			if ((mMenudrawer != null)) {
				mMenudrawer.toggleMenu();
			}
		} else if (view.getId() == R.id.comment_layout) {

			// Opens the feed details screen with the comment box focused, using request code 13,
			// after remembering the row so it can be redrawn when the screen returns.
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				if (view.getTag(R.id.comment_layout) != null) {
					selectedPosition = (Integer) view.getTag(R.id.comment_layout);
				}
				Intent intent = new Intent(parentActivity, FeedDetailsView.class);
				intent.putExtra("feedId", feed.id);
				intent.putExtra("forCommentEntry", true);
				parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(intent, 13);
			}

		} else if (view.getId() == R.id.like_layout) {

			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				int selectedIndex = -1;
				if (view.getTag(R.id.like_layout) != null) {
					selectedIndex = (Integer) view.getTag(R.id.like_layout);
				}
				selectedPosition = selectedIndex;
				// Category 6 opens details with comments focused. Category 3 sends an "ALL" like
				// and marks the feed liked locally. Other categories that are not 4 and not acked
				// toggle the Like reaction. The remaining feeds are marked read if unseen and
				// liked only if not already liked.
				if (feed.intCategory != -1 && feed.intCategory == 6) {
					openFeedDetails(feed, true);
				} else if (feed.intCategory != -1 && feed.intCategory == 3) {
					likeFeed(feed, "ALL");
					feed.isLiked = true;
					notifyPosition(selectedPosition);
				} else if (feed.intCategory != 4 && !feed.isAcked) {
					// A throwaway View carries a tag map of the same shape the reaction action
					// views use, so onLikeReaction handles both paths; "undo" is chosen when the
					// feed is already liked.
					View reactionView = new View(parentActivity);
					Feed model = (Feed) view.getTag();
					HashMap<String, Object> reactionTag = new HashMap<>();
					reactionTag.put("feed", model);
					reactionTag.put("type", feed.isLiked ? "undo" : "do");
					reactionView.setTag(reactionTag);
					onLikeReaction(reactionView);
				} else {
					if (feed.isUnseen) {
						this.selectedFeed = feed;
						markFeedAtPositionRead(selectedIndex);
					}
					if (!feed.isLiked) {
						likeFeed(feed, "ALL");
					}
				}
			}

		} else if (view.getId() == R.id.old_feeds_list_layout_id) {
			handleOlderFeedsClick();
		} else if (view.getId() == R.id.click_to_reload) {
			if (Utility.isNetworkAvailable(parentActivity)) {
				refreshFeeds(true);
			} else {
				MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		} else if (view.getId() == R.id.view_all) {
		} else if (view.getId() == R.id.edit_layout) {

			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				if (view.getTag(R.id.edit_layout) != null) {
					selectedPosition = (Integer) view.getTag(R.id.edit_layout);
				}
				Intent intent = new Intent(parentActivity, ShareScreen.class);
				intent.putExtra("shareValue", 217);
				intent.putExtra("feedId", feed.id);
				intent.putExtra("data", feed.feedMessage);
				parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(intent, 13);
			}

		} else if (view.getId() == R.id.add_to_calendar) {

			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				// Fills a calendar insert intent. A null start or end date falls back to the
				// current time, and a value that is not numeric makes Long.parseLong throw.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", feed.feedEventTitle);
				intent.putExtra("eventLocation", feed.feedEventLocation);
				intent.putExtra("description", feed.feedMessage);

				long beginTime;
				if (feed.feedEventStartDate != null) {
					beginTime = Long.parseLong(feed.feedEventStartDate);
				} else {
					beginTime = System.currentTimeMillis();
				}
				intent.putExtra("beginTime", beginTime);
				long endTime;
				if (feed.feedEventEndDate != null) {
					endTime = Long.parseLong(feed.feedEventEndDate);
				} else {
					endTime = System.currentTimeMillis();
				}
				intent.putExtra("endTime", endTime);
				parentActivity.isActivityPerformed = true;
				startActivity(intent);
			}
		} else if (view.getId() == R.id.rsvp_now) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				if (view.getTag(R.id.rsvp_now) != null) {
					selectedPosition = (Integer) view.getTag(R.id.rsvp_now);
				}
				// The RSVP dialog gets this fragment as its click listener, so its submit_btn and
				// rsvp_btn_cancel clicks come back to this method.
				rsvpDialog = UiUtility.showRSVPDialog(parentActivity, _instance.get(), feed);
				rsvpDialog.show();
			}

		} else if (view.getId() == R.id.rsvp_btn_cancel) {
			rsvpDialog.dismiss();
		} else if(view.getId() == R.id.view_post_btn ||
				view.getId() == R.id.badge_img ||
				view.getId() == R.id.postPreviewImage){
			if(view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				openFeedDetails(feed, false);
			}
		} else if (view.getId() == R.id.like_img) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				// The shared like caches are cleared before the member list opens, so that screen
				// starts empty instead of showing another feed's likers.
				Cache.likeList.clear();
				Cache.allLikeList.clear();
				Intent intent = new Intent(parentActivity,LikeMembersListView.class);
				intent.putExtra("feedId", feed.id);
				parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(intent, 4);
			}
		} else if (view.getId() == R.id.comment_count_layout) {
			if (view.getTag() != null && view.getTag() instanceof Feed) {
				Feed feed = (Feed) view.getTag();
				openFeedDetails(feed, true);
			}
		} else if (view.getId() == R.id.voteBtn) {
			if (Utility.isNetworkAvailable(parentActivity)) {
				// The vote button's tag map holds the feed, optionID and optionString. On a
				// single-vote poll that allows comments, a comment dialog opens and
				// SendVoteClickListener sends the vote. Every other case sends the vote at once
				// with an empty comment.
				if (view.getTag() != null && view.getTag() instanceof HashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
					Feed feed = (Feed) map.get("feed");
					int position = -1;
					if (view.getTag(R.id.voteBtn) != null) {
						position = (Integer) view.getTag(R.id.voteBtn);
						selectedPosition = position;
					}
					String id = (String) map.get("optionID");
					if (!feed.pollMultiplVoteAllowed) {
						String data = (String) map.get("optionString");

						if (feed.pollCommentAllowed) {
							voteDialog = new AppCompatDialog(parentActivity, R.style.AppCompatAlertDialogStyle);
							String title = getString(R.string.str_submit_vote_title);
							voteDialog.setContentView(R.layout.edit_task_title_dialog);
							voteDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
							voteDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
							voteDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
							voteDialog.setTitle(title);

							EditText editText = voteDialog.findViewById(R.id.edit_task_title);
							editText.setHint(getString(R.string.str_submit_vote_hint));
							TextView voteResponseTV = voteDialog.findViewById(R.id.description);
							voteResponseTV.setText(String.format(getString(R.string.str_vote_response_value), data));
							editText.setFocusable(true);
							voteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

							Button btnOk = voteDialog.findViewById(R.id.edit_title_btn_ok);
							btnOk.setText(R.string.str_submit);
							Button btnCancel = voteDialog.findViewById(R.id.edit_title_btn_cancel);

							btnOk.setOnClickListener(new SendVoteClickListener(this, editText, id, feed));

							btnCancel.setOnClickListener(new DismissDialogClickListener(this, editText));
							editText.setBackgroundTintList(ColorStateList.valueOf(MAThemeUtil.INSTANCE.getThemeColor(requireContext())));
							MAThemeUtil.INSTANCE.setEdittextCursorDrawable(editText);
							MAThemeUtil.INSTANCE.setDialogTitleColor(voteDialog, title);
							btnOk.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
							btnCancel.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(requireContext()));
							voteDialog.show();
							// Returns so the vote is not also sent here; the dialog's OK button
							// sends it.
							return;
						} else {
							id = "" + id;
						}
					}
					sendVoteRequest(id, "", feed);
				}
			}
		} else if (view.getId() == R.id.poll_result_item_layout) {
			if (view.getTag() != null && view.getTag() instanceof Intent) {
				Intent intent = (Intent) view.getTag();
				parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(intent, 13);
			}
		} else if (view.getId() == R.id.reaction_like_img || view.getId() == R.id.reaction_count_total) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "Like";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_superlike_img) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "SuperLike";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_haha_img) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "Haha";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_yay_img) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "Yay";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_wow_img) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "Wow";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_sad_img) {
			Feed feed = (Feed) view.getTag();
			String feedID = feed.id;
			String type = "Sad";
			openReactionList(feed, feedID, type);
		} else if (view.getId() == R.id.reaction_like_action) {
			onLikeReaction(view);
		} else if (view.getId() == R.id.reaction_superlike_action) {
			onSuperLikeReaction(view);
		} else if (view.getId() == R.id.reaction_haha_action) {
			onHahaReaction(view);
		} else if (view.getId() == R.id.reaction_yay_action) {
			onYayReaction(view);
		} else if (view.getId() == R.id.reaction_wow_action) {
			onWowReaction(view);
		} else if (view.getId() == R.id.reaction_sad_action) {
			onSadReaction(view);
		} else if (view.getId() == R.id.smContentView) {
			// The row body's tag is its index. Playing videos are released before navigation. A
			// positive feed id opens details. A negative id whose feedRequestResponse is 3 goes to
			// retryFeedRequest after the row is redrawn. An index outside the list posts a
			// "details unavailable" message instead.
			int position = (int) view.getTag();
			selectedPosition = position;
			int viewId = view.getId();
			if (viewId != -1) {
				releasePlayers();
				Feed feed;
				if (feedsList != null && position >= 0 && feedsList.size() != 0 && feedsList.size() > position && feedsList.get(position) != null) {
					feed = feedsList.get(position);
					if (Integer.parseInt(feed.id) > 0) {
						openFeedDetails(feed, false);
					} else if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
						notifyPosition(selectedPosition);
						selectedPosition = -1;
						retryFeedRequest(feed);
					}
				} else {
					Message msg = parentActivity.mHandler.obtainMessage(-1, 0, 0,
							getString(R.string.feed_details_unavailable));
					parentActivity.mHandler.sendMessage(msg);
				}
			}

		} else if (view.getId() == R.id.mark_as_read) {

			// Toggles the read state. An unseen feed goes through markFeedAtPositionRead. A read
			// feed is flagged unseen locally, an unread request is sent and the row is redrawn.
			int feedIndex = (int) view.getTag();
			selectedFeed = feedsList.get(feedIndex);
			feedID = selectedFeed.id;
			if (selectedFeed.isUnseen) {
				markFeedAtPositionRead(feedIndex);
				return;
			}

			selectedFeed.isUnseen = true;
			RequestUtility.sendMarkFeedAsUnreadRequest(parentActivity, parentActivity, feedID, null);
			notifyPosition(feedIndex);


		} else if (view.getId() == R.id.copy_link) {
			int pos = (int) view.getTag();
			selectedFeed = feedsList.get(pos);
			feedID = selectedFeed.id;
			copyFeedLink();
		} else if (view.getId() == R.id.pin_it ||
				view.getId() == R.id.pin_it_btn_parent) {
			int pos = (int) view.getTag();
			selectedPosition = pos;
			selectedFeed = feedsList.get(pos);
			feedID = selectedFeed.id;
			// Newer servers toggle directly between unwatched (N) and the U category; older ones
			// show the category chooser dialog.
			if (Utility.isServerVersionLatest(parentActivity)) {
				watchedCategory = selectedFeed.isWatched ? "N" : "U";
				updateWatchStatus();
			} else {
				showWatchDialog();
			}
		} else if (view.getId() == R.id.more_action){
			// The more-action tag holds the row position, the option list (string resource ids
			// used as item tags) and the feed's links. The feed is taken from the adapter by
			// position. The option dialog appears only when the list is not empty and the activity
			// is still alive.
			HashMap<String,Object> dataMap = (HashMap<String,Object>)view.getTag();
			int selectedPosition = (int) dataMap.get("pos");
			ArrayList<Integer> options = (ArrayList<Integer>)dataMap.get("optionList");
			feedLinks = (List<String>) dataMap.get("feedLink");
			selectedViewId = view.getId();
			selectedFeed = feedsAdapter.getItemByPosition(selectedPosition);
			captureFeedState();
			if(!options.isEmpty()) {
				int[] optionArr = new int[options.size()];
				// Copies the boxed option ids into the int array that showMuteDialog takes.
				for (int i = 0; i < options.size(); i++)
					optionArr[i] = options.get(i);
                muteDialog  = UiUtility.showMuteDialog(optionArr,parentActivity, new FeedItemClickListener());
                if (UiUtility.isActivityAlive(parentActivity)) {
					muteDialog.show();
				}
			}
		}else if(view.getId() == R.id.milestone_status_layout) {
			int pos = (int) view.getTag();
			Intent intent = new Intent(getRecognitionActivity(), IdeaCampaignDetailActivity.class);
			Feed mFeed = feedsList.get(pos);
			intent.putExtra("id", mFeed.ideaCampId);
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}else if(view.getId() == R.id.submit_btn){
			// Radio button opt1 sends choice 0 (Y) and opt3 sends choice 1 (N). Any other checked
			// button, or none, closes the dialog without sending.
			if(rsvpDialog != null) {
				rsvpDialog.dismiss();
				Feed feed = (Feed) view.getTag();
				RadioGroup rgb = rsvpDialog.findViewById(R.id.rsvp_radio);
				if(rgb.getCheckedRadioButtonId() == R.id.opt1)
					sendRsvp(feed, 0);
				else if(rgb.getCheckedRadioButtonId() == R.id.opt3)
					sendRsvp(feed, 1);
			}
		} else {
			parentActivity.onClick(view);
		}
	}

	/**
	 * Handles picks in the more-action dialog. Each item view's tag is the string resource id of
	 * its label, and each handled id dismisses the dialog before acting. Ids not listed here leave
	 * the dialog open.
	 */
	private class FeedItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int itemId = (int) view.getTag();
		 if (itemId == R.string.str_join || itemId == R.string.str_answer_like || itemId == R.string.str_comment_like) {
				muteDialog.dismiss();
				openDetailsView();
			} else if (itemId == R.string.str_view_link) {
				muteDialog.dismiss();
				showLinkChooser();
			} else if (itemId ==  R.string.str_delete) {
				muteDialog.dismiss();
				handleDeleteFeed();
			} else if (itemId ==  R.string.str_add_a_task) {
				muteDialog.dismiss();
				createTaskFromFeed();
			} else if (itemId ==  R.string.view_wiki ||
					itemId ==  R.string.view_post ||
					itemId ==  R.string.view_blog ||
					itemId ==  R.string.view_page) {
			  muteDialog.dismiss();
				openPostDetails();
			}else if (itemId ==  R.string.view_task) {
				muteDialog.dismiss();
				openTaskFromLink(selectedFeed);
			}else if (itemId ==  R.string.view_idea) {
				muteDialog.dismiss();
				openIdea(selectedFeed);
			} else if (itemId ==  R.string.view_idea_camp) {
				muteDialog.dismiss();
				openIdeaCampaign(selectedFeed);
			} else if (itemId ==  R.string.str_flag_this_feed) {
				muteDialog.dismiss();
				UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
			} else if (itemId ==  R.string.str_hide_feed) {
				muteDialog.dismiss();
				hideFeed(BaseRecognitionFeedListFragment.this);

			}
		}
	}

	/**
	 * Only feeds with a positive id are captured. It stores the menu heading and feedID, and moves
	 * the feed's isUpdating flag onto the host before clearing it on the feed. onCreateContextMenu
	 * then shows nothing while the host reports an update in progress.
	 */
	private void captureFeedState() {
		if (Integer.parseInt(selectedFeed.id) > 0) {
			menuHeading = selectedFeed.name;
			feedID = selectedFeed.id;
			parentActivity.isUpdating = selectedFeed.isUpdating;
			selectedFeed.isUpdating = false;
		}
	}

	/**
	 * Item ids match those added in onCreateContextMenu. Id 10 is shared by several "view" labels,
	 * so the title decides between idea, idea campaign and post details. Nothing runs unless the
	 * selected feed has a positive feedId.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (selectedFeed != null && Integer.parseInt(selectedFeed.feedId) > 0) {

			switch (item.getItemId()) {
				case 1: // Details View
					openDetailsView();
					break;

				case 2: // View Links
					showLinkChooser();
					break;
				case 4: // Delete
					handleDeleteFeed();
					break;
				case 5: // Add As Task
					createTaskFromFeed();
					break;
				case 6: // Get Link
					copyFeedLink();
					break;
				case 7:
					if (Utility.isServerVersionLatest(parentActivity)) {
						watchedCategory = selectedFeed.isWatched ? "N" : "U";
						updateWatchStatus();
					} else {
						showWatchDialog();
					}
					break;

				case 10:
					if (item.getTitle().equals(getString(R.string.view_idea))) {
						openIdea(selectedFeed);
					} else if (item.getTitle().equals(getString(R.string.view_idea_camp))) {
						openIdeaCampaign(selectedFeed);
					} else {
						openPostDetails();
					}
					break;
				case 11:
					openTaskFromLink(selectedFeed);
					break;

				case 12:
					String link = selectedFeed.feedAdditionalInfoUrl;
					if (link != null && link.length() != 0) {
						parentActivity.isActivityPerformed = true;
						Utility.launchRequestInBrowser(parentActivity, link);
					} else {
						MAToast.makeText(parentActivity.getApplicationContext(), getString(R.string.str_page_not_available), Toast.LENGTH_SHORT);
					}
					break;
				case 13:
					markFeedAtPositionRead(selectedPosition);
					break;
				case 14:
					UiUtility.handleFlagThisFeed(parentActivity, "3", selectedFeed.feedId, parentActivity, selectedFeed.convId);
					break;
				default:
					break;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Works on selectedFeed; feedIndex only picks the row to redraw, so callers must set
	 * selectedFeed first. It sends the read request, clears isUnseen, calls the subclass hook,
	 * redraws the row and records the feed in FeedsCache.unreadFeedsList. When the host's filter
	 * position is 0 it forces a refresh.
	 */
	private void markFeedAtPositionRead(int feedIndex) {
		Hashtable<String, Object> responseMap = new Hashtable<String, Object>();
		responseMap.put("from", 9);
		responseMap.put("isDirectMessage", false);
		responseMap.put("fromTab", "");
		RequestUtility.sendMarkFeedAsReadRequest(parentActivity, parentActivity, selectedFeed.id, responseMap);
		selectedFeed.isUnseen = false;
		markFeedAsRead(selectedFeed.id);
		notifyPosition(feedIndex);
		FeedsCache.unreadFeedsList.put(selectedFeed.id, selectedFeed != null ? selectedFeed : "");
		if (parentActivity.selectedFilterPosition == 0) {
			forceRefresh();
		}
	}

	/**
	 * Response callback for queued transactions, and it dismisses the "3" progress dialog on every
	 * call. For the listed request types it clears the paging guard and, unless another listener
	 * has handled the response, posts what 1 with the request type in arg1 and 3 for success or 4
	 * for failure in arg2. Types 7, 88, 99 and 367 return early on success and skip the final
	 * 2/-135 menu-invalidate message.
	 */
	public MResponse cacheModified(MTransaction aTransaction) {
		ProgressDialogHandler.dismiss(parentActivity, "3");
		MResponse responseRecieved = aTransaction.mResponse;
		HashMap<String, Object> dataMap = responseRecieved.response;

		int requestType = aTransaction.requestType;

		String errorMessage = "";
		if (parentActivity == null) {
			// The activity may be gone when a late response arrives, so it is looked up again and
			// null-checked before any message is posted.
			parentActivity = (RecognitionListView) getActivity();
		}
		switch (requestType) {
			case 6:
			case 7:
			case 44:
			case 84:
			case 88:
			case 99:
			case 342:
			case 367:
			case 479:
			case 480: {

				isOlderFeedsRequested = false;
				if (!responseRecieved.isHandled && (parentActivity != null) && (parentActivity.mHandler != null)) {
					Message msg;
					if (!responseRecieved.isError) {
						// A successful 480 first posts a completion message without payload and
						// then falls through to the general message below, so handleUI sees two
						// success messages for it.
						if (requestType == 480) {
							Message completedMsg = parentActivity.mHandler.obtainMessage(
									1, requestType, 3);
							parentActivity.mHandler.sendMessage(completedMsg);
						}

						// Types 6 and 342 also get two success messages: this one carries the last
						// error string, and the general one carries the response map.
						if (requestType == 6
								|| requestType == 342) {
							Message completedMsg = parentActivity.mHandler.obtainMessage(
									1, requestType, 3, errorString);
							parentActivity.mHandler.sendMessage(completedMsg);
						}

						if (requestType == 367) {
							ProgressDialogHandler.dismiss(parentActivity, "3");
							parentActivity.setResult(101);
							HashMap<String, Object> map = (HashMap<String, Object>) dataMap
									.get("data");
							// The toast text for 367 comes from data.success.message in the
							// response; when that is absent an empty string is posted and handleUI
							// shows no toast.
							if (map != null && map.containsKey("success")) {
								HashMap<String, Object> success = (HashMap<String, Object>) map
										.get("success");
								errorMessage = success.get("message") + "";
							}
							Message completedMsg = parentActivity.mHandler
									.obtainMessage(1, requestType, 3, errorMessage);
							parentActivity.mHandler.sendMessage(completedMsg);
							return responseRecieved;
						}

						// The raw response map is forwarded so handleUI can read its success and
						// message keys.
						if (requestType == 88 || requestType == 99) {
							responseRecieved.isHandled = true;
							Message completedMsg = parentActivity.mHandler.obtainMessage(
									1, requestType, 3, aTransaction.mResponse.response);
							parentActivity.mHandler.sendMessage(completedMsg);
							return responseRecieved;
						}

						responseRecieved.isHandled = true;
						Handler mHandler = parentActivity.mHandler;
						if (requestType == 7) {
							Message completedMsg = mHandler.obtainMessage(1, requestType, 3);
							parentActivity.mHandler.sendMessage(completedMsg);
							return responseRecieved;
						}
						msg = mHandler.obtainMessage(1, requestType, 3, dataMap);
					} else {
						// Error code 1003 clears the error text, so handleUI shows no toast for
						// it; any other error keeps the server's errorString.
						errorString = responseRecieved.errorString;
						String errorCode = responseRecieved.code;
						if (errorCode != null && errorCode.trim().length() > 0
								&& responseRecieved.code.equalsIgnoreCase("1003")) {
							if (responseRecieved.errorString != null) {
								errorString = null;
							}
						}
						errorCode = responseRecieved.code;
						if (errorCode != null && errorCode.trim().length() > 0
								&& responseRecieved.code.equalsIgnoreCase("1003")) {
							if (responseRecieved.errorString != null) {
								errorString = null;
							}
						}
						// Both flags are set so scrolling stops requesting pages while a footer
						// tap can still retry.
						isOlderFeedsRequested = true;
						hasFooterError = true;

						if (requestType == 479 || requestType == 480) {
							responseRecieved.isHandled = true;
						}
						if (requestType == 6 || requestType == 342) {
							Message errorMsg = parentActivity.mHandler.obtainMessage(
									1, requestType, 4, errorString);
							parentActivity.mHandler.sendMessage(errorMsg);
						}
						if (requestType == 367) {
							ProgressDialogHandler.dismiss(parentActivity, "3");
							if (errorString == null || errorString.length() <= 0) {
								errorString = getString(R.string.feed_details_unavailable);
							}
							Message errorMsg = parentActivity.mHandler
									.obtainMessage(-1, 1, 1, errorString);
							parentActivity.mHandler.sendMessage(errorMsg);
							// Feed is already flagged
							if (responseRecieved.response.get("status") != null
									&& responseRecieved.response.get("status").equals("FEED_FLAGGED")) {
								Message flaggedMsg = parentActivity.mHandler.obtainMessage(
										1, requestType, 3);
								parentActivity.mHandler.sendMessage(flaggedMsg);
							}
						}
						// The feed flagged as updating by hideFeed or sendFeedDeleteRequest is
						// released so it can be opened again.
						if (requestType == 7 || requestType == 88) {
							responseRecieved.isHandled = true;
							FeedsCache.getInstance().updateIsUpdatingFlag(
									String.valueOf(selectedFeed.feedId), false);
						}
						// Reset so the next refresh is allowed through refreshFeeds' guard.
						Cache.isWhatsNewRequestSent = false;
						Cache.refreshFeedsRequestNotSent = true;
						msg = parentActivity.mHandler.obtainMessage(1,
								requestType, 4, errorString);
					}
					parentActivity.mHandler.sendMessage(msg);
				}
			}
			break;
			default:
				break;
		}
		// Posted after every response not returned early; handleUI turns it into an options-menu
		// invalidation.
		if (parentActivity != null && parentActivity.mHandler != null) {
			Message msg = parentActivity.mHandler.obtainMessage(2, -135, 2);
			parentActivity.mHandler.sendMessage(msg);
		}

		return responseRecieved;
	}

	/**
	 * Method - Build and show the Dialog for Watch options
	 */
	private void showWatchDialog() {

		// Starts from the feed's current sub-category so the dialog pre-checks it. An "unwatch"
		// entry and title are added only when the feed is already watched.
		watchedCategory = selectedFeed.watchedSubCategory;
		String title = getString(R.string.str_watch);
		ArrayList<String> strList = new ArrayList<>(
				Arrays.asList(getResources().getStringArray(R.array.bookmark_category_types)));
		strList.remove(0); // Remove All Category
		if (selectedFeed.isWatched) {
			strList.add(getString(R.string.str_unwatch));
			title = getString(R.string.unwatch);
		}
		String[] strings = strList.toArray(new String[0]);
		int checkedPos = Utility.getBookmarkedCategoryIndex(watchedCategory);
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
		final BookmarkCategoryAdapter categoryAdapter = new BookmarkCategoryAdapter(
				parentActivity, R.layout.bookmark_category_item_layout,
				strings, checkedPos);
		ListView catListview = new ListView(parentActivity);
		catListview.setAdapter(categoryAdapter);
		catListview.setClickable(true);
		catListview.setItemsCanFocus(false);
		catListview.setSelection(checkedPos);
		catListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Labels are mapped back to their one-letter codes. A label that matches none
				// leaves watchedCategory as it was, and updateWatchStatus then sends nothing if it
				// equals the feed's category.
				String type = strings[position];

				Log.d("type:", type + " " + "catListview onItemClick");
				if (type.equalsIgnoreCase(getString(R.string.str_important)))
					watchedCategory = "I";
				else if (type.equalsIgnoreCase(getString(R.string.str_urgent)))
					watchedCategory = "U";
				else if (type.equalsIgnoreCase(getString(R.string.str_follow_up)))
					watchedCategory = "F";
				else if (type.equalsIgnoreCase(getString(R.string.str_remember)))
					watchedCategory = "R";
				else if (type.equalsIgnoreCase(getString(R.string.str_unwatch)))
					watchedCategory = "N";

				updateWatchStatus();
				categoryDialog.dismiss();
			}
		});
		catListview.setDivider(null);
		catListview.setPadding(0,Utility.convertPixelsToDP(10, parentActivity),0,0);
		builder.setView(catListview);
		categoryDialog = builder.create();
		categoryDialog.setTitle(title);
		UiUtility.showThemeAlertDialog(categoryDialog, requireContext(), title);
	}

	/**
	 * Method - Update the watch status
	 */
	private void updateWatchStatus() {
		// Does nothing when the category is null or equal to the current one, ignoring case. An
		// empty or missing old category is sent as "N". For example, an old value of null with a
		// new value of "U" sends the pair ("N", "U") and marks the feed watched.
		if (watchedCategory != null
				&& !watchedCategory.equalsIgnoreCase(selectedFeed.watchedSubCategory)) {
			String oldSubCategory = selectedFeed.watchedSubCategory;
			if (oldSubCategory == null || oldSubCategory.length() == 0)
				oldSubCategory = "N";

			String watched = (!watchedCategory.equalsIgnoreCase("N")) ?
					"Y" : "N";
			// Any code other than N means watched. The feed leaves its old category list, and only
			// after the watched lists have been loaded (Cache.watchedFeedRequestResponse) is it
			// put at the front of the new category list and the overall watched list.
			if (watched.equalsIgnoreCase("Y")) {
				FeedsCache.getInstance().removeFilteredWatchedFeed(selectedFeed);
				selectedFeed.isWatched = true;
				selectedFeed.watchedSubCategory = watchedCategory;
				if (Cache.watchedFeedRequestResponse) {
					ArrayList<Feed> currentList = FeedsCache.filterWatchedFeedsList.get(watchedCategory);
					if (currentList == null)
						currentList = new ArrayList<Feed>();
					FeedsCache.getInstance().addFilteredWatchedFeed(selectedFeed, currentList, 0);
					FeedsCache.getInstance().addWatchedFeed(selectedFeed, 0);
					if (selectedFeed.isUnseen) {
						markFeedAtPositionRead(selectedPosition);
					}
				}
			} else {
				if (Cache.watchedFeedRequestResponse)
					FeedsCache.getInstance().removeWatchedFeed(selectedFeed);
				selectedFeed.isWatched = false;
				selectedFeed.watchedSubCategory = null;
			}
			// The local state is updated and the row redrawn before the request is sent, and the
			// pending row is cleared afterwards.
			notifyPosition(selectedPosition);
			selectedPosition = -1;
			RequestUtility.sendRequestForWatchUnwatchFeed(oldSubCategory, watchedCategory, selectedFeed, parentActivity);
		}
	}

	private void releasePlayers() {
		// Releases every player the container reports as playing, so videos stop when the user
		// navigates away or the list is redrawn.
		for (ToroPlayer player : feedRecyclerView.filterBy(Container.Filter.PLAYING)) {
			player.release();
		}
	}

	private RecognitionListView getRecognitionActivity() {
		// Restores the host when it was lost. This can still return null while the fragment is
		// detached, so callers check the result.
		if(parentActivity == null){
			parentActivity = (RecognitionListView) getActivity();
		}
		return parentActivity;
	}

	private void openReactionList(Feed feeds, String feedID, String type) {
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent intent = new Intent(parentActivity, ListMemberReactionListView.class);
		intent.putExtra("feedId", feedID);
		// The six reaction counts are appended to the list returned by putTwoExtras in a fixed
		// order: Like, SuperLike, Haha, Yay, Wow, Sad. The row is located by feed id so it can be
		// redrawn when the screen returns.
		ArrayList<String> reactionCount = ActivityResultHandler.putTwoExtras(intent, "type", type, "from", 1);
		reactionCount.add(String.valueOf(feeds.likeCount));
		reactionCount.add(String.valueOf(feeds.superlikeCount));
		reactionCount.add(String.valueOf(feeds.hahaCount));
		reactionCount.add(String.valueOf(feeds.yayCount));
		reactionCount.add(String.valueOf(feeds.wowCount));
		reactionCount.add(String.valueOf(feeds.sadCount));
		intent.putExtra("reactionCount", reactionCount);
		intent.putExtra("inital_reaction_type", type);
		parentActivity.isActivityPerformed = true;
		selectedPosition = feedsAdapter.getPositionByID(feedID);
		parentActivity.startActivityForResult(intent, 13);
	}

	/**
	 * Consumes the messages posted by this class. A what value of 1 means a request result, with
	 * the type in arg1 and 3 or 4 in arg2; 2 means a UI event keyed by a negative or special arg1.
	 * Only paths that break reach handleUIinParent: an 84 success, -168, -132 without an adapter,
	 * and unknown what-2 codes. Other what values and unknown request types are dropped.
	 */
	public void handleUI(Message msg) {

		switch (msg.what) {
			case 1: {
				switch (msg.arg1) {
					case 479:
					case 480:
					case 84:
						// On failure the loaders stop. A String payload becomes a toast unless it
						// is blank; a null payload, as with error code 1003, skips the toast, and
						// for type 84 the list is rebuilt instead.
						if (msg.arg2 == 4) {
							if (getRecognitionActivity() != null
									&& parentActivity.headerBar != null) {
								parentActivity.headerBar.hideProgressLoaderInUI();
							}
							if (mSwipeRefreshLayout != null) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
							if (msg.obj instanceof String) {
								String strMessage = (String) msg.obj;
								if (strMessage.trim().length() > 0 && getRecognitionActivity() != null) {
									MAToast.makeText(parentActivity, strMessage, Toast.LENGTH_SHORT);
								}
								return;
							}
							if (msg.arg1 == 84) {
								buildFeedsList(true);
							}
							return;
						}
						if (msg.arg2 != 3) {
							return;
						}
						if (getRecognitionActivity() != null
								&& parentActivity.headerBar != null) {
							parentActivity.headerBar.hideProgressLoaderInUI();
						}
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						// For 479 the footer check uses the page's FEED_LIST when a payload is
						// present, otherwise the current list; an empty result leads to the
						// no-more-feeds path.
						if (msg.arg1 == 479) {
							buildFeedsList(false);
							if (msg.obj != null)
								setFooterText((HashMap<String, Object>) msg.obj);
							else
								setFooterString(feedsList);
							return;
						}
						if (msg.arg1 == 480) {
							buildFeedsList(false);
							setFooterString(feedsList);
							return;
						}
						if (getRecognitionActivity() == null) {
							return;
						}
						break;

					case 44:
						// On success the pending row is cleared so the whole list is redrawn; on
						// failure it is kept so only that row is redrawn.
						if (msg.arg2 != 4) {
							selectedPosition = -1;
						}
						buildFeedsList(false);
						return;

					case 7:
					case 367:
						if (msg.arg2 != 3) {
							return;
						}
						if (msg.obj != null
								&& !(("" + msg.obj).isEmpty())) {
							MAToast.makeText(parentActivity, "" + msg.obj, Toast.LENGTH_SHORT);
						}
						if (getRecognitionActivity() != null) {
							setFeedListByFilter(parentActivity.selectedFilterPosition);
						}
						buildFeedsList(false);
						return;

					case 88:
						// A successful hide response whose success value is true shows a dialog
						// with the server message. Confirming it removes the feed locally through
						// onDeleteFeedConfirmed.
						FeedsCache.getInstance().updateIsUpdatingFlag(String.valueOf(selectedFeed.feedId), false);
						if (msg.arg2 == 3 && msg.obj != null) {
							ProgressDialogHandler.dismiss(parentActivity, "3");
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							if (map.containsKey("success") && map.containsKey("message")
									&& (Boolean) map.get("success")) {
								DialogInterface.OnClickListener clickListener = (dialog, which) ->
										onDeleteFeedConfirmed(BaseRecognitionFeedListFragment.this, dialog, which);
								UiUtility.showHideFeedDialog(parentActivity, clickListener, (String) map.get("message"), selectedFeed.feedId, "3");
							}
						}
						return;

					case 99:
						// Only dismisses the progress dialog on a successful response with a
						// payload.
						if (msg.arg2 == 3 && msg.obj != null) {
							ProgressDialogHandler.dismiss(parentActivity, "3");
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							if (map.containsKey("success") && map.containsKey("message")) {
								((Boolean) map.get("success")).booleanValue();
							}
						}
						return;

					case 6:
					case 342:
						// The filter is reapplied before either outcome. Failure rebuilds the
						// list, and success shows any non-blank message.
						if (getRecognitionActivity() != null) {
							setFeedListByFilter(parentActivity.selectedFilterPosition);
						}
						if (msg.arg2 == 4) {
							buildFeedsList(true);
						} else if (msg.arg2 == 3) {
							if (msg.obj instanceof String) {
								String strMessage = (String) msg.obj;
								if (strMessage != null && strMessage.trim().length() > 0 && getRecognitionActivity() != null) {
									MAToast.makeText(parentActivity, strMessage, Toast.LENGTH_SHORT);
								}
							}
						}
						return;

					default:
						return;
				}
				break;
			}
			case 2:
				switch (msg.arg1) {
					case -168:
						// Stops the loaders, reapplies the host filter and rebuilds the list, then
						// falls through to the host's handler.
						if (getRecognitionActivity() == null || parentActivity.headerBar == null) {
							return;
						}
						parentActivity.headerBar.hideProgressLoaderInUI();
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						setFeedListByFilter(parentActivity.selectedFilterPosition);
						buildFeedsList(true);
						break;

					case -128:
						try {
							// Scrolls to the position in obj; any failure, such as a missing or
							// non-Integer payload, is ignored.
							feedRecyclerView.smoothScrollToPosition((Integer) msg.obj);
						} catch (Exception e) {
						}
						return;

					case -129:
						if (_instance == null || _instance.get() == null) {
							return;
						}
						// arg2 is the push type and obj the pushed feed id. Only type 3 re-sorts
						// that feed's comments before the filtered list is rebuilt.
						if (msg.arg2 == 3 && msg.obj != null) {
							String pushedFeedId = (String) msg.obj;
							Feed feed = FeedsCache.getInstance().getFeed(pushedFeedId);
							if (feed != null) {
								Cache.sortFeedComments(feed.comments);
							}
						}
						if (getRecognitionActivity() != null) {
							setFeedListByFilter(parentActivity.selectedFilterPosition);
						}
						buildFeedsList(false);
						return;

					case -130:
						// Shows the loading state. When the reload button is visible, the empty
						// layout is hidden and a non-empty list shows with the swipe spinner.
						// Otherwise a non-empty list is shown as is, and an empty one hides the
						// recycler. The big progress bar appears unless the empty-data layout is
						// already visible.
						if (mSwipeRefreshLayout != null && feedRecyclerView != null) {
							if (mainLayout != null && mainLayout.findViewById(R.id.click_to_reload) != null
									&& mainLayout.findViewById(R.id.click_to_reload).getVisibility() == View.VISIBLE) {
								mainLayout.findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
								if (!feedsList.isEmpty()) {
									feedRecyclerView.setVisibility(View.VISIBLE);
									mSwipeRefreshLayout.setVisibility(View.VISIBLE);
									mSwipeRefreshLayout.setRefreshing(true);
									return;
								}
							} else {
								if (feedsList != null && !feedsList.isEmpty()) {
									feedRecyclerView.setVisibility(View.VISIBLE);
									mSwipeRefreshLayout.setVisibility(View.VISIBLE);
									return;
								}
								feedRecyclerView.setVisibility(View.GONE);
								if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
										&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE) {
									mainLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
									return;
								}
							}
							mainLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
						}
						return;

					case -131:
						// The no-more-feeds toast and footer removal apply only while the
						// empty-data layout is hidden.
						if (mainLayout != null && mainLayout.findViewById(R.id.empty_data_layout) != null
								&& mainLayout.findViewById(R.id.empty_data_layout).getVisibility() != View.VISIBLE) {
							if (getRecognitionActivity() != null) {
								MAToast.makeText(parentActivity, getString(R.string.no_more_feeds), Toast.LENGTH_SHORT);
							}
							isFooterRemoved = true;
						}
						return;

					case -132:
						if (feedsAdapter != null) {
							feedsAdapter.notifyDataSetChanged();
							return;
						}
						if (getRecognitionActivity() == null) {
							return;
						}
						break;

					case -133:
						if (getRecognitionActivity() == null) {
							return;
						}
						if (parentActivity.headerBar != null) {
							// Updates the unread notification and conversation badges, then the
							// bottom menu when its adapter exists.
							parentActivity.headerBar
									.setWhatsNewIcon(parentActivity,
											Cache.allUnreadNotifyCount,
											MAConversationCache.convUnreadCount);
						}
						if (getRecognitionActivity().bottomMenuAdapter == null) {
							return;
						}
						getRecognitionActivity().bottomMenuAdapter.notifyDataSetChanged();
						return;

					case -134:
						if (msg.arg2 == 3) {
							try {
								if (getRecognitionActivity() != null) {
									// Closes the login progress dialogs by their tags; errors are
									// only printed.
									ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
									ProgressDialogHandler.dismiss(parentActivity, "LOGGING");
									ProgressDialogHandler.dismiss(parentActivity, "IMPLICIT_LOGGING");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;

					case -135:
						if (msg.arg2 == 2 && getRecognitionActivity() != null) {
							GreaterThanElevenHelper.invalidateOptionsMenu(parentActivity);
						}
						return;

					case -203:
						if (feedsAdapter != null) {
							feedsAdapter.notifyDataSetChanged();
						}
						return;

					case -167:
						if (getRecognitionActivity() != null) {
							// A landing page of "D" asks the host to update the menu drawer with
							// true, any other landing page with false.
							if (parentActivity.landingPage.equalsIgnoreCase("D")) {
								parentActivity.updateMenuDrawer(true);
							} else {
								parentActivity.updateMenuDrawer(false);
							}
						}
						return;

					case 403:
						// Releases playing videos before the redraw so recycled rows do not keep
						// playing.
						if (getRecognitionActivity() != null && feedsAdapter != null) {
							releasePlayers();
							feedsAdapter.notifyDataSetChanged();
						}
						return;

					default:
						if (getRecognitionActivity() == null) {
							return;
						}
						break;
				}
				break;

			default:
				return;
		}
		parentActivity.handleUIinParent(msg);
	}

	protected void handleMarkAsReadRequest() {
	}

	public void teamChangeRefresh() {


		// Refreshes only when the team filter's string form differs from the last one and the view
		// exists. It then shows the spinner, refreshes, resets both paging flags and remembers the
		// new value.
		String newString = (Cache.selectedFilterTeam).toString();
		if (lastRefresh != null && !newString.equalsIgnoreCase(lastRefresh)) {
			if (getView() != null) {
				mSwipeRefreshLayout.setRefreshing(true);
				refreshFeeds(true);
				isOlderFeedsRequested = false;
				isFooterRemoved = false;
				lastRefresh = newString;
			}
		}
	}

	protected void forceRefresh() {
	}

	protected void setFeedsList(ArrayList<Feed> feedsList) {

		// Copies into the existing list; a null argument leaves the current contents untouched.
		if (this.feedsList == null) {
			this.feedsList = new ArrayList<Feed>();
		}

		if (feedsList != null) {
			this.feedsList.clear();
			this.feedsList.addAll(feedsList);
		}
	}

	/**
	 * Load-more entry used when scrolling. The guard is set before the 400-feed cap is checked, so
	 * at the cap it stays set and nothing is requested until onResume or a team change clears it.
	 */
	protected void handleOlderFeedsRequest() {

		if (isOlderFeedsRequested) {
			return;
		}
		isOlderFeedsRequested = true;
		int feedsPresentLength = 0;
		if (feedsList != null) {
			feedsPresentLength = (feedsList.size() > 0) ? feedsList.size() : feedsPresentLength;

			if (feedsPresentLength < MAX_FEEDS_LIST_SIZE) {
				sendOldFeedsRequest(feedsPresentLength,
						((feedsPresentLength != 0) ?
								feedsList.get(feedsPresentLength - 1).updatedAt : ""));
			}
		}
	}

	public void markFeedAsRead(String itemId) {
	}

	/**
	 * method to refresh the loaded feeds
	 */
	protected void refreshFeeds(boolean isRefreshButtonClicked) {
		// Sends a refresh only when no refresh is pending or the user asked for one. The -130
		// message is posted first so the loading state shows before the request goes out, and the
		// footer is re-enabled.
		if (Cache.refreshFeedsRequestNotSent || isRefreshButtonClicked) {
			parentActivity = getRecognitionActivity();
			if (parentActivity == null) {
				return;
			}
			Message msg = parentActivity.mHandler.obtainMessage(
					2, -130, -130);
			parentActivity.mHandler.sendMessage(msg);
			RequestUtility.refreshFeeds(parentActivity, parentActivity.getApplicationContext());
			isFooterRemoved = false;
		}
	}

	protected void retryFeedRequest(Feed feed) {
		Intent intent;
		if (feed.feedType.equalsIgnoreCase("FAV")) {
			intent = new Intent(parentActivity, ShareScreen.class);
			intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
			intent.putExtra("feedId", feed.id);
			startActivity(intent);
		} else if (feed.feedType.equalsIgnoreCase("WAL")) {
			intent = new Intent(parentActivity, ShareScreen.class);
			intent.putExtra("shareValue", 203);
			intent.putExtra("feedId", feed.id);
			intent.putExtra("felixId", feed.toUserId);
			startActivity(intent);
		} else if (!feed.feedType.equalsIgnoreCase("GRP")) {
			DirectMessage directMessage = (DirectMessage) feed;
			intent = new Intent(parentActivity, ShareScreen.class);
			intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
			intent.putExtra("feedId", directMessage.id);
			intent.putExtra("isDirectMessage", true);
			intent.putStringArrayListExtra("userIDList", directMessage.toUserIDList);
			startActivity(intent);
		} else {
			String category = feed.category;
			if (category != null && category.equalsIgnoreCase("")) {
				MModel project = MATeamsCache.getProject(feed.convId);
				if (project == null) {
					return;
				}
				Intent projectIntent = new Intent(parentActivity, ShareScreen.class);
				projectIntent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
				projectIntent.putExtra("feedId", feed.id);
				projectIntent.putExtra("projectId", project.id);
				startActivity(projectIntent);
			} else {
				if (category != null && category.equalsIgnoreCase("RC")) {
					intent = new Intent(parentActivity, ShareScreen.class);
					intent.putExtra("FILTER_STRING", getString(R.string.str_give_recognition));
					intent.putExtra("feedId", feed.id);
					if (feed.convId != null && !feed.convId.equalsIgnoreCase("")) {
						MModel project = MATeamsCache.getProject(feed.convId);
						if (project != null) {
							intent.putExtra("projectId", project.id);
						}
					}
				} else {
					if (category == null || !category.equalsIgnoreCase("I")) {
						return;
					}
					intent = new Intent(parentActivity, ShareScreen.class);
					intent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
					intent.putExtra("feedId", feed.id);
				}
				startActivity(intent);
			}
		}
		parentActivity.isActivityPerformed = true;
	}

	/**
	 * Resets the refresh indicator and hides the header loader.
	 */
	protected void setFeedsListState() {
		// The swipe spinner is stopped only when the reload button is hidden, the cache has data
		// and no refresh is pending. The header loader is hidden in every case.
		if (mainLayout.findViewById(R.id.click_to_reload) != null) {
			if ((mainLayout.findViewById(R.id.click_to_reload).getVisibility() != View.VISIBLE) &&
					Cache.isDataAvailable()) {
				if (mSwipeRefreshLayout == null
						|| (Cache.refreshFeedsRequestNotSent)) {
					if (mSwipeRefreshLayout != null) {
						if (Cache.refreshFeedsRequestNotSent) {
							if (_instance.get() instanceof BaseRecognitionFeedListFragment) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						}
					}
				}
			}
		}
		parentActivity.headerBar.hideProgressLoaderInUI();
	}

	protected void updateUI() {
		buildFeedsList(false);
	}

	protected void setFeedListByFilter(int selectedFilterPosition) {
		// implement in sub classes
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof RecognitionListView) {
			parentActivity = (RecognitionListView) context;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The self reference is rebuilt with each view. The layout is inflated without a parent,
		// the feed list starts empty and the fragment registers itself as Cache.feedsListner.
		_instance = new WeakReference<BaseRecognitionFeedListFragment>(this);
		mainLayout = (LinearLayout) inflater.inflate(R.layout.feeds_list_layout, null, false);
		parentActivity = (RecognitionListView) getActivity();
		feedsList = new ArrayList<>();
		mSwipeRefreshLayout = mainLayout.findViewById(R.id.direct_msg_swipe_to_refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, getRecognitionActivity());
		feedRecyclerView = mainLayout.findViewById(R.id.direct_msg_recycler);
		Cache.feedsListner = _instance.get();
		return mainLayout;
	}

	/**
	 * An empty or null page marks paging as done and errored, and posts -131 so handleUI can show
	 * "no more feeds" and remove the footer. A non-empty page clears the footer error.
	 */
	public void setFooterString(ArrayList aVal) {
		hasFooterError = false;
		if ((aVal == null)
				|| (aVal.size() == 0)) {
			isOlderFeedsRequested = true;
			hasFooterError = true;
			Message msg = parentActivity.mHandler.obtainMessage(2,
					-131, -131);
			parentActivity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Pulls data.FEED_LIST out of the response. A missing data map gives null, which
	 * setFooterString treats as an empty page.
	 */
	protected void setFooterText(HashMap<String, Object> dataTable) {
		ArrayList<Feed> feedsList = null;
		HashMap<String, Object> map = null;
		try {
			map = (HashMap<String, Object>) dataTable.get("data");
			if (map != null) {
				feedsList = (ArrayList<Feed>) map.get("FEED_LIST");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		setFooterString(feedsList);
	}

	protected void notifyPosition(int position) {
		// A position of -1 redraws the whole list; any other value redraws just that row. Nothing
		// happens before the adapter exists.
		if (feedsAdapter != null) {
			if (position != -1) {
				feedsAdapter.notifyItemChanged(position);
			} else {
				feedsAdapter.notifyDataSetChanged();
			}
		}
	}

	protected void sendOldFeedsRequest(int pageCount, String updatedAt) {
	}


	/**
	 * Opens details using the feedID captured by captureFeedState rather than re-reading the feed,
	 * and only for a positive feedId.
	 */
	protected void openDetailsView() {
		if (Integer.parseInt(selectedFeed.feedId) > 0) {
			Intent intent = new Intent(parentActivity, FeedDetailsView.class);
			intent.putExtra("feedId", feedID);
			parentActivity.isActivityPerformed = true;
			parentActivity.startActivityForResult(intent, 13);
		}
	}

	private void openIdea(Feed selectedFeed) {
		// When isLatestServer returns 1 the native idea screen opens; otherwise the feed's web
		// page opens.
		if (Utility.isLatestServer(parentActivity) == 1) {
			Intent intent = new Intent(getRecognitionActivity(), IdeaDetailView.class);
			intent.putExtra("id", selectedFeed.id);
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			isFromOnActivityResult = true;
		} else if (selectedFeed != null) {
			openWebDetails(selectedFeed);
		}
	}

	private void openIdeaCampaign(Feed selectedFeed) {
		if (Utility.isLatestServer(parentActivity) == 1) {
			String strLinkUrl;
			if (selectedFeed.detailsURL != null && selectedFeed.detailsURL.length() > 0 && selectedFeed.detailsURL.contains("https://")) {
				strLinkUrl = selectedFeed.detailsURL;
			} else {
				strLinkUrl = "https://" + selectedFeed.detailsURL;
			}
			Intent intent = new Intent(getRecognitionActivity(), IdeaCampaignDetailActivity.class);
			intent.putExtra("id", strLinkUrl.substring(strLinkUrl.lastIndexOf("/") + 1, strLinkUrl.length()));
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
			isFromOnActivityResult = true;
		} else if (selectedFeed != null) {
			openWebDetails(selectedFeed);
		}
	}

	private void openWebDetails(Feed aFeed) {
		Intent intent = new Intent(parentActivity, BaseWebView.class);

		String url = aFeed.detailsURL != null ? aFeed.detailsURL : "";
		if (!url.startsWith("https://")) {
			url = "https://" + url;
		}
		intent.putExtra("url", url);
		intent.putExtra("feed_id", aFeed.id);
		String headerTitle = aFeed.companyNewsHeader != null ? aFeed.companyNewsHeader : "";
		intent.putExtra("headertitle", headerTitle);
		intent.putExtra("showHeaderBar", true);
		parentActivity.isActivityPerformed = true;
		startActivity(intent);
		isFromOnActivityResult = true;
		parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
	}

	private void openPostDetails() {
		if (selectedFeed != null) {
			Intent intent = new Intent(parentActivity, NewReaderPostDetailActivity.class);
			// When detailsURL is null the feed's mLink is used instead. The post id is the last
			// path segment of whichever URL is chosen.
			String newUrl = (selectedFeed.detailsURL != null && selectedFeed.detailsURL.contains("https://")) ? selectedFeed.detailsURL : "https://" + selectedFeed.detailsURL;
			if (selectedFeed.detailsURL == null) {
				newUrl = selectedFeed.mLink;
			}
			intent.putExtra("url", newUrl);
			intent.putExtra("feed_id", selectedFeed.id);
			intent.putExtra("id", newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.length()));
			intent.putExtra("projectID", selectedFeed.convId);
			intent.putExtra("post_type", selectedFeed.category);
			intent.putExtra("headertitle", selectedFeed.companyNewsHeader != null ?
					selectedFeed.companyNewsHeader : "");
			intent.putExtra("showHeaderBar", true);
			parentActivity.isActivityPerformed = true;
			startActivity(intent);
			parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
		}
	}

	private void openSharedLink(int position) {
		Intent intent = new Intent(parentActivity, LinkShare.class);
		intent.putExtra("link", feedLinks.get(position));
		parentActivity.isActivityPerformed = true;
		startActivity(intent);
	}

	/**
	 * Dismisses the confirmation, then sends the delete request for selectedFeed.
	 */
	public static void onDeleteDialogClick(BaseRecognitionFeedListFragment fragment, DialogInterface dialog, int which) {
		dialog.dismiss();
		sendFeedDeleteRequest(fragment);
	}

	private void handleDeleteFeed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				parentActivity, R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle(R.string.str_delete);
		alertDialogBuilder
				.setMessage(R.string.delete_feed_comments_attachment_dialog_txt);
		// The OK button goes through DialogClickListener, built with this fragment and the value
		// 1; the No button only closes the dialog.
		alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogClickListener(this, 1));
		alertDialogBuilder.setNegativeButton(getString(android.R.string.no),
				(dialog, which) -> dialog.dismiss()
				);
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCanceledOnTouchOutside(true);
		UiUtility.showThemeAlertDialog(alertDialog, requireContext(), getString(R.string.str_delete));

	}

	private void showLinkChooser() {
		// Several links show a chooser, and one link opens straight away. A null list does
		// nothing.
		if (feedLinks != null) {
			if (feedLinks.size() > 1) {
				// Ask which link
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(getString(R.string.select_str));
				CharSequence[] seq = feedLinks.toArray(new CharSequence[feedLinks.size()]);
				builder.setItems(seq,
						(dialog, which) -> openSharedLink(which));
				AlertDialog dialog = builder.create();
				UiUtility.showThemeAlertDialog(dialog, requireContext(), getString(R.string.select_str));
			} else {
				// Launch the link
				openSharedLink(0);
			}
		}
	}

	private void openFeedDetails(Feed aFeed, boolean focusComment) {
		// Uses feedId, not id. The screen is not opened while the feed is flagged as updating, as
		// it is during a hide or delete request. The subclass read hook runs before the details
		// screen starts.
		feedID = aFeed.feedId;
		if (!FeedsCache.getInstance().isUpdating(feedID)) {
			Intent intent = new Intent(parentActivity, FeedDetailsView.class);
			intent.putExtra("feedId", feedID);
			intent.putExtra("focusComments", focusComment);
			intent.putExtra("fromTab", "");
			  FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false);
			markFeedAsRead(aFeed.id);
				parentActivity.isActivityPerformed = true;
				parentActivity.startActivityForResult(intent, 13);
		}
	}

	private void likeFeed(Feed selectedObject,String reaction) {

		Log.d("OLD FEED", selectedObject.id);

		if (Utility.isNetworkAvailable(parentActivity)) {

			// The list's own instance equal to the given feed is used, so the request acts on the
			// object the adapter displays. A feed not in the list sends nothing, and being offline
			// shows a network toast.
			if (feedsList.contains(selectedObject)) {
				selectedObject = feedsList.get(feedsList.indexOf(selectedObject));
				Log.d("NEW FEED FROM LIST", selectedObject.id);
				RequestUtility.sendLikeFeedRequest(selectedObject, parentActivity, reaction);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
		}
	}

	private void unlikeFeed(Feed selectedObject,String reaction) {

		Log.d("OLD FEED", selectedObject.id);

		if (Utility.isNetworkAvailable(parentActivity)) {

			// Mirrors likeFeed but sends an undo request for the given reaction.
			if (feedsList.contains(selectedObject)) {
				selectedObject = feedsList.get(feedsList.indexOf(selectedObject));
				Log.d("NEW FEED FROM LIST", selectedObject.id);
				RequestUtility.sendUndoLikeFeedRequest(selectedObject, parentActivity, reaction);
				notifyPosition(selectedPosition);
			}
		} else {
			MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG);
		}

	}

	private void onYayReaction(View view) {
		// The tag map's type is "do" to add the reaction or "undo" to remove it; any other value
		// only closes the popup.
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj, "Yay");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj, "Yay");
		}
	}

	private void onWowReaction(View view) {
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj, "Wow");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj, "Wow");
		}
	}

	private void onSadReaction(View view) {
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj, "Sad");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj, "Sad");
		}
	}

	private void onSuperLikeReaction(View view) {
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj, "SuperLike");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj,"SuperLike");
		}
	}

	private void onLikeReaction(View view) {
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		if (reactionPopup != null) {
			reactionPopup.dismiss();
		}
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj,"Like");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj, "Like");
		}
	}

	private void onHahaReaction(View view) {
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feedObj = (Feed) map.get("feed");
		String type = (String) map.get("type");
		reactionPopup.dismiss();
		if (type.equalsIgnoreCase("do")) {
			likeFeed(feedObj,"Haha");
		} else if (type.equalsIgnoreCase("undo")) {
			unlikeFeed(feedObj,"Haha");
		}
	}

	private void createTaskFromFeed() {
		if (Engage.isGuestUser) {
			MAToast.makeText(parentActivity, getString(R.string.not_authorized), Toast.LENGTH_SHORT);
			return;
		}

		Intent intent = new Intent(parentActivity, AdvancedTaskDetails.class);
		intent.putExtra("feed_to_task", true);
		intent.putExtra("feed_title", selectedFeed.feedMessage);
		intent.putExtra("feed_id", selectedFeed.id);
		if (selectedFeed.convId != null && selectedFeed.convId.trim().length() > 0) {
			intent.putExtra("createTaskForProjectID", selectedFeed.convId);
		}
		parentActivity.isActivityPerformed = true;
		startActivity(intent);
	}

	private void copyFeedLink() {
		boolean isCopied = Utility.copytext(selectedFeed.mLink, parentActivity);
		if (isCopied) {
			Message msg = parentActivity.mHandler.obtainMessage(-1, 0,
					0, getString(R.string.copy_to_clipboard));
			parentActivity.mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onNothingSelected() {
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
	}

	@Override
	public void onSelectReaction(String type, ReactionView.Emoticon emoticon) {
		// Labels arrive as the popup shows them, including "Super\nLike" and "HaHa". Each case
		// passes the emoticon's action map to the matching handler, and unknown labels do nothing
		// before the popup is dismissed.
		View view = new View(parentActivity);
		switch (type) {
			case "Like":
				view.setTag(emoticon.getActionMap());
				onLikeReaction(view);
				break;
			case "Super\nLike":
				view.setTag(emoticon.getActionMap());
				onSuperLikeReaction(view);
				break;
			case "HaHa":
				view.setTag(emoticon.getActionMap());
				onHahaReaction(view);
				break;
			case "Yay":
				view.setTag(emoticon.getActionMap());
				onYayReaction(view);
				break;
			case "Wow":
				view.setTag(emoticon.getActionMap());
				onWowReaction(view);
				break;
			case "Sad": {
				view.setTag(emoticon.getActionMap());
				onSadReaction(view);
				break;
			}
			default:
		}
		reactionPopup.dismiss();
	}

	@Override
	public boolean onLongClick(View view) {
		// Only a view tagged with a Feed opens the reaction popup, and returning true consumes the
		// long press so no other long-click action runs.
		if (view.getTag() != null && view.getTag() instanceof Feed) {
			Feed feed = (Feed) view.getTag();
			reactionPopup = UiUtility.showAddaReactionDialog(feed,parentActivity,this);
			if (reactionPopup != null && reactionPopup.isShowing()) {
				reactionPopup.dismiss();
			} else {
				reactionPopup.showOnAnchor(view, 1, 3, true);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added only for a real feed while no update is in progress; their ids match the
		// cases in onContextItemSelected. "Mark as read" is added for an unseen feed even when no
		// heading was captured.
		if (selectedFeed != null && Integer.parseInt(selectedFeed.id) > 0 && !parentActivity.isUpdating) {
			if (selectedViewId != -1 && menuHeading != null) {
				menu.setHeaderTitle(menuHeading);

				if (selectedFeed.category != null && (!selectedFeed.category.trim().isEmpty())) {
					// The like/comment entry is left out for LST feeds and for categories O, QZ
					// and SU. Its label becomes "join" for sub-category H and "answer" for
					// category RC.
					if (!selectedFeed.feedType.equals("LST") &&
							!selectedFeed.category.equalsIgnoreCase("O") &&
							!selectedFeed.category.equals("QZ") && !selectedFeed.category.equals("SU")) {
						String likeString = getString(R.string.str_comment_like);
						if (selectedFeed.subCategory != null
								&& selectedFeed.subCategory.equalsIgnoreCase("H")) {
							likeString = getString(R.string.str_join);
						} else if (selectedFeed.category.equalsIgnoreCase("RC")) {
							likeString = getString(R.string.str_answer_like);
						}

						menu.add(0, 1, 0, likeString);
					}
				}
				if (feedLinks != null && feedLinks.size() > 0) {
					menu.add(0, 2, 1, getString(R.string.str_view_link));
				}
				if (Utility.canDeleteFeed(selectedFeed)) {
					menu.add(0, 4, 2, getString(R.string.str_delete));
				}
				if (Utility.shouldAddAsTask(selectedFeed)) {
					menu.add(0, 5, 3, getString(R.string.menu_add_as_task) + " " + TaskCache.taskNameSingular);
				}
				if (selectedFeed.mLink != null && selectedFeed.mLink.length() != 0) {
					menu.add(0, 6, 4, getString(R.string.str_get_link));
				}

				if (selectedFeed.isWatched) {
					int resId = R.string.unwatch;
					if (Utility.isServerVersionLatest(parentActivity)) {
						resId = R.string.str_dm_unwatch_it;
					}
					menu.add(0, 7, 5, resId);
				} else {
					menu.add(0, 7, 5, getString(R.string.str_watch));
				}
				// Categories W, P, G, I, S and C each get a single "view" item under id 10; other
				// categories get none.
				if (selectedFeed.category != null) {
					String label = "";
					if (selectedFeed.category.equals("W")) {
						label = getString(R.string.view_wiki);
					}
					if (selectedFeed.category.equals("P")) {
						label = getString(R.string.view_post);
					}
					if (selectedFeed.category.equals("G")) {
						label = getString(R.string.view_blog);
					}
					if (selectedFeed.category.equals("I")) {
						label = getString(R.string.view_idea);
					}
					if (selectedFeed.category.equals("S")) {
						label = getString(R.string.view_idea_camp);
					}
					if (selectedFeed.category.equals("C")) {
						label = getString(R.string.view_page);
					}
					if (label.length() != 0) {
						menu.add(0, 10, 10, label);
					}
				}
				if("T".equals(selectedFeed.category)) {
					menu.add(0, 11, 11, String.format(getResources().getString(R.string.str_format_view),
							TaskCache.taskNameSingular));
				}
				if (Utility.canAddAsFlagFeed(selectedFeed, parentActivity)) {
					menu.add(0, 14, 12, getString(R.string.str_flag_this_feed));
				}
			}
			if (selectedFeed.isUnseen) {
				menu.add(0, 13, 0, getString(R.string.str_mark_as_read));
			}
		}
	}

	/**
	 * Records the long-pressed row and collects its links. An http link is kept whole, and a tel
	 * or mailto link loses its scheme, so "tel:123" becomes "123". Any exception is only printed,
	 * which leaves the selection partly set.
	 */
	public void onLongRecyclerItem(View view, int position) {
		Log.d("FeedsList", "ItemLongClick :: " + view.getId());
		selectedViewId = view.getId();
		feedLinks = null;
		try {
			Log.d("FeedsList", "ItemLongClick :: position " + position);
			selectedFeed = feedsList.get(position);
			selectedPosition = position;
			Log.d("FeedsList", "ItemLongClick :: feed " + selectedFeed);
			captureFeedState();
			TextView feedTextView = view.findViewById(R.id.feed_txt);
			if (feedTextView != null) {
				URLSpan[] urlSpans = feedTextView.getUrls();
				if (urlSpans.length > 0) {
					feedLinks = new ArrayList<String>();
					for (URLSpan span : urlSpans) {
						String url = span.getURL();
						if (url.contains("http")) {
							feedLinks.add(url);
						} else if (url.contains("tel") || url.contains("mailto")) {
							int index = url.indexOf(":") + 1;
							String tempUrl = url.substring(index);
							feedLinks.add(tempUrl);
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
	public void onLoadMore() {
		handleOlderFeedsRequest();
	}


	@Override
	public void onRefresh() {
		// Refreshes only when the recycler is scrolled to the top and the device is online;
		// offline, it just rebuilds from current data.
		Context context = getRecognitionActivity().getApplicationContext();
		if (Utility.isNetworkAvailable(context)) {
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

	protected void sendVoteRequest(String optionID, String comment, Feed selectedObject) {
		if (selectedObject != null) {
			String[] params = new String[]{
					comment,
					optionID + "",
					Engage.sessionId,
					selectedObject.id
			};


			// Applies the vote locally before the request is sent. A comment is inserted at the
			// top, the comment count rises and the vote is recorded. The option id may be
			// comma-separated, so "3,5" adds one vote to both option 3 and option 5.
			Comment commentObject = new Comment("", comment, Engage.myName, "Android", "" + "", Engage.felixId);
			if (Engage.myUser != null) {
				if (Engage.myUser.imageUrl != null) {
					commentObject.senderImgURL = Engage.myUser.imageUrl;
				}
			}
			commentObject.senderImgURL = Utility.convertToHDImage(commentObject.senderImgURL);
			commentObject.optionID = optionID;
			commentObject.createdAt = commentObject.updatedAt;
			selectedObject.comments.insertElementAt(commentObject, 0);
			selectedObject.commentCount++;
			selectedObject.yourVote = optionID;
			Vector<String> optionIDS = Utility.decodeString(optionID, ",");

			for (int index = 0; index < optionIDS.size(); index++) {
				int intOptionID = Integer.parseInt("" + optionIDS.get(index));
				int currentOptionsValue = selectedObject.pollOptionsValuesMap
						.get(intOptionID);
				selectedObject.pollOptionsValuesMap.put(intOptionID,
						(currentOptionsValue + 1));
			}

			// The comment object travels with the transaction so the response handler can match
			// it.
			String requestURL = Constants.JSON_GET_URL + "feeds/" + selectedObject.id + "/comment.json";
			Transaction transaction = new Transaction(1,
					"POST", requestURL, Utility.getCookie(),
					129, params,
					Cache.responseHandler, parentActivity, commentObject,
					1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			notifyPosition(selectedPosition);
			selectedPosition = -1;
		}
	}

	@Override
	public void gotFeedsList(int eventType, int feedsCount) {
	}

	@Override
	public void onStart() {
		// Restores the self reference if it was lost. The push and colleague-detail notifiers are
		// registered only while the push service is running, and the host's counts are then
		// refreshed.
		if ((_instance == null)
				|| (_instance.get() == null)) {
			_instance = new WeakReference<BaseRecognitionFeedListFragment>(this);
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
	public void onResume() {
		super.onResume();
		// While push is running, the swipe and header loader state is reset and paging is allowed
		// again.
		if (PushService.isRunning) {
			setFeedsListState();
			isOlderFeedsRequested = false;
			parentActivity.registerFeedCountListener(parentActivity);
		}
	}

	@Override
	public void gotPush(HashMap aPushMap) {
		// Ignores empty maps and maps without a push type. Types 1–5, 13 and 14 refresh the feed
		// list and the host's notifications. Type 8 refreshes the menu drawer only when the push
		// came from the current user.
		if (aPushMap == null || aPushMap.size() <= 0 || !aPushMap.containsKey("pushType")) {
			return;
		}
		Engage.autoLoginCounter = 0;
		int pushType = (Integer) aPushMap.get("pushType");
		switch (pushType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 13:
			case 14:
				update(aPushMap);
				parentActivity.updateNotificationList(pushType);
				break;
			case 8:
				if (aPushMap.get("from") != null &&
						("" + aPushMap.get("from")).equals(Engage.felixId)) {
					Message msg = parentActivity.mHandler.obtainMessage(2,
							-167, -167);
					parentActivity.mHandler.sendMessage(msg);
				}
				break;

			default:
				break;
		}
	}

	protected void update(HashMap aPushMap) {

		if ((aPushMap != null) && (aPushMap.size() > 0)) {
			// Forwards the push as a -129 message, with the push type in arg2 (or -1 when it is
			// missing) and the feed id as the payload.
			int tempPushType = aPushMap.get("pushType") != null ?
					(Integer) aPushMap.get("pushType") : -1;
			String feedId = aPushMap.get("feedId") != null ?
					("" + aPushMap.get("feedId")) : null;
			Message msg = parentActivity.mHandler.obtainMessage(2,
					-129, tempPushType,
					feedId);
			parentActivity.mHandler.sendMessage(msg);
		}
	}

	@Override
	public void gotColleagueDetails() {
		// Posts -132 so the adapter redraws rows with the new colleague data; nothing is posted
		// before the adapter exists.
		try {
			if (feedsAdapter != null) {
				Message msg = parentActivity.mHandler.obtainMessage(
						2, -132,
						-132);
				parentActivity.mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
