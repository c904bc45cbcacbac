package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.holder.EventHolder;
import com.ms.engage.ui.feed.holder.PostHolder;
import com.ms.engage.ui.feed.holder.QuestionHolder;
import com.ms.engage.ui.feed.holder.RecognizeHolder;
import com.ms.engage.ui.feed.holder.ZendDeskHolder;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the feed list. The view type picks the holder: 2 is the "older feeds" footer, 3 is a
 * feed with its latest comment, 4 to 9 hand binding to dedicated holders, and any other type is
 * bound as a basic feed card. Holders are recycled, so every branch sets each view's visibility,
 * colour and listener explicitly instead of relying on layout defaults.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    final Handler handler;
    /**
     * Held weakly so the adapter does not keep the activity alive. get() returns null once the
     * activity has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final SoftReference<Context> contextRef;
    private final View.OnClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private final boolean canManageFeeds;
    private final OnLoadMoreListener loadMoreListener;
    private final SwipeMenuRecyclerView recyclerView;
    private final boolean hashTagEnabled;
    private final boolean allowTiles;
    private ArrayList<Feed> feeds;
    private String targetLanguage;
    private Resources resources;
    /**
     * Set after a load-more request is made, or when the list already fits on screen. While it is
     * true the footer does not call onLoadMore again.
     */
    private boolean isEmpty;
    /**
     * When set, the footer reads "click to reload" instead of "fetch older updates".
     */
    private boolean footerError;
    private boolean footerVisible;
    private boolean isProjectWall;
    private LinearLayoutManager layoutManager;
    private int themeColor;
    private boolean isPollScreen;
    private boolean chartSelectable;

    /**
     * Footer row below the last feed. It shows a label and a progress bar while older items load,
     * or a clickable label that asks for more.
     */
    static class OldFeedsViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView feedTextView;
        ProgressBar footerProgressBar;

        OldFeedsViewHolder(final View row, TranslateRequestHandler translateRequestHandler) {
            super(row);
            itemLayout = row.findViewById(R.id.old_feeds_list_layout_id);
            feedTextView = row.findViewById(R.id.old_feeds_id);
            footerProgressBar = row.findViewById(R.id.old_feeds_footer_progressbar);

            MAThemeUtil.INSTANCE.setTextViewThemeColor(feedTextView);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }

    }

    /**
     * Binding is dispatched on the holder's view type, not on the feed's category. Feed rows cast
     * getItem(position) to Feed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 4) {
            EventHolder mEventHolder = (EventHolder) viewHolder;
            mEventHolder.onBind((Feed) getItem(position));
        } else if (viewHolder.getItemViewType() == 5) {
            QuestionHolder mQuestionHolder = (QuestionHolder) viewHolder;
            mQuestionHolder.onBind((Feed) getItem(position));
        } else if (viewHolder.getItemViewType() == 6) {
            RecognizeHolder mRecognizeHolder = (RecognizeHolder) viewHolder;
            mRecognizeHolder.onBind((Feed) getItem(position));
        } else if (viewHolder.getItemViewType() == 7) {
            PostHolder mPostHolder = (PostHolder) viewHolder;
            mPostHolder.onBind((Feed) getItem(position));
        } else if (viewHolder.getItemViewType() == 8) {
            ZendDeskHolder mZDHolder = (ZendDeskHolder) viewHolder;
            mZDHolder.onBind((Feed) getItem(position));
        } else if (viewHolder.getItemViewType() == 9) {
            QuizSurveyHolder mQuizSurveyHolder = (QuizSurveyHolder) viewHolder;
            mQuizSurveyHolder.onBind((Feed) getItem(position));
        }
        else if (viewHolder.getItemViewType() == 2) {

            OldFeedsViewHolder oldFeedsViewHolder = (OldFeedsViewHolder) viewHolder;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // An empty list leaves the footer as it is.
            if (feeds.size() == 0) {
                return;
            }

            // When the whole list fits on screen there is nothing more to scroll to. For example,
            // with 20 feeds and item 19 fully visible, 19 + 1 >= 20, so the footer is switched
            // off. A list of exactly 400 skips this check and keeps the footer so it can offer
            // "fetch more". The dispatch is posted to the handler so that it runs after this bind
            // pass instead of inside it.
            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= feeds.size() && feeds.size() != 400) {
                footerVisible = false;
                isEmpty = true;
                handler.post(new DispatchingRunnable(this, 2));
                return;
            }

            // The footer text only changes when this footer row sits directly after the last
            // visible item.
            if (layoutManager != null && layoutManager.findLastVisibleItemPosition() + 1 == position) {
                // At 400 or more feeds, and on the poll screen, nothing loads on its own. The row
                // stays clickable and hides the progress bar so the user can ask for more.
                if(feeds.size() >= 400){
                    oldFeedsViewHolder.feedTextView.setText(resources.getString(R.string.fetch_more));
                }else if(isPollScreen){
                    oldFeedsViewHolder.feedTextView.setText(resources.getString(R.string.search_next_on_server));
                }else {
                    //get old updates
                    if(footerError) {
                        oldFeedsViewHolder.feedTextView.setText(resources.getString(R.string.click_to_reload));
                    }else {
                        oldFeedsViewHolder.feedTextView.setText(resources.getString(R.string.fetch_older_updates));
                    }

                    oldFeedsViewHolder.footerProgressBar.setVisibility(View.VISIBLE);
                    // While a load is in flight, tapping the footer does nothing.
                    oldFeedsViewHolder.itemLayout.setOnClickListener(null);

                    // Only one request per visible footer. isEmpty is set straight after the call,
                    // so later binds skip it while the flag stays true.
                    if(loadMoreListener != null && !isEmpty){
                        loadMoreListener.onLoadMore();
                        isEmpty = true;
                    }
                    // Returning here skips the two lines below, so the progress bar stays visible
                    // and the row stays unclickable while loading.
                    return;
                }
                oldFeedsViewHolder.footerProgressBar.setVisibility(View.GONE);
                oldFeedsViewHolder.itemLayout.setOnClickListener(itemClickListener);
            }

        } else {
            Feed feed = (Feed) getItem(position);

            // Null items are skipped without binding.
            if (feed != null) {
                if(viewHolder.getItemViewType() == 3) {
                    FeedWithCommentHolder commentHolder = (FeedWithCommentHolder) viewHolder;
                    // A keyed tag carries the feed, so it can sit alongside the plain setTag
                    // values used on child views.
                    commentHolder.itemView.setTag(R.string.idle_str, feed);
                    // Feeds from a non-default project get the network marker and highlight
                    // colours. The else branch resets both, because a recycled holder may still
                    // show the highlight.
                    if (isNonDefaultProjectFeed(feed)) {
                        View ll_network = commentHolder.itemView.findViewById(R.id.networkUser);
                        ll_network.setVisibility(View.VISIBLE);
                        final View feedInnerLayout = commentHolder.itemView.findViewById(R.id.feed_inner_layout);
                        feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                        commentHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));

                        final View mFeedActionLayout = commentHolder.itemView.findViewById(R.id.feed_action_layout);
                        mFeedActionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));

                        commentHolder.itemView.findViewById(R.id.comment_view_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_comment_color_highlight));
                    } else {
                        View ll_network = commentHolder.itemView.findViewById(R.id.networkUser);
                        ll_network.setVisibility(View.GONE);

                        final View feedInnerLayout = commentHolder.itemView.findViewById(R.id.feed_inner_layout);
                        feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                        commentHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));

                        final View mFeedActionLayout = commentHolder.itemView.findViewById(R.id.feed_action_layout);
                        mFeedActionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                        commentHolder.itemView.findViewById(R.id.comment_view_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                    }
                    commentHolder.swipeContent.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
                    commentHolder.swipeContent.invalidate();

                    commentHolder.commentViewLayout.setOnClickListener(itemClickListener);

                    commentHolder.commentViewLayout.setTag(feed);

                    String str1 = feed.title;

                    // On FAV and WAL feeds the header title replaces the title, except for
                    // categories 9, 13 and 21.
                    if (feed.feedType != null && (feed.feedType.equals("FAV") || feed.feedType.equals("WAL"))) {
                        if (feed.intCategory != 9
                                && feed.intCategory != 13
                                && feed.intCategory != 21) {
                            str1 = feed.feedHeaderTitle;
                        } else {
                            str1 = feed.title;
                        }
                    }
                    bindDescription(commentHolder.feedText, feed, str1);
                    commentHolder.feedText.setLinksClickable(false);
                    // Categories 18, 19 and 20, and any feed with extra properties, hide the
                    // message text entirely.
                    if (feed.intCategory == 18
                            || feed.intCategory == 19
                            || feed.intCategory == 20
                            || !feed.extraPropertiesMap.isEmpty()) {
                        commentHolder.feedCommentText.setVisibility(View.GONE);
                    } else {
                        commentHolder.feedCommentText.setVisibility(View.VISIBLE);
                        // Category 0 hides the whole message block when the message is null or
                        // empty. Other categories always show the block, even with an empty
                        // message.
                        if (feed.intCategory == 0) {
                            if(feed.fullFeedMessage == null || feed.fullFeedMessage.length() == 0) {
                                commentHolder.feedMessageLayout.setVisibility(View.GONE);
                            } else {
                                commentHolder.feedMessageLayout.setVisibility(View.VISIBLE);

                                commentHolder.feedCommentText.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
                                commentHolder.feedCommentText.setLinksClickable(true);
                                Utility.linkifyTextView(commentHolder.feedCommentText, activityRef.get(), false, true);
                            }
                        } else {
                            commentHolder.feedMessageLayout.setVisibility(View.VISIBLE);

                            String textToShow="";
                            // Translated text is used only when translation is toggled on and the
                            // translation is non-empty. Otherwise the original full message is
                            // shown.
                            if(feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty()){
                                textToShow = feed.feedTranslatedText;
                            }else{
                                textToShow = feed.fullFeedMessage;
                            }

                            commentHolder.feedCommentText.setText(KUtility.INSTANCE.fromHtml(textToShow));
                            commentHolder.feedCommentText.setLinksClickable(true);
                            // Hashtags become links only if the adapter enables them and the feed
                            // is marked as having hashtags.
                            Utility.linkifyTextView(commentHolder.feedCommentText, activityRef.get(), false, true,hashTagEnabled&&feed.isHashTag);
                        }
                    }

                    commentHolder.feedCommentText.setOnClickListener(new ItemClickDispatcher2(this, commentHolder, 0));

                    // Bind All Remaining Views..
                    bindTimestamp(commentHolder.feedTime, feed, null);
                    // The sender layout is shown unless this is a category 8 feed with tiles
                    // allowed. Even then it stays when an acknowledgement is still pending and the
                    // server version check is false. The tile layout is the exact opposite.
                    if ((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get())) || feed.intCategory != 8 || !allowTiles) {
                        commentHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.VISIBLE);
                        commentHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                        bindFeedImage(commentHolder.activityImage, commentHolder.badgeImage, feed);
                    } else {
                        bindFeedBody(commentHolder.postPreviewImage, commentHolder.postText, commentHolder.tileText, feed, commentHolder.itemView, position);
                        commentHolder.itemView.findViewById(R.id.feed_sender_layout).setVisibility(View.GONE);
                        commentHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                    }

                    //set pinned and unread features
                    commentHolder.pinnedImage.setVisibility(View.GONE);
                    // Unread feeds offer "mark as read" and read feeds offer "mark as unread".
                    // Either action appears only when the user can manage feeds.
                    if (feed.isUnseen) {
                        commentHolder.unreadImage.setVisibility(View.VISIBLE);
                        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(commentHolder.unreadImage);

                        if(!canManageFeeds) {
                            commentHolder.markAsReadView.setVisibility(View.GONE);
                        } else {
                            commentHolder.markAsReadView.setVisibility(View.VISIBLE);
                            commentHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                            commentHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                            ImageView mImageView = commentHolder.markAsReadView.findViewById(R.id.mark_as_read_img);
                            mImageView.setImageResource(R.drawable.feed_read_icon);
                            bindClickTag(commentHolder.markAsReadView, position, null, null);
                        }
                    } else {
                        commentHolder.unreadImage.setVisibility(View.GONE);

                        if(!canManageFeeds) {
                            commentHolder.markAsReadView.setVisibility(View.GONE);
                        } else {
                            commentHolder.markAsReadView.setVisibility(View.VISIBLE);
                            commentHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                            commentHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                            ImageView mImageView = commentHolder.markAsReadView.findViewById(R.id.mark_as_read_img);
                            mImageView.setImageResource(R.drawable.feed_unread_icon);
                            bindClickTag(commentHolder.markAsReadView, position, null, null);
                        }
                    }

                    // The copy-link action is hidden when the feed has no link.
                    if (feed.mLink == null || feed.mLink.length() == 0) {
                        commentHolder.copyLinkView.setVisibility(View.GONE);
                    } else {
                        bindClickTag(commentHolder.copyLinkView, position, null, null);
                    }
                    bindClickTag(commentHolder.pinItView, position, null, null);

                    // The "unwatch" label and solid icon appear only when the user can manage
                    // feeds and the feed is watched. Every other case resets the icon and shows
                    // "watch".
                    if (canManageFeeds && feed.isWatched) {
                        TextAwesome mTextAwesome = commentHolder.pinItView.findViewById(R.id.pin_icon_view);
                        mTextAwesome.setFont("fas");
                        ((TextView) commentHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                    } else {
                        TextAwesome mTextAwesome = commentHolder.pinItView.findViewById(R.id.pin_icon_view);
                        mTextAwesome.init();
                        ((TextView) commentHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                    }

                    // The returned array holds a Boolean at 0, the option list at 1 and the extra
                    // properties at 2. Index 0 must be present, because the cast below unboxes it.
                    SparseArray<Object> sparseArray = UiUtility.showMoreView(feed, commentHolder.cardContainer, (BaseActivity) contextRef.get());
                    boolean isMoreActionShow=(boolean)sparseArray.get(0);
                    ArrayList<Integer> optionNames = (ArrayList<Integer>) sparseArray.get(1);
                    List<String> extraProperty = (List<String>) sparseArray.get(2);
                    if(isMoreActionShow){
                        bindClickTag(commentHolder.moreActionView, position, optionNames,extraProperty);
                    }else{
                        commentHolder.moreActionView.setVisibility(View.GONE);
                    }

                    // Newest-to-oldest order shows the first comment, otherwise the last one
                    Comment cacheComment = null;
                    if (feed.comments.size() != 0) {
                        // For category 14, the first comment wins when it is the accepted answer.
                        // Otherwise the usual order rule picks the comment.
                        if (feed.intCategory == 14) {
                            cacheComment = feed.comments.get(0);
                            if (!cacheComment.isAcceptedAnswer) {
                                cacheComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO") ? feed.comments.get(0) : CacheLogger.getFromEnd(feed.comments, 1));
                            }
                        } else {
                            cacheComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO") ? feed.comments.get(0) : CacheLogger.getFromEnd(feed.comments, 1));
                        }
                    }

                    // When the chosen comment has replies, a reply is shown in its place, picked
                    // with the same order rule.
                    if (cacheComment != null && cacheComment.childCommentList != null && cacheComment.childCommentList.size() > 0) {

                        if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                            cacheComment = (Comment) cacheComment.childCommentList.get(0);
                        } else {
                            cacheComment = (Comment) CacheLogger.getFromEnd(cacheComment.childCommentList, 1);
                        }

                    }
                    // With no comment, the title is set to an empty string, which also clears text
                    // left over from a previous bind.
                    styleContinueReading(commentHolder.titleText, cacheComment != null ? cacheComment.titleForFeed : "", true);

                    bindFeedContent(commentHolder.commentMessageText, commentHolder.viewPostButton, commentHolder.itemView, null, null,
                            null, commentHolder.viewPostLayout, feed, cacheComment, commentHolder.integrationFeedLayout, commentHolder.quizCommentText, position, commentHolder.teamPostLayout,
                            commentHolder.awardPreviewLayout, commentHolder.webView, commentHolder.webLoadingIndicator, commentHolder.integrationCommentLayout);
                    bindTimestamp(commentHolder.timeText, feed, cacheComment);

                    if (feed.isHighlighted && isProjectWall) {
                        commentHolder.visibilityImage1.setVisibility(View.VISIBLE);
                    } else {
                        commentHolder.visibilityImage1.setVisibility(View.GONE);
                    }
                    bindAttachments(commentHolder.feedAttachmentsLayout, feed, null);
                    bindAttachments(commentHolder.attachmentsLayout, feed, cacheComment);
                    bindQuizSurveyViews(commentHolder.quizTypeLayout, commentHolder.quizImageLayout, commentHolder.quizQuestionCountText, commentHolder.quizActionButton, commentHolder.quizPlayersLayout, commentHolder.quizDescLayout, feed);
                    bindSenderAvatars(commentHolder.profileImage, feed, cacheComment, commentHolder.feedProfileImage);
                    bindReactionRow(commentHolder.reactionLayout, feed);

                    bindLikeButton(commentHolder.likeLayout, commentHolder.likeText, feed, position);
                    bindLikeSummary(commentHolder.likeCountLayout, commentHolder.likeCountText, commentHolder.likeImage, feed);

                    commentHolder.likeLayout.getVisibility();
                    LinearLayout mLinearLayout = commentHolder.commentLayout;
                    bindCommentArea(mLinearLayout, feed, position);
                    bindVoteAndCommentInfo(commentHolder.commentCountLayout, commentHolder.commentCountText, commentHolder.commentsImage, feed);

                    commentHolder.feedCommentText.invalidate();
                    // Truncation runs after the comment content has been bound, so it works on the
                    // final text.
                    truncateMessage(commentHolder.commentMessageText, position, cacheComment);
                    bindFeedBadges(commentHolder.mustReadLayout, commentHolder.announcementChip, commentHolder.mustReadChip, commentHolder.ackPostInfoText, feed);

                    commentHolder.swipeContent.setEnabled(true);
                    commentHolder.commentsImage.setClickable(true);
                    commentHolder.likeImage.setClickable(true);

                    // The listener captures the position at bind time.
                    commentHolder.swipeContent.setOnLongClickListener(new FeedLongClickListener(this, position));
                    commentHolder.swipeContent.setOnClickListener(itemClickListener);
                    commentHolder.swipeContent.setTag(position);

                    bindImageThumbnails(commentHolder.gifImage, commentHolder.gifLayout, feed.gifList);
                    // Comment GIFs are bound only when there is a comment.
                    if (cacheComment != null) {
                        bindImageThumbnails(commentHolder.gifCommentImage, commentHolder.gifCommentLayout, cacheComment.gifList);
                    }

                    bindPinButton(commentHolder.pinItButtonLayout, feed, position);


                    TextView inboundEmailBtn = commentHolder.itemView.findViewById(R.id.inboundEmailBtn);
                    if (feed.intCategory == 23) {
                        inboundEmailBtn.setVisibility(View.VISIBLE);
                        String subject = "";
                        // A blank raw title shows the subject as "-".
                        if (feed.feedRawTitle.trim().isEmpty()) {
                            subject = contextRef.get().getString(R.string.str_subject) + ": " + "-";
                        } else {
                            subject = contextRef.get().getString(R.string.str_subject) + ": " + feed.feedRawTitle.trim();
                        }
                        inboundEmailBtn.setText(KUtility.INSTANCE.fromHtml(subject));
                        // For inbound e-mail feeds the message text is hidden instead
                        inboundEmailBtn = commentHolder.feedCommentText;
                    }

                    // For any category other than 23, this hides the inbound e-mail button.
                    inboundEmailBtn.setVisibility(View.GONE);


                    bindHashTags(feed, commentHolder.hashtagsGroup);
                    bindTranslationAction(feed, commentHolder.translationLayout, position);
                    bindCommentTranslationAction(cacheComment, commentHolder.commentTranslationLayout, position);

                    // Training feeds replace the message text with the approval tracker.
                    if (isTrainingFeed(feed)) {
                        commentHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                        commentHolder.feedCommentText.setVisibility(View.GONE);
                        bindApprovalStatus(feed, commentHolder.itemView.findViewById(R.id.approvalTrackerContainer));
                    } else {
                        commentHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
                    }

                    //show link preview in feed
                    if(feed.attachments.isEmpty() && feed.gifList.isEmpty()) {
                        KUtility.INSTANCE.showLinkPreview(feed.fullFeedMessage, commentHolder.linkPreviewLayout);
                    }else{
                        commentHolder.linkPreviewLayout.setVisibility(View.GONE);
                    }
                    //show link preview in comment if comment have no attachments and no gifs
                    if(cacheComment!=null && cacheComment.attachments.isEmpty() && cacheComment.gifList.isEmpty() && cacheComment.fullMessage!=null) {
                        KUtility.INSTANCE.showLinkPreview(cacheComment.fullMessage, commentHolder.commentLinkPreviewLayout);
                    }else{
                        commentHolder.commentLinkPreviewLayout.setVisibility(View.GONE);
                    }

                } else {

                    // work area related to basic category feeds
                    FeedBasicHolder basicHolder = (FeedBasicHolder) viewHolder;
                    basicHolder.itemView.setTag(R.string.idle_str, feed);

                    // Basic cards always start from the plain title, with no FAV or WAL
                    // header-title swap.
                    String comment = feed.title;
                    if (isNonDefaultProjectFeed(feed)) {
                        View ll_network = basicHolder.itemView.findViewById(R.id.networkUser);
                        ll_network.setVisibility(View.VISIBLE);
                        basicHolder.feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                        ((View) basicHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                        basicHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                        basicHolder.itemView.findViewById(R.id.feed_action_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
                    } else {
                        View ll_network = basicHolder.itemView.findViewById(R.id.networkUser);
                        ll_network.setVisibility(View.GONE);

                        final View feedInnerLayout = basicHolder.itemView.findViewById(R.id.feed_inner_layout);
                        feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                        ((View) basicHolder.feedText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                        basicHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
                        basicHolder.itemView.findViewById(R.id.feed_action_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));

                    }
                    basicHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
                    basicHolder.swipeContentView.invalidate();

                    bindDescription(basicHolder.titleText, feed, comment);
                    // Event layouts are hidden and the wall layout is shown before
                    // bindFeedContent, which may change them again for its own feed types.
                    basicHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
                    basicHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
                    basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                    bindFeedContent(basicHolder.feedText, basicHolder.viewPostButton, basicHolder.itemView, basicHolder.eventOptionLayout, basicHolder.eventDetailLayout,
                            basicHolder.wallFeedLayout, basicHolder.viewPostLayout, feed, null, basicHolder.integrationLayout, null, position, basicHolder.teamPostLayout, basicHolder.awardPreviewLayout,null,null,null);

                    basicHolder.feedText.setOnClickListener(new ActionClickListener4(this, basicHolder, 0));

                    // Category 10 shows the milestone status and due date.
                    if (feed.intCategory == 10 ) {
                        basicHolder.statusLayout.setVisibility(View.VISIBLE);
                        basicHolder.statusLabel.setText(R.string.str_status);
                        basicHolder.statusText.setText(feed.milestoneStatus);

                        basicHolder.dueDateLayout.setVisibility(View.VISIBLE);
                        basicHolder.dueDateLabel.setText(R.string.task_due_dialog);
                        basicHolder.dueDateText.setText(feed.milestoneDueDate);
                    } else if (feed.intCategory == 3 || feed.intCategory == 13) {
                        if(feed.intCategory==13){
                            basicHolder.dueDateLayout.setVisibility(View.GONE);
                            if(feed.ideaStatus!=null && !feed.ideaStatus.isEmpty()){
                                basicHolder.statusLayout.setVisibility(View.VISIBLE);
                                basicHolder.statusLabel.setText(R.string.str_status);
                                basicHolder.statusText.setText(feed.ideaStatus);
                            }else{
                                basicHolder.statusLayout.setVisibility(View.GONE);
                            }
                        }else{
                            if (feed.ideaStatus != null && !feed.ideaStatus.isEmpty()) {
                                basicHolder.dueDateLayout.setVisibility(View.VISIBLE);
                                basicHolder.dueDateLabel.setText(R.string.str_status);
                                basicHolder.dueDateText.setText(feed.ideaStatus);
                                if (feed.ideaCampTitle!=null && !feed.ideaCampTitle.isEmpty()) {
                                    basicHolder.statusLayout.setVisibility(View.VISIBLE);
                                    basicHolder.statusLabel.setText(R.string.str_campaign);
                                    String campaignTitleText = "<font color='39372'>"
                                            + feed.ideaCampTitle + "</font>";
                                    basicHolder.statusText.setText(KUtility.INSTANCE.fromHtml(campaignTitleText));
                                    // The campaign row becomes clickable, tagged with the
                                    // position, only when a campaign id is present.
                                    if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
                                        basicHolder.statusLayout.setOnClickListener(itemClickListener);
                                        basicHolder.statusLayout.setTag(position);
                                    }
                                } else {
                                    basicHolder.statusLayout.setVisibility(View.GONE);
                                }
                            } else {
                                basicHolder.statusLayout.setVisibility(View.GONE);
                                basicHolder.dueDateLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        basicHolder.statusLayout.setVisibility(View.GONE);
                        basicHolder.dueDateLayout.setVisibility(View.GONE);
                    }

                    bindTimestamp(basicHolder.timeText, feed, null);

                    // This gives the same outcome as the comment-holder rule. The tile appears
                    // only for category 8 with tiles allowed, unless an acknowledgement is pending
                    // and the server version check is false.
                    if ((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get()))) {
                        basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                        basicHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                        bindFeedImage(basicHolder.activityImage, basicHolder.badgeImage, feed);
                    } else if (feed.intCategory == 8 && allowTiles) {
                        bindFeedBody(basicHolder.postPreviewImage, basicHolder.tileText,
                                basicHolder.postText, feed, basicHolder.itemView,position);
                        basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.GONE);
                        basicHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.VISIBLE);
                    } else {
                        basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
                        basicHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
                        bindFeedImage(basicHolder.activityImage, basicHolder.badgeImage, feed);
                    }

                    //work area related to set pinned and unread features
                    basicHolder.pinnedImage.setVisibility(View.GONE);
                    if (feed.isUnseen) {
                        basicHolder.unreadImage.setVisibility(View.VISIBLE);
                        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(basicHolder.unreadImage);
                        if(!canManageFeeds) {
                            basicHolder.markAsReadView.setVisibility(View.GONE);
                        } else {
                            basicHolder.markAsReadView.setVisibility(View.VISIBLE);
                            basicHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.file_action_more_color));
                            basicHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_read));
                            ImageView mImageView = basicHolder.markAsReadView.findViewById(R.id.mark_as_read_img);
                            mImageView.setImageResource(R.drawable.feed_read_icon);
                            bindClickTag(basicHolder.markAsReadView, position, null, null);
                        }
                    } else {
                        basicHolder.unreadImage.setVisibility(View.GONE);
                        if(!canManageFeeds) {
                            basicHolder.markAsReadView.setVisibility(View.GONE);
                        } else {
                            basicHolder.markAsReadView.setVisibility(View.VISIBLE);
                            basicHolder.markAsReadView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.mark_as_unread_color));
                            basicHolder.markAsReadText.setText(contextRef.get().getString(R.string.str_mark_as_unread));
                            ImageView mImageView = basicHolder.markAsReadView.findViewById(R.id.mark_as_read_img);
                            mImageView.setImageResource(R.drawable.feed_unread_icon);
                            bindClickTag(basicHolder.markAsReadView, position, null, null);
                        }
                    }
                    //work area related to copy link and watch
                    if (feed.mLink == null || feed.mLink.length() == 0) {
                        basicHolder.copyLinkView.setVisibility(View.GONE);
                    } else {
                        bindClickTag(basicHolder.copyLinkView, position, null, null);
                    }
                    bindClickTag(basicHolder.pinItView, position, null, null);
                    if (canManageFeeds && feed.isWatched) {
                        TextAwesome mTextAwesome = basicHolder.pinItView.findViewById(R.id.pin_icon_view);
                        mTextAwesome.setFont("fas");
                        ((TextView) basicHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
                    } else {
                        TextAwesome mTextAwesome = basicHolder.pinItView.findViewById(R.id.pin_icon_view);
                        mTextAwesome.init();
                        ((TextView) basicHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
                    }
                    SparseArray<Object> sparseArray = UiUtility.showMoreView(feed, basicHolder.cardContainer, (BaseActivity) contextRef.get());
                    boolean isMoreActionShow=(boolean)sparseArray.get(0);
                    ArrayList<Integer> optionNames = (ArrayList<Integer>) sparseArray.get(1);
                    List<String> extraProperty = (List<String>) sparseArray.get(2);
                    if(isMoreActionShow){
                        bindClickTag(basicHolder.moreActionView, position, optionNames, extraProperty);
                    }else{
                        basicHolder.moreActionView.setVisibility(View.GONE);
                    }

                    bindPollView(basicHolder.voteCloseTimeText, basicHolder.pollLayout, feed, position);

                    if (feed.isHighlighted && isProjectWall) {
                        basicHolder.visImageFirst.setVisibility(View.VISIBLE);
                    } else {
                        basicHolder.visImageFirst.setVisibility(View.GONE);
                    }

                    bindAttachments(basicHolder.attachmentsLayout, feed, null);
                    bindQuizSurveyViews(basicHolder.quizTypeLayout, basicHolder.quizImageLayout, basicHolder.quizQuestionCountText, basicHolder.quizActionButton, basicHolder.quizPlayersLayout, basicHolder.quizDescLayout, feed);
                    bindSenderAvatars(basicHolder.profileImage, feed, null, null);
                    bindReactionRow(basicHolder.reactionLayout, feed);
                    bindLikeButton(basicHolder.likeLayout, basicHolder.likeText, feed, position);
                    bindLikeSummary(basicHolder.likeCountLayout, basicHolder.likeCountText, basicHolder.likeImage, feed);
                    LinearLayout mLinearLayout = basicHolder.commentLayout;
                    basicHolder.likeLayout.getVisibility();
                    bindCommentArea(mLinearLayout, feed, position);
                    bindVoteAndCommentInfo(basicHolder.commentCountLayout, basicHolder.commentCountText, basicHolder.commentsImage, feed);
                    truncateMessage(basicHolder.feedText, position, null);

                    // Locally created feed whose request state is 3: show retry and delete actions
                    if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
                        basicHolder.cardBody.setVisibility(View.GONE);
                        basicHolder.retryLayout.setVisibility(View.VISIBLE);
                        basicHolder.retryLayout.setTag(feed);
                        basicHolder.retryLayout.setOnClickListener(itemClickListener);
                        basicHolder.deleteIcon.setVisibility(View.VISIBLE);
                        basicHolder.deleteIcon.setOnClickListener(itemClickListener);
                        basicHolder.deleteIcon.setTag(feed);
                    } else {
                        basicHolder.deleteIcon.setVisibility(View.GONE);
                        basicHolder.cardBody.setVisibility(View.VISIBLE);
                        basicHolder.cardBody.setBackgroundResource(R.color.grey_comment_background);
                        basicHolder.cardBody.setEnabled(false);
                        LinearLayout likeLayout = basicHolder.likeLayout;
                        if (likeLayout != null && likeLayout.getParent() != null) {
                            ((ViewGroup) likeLayout.getParent()).setVisibility(View.GONE);
                        }

                        basicHolder.cardBody.invalidate();
                        basicHolder.retryLayout.setVisibility(View.GONE);
                        basicHolder.retryLayout.setOnClickListener(null);
                    }
                    // For negative ids, comment and like icons are not clickable, and the swipe
                    // view is disabled.
                    if(Integer.parseInt(feed.id) < 0) {
                        //Disable Swipe for that Feed..
                        basicHolder.swipeContentView.setEnabled(false);
                        basicHolder.commentsImage.setClickable(false);
                        basicHolder.likeImage.setClickable(false);

                        basicHolder.swipeContentView.setOnClickListener(itemClickListener);
                    } else {
                        basicHolder.deleteIcon.setVisibility(View.GONE);
                        basicHolder.swipeContentView.setEnabled(true);
                        basicHolder.retryLayout.setVisibility(View.GONE);
                        basicHolder.commentsImage.setClickable(true);
                        basicHolder.likeImage.setClickable(true);
                        basicHolder.cardBody.setEnabled(true);
                        basicHolder.cardBody.setBackgroundResource(R.color.cardWhite);
                        basicHolder.cardBody.invalidate();
                        LinearLayout likeLayout = basicHolder.likeLayout;
                        if (likeLayout != null && likeLayout.getParent() != null) {
                            ((ViewGroup) likeLayout.getParent()).setVisibility(View.VISIBLE);
                            // Category 22 keeps the comment area's space but makes it invisible,
                            // so the row layout does not shift.
                            if (feed.intCategory == 22) {
                                basicHolder.commentLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    basicHolder.swipeContentView.setOnLongClickListener(new FeedLongClickListener(this, position));
                    basicHolder.swipeContentView.setOnClickListener(itemClickListener);
                    basicHolder.swipeContentView.setTag(position);
                    bindImageThumbnails(basicHolder.gifImage, basicHolder.gifLayout, feed.gifList);

                    bindPinButton(basicHolder.pinItButtonLayout, feed, position);
                    bindFeedBadges(basicHolder.mustReadLayout, basicHolder.announcementChip, basicHolder.mustReadChip, basicHolder.ackPostInfoText, feed);
                    bindHashTags(feed, basicHolder.hashtagsGroup);
                    bindTranslationAction(feed, basicHolder.translationLayout, position);

                    if (isTrainingFeed(feed)) {
                        basicHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
                        basicHolder.feedText.setVisibility(View.GONE);

                        bindApprovalStatus(feed, basicHolder.itemView.findViewById(R.id.approvalTrackerContainer));
                    } else {
                        basicHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
                    }

                    //show link preview in feed
                    if(feed.attachments.isEmpty() && feed.gifList.isEmpty()) {
                        KUtility.INSTANCE.showLinkPreview(feed.fullFeedMessage, basicHolder.linkPreviewLayout);
                    }else{
                        basicHolder.linkPreviewLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
