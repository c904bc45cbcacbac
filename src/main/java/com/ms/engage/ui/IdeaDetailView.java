/*
 * Activity that shows one idea, looked up by the "id" intent extra. If the idea is already in
 * Cache.masterIdeaList it is drawn at once; otherwise a loading state is shown and a details
 * request is sent. cacheModified receives request results and error callbacks and only posts
 * messages to mHandler, and handleUI then reads the idea back from the cache and redraws. The
 * idea's mobile page is rendered in a WebView with the session cookie attached, and native views
 * show vote controls, vote, comment and attachment counts, an info dialog and a more-options
 * popup. The fields idea, ideaId and title are shared by all of these paths.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.Idea;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MultiSwipeRefreshLayout;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class IdeaDetailView extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
	private MultiSwipeRefreshLayout swipeRefreshLayout;
	NestedScrollView scrollView;
	/**
	 * Null until found in Cache.masterIdeaList. loadIdeaContent, updateCommentCount, sendVote and
	 * onActivityResult read it without a null check, so they must only run after it is set.
	 */
	Idea idea;
	/**
	 * Taken from the "id" extra; when the extra is absent onCreate finishes the activity before
	 * anything is loaded.
	 */
	private String ideaId;
	private MAToolBar toolbar;
	/**
	 * Used as the Context, click listener and refresh listener throughout, in place of passing
	 * this directly.
	 */
	WeakReference<IdeaDetailView> activityRef;
	private PopupWindow moreOptionsPopup;
	private LinearLayout attachmentsLayout;
	private WebView webView;
	/**
	 * Set from the "title" extra; while it stays empty, loadIdeaContent falls back to idea.title
	 * and keeps that value for later reloads.
	 */
	private String title="";

	/**
	 * Scrolls so the middle of the attachments block sits in the middle of the viewport: target =
	 * (top + bottom - viewportHeight) / 2. For example, top 800, bottom 1000 and height 600 give
	 * (1800 - 600) / 2 = 600, putting the block's midpoint 900 at 300, the viewport centre.
	 */
	public static void scrollToAttachments(IdeaDetailView activity)
	{
		activity.scrollView.smoothScrollTo(0, ((activity.attachmentsLayout.getTop()+activity.attachmentsLayout.getBottom()- activity.scrollView.getHeight())/2));
	}

	/**
	 * Fills the title, loads idea.mobileUrl into the WebView, then redraws the native vote,
	 * comment and toolbar views from the same idea object.
	 */
	private void loadIdeaContent()
	{
		if(title.isEmpty())
		{
			title=idea.title;
		}
		((TextView)findViewById(R.id.idea_title)).setText(title);
		webView = findViewById(R.id.idea_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Cookies are set on the idea URL and on the site root built from Engage.domain and
		// Engage.url, so the page request carries the app's session. This only happens when both
		// the cookie and the URL are non-null.
		CookieSyncManager.createInstance(this).startSync();
		CookieManager instance = CookieManager.getInstance();
		instance.setAcceptCookie(true);
		final String cookie = Utility.getCookie();
		if(cookie!=null && idea.mobileUrl!=null)
		{
			String mobileUrl= idea.mobileUrl;
			instance.setCookie(mobileUrl, cookie);
			instance.setCookie("https://"+Engage.domain +"."+ Engage.url +"/", cookie);
			instance.setCookie( Engage.url, cookie + "  Domain="+ Engage.url);
			// Flushed before loadUrl below so the cookies are stored before the first request goes
			// out.
			CookieManager.getInstance().flush();
		}
		instance.setAcceptThirdPartyCookies(webView, true);
		// only for debugging
		if (Utility.isAppDebuggable(activityRef.get()))
		{
			// Remote WebView inspection is turned on only for debuggable builds.
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Both clients are attached before loadUrl so the first page load already goes through
		// them.
		webView.setWebViewClient(new IdeaWebViewClient(this));
		webView.setWebChromeClient(new CustomViewChromeClient());
		webView.loadUrl(idea.mobileUrl);
		// updateVoteUi runs before updateCommentCount because the latter reads the attachment
		// count visibility that updateVoteUi sets.
		updateVoteUi();
		updateCommentCount();
		updateToolbar();
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches by view id; this activity is registered as the click listener for the action
		// button, counts, vote icons, info icon and attachment count.
		int id = view.getId();
		if (id == R.id.image_action_btn)
		{
			// The popup lists two string resources; MoreOptionsItemClickListener recognises the
			// chosen row by the resource id stored in its tag.
			moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(new int[]{R.string.str_get_link, R.string.write_comment}, activityRef.get(), new MoreOptionsItemClickListener(), getString(R.string.str_mark_all_as_read));
			// Anchored to the top end of the window, pushed down by half the header height plus
			// the arrow padding.
			moreOptionsPopup.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height)/2)  + (int)getResources().getDimension(R.dimen.arrow_padding));
		}
		else if(id == R.id.idea_counts)
		{
			if(idea!=null)
			{
				// The shared like list is emptied before LikeMembersListView is opened for this
				// idea's yes votes.
				Cache.allLikeList.clear();
				Intent intent= new Intent(activityRef.get(),LikeMembersListView.class);
				intent.putExtra("feedId", idea.id);
				intent.putExtra("isPost", true);
				intent.putExtra("isIdea",true);
				intent.putExtra("type", "yes_vote");
				isActivityPerformed=true;
				startActivity(intent);
			}
		}
		else if (id == R.id.upvote_icon)
		{
			sendVote(true);
		}
		else if (id == R.id.downvote_icon)
		{
			sendVote(false);
		}
		else if (id == R.id.comment_count)
		{
			Intent intent = new Intent(activityRef.get(), PostCommentListView.class);
			intent.putExtra("feedId", idea.id);
			intent.putExtra("creatorImageURL", idea.creatorImgUrl);
			intent.putExtra("creatorName", idea.creatorName);
			intent.putExtra("title", idea.creatorName);
			intent.putExtra("canComment", true);
			intent.putExtra("commentCount", idea.commentCount);
			isActivityPerformed=true;
			// Request code 2002 is also used by the write-comment option, so onActivityResult
			// updates the comment count after either screen returns.
			startActivityForResult(intent, 2002);
		}
		else if (id ==R.id.idea_info)
		{
			View anchor=findViewById(R.id.idea_info);
			Dialog dialog = new Dialog(this);
			// Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
			dialog.requestWindowFeature(1);
			dialog.setContentView(R.layout.post_info);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
			dialog.setCanceledOnTouchOutside(true);
			//for dismissing anywhere you touch
			if(idea!=null)
			{
				// Each line of the info dialog is filled only when its value is present; the
				// creator, team, status and campaign names are wrapped in bold HTML.
				if(idea.creatorName!=null&&!idea.creatorName.isEmpty())
				{
					String submitted = getString(R.string.submmtted_by)+" <b>"+idea.creatorName+" </b>";
					((TextView) dialog.findViewById(R.id.last_updated)).setText(KUtility.INSTANCE.fromHtml(submitted));
				}
				if(idea.getTimeOfLastActivity()!=0)
				{
					String timeStamp=TimeUtility.formatTime(idea.getTimeOfLastActivity());
					((TextView) dialog.findViewById(R.id.updated_by)).setText(timeStamp);
				}
				if(idea.teamName!=null&&!idea.teamName.isEmpty())
				{
					dialog.findViewById(R.id.conversation_name_view).setVisibility(View.VISIBLE);
					String context = getString(R.string.str_In)+" <b>"+idea.teamName+" </b>";
					((TextView) dialog.findViewById(R.id.conversation_name_view)).setText(KUtility.INSTANCE.fromHtml(context));
				}
				if(idea.status!=null&&!idea.status.isEmpty())
				{
					String statusStr = getString(R.string.str_status)+" <b>"+idea.status+"</b>";
					dialog.findViewById(R.id.status).setVisibility(View.VISIBLE);
					((TextView) dialog.findViewById(R.id.status)).setText(KUtility.INSTANCE.fromHtml(statusStr));
				}

				// The campaign row is hidden explicitly when there is no campaign name.
				if(idea.parentCampaignName!=null&&!idea.parentCampaignName.isEmpty())
				{
					String campaignStr = getString(R.string.str_campaign)+" "+"<b>"+idea.parentCampaignName+"</b>";
					((TextView) dialog.findViewById(R.id.start_date)).setText(KUtility.INSTANCE.fromHtml(campaignStr));
					dialog.findViewById(R.id.start_date).setVisibility(View.VISIBLE);
				}
				else {
					dialog.findViewById(R.id.start_date).setVisibility(View.GONE);
				}

			}
			// The dialog is placed at the bottom end, 20 px from the side, and raised by the info
			// icon's height minus 20. For example, an anchor height of 60 gives y = 40, and a 56
			// px bottom navigation bar raises it to 96.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			params.gravity = Gravity.BOTTOM | Gravity.END;
			params.x = 20;
			params.y =  anchor.getHeight()-20;
			if(isBottomNavigationOn) {
				if(findViewById(R.id.bottomNavigation)!=null) {
					int viewHeight = findViewById(R.id.bottomNavigation).getHeight();
					params.y = anchor.getHeight() - 20 + viewHeight;
				}
			}
			dialog.setOnDismissListener(dialogInterface -> dialogInterface.dismiss());
			dialog.show();
			
		}
		else if(id==R.id.attachment_count)
		{
			// Scrolling is deferred through the handler, and only when the attachments block has
			// been made visible by showAttachments.
			if(attachmentsLayout!=null && attachmentsLayout.getVisibility() == View.VISIBLE)
			{
				mHandler.post(new DeferredTask(this, 3));
			}
		}
	}
	
	/**
	 * Does nothing without a network. Otherwise it sends the vote and updates the local counts and
	 * flags at once, without waiting for the response. For example, an upvote moves upvoteCount
	 * from 4 to 5 and sets iUpvoted, so updateVoteUi then hides both vote icons and shows the
	 * user's vote.
	 */
	private void sendVote(boolean voteYes) {
		if (Utility.isNetworkAvailable(activityRef.get())) {
			RequestUtility.sendIdeaLikeRequest(ideaId != null ? ideaId : "", activityRef.get(), voteYes);
			if (voteYes) {
				idea.upvoteCount++;
				idea.iUpvoted = true;
			} else {
				idea.downVoteCount++;
				idea.iDownVoted = true;
			}
			updateVoteUi();
			updateToolbar();
		}
	}
	
	/**
	 * A null list leaves the view untouched and an empty list hides the block. Otherwise
	 * Cache.tempProjectID is set to this idea before the rows are built by
	 * Utility.filterReaderAttachments.
	 */
	final void showAttachments(ArrayList<Attachment> listAttachment ) 
	{
		if(listAttachment!=null)
		{
			attachmentsLayout = findViewById(R.id.attachments_layout);
			if(listAttachment.size()<=0)
			{
				attachmentsLayout.setVisibility(View.GONE);
			}
			else
			{
				attachmentsLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.attachments_arrow).setVisibility(View.GONE);
				Cache.tempProjectID=ideaId;
				Utility.filterReaderAttachments(attachmentsLayout, listAttachment, activityRef.get(), mHandler, ideaId, null);
			}
		}
	}

	/**
	 * Rebuilds the toolbar from scratch each time with an empty title; the more-options button is
	 * added only once an idea is loaded.
	 */
	private void updateToolbar() {
		toolbar.removeAllActionViews();
		toolbar.setActivityName("", activityRef.get(), true);

		if (idea != null) {
			toolbar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v,activityRef.get());
		}
	}

	/**
	 * Shows the label and count, coloured as a link when count > 0 and in the muted colour
	 * otherwise. For example, 0 downvotes shows the downvote label followed by " 0" in the muted
	 * colour.
	 */
	private void setVoteCountText(TextView countView, int count, boolean yesVotes) {
		countView.setText((yesVotes ? getString(R.string.ppl_who_u_vote) : getString(R.string.ppl_who_d_vote)) + " " + count);
		countView.setVisibility(View.VISIBLE);
		countView.setTextColor(ContextCompat.getColor((count > 0) ? activityRef.get() : activityRef.get(), count > 0 ? R.color.mt_hyperlink_color : R.color.post_by_and_time));

	}
	
	/**
	 * While loading, only the progress view is shown; the WebView and bottom bar come back when
	 * loading ends.
	 */
	final void showLoading(boolean isLoading)
	{
		if(isLoading)
		{
			findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
			findViewById(R.id.idea_web_view).setVisibility(View.GONE);
			findViewById(R.id.bottom_opt).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.progress_loading).setVisibility(View.GONE);
			findViewById(R.id.idea_web_view).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hidden at zero; otherwise "s" is appended to the label unless the count is 1, so 3 gives "3
	 * " plus the label plus "s".
	 */
	private void updateCommentCount()
	{
		TextView commentCountView =findViewById(R.id.comment_count);

		PressEffectHelper.attach(commentCountView);
		commentCountView.setOnClickListener(activityRef.get());

		if (idea.commentCount == 0) {
			commentCountView.setVisibility(View.GONE);
		} else {
			commentCountView.setText(idea.commentCount + " " + getString(R.string.one_comment_str) + (idea.commentCount == 1  ? "" : "s"));
			commentCountView.setVisibility(View.VISIBLE);
		}
		// The separator dot appears only when both the comment and attachment counts are showing.
		if(commentCountView.getVisibility()==View.VISIBLE && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE )
		{
			findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.dot_txt).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Chooses between the open voting state (icons clickable) and the voted or closed state, which
	 * shows the user's vote and the closed label. It also sets up the counts, attachment count and
	 * info icon.
	 */
	private void updateVoteUi() {
		TextView upvoteCountView = findViewById(R.id.upvote_count);
		TextView downvoteCountView = findViewById(R.id.downvote_count);
		TextView idea_close = findViewById(R.id.voteing_close);
		TextView attachmentCount = findViewById(R.id.attachment_count);
		ImageView upvoteView = findViewById(R.id.upvote_icon);
		ImageView downvoteView = findViewById(R.id.downvote_icon);

		ImageView info_img = findViewById(R.id.idea_info);
		idea_close.setVisibility(View.GONE);

		PressEffectHelper.attach(info_img);
		info_img.setOnClickListener(activityRef.get());
		if(idea!= null)
		{
			// Voting stays open only when the user has voted neither way, Utility.checkIdeaStatus
			// is false and the parent campaign is not closed.
			if (!idea.iUpvoted && !idea.iDownVoted && !Utility.checkIdeaStatus(idea.status) && !idea.isParentCampaignClose){
				upvoteView.setOnClickListener(activityRef.get());
				downvoteView.setOnClickListener(activityRef.get());
				upvoteView.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), R.drawable.upvote_circle));
				downvoteView.setImageDrawable(ContextCompat.getDrawable(activityRef.get(), R.drawable.downvote_circle));
				upvoteView.setVisibility(View.VISIBLE);
				downvoteView.setVisibility(View.VISIBLE);

				PressEffectHelper.attach(upvoteView);
				PressEffectHelper.attach(downvoteView);

				idea_close.setVisibility(View.GONE);
				((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			} else {
				((TextView) findViewById(R.id.idea_vote_status)).setText(KUtility.INSTANCE.fromHtml("<b>" + getString(R.string.idea_your_vote_str) + "</b>:"));
				// The user's existing vote is shown as an icon at the end of the "your vote"
				// label.
				if (idea.iUpvoted){
					((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activityRef.get(), R.drawable.upvote_circle), null);
				} else if (idea.iDownVoted) {
					((TextView) findViewById(R.id.idea_vote_status)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activityRef.get(), R.drawable.downvote_circle), null);
				} else if(!Utility.checkIdeaStatus(idea.status) && !idea.isParentCampaignClose){
					findViewById(R.id.idea_vote_status).setVisibility(View.GONE);
				}

				upvoteView.setVisibility(View.GONE);
				downvoteView.setVisibility(View.GONE);

				// In the closed state the closed label shows, and the vote label stays visible
				// only if the user had voted.
				if(Utility.checkIdeaStatus(idea.status) || idea.isParentCampaignClose){
					idea_close.setVisibility(View.VISIBLE);
					if (idea.iUpvoted || idea.iDownVoted) {
						findViewById(R.id.idea_vote_status).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.idea_vote_status).setVisibility(View.GONE);
					}
				}
			}

			setVoteCountText(upvoteCountView, idea.upvoteCount, true);
			setVoteCountText(downvoteCountView, idea.downVoteCount, false);

			findViewById(R.id.idea_counts).setOnClickListener(activityRef.get());
			// The attachment count gets "s" only above one, and it is clickable only when there is
			// at least one attachment.
			if(idea.attachments.size() == 0){
				attachmentCount.setVisibility(View.GONE);
			}else{
				attachmentCount.setText(idea.attachments.size() + " " + getString(R.string.str_attachment) + (idea.attachments.size()>1 ? "s" : ""));
				attachmentCount.setVisibility(View.VISIBLE);
				attachmentCount.setOnClickListener(activityRef.get());
			}

		} else {
			upvoteCountView.setVisibility(View.GONE);
			downvoteCountView.setVisibility(View.GONE);
		}
	}


	/**
	 * Only request types 8 and 403 are acted on, each by posting a type 2 message: 8 redraws
	 * counts and 403 shows attachments. Any other type is ignored.
	 */
	@Override
	public void UIStale(int requestType)
	{
		if(requestType==8)
		{
			mHandler.sendMessage(mHandler.obtainMessage(2, -129, -129));
		}
		else if(requestType==403)
		{
			mHandler.sendMessage(mHandler.obtainMessage(2, 403, 403));
		}
	}

	/**
	 * The parent class handles the transaction first, and a result it marks as handled is returned
	 * unchanged. Errors are posted as message 1 with arg1 4 and close the screen unless it was
	 * opened from custom landing. Success of request 362 posts message 1 carrying the response
	 * table.
	 */
	@Override
	public MResponse cacheModified(MTransaction mTransaction)
	{
		HashMap<String, Object> tableList = mTransaction.mResponse.response;
		MResponse response = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;

		mHandler.sendMessage(mHandler.obtainMessage(2, -149, -149));

		if(response.isHandled)
			return response;
		if (response.isError)
		{
			String msg = response.errorString;
			mHandler.sendMessage(mHandler.obtainMessage(1, 4, 4, msg));
			if(!fromCustomLanding)
			{
				isActivityPerformed=true;
				finish();
			}
		}
		else
		{
			switch (requestType)
			{
				case 362:
				{
					mHandler.sendMessage(mHandler.obtainMessage(1, 3, requestType, tableList));
					break;
				}
			}
		}
		return response;
	}


	@Override
	public void handleUI(Message msg )
	{
		// Type 1 carries request results and type 2 carries the refresh codes posted by UIStale
		// and cacheModified.
		switch(msg.what)
		{
			case 1:
			{
				// The pull-to-refresh spinner is stopped for both error and success results.
				swipeRefreshLayout.setRefreshing(false);
				int what = msg.arg1;
				Object tableList = msg.obj;
				if(what==4)
				{
					String sErrMsg=(String)tableList;
					if(sErrMsg != null && sErrMsg.trim().length() > 0){
						MAToast.makeText(activityRef.get(), sErrMsg, Toast.LENGTH_SHORT);
					}
					// After an error the vote views and toolbar are redrawn from the current idea
					// object.
					updateVoteUi();
					updateToolbar();
				}
				else
				{
					if(tableList!=null)
					{
						// The idea is re-read from the cache rather than from the message, so a
						// reload picks up the refreshed entry.
						idea = Cache.masterIdeaList.get(ideaId);
						if(idea!=null)
						{
							loadIdeaContent();
							showLoading(false);
						}
						else
						{
							MAToast.makeText(this,R.string.str_idea_not_found,Toast.LENGTH_SHORT);
						}
					}
				}
			}
			break;
			case 2:
			{
				int messageCode = msg.arg1;
				switch(messageCode)
				{
					case -129:
					{
						if(idea!=null) {
							updateVoteUi();
							updateCommentCount();
						}
						break;
					}
					case 403:
					{
						{
							if(idea!=null)
							{
								// Attachments are drawn only when the idea has at least one.
								if(idea.attachments!= null && idea.attachments.size() > 0){
									showAttachments(idea.attachments);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==2002)
		{
			if(resultCode== Activity.RESULT_OK)
			{
				// The new count comes from the "comment_count" extra and falls back to 0 when the
				// extra is absent.
				idea.commentCount = data.getIntExtra("comment_count", 0);
				updateCommentCount();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityRef=new WeakReference<>(this);
		// With bottom navigation the layout goes through setMenuDrawer, which is why the info
		// dialog offset later adds the bottom navigation height.
		if(BaseActivity.isBottomNavigationOn)
		{
			setMenuDrawer(R.layout.idea_details);
		}else
		{
			setContentView(R.layout.idea_details);
		}


		Bundle extras=getIntent().getExtras();
		if (extras !=null)
		{
			if(extras.containsKey("title"))
			{
				title=extras.getString("title", "");
			}
			if(extras.containsKey("id"))
			{
				ideaId=extras.getString("id","");
			}
		}

		Toolbar mappbar=findViewById(R.id.headerBar);
		toolbar=new MAToolBar(activityRef.get(),mappbar);
		swipeRefreshLayout =findViewById(R.id.mSwipeView);
		scrollView=findViewById(R.id.scroller);
		// Only the scroller child can start a pull-to-refresh.
		swipeRefreshLayout.setSwipeableChildren(R.id.scroller);
		swipeRefreshLayout.setOnRefreshListener(activityRef.get());
		UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());

		if(ideaId!=null)
		{
			idea = Cache.masterIdeaList.get(ideaId);
			if(idea!=null)
			{
				loadIdeaContent();
			}
			else
			{
				// With no cached idea, the loading view hides the WebView and bottom bar, and the
				// toolbar is drawn without the more button until the details arrive.
				showLoading(true);
				updateToolbar();
				RequestUtility.sendRequestToGetIdeaDetails(activityRef.get(), ideaId, true);
			}
		}
		else
		{
			// Without an id there is nothing to show, so the activity closes.
			isActivityPerformed=false;
			finish();
		}
	}

	/**
	 * Moves the page's custom view into the full-window container. While it is shown, the refresh
	 * layout and toolbar are hidden; when it is hidden they are restored. The callback is notified
	 * once and then cleared.
	 */
	class CustomViewChromeClient extends WebChromeClient
	{
		private CustomViewCallback customViewCallback;

		@Override
		public void onHideCustomView()
		{
			findViewById(R.id.layout_custom_view_container).setVisibility(View.GONE);
			((FrameLayout)findViewById(R.id.layout_custom_view_container)).removeAllViews();
			// Guarded so that a hide with no pending show does not call a cleared callback.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			super.onHideCustomView();
			toolbar.show();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			findViewById(R.id.layout_custom_view_container).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
			((FrameLayout)findViewById(R.id.layout_custom_view_container)).addView(view);
			customViewCallback = callback;
			super.onShowCustomView(view, callback);
			toolbar.hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (android.R.id.home == item.getItemId()) {
			isActivityPerformed=true;
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused and resumed with the activity; it is null until loadIdeaContent
		// runs.
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// The third argument is true when no idea is loaded yet or the loaded one is not in
		// Cache.allIdeasList.
		RequestUtility.sendRequestToGetIdeaDetails(activityRef.get(), ideaId, idea == null || !Cache.allIdeasList.contains(idea));
	}
	
	@Override
	protected void onResume()
	{
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (parent.getId() == R.id.more_option_list)
			{
				// The tag is the string resource id used to build the popup row in onClick.
				int flagId = (int) view.getTag();
				if(flagId==R.string.str_get_link)
				{
					moreOptionsPopup.dismiss();
					if(idea!=null)
					{
						// The link path is the Base64 of the idea id with NO_WRAP, so no newline
						// is added; for example, id "42" becomes "NDI=".
						String idString=Engage.domain+"."+Engage.url+"/mlink/idea/"+Base64.encodeToString(idea.id.getBytes(),Base64.NO_WRAP);
						Utility.copytext("https://"+idString, activityRef.get());
						MAToast.makeText(activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
					}
				}
				else if (flagId==R.string.write_comment)
				{
					moreOptionsPopup.dismiss();
					// Opens the share screen in comment mode for this idea. It shares request code
					// 2002, so a returned "comment_count" updates the count here.
					Intent intent = new Intent(activityRef.get(),ShareScreen.class);
					intent.putExtra("shareValue", 207);
					intent.putExtra("feedId",idea.id!=null?idea.id:"");
					intent.putExtra("fromReader",true);
					isActivityPerformed=true;
					startActivityForResult(intent, 2002);
				}
			}
		}
	}

}
