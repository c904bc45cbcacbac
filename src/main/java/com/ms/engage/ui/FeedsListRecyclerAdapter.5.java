package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Feed list adapter whose static handlers take the adapter as their first argument and act through
 * its host activity and listeners.
 */
@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements CacheManager {

    private OnChartValueSelectedListener chartValueListener;
    private boolean chartSelectable;
    private String filterText = "";
    private final SoftReference<Context> contextRef;
    // Neither reference keeps the screen or context alive, so get() can return null once they are
    // collected.
    private final WeakReference<Activity> activityRef;
    private ArrayList<Feed> feeds;
    private final View.OnClickListener itemClickListener;
    private final OnLoadMoreListener loadMoreListener;
    private final SwipeMenuRecyclerView recyclerView;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private boolean isPollScreen;
    private boolean isProjectWall;
    private String targetLanguage;

    static class OldFeedsViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        TextView feedTextView;
        ProgressBar footerProgressBar;

        OldFeedsViewHolder(View view, TranslateRequestHandler translateRequestHandler) {
            super(view);
            itemLayout = view.findViewById(R.id.old_feeds_list_layout_id);
            feedTextView = view.findViewById(R.id.old_feeds_id);
            footerProgressBar = view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(feedTextView);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }

    /**
     * Opens the story view for the feed
     */
    public static void openMyStory(final FeedsListRecyclerAdapter adapter, Feed feed, View v) {
        UiUtility.openShowMyStory((BaseActivity) adapter.activityRef.get(), feed);
    }

    public static void toggleTranslation(final FeedsListRecyclerAdapter adapter, final Feed feed, final int currentIndex, LinearLayout translateLatoutMenuItem, View v) {
        // Switching back to the original text needs no new request.
        if (feed.isShowingTranslatedlText) {
            feed.isShowingTranslatedlText = false;
        } else {
            String feedTranslatedText = feed.feedTranslatedText;
            if (feedTranslatedText == null || feedTranslatedText.isEmpty()) {
                View progressbar = translateLatoutMenuItem.findViewById(R.id.translation_action_progress);
                progressbar.setVisibility(View.VISIBLE);

                // Any English variant becomes "en" and the Chinese simplified code becomes "zh".
                // Other codes pass through unchanged. The field is overwritten, so the shortened
                // code is kept for later requests.
                if (adapter.targetLanguage.startsWith("en")) {
                    adapter.targetLanguage = "en";
                } else if (adapter.targetLanguage.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                    adapter.targetLanguage = "zh";
                }

                AmazonTranslateAsyncClient translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(adapter.contextRef.get()));
                // Line breaks are sent as "\n" instead of "<br>" markup.
                TranslateTextRequest request = new TranslateTextRequest()
                    .withText(feed.fullFeedMessage.replaceAll("<br>", "\n"))
                    .withSourceLanguageCode(feed.feedMsgLocale)
                    .withTargetLanguageCode(adapter.targetLanguage);

                Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
                Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());

                // The item is refreshed by the handler once the translation arrives
                translateClient.translateTextAsync(request, new TranslateRequestHandler(adapter, feed, currentIndex));
                // Returning here skips notifyItemChanged while the request is pending.
                return;
            } else {
                // The cached translation is reused without calling the service again.
                feed.isShowingTranslatedlText = true;
            }
        }
        adapter.notifyItemChanged(currentIndex);
    }

    public static void onFeedTextClick(FeedsListRecyclerAdapter adapter, String feedSender, Feed feed, View v) {
        // An empty sender opens nothing. onFeedTextAction opens the profile even then.
        if (!feedSender.isEmpty()) {
            adapter.openProfile(feedSender, feed);
        }
    }

    public static void onCategoryClick(FeedsListRecyclerAdapter adapter, Feed feed, View v) {
        adapter.openQuizOrSurvey(v, true, feed.intCategory);
    }

    public static void onMediaItemClick(final FeedsListRecyclerAdapter adapter, final FeedBasicHolder holder, View view) {
        // A media tap is passed to the row click listener with the swipe content view, so it acts
        // like tapping the row.
        adapter.itemClickListener.onClick(holder.swipeContentView);
    }

    public static void onPlayerItemClick(final FeedsListRecyclerAdapter adapter, final FeedWithCommentHolder holder, View view) {
        adapter.itemClickListener.onClick(holder.swipeContent);
    }

    public static void onFeedTextAction(FeedsListRecyclerAdapter adapter, String feedSender, Feed feed, View view) {
        adapter.openProfile(feedSender, feed);
    }

    public static void onCategoryRelease(FeedsListRecyclerAdapter adapter, Feed feed, View v) {
        adapter.openQuizOrSurvey(v, false, feed.intCategory);
    }

    /**
     * Opens the comment list of a poll feed
     */
    public static void openPollComments(final FeedsListRecyclerAdapter adapter, Feed feed, View view) {
        String feedId = feed.feedId;
        Intent intent = new Intent(adapter.contextRef.get(), PollCommentsList.class);
        intent.putExtra("feedId", feedId);
        intent.putExtra("optionId", "-1");
        // The comment list opens only when the host is a BaseFeedListActivity or a project wall.
        // Any other host gets nothing.
        if (adapter.activityRef.get() instanceof BaseFeedListActivity) {
            ((BaseFeedListActivity) adapter.activityRef.get()).isActivityPerformed = true;
        } else if (adapter.isProjectWall) {
            ((ProjectWallScreen) adapter.activityRef.get()).isActivityPerformed = true;
        } else {
            return;
        }
        adapter.activityRef.get().startActivity(intent);
    }

    /**
     * Opens QuizPlayerList for the feed
     */
    public static void openQuizPlayer(final FeedsListRecyclerAdapter adapter, Feed feed, View v) {
        String category = feed.category;
        // The feed id comes from the clicked view's tag, not from the feed.
        String feedId = (String) v.getTag();
        Intent intent = new Intent(adapter.activityRef.get(), QuizPlayerList.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("category", category);
        // The first matching host type wins, so the order of these checks matters.
        if (adapter.activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) adapter.activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) adapter.activityRef.get()).updateWallTabDetails();
        } else if (adapter.isProjectWall) {
            ((ProjectWallScreen) adapter.activityRef.get()).makeActivityPerfromed();
        } else if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        // Started for a result, so the host receives it under request code 13.
        adapter.activityRef.get().startActivityForResult(intent, 13);
    }

    public static void openGifView(final FeedsListRecyclerAdapter adapter, ArrayList<String> gifPath, View view) {
        // Only the first path is shown, so the list must hold at least one entry.
        Utility.openGIFView(adapter.contextRef.get(), gifPath.get(0));
    }

    static void applyImageAspectRatio(FeedsListRecyclerAdapter feedAdapter, SimpleDraweeView draweeView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            // The aspect ratio is width over height, so a 1200×800 image gives 1.5. With the
            // height set to wrap content, the view sizes itself from this ratio. A null imageInfo
            // leaves the view unchanged.
            draweeView.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
            draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

}
