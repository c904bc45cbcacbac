package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.ui.feed.holder.EventHolder;
import com.ms.engage.ui.feed.holder.PostHolder;
import com.ms.engage.ui.feed.holder.QuestionHolder;
import com.ms.engage.ui.feed.holder.RecognizeHolder;
import com.ms.engage.ui.feed.holder.ZendDeskHolder;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.SwipeMenuLayout;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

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

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    /**
     * The context is held softly and the activity weakly, so the adapter does not keep either one
     * alive. Calls to get() can return null once they are collected.
     */
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    final Handler handler;
    private OnChartValueSelectedListener chartValueListener;
    private final SwipeMenuRecyclerView recyclerView;
    private String filterText = "";

    private ArrayList<Feed> feeds;
    private int themeColor;
    private boolean isProjectWall;
    private boolean footerError;
    private boolean footerVisible;
    private boolean isLoading;
    private boolean isSearchView;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;

    /**
     * Only the backing list changes. No change notification is sent from here.
     */
    public void removeAt(int position) {
        feeds.remove(position);
    }

    public void setChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.chartValueListener = listener;
    }

    /**
     * An empty list hides the footer. A non-empty list leaves the footer flag as it was. The
     * adapter copies the items into its own list, so later changes to the caller's list are not
     * seen here.
     */
    public void setFeedList(ArrayList<Feed> list) {
        initLayoutManager();
        if (list.size() == 0) {
            footerVisible = false;
        }
        // The old items are cleared and reported before the new ones are added. On the first call
        // the backing list is created instead.
        if (feeds != null) {
            feeds.clear();
            notifyDataSetChanged();
        } else {
            feeds = new ArrayList<>();
        }
        feeds.addAll(list);
    }

    public void setFooter(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    public void setFooterError() {
        footerError = true;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setIsSearchView(boolean isSearchView) {
        this.isSearchView = isSearchView;
    }

    /**
     * Maps each view type to a holder. Types 2 through 9 each have a dedicated layout and holder,
     * and any other value falls back to the basic feed item.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        initLayoutManager();

        // Type 2 is the footer row for loading older feeds.
        if (viewType == 2) {
            return new OldFeedsViewHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }

        if (viewType == 3) {
            return new FeedWithCommentHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_with_comment_item_basic, parent, false));
        }

        if (viewType == 4) {
            return new EventHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_event_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        if (viewType == 5) {
            return new QuestionHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_question_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        if (viewType == 6) {
            return new RecognizeHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_recognize_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        if (viewType == 7) {
            return new PostHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feed_post_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        if (viewType == 8) {
            return new ZendDeskHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.zend_desk_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        if (viewType == 9) {
            return new QuizSurveyHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.quiz_survey_items, parent, false), activityRef.get(), isProjectWall, itemClickListener, longClickListener, handler, recyclerView, activityRef.get(), contextMenuListener);
        }

        return new FeedBasicHolder(LayoutInflater.from(contextRef.get()).inflate(R.layout.feeds_item_basic, parent, false));
    }

    /**
     * Only the two holder types defined in this file get focus moved to their attachments area on
     * attach.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FeedBasicHolder)
            ((FeedBasicHolder) holder).attachmentsLayout.requestFocus();
        else if (holder instanceof FeedWithCommentHolder)
            ((FeedWithCommentHolder) holder).attachmentsLayout.requestFocus();
    }

    /**
     * Every detach, from any holder, detaches the shared snap helper from whatever RecyclerView it
     * was attached to.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Utility.snapHelper.attachToRecyclerView(null);
    }

    class FeedWithCommentHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        RelativeLayout feedAttachmentsLayout;
        View swipeContent;
        LinearLayout cardContainer;
        private RelativeLayout attachmentsLayout;
        TextView timeText;
        TextView senderText;
        SimpleDraweeView badgeImage;
        TextView feedText;
        TextView feedCommentText;
        View visibilityImage1;
        TextView feedTime;
        View unreadImage;
        ImageView pinnedImage;

        LinearLayout likeLayout;
        LinearLayout commentLayout;
        ImageView likeImage;
        private TextView likeCountText;
        ImageView commentsImage;
        private TextView commentCountText;
        TextView likeText;
        ImageView activityImage;

        SimpleDraweeView gifCommentImage;
        private SimpleDraweeView gifImage;
        View gifLayout;
        View gifCommentLayout;

        LinearLayout likeCountLayout;
        LinearLayout commentCountLayout;
        CustomWebView webView;
        ProgressBar webLoadingIndicator;
        View markAsReadView;
        TextView markAsReadText;
        View copyLinkView;
        View pinItView;
        View moreActionView;

        RelativeLayout reactionLayout;

        private SimpleDraweeView profileImage;
        LinearLayout senderLayout;
        LinearLayout viewPostLayout;
        RelativeLayout quizImageLayout;
        private TextView viewPostButton;
        TextView quizActionButton;
        TextView quizQuestionCountText;
        TextView quizCommentText;
        RelativeLayout quizPlayersLayout;

        Container attachmentGallery;

        SimpleDraweeView feedProfileImage;
        TextView tileText;
        TextView postText;
        LinearLayout integrationFeedLayout;
        LinearLayout integrationCommentLayout;
        SimpleDraweeView postPreviewImage;
        LinearLayout linkPreviewLayout;
        LinearLayout commentLinkPreviewLayout;

        LinearLayout quizTypeLayout;
        LinearLayout quizDescLayout;
        private TextView titleText;

        LinearLayout teamPostLayout;

        ChipGroup hashtagsGroup;

        private LinearLayout awardPreviewLayout;

        LinearLayout commentViewLayout;
        LinearLayout translationLayout;
        LinearLayout commentTranslationLayout;
        LinearLayout pinItButtonLayout;
        Chip mustReadChip;
        View mustReadLayout;
        Chip announcementChip;
        private TextView ackPostInfoText;

        private int resumeWindow = 0;

        FeedWithCommentHolder(View itemView) {
            super(itemView);
            ((SwipeMenuLayout)itemView).shouldResizeMenu = true;
            swipeContent = itemView.findViewById(R.id.smContentView);
            visibilityImage1 = itemView.findViewById(R.id.feed_vis_img_1);
            cardContainer = itemView.findViewById(R.id.card_view_container);
            commentViewLayout = itemView.findViewById(R.id.comment_view_layout);
            senderText = itemView.findViewById(R.id.feed_sender);
            senderLayout = itemView.findViewById(R.id.feed_sender_layout);
            activityImage = itemView.findViewById(R.id.activity_img);
            badgeImage = itemView.findViewById(R.id.badge_img);
            gifImage = itemView.findViewById(R.id.gifImage);
            gifCommentImage = itemView.findViewById(R.id.gifImageComment);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            gifCommentLayout = itemView.findViewById(R.id.gif_layout_Comment);

            feedText = itemView.findViewById(R.id.feed_txt);
            feedTime = itemView.findViewById(R.id.feed_time);
            integrationFeedLayout = itemView.findViewById(R.id.integration_feed_layout);
            unreadImage = itemView.findViewById(R.id.unread_img);
            pinnedImage = itemView.findViewById(R.id.pinned_img);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            feedAttachmentsLayout = itemView.findViewById(R.id.feed_attachments_layout);
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeText = itemView.findViewById(R.id.like_txt);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            likeImage = itemView.findViewById(R.id.like_img);
            likeCountText = itemView.findViewById(R.id.like_txt_count);
            commentCountLayout = itemView.findViewById(R.id.comment_count_layout);
            commentsImage = itemView.findViewById(R.id.comments_img);
            commentCountText = itemView.findViewById(R.id.comment_txt_count);
            reactionLayout = itemView.findViewById(R.id.feed_status_reaction_layout);
            profileImage = itemView.findViewById(R.id.profile_img);
            titleText = itemView.findViewById(R.id.title_txt);
            timeText = itemView.findViewById(R.id.time_txt);
            feedCommentText = itemView.findViewById(R.id.feed_comment_txt);

            webView = itemView.findViewById(R.id.feed_web_view);
            webView.setActivity(activityRef.get());
            // A color of 0 is fully transparent ARGB, so the card background shows through the web
            // content.
            webView.setBackgroundColor(0);
            webLoadingIndicator = itemView.findViewById(R.id.web_feed_loading_indicator);
            ImageView visibilityImage2 = itemView.findViewById(R.id.feed_vis_img_2);
            markAsReadView = itemView.findViewById(R.id.mark_as_read);
            markAsReadText = itemView.findViewById(R.id.mark_as_read_text);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            pinItView = itemView.findViewById(R.id.pin_it);
            moreActionView = itemView.findViewById(R.id.more_action);

            quizTypeLayout = itemView.findViewById(R.id.quiz_type_layout);
            quizImageLayout = itemView.findViewById(R.id.quiz_img_layout);
            quizQuestionCountText = itemView.findViewById(R.id.quiz_question_count_view);
            quizActionButton = itemView.findViewById(R.id.quiz_action_button);
            quizCommentText = itemView.findViewById(R.id.quiz_feed_comment_text);
            quizPlayersLayout = itemView.findViewById(R.id.quiz_players_layout);
            quizDescLayout = itemView.findViewById(R.id.quiz_desc_layout);
            // The gallery is looked up inside attachmentsLayout, not from itemView, so it has to
            // be a descendant of that layout.
            attachmentGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            teamPostLayout = itemView.findViewById(R.id.cc_team_post_layout);
            awardPreviewLayout = itemView.findViewById(R.id.award_preview_layout);
            feedProfileImage = itemView.findViewById(R.id.feed_profile_img);
            pinItButtonLayout = itemView.findViewById(R.id.pin_it_btn_parent_layout);
            mustReadChip = itemView.findViewById(R.id.mustread_txt);
            mustReadLayout = itemView.findViewById(R.id.must_read_layout);
            announcementChip = itemView.findViewById(R.id.announcement_txt);
            ackPostInfoText = itemView.findViewById(R.id.ack_post_info_view);
            ColorConfigureUtil.INSTANCE.announcementPostColor(announcementChip);
            ColorConfigureUtil.INSTANCE.mustReadPostColor(mustReadChip);
            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(ackPostInfoText);
            // themeColor is read once, when the holder is created. Holders that already exist keep
            // this text color if the theme color changes later.
            ackPostInfoText.setTextColor(UiUtility.getContrastColor(themeColor));
            viewPostLayout = itemView.findViewById(R.id.view_post_layout);
            viewPostButton = itemView.findViewById(R.id.view_post_btn);
            postPreviewImage = itemView.findViewById(R.id.postPreviewImage);
            tileText =  itemView.findViewById(R.id.tileTextView);
            postText = itemView.findViewById(R.id.postText);
            hashtagsGroup = itemView.findViewById(R.id.hashtags_layout);
            translationLayout = itemView.findViewById(R.id.translation_layout);
            commentTranslationLayout = itemView.findViewById(R.id.comment_translation_layout);
            integrationCommentLayout = itemView.findViewById(R.id.integration_comment_layout);
            linkPreviewLayout = itemView.findViewById(R.id.linkPreview);
            commentLinkPreviewLayout = itemView.findViewById(R.id.commentLinkPreview);

            //translation
            TextView translateIcon = translationLayout.findViewById(R.id.translation_icon);
            translateIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            TextView translateTxt = translationLayout.findViewById(R.id.translation_txt);
            translateTxt.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            ProgressBar translationProgressBar = translationLayout.findViewById(R.id.translation_action_progress);
            MAThemeUtil.INSTANCE.setProgressBarColor(translationProgressBar);

            TextView commentTranslateIcon = commentTranslationLayout.findViewById(R.id.comment_translation_icon);
            commentTranslateIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            TextView commentTranslationTxt = commentTranslationLayout.findViewById(R.id.comment_translation_txt);
            commentTranslationTxt.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            ProgressBar commentTranslationProgressBar = commentTranslationLayout.findViewById(R.id.comment_translation_action_progress);
            MAThemeUtil.INSTANCE.setProgressBarColor(commentTranslationProgressBar);
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Rebuilds the playback state of every player in the gallery so it can be restored
            // later in initialize(). With no saved orders, a plain PlaybackInfo is returned, and
            // initialize() will then restore nothing and keep the current resumeWindow.
            Collection<Integer> keys = attachmentGallery.getSavedPlayerOrders();
            if (keys.isEmpty()) return new PlaybackInfo();

            SparseArray<PlaybackInfo> infoSparseArray = new SparseArray<>();

            Utility.ExtraPlaybackInfo info = new Utility.ExtraPlaybackInfo(infoSparseArray);

            List<ToroPlayer> color = attachmentGallery.filterBy(Container.Filter.PLAYING);

            // Players that are playing right now report their live position. Their order is
            // removed from keys so the loop below does not overwrite it with older saved info. The
            // remove call boxes the int, so it matches by value through Collection.remove(Object).
            for (ToroPlayer color1: color) {
                infoSparseArray.put(color1.getPlayerOrder(), color1.getCurrentPlaybackInfo());
                keys.remove(color1.getPlayerOrder());
            }

            for (Integer position: keys) {
                PlaybackInfo playbackInfo = attachmentGallery.getPlaybackInfo(position);
                infoSparseArray.put(position, playbackInfo);
            }

            // The first playing player becomes the resume window. If nothing is playing, the
            // default resume window of ExtraPlaybackInfo is kept.
            if (color.size() >= 1) {
                info.setResumeWindow(color.get(0).getPlayerOrder());
            }

            return info;
        }

        @Override
        public int getPlayerOrder() {
            // Uses the adapter position as the order. This is RecyclerView.NO_POSITION (-1) while
            // the holder is not bound to an item.
            return getAdapterPosition();
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentGallery;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " + playbackInfo);

            // Only an ExtraPlaybackInfo carries per-player state. Any other PlaybackInfo, or null,
            // leaves saved info and resumeWindow unchanged.
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                Utility.ExtraPlaybackInfo info = (Utility.ExtraPlaybackInfo) playbackInfo;
                SparseArray<PlaybackInfo> array = info.actualInfo;

                if (array != null) {

                    for (int i = 0; i < array.size(); i++) {
                        int index = array.keyAt(i);
                        attachmentGallery.savePlaybackInfo(index, array.get(index));
                    }
                }

                // Stored so that play() can scroll the gallery back to the player that was active.
                resumeWindow = playbackInfo.getResumeWindow();
            }
            attachmentGallery.setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public boolean isPlaying() {
            return attachmentGallery.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void pause() {
            // Switching the selector to NONE stops the container from starting players. Players
            // that are already managed are not released here.
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void play() {
            // The scroll comes before the selector is enabled, so the player chosen is the one at
            // resumeWindow.
            attachmentGallery.scrollToPosition(resumeWindow);
            attachmentGallery.setPlayerSelector(PlayerSelector.DEFAULT);
        }

        @Override
        public void release() {
            // Playing players save their position before they are paused and released.
            // getCurrentPlaybackInfo() can then return it through getPlaybackInfo(). Paused
            // players are released without saving.
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);

            List<ToroPlayer> players = attachmentGallery.filterBy(Container.Filter.MANAGING);

            for (ToroPlayer player : players) {
                if (player.isPlaying()) {
                    attachmentGallery.savePlaybackInfo(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                    player.pause();
                }

                player.release();
            }
        }

        @Override
        public boolean wantsToPlay() {
            // Playback is wanted only when at least 85% of the gallery's area is on screen. For
            // example, a 400x300 gallery (120000 px) with 400x255 visible (102000 px) gives
            // exactly 0.85, which plays. A gallery with zero area always gives 0 and never plays.
            Rect drawingRect = new Rect();
            if (!attachmentGallery.getGlobalVisibleRect(drawingRect, new Point())) return false;

            Rect localRect = new Rect();
            attachmentGallery.getDrawingRect(localRect);
            int localAcrea = localRect.height() *  localRect.width();
            float percent = 0f;
            if (localAcrea > 0) {
                percent = (float) (drawingRect.width() * drawingRect.height()) / localAcrea;
            }

            return percent >= 0.85;
        }
    }

    /**
     * Footer row that shows the old-feeds text and a progress bar, both tinted with the theme
     * color.
     */
    static class OldFeedsViewHolder extends RecyclerView.ViewHolder {
        ProgressBar footerProgressBar;
        View itemLayout;
        TextView feedTextView;

        OldFeedsViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.old_feeds_list_layout_id);
            feedTextView = itemView.findViewById(R.id.old_feeds_id);
            footerProgressBar = itemView.findViewById(R.id.old_feeds_footer_progressbar);

            MAThemeUtil.INSTANCE.setTextViewThemeColor(feedTextView);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }

    /**
     * One shared instance serves every TextView that uses this movement method; it keeps no
     * per-widget state, so reusing it across views is fine.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {
        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null)
                instance = new ClickableMovementMethod();
            return instance;
        }

        /**
         * Only CustomSpan instances react to touch. On ACTION_DOWN the span's text is selected as
         * press feedback, and on ACTION_UP its onClick runs. A touch that hits no CustomSpan
         * clears the selection. Every other action, and every miss, returns false without calling
         * super.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // This turns view coordinates into layout coordinates: subtract the padding, then
                // add the scroll. For example, a tap at x=120 with 16px left padding and no scroll
                // lands at layout x=104.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-width query at the touched offset returns every CustomSpan covering that
                // character. When spans overlap, only the first one returned is used.
                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }

    }

    /**
     * This is a ForegroundColorSpan, not a ClickableSpan, so the stock link handling never sees
     * it. ClickableMovementMethod is what sends taps to onClick.
     */
    public abstract static class CustomSpan extends ForegroundColorSpan {
        CustomSpan(int color) {
            super(color);
        }

        protected abstract void onClick(View view);
    }

    private class ClickSpan extends CustomSpan {
        ClickSpan() {
            super(Color.BLACK);
        }

        protected void onClick(View view) {
            throw new AbstractMethodError();
        }
    }
}
