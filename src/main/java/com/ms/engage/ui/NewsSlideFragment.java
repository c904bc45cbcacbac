/*
 * Shows one company news item as a slide: tile image, header, reaction icons with a total, and
 * announcement and must-read badges, with a tap opening the item's detail screen. The item is
 * picked by the "pos" argument, used as an index into FeedsCache.companyNewsFeedsList and into
 * placeholderIds. The position constructor stores "pos" in the arguments, so a copy re-created
 * through the empty constructor binds the same item. When the news list is empty, the inflated
 * layout is returned with nothing bound. bindReaction shares the firstReactionMargin flag across
 * calls, so the first visible reaction icon gets no margin and each later one overlaps its
 * neighbour by 20 pixels.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

@SuppressLint("ValidFragment")
public class NewsSlideFragment extends Fragment {
    SimpleDraweeView tileImage;
    TextView titleText;
    View announcementView,mustReadView;
    int position;
    /**
     * Replaced in onCreateView by 300 dp converted to pixels for the current screen.
     */
    int tileHeight = 300;

    /**
     * Reset before each row of reactions is bound; true once a visible icon has received the zero
     * margin.
     */
    private boolean firstReactionMargin;
    View parentView;
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.company_news_slider_item, container, false);
     tileImage =  view.findViewById(ViewIds.tile_image);
        titleText = view.findViewById(ViewIds.company_title);
         announcementView =  view.findViewById(ViewIds.announcement_txt);
        mustReadView =  view.findViewById(ViewIds.mustread_txt);

        // Read from the arguments rather than the field, because only the arguments survive
        // re-creation.
        position = getArguments().getInt("pos");
        tileHeight =  UiUtility.dpToPx(getContext(),300);
        if(FeedsCache.companyNewsFeedsList.isEmpty())
        return view;
        final Feed feed = FeedsCache.companyNewsFeedsList.get(position);
        titleText.setText(KUtility.INSTANCE.fromHtml(feed.companyNewsHeader));

        String tileUrl = feed.tileUrl;
        int backgroundColor;
        // With a tile, the placeholder for this position loads as the low-res image while the full
        // tile loads, the view is sized to tileHeight and centre-cropped, and the background is
        // white; otherwise only the news background colour is applied.
        if (tileUrl != null && !tileUrl.isEmpty()) {
            // Placeholder drawable is shown while the tile image loads
            AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(getContext(), placeholderIds[position]))))
                    .setImageRequest(ImageRequest.fromUri(feed.tileUrl))
                    .setOldController(tileImage.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            // The controller is set only when the builder returned one.
            if (controller != null)
                tileImage.setController(controller);
            tileImage.setVisibility(View.VISIBLE);
            tileImage.getLayoutParams().height = tileHeight;
            tileImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            backgroundColor = R.color.white;
        } else {
            backgroundColor = R.color.news_background;
        }
        tileImage.setBackgroundResource(backgroundColor);
     LinearLayout reactionView = view.findViewById(ViewIds.reaction_view);

     // The reaction row is hidden only when all six counts are zero.
     if (feed.likeCount == 0 && feed.superlikeCount == 0 && feed.hahaCount == 0 && feed.yayCount == 0 && feed.wowCount == 0 && feed.sadCount == 0) {
         reactionView.setVisibility(View.GONE);
     }    else {
         reactionView.setVisibility(View.VISIBLE);
         // Reset so the first visible icon in the order like, haha, yay, wow, superlike, sad gets
         // the zero margin.
         firstReactionMargin = false;

         bindReaction(feed.likeCount, reactionView.findViewById(ViewIds.reaction_like_img));
         bindReaction(feed.hahaCount, reactionView.findViewById(ViewIds.reaction_haha_img));
         bindReaction(feed.yayCount, reactionView.findViewById(ViewIds.reaction_yay_img));
         bindReaction(feed.wowCount, reactionView.findViewById(ViewIds.reaction_wow_img));
         bindReaction(feed.superlikeCount, reactionView.findViewById(ViewIds.reaction_superlike_img));
         bindReaction(feed.sadCount, reactionView.findViewById(ViewIds.reaction_sad_img));

         // Sum of all six counts, e.g. 2 likes and 1 wow give 3, formatted by formatTotalCount.
         int total = (feed.likeCount + feed.superlikeCount + feed.sadCount + feed.wowCount + feed.yayCount + feed.hahaCount);
         TextView reactionUserCount = reactionView.findViewById(ViewIds.reaction_count_total);
         // The total's view is tagged with its feed.
         reactionUserCount.setTag(feed);
         reactionUserCount.setText(Utility.formatTotalCount(total));

     }

     // Either announcement flag shows the badge.
     if (feed.isCompanyAnnouncement || feed.isAnnouncement)
            announcementView.setVisibility(View.VISIBLE);
        else
            announcementView.setVisibility(View.GONE);

        // Either must-read flag shows the badge.
        if (feed.isCompanyMustRead || feed.isDepartmentMustRead)
            mustReadView.setVisibility(View.VISIBLE);
        else
            mustReadView.setVisibility(View.GONE);
        final View container_item=view.findViewById(ViewIds.content_main);
        container_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = feed.detailsURL;
                // Category 15 opens PageDetailActivity; every other category opens
                // NewReaderPostDetailActivity.
                Intent intent = new Intent(getContext(), feed.intCategory == 15 ? PageDetailActivity.class : NewReaderPostDetailActivity.class);
                // Falls back to the feed link when there is no details URL.
                if (feed.detailsURL == null)
                    url = feed.mLink;
                intent.putExtra("url", url);
                intent.putExtra("feed_id", ((MModel) feed).id);
                // The id is the last path segment with "?" removed, e.g. ".../posts/123?" gives
                // "123".
                String s_id = url.substring(url.lastIndexOf("/") + 1, url.length()).replace("?", "");
                intent.putExtra("id", s_id);
                intent.putExtra("projectID", feed.convId);
                intent.putExtra("post_type", feed.category);
                intent.putExtra("isFromLink", true);
                intent.putExtra("headertitle", (feed.companyNewsHeader != null) ? feed.companyNewsHeader : "");
                intent.putExtra("showHeaderBar", true);
                // Hosts that are BaseActivity are flagged as performing an activity change before
                // the launch.
                if ((getActivity()) instanceof BaseActivity) {
                    BaseActivity base = (BaseActivity) getActivity();
                    base.isActivityPerformed = true;
                }

                // Started from the host activity with request code 1000, so the result goes to the
                // activity, not this fragment.
                getActivity().startActivityForResult(intent, 1000);
                getActivity().overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
            }
        });
        return view;
    }
/**
 * Five placeholders chosen by slide position while a tile loads.
 */
static int[] placeholderIds = {
        R.drawable.placeholder_1,
        R.drawable.placeholder_2,
        R.drawable.placeholder_3,
        R.drawable.placeholder_4,
        R.drawable.placeholder_5
};
    /**
     * Needed so the framework can re-create the fragment; it then relies on the saved "pos"
     * argument.
     */
    public NewsSlideFragment() {
    }

    /**
     * Stores pos both in the field and in the arguments.
     */
    public NewsSlideFragment(int pos, Context context, BaseActivity activity, View parentView) {

        position = pos;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
      this.  parentView=parentView;
    }

   /**
    * Shows an icon only for a positive count; e.g. like 0, haha 2, wow 1 hide like, give haha
    * margin 0, and give wow left margin -20.
    */
   private  void bindReaction(int count, View view) {
        if (count > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!firstReactionMargin) {
                params.setMargins(0, 0, 0, 0);
                firstReactionMargin = true;
            } else {
                params.setMargins(-20, 0, 0, 0);
            }
            view.setVisibility(View.VISIBLE);
            view.setLayoutParams(params);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
