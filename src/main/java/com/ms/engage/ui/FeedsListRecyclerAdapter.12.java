package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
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
import com.ms.engage.R;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    private String filterText = "";
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private int themeColor;

    /**
     * Exposes the whole attachment gallery to the outer list as one ToroPlayer. Each call below
     * forwards to the inner Container and its players.
     */
    class FeedBasicHolder extends RecyclerView.ViewHolder implements ToroPlayer {
        private final SimpleDraweeView profileImage,gifImage;
        private final TextView titleText;
        private final TextView likeCountText;
        private final TextView commentCountText;
        View gifLayout, visImageFirst, copyLinkView,pinItView, swipeContentView, eventDetailLayout, eventOptionLayout,moreActionView,unreadImage, markAsReadView;
        TextView tileText,voteCloseTimeText,ackPostInfoText, dueDateText, dueDateLabel, statusText, statusLabel, quizQuestionCountText, markAsReadText, quizActionButton;
        TextView timeText,likeText;
        ImageView pinnedImage,commentsImage,likeImage, activityImage, deleteIcon;
        LinearLayout pollLayout, wallFeedLayout, awardPreviewLayout, pinItButtonLayout, quizTypeLayout, commentCountLayout, translationLayout;
        LinearLayout cardContainer, innerLayout, likeCountLayout, cardBody, likeLayout, commentLayout,integrationLayout,teamPostLayout,linkPreviewLayout;
        SimpleDraweeView badgeImage;
        RelativeLayout dueDateLayout, statusLayout, reactionLayout,retryLayout, quizImageLayout,quizPlayersLayout;
        protected RelativeLayout attachmentsLayout;
        SimpleDraweeView postPreviewImage;
        LinearLayout viewPostLayout, quizDescLayout;
        private int resumeWindow = 0;
        Container attachmentGallery;
        private TextView viewPostButton;
        TextView tileText2, postText;
        ChipGroup hashtagsGroup;
        View mustReadLayout;
        Chip mustReadChip, announcementChip;
        FeedBasicHolder(View itemView) {
            super(itemView);
            // The inflated item root must be a SwipeMenuLayout, or this cast throws
            // ClassCastException.
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) itemView;
            swipeMenuLayout.shouldResizeMenu = true;
            swipeContentView = itemView.findViewById(R.id.smContentView);
            visImageFirst = itemView.findViewById(R.id.feed_vis_img_1);
            cardContainer = itemView.findViewById(R.id.card_view_container);
            innerLayout = itemView.findViewById(R.id.feed_inner_layout);
            profileImage = itemView.findViewById(R.id.profile_img);
            gifImage = itemView.findViewById(R.id.gifImage);
            gifLayout = itemView.findViewById(R.id.gif_layout);
            titleText = itemView.findViewById(R.id.title_txt);
            timeText = itemView.findViewById(R.id.feed_time_txt);
            wallFeedLayout = itemView.findViewById(R.id.wall_feed_layout);
            activityImage = itemView.findViewById(R.id.activity_img);
            badgeImage = itemView.findViewById(R.id.badge_img);
            tileText =	itemView.findViewById(R.id.feed_txt);
            unreadImage = itemView.findViewById(R.id.unread_img);
            deleteIcon = itemView.findViewById(R.id.feed_delete_icon);
            pinnedImage = itemView.findViewById(R.id.pinned_img);
            attachmentsLayout = itemView.findViewById(R.id.attachments_layout);
            // cardBody and cardContainer refer to the same view.
            cardBody = cardContainer;
            likeLayout = itemView.findViewById(R.id.like_layout);
            likeText = itemView.findViewById(R.id.like_txt);
            commentLayout = itemView.findViewById(R.id.comment_layout);
            likeCountLayout = itemView.findViewById(R.id.like_count_layout);
            likeImage = itemView.findViewById(R.id.like_img);
            likeCountText =	(TextView) itemView.findViewById(R.id.like_txt_count);
            commentCountLayout = itemView.findViewById(R.id.comment_count_layout);
            commentsImage = itemView.findViewById(R.id.comments_img);
            commentCountText =	(TextView) itemView.findViewById(R.id.comment_txt_count);
            reactionLayout =  itemView.findViewById(R.id.feed_status_reaction_layout);
            retryLayout =  itemView.findViewById(R.id.feed_retry_layout);
            ImageView visImageScnd = itemView.findViewById(R.id.feed_vis_img_2);
            eventOptionLayout = itemView.findViewById(R.id.event_option_layout);
            eventDetailLayout =	itemView.findViewById(R.id.event_detail_layout);
            integrationLayout = itemView.findViewById(R.id.integration_feed_layout);

            dueDateLayout = itemView.findViewById(R.id.milestone_due_date_layout);
            statusLayout = itemView.findViewById(R.id.milestone_status_layout);
            statusLabel =	 itemView.findViewById(R.id.status_label);
            statusText = 	(TextView) itemView.findViewById(R.id.status_txt);
            dueDateLabel = itemView.findViewById(R.id.due_date_label);
            dueDateText =	(TextView) itemView.findViewById(R.id.due_date_txt);

            pollLayout = itemView.findViewById(R.id.poll_layout);
            voteCloseTimeText = (TextView) itemView.findViewById(R.id.vote_close_time_view);
            viewPostLayout = itemView.findViewById(R.id.view_post_layout);
            viewPostButton = itemView.findViewById(R.id.view_post_btn);
            teamPostLayout = itemView.findViewById(R.id.cc_team_post_layout);
            markAsReadView = itemView.findViewById(R.id.mark_as_read);
            markAsReadText = itemView.findViewById(R.id.mark_as_read_text);
            copyLinkView = itemView.findViewById(R.id.copy_link);
            pinItView = itemView.findViewById(R.id.pin_it);
            moreActionView = itemView.findViewById(R.id.more_action);

            quizTypeLayout = itemView.findViewById(R.id.quiz_type_layout);
            quizImageLayout = itemView.findViewById(R.id.quiz_img_layout);
            quizQuestionCountText = itemView.findViewById(R.id.quiz_question_count_view);
            quizActionButton = (TextView) itemView.findViewById(R.id.quiz_action_button);
            quizPlayersLayout = itemView.findViewById(R.id.quiz_players_layout);
            quizDescLayout = itemView.findViewById(R.id.quiz_desc_layout);
            // The gallery is looked up inside attachmentsLayout, so it must be a descendant of
            // that layout in the item's view tree.
            attachmentGallery = attachmentsLayout.findViewById(R.id.attachment_gallery_with_img_repository);
            awardPreviewLayout = itemView.findViewById(R.id.award_preview_layout);
            pinItButtonLayout = itemView.findViewById(R.id.pin_it_btn_parent_layout);
            postPreviewImage = itemView.findViewById(R.id.postPreviewImage);
            tileText2 = itemView.findViewById(R.id.tileTextView);
            postText = (TextView) itemView.findViewById(R.id.postText);
            hashtagsGroup = itemView.findViewById(R.id.hashtags_layout);
            translationLayout = itemView.findViewById(R.id.translation_layout);
            linkPreviewLayout = (LinearLayout) itemView.findViewById(R.id.linkPreview);
            mustReadChip = itemView.findViewById(R.id.mustread_txt);
            mustReadLayout = itemView.findViewById(R.id.must_read_layout);
            announcementChip = itemView.findViewById(R.id.announcement_txt);
            ackPostInfoText = itemView.findViewById(R.id.ack_post_info_view);

            ColorConfigureUtil colorConfigureUtil = ColorConfigureUtil.INSTANCE;
            colorConfigureUtil.announcementPostColor(announcementChip);
            colorConfigureUtil.mustReadPostColor(mustReadChip);

            MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(ackPostInfoText);
            // themeColor is read once, when the holder is created. A holder built before
            // themeColor changes keeps the older contrast color.
            ackPostInfoText.setTextColor(UiUtility.getContrastColor(themeColor));

            // Every item view shares the adapter's single context-menu listener.
            itemView.setOnCreateContextMenuListener(contextMenuListener);

            TextView translationIcon = translationLayout.findViewById(R.id.translation_icon);
            translationIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
            TextView translationText = translationLayout.findViewById(R.id.translation_txt);
            translationText.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

            ProgressBar translationActionProgress = translationLayout.findViewById(R.id.translation_action_progress);
            MAThemeUtil.INSTANCE.setProgressBarColor(translationActionProgress);
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return attachmentGallery;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Packs the state of every inner player into one PlaybackInfo, so the outer container
            // can hold the whole gallery as a single entry. If nothing was saved, a plain
            // PlaybackInfo is returned even while inner players are playing, so initialize later
            // restores nothing.
            Collection<Integer> savedOrders = attachmentGallery.getSavedPlayerOrders();
            if (savedOrders.isEmpty())
                return new PlaybackInfo();
            final SparseArray<PlaybackInfo> infos = new SparseArray<>();
            final Utility.ExtraPlaybackInfo extraInfo = new Utility.ExtraPlaybackInfo(infos);
            final List<ToroPlayer> playing = attachmentGallery.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer player : playing) {
                infos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                // The order is boxed, so this removes by value rather than by index. Dropping it
                // here keeps the merge loop below from overwriting this live state with older
                // saved state.
                savedOrders.remove(player.getPlayerOrder());
            }

            // Merge the remaining saved orders
            for (Integer saved : savedOrders) {
                infos.put(saved, attachmentGallery.getPlaybackInfo(saved));
            }

            // Resume from the first playing player, if any
            if (playing.size() >= 1) {
                // The resume window is the order of the first playing inner player. play() scrolls
                // the gallery back to that position.
                extraInfo.setResumeWindow(playing.get(0).getPlayerOrder());
            }
            return extraInfo;
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            Log.i("", "initialize: " + playbackInfo);
            if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
                final SparseArray<PlaybackInfo> infos = ((Utility.ExtraPlaybackInfo) playbackInfo)
                        .actualInfo;
                if (infos != null) {
                    for (int i = 0; i < infos.size(); i++) {
                        final int key = infos.keyAt(i);
                        attachmentGallery.savePlaybackInfo(key, infos.get(key));
                    }
                }

                resumeWindow = playbackInfo.getResumeWindow();
            }
            // BY_AREA is the selector while the holder is merely initialized. play() switches to
            // DEFAULT, and pause() and release() switch to NONE.
            attachmentGallery
                    .setPlayerSelector(PlayerSelector.BY_AREA);
        }

        @Override
        public void play() {
            // Scrolls before enabling the selector, so the player chosen is the one at the resume
            // window.
            attachmentGallery.scrollToPosition(resumeWindow);
            attachmentGallery
                    .setPlayerSelector(PlayerSelector.DEFAULT); // play with default selector
        }

        @Override
        public boolean wantsToPlay() {
            // Plays only when at least 85% of the gallery's drawing area is on screen. For a
            // 1000x500 drawing rect (500000) with 1000x450 visible (450000), the ratio is 0.9, so
            // it plays. With 1000x400 visible, the ratio is 0.8, so it does not.
            Rect window = new Rect();
            if (attachmentGallery.getGlobalVisibleRect(window, new Point())) {
                final Rect drawRect = new Rect();
                attachmentGallery.getDrawingRect(drawRect);
                final int drawArea = drawRect.width() * drawRect.height();
                float areaRatio = 0;
                // A zero-sized drawing rect leaves the ratio at 0, which avoids dividing by zero
                // and means an unlaid-out gallery never wants to play.
                if (drawArea > 0) {
                    final float visArea = window.height() * window.width();
                    areaRatio = visArea / drawArea;
                }
                return areaRatio >= 0.85;
            }
            return false;
        }

        @Override
        public boolean isPlaying() {
            return attachmentGallery.filterBy(Container.Filter.PLAYING).size() > 0;
        }

        @Override
        public void pause() {
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
        }

        @Override
        public void release() {
            attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
            for (ToroPlayer player : attachmentGallery.filterBy(Container.Filter.MANAGING)) {
                if (player.isPlaying()) {
                    // The position is saved before pause() and release() so the current position
                    // is kept. Players that are not playing are released without saving.
                    attachmentGallery.savePlaybackInfo(player.getPlayerOrder(),
                            player.getCurrentPlaybackInfo());
                    player.pause();
                }
                player.release();
            }
        }

        @Override
        public int getPlayerOrder() {
            // This is the adapter position, which is RecyclerView.NO_POSITION while the holder is
            // not bound to an item.
            return this.getAdapterPosition();
        }
    }
}
