/*
 * Binds a feed's comments into an expandable RecyclerView, with top-level comments as parent rows
 * and replies as child rows, both inflated from the same layout. Each bind call fills in the
 * title, body, time, attachments, GIF, link preview and profile photo. It then shows or hides the
 * like, reaction, edit, reply, delete and flag controls, using the comment's own fields plus
 * adapter flags set through setFeedId, setIsReadOnlyView, setShowReactionsLayout and
 * setCanComment, so those setters should run before rows are bound. Taps go to the
 * OnExpandableItemClickListner, to the activity's own click handler, or to the translation
 * listener. Parent rows also act as Toro players that save and restore playback of the attachment
 * video container, carrying per-player state in ExtraPlaybackInfo.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.model.MConversation;

/**
 * Implementing CacheManager lets the Toro container key saved playback state by row order;
 * getKeyForOrder and getOrderForKey below make that mapping the identity on Integer.
 */
public class CommentListExpandableRecyclerAdapter extends ExpandableRecyclerAdapter<CommentListExpandableRecyclerAdapter.ParentCommentViewHolder, CommentListExpandableRecyclerAdapter.ChildCommentViewHolder> implements CacheManager{
    /**
     * Holds the same vector handed to the base adapter, kept here only so the previous-comments
     * count can subtract its size; setCommentList replaces both references together.
     */
    private Vector<Comment> comments = null;
    final OnExpandableItemClickListner clickListener;
    final Handler handler;
    private Feed feed;
    private final boolean allowSystem;
    boolean isLatestServer;
    OnLoadMoreListener loadMoreListener;
    boolean canComment;
    private boolean showPreviousComments = false;
    /**
     * Every use dereferences contextRef.get() and activityRef.get() directly, so rows are expected
     * to be bound only while the activity is alive.
     */
    private final SoftReference<Context> contextRef;
    /**
     * When non-null and non-empty, system comments on parent rows lose their delete control; user
     * comments are unaffected.
     */
    String pendingFilter;
    boolean isStoryPublished;
    /**
     * Besides starting profile screens, the referenced activity is cast to View.OnClickListener
     * for reaction icons and the reaction total, so it must implement that interface or those
     * binds throw ClassCastException.
     */
    WeakReference<Activity> activityRef = null;
    String feedId = "";
    /**
     * Starts at 20 and is replaced in the constructor with the converted value; it sizes the like
     * icon and the right padding of attachment views.
     */
    private int iconSize = 20;
    /**
     * Left indent applied to child rows so replies sit under their parent; 51 is converted once in
     * the constructor.
     */
    private final int startPadding;
    private int endPadding = 5;
    boolean isNewVersion;
    private boolean readOnly = false;
    /**
     * Set only by setFeedId for a direct message whose action type is STORY_COLLECTION_REQUEST; it
     * hides delete and the reaction summary and forces showReactions off.
     */
    private boolean isStoryCollectionRequest;
    private boolean showReactions=false;
    /**
     * Read once in the constructor; the translation listener may overwrite it in place with "en"
     * or "zh", and that shortened value is then reused for every later request.
     */
    private String userLocale;
    boolean isServerVersion14_2;
    /**
     * Created lazily on the first translation request and reused afterwards, so only one client
     * exists per adapter.
     */
    private AmazonTranslateAsyncClient translateClient;

    /**
     * Sizes, server flags and the user locale are read once here from preferences, so later
     * preference changes do not reach an adapter that already exists.
     */
    public CommentListExpandableRecyclerAdapter(Activity activity, Context context, OnExpandableItemClickListner clickListener, int i, Vector<Comment> comments, Handler handler, boolean allowSystem, OnLoadMoreListener loadMoreListener) {

        super(comments);

        this.contextRef = new SoftReference<Context>(context);
        activityRef = new WeakReference<>(activity);
        this.comments = comments;
        this.clickListener = clickListener;
        this.handler = handler;
        iconSize = Utility.convertPixelsToDP(iconSize, activity);
        startPadding = Utility.convertPixelsToDP(51, activity);
        endPadding = Utility.convertPixelsToDP(5, activity);
        this.allowSystem = allowSystem;
        // Utility.isLatestServer returns an int, and only the value 1 counts as latest; any other
        // value leaves the reaction-label paths off.
        isLatestServer = (Utility.isLatestServer(context) == 1);
        this.loadMoreListener = loadMoreListener;
        // Versions are compared part by part as numbers, so "12.10" sorts after "12.8". For
        // example, "12.8" against "12.8" gives 0 and counts as the new version.
        isNewVersion = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(activity).getString("mangoapps_current_version", "0.0"), "12.8") >= 0;
        new FontDrawable.Builder(context, '\uF118', Utility.getBrandingFont(context)).setColor(context.getResources().getColor(R.color.grey_about)).setSizeDp(12).build();
        // Falls back to the default_lang string resource when no user_locale preference is stored.
        userLocale = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale", context.getString(R.string.default_lang));
        isServerVersion14_2 = Utility.isServerVersion14_2(context);
    }

    @NonNull
    @Override
    public Object getKeyForOrder(int order) {
        return order;
    }

    @Nullable
    @Override
    public Integer getOrderForKey(@NonNull Object key) {
        return key instanceof Integer ? (Integer) key : null;
    }

    @NonNull
    @Override
    public ParentCommentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup) {
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_comment_header_item, parentViewGroup, false);
        return new ParentCommentViewHolder(view);
    }

    @NonNull
    @Override
    public ChildCommentViewHolder onCreateChildViewHolder(@NonNull  ViewGroup parentViewGroup) {
        View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_comment_header_item, parentViewGroup, false);
        return new ChildCommentViewHolder(view);
    }

    /**
     * An admin is either a domain admin, or the team admin of the feed's conversation when that
     * feed has comments enabled and a convId. The check runs only when isNewVersion is true; on
     * older servers it always returns false.
     */
    private boolean isAdminUser() {
        boolean isAdmin = false;
        if(isNewVersion) {
            if (Utility.isDomainAdmin(contextRef.get())) {
                isAdmin = true;
            } else if (feed != null && feed.areCommentsEnabled && feed.convId != null) {
                MConversation project = MATeamsCache.getProject(feed.convId);

                if (project != null && project.isTeamAdmin) {
                    isAdmin = true;
                }
            }
            return isAdmin;
        }
        return isAdmin;
    }

    @Override
    public void onBindChildViewHolder(ChildCommentViewHolder holder, int position, Object childListItem) {
        Comment comment = (Comment) childListItem;

        // HTML comments are rendered by loading msgContentUrl into the web view with its own
        // title, and the normal text layout is hidden; other content types use the title, body and
        // translation views.
        if(!(comment.msgContentType==null) && comment.msgContentType.equalsIgnoreCase("HTML")){
            holder.mainLayout.setVisibility(View.GONE);
            holder.webCommentLayout.setVisibility(View.VISIBLE);

            holder.commentWebview.loadUrl(comment.msgContentUrl);

            bindTitle(holder.webTitleComment,comment);
        }else{
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.webCommentLayout.setVisibility(View.GONE);

            bindTitle(holder.titleText, comment);

            holder.bodyText.setTag(comment);
            bindMessage(holder.bodyText,comment);
            // The position handed to the translation listener is shifted by one when isHeader is
            // set, so notifyItemChanged later targets this row and not the one above it.
            bindTranslation(comment,holder.seeTranslationLayout,isHeader ? position + 1 : position);
        }



        // Only child rows get this left padding; parent rows keep the layout's padding.
        holder.itemView.setPadding(startPadding, 0, 0, 0);

        bindTime(holder.timeText, comment);

        holder.zendeskImage.setVisibility(comment.postedToZendesk ? View.VISIBLE : View.GONE);

        bindAttachments(holder.attachmentsLayout, position, comment);

        // Like counts are bound only outside previous-comments mode; in that mode both the like
        // label and the count strip are hidden.
        if (holder.likeTextLayout != null && holder.countLayout != null && !showPreviousComments) {
            bindLikeCounts(holder.likeCountLayout, holder.likeTextLayout, holder.dislikeCountLayout, holder.likeText, holder.countLayout, comment);
        } else if (holder.likeTextLayout != null && holder.countLayout != null) {
            holder.likeTextLayout.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.GONE);
        }

        // The reaction summary shows only in reactions, previous-comments or story-request mode,
        // and only when at least one of the six counts is non-zero. For example, likeCount 0,
        // wowCount 2 and the rest 0 in reactions mode shows the strip with only the wow icon.
        if((showReactions || showPreviousComments || isStoryCollectionRequest) && (comment.likeCount != 0 || comment.superlikeCount != 0 || comment.hahaCount != 0 || comment.yayCount != 0 || comment.wowCount != 0 || comment.sadCount != 0)){
            holder.reactionLayout.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.GONE);
            // Must be reset before the six bindReactionIcon calls: the first visible icon gets a
            // zero margin and each later one is pulled left to overlap it.
            reactionMarginApplied = false;
            bindReactionIcon(comment.likeCount, holder.reactionLayout.findViewById(R.id.reaction_like_img),comment);
            bindReactionIcon(comment.superlikeCount, holder.reactionLayout.findViewById(R.id.reaction_superlike_img),comment);
            bindReactionIcon(comment.hahaCount, holder.reactionLayout.findViewById(R.id.reaction_haha_img),comment);
            bindReactionIcon(comment.yayCount, holder.reactionLayout.findViewById(R.id.reaction_yay_img),comment);
            bindReactionIcon(comment.wowCount, holder.reactionLayout.findViewById(R.id.reaction_wow_img),comment);
            bindReactionIcon(comment.sadCount, holder.reactionLayout.findViewById(R.id.reaction_sad_img),comment);
            // Sum of all six reaction counts, for example 3 likes plus 1 wow gives 4, which
            // Utility.formatTotalCount turns into the label text.
            int totalCount = comment.likeCount+comment.superlikeCount+comment.sadCount+comment.wowCount+comment.yayCount+comment.hahaCount;
            TextView totalCountView = (TextView) holder.reactionLayout.findViewById(R.id.reaction_count_total);
            totalCountView.setTag(comment);
            totalCountView.setOnClickListener(((View.OnClickListener) activityRef.get()));
            totalCountView.setText(Utility.formatTotalCount(totalCount));
        }else{
            holder.reactionLayout.setVisibility(View.GONE);
        }
        // bindEditControls sets the edit view and both dot separators and returns whether this
        // comment may be edited; the edit click listener is attached only in that case.
        boolean editable = bindEditControls(holder.commentEditView, holder.dotText1, holder.editText, holder.dotText2, comment);
        if (editable) {
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChildClick(comment, v.getId(), v);
                }
            });
        }

        // With reactions on and a latest server, the like label becomes an upvote label for
        // commentType 1 or an add-a-reaction label otherwise. That label's tag is set to the
        // string id, which lets the click handler tell the two apart.
        if (showReactions ) {
            if (isLatestServer ) {
                if (editable) {
                    holder.dotText1.setVisibility(View.VISIBLE);
                } else {
                    holder.dotText1.setVisibility(View.GONE);
                }

                if (comment.commentType == 1) {
                    holder.likeTextLayout.setVisibility(View.VISIBLE);
                    holder.likeText.setText(R.string.str_upvote);
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.dotText1.setVisibility(View.GONE);
                } else {
                    holder.likeTextLayout.setVisibility(View.VISIBLE);
                    holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.likeText.setText(R.string.str_add_a_reaction);
                    holder.likeText.setTag(R.string.str_add_a_reaction);
                }
                holder.likeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onChildClick(comment, v.getId(), v);
                    }
                });
            }
        }

        // Reply is offered only on top-level comments (parentID "-1") of a feed with comments
        // enabled, on system comments only when allowSystem is set, and never in previous-comments
        // mode.
        if (feed != null && feed.areCommentsEnabled && comment.parentID.equals("-1") && (!comment.isSystem || (comment.isSystem && allowSystem)) && !showPreviousComments) {
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setTag(comment);
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChildClick(comment, v.getId(), v);
                }
            });

            // The separator before reply shows when the user has neither liked nor disliked the
            // comment, or when the edit controls are showing.
            if (!(comment.iLiked || comment.iDisLiked) || holder.commentEditView.getVisibility() != View.GONE) {
                holder.dotText2.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dotText2.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
        }


        if (!isStoryCollectionRequest) {
            // For a system comment, delete shows only when its fromUserId equals Engage.felixId.
            // For any other comment, delete shows when it equals Engage.felixId or when
            // isAdminUser returns true.
            if ((comment.isSystem) ? (comment.isSystem && comment.fromUserId.equals(Engage.felixId)) : ((comment.fromUserId.equals(Engage.felixId)) || isAdminUser())) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setTag(comment);
                holder.dotText3.setVisibility(View.VISIBLE);
            } else {
                holder.dotText3.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }
        } else {
            holder.dotText3.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChildClick(comment, v.getId(), v);
            }
        });

        // Flagging needs a non-system comment, a view that is not read-only, and
        // Utility.canAddAsFlagContent to allow the feed.
        if (!comment.isSystem && !readOnly && Utility.canAddAsFlagContent(contextRef.get(), feed)) {
            holder.flagText.setVisibility(View.VISIBLE);
            holder.flagText.setTag(comment);
            holder.dotText4.setVisibility(View.VISIBLE);
        } else {
            holder.dotText4.setVisibility(View.GONE);
            holder.flagText.setVisibility(View.GONE);
        }

        holder.flagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChildClick(comment, v.getId(), v);
            }
        });
        bindProfileImage(holder.itemView, comment);
        ViewGroup c = (ViewGroup) holder.itemView.getParent();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChildClick(comment, v.getId(), v);
            }
        });
        // The parent feed is looked up again by feedId. For category "O" the whole like area is
        // hidden; otherwise it is shown and its clickability depends on the comment id.
        Feed parentFeed = FeedsCache.getInstance().getFeed(feedId);
        if ((parentFeed != null && parentFeed.category != null && parentFeed.category.equalsIgnoreCase("O"))) {
            View view = holder.itemView.findViewById(R.id.comment_like_main_layout);
            view.setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // comment.id must be a decimal integer string, or parseInt throws. A negative id greys
            // the row and turns off its taps, while zero and positive ids restore the normal
            // background and clickability.
            if (Integer.parseInt(comment.id) < 0) {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
                holder.editText.setClickable(false);
                holder.bodyText.setClickable(false);
                holder.likeTextLayout.setClickable(false);
                holder.countLayout.setClickable(false);
                holder.likeText.setClickable(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                holder.commentEditView.setClickable(true);
                holder.bodyText.setClickable(true);
                holder.likeTextLayout.setClickable(true);
                holder.countLayout.setClickable(true);
                holder.likeText.setClickable(true);
                holder.itemView.setEnabled(true);
            }
        }
        // The GIF and its attribution icon share the child indent, so they line up with the reply
        // text; the icon gets ten more units on the right.
        holder.gifImageComment.setPadding(startPadding,0,endPadding,0);

        holder.tenorIcon.setPadding(startPadding,0,endPadding+10,0);


        bindGifImage(holder.gifImageComment,comment.gifList,holder.gifLayout);


        // A link preview is built from the message only when the comment has no attachments and no
        // GIFs, so the preview never competes with other media.
        if(comment.attachments.isEmpty() && comment.gifList.isEmpty()){
            KUtility.INSTANCE.showLinkPreview(comment.fullMessage,holder.linkPreviewLayout);
        }else{
            holder.linkPreviewLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindParentViewHolder(ParentCommentViewHolder holder, int position, ParentListItem parentListItem) {
        Comment comment = (Comment) parentListItem;

        if(!(comment.msgContentType==null) && comment.msgContentType.equalsIgnoreCase("HTML")){
            // Only the title and body are hidden here, not mainLayout, so the time, like and
            // action controls beneath the web view stay visible for HTML parent comments.
            holder.titleText.setVisibility(View.GONE);
            holder.bodyText.setVisibility(View.GONE);
            holder.webCommentLayout.setVisibility(View.VISIBLE);

            holder.commentWebview.loadUrl(comment.msgContentUrl);

            holder.commentWebview.getSettings().setAppCacheEnabled(true);
            bindTitle(holder.webTitleComment,comment);
        }else{
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.webCommentLayout.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);

            holder.bodyText.setTag(comment);
            bindTitle(holder.titleText, comment);
            bindMessage(holder.bodyText,comment);
            bindTranslation(comment,holder.seeTranslationLayout,isHeader?position+1:position);
            final LinearLayout integrationLayout = holder.integrationLayout;
            final Context mContext = contextRef.get();
            final TextView textView = holder.bodyText;
            // When the comment carries extra properties, the plain body is hidden and each entry
            // becomes a key/value row. removeAllViews runs first so a recycled holder does not
            // keep the rows of another comment.
            if(comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()){
                integrationLayout.setVisibility(View.VISIBLE);
                integrationLayout.removeAllViews();
                textView.setVisibility(View.GONE);
                int i = 0;
                for(Map.Entry<String,String> entry : comment.extraPropertiesMap.entrySet()){
                    final CharSequence linkifiedText;
                    i++;
                    View view = LayoutInflater.from(mContext).inflate(R.layout.integration_feed_item, null);
                    final TextView tvKey = (TextView) view.findViewById(R.id.int_feed_key);
                    final TextView tvValue = (TextView) view.findViewById(R.id.int_feed_value);
                    tvKey.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));
                    // Below API 24 the framework has no Html.fromHtml flag overload, so the ARE
                    // Html parser with AreTagHandler is used instead; from 24 on, compact mode is
                    // used. Both results are linkified for every link type.
                    if (Build.VERSION.SDK_INT < 24) {
                        Html.sContext = mContext;
                        AreTagHandler tagHandler = new AreTagHandler();

                        String messageBody = entry.getValue().toString();
                        linkifiedText = Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(messageBody),
                                        1,
                                        null, tagHandler),Linkify.ALL));
                    } else {
                        linkifiedText = Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(entry.getValue().toString(),android.text.Html.FROM_HTML_MODE_COMPACT), Linkify.ALL);
                    }

                    tvValue.setText(linkifiedText);
                    tvValue.setMovementMethod(LinkMovementMethod.getInstance());
                    // Rows get ids 1, 2, 3 and so on, following the map's iteration order.
                    view.setId(i);
                    KUtility.INSTANCE.handTrackerMention(entry,tvValue,activityRef.get());
                    // i counts from 1, so it equals the map size only for the last entry, whose
                    // separator is hidden. With three entries, the rows at 1 and 2 keep a
                    // separator and row 3 does not.
                    if(i==comment.extraPropertiesMap.size()){
                        view.findViewById(R.id.integration_item_separator).setVisibility(View.GONE);
                    }
                    integrationLayout.addView(view);
                }
            }else{
                integrationLayout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }

        bindTime(holder.timeText, comment);
        holder.zendeskImage.setVisibility(comment.postedToZendesk ? View.VISIBLE : View.GONE);
        bindAttachments(holder.attachmentsLayout, position, comment);
        if (holder.likeTextLayout != null && holder.countLayout != null && !showPreviousComments) {
            bindLikeCounts(holder.likeCountLayout, holder.likeTextLayout, holder.dislikeCountLayout, holder.likeText, holder.countLayout, comment);
        } else if (holder.likeTextLayout != null && holder.countLayout != null) {
            holder.likeTextLayout.setVisibility(View.GONE);
            holder.countLayout.setVisibility(View.GONE);
        }

        // The reaction summary is hidden for commentType 1, for read-only views, outside both
        // reactions and previous-comments modes, for story requests, and when all six counts are
        // zero; otherwise it is shown as in child rows.
        if((comment.commentType==1)  || readOnly || (!showReactions  && !showPreviousComments) || isStoryCollectionRequest || (!(comment.likeCount != 0 || comment.superlikeCount != 0 || comment.hahaCount != 0 || comment.yayCount != 0 || comment.wowCount != 0 || comment.sadCount != 0))){
            holder.reactionLayout.setVisibility(View.GONE);
        }else{
            if(readOnly){
                holder.reactionLayout.setVisibility(View.GONE);
            }
            holder.reactionLayout.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.GONE);
            reactionMarginApplied = false;
            bindReactionIcon(comment.likeCount, holder.reactionLayout.findViewById(R.id.reaction_like_img),comment);
            bindReactionIcon(comment.superlikeCount, holder.reactionLayout.findViewById(R.id.reaction_superlike_img),comment);
            bindReactionIcon(comment.hahaCount, holder.reactionLayout.findViewById(R.id.reaction_haha_img),comment);
            bindReactionIcon(comment.yayCount, holder.reactionLayout.findViewById(R.id.reaction_yay_img),comment);
            bindReactionIcon(comment.wowCount, holder.reactionLayout.findViewById(R.id.reaction_wow_img),comment);
            bindReactionIcon(comment.sadCount, holder.reactionLayout.findViewById(R.id.reaction_sad_img),comment);
            int totalCount = comment.likeCount+comment.superlikeCount+comment.sadCount+comment.wowCount+comment.yayCount+comment.hahaCount;
            TextView totalCountView = (TextView) holder.reactionLayout.findViewById(R.id.reaction_count_total);
            totalCountView.setTag(comment);
            totalCountView.setOnClickListener(((View.OnClickListener) activityRef.get()));
            totalCountView.setText(Utility.formatTotalCount(totalCount));
        }
        boolean editable = bindEditControls(holder.commentEditView, holder.dotText1, holder.editText, holder.dotText2, comment);

        if (editable) {
            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onParentClick(comment, v.getId(), v);
                }
            });
        }

        // Parent rows change the like label only when reactions or previous comments are on, the
        // server is latest, and the view is neither read-only nor a story request.
        if ((showReactions || showPreviousComments) && isLatestServer && !readOnly  && !isStoryCollectionRequest) {
            holder.dotText1.setVisibility(editable ? View.VISIBLE : View.GONE);
            if (comment.commentType == 1) {

                // For commentType 1 both separators are hidden once the user has voted or cannot
                // edit; otherwise the first separator stays visible.
                if(comment.iLiked||comment.iDisLiked || !editable){
                    holder.dotText1.setVisibility(View.GONE);
                    holder.dotText2.setVisibility(View.GONE);
                }else{
                    holder.dotText1.setVisibility(View.VISIBLE);
                }

                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.likeText.setText(R.string.str_upvote);
            } else {
                holder.likeTextLayout.setVisibility(View.VISIBLE);
                holder.likeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.likeText.setText(R.string.str_add_a_reaction);
                holder.likeText.setTag(R.string.str_add_a_reaction);
            }

            holder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onParentClick(comment, v.getId(), v);
                }
            });
        }

        // Java groups this as (feed non-null and comments enabled) or canComment, so setCanComment
        // can allow replies even with no feed. The last clause hides reply only when showReactions
        // and showPreviousComments are both true.
        if (!readOnly && (feed != null && feed.areCommentsEnabled || canComment) && comment.parentID.equals("-1") && (!comment.isSystem || (comment.isSystem && allowSystem)) && (!showReactions || !showPreviousComments)) {
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.setTag(comment);

            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onParentClick(comment, v.getId(), v);
                }
            });
            if ((!(comment.iLiked || comment.iDisLiked)) || holder.commentEditView.getVisibility() != View.GONE) {
                holder.dotText2.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dotText2.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.GONE);
        }

        if (!isStoryCollectionRequest) {
            // A non-system comment in an editable view is deletable when its fromUserId equals
            // Engage.felixId or isAdminUser is true. Otherwise, including every read-only case,
            // delete shows only for a system comment from Engage.felixId while pendingFilter is
            // empty.
            if ((!comment.isSystem && !readOnly) ? ((comment.fromUserId.equals(Engage.felixId)) || isAdminUser()) : (comment.isSystem && comment.fromUserId.equals(Engage.felixId) && (pendingFilter == null || pendingFilter.isEmpty()))) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setTag(comment);
                holder.dotText3.setVisibility(View.VISIBLE);
            } else {
                holder.dotText3.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }
        } else {
            holder.dotText3.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onParentClick(comment, v.getId(), v);
            }
        });

        if (!comment.isSystem && !readOnly && Utility.canAddAsFlagContent(contextRef.get(), feed)) {
            holder.flagText.setVisibility(View.VISIBLE);
            holder.flagText.setTag(comment);
            holder.dotText4.setVisibility(View.VISIBLE);
        } else {
            holder.dotText4.setVisibility(View.GONE);
            holder.flagText.setVisibility(View.GONE);
        }

        holder.flagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onParentClick(comment, v.getId(), v);
            }
        });
        bindProfileImage(holder.itemView, comment);

        ViewGroup c = (ViewGroup) holder.itemView.getParent();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onParentClick(comment, v.getId(), v);
            }
        });

        Feed parentFeed = FeedsCache.getInstance().getFeed(feedId);
        // Unlike the child bind, category "O" hides the like area only outside read-only mode.
        if (!readOnly && parentFeed != null && parentFeed.category != null && parentFeed.category.equalsIgnoreCase("O")) {
            View view = holder.itemView.findViewById(R.id.comment_like_main_layout);
            view.setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.comment_like_main_layout).setVisibility(View.VISIBLE);
            // The same flag enables or disables the body, like label, count strip and the row
            // itself, so a negative-id row gets no taps.
            boolean clickable = false;
            if (Integer.parseInt(comment.id) < 0) {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(R.color.grey_comment_background);
                holder.editText.setClickable(false);
            } else {
                holder.itemView.findViewById(R.id.comments_list_item_id).setBackgroundResource(0);
                clickable = true;
                holder.commentEditView.setClickable(true);
            }
            holder.bodyText.setClickable(clickable);
            holder.likeTextLayout.setClickable(clickable);
            holder.countLayout.setClickable(clickable);
            holder.likeText.setClickable(clickable);
            holder.itemView.setEnabled(clickable);
        }

        // The right padding keeps file references and normal attachments clear of an icon-sized
        // strip at the edge.
        holder.attachmentsLayout.findViewById(R.id.file_references).setPadding(0,0,iconSize,0);
        holder.attachmentsLayout.findViewById(R.id.normal_attachment_view).setPadding(0,0,iconSize,0);
        bindGifImage(holder.gifImageComment,comment.gifList,holder.gifLayout);


        if(comment.attachments.isEmpty() && comment.gifList.isEmpty()){
            KUtility.INSTANCE.showLinkPreview(comment.fullMessage,holder.linkPreviewLayout);
        }else{
            holder.linkPreviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Searches the base adapter's flattened list, where parents appear wrapped in ParentWrapper
     * and expanded children appear as plain Comment objects, and matches ids ignoring case. For
     * example, with items [wrapper of "5", "6", wrapper of "7"], id "7" gives 2, or 3 when
     * isHeader is set. When nothing matches, the result stays 0, or 1 with a header.
     */
    private int indexOfComment(String id) {
        int index = 0;
        for (int i = 0; i < mItemList.size(); i++) {
            if((mItemList.get(i) instanceof ParentWrapper && ((Comment) ((ParentWrapper) mItemList.get(i)).getParentListItem()).id.equalsIgnoreCase(id)) || (mItemList.get(i) instanceof Comment && ((Comment) mItemList.get(i)).id.equalsIgnoreCase(id))) {
                index = i;
                break;
            }
        }
        return  isHeader?index+1:index;
    }

    /**
     * Underlines are removed from the title's links, and LinkMovementMethod keeps those links
     * tappable.
     */
    private void bindTitle(TextView titleText, Comment comment) {
        titleText.setText(UiUtility.removeUnderlines(comment.commentTitle));
        titleText.setLinksClickable(true);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The toggle appears only when the comment has showTranslatedText set. Its label reflects the
     * current state, and the progress spinner is hidden on every bind so a finished request does
     * not leave it spinning.
     */
    private void bindTranslation(final Comment comment, LinearLayout seeTranslationLayout , final int pos) {
        if(comment.showTranslatedText) {
            seeTranslationLayout.setVisibility(View.VISIBLE);
            seeTranslationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
            if(comment.isShowingTranslatedlText)
                ((TextView)seeTranslationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
            else
                ((TextView)seeTranslationLayout.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);

            seeTranslationLayout.setOnClickListener(new AdapterClickListener(comment,pos,seeTranslationLayout));
        } else {
            seeTranslationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the translated text only while it is being shown and is non-empty; otherwise it uses
     * fullMessage, which is expected to be non-null because isEmpty is called on it.
     */
    private void bindMessage(TextView bodyText, Comment comment) {
        String msg;
        if(comment.isShowingTranslatedlText && comment.commentTranslatedText!=null && !comment.commentTranslatedText.isEmpty()) {
            msg = comment.commentTranslatedText;
        } else {
            msg = comment.fullMessage;
        }
        if (msg.isEmpty()) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setVisibility(View.VISIBLE);
            // Wiki revision links are rewritten to the mobile path. For example,
            // ".../user/wikis/view_revision/12?v=3" first becomes
            // ".../mobile/wikis/view_revision/12?v=3", then the part from "/mobile" up to "?" is
            // collapsed, giving ".../mobile/wikis/view_revision?v=3".
            if (msg.contains("/view_revision") || msg.contains("/mobile/wikis/view_revision")) {
                if (msg.contains("/user")) {
                    msg = msg.replace("/user", "/mobile");
                } else if (msg.contains("mlink")) {
                    msg = msg.replace("mlink", "/mobile");
                }
                int mobileStart = msg.indexOf("/mobile");
                int queryStart = mobileStart < 0 ? -1 : msg.indexOf("?", mobileStart);
                if (queryStart >= 0) {
                    // String.replace swaps every occurrence of the cut-out path, not only the
                    // first one.
                    msg = msg.replace(msg.substring(mobileStart, queryStart), "/mobile/wikis/view_revision");
                }
                // The https scheme is swapped for the app's own scheme, so tapping the link is
                // handled inside the app rather than by a browser.
                if (msg.contains("https://")) {
                    msg = msg.replace("https://", "engageschemea://");
                }
                msg = msg.replace("update_changes", "web_part");
                Spanned spannedText = null;
                // RICH content goes through the ARE Html parser with decoded tags; anything else
                // goes through KUtility's HTML conversion.
                if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("RICH")) {
                    AreTagHandler tagHandler = new AreTagHandler();
                    spannedText = Html.fromHtml(Utility.decodeTags(msg),
                            1,
                            null, tagHandler);
                } else {
                    spannedText = KUtility.INSTANCE.fromHtml(msg);
                }
                bodyText.setText(spannedText);
                bodyText.setLinksClickable(true);
            } else {
                if (comment.msgContentType != null && comment.msgContentType.equalsIgnoreCase("RICH")) {

                    AreTagHandler tagHandler = new AreTagHandler();

                    bodyText.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(msg),
                            1,
                            null, tagHandler),Linkify.ALL)));


                } else {
                    bodyText.setText(KUtility.INSTANCE.fromHtml(msg));
                    // Idea campaign messages already contain anchors, so they keep their HTML
                    // links. Other plain messages are linkified, with hashtag handling only on a
                    // 14.2 server, outside previous-comments mode, and when the comment contains a
                    // hashtag.
                    if((msg.contains("<a href") && (msg.contains("added a new Idea") || msg.contains("under this Idea Campaign") || msg.contains("removed this Idea from campaign")))) {
                        bodyText.setLinksClickable(true);
                    } else {
                        Utility.linkifyTextView(bodyText, activityRef.get(), false,true,(!showPreviousComments && (isServerVersion14_2 && comment.isContainsHashTag)));
                    }
                }
            }
            bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * createdAt is parsed as a long for TimeUtility.formatTime; a value that does not parse, such
     * as an empty string, falls back to the current time, so the row reads as just posted.
     */
    private void bindTime(TextView timeText, Comment comment) {
        long time;
        String msg = comment.createdAt;
        try {
            time = Long.parseLong(msg);
        } catch (Exception e) {
            time = System.currentTimeMillis();
        }

        msg = TimeUtility.formatTime(time);
        // A non-blank platform adds Utility.getPlatform's label. When that label is null or blank,
        // the text becomes: a space, the str_from string, a space, then the raw platform value.
        if (comment.platform != null && comment.platform.trim().length() != 0) {
            String platformLabel = Utility.getPlatform(contextRef.get(), comment.platform);
            msg += platformLabel;

            if (platformLabel == null || platformLabel.trim().length() == 0) {
                msg+=" ";
                msg += contextRef.get().getResources().getString(R.string.str_from) + " ";
                msg += comment.platform;
            }
        }

        // Edited comments get " . " plus the edited label after the time and platform.
        if (comment.isEdited) {
            msg += " . " + contextRef.get().getResources().getString(R.string.str_edited);
        }

        timeText.setText(msg);
    }

    /**
     * Shared across all rows. It is reset immediately before each group of six bindReactionIcon
     * calls, so it only means something within a single bind.
     */
    private boolean reactionMarginApplied;

    /**
     * Zero or negative counts hide the icon. The first positive icon gets margin 0 and each later
     * one -20, so they overlap: like 2, haha 0, sad 1 gives like at 0, haha hidden, sad at -20.
     * The comment is stored as the tag for the activity's click handler.
     */
    private void bindReactionIcon(int count,View view,Comment comment) {
        if(count>0){
            LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams) view.getLayoutParams();
            if(!reactionMarginApplied){
                parmas.setMargins(0,0,0,0);
                reactionMarginApplied = true;
            }else {
                parmas.setMargins(-20,0,0,0);
            }
            view.setTag(comment);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(((View.OnClickListener) activityRef.get()));

            view.setLayoutParams(parmas);
        }else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A position of -1 forces the layout visible even with no attachments. Otherwise the
     * attachments are filtered in, using the activity's nestedScroll view as the scroll parent, or
     * comments_list_id when there is none.
     */
    private void bindAttachments(LinearLayout attachmentsLayout, int position, Comment comment) {

        if (comment.attachments.size() <= 0 && position != -1) {
            attachmentsLayout.setVisibility(View.GONE);
        } else {
            attachmentsLayout.setVisibility(View.VISIBLE);
            View nestedScrollView = (activityRef.get().findViewById(R.id.nestedScroll) == null) ? activityRef.get().findViewById(R.id.comments_list_id) : activityRef.get().findViewById(R.id.nestedScroll);
            Utility.filterAttachments(attachmentsLayout, comment, activityRef.get(), handler, feedId,nestedScrollView);
        }
    }

    /**
     * Returns true only for a non-system, non-HTML comment whose fromUserId equals Engage.felixId,
     * while Utility.canEdit allows it and no story is published. Read-only views without
     * reactions, or a failed canEdit check, hide the edit view and return false early.
     */
    private boolean bindEditControls(View commentEditView, View dotText1, View editText, View dotText2, Comment comment) {
        boolean editable;
        if ((!showReactions) && readOnly) {
            dotText1.setVisibility(View.GONE);
            commentEditView.setVisibility(View.GONE);
            return false;
        }
        if ((!Utility.canEdit(contextRef.get())) || isStoryPublished) {
            dotText1.setVisibility(View.GONE);
            commentEditView.setVisibility(View.GONE);
            return false;
        }

        if (!comment.isSystem) {
            if(comment.fromUserId.equals(Engage.felixId)) {
                if(!(comment.msgContentType==null) && comment.msgContentType.equals("HTML")){
                    dotText1.setVisibility(View.GONE);
                    commentEditView.setVisibility(View.GONE);
                    dotText2.setVisibility(View.GONE);
                    return false;
                }else {
                    editable = true;
                    commentEditView.setVisibility(View.VISIBLE);

                    // The first dot separates edit from the like label, so it shows only while
                    // that label is showing, that is when the user has not liked or disliked and
                    // previous-comments mode is off.
                    if (!(comment.iLiked || comment.iDisLiked) && !showPreviousComments) {
                        dotText1.setVisibility(View.VISIBLE);
                    } else {
                        dotText1.setVisibility(View.GONE);
                    }

                    editText.setTag(comment);
                }
            } else {
                editable = false;
                dotText1.setVisibility(View.GONE);
                commentEditView.setVisibility(View.GONE);
            }
        } else {
            editable = false;
            dotText1.setVisibility(View.GONE);
            dotText2.setVisibility(View.GONE);
            commentEditView.setVisibility(View.GONE);
        }

        return editable;
    }

    /**
     * Hides the like label once the user has liked, or for commentType 1 once they have disliked.
     * Otherwise it shows "Upvote" or "Like" and tags the view with that text so the click handler
     * can tell which one was tapped.
     */
    private void bindLikeCounts(View likeCountLayout, View likeTxtLayout, View dislikeCountLayout, TextView likeText, View countLayout, Comment comment) {
        TextView likesCountTxt = (TextView) likeCountLayout.findViewById(R.id.comment_like_count_txt);



        int likeCount = comment.likeCount;

        if (comment.iLiked || (comment.commentType == 1 && comment.iDisLiked)) {
            likeTxtLayout.setVisibility(View.GONE);
        } else {
            likeTxtLayout.setVisibility(View.VISIBLE);
            likeText.setVisibility(View.VISIBLE);
            likeText.setText(comment.commentType==1?R.string.str_upvote:R.string.str_like);
            likeText.setTag(likeText.getText().toString());
            likeText.setOnClickListener(new CommentItemClickListener(this, comment));

        }

        // A positive count shows the like counter. commentType 1 uses the upvote image at its own
        // size and tags the counter with the upvote string id; other types use the small like
        // image sized to iconSize with a null tag.
        if (likeCount > 0) {
            likeCountLayout.setVisibility(View.VISIBLE);
            likesCountTxt.setText(String.valueOf(likeCount));
            PressEffectHelper.attach(likeCountLayout);
            ImageView likeImg = likeCountLayout.findViewById(R.id.comment_like_img);
            LinearLayout.LayoutParams likeParmas = (LinearLayout.LayoutParams) likeImg.getLayoutParams();
            if(comment.commentType==1){
                likeCountLayout.setTag(R.string.str_upvote);
                likeImg.setImageResource(R.drawable.upvote);
                likeParmas.height =  LinearLayout.LayoutParams.WRAP_CONTENT;
                likeParmas.width =  LinearLayout.LayoutParams.WRAP_CONTENT;
            }else {
                likeCountLayout.setTag(null);
                likeImg.setImageResource(R.drawable.like_small);
                likeParmas.height =  iconSize;
                likeParmas.width =  iconSize;
            }
            likeImg.setLayoutParams(likeParmas);
            likeCountLayout.setOnClickListener(new CommentLikesClickListener(this, comment));
        } else {
            likeCountLayout.setVisibility(View.GONE);
        }

        // Only commentType 1 has a dislike counter and a more-options button; every other type
        // hides both.
        if(comment.commentType==1){
            TextView dislikesCountTxt = (TextView) dislikeCountLayout.findViewById(R.id.comment_dislike_count_txt);
            int dislikeCount = comment.disLikeCount;
            if (dislikeCount > 0) {
                dislikeCountLayout.setVisibility(View.VISIBLE);
                dislikesCountTxt.setText(String.valueOf(dislikeCount));
                PressEffectHelper.attach(dislikeCountLayout);
                dislikeCountLayout.setOnClickListener(new CommentLikeClickListener(this, comment));
            } else {
                dislikeCountLayout.setVisibility(View.GONE);
            }
            ImageView v = countLayout.findViewById(R.id.comment_more_options);
            // More options is hidden after the user has voted, unless the comment or the parent
            // feed comes from Engage.felixId, or the parent feed is not in FeedsCache.
            if((comment.iLiked || comment.iDisLiked) && !(comment.fromUserId.equalsIgnoreCase(Engage.felixId) || FeedsCache.getInstance().getFeed(feedId) == null || FeedsCache.getInstance().getFeed(feedId).fromUserId.equalsIgnoreCase(Engage.felixId))){
                v.setVisibility(View.GONE);
            }else {
                v.setVisibility(View.VISIBLE);
                v.setTag(comment);
                v.setOnClickListener(new CommentClickListener(this, comment));
            }
        }else {
            dislikeCountLayout.setVisibility(View.GONE);
            countLayout.findViewById(R.id.comment_more_options).setVisibility(View.GONE);
        }

    }

    /**
     * Uses the cached colleague when there is one. Otherwise it builds a minimal EngageUser from
     * the comment's sender fields and adds it to the master list, so later rows from the same
     * sender find it in the cache.
     */
    private void bindProfileImage(View view, Comment comment) {
        SimpleDraweeView profileImgView = view.findViewById(R.id.profile_img);
        PressEffectHelper.attach(profileImgView);
        EngageUser user = MAColleaguesCache.getInstance().getColleague(comment.fromUserId);
        if (user == null) {
            user = new EngageUser(comment.fromUserId, comment.senderName);
            user.presence = 1;
            user.presenceStr = "";
            user.userType = "";
            user.imageUrl = comment.senderImgURL;
            user.profileImage = null;
            MAColleaguesCache.getInstance().addColleaguetoMasterAll(user);
            // Set after the user is added, on the same object, so the cached entry also gets the
            // default-photo flag.
            user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
        }

        profileImgView.setVisibility(View.VISIBLE);

        int photoShape = Utility.getPhotoShape(contextRef.get());
        // Photo shape 2 makes the photo circular, but only when the view's hierarchy already has
        // rounding params to change.
        if (photoShape == 2) {
            RoundingParams roundingParams = profileImgView.getHierarchy().getRoundingParams();
            if (roundingParams != null){
                roundingParams.setRoundAsCircle(true);
                profileImgView.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        // The placeholder comes from the user's name, so it stays visible when no real photo is
        // loaded.
        profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(),user));

        // Spaces are encoded as %20 before parsing; a default photo or a missing URL gives
        // Uri.EMPTY, leaving only the placeholder.
        Uri imageUri = (user.hasDefaultPhoto==false && comment.senderImgURL != null)?Uri.parse(comment.senderImgURL.replaceAll(" ", "%20")):Uri.EMPTY;
        profileImgView.setImageURI(imageUri);

        profileImgView.setOnClickListener(new CommentUserClickListener(this, comment));
        ImageView ansView = (ImageView) view.findViewById(R.id.accept_answer_view);
        // The accepted-answer marker needs both commentType 1 and isAcceptedAnswer.
        if (comment.commentType == 1 && comment.isAcceptedAnswer) {
            ansView.setVisibility(View.VISIBLE);
        } else {
            ansView.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onBindFooterViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder oldFeedsHolder = (FooterViewHolder) holder;
        final FooterViewHolder footerHolder = oldFeedsHolder;
        footerHolder.progressBar.setVisibility(View.GONE);
        if (showPreviousComments) {

            // showPreviousComments is set true by setFeedId only when feed is non-null, so feed
            // can be read here. For example, a commentCount of 12 with 5 loaded shows 7.
            int count = feed.commentCount - comments.size();
            footerHolder.leftCountText.setText(String.valueOf(count));
        }
        oldFeedsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    protected void onBindHeaderViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder oldFeedsHolder = (FooterViewHolder) holder;
        final FooterViewHolder footerHolder = oldFeedsHolder;
        footerHolder.progressBar.setVisibility(View.GONE);
        if (showPreviousComments) {

            int count = feed.commentCount - comments.size();
            footerHolder.leftCountText.setText(String.valueOf(count));
        }
        oldFeedsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parentViewGroup) {
        if (showPreviousComments) {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.comment_show_previous_footer, parentViewGroup, false));
        }
        return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parentViewGroup, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parentViewGroup) {
        if (showPreviousComments) {
            return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.comment_show_previous_footer, parentViewGroup, false));
        }
        return new FooterViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parentViewGroup, false));
    }

    /**
     * Adapter listener that toggles between the original and the translated comment text,
     * requesting the translation first when none is cached.
     */
    public class AdapterClickListener implements View.OnClickListener{
        Comment comment;
        int pos;
        LinearLayout seeTranslationLayout;
        AdapterClickListener(Comment comment, int pos, LinearLayout seeTranslationLayout) {
           this.comment=comment;
            this.pos=pos;
            this.seeTranslationLayout=seeTranslationLayout;
        }
        @Override
        public void onClick(View v) {
            // Showing the translation again reuses cached text. Only when no translation exists
            // does a request go out, and the row then waits for TranslateResultHandler.
            if(comment.isShowingTranslatedlText)
                comment.isShowingTranslatedlText = false;
            else{
                if(comment.commentTranslatedText == null || comment.commentTranslatedText.isEmpty()) {
                    seeTranslationLayout.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);

                    // Locales starting with "en" are sent as "en", and those starting with the
                    // simplified Chinese constant as "zh"; any other locale is sent unchanged.
                    if(userLocale.startsWith("en")){
                        userLocale = "en";
                    }else if(userLocale.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)){
                        userLocale = "zh";
                    }
                    if (translateClient == null) {
                        translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(contextRef.get()));
                    }
                    AmazonTranslateAsyncClient translateClientAsync = translateClient;
                    // "<br>" tags become newlines so the translated text keeps its line breaks,
                    // and the source language is the comment's own commentMsgLocale.
                    TranslateTextRequest request = new TranslateTextRequest()
                            .withText(comment.fullMessage.replaceAll("<br>", "\n"))
                            .withSourceLanguageCode(comment.commentMsgLocale)
                            .withTargetLanguageCode(userLocale);
                    Log.d("AWS Translate","sourcelang:"+request.getSourceLanguageCode());
                    Log.d("AWS Translate","targetlang:"+request.getTargetLanguageCode());
                    // The async call returns at once; TranslateResultHandler gets this adapter,
                    // the comment and the row position to update when the result arrives.
                    translateClientAsync.translateTextAsync(request, new TranslateResultHandler(CommentListExpandableRecyclerAdapter.this,comment,pos));

                    // Returning here skips notifyItemChanged, so the spinner just shown stays
                    // visible until the handler updates the row.
                    return;
                }else
                    comment.isShowingTranslatedlText = true;
            }

            // Rebinding the row runs bindMessage and bindTranslation again, which swaps the body
            // text and the toggle label.
            notifyItemChanged(pos);
        }
    }

    /**
     * Looks up every child-row view once at creation so that binds do not repeat findViewById.
     */
    public class ChildCommentViewHolder extends ChildViewHolder {
        private TextView titleText = null;
        private TextView bodyText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editText = null;
        private TextView replyText = null;
        private TextView likeText;
        private LinearLayout commentEditView;
        private TextView dotText1;
        private TextView dotText2;
        private TextView dotText3;
        private TextView deleteText;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private RelativeLayout reactionLayout;
        private ImageView zendeskImage = null;
        public SimpleDraweeView gifImageComment;
        View tenorIcon;
        View gifLayout;
        public CustomWebView commentWebview;
        public LinearLayout mainLayout,webCommentLayout;
        public TextView webTitleComment;
        public LinearLayout seeTranslationLayout;
        LinearLayout linkPreviewLayout;
        private TextView dotText4;
        private TextView flagText;

        public ChildCommentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.comment_title);
            bodyText = (TextView) itemView.findViewById(R.id.comment_txt);
            timeText = (TextView) itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = (LinearLayout) itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = (LinearLayout) itemView.findViewById(R.id.like_txt_layout);
            countLayout = (LinearLayout) itemView.findViewById(R.id.count_layout);
            editText = (TextView) itemView.findViewById(R.id.comment_edit_txt);
            replyText = (TextView) itemView.findViewById(R.id.comment_reply_txt);
            likeText = (TextView) itemView.findViewById(R.id.comment_like_txt);
            commentEditView = (LinearLayout) itemView.findViewById(R.id.commentEditView);

            dotText1 = (TextView) itemView.findViewById(R.id.dot_txt1);
            dotText2 = (TextView) itemView.findViewById(R.id.dot_txt2);
            dotText3 = (TextView) itemView.findViewById(R.id.dot_txt3);
            deleteText = (TextView) itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = (LinearLayout) itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = (LinearLayout) itemView.findViewById(R.id.dislike_count_layout);
            zendeskImage = (ImageView) itemView.findViewById(R.id.posted_to_zendesk_img);
            reactionLayout = (RelativeLayout) itemView.findViewById(R.id.dm_reply_reaction_layout);

            LinearLayout novideoLayout = (LinearLayout) itemView.findViewById(R.id.comment_outer_layout);
            gifImageComment=itemView.findViewById(R.id.gifImageComment);
            tenorIcon=itemView.findViewById(R.id.tenor_icon);
            gifLayout=itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            // The web view gets the activity for its own use and a fully transparent background,
            // so HTML comments blend with the row.
            commentWebview.setActivity(activityRef.get());
            commentWebview.setBackgroundColor(0x00000000);
            mainLayout = itemView.findViewById(R.id.main_layout);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            seeTranslationLayout = itemView.findViewById(R.id.translation_layout);
            linkPreviewLayout = itemView.findViewById(R.id.linkPreview);

            dotText4 = (TextView) itemView.findViewById(R.id.dot_txt4);
            flagText = itemView.findViewById(R.id.comment_flag_txt);
            // Translation text, icon and spinner take the theme color, and body links use
            // theme_color.
            MAThemeUtil.INSTANCE.setTextViewThemeColor(((TextView)seeTranslationLayout.findViewById(R.id.translation_txt)));
            MAThemeUtil.INSTANCE.setTextViewThemeColor(((TextView)seeTranslationLayout.findViewById(R.id.translation_icon)));
            MAThemeUtil.INSTANCE.setProgressBarColor((ContentLoadingProgressBar) seeTranslationLayout.findViewById(R.id.translation_action_progress));
            bodyText.setLinkTextColor(contextRef.get().getResources().getColor(R.color.theme_color));
        }
    }

    /**
     * Parent rows double as Toro players. The player view is the attachment gallery container
     * nested in the row, and the holder saves and restores the state of the players inside it.
     */
    public class ParentCommentViewHolder extends ParentViewHolder  implements ToroPlayer {
        private TextView titleText = null;
        private TextView bodyText = null;
        private TextView timeText = null;
        private LinearLayout attachmentsLayout = null;
        private LinearLayout likeTextLayout = null;
        private LinearLayout countLayout = null;
        private TextView editText = null;
        private TextView replyText = null;
        private TextView likeText;
        private LinearLayout commentEditView;
        private TextView dotText1;
        private TextView dotText2;
        private TextView dotText3;
        private TextView deleteText;
        private LinearLayout likeCountLayout;
        private LinearLayout dislikeCountLayout;
        private RelativeLayout reactionLayout;
        private ImageView zendeskImage = null;
        public SimpleDraweeView gifImageComment;
        View tenorIcon;
        View gifLayout;
        public CustomWebView commentWebview;
        public LinearLayout mainLayout,webCommentLayout;
        public TextView webTitleComment;
        public LinearLayout seeTranslationLayout;
        public LinearLayout integrationLayout;
        LinearLayout linkPreviewLayout;
        Container playerContainer;
        private int resumeWindow = 0;
        private TextView dotText4;
        private TextView flagText;


        public ParentCommentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.comment_title);
            bodyText = (TextView) itemView.findViewById(R.id.comment_txt);
            timeText = (TextView) itemView.findViewById(R.id.comment_time_txt);
            attachmentsLayout = (LinearLayout) itemView.findViewById(R.id.attachments_layout);
            likeTextLayout = (LinearLayout) itemView.findViewById(R.id.like_txt_layout);
            countLayout = (LinearLayout) itemView.findViewById(R.id.count_layout);
            editText = (TextView) itemView.findViewById(R.id.comment_edit_txt);
            replyText = (TextView) itemView.findViewById(R.id.comment_reply_txt);
            likeText = (TextView) itemView.findViewById(R.id.comment_like_txt);
            commentEditView = (LinearLayout) itemView.findViewById(R.id.commentEditView);

            dotText1 = (TextView) itemView.findViewById(R.id.dot_txt1);
            dotText2 = (TextView) itemView.findViewById(R.id.dot_txt2);
            dotText3 = (TextView) itemView.findViewById(R.id.dot_txt3);
            deleteText = (TextView) itemView.findViewById(R.id.comment_delete_txt);
            likeCountLayout = (LinearLayout) itemView.findViewById(R.id.like_count_layout);
            dislikeCountLayout = (LinearLayout) itemView.findViewById(R.id.dislike_count_layout);
            zendeskImage = (ImageView) itemView.findViewById(R.id.posted_to_zendesk_img);
            reactionLayout = (RelativeLayout) itemView.findViewById(R.id.dm_reply_reaction_layout);

            LinearLayout novideoLayout = (LinearLayout) itemView.findViewById(R.id.comment_outer_layout);
            // The nested container is found inside attachmentsLayout, not directly under itemView.
            playerContainer = (Container) attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            gifImageComment=itemView.findViewById(R.id.gifImageComment);

            tenorIcon=itemView.findViewById(R.id.tenor_icon);
            gifLayout=itemView.findViewById(R.id.gif_layout);
            commentWebview = itemView.findViewById(R.id.comment_web_view);
            commentWebview.setActivity(activityRef.get());
            commentWebview.setBackgroundColor(0x00000000);
            mainLayout = itemView.findViewById(R.id.main_layout);
            webCommentLayout = itemView.findViewById(R.id.web_comment_layout);
            webTitleComment = itemView.findViewById(R.id.comment_title_web);
            seeTranslationLayout = itemView.findViewById(R.id.translation_layout);
            integrationLayout = itemView.findViewById(R.id.integration_comment_layout);
            linkPreviewLayout = itemView.findViewById(R.id.linkPreview);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(((TextView)seeTranslationLayout.findViewById(R.id.translation_txt)));
            MAThemeUtil.INSTANCE.setTextViewThemeColor(((TextView)seeTranslationLayout.findViewById(R.id.translation_icon)));
            dotText4 = (TextView) itemView.findViewById(R.id.dot_txt4);
            flagText = itemView.findViewById(R.id.comment_flag_txt);
            bodyText.setLinkTextColor(contextRef.get().getResources().getColor(R.color.theme_color));

        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            Collection<Integer> savedOrder = playerContainer.getSavedPlayerOrders();
            if (savedOrder.isEmpty()) return new PlaybackInfo();
            SparseArray<PlaybackInfo> actualInfo = new SparseArray<>();
            ExtraPlaybackInfo extraInfo = new ExtraPlaybackInfo(actualInfo);
            // If there are playing player, set their info by order and remove them from savedInfo.
            List<ToroPlayer> playing = playerContainer.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer player : playing) {
                actualInfo.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                // The playing order is removed so the next loop does not overwrite live info with
                // older saved info.
                savedOrder.remove(player.getPlayerOrder());
            }
            // Put all the left saved info to the extra map
            for (int order : savedOrder) {
                actualInfo.put(order, playerContainer.getPlaybackInfo(order));
            }
            // If anything is playing, the first playing player's order becomes the resume window
            // that play later scrolls to.
            if (playing.size() >= 1) { // resume from the first playing player
                extraInfo.setResumeWindow(playing.get(0).getPlayerOrder());
            }

            return extraInfo;
        }

        /**
         * The player order is the adapter position, which also feeds the identity mapping in
         * getKeyForOrder.
         */
        @Override public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @NonNull @Override public View getPlayerView() {
            return playerContainer;
        }


        /**
         * Plays only when at least 85 percent of the container is on screen. For example, with a
         * 400 by 300 area (120000) and 400 by 255 visible (102000) the ratio is 0.85 and it plays;
         * 400 by 250 visible gives about 0.833 and it does not. A zero-area container gives a
         * ratio of 0.
         */
        @Override
        public boolean wantsToPlay() {
            if (readOnly) return false;
            Rect videoSurfaceDefaultVisibleRect = new Rect();
            if (!playerContainer.getGlobalVisibleRect(videoSurfaceDefaultVisibleRect, new Point()))
                return false;
            Rect videoRect = new Rect();
            playerContainer.getDrawingRect(videoRect);
            int videoArea = videoRect.width() * videoRect.height();

            float visibleRatio = 0.0F;
            if (videoArea > 0) {
                float visibleAreaOfVideo = videoSurfaceDefaultVisibleRect.height() * videoSurfaceDefaultVisibleRect.width();
                visibleRatio = visibleAreaOfVideo / videoArea;
            }
            return visibleRatio >= 0.85;
        }


        @Override
        public void pause() {
            // Pausing clears the player selector, so the nested container stops choosing which of
            // its players to play.
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public boolean isPlaying() {

            return playerContainer.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void play() {

            // Scrolls to the saved resume window before restoring the default selector, so the
            // first player to start is the one that was playing when state was saved.
            playerContainer.scrollToPosition(resumeWindow);
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }



        @Override
        public void release() {
            // The selector is cleared first. Each managed player that is playing has its state
            // saved and is paused before release, so a later getCurrentPlaybackInfo can still
            // report its position.
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
            // Clear all players
            List<ToroPlayer> attached = playerContainer.filterBy(Container.Filter.MANAGING);
            for (ToroPlayer player : attached) {
                if (player.isPlaying()) {
                    playerContainer.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }

                player.release();
            }
        }


        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo savedPlaybackInfo) {
            Log.i("", "initialize: " + savedPlaybackInfo);
            if (savedPlaybackInfo != null && savedPlaybackInfo instanceof ExtraPlaybackInfo) {
                ExtraPlaybackInfo extra = (ExtraPlaybackInfo) savedPlaybackInfo;
                SparseArray<PlaybackInfo> actualInfo = extra.playbackInfos;
                if (actualInfo != null) {
                    for (int i = 0; i < actualInfo.size(); i++) {
                        int key = actualInfo.keyAt(i);
                        playerContainer.savePlaybackInfo(key, actualInfo.get(key));
                    }
                }
                resumeWindow = extra.getResumeWindow();
            }
            playerContainer.setPlayerSelector(PlayerSelector.DEFAULT);
        }
    }

    /**
     * The row is found with indexOfComment, so an unknown id notifies the first data row.
     */
    public void notifyItemByCommentID(String commentId) {

        int index = indexOfComment(commentId);
        notifyItemChanged(index);
    }

    /**
     * Only notifies the removal at the row found by indexOfComment; removing the comment from the
     * data is left to the caller.
     */
    public void removeItemByCommentID(String commentId) {

        int index = indexOfComment(commentId);
        notifyItemRemoved(index);
    }

    /**
     * Replaces the base adapter's data and this adapter's reference together, then redraws every
     * row.
     */
    public void setCommentList(Vector<Comment> allComments) {
        super.setData(allComments);
        comments = allComments;
        notifyDataSetChanged();
    }

    public void setCanComment(boolean canComment){
        this.canComment = canComment;
    }

    /**
     * The feed is looked up from FeedsCache at call time. Previous-comments mode is on for an
     * "LST" feed with an empty category and for any direct message; for every other feed,
     * including one missing from the cache, it is off.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
        this.feed = FeedsCache.getInstance().getFeed(feedId);
        if ((feed!=null && feed.feedType!=null && feed.feedType.equals("LST") )) {
            if ((feed.category==null || feed.category.length()==0)) {
                    showPreviousComments = true;
            } else {
                showPreviousComments = false;
            }
        } else {
            showPreviousComments = false;
        }

        // Only a direct message whose action type is STORY_COLLECTION_REQUEST becomes a story
        // request. It counts as published when isStoryPublished is true or its status equals
        // "expired", which then disables editing.
        if(feed instanceof DirectMessage) {
            showPreviousComments = true;
            if (((DirectMessage) feed).feedAction!=null && ((DirectMessage) this.feed).feedAction.getActionType().equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
                isStoryCollectionRequest = true;
                isStoryPublished = ((DirectMessage) feed).feedAction.isStoryPublished() || ((DirectMessage) this.feed).feedAction.getStatus().equals("expired") ? true : false;
            }
        }
    }

    public void setIsReadOnlyView(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    /**
     * Story requests always force reactions off, but only if setFeedId has already run, since that
     * is where isStoryCollectionRequest gets set.
     */
    public void setShowReactionsLayout(boolean showReactionLayout) {
        this.showReactions = showReactionLayout;
        if(isStoryCollectionRequest)
            showReactions = false;
    }

    /**
     * Extends PlaybackInfo with a SparseArray of per-order states so that one saved entry for a
     * parent row can carry the state of every player in its container.
     */
    public static class ExtraPlaybackInfo extends PlaybackInfo {
        public static final Creator<ExtraPlaybackInfo> CREATOR =
                new ClassLoaderCreator<ExtraPlaybackInfo>() {
                    @Override public ExtraPlaybackInfo createFromParcel(Parcel source,
                                                                        ClassLoader loader) {
                        return new ExtraPlaybackInfo(source);
                    }

                    @Override public ExtraPlaybackInfo createFromParcel(Parcel source) {
                        return new ExtraPlaybackInfo(source);
                    }

                    @Override public ExtraPlaybackInfo[] newArray(int size) {
                        return new ExtraPlaybackInfo[size];
                    }
                };
        final SparseArray playbackInfos;

        /**
         * Fields are read in the order writeToParcel writes them, first the superclass fields and
         * then the sparse array, using PlaybackInfo's class loader for the entries.
         */
        protected ExtraPlaybackInfo(Parcel in) {
            super(in);
            playbackInfos = in.readSparseArray(PlaybackInfo.class.getClassLoader());
        }

        public ExtraPlaybackInfo(SparseArray<PlaybackInfo> playbackInfos) {
            this.playbackInfos = playbackInfos;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public String toString() {
            return "ExtraPlaybackInfo{" +
                    "actualInfo=" + playbackInfos +
                    '}';
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSparseArray(playbackInfos);
        }
    }

    /**
     * Only the first GIF URL is shown. An empty list or an empty first URL hides the GIF layout.
     */
    private void bindGifImage(final SimpleDraweeView image, final ArrayList<String> list, View gifLayout) {
        if (!list.isEmpty() && !list.get(0).isEmpty()) {
            gifLayout.setVisibility(View.VISIBLE);
            image.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5);

            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) { super.onIntermediateImageSet(id, imageInfo); updateAspectRatio(image,imageInfo);}

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo,
                                            Animatable animatable) {
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    updateAspectRatio(image,imageInfo);
                }
            };

            // Reusing the old controller lets Fresco recycle it when a holder is rebound.
            // Animations start on their own, and the listener resizes the view as intermediate and
            // final frames arrive.
            AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(list.get(0)))
                    .setOldController(image.getController())
                    .setAutoPlayAnimations(true))
                    .setControllerListener(controllerListener)
                    .build();

            if (controller != null)
                image.setController(controller);

            // The click listener gets the whole list and index 0, matching the single image shown.
            image.setOnClickListener(new MultiActionClickListener(this, list, 0));
        }else {
            gifLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the view's aspect ratio from the decoded size, for example 480 by 270 gives about 1.78,
     * and switches its height to wrap content so the width sets the height.
     */
    void updateAspectRatio(SimpleDraweeView image, @Nullable ImageInfo info) {
        if (info != null) {
            image.setAspectRatio((float) info.getWidth() / info.getHeight());
            image.getLayoutParams().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Like-label taps are forwarded to onParentClick, including those bound on child rows through
     * bindLikeCounts.
     */
    class CommentItemClickListener implements View.OnClickListener {
        CommentListExpandableRecyclerAdapter adapter;
        Comment comment;

        CommentItemClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            adapter.clickListener.onParentClick(comment, v.getId(), v);
        }
    }

    /**
     * Like-counter taps are also forwarded to onParentClick; the view's tag tells upvotes apart.
     */
    class CommentLikesClickListener implements View.OnClickListener {
        CommentListExpandableRecyclerAdapter adapter;
        Comment comment;

        CommentLikesClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            adapter.clickListener.onParentClick(comment, v.getId(), v);
        }
    }

    /**
     * Dislike-counter taps, used only for commentType 1, go to onParentClick with the counter
     * view.
     */
    class CommentLikeClickListener implements View.OnClickListener {
        CommentListExpandableRecyclerAdapter adapter;
        Comment comment;

        CommentLikeClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            adapter.clickListener.onParentClick(comment, v.getId(), v);
        }
    }

    /**
     * More-options taps on commentType 1 comments go to onParentClick.
     */
    class CommentClickListener implements View.OnClickListener {
        CommentListExpandableRecyclerAdapter adapter;
        Comment comment;

        CommentClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            adapter.clickListener.onParentClick(comment, v.getId(), v);
        }
    }

    /**
     * Profile-photo taps skip the item listener and open the profile screen directly through
     * openProfile.
     */
    class CommentUserClickListener implements View.OnClickListener {
        CommentListExpandableRecyclerAdapter adapter;
        Comment comment;

        CommentUserClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            openProfile(adapter, comment.fromUserId);
        }
    }

    /**
     * Shared by header and footer. leftCountText stays null unless previous-comments mode was on
     * when the holder was created.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        final View progressBar;
        TextView leftCountText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView oldFeedsText = (TextView) itemView.findViewById(R.id.old_feeds_id);
            progressBar = (View) itemView.findViewById(R.id.old_feeds_footer_progressbar);
            oldFeedsText.setText(contextRef.get().getString(R.string.str_prev_comments));
            progressBar.setVisibility(View.GONE);
            if (showPreviousComments) {
                leftCountText = itemView.findViewById(R.id.comment_left_count);
            }
            MAThemeUtil.INSTANCE.setTextViewThemeColor(oldFeedsText);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) progressBar);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Every detach of any row unbinds Utility.snapHelper from whatever RecyclerView it was
        // attached to.
        super.onViewDetachedFromWindow(holder);
        Utility.snapHelper.attachToRecyclerView(null);
    }

    /**
     * Opens the first entry of the list as a GIF view; the entry is cast to String.
     */
    static void openGif(CommentListExpandableRecyclerAdapter adapter, ArrayList<?> list, View v) {
        Utility.openGIFView(adapter.contextRef.get(), (String) list.get(0));
    }

    /**
     * Does nothing in read-only views or when the feed's intCategory is 18. Guests never get an
     * intent. Otherwise it chooses SelfProfileView when the id equals Engage.felixId and
     * ColleagueProfileView for anyone else, after rebuilding the colleague action list.
     */
    static void openProfile(CommentListExpandableRecyclerAdapter adapter, String fromUserId) {
        if (!adapter.readOnly && (adapter.feed == null || adapter.feed.intCategory != 18)) {

            Cache.getInstance().buildColleaguesActionList(adapter.contextRef.get());

            Intent i = null;

            if (fromUserId.equals(Engage.felixId)) {
                if (!(Engage.isGuestUser)) {
                    i = new Intent(adapter.activityRef.get(), SelfProfileView.class);
                }
            } else {
                if (!(Engage.isGuestUser)) {
                    i = new Intent(adapter.activityRef.get(), ColleagueProfileView.class);
                }
            }

            if (i != null) {
                i.putExtra("felixId", fromUserId);
                i.putExtra("following", "");
                i.putExtra("currentTabNumber", 1);
                // A BaseActivity is marked with isActivityPerformed before the profile screen
                // starts.
                if(adapter.activityRef.get() instanceof BaseActivity){
                    ((BaseActivity)adapter.activityRef.get()).isActivityPerformed=true;
                }
                adapter.activityRef.get().startActivity(i);
            }
        }
    }


}
