package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Silences lint for inflating with a null parent, as populateIntegrationItems does.
 */
@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    // Context and activity are held through soft and weak references, and get() returns null once
    // they are collected.
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private String filterText = "";
    private final View.OnClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private final View.OnLongClickListener longClickListener;
    private final boolean canManageFeeds;
    private final boolean hashTagEnabled;
    private TextView firstTextView;
    private Resources resources;
    // True once the first visible reaction icon of the current row has been laid out
    private boolean chartSelectable;

    private void bindAwardLayout(LinearLayout itemLayout, Feed feeds) {
        itemLayout.setVisibility(View.VISIBLE);
        SimpleDraweeView previewImage = (SimpleDraweeView) itemLayout.findViewById(R.ViewIds.award_preview_image);
        if (feeds.recFeedCoreValues != null && !feeds.recFeedCoreValues.isEmpty()) {
            itemLayout.findViewById(R.ViewIds.core_values_layout).setVisibility(View.VISIBLE);
            FlowLayout teamsBubbleLay = (FlowLayout) itemLayout.findViewById(R.ViewIds.core_values_flow_layout);
            UiUtility.showCoreValues(feeds.recFeedCoreValues, teamsBubbleLay, true, false, null);
        } else {
            itemLayout.findViewById(R.ViewIds.core_values_layout).setVisibility(View.GONE);
        }
        
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                ImageInfo ii = (ImageInfo) imageInfo;
                Log.i("AwardDraweeUpdate", "Image is fully loaded!");
                applyImageAspectRatio(FeedsListRecyclerAdapter.this, previewImage, ii);
            }

            // Applying the ratio to intermediate images as well sizes the view before the final
            // image arrives.
            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                ImageInfo ii = (ImageInfo) imageInfo;
                super.onIntermediateImageSet(id, ii);
                applyImageAspectRatio(FeedsListRecyclerAdapter.this, previewImage, ii);
            }
        };
        
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // setOldController lets Fresco reuse the controller already attached to this recycled
        // view.
        previewImage.setController(builder.setImageRequest(ImageRequest.fromUri(feeds.activityImgurl))
                                          .setOldController(previewImage.getController())
                                          .setAutoPlayAnimations(true)
                                          .setControllerListener(controllerListener).build());
        // A non-empty pollLable2 switches from the title view to the description view, which
        // carries pollLable1 in bold above strippedDesc.
        if(feeds.pollLable2 != null && feeds.pollLable2.isEmpty() == false) {
            itemLayout.findViewById(R.ViewIds.award_title_view).setVisibility(View.GONE);
            itemLayout.findViewById(R.ViewIds.award_desc_text_view).setVisibility(View.VISIBLE);
            TextView awardTitleTextView = (TextView) itemLayout.findViewById(R.ViewIds.award_title_view);
            awardTitleTextView.setText(feeds.pollLable2);
    
            itemLayout.findViewById(R.ViewIds.points_layout).setVisibility(View.GONE);
    
            if (Utility.shouldShowRewardPoints(contextRef.get(), feeds)) {
                itemLayout.findViewById(R.ViewIds.reward_points_layout)
                          .setVisibility(View.VISIBLE);
                CharSequence rewardText = String.format(contextRef.get().getString(R.string.str_reward_point_fromated), feeds.rewardPoints);
                ((TextView) itemLayout.findViewById(R.ViewIds.reward_points)).setText(rewardText);
            } else itemLayout.findViewById(R.ViewIds.reward_points_layout).setVisibility(View.GONE);
    
            // Gamification points need both the global flag and a non-empty value.
            if (Constants.showGamificationPoints && feeds.gamificationPoints != null && !feeds.gamificationPoints.isEmpty()) {
                itemLayout.findViewById(R.ViewIds.points_layout).setVisibility(View.VISIBLE);
                ((TextView) itemLayout.findViewById(R.ViewIds.points)).setText(contextRef.get().getString(R.string.str_gamification_point_fromated, feeds.gamificationPoints));
            }else itemLayout.findViewById(R.ViewIds.points_layout).setVisibility(View.GONE);
            
            SpannableString spannableString = new SpannableString(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<b>").append(feeds.pollLable1).append("</b><br>").append(feeds.strippedDesc).toString()));
            // Scales the first pollLable1.length() characters of the rendered text by 1.1,
            // covering the bold label that leads the string. pollLable1 must not be null here.
            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, feeds.pollLable1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView descTextView = (TextView) itemLayout.findViewById(R.ViewIds.award_desc_text_view);
            descTextView.setText(spannableString);
        }else {
            itemLayout.findViewById(R.ViewIds.award_title_view).setVisibility(View.GONE);
            itemLayout.findViewById(R.ViewIds.award_desc_text_view).setVisibility(View.GONE);
        }
    
        // The recipient avatar appears only for an AppMessage with exactly one recipient. Every
        // other case hides both views.
        if(feeds instanceof AppMessage && ((AppMessage) feeds).toUsers.size() == 1){
            itemLayout.findViewById(R.ViewIds.to_awardee_img_view).setVisibility(View.VISIBLE);
            itemLayout.findViewById(R.ViewIds.to_awardee_img).setVisibility(View.VISIBLE);
            SimpleDraweeView image = (SimpleDraweeView) itemLayout.findViewById(R.ViewIds.to_awardee_img);
            setUserAvatar(image, ((AppMessage) feeds).toUsers.get(0));
        }else {
            itemLayout.findViewById(R.ViewIds.to_awardee_img).setVisibility(View.GONE);
            itemLayout.findViewById(R.ViewIds.to_awardee_img_view).setVisibility(View.GONE);
        }
    
        if (feeds.isAutomationFeed && feeds.hasStories && feeds instanceof AppMessage) {
            itemLayout.findViewById(R.ViewIds.story_info_layout).setVisibility(View.VISIBLE);
            ArrayList<String>userNames = new ArrayList<>();
            ((LinearLayout) itemLayout.findViewById(R.ViewIds.user_story_img_layout)).removeAllViews();
            itemLayout.findViewById(R.ViewIds.user_story_img_layout).setVisibility(View.VISIBLE);
            for (EngageUser user : ((AppMessage) feeds).storyUsersList) {
                // Inflated against the avatar strip but not attached, so the strip's layout params
                // apply and addView attaches it once.
                SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(contextRef.get()).inflate(R.layout.simple_drawee_view_layout, (ViewGroup) itemLayout.findViewById(R.ViewIds.user_story_img_layout), false);
                setUserAvatar(image, user);
                ((LinearLayout) itemLayout.findViewById(R.ViewIds.user_story_img_layout)).addView(image);
                // Names are bolded before joining and rendering, so two users give "<b>A</b>,
                // <b>B</b>".
                userNames.add("<b>" + user.name + "</b>");
            }
            if(!userNames.isEmpty()){ 
                String senderName = TextUtils.join(", ", userNames);
                String text;
                // "1" selects the singular string and any other non-empty value, such as "4", the
                // plural. Null or empty gives the celebrate text without a count.
                if(feeds.remaining_audience_count != null && !feeds.remaining_audience_count.isEmpty()) {
                    if (feeds.remaining_audience_count.equals("1"))
                        text = String.format(contextRef.get().getString(R.string.str_story_user_formatted),senderName, feeds.remaining_audience_count);
                    else text = String.format(contextRef.get().getString(R.string.str_story_users_formatted),senderName, feeds.remaining_audience_count);
                }else text = String.format(contextRef.get().getString(R.string.str_posted_to_celebrate),senderName);

                TextView offlineTextView = (TextView) itemLayout.findViewById(R.ViewIds.user_story_text);
                offlineTextView.setText(KUtility.INSTANCE.fromHtml(text));
            }
            itemLayout.findViewById(R.ViewIds.view_user_stories).setOnClickListener(new ActionClickDispatcher(this, feeds, 1));
        } else itemLayout.findViewById(R.ViewIds.story_info_layout).setVisibility(View.GONE);
    }

    private void populateIntegrationItems(LinkedHashMap<String, String> detailsDataMap, LinearLayout integrationLayout, boolean hasEncodeTags) {
        // The container is reused across rows, so old entries are removed before rendering again.
        // An empty map leaves it empty.
        integrationLayout.removeAllViews();
        int count = 0;
        for (Map.Entry<String, String> entry : detailsDataMap.entrySet()) {
            count++;
            // Inflated without a parent, so root layout params from the item XML are not applied.
            View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.integration_feed_item, null);

            TextView key = (TextView) view.findViewById(R.ViewIds.int_feed_key);
            key.setMaxLines(2);
            key.setEllipsize(TextUtils.TruncateAt.END);
            key.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));

            TextView value = (TextView) view.findViewById(R.ViewIds.int_feed_value);
            value.setMaxLines(2);
            value.setEllipsize(TextUtils.TruncateAt.END);
            CharSequence valueStr;
            // Below API 24 with encoded tags, values are decoded and parsed by the editor
            // library's Html with its tag handler. All other cases use the shared fromHtml without
            // decoding.
            if (hasEncodeTags && Build.VERSION.SDK_INT < 24) {
                // Html reads this static context while parsing, so it is set before fromHtml.
                Html.sContext = contextRef.get();
                AreTagHandler tagHandler = new AreTagHandler();
                valueStr = Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(entry.getValue().toString()), 1, null, tagHandler), Linkify.ALL));
            } else {
                valueStr = Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(entry.getValue().toString()), Linkify.ALL);
            }

            value.setText(valueStr);
            // Needed for the link spans added by linkifyHtml to respond to taps.
            value.setMovementMethod(LinkMovementMethod.getInstance());

            // Rows get ids 1, 2, 3 and so on in the map's insertion order, which is how
            // LinkedHashMap iterates.
            view.setId(count);
            KUtility.INSTANCE.handTrackerMention(entry, value, contextRef.get());

            integrationLayout.addView(view);
        }
    }

    private void setHtmlText(final TextView textView, String str) {
        textView.setText(KUtility.INSTANCE.fromHtml(str));
        textView.setLinksClickable(true);
    }

    private void bindImageThumbnails(final SimpleDraweeView imageView, View view, ArrayList<String> imgThumbNails) {
        // Only the first thumbnail is loaded. The section is hidden when the list is null, empty,
        // or starts with an empty URL.
        if (imgThumbNails != null && !imgThumbNails.isEmpty() && !imgThumbNails.get(0).isEmpty()) {
            view.setVisibility(View.VISIBLE);
            imageView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_5);

            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    ImageInfo ii = (ImageInfo) imageInfo;
                    Log.i("DraweeUpdate", "Image is fully loaded!");
                    applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, ii);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    ImageInfo ii = (ImageInfo) imageInfo;
                    super.onIntermediateImageSet(id, ii);
                    applyImageAspectRatio(FeedsListRecyclerAdapter.this, imageView, ii);
                }
            };
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            imageView.setController(builder
                    .setImageRequest(ImageRequest.fromUri(imgThumbNails.get(0)))
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(controllerListener).build());
            // Clicks open the full thumbnail list starting at index 0.
            imageView.setOnClickListener(new DialogListClickDispatcher(this, imgThumbNails, 0));

        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindHashTags(Feed feeds, ChipGroup tagsGroup) {
        // Tags need both the feed flag and the adapter-wide hash tag setting.
        if (feeds.isHashTag && hashTagEnabled) {
            tagsGroup.setVisibility(View.VISIBLE);
            KUtility.INSTANCE.updateTagsToLayout(tagsGroup, contextRef.get(), feeds.hashTags, false);
        } else tagsGroup.setVisibility(View.GONE);
    }

    private void bindItemClickListeners(LinearLayout likeBtn, Feed info) {
        likeBtn.setTag(info);
        // && binds tighter than ||. Listeners are dropped only for a guest user on a feed with a
        // conversation whose project is either not cached or read-only for guests.
        if (!Engage.isGuestUser || info.convId == null || MATeamsCache.getProject(info.convId) != null && (!MATeamsCache.getProject(info.convId).isReadOnlyAccessForGuest)) {
            likeBtn.setOnClickListener(this.itemClickListener);
            likeBtn.setOnLongClickListener(this.longClickListener);
        } else {
            // Cleared explicitly because a recycled view would otherwise keep the previous row's
            // listeners.
            likeBtn.setOnClickListener(null);
            likeBtn.setOnLongClickListener(null);
        }
    }

    private void bindLikeSummary(LinearLayout likeSummaryLay, TextView likeCountTxt, ImageView likeImg, Object item) {
        Feed feed = (Feed) item;
        int category = feed.intCategory;
        // Category 6 never shows the summary. Categories 3 and 4 and acknowledged feeds show it
        // only with at least one like.
        if (category != 6 && (category == 4 || feed.isAcked || category == 3)) {
            int count = feed.likeCount;
            if (count > 0) {
                likeSummaryLay.setVisibility(View.VISIBLE);
                likeCountTxt.setTextColor(resources.getColor(R.color.comment_color));
                likeCountTxt.setText(String.valueOf(count));

                // Category 3 uses like icons and the rest use acknowledge icons. The tint is
                // cleared when not liked so a recycled icon does not stay themed.
                if (feed.intCategory == 3) {
                    ((View) likeSummaryLay.getParent()).findViewById(R.ViewIds.divider_feed_reaction)
                            .setVisibility(View.VISIBLE);
                    if (feed.isLiked){
                        likeImg.setImageResource(R.drawable.like_highlight);
                        likeImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                    }else {
                        likeImg.setImageResource(R.drawable.like_small);
                        likeImg.clearColorFilter();
                    }
                } else {
                    ((View) likeSummaryLay.getParent()).findViewById(R.ViewIds.divider_feed_reaction)
                            .setVisibility(View.VISIBLE);
                    if (feed.isLiked) {
                        likeImg.setImageResource(R.drawable.ack_small_highlight);
                        likeImg.setColorFilter(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                    }else {
                        likeImg.setImageResource(R.drawable.ack_small);
                        likeImg.clearColorFilter();
                    }
                }

                likeImg.setTag(item);
                PressEffectHelper.attach(likeImg);

                if (!Engage.isGuestUser || feed.convId == null || MATeamsCache.getProject(feed.convId) != null && (!MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest))
                    likeImg.setOnClickListener(this.itemClickListener);
                else likeImg.setOnClickListener(null);
                // Returning keeps the summary visible; every other path falls through to hide it.
                return;
            }
        }
        likeSummaryLay.setVisibility(View.GONE);
    }

    private void bindLikeButton(LinearLayout likeLayout, TextView likeTxt, Object item, int position) {
        Feed feed = (Feed) item;
        int category = feed.intCategory;
        // Set before any early return so the position tag is always current on a recycled view.
        likeTxt.setTag(R.ViewIds.like_txt, position);
        // Category 6 shows the poll-people button only when there are comments and the user has
        // not voted. Its click listener is attached without the guest check.
        if (category == 6) {
            if (feed.commentCount == 0) {
                likeLayout.setVisibility(View.GONE);
                return;
            }
            if (feed.yourVote != null && !feed.yourVote.isEmpty()) {
                likeLayout.setVisibility(View.GONE);
                return;
            }
            likeLayout.setVisibility(View.VISIBLE);
            likeLayout.setTag(item);
            likeTxt.setText(activityRef.get().getString(R.string.far_fa_poll_people));
            likeLayout.setOnClickListener(this.itemClickListener);
        } else if (feed.intCategory == 3) {
            likeLayout.setVisibility(View.GONE);
            return;
        } else if (feed.intCategory == 22) {
            likeLayout.setVisibility(View.INVISIBLE);
            return;
        } else if (category != 4 && !feed.isAcked) {
            likeLayout.setVisibility(View.VISIBLE);
            ((TextView) likeLayout.findViewById(R.ViewIds.like_txt)).setText(activityRef.get().getString(R.string.far_fa_thumbs_up));
            if (feed.isLiked)
                likeTxt.setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()));
            else likeTxt.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.black_dark));
            bindItemClickListeners(likeLayout, feed);
        } else {
            if (feed.isLiked) {
                likeLayout.setVisibility(View.GONE);
                return;
            }
            likeLayout.setVisibility(View.VISIBLE);
            likeTxt.setText(activityRef.get().getString(R.string.far_fa_user_check));
            bindItemClickListeners(likeLayout, feed);
        }
        // Reached only by the visible category 6 path and the two paths through
        // bindItemClickListeners.
        PressEffectHelper.attach(likeLayout);
    }

    private void bindPinButton(LinearLayout feedBottomLayout, Feed feed, int position) {
        TextView pinButton = (TextAwesome)feedBottomLayout.findViewById(R.ViewIds.pin_it_btn_parent);
        pinButton.setTag(position);
        // The pin is tilted 45 degrees and themed only when the user can manage feeds and the feed
        // is watched. Both are reset otherwise because the button is recycled.
        if (canManageFeeds && feed.isWatched) {
            pinButton.setRotation(45.0f);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(pinButton);
        } else {
            pinButton.setRotation(0.0f);
            pinButton.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black_dark));
        }
        pinButton.setOnClickListener(itemClickListener);
        PressEffectHelper.attach(pinButton);
    }

    private void bindReactionIcon(int count, View view, Feed feeds) {
        if (count > 0) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Margins are set on every visible icon, so a recycled view never keeps the offset
            // from its previous row.
            if (!chartSelectable) {
                params1.setMargins(0, 0, 0, 0);
                chartSelectable = true;
            } else {
                // Every visible icon after the first gets a -20 px left margin so the icons
                // overlap. With likes 3, wow 1 and sad 2, the like icon sits at 0, wow and sad at
                // -20, and the other three are gone.
                params1.setMargins(-20, 0, 0, 0);
            }

            view.setTag(feeds);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this.itemClickListener);
            view.setLayoutParams(params1);
        } else view.setVisibility(View.GONE);
    }

    private void bindReactionRow(RelativeLayout reactionLayout, Object item) {
        Feed feeds = (Feed) item;
        int fd = feeds.intCategory;
        reactionLayout.setVisibility(View.VISIBLE);

        // Categories 6 and 3 hide the emoji strip but keep the divider.
        if (fd == 6 || fd == 3) {
            reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
        } else if (fd == 22) {
            reactionLayout.setVisibility(View.GONE);
        } else if (fd == 4 || feeds.isAcked) {
            if (feeds.likeCount == 0)
                reactionLayout.setVisibility(View.GONE);
            reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.GONE);
        } else if (feeds.likeCount != 0 || feeds.superlikeCount != 0 || feeds.hahaCount != 0
                || feeds.yayCount != 0 || feeds.wowCount != 0 || feeds.sadCount != 0) {
            // Reset before the icon calls so the first visible icon of this row starts flush. The
            // call order below (like, superlike, haha, wow, yay, sad) decides which icon that is.
            chartSelectable = false;
            reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.VISIBLE);
            reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
            bindReactionIcon(feeds.likeCount,  reactionLayout.findViewById(R.ViewIds.reaction_like_img), feeds);
            bindReactionIcon(feeds.superlikeCount,  reactionLayout.findViewById(R.ViewIds.reaction_superlike_img), feeds);
            bindReactionIcon(feeds.hahaCount,  reactionLayout.findViewById(R.ViewIds.reaction_haha_img), feeds);
            bindReactionIcon(feeds.wowCount,  reactionLayout.findViewById(R.ViewIds.reaction_wow_img), feeds);
            bindReactionIcon(feeds.yayCount,  reactionLayout.findViewById(R.ViewIds.reaction_yay_img), feeds);
            bindReactionIcon(feeds.sadCount, reactionLayout.findViewById(R.ViewIds.reaction_sad_img), feeds);

            // Total of all six counts, so 3 likes plus 2 wow gives 5 before formatting.
            int totalCount = feeds.likeCount + feeds.superlikeCount + feeds.sadCount + feeds.wowCount + feeds.yayCount + feeds.hahaCount;
            TextView textView = (TextView) reactionLayout.findViewById(R.ViewIds.reaction_count_total);
            textView.setTag(feeds);
            textView.setOnClickListener(this.itemClickListener);
            textView.setText(Utility.formatTotalCount(totalCount));
        } else {
            reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.GONE);
            reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.GONE);
            if (feeds.commentCount != 0) {
                if ((feeds.intCategory == 19 || feeds.intCategory == 20) && !Utility.isTestQuiz(feeds))
                    reactionLayout.setVisibility(View.GONE);
            } else {
                reactionLayout.setVisibility(View.GONE);
            }
        }

        // Runs after every branch above and can turn the divider back on, even where a branch just
        // hid it. This holds for any feed with comments, except a category 19 or 20 feed that is
        // not a test quiz.
        if (feeds.commentCount != 0) {
            if ((feeds.intCategory != 19 && feeds.intCategory != 20) || Utility.isTestQuiz(feeds))
                reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
        }
    }
}
