/*
 * Displays a scrolling list of posts, with an optional last row that shows a "fetching older"
 * message and drives paging. The adapter keeps its own copy of the feed list, and setFeedList
 * refills that copy in place. The noFooter flag decides whether getItemCount adds one row;
 * getItemViewType gives the row at index feeds.size() type 2 (footer) and every other row type 1.
 * Binding a post picks one of five tile presentations (acknowledgement preview, icon, text tile,
 * placeholder image or remote image), tags shared listeners with the Feed, and lays out reaction
 * icons and counts. Binding the footer either drops the footer and refreshes, or asks
 * loadMoreListener for more posts.
 */
package com.ms.engage.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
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
import java.util.ArrayList;

/**
 * The caller supplies the click, long-click and item listeners. Post views carry their Feed as a
 * tag so that one clickListener can tell which post was tapped.
 */
public class CompanyPostAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseActivity activity;
    /**
     * Held softly, so every contextRef.get() call depends on the referenced context still being
     * reachable.
     */
    private final SoftReference<Context> contextRef;
    private final LayoutInflater inflater;
    /**
     * This is the adapter's own list. setFeedList clears and refills this instance instead of
     * replacing it.
     */
    private final ArrayList<Feed> feeds;
    private final EmptyRecyclerView recyclerView;
    private final OnLoadMoreListener loadMoreListener;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    final OnItemClick itemClickListener;
    /**
     * When true, getItemCount counts one extra row, the footer, at index feeds.size(). It is set
     * in the constructor for long initial lists, cleared by footer binding once every feed is
     * fully on screen, and can also be set through setNoFooter.
     */
    private boolean noFooter = false;
    /**
     * 280 dp converted to pixels. It is used as the height of the placeholder tile image on
     * servers that are not 14.2.
     */
    private final int imageWidth;
    /**
     * Chooses the footer label. FooterViewHolder reads it only at construction, so it must be set
     * before the footer view is created.
     */
    private boolean postModule;
    private final boolean server14_2Supported;
    boolean server15_5Supported, server14_4Supported;
    private final boolean darkMode;
    /**
     * Both hold "#RRGGBB" strings built in the constructor. linkColorHex is passed into the
     * author-line HTML and becomes the link colour; textColorHex becomes the plain text colour.
     */
    String linkColorHex = "", textColorHex = "";
    private final boolean yard4App;
    /**
     * Reset to false at the start of each reaction bind so that only the first visible reaction
     * icon gets a zero left margin.
     */
    private boolean reactionMarginSet;

    public CompanyPostAdapterNew(final BaseActivity activity, final Context context, final ArrayList<Feed> feedlist,
                                 final EmptyRecyclerView recyclerView, final OnLoadMoreListener loadMoreListener, final View.OnClickListener clickListener, final OnItemClick itemClickListener, final View.OnLongClickListener longClickListener) {
        this.activity = activity;
        contextRef=new SoftReference<>(context);
        // A shallow copy, so later adds or removes on the caller's list do not change what this
        // adapter shows.
        feeds = new ArrayList<>(feedlist);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.clickListener = clickListener;
        // Example: if the initial list holds more items than Constants.WIKIS_LIMIT, the footer row
        // is counted from the start. A shorter list starts with no footer until setNoFooter(true)
        // is called.
        if (feedlist.size() > Constants.WIKIS_LIMIT) {
            noFooter = true;
        }
        imageWidth = UiUtility.dpToPx(context, 280);

        server14_2Supported = Utility.isServerVersion14_2(context);
        server14_4Supported = Utility.isServerVersion14_4(activity);
        this.itemClickListener = itemClickListener;
        // Dark styling applies when the configured post card colour is "dark" (in any letter case)
        // or when the device dark mode is on.
        darkMode = ConfigurationCache.postCardColor.equalsIgnoreCase("dark") || KUtility.INSTANCE.isDarkModeOn(context);
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six hex digits. For
        // example, a colour of 0xFF1A2B3C becomes "#1A2B3C".
        linkColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(activity, darkMode ? R.color.post_dark_str_in_color : R.color.theme_color)));
        textColorHex = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(activity, darkMode ? R.color.post_dark_str_in_color : R.color.black)));
        yard4App = context.getResources().getBoolean(R.bool.isYard4App);
        this.longClickListener = longClickListener;
        server15_5Supported= Utility.isServerVersion15_5(context);
    }

    @Override
    public int getItemCount() {
        Log.e("in", "item count " + feeds.size());
        // Example: with noFooter true and 10 feeds, this returns 11, and position 10 is bound as
        // the footer.
        if (noFooter) {
            return (feeds.size() + 1);
        } else {
            return feeds.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A type 2 row exists only when getItemCount has counted the extra row. Otherwise position
        // never reaches feeds.size().
        return position == feeds.size() ? 2 : 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates a post card; any other type inflates the footer layout.
        if (viewType == 1) {
            return new PostViewHolder(inflater.inflate(R.layout.company_news_item, parent, false));
        } else {
            return new FooterViewHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final PostViewHolder postHolder = (PostViewHolder) holder;
            final Feed feed = feeds.get(position);
            postHolder.titleView.setText(KUtility.INSTANCE.fromHtml(feed.companyNewsHeader));

            // formatPostTitle builds HTML for the author and conversation line, with links
            // coloured by linkColorHex, and fromHtml turns it into a Spanned.
            Spanned string = KUtility.INSTANCE.fromHtml(KUtility.INSTANCE.formatPostTitle(feed.name, feed.convName, feed.fromUserId, feed.convId, feed.id, feed.isInMultipleTeams, linkColorHex,Color.parseColor(textColorHex)));
            postHolder.createdByView.setText(string);
            postHolder.createdByView.setLinksClickable(true);

            // Without LinkMovementMethod, the spans in the author line would not react to taps.
            postHolder.createdByView.setMovementMethod(LinkMovementMethod.getInstance());
            KtExtensionKt.removeLinksUnderline(postHolder.createdByView);

            // Times are epoch values stored as strings. On 15.5 servers, a non-null updatedAt
            // other than "0" replaces createdAt. A non-numeric string would make Long.parseLong
            // throw NumberFormatException.
            String timeString =feed.createdAt;
            if (server15_5Supported && feed.updatedAt!=null &&!feed.updatedAt.equals("0")){
                timeString=feed.updatedAt;
            }
            postHolder.createdAtView.setText(TimeUtility.formatTime(Long.parseLong(timeString)));
            final SimpleDraweeView profileImage = postHolder.profileImage;
            // With no image URL, the avatar is hidden and its click listener cleared, so a
            // recycled view does not keep the previous post's listener.
            if (feed.imgUrl != null && feed.imgUrl.length() > 0) {
                profileImage.setVisibility(VISIBLE);
                // A minimal EngageUser is registered in the shared colleague cache from the post's
                // author data before its default-photo flag is computed.
                EngageUser user = new EngageUser(feed.fromUserId, feed.name);
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";
                user.imageUrl = feed.imgUrl;
                user.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(user);
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);

                // Photo shape 2 gives a circular avatar. This applies only if the view's hierarchy
                // already has rounding params to modify.
                if (Utility.getPhotoShape(contextRef.get()) == 2) {
                    RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        profileImage.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), feed.name));
                // Spaces in the URL are encoded as %20. For a default photo, Uri.EMPTY is set so
                // the placeholder drawable derived from the sender name stays visible.
                profileImage.setImageURI(!user.hasDefaultPhoto && feed.imgUrl != null ? Uri.parse(feed.imgUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
                profileImage.setOnClickListener(v -> openProfile(feed));
            } else {
                profileImage.setVisibility(GONE);
                profileImage.setOnClickListener(null);
            }
            postHolder.titleView.setVisibility(VISIBLE);
            // Acknowledgement preview: the server is 14.2, the post needs an acknowledgement the
            // user has not given, and the server is not 15.6. The content is replaced by a preview
            // string, and the acknowledge button carries the Feed for clickListener.
            if (server14_2Supported && feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activity)) {
                postHolder.tileTextView.setVisibility(VISIBLE);
                postHolder.tileTextLayout.setVisibility(VISIBLE);
                postHolder.tileImage.setVisibility(GONE);
                postHolder.awesomeTextView.setVisibility(GONE);
                postHolder.tileTextView.setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                postHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.black));
                postHolder.tileTextView.setTextSize(16.0f);
                postHolder.tileTextView.setGravity(Gravity.CENTER_VERTICAL);
                postHolder.tileTextView.setText(R.string.post_content_preview);
                postHolder.ackPostButton.setVisibility(VISIBLE);
                postHolder.ackPostButton.setTag(feed);
                postHolder.ackPostButton.setOnClickListener(clickListener);
            } else {
                // normal mobile post
                if (feed.iconProperties != null && !feed.iconProperties.isEmpty()) {
                    postHolder.tileTextView.setVisibility(GONE);
                    postHolder.tileImage.setVisibility(GONE);
                    postHolder.tileTextLayout.setVisibility(GONE);
                    postHolder.awesomeTextView.setVisibility(VISIBLE);
                    postHolder.ackPostButton.setVisibility(GONE);

                    try {
                        String[] props = feed.iconProperties.split(":");
                        String icon = props[0];
                        String bg = props[1];
                        String color = props[2];
                        postHolder.awesomeTextView.setBackgroundColor(Color.parseColor(bg));
                        postHolder.awesomeTextView.setTextColor(Color.parseColor(color));
                        postHolder.awesomeTextView.setTypeface(TextDrawable.getFont(contextRef.get(), icon));
                        postHolder.awesomeTextView.setText(Utility.getStringResourceByName(contextRef.get(), icon));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (feed.tileUrl == null || feed.tileUrl.isEmpty() || feed.tileUrl.contains("...") || (server14_2Supported && Utility.isDefaultPostUrl(feed.tileUrl))) {
                    // On 14.2 servers, the header message is shown as a large text tile and the
                    // title is hidden. The background comes from the lowercased first character of
                    // the header, or news_background when the header is empty.
                    if (server14_2Supported) {
                        postHolder.tileTextView.setVisibility(VISIBLE);
                        postHolder.tileTextLayout.setVisibility(VISIBLE);
                        postHolder.tileImage.setVisibility(GONE);
                        postHolder.titleView.setVisibility(GONE);
                        postHolder.awesomeTextView.setVisibility(GONE);
                        String headerText = KUtility.INSTANCE.fromHtml(feed.feedHeaderMessage).toString();
                        postHolder.tileTextView.setText(headerText);
                        if (!headerText.isEmpty()) {
                            String colorCode = Utility.getPostColorOfChar(headerText.toLowerCase().charAt(0));
                            postHolder.tileTextView.setBackgroundColor(Color.parseColor(colorCode));
                        } else {
                            postHolder.tileTextView.setBackgroundResource(R.color.news_background);
                        }
                        postHolder.tileTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                        postHolder.ackPostButton.setVisibility(GONE);
                        postHolder.tileTextView.setTextSize(32.0f);
                    } else {
                        // Otherwise a plain placeholder is shown: the image is cleared, the height
                        // is set to imageWidth, the width to -1 (MATCH_PARENT), and the aspect
                        // ratio to 1.2.
                        postHolder.tileImage.setImageURI(Uri.EMPTY);
                        postHolder.tileImage.setBackgroundResource(R.color.news_background);
                        postHolder.tileImage.getLayoutParams().height = imageWidth;
                        postHolder.tileImage.getLayoutParams().width = -1;
                        postHolder.tileImage.setAspectRatio(1.2f);
                        postHolder.tileImage.setVisibility(VISIBLE);
                        postHolder.awesomeTextView.setVisibility(GONE);
                        postHolder.tileTextView.setVisibility(GONE);
                        postHolder.titleView.setVisibility(VISIBLE);
                        postHolder.ackPostButton.setVisibility(GONE);
                        postHolder.tileTextLayout.setVisibility(GONE);
                    }
                } else {
                    postHolder.tileImage.setVisibility(VISIBLE);
                    postHolder.ackPostButton.setVisibility(GONE);
                    postHolder.awesomeTextView.setVisibility(GONE);
                    postHolder.tileTextView.setVisibility(GONE);
                    postHolder.tileTextLayout.setVisibility(GONE);
                    // adjusts the tile's aspect ratio to the loaded image
                    final BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (imageInfo != null) {
                                postHolder.tileImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }
                        }
                    };
                    String url;
                    String tileUrl = feed.tileUrl;
                    if (!tileUrl.startsWith("https://")) {
                        url = "https://" + Engage.domain + "." + Engage.url + tileUrl;
                    } else {
                        url = tileUrl;
                    }
                    // The controller shows a bundled placeholder as the low-resolution image first
                    // and keeps the last image if the load fails. Passing the view's current
                    // controller as the old controller lets Fresco reuse it for a recycled row.
                    final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                            setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(contextRef.get(), R.drawable.placeholder_1)))
                            .setImageRequest(ImageRequest.fromUri(url))
                            .setOldController(postHolder.tileImage.getController())
                            .setAutoPlayAnimations(true)
                            .setRetainImageOnFailure(true)
                            .setControllerListener(listener)
                            .build();
                    if (controller != null) {
                        postHolder.tileImage.setController(controller);
                    }
                    postHolder.tileImage.setBackgroundResource(R.color.post_bg_color);
                    postHolder.tileImage.setVisibility(VISIBLE);
                    postHolder.titleView.setVisibility(VISIBLE);
                    postHolder.ackPostButton.setVisibility(GONE);
                    postHolder.tileTextView.setGravity(0);
                }
            }

            // The row click passes the position captured when the row was bound.
            postHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v, position));
            postHolder.likeTextView.setOnClickListener(clickListener);

            // The comment button is shown only when comments are enabled, but it gets its tag and
            // listener in either case.
            if (feed.areCommentsEnabled)
                postHolder.itemView.findViewById(R.id.commentBtn).setVisibility(VISIBLE);
            else
                postHolder.itemView.findViewById(R.id.commentBtn).setVisibility(GONE);

            postHolder.itemView.findViewById(R.id.commentBtn).setTag(feed);
            postHolder.itemView.findViewById(R.id.commentBtn).setOnClickListener(clickListener);
            postHolder.likeTextView.setOnLongClickListener(longClickListener);
            PressEffectHelper.attach(postHolder.likeTextView);
            postHolder.likeTextView.setTag(feed);
            // Reset before the six calls below, whose order (like, superlike, haha, yay, wow, sad)
            // decides which visible icon comes first without overlap.
            reactionMarginSet = false;

            bindReactionCount(feed.likeCount, postHolder.itemView.findViewById(R.id.reaction_like_img), feed);
            bindReactionCount(feed.superlikeCount, postHolder.itemView.findViewById(R.id.reaction_superlike_img), feed);
            bindReactionCount(feed.hahaCount, postHolder.itemView.findViewById(R.id.reaction_haha_img), feed);
            bindReactionCount(feed.yayCount, postHolder.itemView.findViewById(R.id.reaction_yay_img), feed);
            bindReactionCount(feed.wowCount, postHolder.itemView.findViewById(R.id.reaction_wow_img), feed);
            bindReactionCount(feed.sadCount, postHolder.itemView.findViewById(R.id.reaction_sad_img), feed);
            // The total adds the six reaction counts. At zero, the reaction strip and the count
            // row are hidden; otherwise the formatted total is shown and, when tapped, passes the
            // Feed to clickListener.
            int totalCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount;

            TextView reactionViewTotal = postHolder.itemView.findViewById(R.id.reaction_count_total);
            if (totalCount == 0) {
                reactionViewTotal.setVisibility(GONE);
                postHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(GONE);
                postHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(GONE);
            } else {
                postHolder.itemView.findViewById(R.id.reaction_layout).setVisibility(VISIBLE);
                postHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(VISIBLE);
                reactionViewTotal.setTag(feed);
                reactionViewTotal.setOnClickListener(clickListener);
                reactionViewTotal.setText(Utility.formatTotalCount(totalCount));
                reactionViewTotal.setVisibility(VISIBLE);
            }


            // The view-count area opens the list of viewers only when configuration enables that
            // link. Otherwise its listener is cleared for recycled rows.
            if (ConfigurationCache.isPostViewCountLinkConfig)
                postHolder.viewLayout.setOnClickListener(v -> openViewedUsers(feed));
            else
                postHolder.viewLayout.setOnClickListener(null);

            postHolder.ackLayout.setOnClickListener(v -> openAcknowledgedList(feed));
            if (feed.isCompanyAnnouncement || feed.isAnnouncement) {
                postHolder.announcementChip.setVisibility(VISIBLE);
            } else {
                postHolder.announcementChip.setVisibility(GONE);
            }

            if (feed.isCompanyMustRead || feed.isDepartmentMustRead) {
                postHolder.mustReadChip.setVisibility(VISIBLE);
            } else {
                postHolder.mustReadChip.setVisibility(GONE);
            }

            if (feed.isFeedArchived) {
                postHolder.archivedView.setVisibility(VISIBLE);
            } else {
                postHolder.archivedView.setVisibility(GONE);
            }

            // Alert posts, and acknowledgement posts on 14.4 servers, show an acknowledgement
            // count instead of a view count. Either count appears only when it is above zero and
            // the app is not the yard4 build. If views are hidden, the count row stays visible
            // only while reactions plus acknowledgements are above zero.
            if (ConfigurationCache.postViewCountVisibility) {
                if (feed.isAlertPost || (feed.isAckRequired && server14_4Supported)) {
                    postHolder.ackLayout.setVisibility(VISIBLE);
                    postHolder.viewLayout.setVisibility(GONE);
                    if (feed.ackCount > 0 && !yard4App) {
                        postHolder.ackLayout.setVisibility(VISIBLE);
                        postHolder.ackCountView.setText(feed.ackCount + "");
                    } else {
                        postHolder.ackLayout.setVisibility(GONE);
                    }
                } else {
                    postHolder.alertChip.setVisibility(GONE);
                    postHolder.ackLayout.setVisibility(GONE);
                    if (feed.totalViewCount > 0 && !yard4App) {
                        postHolder.viewLayout.setVisibility(VISIBLE);
                        postHolder.viewCountView.setText(String.valueOf(feed.totalViewCount));
                        postHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(VISIBLE);
                    } else {
                        postHolder.viewLayout.setVisibility(GONE);
                        int totalAllCount = feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount + feed.ackCount;
                        if (totalAllCount == 0) {
                            postHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(GONE);
                        } else {
                            postHolder.itemView.findViewById(R.id.reactionViewCount).setVisibility(VISIBLE);
                        }
                    }
                }
            } else {
                postHolder.ackLayout.setVisibility(GONE);
                postHolder.viewLayout.setVisibility(GONE);
            }

            // This sets the final alert chip visibility for every post, after the branch above.
            postHolder.alertChip.setVisibility(feed.isAlertPost ? VISIBLE : GONE);

            // The voice icon shows for voice-enabled posts unless an unacknowledged
            // acknowledgement is still pending on a server below 15.6.
            if (feed.isPostVoiceEnabled && (!feed.isAckRequired || feed.isAcknowledge || Utility.isServerVersion15_6(activity))) {
                postHolder.podcastIconView.setVisibility(VISIBLE);
                postHolder.podcastIconView.setOnClickListener(v -> playPostVoice(feed));
            } else {
                postHolder.podcastIconView.setVisibility(GONE);
            }


            // When the dark mode is on.
            if (darkMode) {
                // Dark mode recolours labels, icons, dividers and the card background. The light
                // branch only sets the view count and its icon to the theme colour.
                int post_dark_label_color = ContextCompat.getColor(contextRef.get(), R.color.post_dark_label_color);

                postHolder.titleView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_list_title_color));
                postHolder.likeTextView.setTextColor(post_dark_label_color);
                TextView txtViewLike = holder.itemView.findViewById(R.id.like_icon_view);
                txtViewLike.setTextColor(post_dark_label_color);
                postHolder.createdAtView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_timestamp_color));
                postHolder.createdByView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_timestamp_color));
                postHolder.viewCountView.setTextColor(post_dark_label_color);
                postHolder.ackCountView.setTextColor(post_dark_label_color);
                TextView txtViewView = holder.itemView.findViewById(R.id.imageView2);
                txtViewView.setTextColor(post_dark_label_color);
                TextView txtViewAck = holder.itemView.findViewById(R.id.ack_imageView);
                txtViewAck.setTextColor(post_dark_label_color);
                TextView txtViewLike1 = holder.itemView.findViewById(R.id.like_icon_view);
                txtViewLike1.setTextColor(post_dark_label_color);
                TextView txtReactionTotal = holder.itemView.findViewById(R.id.reaction_count_total);
                txtReactionTotal.setTextColor(post_dark_label_color);
                TextView txtComment = holder.itemView.findViewById(R.id.commentBtn);
                txtComment.setTextColor(post_dark_label_color);
                TextView podcastIcon = holder.itemView.findViewById(R.id.podcastIcon);
                podcastIcon.setTextColor(post_dark_label_color);
                holder.itemView.findViewById(R.id.divider1).setBackgroundColor(post_dark_label_color);
                holder.itemView.findViewById(R.id.divider2).setBackgroundColor(post_dark_label_color);
                holder.itemView.findViewById(R.id.parent).setBackgroundColor(ContextCompat.getColor(contextRef.get(), R.color.post_dark_mode));
            } else {
                postHolder.viewCountView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
                TextView txtViewView = holder.itemView.findViewById(R.id.imageView2);
                txtViewView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.theme_color));
            }

            // The like label uses the theme colour when the user has liked the post, and the
            // mode's label colour otherwise.
            postHolder.likeTextView.setTextColor(feed.isLiked ? MAThemeUtil.INSTANCE.getThemeColor(activity) : ContextCompat.getColor(activity, darkMode ? R.color.post_dark_label_color : R.color.black_dark));

            // The play button overlay appears only on posts that contain video.
            if (feed.isPostContainsVideo) {
                holder.itemView.findViewById(R.id.featureImagePlayBtn).setVisibility(VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.featureImagePlayBtn).setVisibility(GONE);
            }
        }else {
            // Footer binding: the linear layout manager's visible positions decide whether the
            // footer should go away or trigger a page load.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null)
                Log.d("last Visible item ", "" + (manager.findLastVisibleItemPosition() + 1));
            Log.d("position ", "" + position);

            // With no feeds, the footer neither pages nor removes itself.
            if (feeds.size() == 0)
                return;
            if (manager != null) {
                // Example: with 5 feeds and the last fully visible index at 4, 4 + 1 >= 5, so
                // every feed fits on screen. The footer is dropped and a full refresh is posted
                // 200 ms later instead of running inside this bind, since RecyclerView rejects
                // change notifications while it is computing layout.
                if (manager.findLastCompletelyVisibleItemPosition() + 1 >= feeds.size()) {
                    noFooter=false;
                    new Handler().postDelayed(() -> {
                        notifyDataSetChanged();
                    },200);
                }else{
                    // Otherwise, more data is requested when the footer is the row just after the
                    // last visible item. For example, the last visible index is 9 and the footer
                    // is at 10.
                    if (manager.findLastVisibleItemPosition() + 1 == position  && loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }



        }
    }

    /**
     * Sets the view's aspect ratio to the image's width divided by its height, the same
     * calculation the inline listener in onBindViewHolder makes. Null image info leaves the view
     * unchanged.
     */
    static void setImageAspectRatio(CompanyPostAdapterNew adapter, SimpleDraweeView view, ImageInfo imageInfo) {
        if (imageInfo != null) {
            view.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    /**
     * The post id is the last path segment of detailsURL, so ".../posts/123" gives "123". It is
     * sent with post type 2 and an empty project id, and the result is requested with code 2001.
     */
    public void openAcknowledgedList(Feed feed) {
        Intent intent = new Intent(contextRef.get(), AlertAcknowledgedActivity.class);
        String detailsURL = feed.detailsURL;
        intent.putExtra("postID", detailsURL.substring(detailsURL.lastIndexOf("/") + 1));
        intent.putExtra("postType", 2);
        intent.putExtra("projectID", "");
        intent.putExtra("isAlertPost", feed.isAlertPost);
        activity.isActivityPerformed = true;
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Starts the audio service in the foreground with the voice URL and the post header as its
     * name. If no player existed yet and a base activity instance is available, that activity
     * shows its bottom player.
     */
    void playPostVoice(Feed feed) {
        Intent intent = new Intent(contextRef.get(), AudioExoService.class);
        intent.putExtra("url", feed.postVoiceUrl);
        intent.putExtra("name", feed.companyNewsHeader);
        ContextCompat.startForegroundService(contextRef.get(), intent);
        if (AudioExoService.Companion.getPlayer() == null && BaseActivity.baseIntsance.get() != null) {
            BaseActivity.baseIntsance.get().showPlayerBottom();
        }
    }

    /**
     * Opens the viewer list for this post, passing the total view count as a string, and requests
     * a result with code 2001.
     */
    void openViewedUsers(Feed feed) {
        Intent intent = new Intent(contextRef.get(), WikiUserViewList.class);
        intent.putExtra("newsID", feed.id);
        intent.putExtra("totalCount", "" + feed.totalViewCount);
        activity.isActivityPerformed = true;
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Posts with category 18 open nothing. For other posts, the author's own id opens the self
     * profile and any other id opens a colleague profile. Guest users get no intent, so nothing is
     * started.
     */
    void openProfile(Feed feed) {
        String fromUserId = feed.fromUserId;
        if (feed.intCategory != 18) {
            Cache.getInstance().buildColleaguesActionList(contextRef.get());
            Intent intent = null;
            if (fromUserId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser) {
                    intent = new Intent(contextRef.get(), SelfProfileView.class);
                }
            } else if (!Engage.isGuestUser) {
                intent = new Intent(contextRef.get(), ColleagueProfileView.class);
            }
            if (intent != null) {
                intent.putExtra("felixId", fromUserId);
                intent.putExtra("following", "");
                intent.putExtra("currentTabNumber", 1);
                activity.isActivityPerformed = true;
                contextRef.get().startActivity(intent);
            }
        }
    }

    /**
     * Looks up all child views once per inflated card. The author line's link and text colours are
     * fixed here from darkMode, and the three chips take their colours from configuration.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        final Chip announcementChip;
        final Chip mustReadChip;
        final Chip alertChip;
        final View viewLayout;
        final TextView titleView;
        final TextView viewCountView;
        final TextView createdAtView;
        final TextView createdByView;
        final SimpleDraweeView profileImage;
        final TextView likeTextView;
        final RelativeLayout tileTextLayout;
        final TextView podcastIconView;
        final TextView tileTextView;
        final View ackPostButton;
        final View pinItButtonParent;
        final SimpleDraweeView tileImage;
        final TextView awesomeTextView;
        final View ackLayout;
        TextView ackCountView;
        final View archivedView;

        PostViewHolder(View view) {
            super(view);
            announcementChip = view.findViewById(R.id.announcement_txt);
            mustReadChip = view.findViewById(R.id.mustread_txt);
            alertChip = view.findViewById(R.id.post_alert_txt);
            TextView descriptionView = view.findViewById(R.id.company_description);
            createdAtView = view.findViewById(R.id.created_at);
            createdByView = view.findViewById(R.id.created_by);
            createdByView.setLinkTextColor(Color.parseColor(linkColorHex));
            createdByView.setTextColor(ContextCompat.getColor(contextRef.get(), darkMode ? R.color.post_dark_str_in_color : R.color.theme_color));
            titleView = view.findViewById(R.id.company_title);
            tileImage = view.findViewById(R.id.tile_image);
            profileImage = view.findViewById(R.id.profile_img);
            awesomeTextView =  view.findViewById(R.id.post_text_awsome_view);
            LinearLayout leftLayout = view.findViewById(R.id.lyt_img);
            RelativeLayout rightLayout = view.findViewById(R.id.lyt_info);
            likeTextView = view.findViewById(R.id.like_txt);
            PressEffectHelper.attach(likeTextView);
            viewLayout = view.findViewById(R.id.view_layout);
            viewCountView = view.findViewById(R.id.view_count);
            podcastIconView = view.findViewById(R.id.podcastIcon);
            tileTextView = view.findViewById(R.id.tileTextView);
            pinItButtonParent = view.findViewById(R.id.pin_it_btn_parent);
            ackPostButton = view.findViewById(R.id.ackPostBtn);
            MAThemeUtil.INSTANCE.setThemeSelectorBackground(ackPostButton);
            ackLayout = view.findViewById(R.id.ack_layout);
            ackCountView = view.findViewById(R.id.ack_count_txt);
            tileTextLayout = view.findViewById(R.id.tiletextView_layout);
            archivedView=view.findViewById(R.id.archived_view);
            ColorConfigureUtil.INSTANCE.announcementPostColor(announcementChip);
            ColorConfigureUtil.INSTANCE.mustReadPostColor(mustReadChip);
            ColorConfigureUtil.INSTANCE.alertPostColor(alertChip);
        }
    }

    /**
     * The footer label is the "fetching older" string followed by the post or news plural name.
     * Its margins of 100, 10, 10 and 10 are raw pixels, not dp.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
            TextView old_feeds_text = view.findViewById(R.id.old_feeds_id);
            StringBuilder text = new StringBuilder(contextRef.get().getString(R.string.fetching_older) + " ");
            text.append(postModule ? ConfigurationCache.PostPluralName : ConfigurationCache.CompanyNewsLabelName);
            old_feeds_text.setText(text.toString());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textParams.setMargins(100, 10, 10, 10);
            textParams.gravity = Gravity.CENTER;
            old_feeds_text.setLayoutParams(textParams);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(old_feeds_text);
            MAThemeUtil.INSTANCE.setProgressBarColor(view.findViewById(R.id.old_feeds_footer_progressbar));

        }
    }

    /**
     * Replaces the contents in place and refreshes every row. The noFooter flag is left unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setFeedList(final ArrayList<Feed> list) {
        feeds.clear();
        feeds.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. getItemCount reads it on the next count, and this method does not
     * notify the adapter itself.
     */
    public void setNoFooter(final boolean flag) {
        noFooter = flag;
    }

    public void setPostModule(final boolean flag) {
        postModule = flag;
    }

    //adding reaction image margin for overlapped effect
    private void bindReactionCount(int count, View reactionView, Feed feed) {
        if (count > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) reactionView.getLayoutParams();
            if (!reactionMarginSet) {
                params.setMargins(0, 0, 0, 0); // left,top,right,bottom
                reactionMarginSet = true;
            } else {
                params.setMargins(-20, 0, 0, 0);
            }

            reactionView.setVisibility(VISIBLE);
            reactionView.setOnClickListener(clickListener);
            reactionView.setLayoutParams(params);
            reactionView.setTag(feed);
        } else {
            reactionView.setVisibility(GONE);
        }
    }
}
