/*
 * Feeds an ExpandableListView with a feed's comments: each top-level Comment in the adapter's own
 * Vector is a group, and its childCommentList entries are the children. getGroupView and
 * getChildView inflate or recycle a row through ViewHolder. Both then share the bind helpers for
 * message, timestamp, attachments, reactions, edit options and profile image. Button clicks are
 * not acted on here; they are forwarded to the OnItemClickListener for groups or the
 * OnChildClickListener for children, with the clicked view so the receiver can tell which control
 * fired, often from its tag. setFeedId should be called before rows are drawn, because it loads
 * the feed that decides reply, reaction and profile-tap behaviour.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.model.MModel;

public class CommentListExpandableAdapter extends BaseExpandableListAdapter{
	/**
	 * Held softly so the adapter does not keep the context alive; it is dereferenced on every
	 * inflate, resource lookup and settings check.
	 */
	private final SoftReference<Context> contextRef;
	/**
	 * Adapter-owned list whose indices are the group positions. The constructor and setCommentList
	 * copy entries into it, so changes to a caller's Vector are not seen until setCommentList is
	 * called again.
	 */
	private Vector<Comment> comments = null;

	/**
	 * Used to start profile and reaction screens, to find the scroll container given to attachment
	 * rendering, and to linkify message text.
	 */
	private WeakReference<Activity> activityRef = null;
	private final Handler handler;
	private final ExpandableListView.OnChildClickListener childClickListener;
	private final AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Stays empty until setFeedId; each row bind looks the feed up in FeedsCache by this id.
	 */
	private String feedId = "";
	private final boolean allowSystemReplies;
	/**
	 * Snapshot taken in setFeedId; reply visibility and profile taps read it, while the category
	 * check in each row method reads FeedsCache afresh.
	 */
	private Feed feed;
	/**
	 * True when Utility.isLatestServer returns 1; combined with isLstFeed it turns the group row's
	 * like button into an add-a-reaction button.
	 */
	boolean latestServer;
	/**
	 * Set by setFeedId when the feed's feedType is "LST" and its category is null or empty. Such
	 * rows hide the standard like and count layouts.
	 */
	private boolean isLstFeed;

	/**
	 * Size given to the like icon's layout params for non-discussion comments; replaced in the
	 * constructor by the converted value of 20.
	 */
	private int likeIconSize = 20;

	/**
	 * Left padding applied to each newly inflated child row, indenting replies under their parent
	 * comment.
	 */
	private final int paddingLeft;

	/**
	 * Copies list into the adapter's own Vector and converts the fixed sizes using the activity.
	 * Feed-dependent state (feedId, feed, isLstFeed) stays at its defaults until setFeedId.
	 */
	public CommentListExpandableAdapter(Activity activity, Context context, AdapterView.OnItemClickListener onItemClick, ExpandableListView.OnChildClickListener onSubItemClick, int count, Vector<Comment> list, Handler handler, boolean allowSystemReplies) {
		isLstFeed = false;
		contextRef = new SoftReference<>(context); //Engage activity context
		activityRef = new WeakReference<>(activity);
		comments = new Vector<>();
		comments.addAll( list );
		itemClickListener = onItemClick;
		childClickListener = onSubItemClick;
		this.handler = handler;
		likeIconSize = Utility.convertPixelsToDP(20, activity);
		paddingLeft = Utility.convertPixelsToDP(51, activity);
		this.allowSystemReplies = allowSystemReplies;
		latestServer = Utility.isLatestServer(context) == 1;
	}

	/**
	 * Binds one top-level comment. The full group count is passed as the list size, so the
	 * helpers' position range checks pass for any valid groupPosition.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, final ViewGroup parent) {
		ViewHolder holder = null;

		// A null view means there is nothing to recycle, so the header layout is inflated and its
		// subviews are cached in a ViewHolder stored as the view's tag. Otherwise the tag's holder
		// is reused. Because rows are reused, the code below sets visibility in both directions
		// instead of only showing views.
		if (view == null ) {
			LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			holder = new ViewHolder();

			view = vi.inflate(R.layout.feed_comment_header_item, parent, false);

			holder.titleView = view.findViewById(R.id.comment_title);

			holder.bodyView = view.findViewById(R.id.comment_txt);
			holder.timeView = view.findViewById(R.id.comment_time_txt);
			holder.attachmentsLayout = view.findViewById(R.id.attachments_layout);
			holder.likeLayout = view.findViewById(R.id.like_txt_layout);
			holder.countLayout = view.findViewById(R.id.count_layout);
			holder.editButton = view.findViewById(R.id.comment_edit_txt);
			holder.replyButton = view.findViewById(R.id.comment_reply_txt);
			holder.likeButton = view.findViewById(R.id.comment_like_txt);
			holder.editLayout = view.findViewById(R.id.commentEditView);
			holder.editSeparator = view.findViewById(R.id.dot_txt1);
			holder.replySeparator = view.findViewById(R.id.dot_txt2);
			holder.deleteSeparator = view.findViewById(R.id.dot_txt3);
			holder.deleteButton = view.findViewById(R.id.comment_delete_txt);
			holder.likeCountLayout = view.findViewById(R.id.like_count_layout);
			holder.dislikeCountLayout = view.findViewById(R.id.dislike_count_layout);
			holder.zendeskIcon = view.findViewById(R.id.posted_to_zendesk_img);
			LinearLayout l = view.findViewById(R.id.comment_outer_layout);
			holder.reactionLayout = view.findViewById(R.id.dm_reply_reaction_layout);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		((ExpandableListView) parent).expandGroup(groupPosition);
		Comment comment = comments.get(groupPosition);
		holder.titleView.setText(UiUtility.removeUnderlines(comment.commentTitle));
		holder.titleView.setLinksClickable(true);
		holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.bodyView.setTag(comment);
		bindMessage(holder.bodyView, groupPosition, comment, comments.size());
		bindTimestamp(holder.timeView, groupPosition, comment, comments.size());

		holder.zendeskIcon.setVisibility(comment.postedToZendesk ? View.VISIBLE : View.GONE);
		bindAttachments(holder.attachmentsLayout, groupPosition, comment);
		// Both layouts are null-checked before binding. When isLstFeed is set they are hidden
		// instead of bound.
		if (holder.likeLayout != null && holder.countLayout != null && !isLstFeed) {
			bindReactions(groupPosition, holder, comment, comments.size(), true, 0);
		} else if (holder.likeLayout != null && holder.countLayout != null) {
			holder.likeLayout.setVisibility(View.GONE);
			holder.countLayout.setVisibility(View.GONE);
		}
		if (isLstFeed){
			// The reaction strip shows when any of the six counts is nonzero; for example
			// likeCount 0 and hahaCount 2 still shows it.
			if(comment.likeCount ==0 && comment.superlikeCount ==0 && comment.hahaCount ==0 && comment.yayCount ==0 && comment.wowCount ==0 && comment.sadCount == 0) {
				holder.reactionLayout.setVisibility(View.GONE);
			}else{
				holder.reactionLayout.setVisibility(View.VISIBLE);
			}
		}
		// True only when editing is allowed, the comment is not a system one and its sender equals
		// Engage.felixId; only then does the edit button get a listener.
		boolean showEditOptions = bindEditOptions(holder, comment);
		if (showEditOptions) {
			holder.editButton.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
		}

		// For isLstFeed with latestServer, the like layout hidden above is shown again and its
		// button repurposed. The string resource id stored as its tag lets the click receiver
		// recognise the add-a-reaction action.
		if (isLstFeed && latestServer) {
			if (showEditOptions) {
				holder.editSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.editSeparator.setVisibility(View.GONE);
			}

			holder.likeLayout.setVisibility(View.VISIBLE);
			holder.likeButton.setText(R.string.str_add_a_reaction);
			holder.likeButton.setTag(R.string.str_add_a_reaction);
			holder.likeButton.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
		}

		// Reply is offered only on top-level comments (parentID "-1") of a feed with comments
		// enabled, outside isLstFeed, and on system comments only when allowSystemReplies is set.
		// It reads the feed snapshot from setFeedId, so with no cached feed the reply button stays
		// hidden.
		if (feed != null && feed.areCommentsEnabled && comment.parentID.equals("-1") && ( !comment.isSystem || (comment.isSystem && allowSystemReplies)) && !isLstFeed) {
			holder.replyButton.setVisibility(View.VISIBLE);
			holder.replyButton.setTag(comment);
			holder.replyButton.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));
			// The reply separator is dropped when the user has liked or disliked and the edit
			// block is hidden. This reads editLayout's visibility, so it depends on
			// bindEditOptions having run first.
			if((comment.iLiked || comment.iDisLiked) && holder.editLayout.getVisibility() == View.GONE) {
				holder.replySeparator.setVisibility(View.GONE);
			} else {
				holder.replySeparator.setVisibility(View.VISIBLE);
			}
		} else {
			holder.replySeparator.setVisibility(View.GONE);
			holder.replyButton.setVisibility(View.GONE);
		}

		// Delete appears only on the sender's own non-system comments, with the comment stored as
		// the button's tag for the receiving listener.
		if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setTag(comment);
			holder.deleteSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.deleteSeparator.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden, so a recycled row always points
		// at its current position.
		holder.deleteButton.setOnClickListener(v -> itemClickListener.onItemClick(null, v, groupPosition, getGroupId(groupPosition)));

		View hoderView = view;
		bindProfileImage(view, groupPosition, comment, comments.size());
		// A row click rebinds through getGroupView with the captured view, which returns that same
		// view, and reports it with groupPosition as both position and id.
		view.setOnClickListener(v -> itemClickListener.onItemClick(null, getGroupView(groupPosition, false, hoderView, parent), groupPosition, getGroupId(groupPosition)));

		// Looked up afresh, shadowing the field. A feed whose category is "O" (any case) hides the
		// whole like area and skips the pending-comment handling below.
		Feed feed = FeedsCache.getInstance().getFeed(feedId);
		if(feed!=null && feed.category != null && feed.category.equalsIgnoreCase("O")) {
			view.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
			//if comment is not posted to server then grey background else no background

			if (Integer.parseInt(comments.get(groupPosition).id) < 0) {
				view.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
				holder.editButton.setClickable(false);
				holder.bodyView.setClickable(false);
				holder.likeLayout.setClickable(false);
				holder.countLayout.setClickable(false);
				holder.likeButton.setClickable(false);
				view.setEnabled(false);
			} else {
				// Resetting the background to 0 clears grey left behind by a recycled pending row.
				view.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
				holder.editLayout.setClickable(true);
				holder.bodyView.setClickable(true);
				holder.likeLayout.setClickable(true);
				holder.countLayout.setClickable(true);
				holder.likeButton.setClickable(true);
				view.setEnabled(true);
			}
		}
		return view;
	}

	/**
	 * Binds one reply. When any list or index check fails, comment stays null and the fresh or
	 * recycled view is returned without being bound.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, final ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null ) {
			LayoutInflater vi = (LayoutInflater) contextRef.get().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			holder = new ViewHolder();

			view = vi.inflate(R.layout.feed_comment_child_item, parent, false);

			holder.titleView = view.findViewById(R.id.comment_title);

			holder.bodyView = view.findViewById(R.id.comment_txt);
			holder.timeView = view.findViewById(R.id.comment_time_txt);
			holder.attachmentsLayout = view.findViewById(R.id.attachments_layout);
			holder.likeLayout = view.findViewById(R.id.like_txt_layout);
			holder.countLayout = view.findViewById(R.id.count_layout);
			holder.editButton = view.findViewById(R.id.comment_edit_txt);
			holder.replyButton = view.findViewById(R.id.comment_reply_txt);
			holder.likeButton = view.findViewById(R.id.comment_like_txt);
			holder.editLayout = view.findViewById(R.id.commentEditView);
			holder.editSeparator = view.findViewById(R.id.dot_txt1);
			holder.replySeparator = view.findViewById(R.id.dot_txt2);
			holder.deleteSeparator = view.findViewById(R.id.dot_txt3);
			holder.deleteButton = view.findViewById(R.id.comment_delete_txt);
			holder.likeCountLayout = view.findViewById(R.id.like_count_layout);
			holder.dislikeCountLayout = view.findViewById(R.id.dislike_count_layout);
			holder.zendeskIcon = view.findViewById(R.id.posted_to_zendesk_img);
			holder.lineView = view.findViewById(R.id.line);
			LinearLayout l = view.findViewById(R.id.comment_outer_layout);
			// The indent is set only at inflation; recycled child views keep it.
			view.setPadding(paddingLeft, 0, 0, 0);
			view.setTag(holder);
		}
		else { //recylced
			holder = (ViewHolder) view.getTag();
		}
		int commentsListSize = 0;
		Comment comment = null;
		if (comments != null && comments.size() > 0 && groupPosition < comments.size()  //null list, list size 0, wrong group position, groupposition is beyond available child size
				&& comments.get(groupPosition) != null && comments.get(groupPosition).childCommentList != null //null innerlist,
				&& comments.get(groupPosition).childCommentList.size() > 0 && childPosition < comments.get(groupPosition).childCommentList.size()) { //innerlist is empty, child offset is beyond available child size
			comment = (Comment) getChild(groupPosition, childPosition);
			// The reply count, not the group count, is the list size here, so the helpers compare
			// childPosition against this group's replies.
			commentsListSize = comments.get(groupPosition).childCommentList.size();
		}
		if (comment != null) {
			holder.titleView.setText(UiUtility.removeUnderlines(comment.commentTitle));
			holder.titleView.setLinksClickable(true);
			holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.lineView.setVisibility(View.VISIBLE);
			holder.bodyView.setTag(comment);
			bindMessage(holder.bodyView, childPosition, comment, commentsListSize);
			bindTimestamp(holder.timeView, childPosition, comment, commentsListSize);
			holder.zendeskIcon.setVisibility(comment.postedToZendesk ? View.VISIBLE : View.GONE);

			bindAttachments(holder.attachmentsLayout, childPosition, comment);

			if (holder.likeLayout != null && holder.countLayout != null && !isLstFeed) {
				bindReactions(childPosition, holder, comment, commentsListSize, false, groupPosition);
			} else if (holder.likeLayout != null && holder.countLayout != null) {
				holder.likeLayout.setVisibility(View.GONE);
				holder.countLayout.setVisibility(View.GONE);
			}

			// Child callbacks pass childPosition as both position and id, matching getChildId.
			if (bindEditOptions(holder, comment)) {
				holder.editButton.setOnClickListener(v -> childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition));
			}

			// Replies never get a reply button, so both views are hidden for every child row.
			holder.replySeparator.setVisibility(View.GONE);
			holder.replyButton.setVisibility(View.GONE);

			if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
				holder.deleteSeparator.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setTag(comment);
			} else {
				holder.deleteSeparator.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}
			holder.deleteButton.setOnClickListener(v -> childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition));

			bindProfileImage(view, childPosition, comment, commentsListSize);
			View hoderView = view;
			// A row click rebinds through getChildView with the captured view and reports it to
			// the child listener.
			view.setOnClickListener(v -> childClickListener.onChildClick(null, getChildView(groupPosition, childPosition, false, hoderView, parent), groupPosition, childPosition, childPosition));
			Feed feed = FeedsCache.getInstance().getFeed(feedId);
			if(feed!=null && feed.category != null && feed.category.equalsIgnoreCase("O")) {
				view.findViewById(R.id.comment_like_main_layout).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
				// The same pending-comment rule as group rows: a negative id greys the row and
				// disables its controls.
				if (Integer.parseInt(comment.id) < 0) { //Not posted to server, hence, greyed out view
					view.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
					holder.editButton.setClickable(false);
					holder.bodyView.setClickable(false);
					holder.likeLayout.setClickable(false);
					holder.countLayout.setClickable(false);
					holder.likeButton.setClickable(false);
					view.setEnabled(false);
				} else {
					view.findViewById(R.id.comments_list_item_id).setBackgroundResource(0); //Background set to null, to override recycled views
					holder.editLayout.setClickable(true);
					holder.bodyView.setClickable(true);
					holder.likeLayout.setClickable(true);
					holder.countLayout.setClickable(true);
					holder.likeButton.setClickable(true);
					view.setEnabled(true);
				}
			}
		}
		return view;
	}

	/**
	 * Subview cache kept in each row's tag. Group rows never set lineView and child rows never set
	 * reactionLayout, because each is looked up only for its own layout.
	 */
	private class ViewHolder {
		private TextView titleView = null; //title
		private TextView bodyView = null; //body
		private TextView timeView = null; //time
		private LinearLayout attachmentsLayout = null; //Attachments linear layout
		private LinearLayout likeLayout = null; //Like linear layout
		private LinearLayout countLayout = null; //Count linear layout
		private TextView editButton = null; //Edit button
		private TextView replyButton = null; //Reply button
		private TextView likeButton = null; //Like and Add a reaction button
		private LinearLayout editLayout = null; //Edit title
		private TextView editSeparator = null;  //Edit separator
		private TextView replySeparator = null;	//Reply separator
		private TextView deleteSeparator = null; 	//Delete separator
		private TextView deleteButton = null; 	//Delete
		private LinearLayout likeCountLayout = null;
		private LinearLayout dislikeCountLayout = null;
		private ImageView zendeskIcon = null; //Image view for zendesk
		private ImageView lineView = null;
		private RelativeLayout reactionLayout = null;
	}

	/**
	 * Binds the sender's avatar and the accepted-answer icon. Apart from attaching the press
	 * effect, it does nothing unless position lies in 0..commentsListSize-1.
	 */
	private void bindProfileImage(View view, int position, Comment comment, int commentsListSize) {
		SimpleDraweeView profileImg = view.findViewById(R.id.profile_img);
		PressEffectHelper.attach(profileImg);
		if(position != -1 && commentsListSize != 0 && position < commentsListSize) {
			EngageUser colleague = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
			// A sender missing from MAColleaguesCache is built from the comment's own id, name and
			// image URL and added to the cache, so later rows by the same sender are found there.
			if (colleague == null) {
				colleague = new EngageUser(comment.fromUserId, comment.senderName);
				colleague.presence = 1;
				colleague.presenceStr = "";
				colleague.userType = "";
				colleague.imageUrl = comment.senderImgURL ;
				colleague.profileImage = null;
				MAColleaguesCache.getInstance().addColleaguetoMasterAll(colleague);
				// Decides below whether to load the URL or leave only the placeholder drawn from
				// the user's name.
				colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
			}
			profileImg.setVisibility(View.VISIBLE);

			// A photo shape setting of 2 switches to a circular crop, but only when the hierarchy
			// already has rounding params to modify.
			if(Utility.getPhotoShape(contextRef.get()) == 2) {
				RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
				if(roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					profileImg.getHierarchy().setRoundingParams(roundingParams);
				}
			}

			profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), colleague));

			// Spaces in the URL become %20 before parsing. Uri.EMPTY leaves only the placeholder
			// when the user has a default photo or the comment has no image URL.
			profileImg.setImageURI(colleague.hasDefaultPhoto ? Uri.EMPTY : comment.senderImgURL != null ? Uri.parse(comment.senderImgURL.replaceAll(" " , "%20")) : Uri.EMPTY);

			profileImg.setOnClickListener(v->openProfile(this, comment.fromUserId));

			ImageView accepAnswerView = view.findViewById(R.id.accept_answer_view);
			// The icon is hidden in every other case so a recycled row does not keep it.
			if(comment.commentType == 1 && comment.isAcceptedAnswer) {// DISCUSSION TYPE
				accepAnswerView.setVisibility(View.VISIBLE);
			} else {
				accepAnswerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * position -1 forces the layout visible even with no attachments. Rendering is handed the
	 * activity's nestedScroll view when one exists, and the comments_list_id view otherwise.
	 */
	private void bindAttachments(LinearLayout d, int position, Comment comment) {
		if (comment.attachments.size() > 0 || position == -1) {
			d.setVisibility(View.VISIBLE);
			if (activityRef.get().findViewById(R.id.nestedScroll) == null) {
				Utility.filterAttachments(d, comment, activityRef.get(), handler, feedId, activityRef.get().findViewById(R.id.comments_list_id));
			} else {
				Utility.filterAttachments(d, comment, activityRef.get(), handler, feedId, activityRef.get().findViewById(R.id.nestedScroll));
			}
		}
		else d.setVisibility(View.GONE);
	}

	/**
	 * Returns whether the edit control is shown. The separator after it appears only when the user
	 * has neither liked nor disliked and isLstFeed is false. System comments also hide the reply
	 * separator, which group rows may show again afterwards.
	 */
	private boolean bindEditOptions(ViewHolder holder, Comment comment) {
		if(Utility.canEdit(contextRef.get())) {
			if(comment.isSystem) {
				holder.editSeparator.setVisibility(View.GONE);
				holder.replySeparator.setVisibility(View.GONE);
				holder.editLayout.setVisibility(View.GONE);
				return false;
			} else if (comment.fromUserId.equals(Engage.felixId)) {
				holder.editLayout.setVisibility(View.VISIBLE);
				if(!comment.iLiked && !comment.iDisLiked && !isLstFeed) {
					holder.editSeparator.setVisibility(View.VISIBLE);
				} else {
					holder.editSeparator.setVisibility(View.GONE);
				}
				holder.editButton.setTag(comment);
				return true;
			} else {
				holder.editSeparator.setVisibility(View.GONE);
				holder.editLayout.setVisibility(View.GONE);
				return false;
			}
		} else {
			holder.editSeparator.setVisibility(View.GONE);
			holder.editLayout.setVisibility(View.GONE);
			return false;
		}
	}

	/**
	 * Renders fullMessage as HTML after trimming; a blank body hides the view. Bodies that link to
	 * a revision page are rewritten before rendering, and other bodies are linkified unless they
	 * match the idea-campaign cases below.
	 */
	private void bindMessage(TextView b, int position, Comment comment, int commentsListSize) {
		if(position != -1 && commentsListSize != 0 && position < commentsListSize) {
			String body = comment.fullMessage.trim();
			if (body.isEmpty()) {
				b.setVisibility(View.GONE);
			} else {
				b.setVisibility(View.VISIBLE);
				if (body.contains("/view_revision") || body.contains("/mobile/wikis/view_revision")) {
					// Only one marker is rewritten to "/mobile", with "/user" checked before
					// "mlink"; String.replace changes every occurrence of that marker. For example
					// "/user/x/view_revision?id=5" becomes "/mobile/x/view_revision?id=5".
					if (body.contains("/user")) {
						String https = "/user"; //NO I18N
						body = body.replace(https, "/mobile"); //NO I18N
					} else if (body.contains("mlink")) { //NO I18N
						String mlink = "mlink"; //NO I18N
						body = body.replace(mlink, "/mobile");
					}

					// Takes everything from the first "/mobile" up to the first "?" and swaps it
					// for the fixed revision path, so "/mobile/x/view_revision?id=5" becomes
					// "/mobile/wikis/view_revision?id=5". The swap is skipped unless the body
					// contains both markers, with the "?" after "/mobile".
					int mobileStart = body.indexOf("/mobile"); //NO I18N
					int queryStart = body.indexOf("?"); //NO I18N
					if (mobileStart >= 0 && queryStart > mobileStart) {
						String mobile = body.substring(mobileStart, queryStart);
						body = body.replace(mobile, "/mobile/wikis/view_revision"); //NO I18N
					}

					if (body.contains("https://")) { //NO I18N
						body = body.replace("https://", "engageschemea://"); //NO I18N
					}

					// Applied to every revision body, after the scheme swap.
					body = body.replace("update_changes", "web_part"); //NO I18N
					b.setText(KUtility.INSTANCE.fromHtml(body));
					b.setLinksClickable(true);
				} else {
					b.setText(KUtility.INSTANCE.fromHtml(body));
					// Anchored bodies from the three idea-campaign messages keep only their HTML
					// links. Every other body is passed through Utility.linkifyTextView.
					if (body.contains("<a href")) { //NO I18N
						if (body.contains("added a new Idea") || body.contains("under this Idea Campaign") || body.contains("removed this Idea from campaign")) { //NO I18N
							b.setLinksClickable(true);
						} else {
							Utility.linkifyTextView(b, activityRef.get(), false, true);
						}
					} else {
						Utility.linkifyTextView(b, activityRef.get(), false, true);
					}
				}
				// Without LinkLink movement, taps on links in a TextView do nothing.
				b.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * createdAt is parsed as a long in the same unit as System.currentTimeMillis. A missing or
	 * non-numeric value falls back to the current time, so the row shows a time instead of
	 * failing.
	 */
	private void bindTimestamp(TextView c, int position, Comment comment, int commentsListSize) {
		if(position != -1 && commentsListSize != 0 && position < commentsListSize) {
			String time = comment.createdAt;
			long value;
			try {
				value = Long.parseLong(time);
			} catch (Exception e) {
				value = System.currentTimeMillis();
			}
			time = TimeUtility.formatTime(value);
			// A nonblank platform appends the text from Utility.getPlatform. If the whole string
			// is still blank after that, the localized "from" word and the raw platform are added
			// instead.
			if(comment.platform != null && comment.platform.trim().length() != 0) {
				time = time+Utility.getPlatform(contextRef.get(), comment.platform);
				if(time.trim().length() == 0)
					time = time + " " + contextRef.get().getString(R.string.str_from) + " "
							+ comment.platform;
			}
			// Edited comments get " . " and the edited label appended after the time and platform
			// text.
			if(comment.isEdited){
				time = time + " . "+contextRef.get().getResources().getString(R.string.str_edited);
			}
			c.setText(time);
		}
	}

	/**
	 * Binds the like or upvote button and the like count; for discussion comments (commentType 1)
	 * it also binds the downvote count and the more-options icon. isGroup picks which listener
	 * receives like clicks, and groupPosition is read only for child rows.
	 */
	private void bindReactions(final int position, ViewHolder holder, final Comment comment, int commentsListSize, final boolean isGroup, int groupPosition) {
		TextView pCount = holder.likeCountLayout.findViewById(R.id.comment_like_count_txt);
		if(position != -1 && commentsListSize != 0 && position < commentsListSize) {
			int likeCount = comment.likeCount;
			// The like button shows when the user has not liked; for discussion comments a dislike
			// hides it too, while for other types a dislike alone does not.
			if(!comment.iLiked && (comment.commentType != 1 || !comment.iDisLiked)) {
				holder.likeLayout.setVisibility(View.VISIBLE);
				holder.likeButton.setVisibility(View.VISIBLE);
				holder.likeButton.setText(comment.commentType == 1 ? R.string.str_upvote : R.string.str_like);
				// The tag holds the button's displayed text, letting the receiver tell an upvote
				// from a like.
				holder.likeButton.setTag(holder.likeButton.getText().toString());
				holder.likeButton.setOnClickListener(v -> {
					if(isGroup){
						itemClickListener.onItemClick(null, v, position, getGroupId(position));
					} else{
						childClickListener.onChildClick(null, v, groupPosition, position, position);
					}
				});
			}
			else {
				holder.likeLayout.setVisibility(View.GONE);
			}
			if (likeCount > 0) {
				holder.likeCountLayout.setVisibility(View.VISIBLE);
				pCount.setText(String.valueOf(likeCount));
				PressEffectHelper.attach(holder.likeCountLayout);
				ImageView iv = holder.likeCountLayout.findViewById(R.id.comment_like_img);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
				// Discussion comments use the upvote icon at wrap size and tag the count with
				// str_upvote. Others use the small like icon at likeIconSize with a null tag.
				if (comment.commentType == 1) {
					holder.likeCountLayout.setTag(R.string.str_upvote);
					iv.setImageResource(R.drawable.upvote);
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					holder.likeCountLayout.setTag(null);
					iv.setImageResource(R.drawable.like_small);
					params.height = likeIconSize;
					params.width = likeIconSize;
				}
				iv.setLayoutParams(params);
				// Opens the member reaction list. The extras carry the six counts in a fixed order
				// (like, superlike, haha, yay, wow, sad), and "from" is this layout's tag, or 0
				// when the tag is null.
				holder.likeCountLayout.setOnClickListener(v -> {
					// The shared Cache.likeList is emptied before each launch.
					Cache.likeList.clear();
					Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
					intent.putExtra("commentId", ((MModel) comment).id); //NO I18N
					intent.putExtra("parentCommentId", comment.parentID); //NO I18N
					intent.putExtra("feedId", feedId); //NO I18N
					ArrayList<String> list = new ArrayList<>();
					list.add(String.valueOf(comment.likeCount));
					list.add(String.valueOf(comment.superlikeCount));
					list.add(String.valueOf(comment.hahaCount));
					list.add(String.valueOf(comment.yayCount));
					list.add(String.valueOf(comment.wowCount));
					list.add(String.valueOf(comment.sadCount));
					intent.putStringArrayListExtra("reactionCount", list);
					intent.putExtra("from", v.getTag() != null ? (int)v.getTag() : 0); //NO I18N
					if(activityRef.get() instanceof BaseActivity){
						((BaseActivity)activityRef.get()).isActivityPerformed = true;
					}
					activityRef.get().startActivity(intent);
				});
			} else {
				holder.likeCountLayout.setVisibility(View.GONE);
			}

			if(comment.commentType == 1 ) {// DISCUSSION TYPE
				TextView dCount = holder.dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
				int disLikeCount = comment.disLikeCount;
				if (disLikeCount > 0) {
					holder.dislikeCountLayout.setVisibility(View.VISIBLE);
					dCount.setText(String.valueOf(disLikeCount));
					PressEffectHelper.attach(holder.dislikeCountLayout);
					// Same launch as the like count, but without parentCommentId and with
					// str_downvote as "from".
					holder.dislikeCountLayout.setOnClickListener(v -> {

						Cache.likeList.clear();
						Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
						intent.putExtra("commentId", ((MModel) comment).id); //NO I18N
						intent.putExtra("feedId", feedId); //NO I18N
						ArrayList<String> list = new ArrayList<>();
						list.add(String.valueOf(comment.likeCount));
						list.add(String.valueOf(comment.superlikeCount));
						list.add(String.valueOf(comment.hahaCount));
						list.add(String.valueOf(comment.yayCount));
						list.add(String.valueOf(comment.wowCount));
						list.add(String.valueOf(comment.sadCount));
						intent.putStringArrayListExtra("reactionCount", list);
						intent.putExtra("from", R.string.str_downvote); //NO I18N
						if(activityRef.get() instanceof BaseActivity){
							((BaseActivity)activityRef.get()).isActivityPerformed = true;
						}
						activityRef.get().startActivity(intent);
					});
				} else {
					holder.dislikeCountLayout.setVisibility(View.GONE);
				}
				ImageView moreOptions = holder.countLayout.findViewById(R.id.comment_more_options);
				// More options is hidden only when the user has voted, is not the comment's
				// sender, and the feed is cached and not posted by them. Otherwise it is shown
				// with the comment as tag, and clicks go to the item listener even on child rows.
				if((comment.iLiked || comment.iDisLiked) && !comment.fromUserId.equalsIgnoreCase(Engage.felixId) && FeedsCache.getInstance().getFeed(feedId)!=null && !FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId)){
					moreOptions.setVisibility(View.GONE);
				}
				else {
					moreOptions.setVisibility(View.VISIBLE);
					moreOptions.setTag(comment);
					moreOptions.setOnClickListener(v -> itemClickListener.onItemClick(null, v, position, getGroupId(position)));
				}
			} else {
				// Non-discussion comments never show the downvote count or more options.
				holder.dislikeCountLayout.setVisibility(View.GONE);
				holder.countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lookups here are unchecked; getChildView validates both indices before calling getChild.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return comments.get(groupPosition).childCommentList.get(childPosition);
	}

	/**
	 * Ids are plain positions, consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return comments.get(groupPosition).childCommentList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return comments.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return comments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Replaces the contents in place; the list view redraws only after the caller notifies the
	 * adapter.
	 */
	public void setCommentList(Vector<Comment> newComments) {
		comments.clear();
		comments.addAll(newComments);
	}

	/**
	 * Caches the feed and computes isLstFeed. A feed absent from FeedsCache leaves feed null,
	 * which hides reply buttons and lets profile taps through.
	 */
	public void setFeedId(String id) {
		feedId = id;
		feed = FeedsCache.getInstance().getFeed(feedId);
		isLstFeed = feed != null && feed.feedType != null && feed.feedType.equals("LST") && (feed.category == null || feed.category.length() == 0); //NO I18N

	}

	/**
	 * Static helper that takes the adapter explicitly and is called from avatar taps. It does
	 * nothing for a feed with intCategory 18 or for guest users. The user's own id opens
	 * SelfProfileView and any other id opens ColleagueProfileView, each with felixId, an empty
	 * "following" value and tab number 1.
	 */
	static void openProfile(CommentListExpandableAdapter obj, String fromUserId) {
		if(obj.feed == null || obj.feed.intCategory != 18) {
			// The colleague action list is built before the guest check, so it runs even when no
			// screen is opened.
			Cache.getInstance().buildColleaguesActionList(obj.contextRef.get());
			Intent propFile;
			if (fromUserId.equals(Engage.felixId)) {
				if (!Engage.isGuestUser) {
					propFile = new Intent(obj.activityRef.get(), SelfProfileView.class);
				} else {
					propFile = null;
				}
			} else {
				if (!Engage.isGuestUser) {
					propFile = new Intent(obj.activityRef.get(), ColleagueProfileView.class);
				} else {
					propFile = null;
				}
			}
			if (propFile != null) {
				propFile.putExtra("felixId", fromUserId); //NO I18N
				propFile.putExtra("following", ""); //NO I18N
				propFile.putExtra("currentTabNumber", 1); //NO I18N
				if(obj.activityRef.get() instanceof BaseActivity){
					((BaseActivity)obj.activityRef.get()).isActivityPerformed = true;
				}
				obj.activityRef.get().startActivity(propFile);
			}
		}
	}
}
