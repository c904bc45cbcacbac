/*
 * Activity screen that lists the comments on one post, or on a tracker entry when a trackerEntryID
 * extra is present, and lets the user post, like, react to, edit, delete, flag and reply to them.
 * Pages of 20 comments are requested through RequestUtility, and results come back in
 * cacheModified. That method updates the comments list and its mirror Cache.tempCommentList, then
 * posts mHandler messages whose what/arg values match the cases in handleUI, where the recycler
 * adapter is redrawn. Live updates reach gotPush and UIStale only while the screen is registered
 * with PushService, from onStart to onStop. The screen is built in onCreate when PushService
 * exists, and otherwise in onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapterHelper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * The activity is its own click listener, adapter item listener, load-more listener and reaction
 * listener, so contextReference.get() is handed to views and adapters in place of separate
 * listener objects.
 */
public class PostCommentListView extends EngageBaseActivity implements DialogInterface.OnCancelListener, 
		SwipeRefreshLayout.OnRefreshListener, IPushListener, IPushNotifier, OnLoadMoreListener , OnExpandableItemClickListner, ReactionView.SelectedReactionListener{
	
	/**
	 * Weak reference to this activity, used wherever a context or listener is passed. onDestroy
	 * clears it, after which get() returns null; showCommentsList checks for that through
	 * UiUtility.isActivityAlive.
	 */
	private WeakReference<PostCommentListView> contextReference;
	
	/**
	 * Read from the "postType" extra with -1 as the default; a value of 4 makes updateCommentList
	 * pass false for the adapter's boolean flag.
	 */
	private int postType;
	String feedId;
	private Feed feed;
	private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isLatestServer;
	/**
	 * Item count that ExpandableRecyclerAdapterHelper builds from the last loaded page. It decides
	 * whether paging is finished (under 20) and where updateCommentList scrolls.
	 */
	int newCommentCount;
	/**
	 * Total comments on the post. It starts from the "commentCount" extra and is replaced by each
	 * page's totalCommentCount. It rises by one when a post succeeds (type 8), falls by one on
	 * types 9 and 667 but never below zero, and is returned to the caller as "comment_count" by
	 * handleBack.
	 */
	private int commentCount;
	private EmptyRecyclerView commentsRecyclerView;
	private CommentListExpandableRecyclerAdapter commentAdapter;
	/**
	 * Set when a page brings fewer than 20 items and reset by onRefresh; setFooter uses it to hide
	 * the load-more header or footer.
	 */
	private boolean allCommentsLoaded;
	private String projectId;
    private MentionMultiAutoCompleteTextView composeEditText;
    private LinearLayout sendButtonLayout;
	/**
	 * List the adapter shows. Assigning feed.comments to it makes both names refer to the same
	 * vector, so later add, remove and clear calls also change the cached feed's comments. Changes
	 * are copied to Cache.tempCommentList by hand.
	 */
	private MModelVector<Comment> comments = new MModelVector<>();
	private final String logTag = "PostCommentListView";
	Dialog dialogBox;
	/**
	 * URLs found in the last comment whose actions were opened; reset to null before each scan, so
	 * null means no links.
	 */
	private List<String> linkUrls = null;
	/**
	 * Sender and id of the comment last opened by showCommentActions; onChildClick also sets
	 * commentId.
	 */
	private String fromUserId;
	String commentId;
	private boolean hasAttachments = false;
	/**
	 * Filled by splitAttachments: attachments with a repositoryType go to repoAttachments, the
	 * rest to nonRepoAttachments. Both are cleared on each call.
	 */
	private final ArrayList<Attachment> repoAttachments = new ArrayList<>();
	private final ArrayList<Attachment> nonRepoAttachments = new ArrayList<>();
	private AttachmentsDialogFragment attachmentsDialog;
	private MentionPickerAdapter mentionAdapter;
	/**
	 * When true, the like button opens the reaction popup, and the plain Like and View likes
	 * entries are left out of the action lists.
	 */
	private boolean showReactions = false;
	private RelativePopupWindow reactionPopup;
	/**
	 * Empty unless a "trackerEntryID" extra arrives; the extra may be null, so every use tests
	 * both null and empty. When set, requests go to the tracker-entry comment endpoint and editing
	 * is not offered.
	 */
	private String trackerEntryId = "";
	/**
	 * From the "canComment" extra (default true); when false the compose bar stays hidden.
	 */
	boolean canComment;
	/**
	 * Last comment the user acted on. Error handling for request type 123 and handleUI cases
	 * 123/219 read it, so it must be set before those requests go out.
	 */
	Comment selectedComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate() - start");
				
		super.onCreate(savedInstanceState);

		contextReference = new WeakReference<>(this);
		// Reactions are on when compareVersion, given the stored "mangoapps_current_version"
		// (default "0.0") and the fixed threshold, returns 0 or more.
		showReactions = StringFormatter.compareVersion(PulsePreferencesUtility.INSTANCE, contextReference.get(), "mangoapps_current_version", "0.0", "12.92") > -1;
		
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId);
        }

		// Cache.tempComment is set when a comment's reaction list is opened; clearing it here
		// keeps a value from an earlier screen from carrying over.
		Cache.tempComment = null;
		// Building the screen sends requests that depend on PushService; without it,
		// onServiceStartCompleted runs setupCommentScreen later.
		if(PushService.getPushService() != null) {
            setupCommentScreen();
        }
		Log.d(logTag, "onCreate() - end");
	}
	
	@Override
	protected void onResume() {
		Log.d(logTag, "onResume() - start() ");
		super.onResume();
		
		// On first display with an empty list this shows the progress view and asks for page 1;
		// otherwise it redraws what is held.
		showCommentsList();

		Log.d(logTag, "onResume() - end() ");
	}
	
	// Setting up PushService Listener will enable this UI screen to get live-updates
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(logTag, "onStart() - start() ");

		PushService pushService = PushService.getPushService();

		if (pushService != null) {
			// Registration lets gotPush and UIStale receive live updates; onStop removes it again,
			// so the screen gets no updates while stopped.
			pushService.registerPushNotifier(contextReference.get());
		}

		Log.d(logTag, "onStart() - end() ");
	}
	
	// removing PushService Listener will disable live-updates to this screen
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(logTag, " onStop() - start() ");

		PushService pushService = PushService.getPushService();

		if (pushService != null) {
			pushService.unRegisterPushNotifier(contextReference.get());
		}

		Log.d(logTag, " onStop() - end() ");
	}
	
	@Override  
    protected void onPause() {  
		super.onPause();
		Log.d(logTag, " onPause() - start() ");

		Log.d(logTag, " onPause() - end() ");
	}
	
	@Override  
    protected void onDestroy() {  
		super.onDestroy();
		Log.d(logTag, " onDestroy() - start() ");
		// Clearing the shared tempCommentFeed drops the comment feeds kept for this screen, which
		// cacheModified reads when the post is not in FeedsCache.
		contextReference.clear();
		FeedsCache.tempCommentFeed.clear();
		Log.d(logTag, " onDestroy() - end() ");
	}
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 1 is the full-screen compose ShareScreen started from onClick. Its comments
		// come back through Cache.tempCommentList and replace the shown list only when the cache
		// holds more: 5 shown and 6 cached are replaced, 6 shown and 5 cached are kept.
		if (requestCode == 1 ) {
			if(comments.size() != Cache.tempCommentList.size() && Cache.tempCommentList.size() > comments.size()){
				comments.clear();
				comments.addAll(Cache.tempCommentList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setupCommentScreen() {
		//do all intent tasks here
		Intent intent = getIntent();
		// Builds the whole screen from the intent extras, and runs again when the push service
		// starts late.
		Log.d(logTag, "onCreate() - intent.getAction() :: " + intent.getAction());
		setContentView(R.layout.post_comment_list_layout);
		// The shared mirror list is emptied first so comments of a previous screen do not leak
		// into this one.
		Cache.tempCommentList.clear();
		Toolbar toolbar = findViewById(R.id.headerBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.comments_str);
		MAToolBar mToolBar   = new MAToolBar(contextReference.get(), toolbar);
		mToolBar.setActivityName(getString(R.string.comments_str),contextReference.get(),true);
		// The back arrow sets the comment_count result in handleBack before finishing.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBack();
				finish();
			}
		});
		// If no extras,finish
		Bundle extras = intent.getExtras();
		// Without extras there is no post to show; isActivityPerformed is set before finish, as in
		// every other place this screen leaves itself.
		if (extras == null) {
			isActivityPerformed = true;
			finish();
			return;
		}
		isLatestServer = Utility.isLatestServer(contextReference.get()) == 1;
		feedId = extras.getString("feedId");
		trackerEntryId =  extras.getString("trackerEntryID");
		// A tracker entry changes the toolbar title and the empty-list text.
		if(trackerEntryId != null && !trackerEntryId.isEmpty()) {
			mToolBar.setActivityName(getString(R.string.activity_txt), contextReference.get(), true);
			((TextView) findViewById(R.id.empty_list_label)).setText(R.string.str_empty_tracker_activity);
		}
		commentCount = extras.getInt("commentCount");
		String strProjectId = extras.getString("projectId", "");
		projectId = strProjectId;
		//for retrieving feed from cache
		if (feedId != null) {
			feed = FeedsCache.getInstance().getFeed(feedId);
			// Cached comments are used only when the cache is complete: a count of 5 with 5 cached
			// comments reuses them, while a count of 12 with 5 cached leaves the list empty so
			// page 1 is fetched.
			if (feed != null && feed.comments != null) {
				if (feed.commentCount <= feed.comments.size()) {
					comments = feed.comments;
					Cache.tempCommentList.addAll(comments);
				}
			}
		}
		postType = extras.getInt("postType", -1);
		
		String strTitle = extras.getString("title", "");
		
		// The post header appears only when a title is given, and the creator row inside it also
		// needs a creator name.
		if (strTitle.length() != 0) {
			String strCreatorImage = extras.getString("creatorImageURL");
			String strCreatorName = extras.getString("creatorName", "");
			
			if(!strCreatorName.isEmpty()) {
				findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
				SimpleDraweeView userImageView = (SimpleDraweeView)findViewById(R.id.sender_profile_img);
			 // When Utility.getPhotoShape returns 2 the avatar is drawn as a circle, if the
			 // hierarchy already has rounding parameters to change.
			 if (Utility.getPhotoShape(contextReference.get()) == 2) {
					RoundingParams roundingParams = userImageView.getHierarchy().getRoundingParams();
					if(roundingParams != null)
					{
					roundingParams.setRoundAsCircle(true);
					userImageView.getHierarchy().setRoundingParams(roundingParams);
					}
				}
			userImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextReference.get(), strCreatorName));
            // A missing, empty or default photo URL gives Uri.EMPTY, so the placeholder made from
            // the creator's name stays visible.
            userImageView.setImageURI(strCreatorImage != null && !strCreatorImage.isEmpty() && !Utility.isDefaultPhoto(strCreatorImage) ? Uri.parse(strCreatorImage) : Uri.EMPTY);
			}
			
			((TextView) findViewById(R.id.post_title)).setText(strTitle);
		}
		
		canComment = extras.getBoolean("canComment", true);
		if (canComment) {
			View guestUserTeaminfoView = findViewById(R.id.guest_user_team_info_container);
			// The guest-users banner is shown only to non-guest users on a server where
			// isLatestServer is 1. The feed's own flag and name are tried first, then the project
			// from the teams cache, then the project from the search list.
			if (!Engage.isGuestUser && isLatestServer) {
				if (feed != null && feed.convHasGuestUsers) {
					guestUserTeaminfoView.setVisibility(View.VISIBLE);
					String strConversationName = getString(R.string.this_team);

					if(feed != null && feed.convName != null && !feed.convName.isEmpty()){
						strConversationName = feed.convName;
    					}

					TextView guestTeamInfoTitleLabel = guestUserTeaminfoView.findViewById(R.id.guest_team_info_view);
					String strGuestUserInfo = String.format(getString(R.string.str_has_guest_users), strConversationName);
					guestTeamInfoTitleLabel.setText(strGuestUserInfo);
				} else {
					Project project = MATeamsCache.getInstance().getProject(projectId);

					if (project == null) {
						project = MATeamsCache.getProjectFromSearchList(projectId);
					}
					
					if (project != null && project.hasGuestUsers) {
						guestUserTeaminfoView.setVisibility(View.VISIBLE);
						String strConversationName = getString(R.string.this_team);
						if (project.name != null && !project.name.isEmpty()) {
							strConversationName = project.name;
						}
						TextView guestTeamInfoTitleLabel = guestUserTeaminfoView.findViewById(R.id.guest_team_info_view);
						String strGuestUserInfo = String.format(getString(R.string.str_has_guest_users), strConversationName);
						guestTeamInfoTitleLabel.setText(strGuestUserInfo);
					} else {
						guestUserTeaminfoView.setVisibility(View.GONE);
					}
				}
			} else {
				guestUserTeaminfoView.setVisibility(View.GONE);
			}
			// Compose bar: the inline editor is shown, the other message field is hidden, and the
			// send button is themed and starts disabled until text is typed.
			findViewById(R.id.bottom_comment_layout).setVisibility(View.VISIBLE);

			sendButtonLayout = findViewById(R.id.send_btn_lyt);
			TextView sendText = findViewById(R.id.send_txt);
			sendText.setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(contextReference.get()));
			MAThemeUtil.INSTANCE.setChatBtnThemeColor(contextReference.get(), sendButtonLayout);
			TextView fullScreenText = findViewById(R.id.fullScreen);
			// The full-screen link sends the typed text to ShareScreen; the click lands in onClick
			// under R.id.fullScreen.
			fullScreenText.setOnClickListener(contextReference.get());
			fullScreenText.setVisibility(View.VISIBLE);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(fullScreenText);
			composeEditText= findViewById(R.id.compose_message_edit_text);
			composeEditText.setVisibility(View.VISIBLE);
			composeEditText.setMaxLines(8);
			composeEditText.setBackground(contextReference.get().getResources().getDrawable(R.drawable.chat_msg_grey_rounded_bg));
			MAThemeUtil.INSTANCE.setEdittextCursorDrawable(composeEditText);
			findViewById(R.id.message_edit_text).setVisibility(View.GONE);
			composeEditText.setText("");
			composeEditText.requestFocus();
			composeEditText.setComposeView(false);
			// The mention adapter starts with no users; handleUI fills it when a mention search
			// response (type 290) comes back for the current filter text.
			ArrayList<EngageUser> mentionAdapterList = new ArrayList<>();
			mentionAdapter = new MentionPickerAdapter(PostCommentListView.this, mentionAdapterList, R.layout.mention_item_layout, composeEditText, contextReference.get(), composeEditText.getClickListener());
			composeEditText.setAdapter(mentionAdapter);

			composeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						KUtility.INSTANCE.showKeyboard(composeEditText);
					}
				}
			});

			// Returning false leaves the touch to the text field itself, so the cursor and
			// selection still work after the keyboard is shown.
			composeEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					KUtility.INSTANCE.showKeyboard(composeEditText);
					return false;
				}
			});

			composeEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// Send is only enabled while there is some text to post
					if("".equals(composeEditText.getText().toString().trim())) {
						sendButtonLayout.setSelected(false);
						sendButtonLayout.setOnClickListener(null);
					} else {
						sendButtonLayout.setSelected(true);
						sendButtonLayout.setOnClickListener(contextReference.get());
					}
				}
			});
		} else {
			findViewById(R.id.bottom_comment_layout).setVisibility(View.GONE);
		}
		// Swipe-to-refresh calls onRefresh, which reloads from page 1.
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		commentsRecyclerView = findViewById(R.id.comments_recycler_id);
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,contextReference.get());
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setEnabled(true);
    	UiUtility.setRecyclerDecoration(commentsRecyclerView, R.id.empty_list_label, contextReference.get(), null);
		// With no comments, skip the spinner here. onResume calls showCommentsList, which shows
		// the progress view and requests page 1.
		if (comments == null || comments.size() <= 0) {
			return;
		}
		// With cached comments on screen, page 1 is still requested so they are replaced by fresh
		// data; the spinner stops in handleUI.
		swipeRefreshLayout.setRefreshing(true);
		// send comment request
		if(trackerEntryId != null && !trackerEntryId.isEmpty()){
			RequestUtility.sendOlderTrackerEntryCommentsRequest(contextReference.get(), trackerEntryId, 131, 1);
		}else {
			RequestUtility.sendOlderCommentsRequest(contextReference.get(), feedId != null ? feedId : "", 131, 1);
		}
	}
	
	@Override
	public void onServiceStartCompleted() {
		Log.d(logTag, "onServiceStartCompleted : BEGIN ");
		super.onServiceStartCompleted();
		
		// Late start: the screen is built here because onCreate skipped setupCommentScreen. It is
		// then shown, and push registration is repeated because onStart ran before the service
		// existed.
		setupCommentScreen();
		showCommentsList();
		
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.registerPushNotifier(contextReference.get());
		}
		Log.d(logTag, "onServiceStartCompleted : END");
	}

	@Override
	public void UIStale(int level)	{
		Message message = null;

		// Take over the cached list when it differs from the shown one
		if (comments != null && !Cache.tempCommentList.isEmpty() && (level == 8 || comments.size() != Cache.tempCommentList.size())) {
			comments.clear();
			comments.addAll(Cache.tempCommentList);
			// Level 8 takes over the cached list even when the sizes match. For example, 10 shown
			// and 10 cached at level 8 are replaced, while the same sizes at level 403 only
			// redraw.
			message = mHandler.obtainMessage(2, -129, -129);
        } else if (level == 403) {
			message = mHandler.obtainMessage(2, 403, 403);
        } else if (level == 123) {
			message = mHandler.obtainMessage(2, 123, 123);
        } else if (level == 219) {
			message = mHandler.obtainMessage(2, 219, 219);
        } else {
			// Any other level just redraws the current list.
			message = mHandler.obtainMessage(2, -129, -129);
        }
		mHandler.sendMessage(message);
	}
 
	@Override
	public void gotPush(HashMap userInfo) {
		// Handles pushes given as maps: error and status codes are forwarded with their text, and
		// comment pushes for this post trigger a redraw.
		DebugLogger.logMap("gotPush - begin -", userInfo, logTag);
		if (userInfo == null) {
			return;
		}
		if (userInfo.size() > 0) {
			if (userInfo.containsKey("code")) {
				String code = (String) userInfo.get("code");

				// Only these four codes are passed on, as what 2 and arg1 -138 with the push text
				// as the object; other codes are ignored.
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
					String textMessage = (String) userInfo.get("text");

					Message message = mHandler.obtainMessage(2, -138, -138, textMessage);
					mHandler.sendMessage(message);
                }

			} else if (userInfo.containsKey("pushType")) {
				//reset counter to 0
				Engage.autoLoginCounter = 0;

				int pushType = (Integer) userInfo.get("pushType");

				// Type 3 concerns a feed. The open post is marked seen, and a matching feed id
				// sends one redraw here and can send a second one below.
				if (pushType == 3) {
					String strFeedId = "" + userInfo.get("feedId");

					if (feed != null && feed.isUnseen) {
						FeedsCache.getInstance().updateIsUnseenFlag(feed.feedId, false);
					}

					if (feed != null && feed.feedId.equals(strFeedId) ) {
						Message message = mHandler.obtainMessage(2, -129, pushType, userInfo);
						mHandler.sendMessage(message);
					}
				} else if (pushType != 4) {
					return;
				}
				// An open attachments dialog is closed, because the comment it belongs to may have
				// changed.
				if(attachmentsDialog != null && attachmentsDialog.isVisible())
					attachmentsDialog.dismiss();
   				// The push's feedId is compared with this screen's post, and a redraw is sent only
   				// on a match.
   				String strFromUserID = "" + userInfo.get("feedId");
					if (strFromUserID.equals(feedId) && userInfo.size() > 0) {
   						Message message = mHandler.obtainMessage(2, -129, -129);
   						mHandler.sendMessage(message);
   					}
   			}
		}
	}

	//---------------------------- ActionBar Stuff ----------------------------
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown; only the toolbar navigation is
		// used.
		return false;
	}
	
	// handles menu clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			 handleBack();
			 finish();
			 return true;	
		 }
		 return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onRefresh() {
		// Without a network the spinner is stopped and nothing is requested. Otherwise paging is
		// reset to page 1, so the load-more indicator can come back.
		if(!Utility.isNetworkAvailable(getApplicationContext())) {  // network error
			swipeRefreshLayout.setRefreshing(false);

		} else {
			allCommentsLoaded = false;
			if(trackerEntryId != null && !trackerEntryId.isEmpty()){
				RequestUtility.sendOlderTrackerEntryCommentsRequest(contextReference.get(), trackerEntryId, 131, 1);
			}else {
				RequestUtility.sendOlderCommentsRequest(contextReference.get(), feedId != null ? feedId : "", 131, 1);
			}
			// A playing media item from the base class is cleaned up because the list is about to
			// be rebuilt.
			if(releasePlayer != null)
			{
				releasePlayer.cleanUpPlayer();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CacheLogger.log("onKeyDown() - start ", keyCode, logTag);

		// Both keys still go to the base class; back also stores the comment count result first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			isActivityPerformed = true;
		}

		Log.d(logTag, "onKeyDown() - end");
		return super.onKeyDown(keyCode, event);
	}

	private void showCommentsList() {
		Log.d(logTag, " showCommentsList() - start()");
		// Nothing happens after onDestroy, or before setupCommentScreen has set the layout, since
		// the progress view is looked up in it.
		if (contextReference != null && UiUtility.isActivityAlive(contextReference.get())) {
			if (findViewById(R.id.post_progress_large) == null) {
				return;
			}

			if (comments != null && comments.size() != 0) {
				if (comments != null && comments.size() > 0) {
					findViewById(R.id.post_progress_large).setVisibility(View.GONE);
					updateCommentList(comments);
				}
			} else {
				// An empty list shows the large progress view and asks for page 1; handleUI hides
				// it when the response arrives.
				findViewById(R.id.post_progress_large).setVisibility(View.VISIBLE);
				MAThemeUtil.INSTANCE.setProgressBarColor(findViewById(R.id.progressBar));
				//sending new comment request
				
				if(trackerEntryId != null && !trackerEntryId.isEmpty()){
					RequestUtility.sendOlderTrackerEntryCommentsRequest(contextReference.get(), trackerEntryId, 131, 1);
				}else {
					RequestUtility.sendOlderCommentsRequest(contextReference.get(), feedId != null ? feedId : "", 131, 1);
				}
			}
		}

		Log.d(logTag, "showCommentsList() - end() ");
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		// Handles every request result for this screen. Errors and successes are sorted by request
		// type, the lists are updated here, and the UI work is posted to mHandler for handleUI.
		final MResponse mResponse = super.cacheModified(transaction);
		final int requestType = transaction.requestType;
		// Closes the progress dialog tagged "1" that onClick opens before a delete request.
		ProgressDialogHandler.dismiss(contextReference.get(), "1");

		// A result the base class already dealt with is not handled again here.
		if (mResponse.isHandled) {
			return mResponse;
		}

		if (mResponse.isError) {
			Message message;

			String errorString = mResponse.errorString;

			switch (requestType) {
			// A failed post (type 8) carries the placeholder comment in extraInfo under
			// "dummyComment"; it is removed from both lists by its id. Any failure while reading
			// it is only printed, and registerFlag stays false.
			case 8:
				boolean blnRegisterFlag = false;
				MModel dummyComment = null;
				try {
					if (((HashMap) transaction.extraInfo).containsKey("dummyComment"))
						dummyComment = (Comment) ((HashMap) transaction.extraInfo).get("dummyComment");
					if (dummyComment != null) {
						comments.remove(dummyComment.id);
						Cache.tempCommentList.remove(dummyComment.id);
						blnRegisterFlag = true;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				HashMap<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.clear();
				returnMap.put("errString", errorString);
				returnMap.put("registerFlag", blnRegisterFlag);

				// arg2 = 4 marks an error for handleUI; the map form lets it toast errString and
				// redraw the list.
				message = mHandler.obtainMessage(1, requestType, 4, returnMap);
				break;
			// Type 667 failure: the error text falls back to the feed-unavailable string. A
			// FEED_FLAGGED status also sends the type-667 success message, which reloads the list,
			// and this case returns without the shared send below.
			case 667:
				ProgressDialogHandler.dismiss(contextReference.get(), "1");

				if (errorString == null || errorString.length() <= 0) {
					errorString = getString(R.string.feed_details_unavailable);
				}

				message = mHandler.obtainMessage(-1, 1, 1, errorString);

				mHandler.sendMessage(message);

				if (mResponse.response.get("status") != null && mResponse.response.get("status").equals("FEED_FLAGGED")) {
					message = mHandler.obtainMessage(1, requestType, 3);

					mHandler.sendMessage(message);
				}

				return mResponse;
			// A failed like (type 123) marks selectedComment as not liked and lowers its like
			// count by one before handleUI redraws that row.
			case 123: {
				selectedComment.iLiked = false;
				selectedComment.likeCount--;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.clear();
				map.put("errString", errorString);
				map.put("feed", feed);
				message = mHandler.obtainMessage(1, requestType, 4, map);
				break;
			}
			default: {
				message = mHandler.obtainMessage(1, requestType, 4, errorString);
				break;
			}
			}
			
			mHandler.sendMessage(message);
		} else {
			Message message;
			switch (requestType) {
			
			// Page of comments. Only a response whose error_code is "200" is read; any other
			// result falls through to showNoCommentsMessage.
			case 131:
				Log.d(logTag, "gotResponse() - response :: " + transaction.mResponse.response);
				if (transaction.mResponse.response.containsKey("error_code") && transaction.mResponse.response.get("error_code").equals("200")) {
					//parse the response here
					ArrayList<Comment> commentList = (ArrayList<Comment>) ((HashMap) transaction.extraInfo).get("comments");
					// Parents and replies are counted together in the flattened item list, so a
					// page of 15 comments with 6 replies gives 21 and paging continues.
					newCommentCount = ExpandableRecyclerAdapterHelper.generateParentChildItemList(commentList).size();
					Object commentCountObj = ((HashMap) transaction.extraInfo).get("totalCommentCount");
					if (commentCountObj != null) {
						commentCount = (int) commentCountObj;
					}
					Log.e(logTag, "handleCommentsResponse: " + newCommentCount);
					// Fewer than 20 items means this was the last page, so the load-more header or
					// footer is hidden through what 2 / arg1 -131.
					if (newCommentCount < 20) {
						allCommentsLoaded = true;
						message = mHandler.obtainMessage(2, -131, -131);
						mHandler.sendMessage(message);
					}
					// This local feed hides the field of the same name. The source list is the
					// post in FeedsCache, then the temporary feed stored under the tracker entry
					// or post id, and only if both are missing the raw page appended to the
					// current list.
					Feed feed = FeedsCache.getInstance().getFeed(feedId);
					if (feed != null) {
						comments = feed.comments;
					} else {
						if(trackerEntryId != null && !trackerEntryId.isEmpty()){
							 feed = FeedsCache.tempCommentFeed.getElement(trackerEntryId);
						}else {
							 feed = FeedsCache.tempCommentFeed.getElement(feedId);
						}
						if (feed != null) {
							comments = feed.comments;
						} else {
							comments.addAll(commentList);
						}

					}
					// The mirror is rebuilt after comments may have been replaced, so both hold
					// the same entries.
					Cache.tempCommentList.clear();
					Cache.tempCommentList.addAll(comments);
					
					if (comments != null) {
						message = mHandler.obtainMessage(1, 3, 3);
						mHandler.sendMessage(message);
						break;
					}
				}

				showNoCommentsMessage();
				break;
			// A successful post only raises the total; the placeholder added in onClick stays in
			// the list.
			case 8:
				commentCount++;
				break;
			case 9:
				// For a delete (type 9) extraInfo is the comment id as a String; a null id removes
				// nothing but still lowers the count.
				String commntId = (String) transaction.extraInfo;
				if(commntId != null)
				{
				comments.remove(commntId);
				Cache.tempCommentList.remove(commntId);
				}

				if(commentCount != 0) {
					commentCount--;
				}
				message = mHandler.obtainMessage(1, requestType, 3);
				mHandler.sendMessage(message);
				break;
				// Type 667 success sets result 101 for the caller, removes the comment passed in
				// extraInfo from both lists, lowers the count, and hands any data.success.message
				// to handleUI for a toast.
				case 667:
					ProgressDialogHandler.dismiss(contextReference.get(), "1");
					setResult(101);
					HashMap<String, Object> data = (HashMap) transaction.mResponse.response.get("data");
					MModel editedComment = (Comment) transaction.extraInfo;
					if (editedComment != null) {
						comments.remove(editedComment.id);
						Cache.tempCommentList.remove(editedComment.id);
					}
					if(commentCount != 0) {
						commentCount--;
					}
					String successMessage = "";
					if (data != null && data.containsKey("success")) {
						StringBuilder buffer = new StringBuilder("");
						buffer.append(((HashMap<String, Object>) data.get("success")).get("message"));
						successMessage = buffer.toString();
					}
					mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, successMessage));
					break;
				// Mention search results are used only when the searched string equals the
				// adapter's current filter text, ignoring case; older responses change nothing.
				case 290: {
					String searchString = (String) ((HashMap) transaction.extraInfo).get("searchString");
					if(composeEditText != null && composeEditText.getAdapter() != null && ((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter != null){
						CharSequence mCurrentSearchNamePrefix = ((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter.currentConstraint;
						
						// ignore responses for an outdated search string
						if(mCurrentSearchNamePrefix != null && searchString.equalsIgnoreCase(mCurrentSearchNamePrefix.toString())) {
							message = mHandler.obtainMessage(1, requestType, 3);
							mHandler.sendMessage(message);
						}
					}

					break;
				}
			}
		}

		return mResponse;
	}

	/**
	 * An empty list makes handleUI run showCommentsList, which requests page 1 again. A non-empty
	 * list sends a what of -1 with the "no comments" text.
	 */
	private void showNoCommentsMessage() {
		Message message;
			if (comments.size() == 0) {
				message = mHandler.obtainMessage(2, 4, 4);
			} else {
				message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.no_comments_avialable));
			}
			mHandler.sendMessage(message);
	}

	@Override
	public void gotPush(Transaction transaction) {}

	@Override
	public void gotRawIM(String rawMessage) {}
	
	@Override
	public void onCancel(DialogInterface dialog) { }
	
	@Override
	public void handleUI(Message message){
		// Runs the UI side of the messages built in this file: what 1 comes from cacheModified,
		// with arg2 3 for success and 4 for error; what 2 comes from pushes, UIStale and paging.
		switch (message.what) {
		case 1:
			switch (message.arg2) {
			case 3:
				// Any success other than 667 hides the progress view, redraws the list and stops
				// the swipe spinner.
				if (message.arg1 != 667) {
					findViewById(R.id.post_progress_large).setVisibility(View.GONE);
					updateCommentList(comments);
					swipeRefreshLayout.setRefreshing(false);

					// After a mention search response the filter is marked idle and the adapter
					// gets the searched colleagues and projects.
					if (message.arg1 == 290 && mentionAdapter != null) {
						if(mentionAdapter.contactFilter != null){
							mentionAdapter.contactFilter.isFilteringON = false;
						}
						mentionAdapter.setContactList(MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, new Vector<>(MATeamsCache.searchProjectsList), contextReference.get()));
					}
				} else {
					if (message.obj != null) {
						MAToast.makeText(contextReference.get(), message.obj.toString(), Toast.LENGTH_SHORT);
					}
					if (feed != null) {
						if (feed.comments != null && feed.commentCount <= feed.comments.size()) {
							comments = feed.comments;
							Cache.tempCommentList.clear();
							Cache.tempCommentList.addAll(comments);
						}
					} else {
						comments.clear();
						comments.addAll(Cache.tempCommentList);
					}
					updateCommentList(comments);
				}
				break;
			case 4:
				// A plain string error (the default case) shows the empty label and toasts the
				// text if it is not blank.
				if (!(message.obj instanceof HashMap)) {
					findViewById(R.id.post_progress_large).setVisibility(View.GONE);
					findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
					String errorMessage = (String) message.obj;
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						MAToast.makeText(contextReference.get(), errorMessage, Toast.LENGTH_SHORT);
					}
				} else if (message.arg1 == 8) {
					HashMap map = (HashMap) message.obj;
					String errorMessage = (String) map.get("errString");
					((Boolean) map.get("registerFlag")).booleanValue();
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						MAToast.makeText(contextReference.get(), errorMessage, Toast.LENGTH_SHORT);
					}
					if (commentAdapter != null) {
						commentAdapter.notifyDataSetChanged();
					}
				} else if (message.arg1 == 123 || message.arg1 == 219) {
					if (commentAdapter != null && selectedComment != null) {
						commentAdapter.notifyItemByCommentID(selectedComment.id);
					}
					String errorMessage = (String) ((HashMap) message.obj).get("errString");
					if (errorMessage != null && errorMessage.trim().length() > 0) {
						MAToast.makeText(contextReference.get(), errorMessage, Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			break;
		case 2:
			switch (message.arg1) {
			case 403:
			case -129:
				updateCommentList(comments);
				break;
			// Sent by showNoCommentsMessage for an empty list, which starts the first-page request
			// again.
			case 4:
				showCommentsList();
				break;
			case 123:
			case 219:
				if (commentAdapter != null && selectedComment != null) {
					commentAdapter.notifyItemByCommentID(selectedComment.id);
				}
				break;
			// Hides the load-more indicator, the footer for "NTO" ordering and the header
			// otherwise, but only once all comments are loaded.
			case -131:
				if (commentAdapter != null && allCommentsLoaded) {
					if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
						commentAdapter.setFooter(false);
					} else {
						commentAdapter.setHeader(false);
					}
					commentAdapter.notifyDataSetChanged();
				}
				break;
			}
			break;
		}
	}

	/**
	 * Both dialog buttons carry the comment as their tag; onClick reads it from the yes button to
	 * send the delete.
	 */
	final void showDeleteDialog(Comment selectedComment) {
		
		String strMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.comment) + "?";
		dialogBox = UiUtility.getDialogBox(contextReference.get(), contextReference.get(), getString(R.string.str_delete), strMessage);
		dialogBox.setTitle(R.string.str_delete);
		
		View yesbutton = dialogBox.findViewById(R.id.signout_yes_btn_id);
		yesbutton.setTag(selectedComment);
		View nobutton = dialogBox.findViewById(R.id.signout_no_btn_id);
		nobutton.setTag(selectedComment);
		dialogBox.setCancelable(true);
		dialogBox.show();
	}
	
	/**
	 * Picks the question text by kind: a parentID other than "-1" is a reply, commentType 1 is an
	 * answer, and anything else is a comment. The title is always the delete string.
	 */
	final void showDeleteDialogParent(Comment selectedComment) {
		
		String strMessage;
		String strTitle;
		
		// DELETE REPLY
		if (!selectedComment.parentID.equals("-1")) {
			strMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.reply).toLowerCase() + "?";
			strTitle = getString(R.string.str_delete);
		}
		else
		{
			// DELETE ANSWER
			if (selectedComment.commentType == 1) {
				strMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.str_one_answer).toLowerCase() + "?";
				strTitle = getString(R.string.str_delete);
			} 
			else // DELETE COMMENT
			{
				strMessage = getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.comment) + "?";
				strTitle = getString(R.string.str_delete);
			}
		}
		
		dialogBox = UiUtility.getDialogBox(contextReference.get(), contextReference.get(), strTitle, strMessage);
		dialogBox.setTitle(R.string.str_delete);
		
		View yesbutton = dialogBox.findViewById(R.id.signout_yes_btn_id);
		yesbutton.setTag(selectedComment);
		View nobutton = dialogBox.findViewById(R.id.signout_no_btn_id);
		nobutton.setTag(selectedComment);
		dialogBox.setCancelable(true);
		dialogBox.show();
	}

	/**
	 * Handles dialog buttons, send and full screen first, then a separate chain for reaction
	 * views. Because the two chains are independent, a click matched in the first one also reaches
	 * super.onClick at the end.
	 */
	@Override
	public void onClick(View view) {
		 if (view.getId() == R.id.signout_yes_btn_id) {
			Comment tempKnowledgeComment = (Comment) view.getTag();
			// The progress dialog is tagged "1" so cacheModified can close it when the result
			// arrives.
			ProgressDialogHandler.show(contextReference.get(), getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendDeleteCommentRequest(tempKnowledgeComment,contextReference.get(), feedId);
			if(dialogBox != null)
				dialogBox.dismiss();
		 } else if (view.getId() == R.id.signout_no_btn_id) {
			if(dialogBox != null)
				dialogBox.dismiss();
		} else  if (view.getId() == R.id.send_btn_lyt) {
			String message = UiUtility.getTextFromSpan(composeEditText.getText());
			// Pre-decrementing the shared counter gives each unsent comment an id different from
			// the last one made.
			Comment tempKnowledgeComment = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId), message, Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()), Engage.felixId, Engage.myUser.imageUrl, false, 0, false);
			tempKnowledgeComment.msgContentType = "PLAIN";

			//adding this comment to comments list
			if(Engage.commentsOrder.equalsIgnoreCase("NTO")){
				comments.insertElementAt(tempKnowledgeComment,0);
				Cache.tempCommentList.add(0, tempKnowledgeComment);
			} else {
				comments.add(tempKnowledgeComment);
				Cache.tempCommentList.add(tempKnowledgeComment);
			}
			updateCommentList(comments);
			// The content type is sent only when Utility.isServerVersion13_00 is true, otherwise
			// an empty string; "[]" is passed as the first argument.
			RequestUtility.sendFeedCommentRequest("[]", message, feedId, tempKnowledgeComment, contextReference.get(), Utility.isServerVersion13_00(contextReference.get()) ? tempKnowledgeComment.msgContentType : "", -1);
			composeEditText.setText("");
		} else  if (view.getId() == R.id.fullScreen) {
			Intent shareScreenIntent = new Intent(contextReference.get(), ShareScreen.class);
			shareScreenIntent.putExtra("feedId", feedId);
			shareScreenIntent.putExtra("data", UiUtility.getTextFromSpan(composeEditText.getText()));
			shareScreenIntent.putExtra("shareValue", 207);
			shareScreenIntent.putExtra("fromReader", true);
			shareScreenIntent.putExtra("projectId", projectId);
			isActivityPerformed = true;
			// Request code 1 lets onActivityResult pick up comments posted from the full-screen
			// editor.
			startActivityForResult(shareScreenIntent,1);
			composeEditText.setText("");

		}

		// Reaction actions are checked for every click; anything unmatched goes to the base class
	 	if (view.getId() == R.id.reaction_like_action) {
			sendReaction(view,"Like");
		} else if (view.getId() == R.id.reaction_superlike_action) {
			sendReaction(view,"SuperLike");
		} else if (view.getId() == R.id.reaction_haha_action) {
			sendReaction(view,"Haha");
		} else if (view.getId() == R.id.reaction_yay_action) {
			sendReaction(view,"Yay");
		} else if (view.getId() == R.id.reaction_wow_action) {
			sendReaction(view,"Wow");
		} else if (view.getId() == R.id.reaction_sad_action) {
			sendReaction(view,"Sad");
		} else if (view.getId() == R.id.reaction_like_img || view.getId() == R.id.reaction_count_total) { // Show list of persons who gave like.
			if (view.getTag() != null) {
				// A comment tag opens that comment's reaction list; with no tag the post's own
				// reactions are opened.
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "Like");
			} else {
				openFeedReactions(feedId, "Like");
			}
		} else if (view.getId() == R.id.reaction_superlike_img) {
			if (view.getTag() != null) {
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "SuperLike");
			} else {
				openFeedReactions(feedId, "SuperLike");
			}
		} else if (view.getId() == R.id.reaction_haha_img) {
			if (view.getTag() != null) {
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "Haha");
			} else {
				openFeedReactions(feedId, "Haha");
			}
		} else if (view.getId() == R.id.reaction_yay_img) {
			if (view.getTag() != null) {
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "Yay");
			} else {
				openFeedReactions(feedId, "Yay");
			}
		} else if (view.getId() == R.id.reaction_wow_img) {
			if (view.getTag() != null) {
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "Wow");
			} else {
				openFeedReactions(feedId, "Wow");
			}
		} else if (view.getId() == R.id.reaction_sad_img) {
			if (view.getTag() != null) {
				Comment comment = (Comment) view.getTag();
				Cache.tempComment = comment;
				openCommentReactions(comment, comment.id, "Sad");
			} else {
				openFeedReactions(feedId, "Sad");
			}
		} else {
			super.onClick(view);
		}
	}

	/**
	 * The view tag must be a map with "feed", "type" and "comment". A non-null feed sends the
	 * reaction for the post, otherwise for the comment. "do" adds it, "undo" removes it, and any
	 * other type sends nothing but still redraws.
	 */
	private void sendReaction(View view, String type){
		HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
		Feed feed = (Feed) map.get("feed");
		String likeStatus = (String) map.get("type");
		Comment comment = (Comment) map.get("comment");

		// Assumes the popup was created by handleAddReactionForDMReply before any reaction action
		// is clicked.
		reactionPopup.dismiss();
		if (likeStatus.equalsIgnoreCase("do")) {
			if(feed != null)
				RequestUtility.sendLikeFeedRequest(feed, contextReference.get(), type);
			else
				RequestUtility.sendReactionCommentRequest(comment, contextReference.get(), type);
		} else if (likeStatus.equalsIgnoreCase("undo")) {
			if(feed != null)
				RequestUtility.sendUndoLikeFeedRequest(feed ,contextReference.get(), type);
			else
				RequestUtility.sendUndoReactionCommentRequest(comment, contextReference.get(), type);
		}
		if(commentAdapter != null)
			commentAdapter.notifyDataSetChanged();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position must point inside the current list; -1 for id or position means no item.
		if (id == -1 || position == -1 || comments.size() <= position) {
			return;
		}

		// Comment rows carry their Comment as the view tag.
		selectedComment = (Comment) view.getTag();
		if (view.getId() == R.id.comment_like_txt) {
			// A comment already liked is not liked again; the row is redrawn right away in
			// likeComment.
			if (!selectedComment.iLiked) {
				likeComment(selectedComment);
			}
		}else if (view.getId() == R.id.comment_edit_txt) {
			handleEditComment(selectedComment);
		} else if (view.getId() == R.id.comment_delete_txt) {
			showDeleteDialog(selectedComment);
		} else if (view.getId() == R.id.comment_reply_txt) {
			Intent shareScreenIntent = new Intent(contextReference.get(), ShareScreen.class);
			shareScreenIntent.putExtra("shareValue", 207);
			shareScreenIntent.putExtra("feedId", feedId);
			shareScreenIntent.putExtra("commentId", selectedComment.id);
			shareScreenIntent.putExtra("data", "");
			shareScreenIntent.putExtra("projectId", projectId);
			isActivityPerformed = true;
			startActivity(shareScreenIntent);
		}else {
			showCommentActions(selectedComment, view);
		}
	}

	/**
	 * Sends the like and redraws the row at once, without waiting for the response.
	 */
	final void likeComment(Comment comment) {
		RequestUtility.sendLikeCommentRequest(comment, contextReference.get());
		if(commentAdapter != null)
			commentAdapter.notifyItemByCommentID(comment.id);
	}

    /**
     * Opens ShareScreen with share value 218 and the comment text to edit. A reply also passes its
     * parent id, because a parentID of "-1" marks a top-level comment.
     */
    final void handleEditComment(Comment comment) {
	    Intent shareScreenIntent = new Intent(contextReference.get(), ShareScreen.class);

		shareScreenIntent.putExtra("shareValue", 218);
		shareScreenIntent.putExtra("feedId", feedId);
		shareScreenIntent.putExtra("commentId", comment.id);
		if(!comment.parentID.equalsIgnoreCase("-1")) {
			shareScreenIntent.putExtra("parentCommentId", comment.parentID);
		}
		shareScreenIntent.putExtra("data", comment.message);
		shareScreenIntent.putExtra("fromReader", true);
		shareScreenIntent.putExtra("isComment", true);
		shareScreenIntent.putExtra("projectId", projectId);
		isActivityPerformed = true;
		selectedComment = comment;
		startActivity(shareScreenIntent);
    }

	/**
	 * Builds the list of actions for a top-level comment. With two or more it shows a chooser
	 * handled by PostCommentOptionsListener; a single view-link, attachments, file-references,
	 * delete or view-likes action runs directly; with none nothing happens.
	 */
	private void showCommentActions(Comment comment, View commentView) {
	    final Vector<String> commentActionList = new Vector<>();

		linkUrls = null;

		try {
			if (comment != null) {
				fromUserId = comment.fromUserId;
				commentId = comment.id;
				TextView txtView = commentView.findViewById(R.id.comment_txt);

				// Links are read from the rendered text view, so only text already turned into URL
				// spans counts.
				collectUrls(txtView.getUrls());

				if (comment.attachments != null && comment.attachments.size() > 0) {
					hasAttachments = true;
				} else {
					hasAttachments = false;
				}
			}

			if (comment != null) {
				// Like is offered only without reactions and when not yet liked; Edit only for
				// own, non-system comments when canEditComment allows it.
				if(!showReactions && !comment.iLiked)
				commentActionList.add(getString(R.string.str_like));
				if(!comment.isSystem)
				{
					if(comment.fromUserId.equals(Engage.felixId) && canEditComment())
						commentActionList.add(getString(R.string.str_edit));
				}

				if(!showReactions && comment.likeCount != 0){
					commentActionList.add(getString(R.string.str_view_like));
				}

				if (linkUrls != null && linkUrls.size() > 0) {
					commentActionList.add(getString(R.string.str_view_link));
				}
				if (hasAttachments) {
					// The attachment kinds decide which view entries appear, one for plain
					// attachments and one for repository references.
					splitAttachments(comment.attachments);
					if (nonRepoAttachments.size() != 0)
					commentActionList.add(getString(R.string.str_view_attachments));
					if (repoAttachments.size() != 0)
						commentActionList.add(getString(R.string.str_view_file_references));
				}
				// Delete is offered only for the user's own comments, found by comparing with
				// Engage.felixId.
				if(fromUserId != null && fromUserId.equals(Engage.felixId))
					commentActionList.add(getString(R.string.str_delete_comment));

				String[] commentActions = new String[commentActionList.size()];
				commentActionList.toArray(commentActions);

				if (commentActions.length > 1) {
					final AlertDialog moreDialog = new AlertDialog.Builder(contextReference.get()).setTitle(getString(R.string.str_actions)).setItems(commentActions, new PostCommentOptionsListener(PostCommentListView.this, commentActions)).create();

					moreDialog.setCanceledOnTouchOutside(true);
					moreDialog.show();
				} else if (commentActions.length == 1) {
					String action = commentActions[0];

					if (getString(R.string.str_view_link).equals(action)) {
						openLinks();
					} else if (getString(R.string.str_view_attachments).equals(action)) {
						// The comment id must be numeric: Long.parseLong throws otherwise, the
						// catch below prints it, and nothing opens.
						Long longValue = Long.parseLong(commentId);
						showAttachments(feedId, longValue, false);
					} else if (getString(R.string.str_view_file_references).equals(action)) {
						Long longValue = Long.parseLong(commentId);
						showAttachments(feedId, longValue, true);
					} else if (getString(R.string.str_delete_comment).equals(action) || getString(R.string.str_delete_answer).equals(action)) {
						showDeleteDialog(comment);
					} else if (getString(R.string.str_view_like).equals(action)) {
						openCommentLikes(comment);
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits by repositoryType: null goes to the plain list, anything else to the repository list.
	 */
	private void splitAttachments(ArrayList<Attachment> attachments) {
		repoAttachments.clear();
		nonRepoAttachments.clear();
		for (int i = 0; i < attachments.size(); i++) {
			Attachment attachment = attachments.get(i);
			if (attachment.repositoryType != null) {
				repoAttachments.add(attachment);
			} else {
				nonRepoAttachments.add(attachment);
			}
		}
		Log.d("FD ", " AttachMents with Repo :: " + repoAttachments.size() + " without Repo : " + nonRepoAttachments.size());
	}
	
	/**
	 * Several links open a chooser; one link opens directly through openLinkAt(0).
	 */
	final void openLinks() {
		if (linkUrls != null) {
			if (linkUrls.size() > 1) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextReference.get(), R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.select_str));
				builder.setItems(linkUrls.toArray(new CharSequence[linkUrls.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						openLinkAt(position);
					}
				}).create().show();
			} else {
				openLinkAt(0);
			}
		}
	}

	/**
	 * The link goes to LinkShare rather than straight to a browser.
	 */
	private void openLinkAt(int position) {
		if (linkUrls != null && linkUrls.size() > 0) {
			final Intent linkIntent = new Intent(contextReference.get(), LinkShare.class);
			linkIntent.putExtra("link", linkUrls.get(position));
			isActivityPerformed = true;
			startActivity(linkIntent);
		}
	}
	
	/**
	 * Shows attachments in AttachmentsDialogFragment only when external storage is mounted;
	 * otherwise it posts the not-mounted text to mHandler.
	 */
	final void showAttachments(String strFeedId,long commentId, boolean repoAvailable ) {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			String  strFullName = "", strUpdatedAt = "", strFromUserId = "";
			ArrayList<Attachment> attachmentList = null;

			// A commentId of -1 means the post's own attachments; any other id selects one
			// comment's attachments, filtered by repoAvailable.
			if (commentId == -1) {
				if (feed != null) {
					attachmentList = feed.attachments;
					strFullName = feed.name;
					strUpdatedAt = feed.updatedAt;
					strFromUserId = feed.fromUserId;
				}
			} else {
				Comment comment = null;
				// The post is loaded from FeedsCache when it is not yet held. The comment is
				// looked up in the post first, then in the shown list.
				if (feed == null) {
					feed = FeedsCache.getInstance().getFeed(strFeedId);
				}

				if (feed != null) {
					comment = feed.getComment(String.valueOf(commentId));
				}

				if (comment == null) {
					comment = comments.getElement(commentId+"");
				}

				if (comment != null) {
					attachmentList = UiUtility.filterAttachments(comment.attachments,repoAvailable);
					strFullName = comment.senderName;
					strUpdatedAt = comment.updatedAt;
					strFromUserId = comment.fromUserId;
				}
			}
			// Without a list, for example when neither the post nor the comment is found, no
			// dialog is shown.
			if(attachmentList == null)
				return;

			FragmentManager fragmentManager = getSupportFragmentManager();

			if (fragmentManager != null) {
				final Bundle attachmentDetails = new Bundle();
				attachmentDetails.putSerializable("attachment_list", attachmentList);
				attachmentDetails.putString("ownerName", strFullName);
				attachmentDetails.putString("updatedAt", strUpdatedAt);
				attachmentDetails.putString("fromUserId", strFromUserId);
				attachmentDetails.putBoolean("isRepositoryAvailable", repoAvailable);
				attachmentDetails.putString("feedId", strFeedId);
				attachmentDetails.putLong("commentId", commentId);
				attachmentsDialog = new AttachmentsDialogFragment();
				attachmentsDialog.setArguments(attachmentDetails);
				attachmentsDialog.show(fragmentManager, "dialog");

			}
		} else {
			final Message message = mHandler.obtainMessage(-1, 1, 1, getString(R.string.sdcard_not_mounted_str));
			mHandler.sendMessage(message);
		}
	}

	private void openCommentReactions(Comment comment, String commentId, String type) {
		// The shared like lists are cleared so the reaction screen starts from an empty list.
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent listMemberReactionList = new Intent(contextReference.get(),ListMemberReactionListView.class);
		listMemberReactionList.putExtra("feedId", feedId);
		listMemberReactionList.putExtra("commentId", commentId);
		listMemberReactionList.putExtra("type", type);
		listMemberReactionList.putExtra("from", 1);
		// Counts are passed in a fixed order: like, superlike, haha, yay, wow, sad. The reaction
		// screen receives them as a string list.
		ArrayList<String>  reactionCounts  = new ArrayList<>();
		reactionCounts.add(String.valueOf(comment.likeCount));
		reactionCounts.add(String.valueOf(comment.superlikeCount));
		reactionCounts.add(String.valueOf(comment.hahaCount));
		reactionCounts.add(String.valueOf(comment.yayCount));
		reactionCounts.add(String.valueOf(comment.wowCount));
		reactionCounts.add(String.valueOf(comment.sadCount));
		listMemberReactionList.putExtra("reactionCount",  reactionCounts);
		listMemberReactionList.putExtra("inital_reaction_type", type);
		isActivityPerformed = true;
		// Request code 4 is used for both comment and post reaction lists.
		startActivityForResult(listMemberReactionList, 4);
	}

	/**
	 * Same as openCommentReactions but uses the post's counts from the feed field and sends no
	 * commentId.
	 */
	private void openFeedReactions(String feedId, String type) {

		Cache.likeList.clear();
		Cache.allLikeList.clear();
		Intent listMemberReactionList = new Intent(contextReference.get(),ListMemberReactionListView.class);
		listMemberReactionList.putExtra("feedId", feedId);
		listMemberReactionList.putExtra("type", type);
		listMemberReactionList.putExtra("from", 1);
		ArrayList<String>  reactionCounts  = new ArrayList<>();
		reactionCounts.add(String.valueOf(feed.likeCount));
		reactionCounts.add(String.valueOf(feed.superlikeCount));
		reactionCounts.add(String.valueOf(feed.hahaCount));
		reactionCounts.add(String.valueOf(feed.yayCount));
		reactionCounts.add(String.valueOf(feed.wowCount));
		reactionCounts.add(String.valueOf(feed.sadCount));
		listMemberReactionList.putExtra("reactionCount",  reactionCounts);
		listMemberReactionList.putExtra("inital_reaction_type", type);
		isActivityPerformed = true;
		startActivityForResult(listMemberReactionList, 4);
	}

	/**
	 * Older likes view for comments: "from" is 0 instead of 1, and the parent comment id is passed
	 * as well.
	 */
	final void openCommentLikes(Comment comment) {
		Vector<EngageUser> likeList = Cache.likeList;
		if (likeList != null) {
			likeList.clear();
			Intent listMemberReactionList = new Intent(contextReference.get(), ListMemberReactionListView.class);
			listMemberReactionList.putExtra("commentId", comment.id);
			listMemberReactionList.putExtra("feedId", feedId);
			listMemberReactionList.putExtra("parentCommentId", comment.parentID);
			ArrayList<String> reactionCounts = new ArrayList<>();
			reactionCounts.add(String.valueOf(comment.likeCount));
			reactionCounts.add(String.valueOf(comment.superlikeCount));
			reactionCounts.add(String.valueOf(comment.hahaCount));
			reactionCounts.add(String.valueOf(comment.yayCount));
			reactionCounts.add(String.valueOf(comment.wowCount));
			reactionCounts.add(String.valueOf(comment.sadCount));
			listMemberReactionList.putExtra("reactionCount", reactionCounts);
			listMemberReactionList.putExtra("from", 0);
			isActivityPerformed = true;
			contextReference.get().startActivity(listMemberReactionList);
		}
	}

	/**
	 * Keeps http and https links whole, strips the scheme from tel and mailto links, and skips
	 * everything else; an empty array leaves linkUrls unchanged.
	 */
	private void collectUrls(URLSpan[] urls) {
		if (urls.length > 0) {
			linkUrls = new ArrayList<>();
			for (URLSpan urlSpan : urls) {
				String urlString = urlSpan.getURL();
				if (urlString.contains("http")) {

				} else if (urlString.contains("tel") || urlString.contains("mailto")) {
					// keep only the part after the scheme
					urlString = urlString.split(":")[1];
				} else {
					continue;
				}
				// For example, tel:5551234 is stored as 5551234, an https link is stored whole,
				// and a geo: link is not stored at all.
				linkUrls.add(urlString);
			}
		}
	}

	/**
	 * Taps on a top-level comment row. The like control opens the reaction popup when reactions
	 * are on, otherwise it likes once; an unmatched control opens the actions list.
	 */
	@Override
	public void onParentClick(Object item, int childResID, View parentView) {
		selectedComment = (Comment) item;
		if (childResID == R.id.comment_like_txt) {
			if(showReactions) {
				handleAddReactionForDMReply(selectedComment, parentView);
			}else {
				if(!selectedComment.iLiked) {
					likeComment(selectedComment);
				}
			}
		} else if (childResID == R.id.comment_edit_txt) {
			handleEditComment(selectedComment);
		} else if (childResID == R.id.comment_delete_txt) {
			showDeleteDialog(selectedComment);
		} else if (childResID == R.id.comment_reply_txt) {
			Intent shareScreenIntent = new Intent(contextReference.get(), ShareScreen.class);
			shareScreenIntent.putExtra("shareValue", 207);
			shareScreenIntent.putExtra("feedId", feedId);
			shareScreenIntent.putExtra("commentId", selectedComment.id);
			shareScreenIntent.putExtra("data", "");
			shareScreenIntent.putExtra("projectId", projectId);
			isActivityPerformed = true;
			startActivity(shareScreenIntent);
		}else if (childResID == R.id.comment_flag_txt) {

			// Flagging is offered only when the post and its cached comments are present.
			if (feed != null && feed.comments != null && feed.comments.size() > 0) {
				UiUtility.handleFlagThisContent(contextReference.get(),
						"1",
						selectedComment,
						feedId,
						contextReference.get());
			}
		}else {
			showCommentActions(selectedComment, parentView);
		}
	}

	/**
	 * Taps on a reply row. Unlike onParentClick it likes without checking iLiked, and delete uses
	 * the kind-specific wording of showDeleteDialogParent.
	 */
	@Override
	public void onChildClick(Object item, int childResID, View parentView) {
		selectedComment = (Comment) item;
		if (childResID == R.id.comment_like_txt) {
			if(showReactions) {
				handleAddReactionForDMReply(selectedComment, parentView);
			}else {
				likeComment(selectedComment);
			}
		} else if (childResID == R.id.comment_edit_txt) {
			handleEditComment(selectedComment);
		} else if (childResID == R.id.comment_delete_txt) {
			showDeleteDialogParent(selectedComment);
		} else if (childResID == R.id.comment_flag_txt) {

			if (feed != null && feed.comments != null && feed.comments.size() > 0) {
				UiUtility.handleFlagThisContent(contextReference.get(),
						"1",
						selectedComment,
						feedId,
						contextReference.get());
			}
		}else {
			// actions for a reply
			final Vector<String> commentActionList = new Vector<>();
			Comment actionComment = null;

			linkUrls = null;

			try {
				if (selectedComment != null) {
					commentId = selectedComment.id;
					TextView txtView = parentView.findViewById(R.id.comment_txt);

					collectUrls(txtView.getUrls());
					actionComment = selectedComment;
				}

				if (actionComment != null) {
					if(!showReactions && !actionComment.iLiked)
					commentActionList.add(getString(R.string.str_like));
					if(!actionComment.isSystem && selectedComment.fromUserId.equals(Engage.felixId) && canEditComment())
						commentActionList.add(getString(R.string.str_edit));

					if(!showReactions && actionComment.likeCount != 0){
						commentActionList.add(getString(R.string.str_view_like));
					}

					if (linkUrls != null && linkUrls.size() > 0) {
						commentActionList.add(getString(R.string.str_view_link));
					}
					if(actionComment.fromUserId != null && actionComment.fromUserId.equals(Engage.felixId))
						commentActionList.add(getString(R.string.str_delete_reply));

					String[] commentActions = new String[commentActionList.size()];
					commentActionList.toArray(commentActions);

					// Even one reply action opens the chooser, handled by ReplyOptionsListener
					// with the reply passed in.
					if (commentActions.length != 0) {
						final AlertDialog moreDialog = new AlertDialog.Builder(contextReference.get()).setTitle(getString(R.string.str_actions)).setItems(commentActions, new ReplyOptionsListener(PostCommentListView.this, commentActions, actionComment)).create();

						moreDialog.setCanceledOnTouchOutside(true);
						moreDialog.show();
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Editing needs permission from Utility.canEdit and is never offered for tracker-entry
	 * comments.
	 */
	private boolean canEditComment() {
		
		boolean isEditAllowed = false;
		
		if (Utility.canEdit(contextReference.get())) {
			if (trackerEntryId == null || trackerEntryId.isEmpty()) {
				isEditAllowed = true;
			}
		}
		
		return isEditAllowed;
	}

	/**
	 * Creates the adapter on first use. After that it swaps in the list and redraws it whole.
	 */
	private void updateCommentList(Vector<Comment> commentList) {
		if (commentAdapter == null) {
			// The boolean flag is false when the post's category is "C" (ignoring case) or
			// postType is 4, and true otherwise.
			commentAdapter = new CommentListExpandableRecyclerAdapter(contextReference.get(), contextReference.get(), contextReference.get(),
					R.layout.feed_comment_item, commentList, mHandler,
                    !(feed != null && feed.category != null && feed.category.equalsIgnoreCase("C")) && postType != 4, contextReference.get());
			commentAdapter.setFeedId(feedId);
			commentAdapter.setCanComment(canComment);
			commentAdapter.setShowReactionsLayout(showReactions);
			// Tracker-entry comments set the adapter's published flag and give it the entry id as
			// its filter.
			if (trackerEntryId != null && !trackerEntryId.isEmpty()) {
				commentAdapter.isStoryPublished = true;
				commentAdapter.pendingFilter = trackerEntryId;
			}
			setFooter(commentList.size());
			LinearLayoutManager mMessageLayoutManager = new LinearLayoutManager(this);
			commentsRecyclerView.setLayoutManager(mMessageLayoutManager);
			commentsRecyclerView.setAdapter(commentAdapter);
			commentsRecyclerView.setCacheManager(commentAdapter);
		} else {
			commentAdapter.setCommentList(commentList);
			setFooter(commentList.size());
			commentAdapter.notifyDataSetChanged();

			// After a later page in oldest-first order, the view jumps to the last newly loaded
			// item. For example, 20 new items in a list of 40 scroll to position 19.
			if (newCommentCount > 0 && !Engage.commentsOrder.equalsIgnoreCase("NTO") && commentList.size() > 20)  {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) commentsRecyclerView.getLayoutManager();
				linearLayoutManager.scrollToPositionWithOffset(newCommentCount-1, 0);
			}
		}
	}

	/**
	 * The load-more indicator stays while paging is not finished and fewer comments are held than
	 * the total. For example, 40 held of 45 shows it, while 45 of 45, or a short last page, hides
	 * it.
	 */
	private void setFooter(int commentSize) {
		//To show footer only when all comments are not loaded
		if(commentAdapter !=null && ((!allCommentsLoaded && (commentCount > commentSize))))
		{
			if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
				commentAdapter.setFooter(true);
			} else {
				commentAdapter.setHeader(true);
			}

		}
		else
		{
			if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
				commentAdapter.setFooter(false);
			} else {
				commentAdapter.setHeader(false);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// With 20 per page, the page number comes from how many comments are held. 0 gives 1, 20
		// gives 2, and so does 21 after a comment is posted, so no page is skipped.
		int page = (comments.size() / 20 + 1);
		// The request type 131 matches the page handling in cacheModified.
		if(trackerEntryId != null && !trackerEntryId.isEmpty()){
			RequestUtility.sendOlderTrackerEntryCommentsRequest(contextReference.get(), trackerEntryId, 131, page);
		}else {
			RequestUtility.sendOlderCommentsRequest(contextReference.get(), feedId != null ? feedId : "", 131, page);
		}
	}

	/**
	 * The popup is built for the selected comment and shown anchored to the tapped view; if the
	 * one built is already showing it is dismissed instead.
	 */
	private void handleAddReactionForDMReply(Comment selectedComment, View targetView) {
		reactionPopup = UiUtility.showAddaReactionDialog(selectedComment, this, this);
		if (reactionPopup != null && reactionPopup.isShowing()) {
			reactionPopup.dismiss();
		} else {
			reactionPopup.showOnAnchor(targetView, 1, 3, true);
		}
	}

	@Override
	public void onSelectReaction(String title, ReactionView.Emoticon emoticon) {
		View view = new View(getApplicationContext());
		switch (title) {
			case "Sad":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "Sad");
				break;
			case "Wow":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "Wow");
				break;
			case "Yay":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "Yay");
				break;
			case "HaHa":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "Haha");
				break;
			case "Like":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "Like");
				break;
			case "Super\nLike":
				view.setTag(emoticon.getActionMap());
				sendReaction(view, "SuperLike");
				break;
		}
		reactionPopup.dismiss();
	}

	/**
	 * Returns the current total as "comment_count" with RESULT_OK and empties the shared mirror
	 * list before the screen closes.
	 */
	private void handleBack() {
		isActivityPerformed = true;
		final Intent dataIntent = new Intent();
		dataIntent.putExtra("comment_count", commentCount);
		setResult(RESULT_OK, dataIntent);
		Cache.tempCommentList.clear();
	}

	/**
	 * ACTION_VIEW intents whose browser application id is this app's package are first offered to
	 * the in-app link handler, with this screen's title copied in. Only links it does not handle
	 * are started normally.
	 */
	@Override
	public void startActivity(Intent intent) {
		boolean isLinkHandled = false;
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			String packageName = intent.getStringExtra(
					Browser.EXTRA_APPLICATION_ID);
			if (getIntent() != null && getIntent().getExtras().getString("title") != null)
				intent.putExtra("title", getIntent().getExtras().getString("title"));
			if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
				LinkifyWithMangoApps mLinkifyWithMangoApps = new LinkifyWithMangoApps(contextReference.get(), intent);
				isLinkHandled = mLinkifyWithMangoApps.handleLinkifyText();
			}
		}
		if (!isLinkHandled) {
			super.startActivity(intent);
		}
	}
}
