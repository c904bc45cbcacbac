package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private final boolean hashTagEnabled;
    /**
     * The context and activity are held through soft and weak references, so the adapter does not
     * keep them alive. get() may return null once they are collected.
     */
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private final View.OnClickListener itemClickListener;
    private final View.OnLongClickListener longClickListener;
    private final SwipeMenuRecyclerView recyclerView;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private final boolean canManageFeeds;
    /**
     * The handler is passed to attachment filtering so that work can post back to this thread.
     */
    final Handler handler;

    private String filterText = "";
    private boolean chartSelectable;
    private int themeColor;
    private LinearLayoutManager layoutManager;
    private TextView firstTextView;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType()!=2){
            View container = holder.itemView.findViewById(R.id.container);
            // -1 is MATCH_PARENT. It restores a container height that an earlier bind may have
            // changed, so the recycled view starts at full size. Every layout except type 2 must
            // contain R.id.container, or this throws.
            container.getLayoutParams().height = -1;
        }
        else {
            View feedText = holder.itemView.findViewById(R.id.feed_txt);
            if (feedText != null){
                holder.itemView.findViewById(R.id.feed_txt).invalidate();
            }
        }

        // Queue an unseen feed as read once it scrolls away while the list shows more than one full item
        boolean multiple = false;
        if (getItemCount() > 2 && ConfigurationCache.isFeedMarkAsReadInScroll) {
            Feed f = null;
            if (holder instanceof FeedBasicHolder) {
                // The Feed is read from the item view's tag under R.string.idle_str, so binding
                // must store it there for this to find anything.
                f = (Feed) ((FeedBasicHolder) holder).itemView.getTag(R.string.idle_str);
            }
            else if (holder instanceof FeedWithCommentHolder) {
                f = (Feed) ((FeedWithCommentHolder) holder).itemView.getTag(R.string.idle_str);
            }
            if (layoutManager != null) {
                int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                // Both positions come from completely visible items, and -1 means none is fully
                // visible. With first=3 and last=3 a single item fills the screen, so nothing is
                // queued as read.
                if (lastIndex != firstIndex && lastIndex != -1) {
                    multiple = true;
                }
            }
            if (f != null && f.isUnseen) {
                // Categories 8 and 9 are never queued. The contains check keeps each id in
                // unreadFeedIds at most once, however often its view is recycled.
                if (f.intCategory != 8 && f.intCategory != 9 && !FeedsCache.unreadFeedIds.contains(f.id) && multiple) {
                    FeedsCache.unreadFeedIds.add(f.id);
                }
            }
        }

        // The feed is queued as read before the superclass handles recycling.
        super.onViewRecycled(holder);
    }

    private boolean isTrainingFeed(Feed feed){
        // Training feeds need server version 15.1 or later, category "TR" and a sub-category of P,
        // F or M. The category must be non-null.
        return Utility.isServerVersion15_1(activityRef.get()) && feed.category.equals("TR") && feed.subCategory != null && (feed.subCategory.equals("P") || feed.subCategory.equals("F") || feed.subCategory.equals("M"));

    }

    private void styleContinueReading(TextView textView, boolean boolValue) {
        if (Utility.linkifyTextView(textView, activityRef.get(), false, false, hashTagEnabled && boolValue)) {
            if (textView.getText().toString().endsWith(" " + activityRef.get().getResources().getString(R.string.str_continue_reading))) {
                Spannable d = (Spannable) textView.getText();
                // indexOf + 1 skips the leading space, so only the label is bolded. For "Hi
                // Continue reading" the span runs from 3 to the end. The cast relies on the text
                // being spannable after linkifyTextView returned true.
                d.setSpan(new StyleSpan(Typeface.BOLD), d.toString().indexOf(" " + activityRef.get().getResources().getString(R.string.str_continue_reading)) + 1, d.length(), 0);
            }
        }
    }

    private void setUserAvatar(SimpleDraweeView draweeView, EngageUser u) {
        // Shape 2 forces circular avatars. This happens only when the hierarchy already has
        // rounding params; otherwise the avatar shape is left unchanged.
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                draweeView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
        // Uri.EMPTY for a default photo or a null URL leaves only the name-based placeholder
        // visible.
        draweeView.setImageURI(!u.hasDefaultPhoto && u.imageUrl != null ? Uri.parse(u.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
    }

    private void bindFeedBody(final SimpleDraweeView tile, TextView titleTextView, TextView iconTitleTextView, Feed feed, View holderItemView, final int i) {
        titleTextView.setVisibility(View.VISIBLE);

        String title;
        // The translated text is used only when translation is toggled on and non-empty; otherwise
        // the header message is shown.
        if (feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty()) {
            title = feed.feedTranslatedText;
        } else {
            title = feed.feedHeaderMessage;
        }

        // The tile is resized to the image's aspect ratio on both intermediate and final images,
        // so progressive loads do not jump size at the end. A failed load falls back to the
        // default post background.
        BaseControllerListener imageControllerListener = new BaseControllerListener () {
            @Override
            public void onFinalImageSet(String id, Object imageInfoObject, Animatable animatable) {
                ImageInfo imageInfo = (ImageInfo) imageInfoObject;
                Log.i("DraweeUpdate", "Image is fully loaded!");
                applyImageAspectRatio(FeedsListRecyclerAdapter.this, tile, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfoObject) {
                ImageInfo imageInfo = (ImageInfo) imageInfoObject;
                super.onIntermediateImageSet(id, imageInfo);

                applyImageAspectRatio(FeedsListRecyclerAdapter.this, tile, imageInfo);
            }

            @Override
            public void onFailure( String id, Throwable throwable) {
                super.onFailure(id, throwable);
                tile.setActualImageResource(R.drawable.post_default_bg);
            }
        };
        if (feed.iconProperties != null && !feed.iconProperties.isEmpty()) {
            iconTitleTextView.setVisibility(View.GONE);
            tile.setVisibility(View.GONE);

            TextView textAwesomeIcon = holderItemView.findViewById(R.id.post_text_awsome_view);
            textAwesomeIcon.setVisibility(View.VISIBLE);
            try {
                // iconProperties is expected as "name:background:textColor". Fewer than three
                // parts or an unparsable color throws, and the error is swallowed. The icon view
                // then stays visible with whatever styling was already applied.
                String[] components = feed.iconProperties.split(":");
                final String iconName = components[0];
                final String bgColor = components[1];
                final String textColor = components[2];
                textAwesomeIcon.setBackgroundColor(Color.parseColor(bgColor));
                textAwesomeIcon.setTextColor(Color.parseColor(textColor));
                textAwesomeIcon.setTypeface(TextDrawable.getFont(contextRef.get(), iconName));
                textAwesomeIcon.setText(Utility.getStringResourceByName(contextRef.get(), iconName));

            } catch (Exception ignored) {
            }

        } else {
            holderItemView.findViewById(R.id.post_text_awsome_view).setVisibility(View.GONE);
            // No remote tile is loaded when tileUrl is missing. In hashtag mode the same applies
            // to a default post URL or a missing imgUrl.
            if ((feed.tileUrl == null || feed.tileUrl.isEmpty()) || (hashTagEnabled && (Utility.isDefaultPostUrl(feed.tileUrl) || (feed.imgUrl == null || feed.imgUrl.isEmpty())))) {
                if (hashTagEnabled) {
                    iconTitleTextView.setVisibility(View.VISIBLE);
                    tile.setVisibility(View.GONE);

                    String textTitle = KUtility.INSTANCE.fromHtml(title).toString();
                    iconTitleTextView.setText(textTitle);
                    // The background color is keyed on the first character of the lowercased
                    // title, so this path needs a non-empty title.
                    iconTitleTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(textTitle.toLowerCase().charAt(0))));
                    iconTitleTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
                    titleTextView.setVisibility(View.GONE);
                } else {
                    iconTitleTextView.setVisibility(View.GONE);
                    tile.setVisibility(View.VISIBLE);
                }
                // Clearing the URI stops a recycled tile from showing the previous feed's image.
                tile.setImageURI(Uri.EMPTY);

            } else {
                PipelineDraweeControllerBuilder customerControllerBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setTapToRetryEnabled(true).setRetainImageOnFailure(true);
                customerControllerBuilder.setControllerListener(imageControllerListener);
                // Spaces are encoded as %20 so the tile URL parses as a loadable URI.
                DraweeController controller = customerControllerBuilder.setImageRequest((ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20")))).build();
                tile.setController(controller);
                iconTitleTextView.setVisibility(View.GONE);
                tile.setVisibility(View.VISIBLE);
            }
        }
        // The feed is stored as the tile's tag so the shared click listener can tell which feed
        // was tapped.
        tile.setOnClickListener(itemClickListener);
        tile.setTag(feed);

        titleTextView.setText(KUtility.INSTANCE.fromHtml(title));

        LinearLayout translateLayout = holderItemView.findViewById(R.id.post_translation_layout);

        // The translation action is bound before its icon, text and progress colors are set, so
        // those colors are applied last.
        bindTranslationAction(feed, translateLayout, i);

        TextAwesome textAwesome = translateLayout.findViewById(R.id.translation_icon);
        textAwesome.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

        TextView translateTextView = translateLayout.findViewById(R.id.translation_txt);
        translateTextView.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

        ProgressBar progress = translateLayout.findViewById(R.id.translation_action_progress);
        MAThemeUtil.INSTANCE.setProgressBarColor(progress);
    }

    private void bindSenderAvatars(SimpleDraweeView senderNameImage1, Object itemObject, Comment commentObject, SimpleDraweeView senderNameImage2) {
        Feed feedCache = (Feed) itemObject;
        String userId = "";
        String name = "";
        String image = "";
        String userId1 = "";

        // Without a comment, the first avatar shows the feed author. With a comment, it shows the
        // commenter, and userId1 carries the feed author.
        if (commentObject == null) {
            userId = feedCache.fromUserId;
            name = feedCache.name;
            image = feedCache.imgUrl;
        } else {
            userId = commentObject.fromUserId;
            name = commentObject.senderName;
            image = commentObject.senderImgURL;
            userId1 = feedCache.fromUserId;
        }


        if (senderNameImage1 != null) {
            PressEffectHelper.attach(senderNameImage1);
            senderNameImage1.setOnClickListener(new ActionClickListener6(this, userId, feedCache, 0));

            EngageUser u = MAColleaguesCache.getColleague(userId);
            // An uncached colleague gets a minimal user built from the feed or comment data. It is
            // registered in the master list so later binds reuse it instead of rebuilding it.
            if (u == null) {
                u = new EngageUser(userId, name);
                u.presence = 1;
                u.presenceStr = "";
                u.userType = "";
                u.imageUrl = image;
                u.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(u);
                u.hasDefaultPhoto = Utility.isDefaultPhoto(u.imageUrl);
            }

            ((View)senderNameImage1).setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams3 = senderNameImage1.getHierarchy().getRoundingParams();
                if (roundingParams3 != null) {
                    roundingParams3.setRoundAsCircle(true);
                    senderNameImage1.getHierarchy().setRoundingParams(roundingParams3);
                }
            }
            // Category 18 takes its placeholder from the sender name rather than from a user
            // record.
            if (feedCache.intCategory == 18) {
                senderNameImage1.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), name));
            } else {
                senderNameImage1.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
            }

            senderNameImage1.setImageURI(!u.hasDefaultPhoto && image != null ? Uri.parse(image.replaceAll(" ", "%20")) : Uri.EMPTY);

        }

        // The second avatar always shows the feed author, regardless of any comment.
        if (senderNameImage2 != null) {
            String userId2 = feedCache.fromUserId;
            String name2 = feedCache.name;
            String image2 = feedCache.imgUrl;

            PressEffectHelper.attach(senderNameImage2);
            View.OnClickListener  listener1 = new ActionClickListener2(this, userId1, feedCache, 1);
            senderNameImage2.setOnClickListener(listener1);

            EngageUser u = MAColleaguesCache.getColleague(userId2);
            if (u == null) {
                u = new EngageUser(userId2, name2);
                u.presence = 1;
                u.presenceStr = "";
                u.userType = "";
                u.imageUrl = image2;
                u.profileImage = null;
                MAColleaguesCache.addColleaguetoMasterAll(u);
                u.hasDefaultPhoto = Utility.isDefaultPhoto(u.imageUrl);
            }

            ((View)senderNameImage2).setVisibility(View.VISIBLE);

            if (Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams3 = senderNameImage2.getHierarchy().getRoundingParams();
                if (roundingParams3 != null) {
                    roundingParams3.setRoundAsCircle(true);
                    senderNameImage2.getHierarchy().setRoundingParams(roundingParams3);
                }
            }
            if (feedCache.intCategory == 18) {
                senderNameImage2.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), name2));
            } else {
                senderNameImage2.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
            }

            senderNameImage2.setImageURI(!u.hasDefaultPhoto && image2 != null ? Uri.parse(image2.replaceAll(" ", "%20")) : Uri.EMPTY);

        }
    }

    private void setFeedIcon(ImageView feedIconSrc, Feed feedCache) {
        // -1 means no category and hides the icon. Any category not matched below is also hidden.
        if (feedCache.intCategory != -1) {
            feedIconSrc.setVisibility(View.VISIBLE);

            if (feedCache.intCategory == 1) {
                feedIconSrc.setImageResource(R.drawable.gifts);
            } else if (feedCache.intCategory == 2) {
                feedIconSrc.setImageResource(R.drawable.poke);
            } else if (feedCache.intCategory == 3) {
                feedIconSrc.setImageResource(R.drawable.idea);
            } else if (feedCache.intCategory == 0 && !canManageFeeds) {
                feedIconSrc.setImageResource(R.drawable.award);
            } else if (feedCache.intCategory == 6) {
                feedIconSrc.setImageDrawable(new FontDrawable.Builder(activityRef.get(), '\uf080', Utility.getBrandingFont(activityRef.get()))
                        .setColor(ContextCompat.getColor(activityRef.get(), R.color.black))
                        .setSizeDp(10).build());
                // Category 6 draws a font glyph instead of a bitmap, and the padding keeps the
                // glyph inside the icon bounds.
                feedIconSrc.setPadding(15, 15, 15, 15);
            } else if (feedCache.intCategory == 5) {
                feedIconSrc.setImageResource(R.drawable.task);
            } else if (feedCache.intCategory == 8) {
                feedIconSrc.setImageResource(R.drawable.post);
            } else if (feedCache.intCategory == 14) {
                feedIconSrc.setImageResource(R.drawable.question);
            } else if (feedCache.intCategory == 9) {
                feedIconSrc.setImageResource(R.drawable.post);
            } else if (feedCache.intCategory == 10) {
                feedIconSrc.setImageResource(R.drawable.release);
            } else if (feedCache.intCategory == 11) {
                feedIconSrc.setImageResource(R.drawable.wiki);
            } else if (feedCache.intCategory == 13) {
                feedIconSrc.setImageResource(R.drawable.idea_camp);
            } else if (feedCache.intCategory == 16) {
                feedIconSrc.setImageResource(R.drawable.tracker);
            } else if (feedCache.intCategory == 15) {
                feedIconSrc.setImageResource(R.drawable.page_feed_icon);
            } else {
                feedIconSrc.setVisibility(View.GONE);
            }
        } else {
            feedIconSrc.setVisibility(View.GONE);
        }
    }

    private void bindFeedBadges(View companyMustReadView, Chip announcementView, Chip mustReadTxt, TextView announcementTxt, Feed feed) {
        // The badges appear only when the recommended view is enabled. When it is off, the whole
        // badge container and the acknowledgement text are hidden.
        if (ConfigurationCache.isFeedRecommendedView) {
            if (feed.isAnnouncement || feed.isCompanyAnnouncement) {
                announcementView.setVisibility(View.VISIBLE);
            } else {
                announcementView.setVisibility(View.GONE);
            }
            if (feed.isCompanyMustRead || feed.isDepartmentMustRead) {
                mustReadTxt.setVisibility(View.VISIBLE);
            } else {
                mustReadTxt.setVisibility(View.GONE);
            }
            companyMustReadView.setVisibility(View.VISIBLE);
            // The acknowledgement prompt is shown only while an acknowledgement is required and
            // not yet given.
            if (feed.isAckRequired && !feed.isAcknowledge) {
                announcementTxt.setVisibility(View.VISIBLE);
            } else {
                announcementTxt.setVisibility(View.GONE);
            }
        } else {
            companyMustReadView.setVisibility(View.GONE);
            announcementTxt.setVisibility(View.GONE);
        }
    }

    private void bindAttachments(RelativeLayout attachmentsLayout, Feed feed, Comment comment) {
        // Attachments are hidden for a category 8 feed shown without a comment. They are also
        // hidden for a feed awaiting acknowledgement when the server is not 15.6 or later.
        if (((feed.intCategory == 8) && (comment == null)) || (feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get()))) {
            attachmentsLayout.setVisibility(View.GONE);
        } else {
            // A comment's attachments take precedence over the feed's, and an empty list hides the
            // layout.
            if ((comment != null ? comment.attachments : feed.attachments).size() <= 0) {
                attachmentsLayout.setVisibility(View.GONE);
            } else {
                attachmentsLayout.setVisibility(View.VISIBLE);
                if (comment != null) {
                    Utility.filterAttachments(attachmentsLayout, comment, activityRef.get(), handler, feed.id, recyclerView);
                } else {
                    Utility.filterAttachments(attachmentsLayout, feed, activityRef.get(), handler, feed.id, recyclerView);
                }
            }
        }
    }

}
