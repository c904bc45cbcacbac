/*
 * Shows a poll's comments grouped by the option each comment refers to, for a feed and option
 * named in the launching intent. Loading waits until PushService is running, either in onCreate or
 * in onServiceStartCompleted. Like and edit clicks on a comment either queue a server request or
 * open the share screen. Results from the request queue arrive in cacheModified, pushes in
 * gotPush, and both post handler messages that handleUI turns into a rebuilt list or a toast.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class PollCommentsList extends EngageBaseActivity implements AdapterView.OnItemClickListener, IPushNotifier {
	/**
	 * Static, so every instance shares it; it holds the feed's comments in feed order, and
	 * onItemClick indexes it by list position.
	 */
	private static final Vector<Comment> comments = new Vector<>();

	private Feed                       feed;
	private CommentsExpandableListAdapter commentsAdapter;
	private ExpandableListView         commentsList;
	private MAToolBar           toolbar;
	private Comment                    selectedComment;
	private WeakReference<PollCommentsList> activityRef;
	private String feedId;
	private String optionId;
	private String lastErrorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new WeakReference<>(this);
		// The colleagues layout is reused: its flat list is hidden and its expandable list shows
		// the comment groups.
		super.setContentView(R.layout.colleagues_list_layout);
		((ListView) findViewById(R.id.colleagues_list_id)).setVisibility(View.GONE);
		commentsList = (ExpandableListView) findViewById(R.id.expandable_colleague_list);
		Toolbar headerBar    = (Toolbar) findViewById(R.id.headerBar);
		toolbar                = new MAToolBar(activityRef.get(), headerBar);
		commentsList.setVisibility(View.VISIBLE);

		if (PushService.isRunning) {
			loadFromIntent();
		}
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		// Runs only while the activity is alive; the toolbar is rebuilt before loading because the
		// load calls setActivityName on it.
		if (UiUtility.isActivityAlive(activityRef.get())) {
			Toolbar headerBar = (Toolbar) findViewById(R.id.headerBar);
			toolbar             = new MAToolBar(activityRef.get(), headerBar);
			loadFromIntent();
		}
	}

	private void loadFromIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			feedId = bundle.getString("feedId");
			optionId=bundle.getString("optionId");
			String percentage=bundle.getString("percentage");
			// When extras exist but feedId is missing, nothing is loaded and the activity stays
			// open and empty.
			if (feedId != null) {
				feed = FeedsCache.getInstance().getFeed(feedId);

				// The screen closes if the feed is not in FeedsCache or the option id is null or
				// empty.
				if (feed != null && optionId != null && !optionId.isEmpty()) {
					findViewById(R.id.empty_list_label).setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					findViewById(R.id.compose_btn).setVisibility(View.GONE);

					loadComments(feed.comments);
					toolbar.setActivityName("", activityRef.get(), true);

				} else {
					isActivityPerformed = true;
					finish();
				}
			}
		} else {
			isActivityPerformed = true;
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (PushService.isRunning) {
			PushService pushService = PushService.getPushService();
			if (pushService != null) {
				// Registering here and removing in onStop limits gotPush delivery to the time the
				// activity is visible.
				pushService.registerPushNotifier(activityRef.get());
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushService pushService = PushService.getPushService();
		if (pushService != null) {
			pushService.unRegisterPushNotifier(activityRef.get());
		}
	}

	@Override
	protected void onDestroy() {
		activityRef.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Indexes the shared comments vector, so the position must agree with the order last
		// copied in by loadComments.
		selectedComment = comments.get(position);
		if (v.getId() == R.id.comment_like_txt){
			if (feed != null && feed.comments != null) {
				// The like request goes out only once per comment. The count is raised before the
				// server answers, and a failure of request type 123 in cacheModified undoes it.
				if (comments.size() > 0 && !selectedComment.iLiked) {
					String toc = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + selectedComment.id
							+ Constants.JSON_LIKE_URL;
					Transaction mTransaction = new Transaction(1,
							"POST", toc, Utility.getCookie(), 123, new String[] {},
							Cache.responseHandler, activityRef.get(), null, 1);
					TransactionQManager.getInstance().addRoRToQueue(mTransaction);
					selectedComment.iLiked = true;
					selectedComment.likeCount = selectedComment.likeCount + 1;
					// Rebuilding the list is what makes the new like count appear.
					loadComments(feed.comments);
				}
			}
		} else if (v.getId() == R.id.comment_edit_txt) {
			String message;
			if (feed != null && feed.comments != null) {
				if (feed.comments.size() > 0) {
					message = selectedComment.message;
					String toc = feed.id;
					Intent commentIntent = new Intent(activityRef.get(), ShareScreen.class);
					// The share screen opens in comment-edit mode, seeded with this comment's id
					// and current text.
					commentIntent.putExtra("shareValue", 218);
					commentIntent.putExtra("feedId", toc);
					commentIntent.putExtra("commentId", selectedComment.id);
					commentIntent.putExtra("data", message);
					commentIntent.putExtra("isComment", true);
					isActivityPerformed = true;
					startActivity(commentIntent);
				}
			}
		}
	}

	/**
	 * Builds a map, in option order, from option text to the comments whose optionID names that
	 * option's index; the group order of the list follows it.
	 */
	private void loadComments(Vector<Comment> feedComments) {
		try {
			if (feedComments != null && feedComments.size() > 0) {
				// A LinkedHashMap keeps options in poll order, and the groups are ordered the same
				// way. Keys are option texts, so two options with the same text share one group.
				final HashMap<String, Vector<Comment>> collisionCommentMap = new LinkedHashMap<>();
				comments.clear();
				comments.addAll(feedComments);


				int commentCount = 0;
				findViewById(R.id.search_box_layout).setVisibility(View.GONE);


				// With four options and an empty first one, that first option is skipped
				if (feed.pollOptionsList.size() == 4 && feed.pollOptionsList.get(0).isEmpty()) {
					commentCount = 3;
				} else {
					commentCount = feed.pollOptionsList.size();
				}

				boolean hasCommentWithNullOption = false;
				int expandGroupPosition=0;
				for (int i = 0; i < commentCount; i++) {

					int  addOne = 0;
					// With options ["", "Yes", "No", "Maybe"], addOne is 1 and i runs from 0 to 2,
					// so the groups map to option indexes 1 to 3.
					if (feed.pollOptionsList.size() == 4 && feed.pollOptionsList.get(0).isEmpty()) {
						addOne = 1;
					}
					if (collisionCommentMap.get(feed.pollOptionsList.get(i + addOne)) == null) {
						collisionCommentMap.put(feed.pollOptionsList.get(i + addOne), new Vector<>());
					}
					// With the options above, an optionId of "2" makes expandGroupPosition 1,
					// which is the "No" group.
					if ((i + addOne + "").equals(optionId)) {
						expandGroupPosition = i;
					}

					for (int j = 0; j < feedComments.size(); j++) {

						if (feedComments.get(j).optionID == null) {
							hasCommentWithNullOption = true;
							// The break leaves only the inner comment loop; the outer loop keeps
							// building groups.
							break;
						} else {
							// The match is by substring: an optionID of "13" is listed under both
							// option 1 and option 3.
							if (feedComments.get(j).optionID.contains(i + addOne + "")) {
								collisionCommentMap.get(feed.pollOptionsList.get(i + addOne)).add(feedComments.get(j));
							}
						}

					}
				}
				if(hasCommentWithNullOption){
					isActivityPerformed = true;
					finish();
				}

				// This map is empty only when commentCount is 0, so a poll with options always
				// reaches the adapter branch.
				if (collisionCommentMap.size() > 0) {
					if (commentsAdapter != null) {
						commentsAdapter = null;
					}
					commentsAdapter = new CommentsExpandableListAdapter(
							activityRef.get(),
							activityRef.get(),
							activityRef.get(),
							R.layout.feed_comment_item,
							collisionCommentMap
							, mHandler);
					commentsAdapter.setFeedId(feed.id);
					commentsList.setAdapter(commentsAdapter);
					// Every group is expanded, then the list scrolls to the group of the option
					// the screen was opened for.
					for (int i = 0; i < commentCount; i++) {
						commentsList.expandGroup(i);
					}
					commentsList.setSelectedGroup(expandGroupPosition);
				} else {
					showNoComments();
				}
			} else {
				showNoComments();
			}
		} catch (Exception e) {
			// Any exception in the build is printed and swallowed, which leaves the list as it
			// was.
			e.printStackTrace();
		}


	}

	private void showNoComments() {
		// Clearing the shared vector keeps onItemClick from indexing comments that are no longer
		// shown.
		comments.clear();
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		findViewById(R.id.search_box_layout).setVisibility(View.GONE);
		findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
		findViewById(R.id.colleagues_list_id).setVisibility(View.GONE);

		commentsList.setVisibility(View.GONE);
		((TextView) findViewById(R.id.empty_list_label)).setText(R.string.str_option_not_voted); // Setting no comments label
	}

	@Override
	public void UIStale(int reqType) {
		CacheLogger.log("UIStale: ", reqType, "PollCommentsList");
		switch (reqType) {
			case 8: {
				// Arguments (1, 8, 3) make handleUI reload the comments from the feed.
				Message msg = mHandler.obtainMessage(1, reqType, 3);
				mHandler.sendMessage(msg);
			} break;
		}
	}

	@Override
	public MResponse cacheModified(MTransaction message) {
		MResponse   response    = super.cacheModified(message);
		final int   requestType = message.requestType;
		Message     msg;
		if (!response.isHandled) {
			if (response.isError) {
				String errString = response.errorString;
				lastErrorText = errString;
				switch (requestType) {
					case 8: {
						// Request type 8 failures carry the error text and whether a comment is
						// selected; handleUI only toasts the text.
						findViewById(R.id.send_btn).setClickable(true);
						boolean registerFlag = false;
						try {
							if (selectedComment != null) {
								registerFlag = true;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

						HashMap<String, Object> map = new HashMap<>();
						map.put("errString", lastErrorText);
						map.put("registerFlag", registerFlag);
						msg = mHandler.obtainMessage(1, requestType, 4, map);
						break;
					}
					case 123: {
						// Like request failed: undo the optimistic like
						selectedComment.iLiked = false;
						selectedComment.likeCount = selectedComment.likeCount - 1;
						msg = mHandler.obtainMessage(2, errString);
						break;
					}
					case 9: {
						// A type 9 error is reported only when it has non-blank text; otherwise
						// the response is returned without posting.
						if (errString != null && errString.trim().length() > 0) {
							msg = mHandler.obtainMessage(-1, 0, 0, lastErrorText);
							break;
						} else {
							return response;
						}
					}
					default:
						return response;
				}

			} else {
				switch (requestType) {
					case 9: {
						// A successful type 9 response still re-posts the last error text, if one
						// was stored earlier.
						if (lastErrorText != null && lastErrorText.trim().length() > 0) {
							msg = mHandler.obtainMessage(-1, 0,
									0, lastErrorText);
						} else {
							return response;
						}
						break;
					}
					default:
						return response;
				}
			}
			// Reached only from the cases that set msg; every other path returned earlier.
			mHandler.sendMessage(msg);
		}
		return response;
	}

	@Override
	public void gotPush(HashMap map) {
		DebugLogger.logMap("gotPush - begin -", map, "PollCommentsList");
		if (map != null && map.size() > 0) {
			if (map.containsKey("code")) {
				String text;
				String code = (String) map.get("code");
				// Only these four codes are shown: their text becomes a what 2 message, which
				// reloads the list and toasts the text.
				if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
					text = (String) map.get("text");
					lastErrorText = text;
					Message msg = mHandler.obtainMessage(2, -138, -138, text);
					mHandler.sendMessage(msg);
				}
			} else if (map.containsKey("pushType")) {
				Engage.autoLoginCounter = 0;
				int pushType = (Integer) map.get("pushType");
				String incomingFeedId;
				if (pushType == 2) {
					incomingFeedId = "" + map.get("feedId");
					// A type 2 push for the feed on screen ends the activity and returns result
					// 1023 to the caller.
					if (feedId.equals(incomingFeedId)) {
						setResult(1023);
						finish();
					}
				}
			}
		}
		Log.d("PollCommentsList", "gotPush - end -");
	}

	@Override
	public void handleUI(Message msg) {
		if (msg.what == 1) {
			switch (msg.arg1) {

				case 8: {
					// An arg2 of 4 comes from the type 8 error path in cacheModified, and 3 comes
					// from UIStale.
					if (msg.arg2 == 4) {
						if (lastErrorText != null && lastErrorText.trim().length() > 0)
							MAToast.makeText(activityRef.get(), lastErrorText, 0);
					} else if (msg.arg2 == 3)
						if (feed != null)
							loadComments(feed.comments);
					break;
				}
			}
		} else if (msg.what == 2) {
			String errString = null;
			if (msg.obj != null && msg.obj instanceof String) {
				errString = (String) msg.obj;
			}
			// The reload happens only while the activity is still reachable through the weak
			// reference.
			if (feed != null && activityRef.get() != null) {
				loadComments(feed.comments);
			}
			if (errString != null && errString.trim().length() > 0)
				MAToast.makeText(activityRef.get(), errString, 0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so super.onKeyDown never sees it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId()==android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void startActivity(Intent intent) {
		boolean fromFeedDisscussion = false;

		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
			// Only links whose browser application id is this app's own package are offered to
			// LinkifyWithMangoApps, which can handle them inside the app.
			String appPackageName = intent.getStringExtra("com.android.browser.application_id");
			if (TextUtils.equals(getApplicationContext().getPackageName(), appPackageName)) {
				LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(activityRef.get(), intent);
				fromFeedDisscussion = linkifyWithMangoApps.handleLinkifyText();
			}
		}
		// The normal activity start is skipped only when the in-app link handler reports that it
		// handled the link.
		if (!fromFeedDisscussion) {
			super.startActivity(intent);
		}
	}
}
