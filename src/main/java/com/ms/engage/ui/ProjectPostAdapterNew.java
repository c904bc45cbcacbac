/*
 * Binds a project's posts to a RecyclerView as cards. Each post becomes a NewsViewHolder, and one
 * extra footer row can follow the last post to ask for more. onBindViewHolder fills each card from
 * a Post: author line, time, avatar, a tile (image, icon font, coloured text, or an acknowledge
 * prompt), reactions, view or acknowledgement counts, and chips. It routes clicks either to the
 * shared click listeners passed in or to dispatcher objects that receive this adapter. The static
 * methods take the adapter as an argument and start the audio service or the detail, profile and
 * list screens. The hasFooter flag and the posts list decide the item count and which row is the
 * footer.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.UiActionRunnable;
import com.ms.engage.reactactivity.ViewClickDispatcher;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.KtExtensionKt;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Uses view type 1 for post cards and 2 for the single footer row, which only exists while
 * hasFooter is true.
 */
public class ProjectPostAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final OnLoadMoreListener loadMoreListener;
    private final View.OnClickListener clickListener;
    private final boolean isYard4App;
    public boolean isScheduleOrDraftPost;
    private final int imageHeightPx;
    private final boolean isDarkMode;
    boolean serverVersion14_4;
    /**
     * The context is held softly and the activity weakly, so the garbage collector may clear
     * either one; get() then returns null.
     */
    private final SoftReference<Context> contextRef;
    private final WeakReference<BaseActivity> activityRef;
    /**
     * This list is the adapter's own copy from the constructor, unless setData later replaces it
     * with the caller's list.
     */
    private ArrayList<Post> posts;

    private final EmptyRecyclerView recyclerView;
    private boolean hasFooter = false;
    private String projectId;
    View.OnLongClickListener longClickListener;
    private final boolean ackSupported;
    boolean serverVersion15_5;
    /**
     * These are #RRGGBB strings built once in the constructor. They are used for the author line's
     * HTML and for the link colour of every holder.
     */
    String linkColorHex = "";
    String textColorHex = "";
    /**
     * This is per-bind scratch state for bindReactionCount. It is reset before each card's six
     * reaction icons are bound, so only the first visible icon gets a zero margin.
     */
    private boolean reactionMarginApplied;

    public ProjectPostAdapterNew(BaseActivity activity, Context context, ArrayList<Post> posts, EmptyRecyclerView recyclerView, OnLoadMoreListener loadMoreListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.activityRef = new WeakReference<>(activity);

        this.contextRef = new SoftReference<>(context);
        // Copies the incoming list, so later changes to the caller's list don't reach the adapter
        // until setFeedList or setData is called.
        this.posts = new ArrayList<>(posts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;
        // The footer starts enabled only when the first page holds more than WIKIS_LIMIT posts. A
        // smaller first page shows no loading row.
        if (posts.size() > Constants.WIKIS_LIMIT)
            hasFooter = true;

        // Tile height is 280 dp converted to pixels. It is applied only when the fallback tile is
        // shown without acknowledgement support.
        imageHeightPx = UiUtility.dpToPx(activity, 280f);
        ackSupported = Utility.isServerVersion14_2(context);
        serverVersion14_4 = Utility.isServerVersion14_4(activity);

        // Dark cards come either from the server's post card colour setting or from the device's
        // dark mode.
        isDarkMode = ConfigurationCache.postCardColor.equalsIgnoreCase("dark") || KUtility.INSTANCE.isDarkModeOn(context);

        // Masking with 0xFFFFFF drops the alpha byte before formatting. For example, the colour
        // int 0xFF1A2B3C becomes 0x1A2B3C and is written as "#1A2B3C".
        linkColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(activity, isDarkMode ? R.color.post_dark_str_in_color : R.color.theme_color)));
        textColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(activity, isDarkMode ? R.color.post_dark_str_in_color : R.color.black)));

        isYard4App = context.getResources().getBoolean(R.bool.isYard4App);
        this.longClickListener = longClickListener;
        serverVersion15_5 = Utility.isServerVersion15_5(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last post is the footer. With 20 posts, positions 0 to 19 are
        // type 1 and position 20 is type 2.
        return (position == posts.size()) ? 2 : 1;
    }

    /**
     * Footer row showing a progress bar and a themed "fetching older posts" label. It is created
     * only for view type 2.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View v) {
            super(v);

            final TextView tv = v.findViewById(R.id.old_feeds_id);
            tv.setText(activityRef.get().getString(R.string.fetching_older) + " " + contextRef.get().getString(R.string.str_posts));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixel values, not dp, so the label's inset changes with screen
            // density.
            params.setMargins(100, 10, 10, 10);
            params.gravity = Gravity.CENTER;
            tv.setLayoutParams(params);

            MAThemeUtil.INSTANCE.setThemColorTextSelector(tv);

            final ProgressBar pb = v.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(pb);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it changes whenever posts are inserted or removed
        // before a row.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 inflates the footer layout.
        if (viewType == 1)
            return new NewsViewHolder(inflater.inflate(R.layout.company_news_item, parent, false));
        else
            return new FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A post card is filled field by field. Every visibility and listener is set on both
        // branches, because recycled holders keep whatever the previous post left behind.
        if (holder.getItemViewType() == 1) {
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;

            final Post post = posts.get(position);

            // Title
            newsViewHolder.titleView.setText(KUtility.INSTANCE.fromHtml(post.name));

            // Created by
            Spanned spanned = KUtility.INSTANCE.fromHtml(KUtility.INSTANCE.formatPostTitle(post.creatorName, post.teamName, post.creatorID, post.conversation_id.toString(), post.assocFeedID, post.isInMultipleTeams, linkColorHex, Color.parseColor(textColorHex)));
            newsViewHolder.createdByView.setText(spanned);
            newsViewHolder.createdByView.setLinksClickable(false);
            KtExtensionKt.removeLinksUnderline(newsViewHolder.createdByView);

            // The shown time is the creation time by default. On servers at 15.5 or later it
            // becomes the update time, unless updatedAt is null or the string "0".
            String time = post.createdAt;

            if(serverVersion15_5){
                if(post.updatedAt != null && !post.updatedAt.equals("0")){
                    time = post.updatedAt;
                }
            }

            if (time != null && !time.isEmpty()) {
                // The time string is parsed as a long. A value that is not numeric throws
                // NumberFormatException here, and nothing in this method catches it.
                String timeToShow = TimeUtility.formatTime(Long.parseLong(time));
                newsViewHolder.createdAtView.setText(timeToShow);
                newsViewHolder.createdAtView.setVisibility(View.VISIBLE);
            } else {
                newsViewHolder.createdAtView.setVisibility(View.GONE);
            }

            // Profile image
            final SimpleDraweeView draweeView = newsViewHolder.profileImageView;
            final String imageUrl = post.creatorImgUrl;
            // The avatar is shown only when a creator image URL is present. Otherwise it is hidden
            // and its click listener is removed, so a recycled view can't open the wrong profile.
            if (imageUrl != null && imageUrl.length() > 0) {

                draweeView.setVisibility(View.VISIBLE);
                // Builds a minimal colleague record from the post and registers it in the shared
                // colleague cache before showing the avatar.
                final EngageUser EngageUser = new EngageUser(post.creatorID, post.creatorName);
                EngageUser.presence = 1;
                EngageUser.presenceStr = "";
                EngageUser.userType = "";
                EngageUser.imageUrl = post.creatorImgUrl;
                EngageUser.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(EngageUser);
                // hasDefaultPhoto is computed after the user is added to the cache. It decides
                // whether to load the URL or fall back to Uri.EMPTY, which leaves the placeholder
                // showing.
                EngageUser.hasDefaultPhoto = Utility.isDefaultPhoto(EngageUser.imageUrl);

                // Photo shape 2 is a circle
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    final RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        draweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), post.creatorName));

                // Spaces in the URL are replaced with %20 before parsing. For example, "/img/my
                // photo.png" becomes "/img/my%20photo.png".
                draweeView.setImageURI((!EngageUser.hasDefaultPhoto && post.creatorImgUrl != null) ? Uri.parse(post.creatorImgUrl.replaceAll(" ", "%20")) : Uri.EMPTY);

                draweeView.setOnClickListener(new ItemClickDispatcher2(this, post, 3));
            } else {
                draweeView.setVisibility(View.GONE);
                draweeView.setOnClickListener(null);
            }



            // Text image
            newsViewHolder.titleView.setVisibility(View.VISIBLE);

            // Image
            if (!ackSupported || post.isDraft
                    || !post.isAckRequired || post.isAcknowledge
                    || Utility.isServerVersion15_6(activityRef.get())) {
                // Image
                if (post.iconProperties == null || post.iconProperties.isEmpty()) {
                    // A missing tile image counts as "no image". When acknowledgement is
                    // supported, so do a default post URL, a URL containing "...", and the iframe
                    // placeholder path.
                    if (post.tile_image == null || post.tile_image.isEmpty() || (ackSupported && (Utility.isDefaultPostUrl(post.tile_image) || post.tile_image.contains("...") || post.tile_image.equals("/ce/pulse/images/iframe_placeholder.png")))) {
                        // With acknowledgement support, the title text becomes the tile and the
                        // separate title view is hidden. Otherwise a fixed-height background block
                        // is shown with the title underneath.
                        if (ackSupported) {
                            newsViewHolder.tileTextView.setVisibility(View.VISIBLE);
                            newsViewHolder.tileTextLayout.setVisibility(View.VISIBLE);
                            newsViewHolder.tileImageView.setVisibility(View.GONE);
                            newsViewHolder.titleView.setVisibility(View.GONE);
                            String titleFormatted = KUtility.INSTANCE.fromHtml(post.name).toString();
                            newsViewHolder.tileTextView.setText(titleFormatted);

                            // The tile colour is chosen from the first character of the
                            // HTML-stripped title; an empty title keeps news_background.
                            newsViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.news_background));
                            if (!titleFormatted.isEmpty())
                                newsViewHolder.tileTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(titleFormatted.toLowerCase().charAt(0))));
                            newsViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));

                            //set Ack post button
                            newsViewHolder.ackPostButton.setVisibility(View.GONE);
                            // The size is 32 sp on the unit-less setTextSize overload. The
                            // acknowledge branch below uses 16, so each branch must set its own
                            // size on recycled views.
                            newsViewHolder.tileTextView.setTextSize(32);
                        } else {
                            newsViewHolder.tileImageView.setBackgroundResource(R.color.news_background);
                            newsViewHolder.tileImageView.getLayoutParams().height = imageHeightPx;
                            newsViewHolder.tileImageView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                            // An aspect ratio of 1.2 means the width is 1.2 times the height for
                            // this placeholder block.
                            newsViewHolder.tileImageView.setAspectRatio(1.2f);
                            // Gone
                            newsViewHolder.tileTextView.setVisibility(View.GONE);
                            newsViewHolder.tileImageView.setVisibility(View.VISIBLE);
                            newsViewHolder.titleView.setVisibility(View.VISIBLE);
                            //set Ack post button
                            newsViewHolder.ackPostButton.setVisibility(View.GONE);
                            newsViewHolder.tileTextLayout.setVisibility(View.GONE);

                        }
                    } else {

                        // The listener receives this adapter and the holder, so the tile's aspect
                        // ratio can be updated once the real image size is known.
                        final ImageSetControllerListener imageSetListener = new ImageSetControllerListener(this, newsViewHolder);

                        // Relative tile paths are made absolute from the app's domain and URL. The
                        // result is written back into the Post, so later binds of the same post
                        // skip this step.
                        if (!post.tile_image.startsWith("https://"))
                            post.tile_image = "https://" + Engage.domain + "." + Engage.url + post.tile_image;

                        // A bundled placeholder drawable is the low-res request, shown until the
                        // real tile image arrives.
                        final ImageRequest img_request_lo = ImageRequest.fromUri(UiUtility.resourceToUri(contextRef.get(), R.drawable.placeholder_1));
                        final ImageRequest img_request_hi = ImageRequest.fromUri(post.tile_image);
                        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                                .setLowResImageRequest(img_request_lo)
                                .setImageRequest(img_request_hi)
                                .setOldController(newsViewHolder.tileImageView.getController())
                                .setAutoPlayAnimations(true)
                                .setRetainImageOnFailure(true)
                                .setControllerListener(imageSetListener)
                                .build();
                        if (mDraweeController != null) {
                            newsViewHolder.tileImageView.setController(mDraweeController);
                        }
                        // Gone
                        newsViewHolder.tileImageView.setBackgroundResource(R.color.post_bg_color);
                        newsViewHolder.tileTextView.setVisibility(View.GONE);
                        newsViewHolder.tileImageView.setVisibility(View.VISIBLE);
                        newsViewHolder.titleView.setVisibility(View.VISIBLE);
                        //set Ack post button
                        newsViewHolder.awesomeTextView.setVisibility(View.GONE);
                        newsViewHolder.ackPostButton.setVisibility(View.GONE);
                        // Resets the gravity that the acknowledge branch sets to CENTER_VERTICAL
                        // on this recycled view.
                        newsViewHolder.tileTextView.setGravity(Gravity.NO_GRAVITY);
                        newsViewHolder.tileTextLayout.setVisibility(View.GONE);
                    }
                } else {
                    newsViewHolder.tileTextView.setVisibility(View.GONE);
                    newsViewHolder.tileImageView.setVisibility(View.GONE);
                    newsViewHolder.awesomeTextView.setVisibility(View.VISIBLE);
                    newsViewHolder.ackPostButton.setVisibility(View.GONE);
                    newsViewHolder.tileTextLayout.setVisibility(View.GONE);
                    newsViewHolder.titleView.setVisibility(View.VISIBLE);
                    try {

                        // iconProperties has the form "tag:background:iconColour", for example
                        // "tag:#112233:#FFFFFF". A missing part or a bad colour throws, is caught
                        // below, and leaves the icon view partly styled.
                        String[] iconProperties = post.iconProperties.split(":");
                        String iconTag = iconProperties[0];
                        String bgColor = iconProperties[1];
                        String iconColor = iconProperties[2];

                        newsViewHolder.awesomeTextView.setBackgroundColor(Color.parseColor(bgColor));
                        newsViewHolder.awesomeTextView.setTextColor(Color.parseColor(iconColor));
                        // The icon tag chooses both the typeface and the string resource that
                        // supplies the glyph text.
                        Typeface font = TextDrawable.getFont(contextRef.get(), iconTag);
                        newsViewHolder.awesomeTextView.setTypeface(font);
                        newsViewHolder.awesomeTextView.setText(Utility.getStringResourceByName(contextRef.get(), iconTag));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                //set Ack post button
                newsViewHolder.ackPostButton.setVisibility(View.VISIBLE);
                // The button carries the Post as its tag, so the shared click listener can tell
                // which post to acknowledge.
                newsViewHolder.ackPostButton.setTag(post);
                newsViewHolder.ackPostButton.setOnClickListener(clickListener);
                newsViewHolder.tileTextLayout.setVisibility(View.VISIBLE);

                // Gone
                newsViewHolder.tileTextView.setVisibility(View.VISIBLE);
                newsViewHolder.tileImageView.setVisibility(View.GONE);
                newsViewHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                newsViewHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
                newsViewHolder.tileTextView.setTextSize(16);
                newsViewHolder.tileTextView.setGravity(Gravity.CENTER_VERTICAL);
                // Only a fixed content-preview string is shown until the post is acknowledged. The
                // title view keeps whatever visibility it had above.
                newsViewHolder.tileTextView.setText(R.string.post_content_preview);

            }

            // Layout click
            newsViewHolder.itemView.setOnClickListener(new FeedItemClickDispatcher(this, post, 2));

            // Button like
            newsViewHolder.likeTextView.setOnLongClickListener(longClickListener);
            newsViewHolder.likeTextView.setOnClickListener(this.clickListener);

            //Comment
            newsViewHolder.itemView.findViewById(R.id.commentBtn).setTag(post);
            newsViewHolder.itemView.findViewById(R.id.commentBtn).setOnClickListener(this.clickListener);

            PressEffectHelper.attach(newsViewHolder.likeTextView);
            // Tag will be same for all
            newsViewHolder.likeTextView.setTag(post);//Post message used for Like Click
            // The flag is cleared before binding the six reactions so the first icon with a count
            // is flush left. Later ones overlap it by 20 px.
            reactionMarginApplied = false;
            bindReactionCount(post.likeCount, holder.itemView.findViewById(R.id.reaction_like_img), post);
            bindReactionCount(post.superlikeCount, holder.itemView.findViewById(R.id.reaction_superlike_img), post);
            bindReactionCount(post.hahaCount, holder.itemView.findViewById(R.id.reaction_haha_img), post);
            bindReactionCount(post.yayCount, holder.itemView.findViewById(R.id.reaction_yay_img), post);
            bindReactionCount(post.wowCount, holder.itemView.findViewById(R.id.reaction_wow_img), post);
            bindReactionCount(post.sadCount, holder.itemView.findViewById(R.id.reaction_sad_img), post);


            // The total is the sum of all six reaction counts. When it is 0, both the total label
            // and the reaction/view count row are hidden, though the view count logic below can
            // show the row again.
            int totalCount = post.likeCount + post.superlikeCount + post.sadCount + post.wowCount + post.yayCount + post.hahaCount;
            TextView tv = holder.itemView.findViewById(R.id.reaction_count_total);
            tv.setTag(post);
            tv.setOnClickListener(this.clickListener);
            tv.setText(Utility.formatTotalCount(totalCount));
            if (totalCount == 0) {
                tv.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
            }

            // The view count opens a list only when the server enables the view count link.
            // Otherwise its listener is cleared.
            if (ConfigurationCache.isPostViewCountLinkConfig)
                newsViewHolder.viewLayout.setOnClickListener(new ViewClickDispatcher(this, post, 4));
            else
                newsViewHolder.viewLayout.setOnClickListener(null);

            newsViewHolder.ackLayout.setOnClickListener(new MultiTypeClickListener(this, post, 3));

            if (post.isCompanyAnnouncement || post.isAnnouncement) {
                newsViewHolder.announcementChip.setVisibility(View.VISIBLE);
            } else {
                newsViewHolder.announcementChip.setVisibility(View.GONE);
            }

            if (post.isCompanyMustRead || post.isDepartmentMustRead) {
                newsViewHolder.mustReadChip.setVisibility(View.VISIBLE);
            } else {
                newsViewHolder.mustReadChip.setVisibility(View.GONE);
            }

            if (post.canComment) {
                newsViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.VISIBLE);
            } else {
                newsViewHolder.itemView.findViewById(R.id.commentBtn).setVisibility(View.GONE);
            }

            // When view counts are visible, alert posts, and ack-required posts on 14.4+ servers,
            // show an acknowledgement count instead of a view count. Any other post shows its view
            // count when it is above zero.
            if (ConfigurationCache.postViewCountVisibility) {
                if (post.isAlertPost || (post.isAckRequired && serverVersion14_4)) {
                    newsViewHolder.alertChip.setVisibility(post.isAlertPost ? View.VISIBLE : View.GONE);
                    // The ack row is first made visible, then kept only when ackCount is above
                    // zero and the app is not the Yard4 build.
                    newsViewHolder.ackLayout.setVisibility(View.VISIBLE);
                    newsViewHolder.viewLayout.setVisibility(View.GONE);
                    if (post.ackCount > 0 && !isYard4App) {
                        newsViewHolder.ackLayout.setVisibility(View.VISIBLE);
                        String mAcknowledgeCount = post.ackCount + "";
                        newsViewHolder.ackCountView.setText(mAcknowledgeCount);
                    } else {
                        newsViewHolder.ackLayout.setVisibility(View.GONE);
                    }
                } else {
                    newsViewHolder.alertChip.setVisibility(View.GONE);
                    newsViewHolder.ackLayout.setVisibility(View.GONE);
                    if (post.viewsCount > 0 && !isYard4App) {
                        newsViewHolder.viewLayout.setVisibility(View.VISIBLE);
                        newsViewHolder.viewCountView.setText(String.valueOf(post.viewsCount));
                        holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
                    } else {
                        newsViewHolder.viewLayout.setVisibility(View.GONE);
                        // With no views shown, the shared count row stays visible only if there
                        // are reactions. This repeats the total-reaction check above for this
                        // branch.
                        int totalReactionCount = post.likeCount + post.superlikeCount + post.sadCount + post.wowCount + post.yayCount + post.hahaCount;
                        if (totalReactionCount == 0) {
                            holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.GONE);
                        } else {
                            holder.itemView.findViewById(R.id.reactionViewCount).setVisibility(View.VISIBLE);
                        }

                    }

                }
            } else {
                newsViewHolder.ackLayout.setVisibility(View.GONE);
                newsViewHolder.viewLayout.setVisibility(View.GONE);
            }

            // Voice-enabled posts show a podcast icon. Its dispatcher gets this adapter and the
            // post, with code 2.
            if (post.isVoiceEnabled) {
                newsViewHolder.podcastIconView.setVisibility(View.VISIBLE);
                newsViewHolder.podcastIconView.setOnClickListener(new MultiTargetClickListener(this, post, 2));
            } else {
                newsViewHolder.podcastIconView.setVisibility(View.GONE);
            }
            //Dark and Light Theme for PostCard
            if (isDarkMode) {

                // In dark mode most secondary labels, counts, icons and dividers share one hint
                // colour. The like label's colour is replaced further down by the liked-state
                // colour.
                int colorHint = ContextCompat.getColor(contextRef.get(), R.color.post_dark_label_color);


                newsViewHolder.titleView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_list_title_color));
                newsViewHolder.likeTextView.setTextColor(colorHint);
                newsViewHolder.createdAtView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_timestamp_color));
                newsViewHolder.createdByView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_timestamp_color));
                newsViewHolder.viewCountView.setTextColor(colorHint);
                newsViewHolder.ackCountView.setTextColor(colorHint);
                ((TextView) holder.itemView.findViewById(R.id.imageView2)).setTextColor(colorHint);
                ((TextView) holder.itemView.findViewById(R.id.ack_imageView)).setTextColor(colorHint);
                ((TextView) holder.itemView.findViewById(R.id.like_icon_view)).setTextColor(colorHint);
                ((TextView) holder.itemView.findViewById(R.id.reaction_count_total)).setTextColor(colorHint);
                holder.itemView.findViewById(R.id.parent).setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_mode));
                ((TextView) holder.itemView.findViewById(R.id.commentBtn)).setTextColor(colorHint);
                ((TextView) holder.itemView.findViewById(R.id.podcastIcon)).setTextColor(colorHint);
                holder.itemView.findViewById(R.id.divider1).setBackgroundColor(colorHint);
                holder.itemView.findViewById(R.id.divider2).setBackgroundColor(colorHint);

            } else {

                newsViewHolder.viewCountView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                ((TextView) holder.itemView.findViewById(R.id.imageView2)).setTextColor(ContextCompat.getColor(contextRef.get(), R.color.theme_color));

            }

            // A liked post shows the like label in the theme colour. Otherwise it uses the dark
            // label colour or black_dark, depending on the mode.
            newsViewHolder.likeTextView.setTextColor(post.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()): ContextCompat.getColor(activityRef.get(),isDarkMode ? R.color.post_dark_label_color : R.color.black_dark));
            // Scheduled and draft lists hide the whole like/comment/podcast row and the first
            // divider.
            if (isScheduleOrDraftPost) {
                holder.itemView.findViewById(R.id.likeCommentPodcastLayout).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider1).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.likeCommentPodcastLayout).setVisibility(View.VISIBLE);
            }
            // The play badge over the feature image is shown only for posts that contain video.
            if(post.isPostContainsVideo){
                holder.itemView.findViewById(R.id.featureImagePlayBtn).setVisibility(View.VISIBLE);
            }else{
                holder.itemView.findViewById(R.id.featureImagePlayBtn).setVisibility(View.GONE);
            }

        } else // Load more//
        {
            // Binding the footer drives paging. It does nothing when the list is empty, and it
            // needs a LinearLayoutManager to read positions.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if(posts.size() == 0){
                return;
            }
            if (layoutManager != null) {
                // Force hide
                if ((layoutManager.findLastCompletelyVisibleItemPosition() + 1) >= posts.size()) {
                    hasFooter = false;
                    new Handler().postDelayed(new UiActionRunnable(this, 2), 200);
                    return;
                }

                // Check this is the last item
                if ((layoutManager.findLastVisibleItemPosition() + 1) == position) {
                    // Invoke
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Starts the audio service in the foreground with the post's voice URL and short name. It asks
     * the base activity to show its bottom player only when no player exists yet and a base
     * activity instance is available.
     */
    public static void playAudio(ProjectPostAdapterNew ppan, Post post, View view) {
        String url = post.voiceUrl;
        String title = post.shortName;
        Intent intent = new Intent(ppan.contextRef.get(), AudioExoService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        ContextCompat.startForegroundService(ppan.contextRef.get(), intent);
        if (AudioExoService.Companion.getPlayer() == null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().showPlayerBottom();
        }
    }

    /**
     * On servers at 15.2 or later this opens the reader detail screen with the post's id, draft
     * flag and type "P". Older servers open the share screen, always marked as a draft.
     */
    public static void openPostDetail(ProjectPostAdapterNew ppan, Post post, View view) {
        Intent intent;
        if (Utility.isServerVersion15_2(ppan.contextRef.get())) {
            intent = new Intent(ppan.activityRef.get(), NewReaderPostDetailActivity.class);
            intent.putExtra("id", post.id);
            intent.putExtra("isDraftPost", post.isDraft);
            intent.putExtra("post_type", "P");
        } else {
            intent = new Intent(ppan.activityRef.get(), ShareScreen.class);
            intent.putExtra("postId", post.id);
            intent.putExtra("isDraftPost", true);
        }
        intent.putExtra("FILTER_STRING", ppan.activityRef.get().getString(R.string.str_write_a_post));
        // isActivityPerformed is set on the hosting activity before every launch from this
        // adapter.
        ppan.activityRef.get().isActivityPerformed = true;
        ppan.activityRef.get().startActivity(intent);
    }

    /**
     * Opens the acknowledgement list for this post with type 2, the adapter's project id and the
     * alert flag. It waits for a result with request code 2001.
     */
    public static void openAcknowledgedList(ProjectPostAdapterNew ppan, Post post, View view) {
        Intent intent = new Intent(ppan.contextRef.get(), AlertAcknowledgedActivity.class);
        intent.putExtra("postID", post.id);
        intent.putExtra("postType", 2);
        // projectId is null unless setProjectId was called before this click.
        intent.putExtra("projectID", ppan.projectId);
        intent.putExtra("isAlertPost", post.isAlertPost);
        ppan.activityRef.get().isActivityPerformed = true;
        ppan.activityRef.get().startActivityForResult(intent, 2001);
    }

    /**
     * Opens the list of users who viewed the post, passing the view count as a string. It uses the
     * same 2001 request code as the acknowledgement list.
     */
    public static void openViewersList(ProjectPostAdapterNew ppan, Post post, View view) {
        Intent intent = new Intent(ppan.activityRef.get(), WikiUserViewList.class);
        intent.putExtra("wikiID", post.id);
        intent.putExtra("totalCount", "" + post.viewsCount);
        intent.putExtra("fromPost", true);
        ppan.activityRef.get().isActivityPerformed = true;
        ppan.activityRef.get().startActivityForResult(intent, 2001);
    }

    /**
     * Rebuilds the colleague action list, then opens the user's own profile when the creator id
     * matches the signed-in user, and a colleague profile otherwise. Guest users get no intent, so
     * nothing opens.
     */
    public static void openCreatorProfile(ProjectPostAdapterNew ppan, Post post, View view) {
        String creatorId = post.creatorID;
        Cache.getInstance().buildColleaguesActionList(ppan.contextRef.get());
        Intent intent;
        if (creatorId.equals(Engage.felixId)) {
            intent = !Engage.isGuestUser ? new Intent(ppan.activityRef.get(), SelfProfileView.class) : null;
        } else {
            intent = !Engage.isGuestUser ? new Intent(ppan.activityRef.get(), ColleagueProfileView.class) : null;
        }
        if (intent != null) {
            intent.putExtra("felixId", creatorId);
            intent.putExtra("following", "");
            intent.putExtra("currentTabNumber", 1);
            ppan.activityRef.get().isActivityPerformed = true;
            ppan.activityRef.get().startActivity(intent);
        }
    }

    /**
     * Sets the view's aspect ratio to the loaded image's width divided by its height. For example,
     * 1200x800 gives 1.5. Null image info leaves the ratio unchanged.
     */
    static void setImageAspectRatio(ProjectPostAdapterNew ppan, SimpleDraweeView view, ImageInfo info) {
        if (info != null) {
            view.setAspectRatio((float) info.getWidth() / info.getHeight());
        }
    }

    /**
     * Swaps in the caller's list without copying and without notifying. After this, setFeedList
     * clears and refills that same caller-owned list.
     */
    public void setData(ArrayList<Post> message) {
        this.posts = message;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFeedList(ArrayList<Post> messageList) {
        posts.clear();
        posts.addAll(messageList);
        notifyDataSetChanged();
    }

    /**
     * Shows one reaction icon when its count is positive and tags it with the post for the shared
     * listener. The first shown icon gets a zero left margin and each later one a -20 px margin,
     * so the icons overlap.
     */
    private void bindReactionCount(final int likeCount, final View iv, final Post post) {
        if (likeCount > 0) {
            final LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) iv.getLayoutParams();
            if (!reactionMarginApplied) {
                layoutparam.setMargins(0, 0, 0, 0);
                reactionMarginApplied = true;
            } else
                layoutparam.setMargins(-20, 0, 0, 0);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(this.clickListener);
            iv.setLayoutParams(layoutparam);
            iv.setTag(post);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer when hasFooter is set. For example, 20 posts
        // give 21 items.
        return hasFooter ? posts.size() + 1 : posts.size();
    }

    /**
     * Despite its name, the argument is stored directly into hasFooter. Passing true shows the
     * footer and passing false hides it.
     */
    public void setNoFooter(boolean flag) {
        hasFooter = flag;
    }

    public void setProjectId(final String id) {
        this.projectId = id;
    }

    /**
     * Holds the views of one post card. Listeners and data are set on each bind, while theme
     * colours and chip styles are applied once when the holder is created.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        final Chip announcementChip, mustReadChip, alertChip;
        final TextView createdAtView, createdByView, titleView, likeTextView, viewCountView, podcastIconView, tileTextView;
        final SimpleDraweeView tileImageView, profileImageView;
        final View pinItButtonParent, viewLayout;
        TextView awesomeTextView;
        final RelativeLayout tileTextLayout;
        TextView ackCountView;
        View ackPostButton, ackLayout;

        NewsViewHolder(View view) {
            super(view);

            // Initialize
            announcementChip = view.findViewById(R.id.announcement_txt);
            mustReadChip = view.findViewById(R.id.mustread_txt);
            alertChip = view.findViewById(R.id.post_alert_txt);
            awesomeTextView = view.findViewById(R.id.post_text_awsome_view);
            final TextView descriptionView = view.findViewById(R.id.company_description);
            createdAtView = view.findViewById(R.id.created_at);
            createdByView = view.findViewById(R.id.created_by);
            // The link colour is applied once per holder from the constructor's linkColorHex. Dark
            // mode is fixed for the adapter's lifetime.
            createdByView.setLinkTextColor(Color.parseColor(linkColorHex));
            titleView = view.findViewById(R.id.company_title);
            tileImageView = view.findViewById(R.id.tile_image);
            profileImageView = view.findViewById(R.id.profile_img);
            final LinearLayout imageView = view.findViewById(R.id.lyt_img);
            final RelativeLayout rl = view.findViewById(R.id.lyt_info);
            likeTextView = view.findViewById(R.id.like_txt);
            viewLayout = view.findViewById(R.id.view_layout);
            viewCountView = view.findViewById(R.id.view_count);
            pinItButtonParent = view.findViewById(R.id.pin_it_btn_parent);
            podcastIconView = view.findViewById(R.id.podcastIcon);
            boolean isDark = ConfigurationCache.postCardColor.equalsIgnoreCase("dark");
            tileTextView = view.findViewById(R.id.tileTextView);
            ackPostButton = view.findViewById(R.id.ackPostBtn);
            MAThemeUtil.INSTANCE.setThemeSelectorBackground(ackPostButton);
            ackLayout = view.findViewById(R.id.ack_layout);
            ackCountView = view.findViewById(R.id.ack_count_txt);
            tileTextLayout = view.findViewById(R.id.tiletextView_layout);
            // isScheduleOrDraftPost is read when each holder is created. It must be set before the
            // RecyclerView creates its first holders, or earlier holders keep their like, reaction
            // and view count views.
            if (isScheduleOrDraftPost) {
                view.findViewById(R.id.like_layout).setVisibility(View.GONE);
                view.findViewById(R.id.imageView2).setVisibility(View.GONE);
                view.findViewById(R.id.reaction_layout).setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }
            //configure announcement chip color
            ColorConfigureUtil util = ColorConfigureUtil.INSTANCE;
            util.announcementPostColor(announcementChip);
            util.mustReadPostColor(mustReadChip);
            util.alertPostColor(alertChip);
        }
    }
}
