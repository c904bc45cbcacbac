/*
 * Binds the adapter's own copy of a feed list into RecyclerView rows and sends each tap in those
 * rows to the host screen's listeners and activities. getItemViewType picks a view type from each
 * feed's intCategory, subCategory and comment state, and onCreateViewHolder builds the matching
 * holder. onBindViewHolder then either hands the Feed to a dedicated holder's onBind or fills a
 * FeedBasicHolder or FeedWithCommentHolder through the private bind helpers. Those helpers share
 * the resources, pixel sizes, theme color, server-version flags and translation target language
 * cached by the constructor. Binding the footer row starts paging, and the two generic holders
 * double as toro players keyed by adapter position.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.ProgressBar;
import com.chinalwb.are.android.inner.Html;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Engage;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.CustomWebView;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import android.widget.RelativeLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.widget.PressEffectHelper;
import android.content.Intent;
import android.view.ViewGroup;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.utils.Constants;
import android.util.SparseArray;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.ui.feed.holder.EventHolder;
import com.ms.engage.ui.feed.holder.PostHolder;
import com.ms.engage.ui.feed.holder.QuestionHolder;
import com.ms.engage.ui.feed.holder.RecognizeHolder;
import com.ms.engage.ui.feed.holder.ZendDeskHolder;
import com.ms.engage.widget.TextAwesome;
import java.util.List;
import android.graphics.drawable.Animatable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.widget.FontDrawable;
import android.text.Layout;
import android.text.SpannableString;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import ms.imfusion.model.MModel;
import android.os.Build;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import com.chinalwb.are.render.AreTagHandler;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AppMessage;
import java.util.LinkedHashMap;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.model.ApprovalInfo;
import com.ms.engage.model.FeedActions;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Selection;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import com.ms.engage.widget.recycler.SwipeMenuLayout;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;
import java.util.Collection;

/**
 * Adapter over its own copy of the feed list. It holds the context softly and the activity weakly,
 * so both must still be live while the constructor runs and when rows bind.
 * It also acts as the toro video CacheManager, keyed by adapter position. Item layouts are inflated
 * with a null parent and added to their containers by hand, hence InflateParams is suppressed.
 * The view type picks the holder: 2 is the "older feeds" footer, 3 is a feed with its latest
 * comment, 4 to 9 hand binding to dedicated holders, and any other type is bound as a basic feed
 * card; when footerVisible is set, one footer row follows the last feed. Holders are recycled, so
 * every branch sets each view's visibility, colour and listener explicitly instead of relying on
 * layout defaults. The static handlers take the adapter as their first argument and act through
 * its host activity and listeners.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements CacheManager {
	/**
	 * When true, getItemCount adds one row after the feeds and getItemViewType returns 2 at
	 * position feeds.size(). The constructor and setFeedList clear it for an empty list. The
	 * footer bind also clears it when every feed already fits on screen.
	 */
	private boolean footerVisible;
	/**
	 * Set only by setFeedFooterError and never cleared in this class. While it is set, the
	 * auto-load footer label asks the user to click to reload instead of offering older updates.
	 */
	private boolean footerError;
	/**
	 * Also guards paging. The footer bind calls loadMoreListener only while this is false and sets
	 * it true right after the call. One footer bind therefore starts at most one load until
	 * setFeedList sets it back to false for a non-empty list.
	 */
	private boolean isEmpty;
	
	/**
	 * Always true, so category 8 feeds that pass the acknowledgement checks take the post tile
	 * layout in both generic holders.
	 */
	private final boolean isEnhancementUpdates;

	/**
	 * Called from the footer bind to fetch older items. When it is null, the footer only shows its
	 * label and progress bar.
	 */
	private final OnLoadMoreListener loadMoreListener;
	/**
	 * Its layout manager supplies visible positions for the footer and recycling logic. It is also
	 * handed to the dedicated holders and to Utility.filterAttachments.
	 */
	@NonNull
	private final SwipeMenuRecyclerView recyclerView;
	/**
	 * Fixed at construction from Utility.isServerVersionLatest. It gates the mark-as-read and
	 * mark-as-unread swipe actions, the watched state, award layouts for categories 0 and 21, and
	 * the award icon fallback in setFeedIcon.
	 */
	private final boolean canManageFeeds;
	
	/**
	 * Starts false and has no setter in this class. When true, the footer shows the server-search
	 * label and becomes clickable instead of auto-loading.
	 */
	private boolean isPollScreen;

	/**
	 * Host handler. The footer bind posts a DispatchingRunnable on it, and it is passed to
	 * attachment rendering and to the dedicated holders.
	 */
	final Handler handler;

	/**
	 * Read from settings once, with default_lang as the fallback. The first translation request
	 * narrows it in place to "en" or "zh" when it starts with those codes, and the narrowed value
	 * is kept for later requests.
	 */
	private String targetLanguage;
	/**
	 * One listener serves nearly every tappable view. The handler tells views apart by id and by
	 * the tag each bind helper sets: the Feed, a row position, or a map of values.
	 */
	@NonNull
	private final View.OnClickListener itemClickListener;
	/**
	 * May be null. handleLongClick checks for null, and bindItemClickListeners sets this value on
	 * like buttons as it is.
	 */
	private final View.OnLongClickListener longClickListener;
	/**
	 * Set on each FeedBasicHolder item view and passed to every dedicated holder.
	 */
	private final View.OnCreateContextMenuListener contextMenuListener;

	/**
	 * Source of resources, inflaters and intents for row binding and for the static click
	 * handlers.
	 */
	@NonNull
	private final SoftReference<Context> contextRef;
	/**
	 * Used for the host-type casts that deliver long clicks and set isActivityPerformed, and for
	 * starting activities.
	 */
	@NonNull
	private final WeakReference<Activity> activityRef;
	/**
	 * The constructor copies the caller's list and setFeedList clears and refills it, so later
	 * changes to the caller's list stay hidden until setFeedList runs. Feed objects are shared,
	 * and some bind steps write back into them, such as event dates, the encoded event note and
	 * translation flags.
	 */
	@Nullable
	private ArrayList<Feed> feeds;

	/**
	 * Fixed at construction from Utility.isServerVersion14_2. It enables hashtag chips, hashtag
	 * links in text, and the colored title tile for posts without a usable image.
	 */
	private final boolean hashTagEnabled;
	/* ── Layout manager ── */
	@Nullable
	private LinearLayoutManager layoutManager;

	/**
	 * Built once with a leading space, from the continue-reading string formatted in black_dark.
	 */
	private String continueReadingText = "";
	/**
	 * The theme color passed through adjustAlpha with 0.3f. It tints the highest poll bars, and
	 * its contrast color colors the acknowledgement info text in both generic holders.
	 */
	private int themeColor;
	/**
	 * True when the host activity is a ProjectWallScreen. It decides the host casts for long
	 * clicks and navigation, and whether highlighted feeds show the visibility icon.
	 */
	private boolean isProjectWall;
	
	/**
	 * Stores the callbacks and reads the server-version flags and settings once, so later changes
	 * to those settings do not reach this adapter. An empty list starts with no footer and with
	 * paging disarmed; any other list shows the footer and arms paging. Both references are
	 * dereferenced during construction, so neither the activity nor the context may be null.
	 */
	public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList<Feed> feeds, Handler handler,
			View.OnClickListener onclickListener, OnLoadMoreListener onLoadMoreListener, View.OnCreateContextMenuListener onCreateContextMenuListener, SwipeMenuRecyclerView listView,
									View.OnLongClickListener onLongClickListener) {
		this.contextRef = new SoftReference<>(context);
		this.activityRef = new WeakReference<>(activity);
		this.feeds = new ArrayList<>();
		this.feeds.addAll(feeds);
		this.itemClickListener = onclickListener;
		this.handler = handler;
		footerVisible = true;
		this.loadMoreListener = onLoadMoreListener;
		recyclerView = listView;
		this.contextMenuListener = onCreateContextMenuListener;
		this.longClickListener = onLongClickListener;
		// The long-click listener is stored twice: once for like buttons and for handleLongClick,
		// and once as itemLongClickListener.
		this.itemLongClickListener = onLongClickListener;
		
		// Tests the caller's list, which has the same size as the copy made just above.
		if(feeds.size() ==0){
			footerVisible = false;
			isEmpty = true;
		}else{
			isEmpty = false;
		}
		footerError = false;
		isPollScreen = false;
		canManageFeeds = Utility.isServerVersionLatest(context);
		this.isEnhancementUpdates = true;

		this.hashTagEnabled = Utility.isServerVersion14_2(context);
		
		// Cached because the bind helpers read resources and pixel sizes for every row they fill.
		resources = contextRef.get().getResources();
		// bindFeedImage uses the value Utility.convertPixelToDP returns for 100 as the tile width
		// and height, and the value for 30 as the award image size.
		tileSizePx = Utility.convertPixelToDP(contextRef.get(), 100);
		awardSizePx = Utility.convertPixelToDP(contextRef.get(), 30);
		continueReadingText = " "+ UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading),ContextCompat.getColor(activityRef.get(),R.color.black_dark));
		// adjustAlpha with 0.3f turns a fully opaque theme color into one about 30 percent opaque
		// before it is used for tinting.
		themeColor = UiUtility.adjustAlpha(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()),0.3f);
		isProjectWall = activityRef.get() instanceof ProjectWallScreen;
		// The list may have no layout manager yet. onCreateViewHolder and setFeedList call
		// initLayoutManager again until one is found.
		initLayoutManager();

		// Narrowed to a two-letter code only when a translation is first requested.
		targetLanguage=SettingPreferencesUtility.INSTANCE.get(context)
				.getString("user_locale", context.getString(R.string.default_lang));
	}

	/**
	 * Taken from the context in the constructor and reused for strings and colors during binding.
	 */
	private Resources resources;
	/**
	 * truncateMessage stores the row-0 text view here before posting its runnable. The runnable
	 * for position 0 then measures the most recently stored row-0 view, not the one it captured.
	 */
	private TextView firstTextView;
	/**
	 * Null until setChartValueSelectedListener runs. bindPollView gives it to each pie chart and
	 * to the PollOptionAdapter under the chart.
	 */
	private OnChartValueSelectedListener chartValueListener;
	// True once the first visible reaction icon of the current row has been laid out
	private boolean chartSelectable;
	private int tileSizePx;
	private int awardSizePx;

	/**Bind the Feed Icon Image according to the Category
	 * @param image icon view for text or resource icons
	 * @param imageFresco view for remote images (award or tile)
	 * @param object the Feed to bind
	 */
	private void bindFeedImage(ImageView image,SimpleDraweeView imageFresco,Object object) {
		// The caller must pass a Feed; any other object throws ClassCastException.
		Feed feed = (Feed) object;
		int intCategory = feed.intCategory;
		// Category -1 skips every branch and hides both views at the end of the method.
		if (intCategory != -1) {
			// Category 17 shows the remote award image at awardSizePx on a transparent background,
			// with the award drawable as placeholder. A null URL, or a parse failure caught below,
			// sets Uri.EMPTY, so only the placeholder shows.
			if (intCategory == 17) {
				// award image
				image.setVisibility(View.GONE);
				imageFresco.setVisibility(View.VISIBLE);
				// The cast requires the drawee's parent to be a LinearLayout.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageFresco.getLayoutParams();
				layoutParams.width = awardSizePx;
				layoutParams.height = awardSizePx;
				imageFresco.setLayoutParams(layoutParams);
				imageFresco.setBackgroundResource(R.color.transparentColor);
				String url = feed.activityImgurl;
				Drawable placeholderImage = ContextCompat.getDrawable(contextRef.get(),R.drawable.award);
				imageFresco.getHierarchy().setPlaceholderImage(placeholderImage);
				if (url != null) {
					try {
						// Spaces become %20 before parsing, so "a b.png" is requested as
						// "a%20b.png".
						imageFresco.setImageURI(Uri.parse(url.replaceAll(" ", "%20")));
					}catch (Throwable t){
						imageFresco.setImageURI(Uri.EMPTY);
						Log.d("NewFeedListAdapter","Exception trying to fetch image",t);
					}
				}else {
					imageFresco.setImageURI(Uri.EMPTY);
				}
				// Clears a click listener a recycled view may still hold from a tile bind, so
				// award images do not react to taps.
				imageFresco.setOnClickListener(null);
			}else {
				// A tile shows only when acknowledgement is not required, is already given, or the
				// server passes Utility.isServerVersion15_6. A tile feed still awaiting
				// acknowledgement drops to setFeedIcon at the end of this branch.
				if(Utility.isTileImageAvailable(feed)){
					if(!feed.isAckRequired || feed.isAcknowledge || Utility.isServerVersion15_6(activityRef.get())) {
						image.setVisibility(View.GONE);
						imageFresco.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageFresco.getLayoutParams();
						layoutParams.width = tileSizePx;
						layoutParams.height = tileSizePx;
						imageFresco.setLayoutParams(layoutParams);
						imageFresco.setBackgroundResource(R.color.post_bg_color);
						imageFresco.getHierarchy().setPlaceholderImage(R.drawable.place_holder_blank_bg);
						if(feed.tileUrl!=null) {
							ImageRequest imageRequest = ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20"));
							// A controller is used instead of setImageURI so that animated tiles
							// autoplay, a tap retries a failed load, and the last image stays on
							// failure.
							imageFresco.setController(
									Fresco.newDraweeControllerBuilder()
											.setAutoPlayAnimations(true)
											.setTapToRetryEnabled(true)
											.setRetainImageOnFailure(true)
											.setImageRequest(imageRequest)
											.build());
						}else{
							imageFresco.setImageURI(Uri.EMPTY);
						}
						// A tap on the tile reaches itemClickListener with the Feed as tag. The
						// return skips setFeedIcon, which would otherwise show the category icon
						// next to the tile.
						imageFresco.setOnClickListener(itemClickListener);
						imageFresco.setTag(feed);
						return;
					}
				}else if (feed.intCategory == 16) {
					imageFresco.setVisibility(View.GONE);
					String iconText;
					if(feed.subCategory!=null && (feed.subCategory.equalsIgnoreCase("R")
							||feed.subCategory.equalsIgnoreCase("TAR")
							|| feed.subCategory.equalsIgnoreCase("F")
							|| feed.subCategory.equalsIgnoreCase("M")
							|| isTrainingFeed(feed))) {
						image.setVisibility(View.GONE);
						return;
					}else{
						image.setVisibility(View.VISIBLE);
						iconText = feed.icon_url;
						if(iconText==null){
							iconText = "";
						}
						// A null or empty colorCode falls back to theme_color. A non-empty value
						// must be a color string Color.parseColor accepts, or it throws.
						int color = feed.colorCode !=null && !feed.colorCode.isEmpty()?Color.parseColor(feed.colorCode):resources.getColor(R.color.theme_color);
						// Draws icon_url as text on a colored shape. An empty icon text still
						// draws the colored background.
						image.setImageDrawable(TextDrawable.createDrawable(contextRef.get(), iconText, 85.0, color, 150,Color.parseColor("#FFFFFF"), 2, true));
					}
					return;
				}
				// Reached by every remaining category and by tile feeds still awaiting
				// acknowledgement. setFeedIcon chooses a drawable by category or hides the icon.
				imageFresco.setVisibility(View.GONE);
				setFeedIcon(image, feed);
			}
		}else{
			image.setVisibility(View.GONE);
			imageFresco.setVisibility(View.GONE);
		}
	}

	/**
	 * With isSpan set, profile and team anchors are removed before parsing, and the text shows
	 * without clickable links. Without it, the string goes to UiUtility.removeUnderlines as it is,
	 * and LinkMovementMethod makes its links tappable.
	 */
	private void renderText(TextView textView, String htmlString, boolean isSpan){
		if(isSpan) {
			// Anchors are removed only when one of these three path fragments appears somewhere in
			// the HTML.
			if(htmlString.contains("senderId/") || htmlString.contains("recipientId/") || htmlString.contains("projectId/")){
				// strip profile/team anchors, keeping their text
				int index = htmlString.indexOf("<a href");
				while (index != -1){
					int tagEnd = htmlString.indexOf(">", index);
					// An opening tag with no closing bracket stops the loop and leaves the rest of
					// the text unchanged.
					if (tagEnd == -1)
						break;
					tagEnd++;
					try {
						String part = htmlString.substring(index, tagEnd);
						htmlString = htmlString.replace(part, "");
						htmlString = htmlString.replace("</a>", "");
						index = htmlString.indexOf("<a href");
					} catch (Exception ignored) {}
				}
			}

			// The cleaned string goes through KUtility.fromHtml, so only the anchors removed above
			// lose their tags; other markup still renders.
			textView.setText(KUtility.INSTANCE.fromHtml(htmlString));
			textView.setLinksClickable(false);
		}else{
			textView.setText(UiUtility.removeUnderlines(htmlString));
			textView.setLinksClickable(true);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}


	/**
	 * Dispatches feed or comment content to the correct UI elements
	 * based on message type, integration data, category, and visibility.
	 */
	private void bindFeedContent(TextView feedTextView, TextView feedActionTextView,
								 View itemView, View divider, View footerView,
								 LinearLayout orientedFeedLayout, LinearLayout quickOptionView,
								 Object feed, Comment comment, LinearLayout integrationFeedLayout,
								 TextView feedMessageTextView, int position, LinearLayout ccLayout,
								 LinearLayout awardLayout, CustomWebView webView,
								 ProgressBar progressBar, LinearLayout commentBodyExtraView) {
		// A non-null comment means a with-comment row, so the feed header, integration block and
		// comment body all come from the feed plus that one comment. A null comment takes the
		// basic-row branch further down.
		if (comment != null) {
			final Feed feedItem = (Feed) feed;
			// Training feeds always show their extra properties. Category 18 and category 16 with
			// subcategory R or M show them only when the map has entries.
			if (isTrainingFeed(feedItem)) {
				integrationFeedLayout.setVisibility(View.VISIBLE);
				populateIntegrationItems(feedItem.extraPropertiesMap, integrationFeedLayout, false);
			} else if (feedItem.intCategory != -1 &&
					(feedItem.intCategory == 18 ||
							(feedItem.intCategory == 16 &&
									feedItem.subCategory != null &&
									(feedItem.subCategory.equalsIgnoreCase("R") ||
											feedItem.subCategory.equalsIgnoreCase("M"))))) {
				if (!feedItem.extraPropertiesMap.isEmpty()) {
					integrationFeedLayout.setVisibility(View.VISIBLE);
					populateIntegrationItems(feedItem.extraPropertiesMap, integrationFeedLayout, false);
				} else {
					integrationFeedLayout.setVisibility(View.GONE);
				}
			} else {
				integrationFeedLayout.setVisibility(View.GONE);
			}

			feedTextView.setVisibility(View.VISIBLE);
			// Sets the line limit from the comment's view property. truncateMessage applies the
			// final cut after this method returns.
			feedTextView.setMaxLines(comment.viewProperty.maxLineCountToShow);
			// Category 23 hides the comment text here. Categories 19 and 20 show the feed's full
			// message in the quiz text view with non-clickable links, then linkify it without
			// hashtags.
			if (feedItem.intCategory == 23) {
				feedTextView.setVisibility(View.GONE);
			} else if (feedItem.intCategory == 19 || feedItem.intCategory == 20) {
				feedMessageTextView.setText(KUtility.INSTANCE.fromHtml(feedItem.fullFeedMessage));
				feedMessageTextView.setLinksClickable(false);
				Utility.linkifyTextView(feedMessageTextView, activityRef.get(), false, false);
				feedMessageTextView.setVisibility(View.VISIBLE);
				((LinearLayout) feedMessageTextView.getParent().getParent()).setBackgroundResource(android.R.color.transparent);
			} else {
				feedMessageTextView.setVisibility(View.GONE);
				((LinearLayout) feedMessageTextView.getParent().getParent()).setBackgroundResource(android.R.color.transparent);
			}

			// HTML comments load msgContentUrl into the web view. The spinner stays visible and
			// the web view hidden, and FeedPageLoadedListener receives both views for the
			// page-loaded callback.
			if (comment.msgContentType != null && comment.msgContentType.equals("HTML")) {
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				feedTextView.setVisibility(View.GONE);
				webView.loadUrl(comment.msgContentUrl);
				webView.setFeedWebListener(new FeedPageLoadedListener(progressBar, webView));
			} else if (comment.msgContentType != null && comment.msgContentType.equals("RICH")) {
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				feedTextView.setVisibility(View.VISIBLE);
				feedTextView.setText(KUtility.INSTANCE.fromHtml(Utility.decodeTags(
						comment.fullMessage)));
				feedTextView.setLinksClickable(false);
			} else {
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);

				// Comments with extra properties show them as key and value rows in
				// commentBodyExtraView, and their text view is hidden.
				if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
					feedTextView.setVisibility(View.GONE);
					commentBodyExtraView.setVisibility(View.VISIBLE);
					populateIntegrationItems(comment.extraPropertiesMap, commentBodyExtraView, true);
				} else {
					commentBodyExtraView.setVisibility(View.GONE);
					feedTextView.setVisibility(View.VISIBLE);
					// The translation is used only when translated display is on and the
					// translated text is non-empty; otherwise fullMessage is shown.
					final String feedMessage = comment.isShowingTranslatedlText && comment.commentTranslatedText != null &&
							!comment.commentTranslatedText.isEmpty() ? comment.commentTranslatedText : comment.fullMessage;
					setHtmlText(feedTextView, feedMessage);
					// For category 16 with any subcategory except R, the row's feed_txt view also
					// shows the feed header through the rich-text parser with every link type
					// linkified.
					if ((feedItem.intCategory == 16) && feedItem.subCategory != null && !feedItem.subCategory.equalsIgnoreCase("R")) {
						TextView feedTxt = (TextView) itemView.findViewById(R.ViewIds.feed_txt);
						if (feedTxt != null) {
							feedTxt.setVisibility(View.VISIBLE);
							// Html.sContext is a static field read during parsing, so it is set
							// right before each parse that uses an AreTagHandler.
							Html.sContext = contextRef.get();
							com.chinalwb.are.render.AreTagHandler areTagHandler = new com.chinalwb.are.render.AreTagHandler();
							feedTxt.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(feedItem.feedHeaderMessage), 1, null, areTagHandler), Linkify.ALL)));
						}
					}
				}
			}

			// The CC team line shows for category 8 feeds posted to a single team, or for category
			// 23, when ccTeamDataMap has entries.
			if (((feedItem.intCategory == 8 && !feedItem.isInMultipleTeams) || feedItem.intCategory == 23) && !feedItem.ccTeamDataMap.isEmpty()) {
				ccLayout.setVisibility(View.VISIBLE);
				bindCcView(ccLayout, feedItem.ccTeamDataMap);
			} else {
				ccLayout.setVisibility(View.GONE);
			}
			// Categories 0 and 21 show the award layout only when canManageFeeds is true.
			// awardLayout may be null in comment rows, hence the null checks on the hide paths.
			if (feedItem.intCategory == 0 || feedItem.intCategory == 21) {
				if (canManageFeeds) {
					bindAwardLayout(awardLayout, feedItem);
				} else {
					if (awardLayout != null) {
						awardLayout.setVisibility(View.GONE);
					}
				}
			} else {
				if (awardLayout != null) {
					awardLayout.setVisibility(View.GONE);
				}
			}
			// In comment rows, the view-action link shows only for categories 8 and 16.
			if (feedItem.intCategory == 8 || feedItem.intCategory == 16) {
				bindViewAction(feedActionTextView, feedItem.intCategory, feedItem);
				quickOptionView.setVisibility(View.VISIBLE);
			} else {
				quickOptionView.setVisibility(View.GONE);
			}
		} else {
			final Feed feedItem = (Feed) feed;
			// Quiz and survey feeds, 19 and 20, get bold text on the quiz background color. The
			// cast requires the text view's grandparent to be a LinearLayout.
			if (feedItem.intCategory == 19 || feedItem.intCategory == 20) {
				feedTextView.setTypeface(feedTextView.getTypeface(), Typeface.BOLD);
				((LinearLayout) feedTextView.getParent().getParent()).setBackgroundResource(R.color.quiz_feed_bg);
			} else {
				// A null typeface with NORMAL clears bold that a recycled view kept from a quiz
				// row.
				feedTextView.setTypeface(null, Typeface.NORMAL);
				((LinearLayout) feedTextView.getParent().getParent()).setBackgroundResource(R.color.cardWhite);
			}

			// Uses the translated text only when translated display is on and a non-empty
			// translation is stored.
			final String feedMessage = feedItem.isShowingTranslatedlText && feedItem.feedTranslatedText != null && !feedItem.feedTranslatedText.isEmpty() ? feedItem.feedTranslatedText : feedItem.fullFeedMessage;

			// Training feeds, category 18, and category 16 R or M feeds with extra properties show
			// their extra properties in place of the message text. In that case the cc line,
			// divider, footer view and message text are all hidden.
			if (isTrainingFeed(feedItem)
					|| (feedItem.intCategory == 18)
					|| (feedItem.intCategory == 16
					&& feedItem.subCategory != null
					&& (feedItem.subCategory.equalsIgnoreCase("R")
					|| feedItem.subCategory.equalsIgnoreCase("M"))
					&& !feedItem.extraPropertiesMap.isEmpty()
					&& orientedFeedLayout != null)) {
				// Integration-style feeds show their extra properties instead of the message text
				awardLayout.setVisibility(View.GONE);
				orientedFeedLayout.setVisibility(View.VISIBLE);
				// Category 18 hides the view-action link. Training feeds and category 16 R or M
				// feeds show it.
				if (feedItem.intCategory == 18) {
					quickOptionView.setVisibility(View.GONE);
				} else {
					bindViewAction(feedActionTextView, feedItem.intCategory, feedItem);
					quickOptionView.setVisibility(View.VISIBLE);
				}
				ccLayout.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				feedTextView.setVisibility(View.GONE);
				integrationFeedLayout.setVisibility(View.VISIBLE);
				populateIntegrationItems(feedItem.extraPropertiesMap, integrationFeedLayout, false);
			} else {
				integrationFeedLayout.setVisibility(View.GONE);
				awardLayout.setVisibility(View.GONE);
				// Category 7 shows strippedDesc when it has non-blank text and hides the body
				// otherwise, together with the quick options, cc line and footer view.
				if (feedItem.intCategory == 7 && orientedFeedLayout != null) {
					if (feedItem.strippedDesc != null && feedItem.strippedDesc.trim().length() > 0) {
						orientedFeedLayout.setVisibility(View.VISIBLE);
						orientedFeedLayout.findViewById(R.ViewIds.integration_feed_layout).setVisibility(View.GONE);
						setHtmlText(feedTextView, feedItem.strippedDesc);
					} else {
						orientedFeedLayout.setVisibility(View.GONE);
					}
					quickOptionView.setVisibility(View.GONE);
					ccLayout.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
				} else if (((feedMessage != null && feedMessage.trim().length() > 0) || feedItem.intCategory == 23 || feedItem.intCategory == 12 || feedItem.intCategory == 0)
						&& orientedFeedLayout != null) {
					// This branch runs for a non-blank message, and also for categories 23, 12 and
					// 0 when the message is blank.
					orientedFeedLayout.setVisibility(View.VISIBLE);
					orientedFeedLayout.findViewById(R.ViewIds.integration_feed_layout).setVisibility(View.GONE);
					feedTextView.setMaxLines(feedItem.viewProperty.maxLineCountToShow);
					feedTextView.setVisibility(View.VISIBLE);
					// Clears text a recycled view still holds before the category-specific setter
					// below.
					feedTextView.setText("");
					if (feedItem.intCategory != -1) {
						// Category 4 feeds and feeds with isAcked set show the message as plain
						// HTML.
						if (feedItem.intCategory == 4 || feedItem.isAcked) {
							setHtmlText(feedTextView, feedMessage);
						} else if (feedItem.intCategory == 12) {
							// Category 12 feeds whose category string is "V" show the event blocks
							// and hide the wall layout. Other category 12 feeds show the wall
							// layout instead.
							if (feedItem.category.equals("V")) {
								itemView.findViewById(R.ViewIds.event_option_layout).setVisibility(View.VISIBLE);
								itemView.findViewById(R.ViewIds.event_detail_layout).setVisibility(View.VISIBLE);
								itemView.findViewById(R.ViewIds.wall_feed_layout).setVisibility(View.GONE);
								TextView feedTxt = (TextView) itemView.findViewById(R.ViewIds.feed_txt);
								feedTxt.setText("");
								// The RSVP button is considered only for events posted by someone
								// other than the current user. For those, the rsvp value in
								// event_detail_hash decides whether it shows.
								if (!Engage.felixId.equalsIgnoreCase(feedItem.fromUserId)) {
									String jsonString = "";
									if (feedItem.event_detail_hash != null && feedItem.event_detail_hash.length() > 0) {
										JSONObject json;
										try {
											json = new JSONObject(feedItem.event_detail_hash);
											String idRSVPString;
											// A missing rsvp key makes json.get throw
											// JSONException. The catch leaves jsonString empty, so
											// the button shows.
											idRSVPString = (String) json.get("rsvp");
											jsonString = idRSVPString;
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// An empty rsvp value, or "O", shows the RSVP button; any
									// other value hides it.
									if (jsonString.isEmpty() || jsonString.equalsIgnoreCase("O")) {
										// A stored answer labels the button and sets its look: N
										// uses the not-attending background with white text, Y the
										// attending background with white text, and anything else
										// the maybe background. With no answer stored, the button
										// reads "RSVP now".
										if (feedItem.feedEventRSVPValue != null && !feedItem.feedEventRSVPValue.trim().equalsIgnoreCase("")) {
											((TextView) itemView.findViewById(R.ViewIds.rsvp_now)).setText(Utility.getMessageFromValue(feedItem.feedEventRSVPValue, contextRef.get()));
											if (feedItem.feedEventRSVPValue != null && !feedItem.feedEventRSVPValue.trim().equals("")) {
												if (feedItem.feedEventRSVPValue.equalsIgnoreCase("N")) {
													itemView.findViewById(R.ViewIds.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector);
													((TextView) itemView.findViewById(R.ViewIds.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
												} else if (feedItem.feedEventRSVPValue.equalsIgnoreCase("Y")) {
													itemView.findViewById(R.ViewIds.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector);
													((TextView) itemView.findViewById(R.ViewIds.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.white));
												} else {
													itemView.findViewById(R.ViewIds.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);
													((TextView) itemView.findViewById(R.ViewIds.rsvp_now)).setTextColor(contextRef.get().getResources().getColor(R.color.msg_summary_color));
												}
											} else {
												itemView.findViewById(R.ViewIds.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector);
											}
										} else {
											((TextView) itemView.findViewById(R.ViewIds.rsvp_now)).setText(R.string.str_rsvp_now);
										}
										itemView.findViewById(R.ViewIds.rsvp_now).setVisibility(View.VISIBLE);
									} else {
										itemView.findViewById(R.ViewIds.rsvp_now).setVisibility(View.GONE);
									}
								} else {
									itemView.findViewById(R.ViewIds.rsvp_now).setVisibility(View.GONE);
								}
								// Listeners and tags are set even when the button is hidden. The
								// row position is stored under the rsvp_now id, so the click
								// handler receives both the feed and the row.
								itemView.findViewById(R.ViewIds.rsvp_now).setOnClickListener(itemClickListener);
								itemView.findViewById(R.ViewIds.rsvp_now).setTag(feedItem);
								itemView.findViewById(R.ViewIds.rsvp_now).setTag(R.ViewIds.rsvp_now, position);
								itemView.findViewById(R.ViewIds.add_to_calendar).setOnClickListener(itemClickListener);
								itemView.findViewById(R.ViewIds.add_to_calendar).setTag(feedItem);
								MAThemeUtil util = MAThemeUtil.INSTANCE;
								util.setThemeToEventBtnFeed((TextView) itemView.findViewById(R.ViewIds.add_to_calendar), contextRef.get());
								util.setThemeToEventBtnFeed((TextView) itemView.findViewById(R.ViewIds.rsvp_now), contextRef.get());

								itemView.findViewById(R.ViewIds.event_detail_layout).setVisibility(View.VISIBLE);
								// Missing dates, and the literal string "null", become "0" in the
								// Feed itself. Long.parseLong below then cannot throw on them, and
								// later binds read "0" as well.
								if (feedItem.feedEventStartDate == null || feedItem.feedEventStartDate.equals("null"))
									feedItem.feedEventStartDate = "0";
								if (feedItem.feedEventEndDate == null || feedItem.feedEventEndDate.equals("null"))
									feedItem.feedEventEndDate = "0";
								Date startDate = new Date(Long.parseLong(feedItem.feedEventStartDate));
								Date endDate = new Date(Long.parseLong(feedItem.feedEventEndDate));
								// Whole hours between end and start, with the remainder dropped by
								// integer division. A 90-minute event gives 1.
								long diffInHours = (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000);

								Calendar cal = Calendar.getInstance();
								cal.setTime(startDate);
								// Only the day-of-month number is compared, so the same day number
								// in two different months also counts as the same day.
								int start_day = cal.get(Calendar.DATE);
								cal.setTime(endDate);
								int end_day = cal.get(Calendar.DATE);
								TextView feedEventTimeTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_start_time_txt);
								TextView reccuringeventTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_rec_last);
								// A recurring event whose recurrence has started shows "started
								// on" plus one extra line for the last or the next recurrence.
								// feedEventRecStartDate must parse as a long.
								if (feedItem.isRecEvent && Long.parseLong(feedItem.feedEventRecStartDate) <= System.currentTimeMillis()) {
									feedEventTimeTxt.setText(KUtility.INSTANCE.fromHtml(
											contextRef.get().getString(R.string.str_started_on)
													+ TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventStartDate))));
									reccuringeventTxt.setVisibility(View.VISIBLE);
									// The last-recurrence line shows only when no next recurrence
									// is set and the last one has already ended.
									if (feedItem.feedEventNextRecEndDate == null && (feedItem.feedEventLastRecEndDate != null) &&
											Long.parseLong(feedItem.feedEventLastRecEndDate) < System.currentTimeMillis()) {
										long endTime = Long.parseLong(feedItem.feedEventLastRecEndDate);
										reccuringeventTxt.setText(KUtility.INSTANCE.fromHtml(
												contextRef.get().getString(R.string.str_last_rec_on) +
														TimeUtility.formatTimeForEvent(endTime)));
									} else if (feedItem.feedEventNextRecEndDate != null) {
										long endTime = Long.parseLong(feedItem.feedEventNextRecEndDate);
										reccuringeventTxt.setText(KUtility.INSTANCE.fromHtml(
												contextRef.get().getString(R.string.str_next_rec_on) +
														TimeUtility.formatTimeForEvent(endTime)));
									}
								} else {
									feedEventTimeTxt.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_when) + TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventStartDate))));
									reccuringeventTxt.setVisibility(View.GONE);
								}
								String event_where_txt;
								String day;
								String timeZone = TimeUtility.getTimeZoneObjectDisplayName();

								// Up to 24 hours on the same day shows only the time zone. From 24
								// to 47 hours adds the next-day note. Anything else appends the
								// formatted end date. For example, a 3-hour event that crosses
								// midnight fails the first test and, being under 24 hours, shows
								// the end date.
								if (diffInHours <= 24 && start_day == end_day) {
									day = " " + timeZone;
								} else {
									if (24 <= diffInHours && diffInHours < 48) {
										day = contextRef.get().getString(R.string.str_next_day);
										event_where_txt = " " + timeZone + " " + "(" + " ";
										day = event_where_txt + day + " )";
									} else {
										String formattedDate = TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.isRecEvent ? feedItem.feedEventRecEndDate : feedItem.feedEventEndDate));
										day = " " + timeZone + " " + "(" + " " + contextRef.get().getString(R.string.str_on) + " " + formattedDate + " )";
									}
								}
								// Recurring events take the start time from feedEventRecStartDate,
								// but the end time always comes from feedEventEndDate.
								String timeSpan = "" + contextRef.get().getString(R.string.str_time) + TimeUtility.getTimeFormateForEventStart(feedItem.isRecEvent ? feedItem.feedEventRecStartDate : feedItem.feedEventStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feedItem.feedEventEndDate) + day;
								((TextView) itemView.findViewById(R.ViewIds.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(timeSpan));
								// Day-based events hide the time line and write the dates into the
								// start-time view. The all-day note is added when start and end
								// share a day number; otherwise the line shows a start-to-end
								// range.
								if (feedItem.event_day_based_flag.equals("true")) {
									itemView.findViewById(R.ViewIds.feed_event_time_txt).setVisibility(View.GONE);
									event_where_txt = contextRef.get().getString(R.string.str_when);
									if (start_day == end_day) {
										event_where_txt +=
												(TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventStartDate)) +
														" (" + contextRef.get().getString(R.string.str_all_day) + ")");
									} else {
										event_where_txt += ((TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventStartDate))) +
												" - " + (TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventEndDate))));
									}
									feedEventTimeTxt.setText(KUtility.INSTANCE.fromHtml(event_where_txt));
								} else {
									itemView.findViewById(R.ViewIds.feed_event_time_txt).setVisibility(View.VISIBLE);
								}
								if (!TextUtils.isEmpty(feedItem.feedMessage)) {
									// The encoded note is written back into feedItem.feedMessage
									// before it is shown.
									feedItem.feedMessage = Utility.encodeArrowTags(feedItem.feedMessage);
									TextView feedEventNoteTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_agenda_txt);
									feedEventNoteTxt.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.notes_txt) + ": " + feedItem.feedMessage));
									itemView.findViewById(R.ViewIds.feed_event_agenda_txt).setVisibility(View.VISIBLE);
								} else {
									itemView.findViewById(R.ViewIds.feed_event_agenda_txt).setVisibility(View.GONE);
								}
								if (!TextUtils.isEmpty(feedItem.feedEventLocation)) {
									TextView feedEventWhereTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_where_txt);
									feedEventWhereTxt.setText(KUtility.INSTANCE.fromHtml(contextRef.get().getString(R.string.str_where) + feedItem.feedEventLocation));
									itemView.findViewById(R.ViewIds.feed_event_where_txt).setVisibility(View.VISIBLE);
								} else {
									itemView.findViewById(R.ViewIds.feed_event_where_txt).setVisibility(View.GONE);
								}
								// Past events hide the RSVP button and show the past-event label
								// in the time-stamp color.
								if (feedItem.isPastEvent) {
									itemView.findViewById(R.ViewIds.rsvp_now).setVisibility(View.GONE);
									((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setText(R.string.str_past_event);
									((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.time_stamp_color));
								} else {
									// With no RSVP answer, the status line is hidden. Y builds the
									// attending text and adds the organizer label when the current
									// user posted the event. N shows not attending; any other
									// value shows maybe.
									if (feedItem.feedEventRSVPValue == null || feedItem.feedEventRSVPValue.trim().equals("")) {
										itemView.findViewById(R.ViewIds.feed_event_end_time_txt).setVisibility(View.GONE);
									} else {
										String eventStatus = "";
										if (feedItem.feedEventRSVPValue.equalsIgnoreCase("N")) {
											eventStatus = contextRef.get().getString(R.string.str_not_attending);
										} else if (feedItem.feedEventRSVPValue.equalsIgnoreCase("Y")) {
											eventStatus = contextRef.get().getString(R.string.str_org_by) + " " + contextRef.get().getString(R.string.str_attending).toLowerCase();
											if (Engage.felixId.equalsIgnoreCase(feedItem.fromUserId)) {
												eventStatus = eventStatus + " " + contextRef.get().getString(R.string.str_organizer);
											}
										} else {
											eventStatus = contextRef.get().getString(R.string.str_maybe_attending);
										}
										((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setText(eventStatus);
										((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.black));
									}
								}
							} else {
								itemView.findViewById(R.ViewIds.event_option_layout).setVisibility(View.GONE);
								itemView.findViewById(R.ViewIds.event_detail_layout).setVisibility(View.GONE);
								itemView.findViewById(R.ViewIds.wall_feed_layout).setVisibility(View.VISIBLE);
							}
						} else {
							// Non-event categories: RICH messages go through the rich-text parser
							// with all link types linkified, an empty message hides the text view,
							// and anything else renders as plain HTML.
							if (feedItem.msgContentType != null && feedItem.msgContentType.equalsIgnoreCase("RICH")) {
								Html.sContext = contextRef.get();
								com.chinalwb.are.render.AreTagHandler areTagHandler = new com.chinalwb.are.render.AreTagHandler();
								feedTextView.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(feedMessage), 1, null, areTagHandler), Linkify.ALL)));
							} else if (feedMessage == null || feedMessage.isEmpty()) {
								feedTextView.setVisibility(View.GONE);
							} else {
								setHtmlText(feedTextView, feedMessage);
							}
						}
					} else {
						// Category -1 renders the message without any category checks.
						setHtmlText(feedTextView, feedMessage);
					}

					// These categories get the view-action link. Of them, single-team category 8
					// and category 23 also get the CC line when cc data exists.
					if (feedItem.intCategory == 8 ||
							feedItem.intCategory == 15 ||
							feedItem.intCategory == 9 ||
							feedItem.intCategory == 11 ||
							feedItem.intCategory == 3 ||
							feedItem.intCategory == 13 ||
							(feedItem.intCategory == 16) ||
							feedItem.intCategory == 23 ||
							(feedItem.intCategory == 5)) {
						bindViewAction(feedActionTextView, feedItem.intCategory, feedItem);
						quickOptionView.setVisibility(View.VISIBLE);
						if (((feedItem.intCategory == 8 && !feedItem.isInMultipleTeams) || feedItem.intCategory == 23) && !feedItem.ccTeamDataMap.isEmpty()) {
							ccLayout.setVisibility(View.VISIBLE);
							bindCcView(ccLayout, feedItem.ccTeamDataMap);
						} else {
							ccLayout.setVisibility(View.GONE);
						}
					} else {
						// Any other category hides both the quick options and the CC line.
						if (quickOptionView != null) {
							ccLayout.setVisibility(View.GONE);
							quickOptionView.setVisibility(View.GONE);
						}
					}
					// Category 23 replaces the body with the subject label and the raw title, or
					// "-" when the title is empty. It returns before the award step, so that step
					// does not run for these feeds.
					if (feedItem.intCategory == 23) {
						quickOptionView.setVisibility(View.GONE);
						feedTextView.setVisibility(View.VISIBLE);
						String feedText = feedItem.feedRawTitle.isEmpty() ? "-" : feedItem.feedRawTitle.trim();
						String subjectTopText = contextRef.get().getString(R.string.str_subject) + ": " + feedText;
						feedTextView.setText(KUtility.INSTANCE.fromHtml(subjectTopText));
						return;
					}

					// Categories 0 and 21 show the award block only when canManageFeeds is true;
					// every other case hides it.
					if ((feedItem.intCategory == 0 || feedItem.intCategory == 21) && canManageFeeds) {
						bindAwardLayout(awardLayout, feedItem);
					} else {
						awardLayout.setVisibility(View.GONE);
					}
				} else {
					// A blank message outside the listed categories hides the text, the quick
					// options and the CC line.
					feedTextView.setVisibility(View.GONE);
					if (quickOptionView != null) {
						quickOptionView.setVisibility(View.GONE);
						ccLayout.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Looks up the footer's label, layout and progress bar and tints the label and bar with the
	 * theme color once, at creation.
	 */
	static class FooterViewHolder extends RecyclerView.ViewHolder {
		View oldFeedsLayout;
		TextView oldFeedsText;
		ProgressBar progressBar;

		FooterViewHolder(View view) {
			super(view);
			oldFeedsLayout = view.findViewById(R.id.old_feeds_list_layout_id);
			oldFeedsText = (TextView) view.findViewById(R.id.old_feeds_id);
			progressBar = (ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar);
			MAThemeUtil util = MAThemeUtil.INSTANCE;
			util.setTextViewThemeColor(oldFeedsText);
			util.setProgressBarColor(progressBar);
		}
	}
	/**
	 * For category 6 feeds, sets the close-time line and then one of two states. If the poll is
	 * closed or the viewer has voted, it shows the results as a pie chart or bars. Otherwise it
	 * shows the vote inputs and the vote button. Results come from pollOptionsValuesMap, which is
	 * keyed by option index; other categories hide the whole poll view.
	 */
	private void bindPollView(TextView pollCloseTime, LinearLayout pollView, Feed feed,
							  int position) {
		if(feed.intCategory== 6){
			Set<Map.Entry<Integer, Integer>> set =  feed.pollOptionsValuesMap.entrySet();
			pollView.setVisibility(View.VISIBLE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
			LinearLayout myVoteLayout = pollView.findViewById(R.id.voteLayout);

			if(feed.pollCloseTime != null && !feed.pollCloseTime.isEmpty()){
				if(!feed.isPollClosed){
					// pollCloseTime must parse as a long. For example, "1700000000" has ten
					// digits, so it is taken as seconds and multiplied by 1000.
					long time = Long.parseLong(feed.pollCloseTime);
					// a 10-digit value is in seconds
					if(new StringBuilder().append(feed.pollCloseTime).toString().length()==10) {
						time *= 1000;
					}
					pollCloseTime.setText(resources.getString(R.string.voting_closes)+" "+TimeUtility.formatTimeOfFeedToString(time, Engage.pollTimeFormat));
					pollCloseTime.setTextColor(resources.getColor(R.color.grey));
				}else{
					pollCloseTime.setText(R.string.poll_closed_txt);
					pollCloseTime.setTextColor(resources.getColor(R.color.light_red));
				}
				pollCloseTime.setVisibility(View.VISIBLE);
			}else if(feed.isPollClosed) {
				pollCloseTime.setText(R.string.poll_closed_txt);
				pollCloseTime.setTextColor(resources.getColor(R.color.light_red));
				pollCloseTime.setVisibility(View.VISIBLE);
			}else{
				pollCloseTime.setVisibility(View.GONE);
			}
			// Results are shown when the poll is closed or yourVote is non-empty; otherwise the
			// vote inputs are shown further down.
			if(feed.isPollClosed || (feed.yourVote!= null && !feed.yourVote.isEmpty())){
				myVoteLayout.setVisibility(View.VISIBLE);
				LinearLayout multiChoiceLayout = myVoteLayout.findViewById(R.id.voteMultiChoiceLayout);
				// removeAllViews drops checkboxes this recycled view may still hold from an
				// earlier bind that showed vote inputs.
				multiChoiceLayout.removeAllViews();
				multiChoiceLayout.setVisibility(View.VISIBLE);
				myVoteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				pollView.findViewById(R.id.voteBtn).setVisibility(View.GONE);

				ArrayList<String> optionList;
				// A copy, so dropping the blank leading option below does not change the feed's
				// own option list.
				optionList = new ArrayList<>(feed.pollOptionsList);

				pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
				PieChart chart = pollView.findViewById(R.id.chart1);
				LinearLayout barChartLayout = pollView.findViewById(R.id.barChartLayout);

				// Totals the votes over all options. A total of zero hides both charts, which also
				// keeps the percentage division below from dividing by zero.
				int votes = 0;
				for(Map.Entry<Integer, Integer> me : set){
					votes+=(me.getValue());
				}
				if(votes!=0){
				if(feed.chartResultFormat.equalsIgnoreCase("pie")){
				barChartLayout.setVisibility(View.GONE);
				chart.setVisibility(View.VISIBLE);
				chart.setUsePercentValues(true);
				chart.getDescription().setEnabled(false);
				chart.setExtraOffsets(5, 10, 5, 5);
				chart.setDragDecelerationFrictionCoef(0.95f);
				chart.setDrawHoleEnabled(false);
				chart.setTransparentCircleAlpha(110);
				chart.setTransparentCircleRadius(32);
				chart.setDrawCenterText(true);
				chart.setRotationAngle(270);
				chart.setRotationEnabled(false);
				chart.setHighlightPerTapEnabled(true);
				chart.getLegend().setEnabled(false);
				chart.setEntryLabelColor(Color.WHITE);
				chart.setEntryLabelTextSize(Utils.convertDpToPixel(12f));
				ArrayList<PieEntry> pieEntries = new ArrayList<>();
				// Four options with an empty first entry: the blank is dropped, and each remaining
				// index i reads the vote key i+1 from the feed's original list.
				if(optionList.size()==4 && optionList.get(0).isEmpty()){
					optionList.remove(0);
				}
				for (int i = 0; i < optionList.size(); i++) {
					int vote = i;
					if(feed.pollOptionsList.size()==4 && feed.pollOptionsList.get(0).isEmpty()){
						vote=i+1;
					}
					Integer voteObj = feed.pollOptionsValuesMap.get(vote);
					int voteCount=0;
					if(voteObj!=null){
						voteCount = voteObj.intValue();
					}
					// Share of the total as a percent. For example, 3 of 8 votes gives 37.5, and
					// the label shows the rounded value [38%].
					float entVal = (100f*voteCount)/votes;
					String entLabel = optionList.get(i)+" "+voteCount+" ["+Math.round(entVal)+"%]";
					// Each entry carries its vote key and the feed id. PollOptionAdapter and
					// chartValueListener receive the entry on selection.
					pieEntries.add(new PieEntry(entVal,entLabel, vote, feed.id));
				}

				PieDataSet dataSet = new PieDataSet(pieEntries, "");
				// Slice colors are chosen for the trimmed option list, so their order follows the
				// entries built above.
				ColorConfigureUtil.INSTANCE.setPollColors(dataSet,contextRef.get(), optionList);
				dataSet.setSliceSpace(2f);
				dataSet.setSelectionShift(1f);
				PieData data = new PieData(dataSet);
				data.setValueFormatter(new PercentFormatter());
				data.setValueTextSize(5f);
				data.setValueTextColor(Color.WHITE);
				chart.setData(data);
				chart.invalidate();

				chart.getLegend().setEnabled(false);

				// The option list under the chart is built from the same entries and data set, so
				// a tap on a row can select the matching slice through chartValueListener.
				RecyclerView optionsRecycler = pollView.findViewById(R.id.optionsRecycler);
				optionsRecycler.setVisibility(View.VISIBLE);
				optionsRecycler.setNestedScrollingEnabled(false);
				LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(contextRef.get());
				optionsRecycler.setLayoutManager(recylerViewLayoutManager);
				PollOptionAdapter pollOptionsAdapter = new PollOptionAdapter(contextRef.get(),pieEntries,chartValueListener,dataSet);
				optionsRecycler.setAdapter(pollOptionsAdapter);

				chart.setOnChartValueSelectedListener(chartValueListener);
				}else{
					// Bar format: one inflated row per option, each showing its rounded percent as
					// a label and as progress.
					chart.setVisibility(View.GONE);
					barChartLayout.setVisibility(View.VISIBLE);
					if(optionList.size()==4 && optionList.get(0).isEmpty()){
						optionList.remove(0);
					}
					barChartLayout.removeAllViews();
					ArrayList<Integer> optionsVoteCount = new ArrayList<>();
					for (int i = 0; i < optionList.size(); i++) {
						int vote = i;
						if(feed.pollOptionsList.size()==4 && feed.pollOptionsList.get(0).isEmpty()){
							vote = i+1; //for voting option which was filtered out above
						}
						Integer voteObj = feed.pollOptionsValuesMap.get(vote);
						float voteCount=0;
						if(voteObj!=null){
							voteCount = voteObj.intValue();
						}
						float entVal = (100f*voteCount)/votes;
						// Percents are rounded to whole numbers. For example, 1 of 3 votes gives
						// 33.
						optionsVoteCount.add(Math.round(entVal));
					}
					for(int i=0;i<optionList.size();i++){
						// Each bar whose rounded percent equals the highest value gets the theme
						// tint, so tied options are all highlighted.
						int max = Collections.max(optionsVoteCount);
						View barChartItem = LayoutInflater.from(contextRef.get()).inflate(R.layout.bar_chart_item_layout,null,false);
						TextView percentageTxt = barChartItem.findViewById(R.id.optionLabel);
						percentageTxt.setText(optionsVoteCount.get(i)+"%");
						ProgressBar optionBar = barChartItem.findViewById(R.id.barItem);
						optionBar.setProgress(optionsVoteCount.get(i));
						TextView barLabel = barChartItem.findViewById(R.id.barLabel);
						if(max==optionsVoteCount.get(i)){
							Drawable drawable = optionBar.getProgressDrawable();
							drawable.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
						}
						barLabel.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.poll_bar_txt_color));
						// Each bar's tap goes to BarClickListener with the feed and mode 1.
						optionBar.setOnClickListener(new BarClickListener(this,feed,1));
						barLabel.setText(optionList.get(i));
						barChartLayout.addView(barChartItem);
					}
				}
				}else{
					chart.setVisibility(View.GONE);
					barChartLayout.setVisibility(View.GONE);
				}
			}else{
				// Vote inputs: the radio group is hidden first, then the single-choice or
				// multiple-choice input is shown, depending on pollMultiplVoteAllowed.
				myVoteLayout.setVisibility(View.VISIBLE);
				myVoteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
				final RadioGroup radioGroup = myVoteLayout.findViewById(R.id.voteRadioGrpLayout);
				final LinearLayout multiplChoiceParent = myVoteLayout.findViewById(R.id.voteMultiChoiceLayout);
				// Multiple choice builds one checkbox per option, each with its option index as
				// id. Single choice builds radio buttons and skips blank options, so radio ids can
				// skip a number.
				if(feed.pollMultiplVoteAllowed){
					multiplChoiceParent.removeAllViews();
					multiplChoiceParent.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.GONE);
					for(int i=0;i<feed.pollOptionsList.size();i++){
						LayoutInflater inflater = LayoutInflater.from( contextRef.get() );
						View checkRadioItem = inflater.inflate(R.layout.checkbox_layout,null);
						CheckBox checkTxt = checkRadioItem.findViewById(R.id.checktxtview);
						checkTxt.setText(feed.pollOptionsList.get(i));
						checkTxt.setId(i);
						MAThemeUtil.INSTANCE.setCheckBoxColor(checkTxt);
						// Only the CheckBox found inside each inflated item is added. The vote
						// handler later reads each child's checked state in order.
						multiplChoiceParent.addView(checkTxt);
					}
				} else{
					multiplChoiceParent.setVisibility(View.GONE);
					radioGroup.setVisibility(View.VISIBLE);
					// clearCheck and removeAllViews clear a selection and buttons left from an
					// earlier bind of this recycled view.
					radioGroup.clearCheck();
					radioGroup.removeAllViews();
					for(int i=0;i<feed.pollOptionsList.size();i++){
						String optionText = feed.pollOptionsList.get(i);
						if(optionText==null || optionText.isEmpty()){
							continue;
						}
						LayoutInflater inflater = LayoutInflater.from( contextRef.get() );
						View checkRadioItem = inflater.inflate(R.layout.checkbox_radio_button,null);
						RadioButton radioTxt = checkRadioItem.findViewById(R.id.radio_button);
						radioTxt.setText(feed.pollOptionsList.get(i));
						radioTxt.setId(i);
						MAThemeUtil.INSTANCE.setRadioColor(radioTxt);
						// Each radio item is added whole. The group's checked id is the
						// RadioButton's id, which is the option index.
						radioGroup.addView(checkRadioItem);
					}
				}
				Button voteBtn = pollView.findViewById(R.id.voteBtn);
				voteBtn.setTag(feed);
				voteBtn.setTag(R.id.voteBtn,position);
				voteBtn.setVisibility(View.VISIBLE);
				MAThemeUtil.INSTANCE.setThemeSelectorBackground(voteBtn);
				FeedsListRecyclerAdapter adapter = this;
				// On tap, the choice goes into a map set as the button's tag, with "feed",
				// "optionID" and, for single choice, "optionString", and then itemClickListener
				// handles the vote. With nothing chosen, a toast asks the user to pick an option.
				voteBtn.setOnClickListener(v -> {
					HashMap<String,Object> hm = new HashMap<>();
					hm.put("feed",feed);
					if( radioGroup.getVisibility()== View.VISIBLE){
						if(radioGroup.getCheckedRadioButtonId()!=-1) {
							int optionID = radioGroup.getCheckedRadioButtonId();
							// The checked id indexes pollOptionsList directly, since each radio id
							// is the option's original index.
							String optionString = feed.pollOptionsList.get(optionID);
							hm.put("optionID","" + optionID);
							hm.put("optionString", optionString);
							v.setTag(hm);
							adapter.itemClickListener.onClick(v);
							return;
						}
					}else {
						if(multiplChoiceParent.getVisibility()!=View.VISIBLE) {
							return;
						}
						int numChildCount = multiplChoiceParent.getChildCount();
						StringBuilder option = new StringBuilder();
						for (int i = 0; i < numChildCount; i++) {
							if (((CheckBox) multiplChoiceParent.getChildAt(i)).isChecked()) {
								// Checked indices are joined with commas. For example, options 0
								// and 2 give "0,2" once the trailing comma is cut below.
								option.append(i);
								option.append(",");
							}
						}
						if (option.length() > 0) {
							StringBuilder optionID = new StringBuilder(option.substring(0, option.length() - 1));
							hm.put("optionID", "" + optionID);
							v.setTag(hm);
							adapter.itemClickListener.onClick(v);
							return;
						}
					}
					MAToast.makeText(activityRef.get(),activityRef.get().getResources().getString(R.string.str_select_poll_choice), 0);
				});
				// Both result views stay hidden while the vote inputs are showing.
				pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
				pollView.findViewById(R.id.barChartLayout).setVisibility(View.GONE);
			}
		}else {
			// Other categories hide the poll view and its chart and option list.
			pollView.setVisibility(View.GONE);
			pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
			pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
		}
	}

	private boolean isDeleteMode;
	/**
	 * Appended after the cut text in truncateMessage. It stays empty in this class.
	 */
	@NonNull
	private String filterText = "";
	private int lastClickedPosition;
	/**
	 * Fills the quiz and survey block for categories 19, 20 and 23 and hides all of it for other
	 * categories. The action button becomes start, resume, view result, or hidden, and that choice
	 * also decides the status line in the description.
	 */
	private void bindQuizSurveyViews(LinearLayout quiz_title_layout, RelativeLayout quiz_option_layout, TextView quiz_num_question_txt, TextView quiz_take_quiz_btn, RelativeLayout quiz_players_layout, LinearLayout quiz_desc_layout, Feed feed) {

		// 19 = quiz, 20 = survey, 23 = pulse
		if ((feed.intCategory == 19) || (feed.intCategory == 20) || (feed.intCategory == 23)) {
			boolean isTestQuiz = Utility.isTestQuiz(feed);
			// Categories 20 and 23 both take the survey singular name.
			String quizSurveyName = feed.intCategory == 19 ? ConfigurationCache.QuizSingularName : ConfigurationCache.SurveySingularName;

			// The badge row shows when the quiz is a test, mandatory, or anonymous. Each of its
			// three texts is shown or hidden by its own flag.
			if (isTestQuiz || feed.isquizMandatory || feed.isAnonymousQuizSurvey) {

				quiz_title_layout.setVisibility(View.VISIBLE);

				if (feed.isquizMandatory) {
					((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
					ColorConfigureUtil.INSTANCE.mandatorySurveyQuizColor(((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)));
					quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
				} else {
					quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.GONE);
				}

				if (isTestQuiz) {

					TextView quiz_text2 = quiz_title_layout.findViewById(R.id.quiz_text2);
					quiz_text2.setText(String.format(contextRef.get().getString(R.string.test_quiz), quizSurveyName));
					quiz_text2.setVisibility(View.VISIBLE);

				} else {
					quiz_title_layout.findViewById(R.id.quiz_text2).setVisibility(View.GONE);
				}

				// The anonymous badge appears only for surveys (category 20), even when
				// isAnonymousQuizSurvey is set on a quiz.
				if(feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {

					TextView quiz_text3 = quiz_title_layout.findViewById(R.id.quiz_text3);
					quiz_text3.setVisibility(View.VISIBLE);
					ColorConfigureUtil.INSTANCE.anonymousSurveyQuizColor(quiz_text3);

				}else {
					quiz_title_layout.findViewById(R.id.quiz_text3).setVisibility(View.GONE);
				}


			} else {
				quiz_title_layout.setVisibility(View.GONE);
			}

			quiz_option_layout.setVisibility(View.VISIBLE);

			String quizAndSurvey = quizSurveyName.toLowerCase();

			quiz_option_layout.setBackgroundResource(R.color.quiz_feed_list_bg);

			quiz_option_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.GONE);

			TextView quiz_survey_icon = quiz_option_layout.findViewById(R.id.quiz_survey_icon);
			SimpleDraweeView quiz_survey_image = quiz_option_layout.findViewById(R.id.quiz_survey_image);

			// Category 23 shows the font icon and a read-full-message button, labels the header as
			// mandatory, and clears the question count. It returns before the icon, player and
			// status steps.
			if (feed.intCategory == 23) {

				quiz_survey_icon.setVisibility(View.GONE);
				quiz_survey_image.setVisibility(View.GONE);
				quiz_option_layout.findViewById(R.id.quiz_fontawsome_image).setVisibility(View.VISIBLE);
				quiz_option_layout.setBackgroundResource(android.R.color.transparent);
				quiz_option_layout.setVisibility(View.VISIBLE);

				quiz_take_quiz_btn.setText(R.string.str_read_full_msg);
				quiz_take_quiz_btn.setBackgroundResource(R.drawable.quiz_feed_result_bg);
				quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.black));
				((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)).setText(R.string.mandatory_quiz);
				ColorConfigureUtil.INSTANCE.mandatorySurveyQuizColor(((TextView) quiz_title_layout.findViewById(R.id.quiz_text1)));
				quiz_title_layout.findViewById(R.id.quiz_text1).setVisibility(View.VISIBLE);
				quiz_take_quiz_btn.setVisibility(View.VISIBLE);
				quiz_num_question_txt.setVisibility(View.VISIBLE);
				quiz_num_question_txt.setText("");

				return;
			}

			quiz_option_layout.setBackgroundResource(android.R.color.transparent);
			// icon properties are "iconColor:backColor:iconTag"
			if(feed.quizSurveyIconProperties!=null && !feed.quizSurveyIconProperties.isEmpty()) {
				// A string with fewer than three parts, or a bad color, throws and is caught,
				// leaving whatever setters already ran. The icon text view is shown either way.
				try {
					String[] quizSurveyParams = feed.quizSurveyIconProperties.split(":");
					String iconColor = quizSurveyParams[0];
					String backColor = quizSurveyParams[1];
					String actualTag = quizSurveyParams[2];

					quiz_survey_icon.setTextColor(Color.parseColor(iconColor));
					quiz_survey_icon.setBackgroundColor(Color.parseColor(backColor));
					quiz_survey_icon.setTypeface(TextDrawable.getSystemFont(contextRef.get(), actualTag));
					quiz_survey_icon.setText(Utility.getStringResourceByName(contextRef.get(),actualTag));
				} catch (Exception e) {
					e.printStackTrace();
				}

				quiz_survey_image.setVisibility(View.GONE);
				quiz_survey_icon.setVisibility(View.VISIBLE);
			}else{
				// With no icon properties, the image shows the featured image, or the quiz or
				// survey placeholder when there is none.
				if(feed.intCategory == 19){
					quiz_survey_image.getHierarchy().setPlaceholderImage(R.drawable.quiz_icon);
				}else{
					quiz_survey_image.getHierarchy().setPlaceholderImage(R.drawable.survey_icon);
				}

				if (feed.quizSurveyFeaturedImage != null && !feed.quizSurveyFeaturedImage.isEmpty()) {
					quiz_survey_image.setImageURI(Uri.parse(feed.quizSurveyFeaturedImage.replaceAll(" ", "%20")));
					quiz_survey_image.setPadding(0,0,0,0);
				}else {
					// With only the placeholder showing, it gets 10 pixels of padding above and
					// below; a featured image gets no padding.
					quiz_survey_image.setPadding(0,10,0,10);
					quiz_survey_image.setImageURI(Uri.EMPTY);
				}
				quiz_survey_image.setVisibility(View.VISIBLE);
				quiz_survey_icon.setVisibility(View.GONE);
			}

			// One question reads as "1 question" and three as "3 questions"; zero hides the count.
			if (feed.noOfQuestions != 0) {
				quiz_num_question_txt.setVisibility(View.VISIBLE);
				quiz_num_question_txt.setText(feed.noOfQuestions + " " + (feed.noOfQuestions == 1 ? contextRef.get().getString(R.string.str_question) : contextRef.get().getString(R.string.str_questions)));
			} else {
				quiz_num_question_txt.setVisibility(View.GONE);
			}

			quiz_take_quiz_btn.setVisibility(View.VISIBLE);

			int statusNum = -1;
			if (!feed.quizUserNameList.isEmpty()) {
				quiz_players_layout.setVisibility(View.VISIBLE);

				String array = "";
				// Anonymous surveys show only a count: the list size plus hidden_player_count. For
				// example, 2 names and "3" hidden give 5 users. Taps on the participant row are
				// turned off.
				if(feed.intCategory == 20 && feed.isAnonymousQuizSurvey) {
					int totalCount = feed.quizUserNameList.size();
					if (feed.hidden_player_count != null && !feed.hidden_player_count.isEmpty())
						totalCount = totalCount + Integer.parseInt(feed.hidden_player_count);
					if (totalCount == 1)
						array = "<b>" + totalCount + " " + resources.getString(R.string.str_user) + "</b>"+" "+resources.getString(R.string.str_has_taken)+" "+quizAndSurvey;
					else
						array = "<b>" + totalCount + " " + resources.getString(R.string.str_users) + "</b>"+" "+resources.getString(R.string.str_have_taken)+" "+ quizAndSurvey;

					quiz_players_layout.setOnClickListener(null);
				}else {
					// Otherwise the names are joined with commas in bold, and a non-zero hidden
					// count is appended as "and N other" or "others". Taps on the row go to
					// FeedClickListener, with the feed id as the view tag.
					String joinedString = TextUtils.join(", ", feed.quizUserNameList);
					array = "<b>" + joinedString + "</b>";

					// isEmpty is called directly, so hidden_player_count must be non-null in this
					// branch.
					if (!feed.hidden_player_count.isEmpty() && !feed.hidden_player_count.equals("0")) {
						array = array + " " + resources.getString(R.string.str_and) + " " + "<b>" + feed.hidden_player_count;
						if(feed.hidden_player_count.equals("1"))
							array = array + " " + resources.getString(R.string.other) + "</b>" + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;
						else
							array = array + " " + resources.getString(R.string.others) + "</b>" + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;

					} else {
						if (feed.quizUserNameList.size() == 1)
							array = array + " " + resources.getString(R.string.str_has_taken) + " " + quizAndSurvey;
						else
							array = array + " " + resources.getString(R.string.str_have_taken) + " " + quizAndSurvey;
					}

					quiz_players_layout.setTag(feed.id);
					quiz_players_layout.setOnClickListener(new FeedClickListener(this, feed, 0));
				}

				TextView quiz_players_txt = quiz_players_layout.findViewById(R.id.quiz_players_txt);
				quiz_players_txt.setText(KUtility.INSTANCE.fromHtml(array));
			} else
				quiz_players_layout.setVisibility(View.GONE);

			// The start button shows when the quiz is enabled, isQuizCompleted is -1, and the
			// viewer is eligible: a test quiz, a survey, or a feed the viewer did not post.
			if (feed.isQuizEnabled && feed.isQuizCompleted == -1 && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
				statusNum = 1;
				quiz_take_quiz_btn.setText(String.format(contextRef.get().getString(R.string.start_quiz), quizSurveyName));
				quiz_take_quiz_btn.setOnClickListener(new ViewActionClickListener(this, feed, 3));
				quiz_take_quiz_btn.setTag(feed.id);
				quiz_take_quiz_btn.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
				quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.white));
				PressEffectHelper.attach(quiz_take_quiz_btn);
			} else if (feed.isQuizEnabled && feed.isQuizCompleted == 0 && (isTestQuiz || feed.intCategory == 20 || !feed.fromUserId.equals(Engage.felixId))) {
				statusNum = 2;
				quiz_take_quiz_btn.setOnClickListener(new DispatchClickListener6(this, feed, 2));
				quiz_take_quiz_btn.setTag(feed.id);
				quiz_take_quiz_btn.setText(String.format(contextRef.get().getString(R.string.str_resume_quiz), quizSurveyName));
				quiz_take_quiz_btn.setBackgroundColor(contextRef.get().getResources().getColor(R.color.theme_color));
				quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.white));
				PressEffectHelper.attach(quiz_take_quiz_btn);

			} else if (feed.intCategory == 19 && feed.isQuizCompleted == 1 && (isTestQuiz || !feed.fromUserId.equals(Engage.felixId))) {
				statusNum = 3;
				quiz_take_quiz_btn.setText(R.string.view_my_result);
				quiz_take_quiz_btn.setOnClickListener(new ClickDispatchListener(this, feed, 1));
				quiz_take_quiz_btn.setTag(feed.id);
				quiz_take_quiz_btn.setBackgroundResource(R.drawable.quiz_feed_result_bg);
				quiz_take_quiz_btn.setTextColor(contextRef.get().getResources().getColor(R.color.theme_color));
				PressEffectHelper.attach(quiz_take_quiz_btn);

			} else {
				// Any other state hides the button, and with it the status line below.
				quiz_take_quiz_btn.setVisibility(View.GONE);
			}

			// Records whether any description line was filled; the description block is hidden
			// when none was.
			boolean isSetLayout = false;

			if (feed.strippedDesc != null && !feed.strippedDesc.isEmpty()) {
				quiz_desc_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.VISIBLE);
				((TextView) quiz_desc_layout.findViewById(R.id.quiz_desc_text)).setText(KUtility.INSTANCE.fromHtml(feed.strippedDesc));
				isSetLayout = true;
			} else {
				quiz_desc_layout.findViewById(R.id.quiz_desc_text).setVisibility(View.GONE);
			}

			// With an end date set, a disabled quiz shows the closed notice in red italics, and an
			// enabled one shows the closes text plus the formatted expireOn. A disabled quiz with
			// no end date still shows the closed notice.
			if (feed.isEndDateEnabled && feed.expireOn != null && !feed.expireOn.isEmpty()) {
				quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
				String finalString = "";
				if (!feed.isQuizEnabled) {
					finalString = "<font color='0xff1d1d'>";
					finalString = finalString + String.format("<i>" + resources.getString(R.string.quiz_closed), quizAndSurvey);
					finalString = finalString + "</font></i>";
				} else {
					finalString = String.format("<i>" + resources.getString(R.string.quiz_closes), quizSurveyName);
					String date = TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.expireOn));
					finalString = finalString + "</i>" + " " + date;
				}
				isSetLayout = true;
				((TextView) quiz_desc_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
			} else if (feed.isQuizEnabled) {
				quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.GONE);
			} else {
				quiz_desc_layout.findViewById(R.id.quiz_end_date_text).setVisibility(View.VISIBLE);
				String finalString = "<font color='0xff1d1d'>";
				finalString = finalString + String.format("<i>" + resources.getString(R.string.quiz_closed), quizAndSurvey);
				finalString = finalString + "</font></i>";
				isSetLayout = true;
				((TextView) quiz_desc_layout.findViewById(R.id.quiz_end_date_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
			}

			// The status line follows the button: not yet taken for start, the answered count over
			// the total for resume (for example, 3/10), and the date taken for view result.
			if (quiz_take_quiz_btn.getVisibility() == View.VISIBLE) {
				quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
				String finalString = "<i>" + resources.getString(R.string.str_your_status) + " ";

				if (feed.isQuizCompleted == -1 && statusNum == 1) {
					finalString = finalString + resources.getString(R.string.str_not_yet_taken) + " " + quizAndSurvey + "</i>";
				} else if (statusNum == 2) {
					finalString = finalString + feed.answeredCount + "/" + feed.noOfQuestions + " " + resources.getString(R.string.str_questions_answered) + "</i>";
				} else if (statusNum == 3 && (feed.takenOn != null && !feed.takenOn.isEmpty())) {
					finalString = finalString + resources.getString(R.string.str_you_took) + " " + quizAndSurvey + " " + resources.getString(R.string.str_on) + " " + TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn)) + "</i>";
				}
				isSetLayout = true;
				((TextView) quiz_desc_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
			} else {
				quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.GONE);
			}

			// Completed surveys have no button, so their status line is built here from takenOn.
			if (feed.intCategory == 20 && feed.isQuizCompleted == 1){
				quiz_desc_layout.findViewById(R.id.quiz_status_text).setVisibility(View.VISIBLE);
				String finalString = "<i>" + resources.getString(R.string.str_your_status) + " ";

				if (feed.takenOn != null && !feed.takenOn.isEmpty()){
					finalString = finalString + resources.getString(R.string.str_you_took)+ " "+ quizAndSurvey+" "+resources.getString(R.string.str_on)+" "+TimeUtility.formatTimeOfFeedToString(Long.parseLong(feed.takenOn))+"</i>";
				}

				isSetLayout = true;
				((TextView) quiz_desc_layout.findViewById(R.id.quiz_status_text)).setText(KUtility.INSTANCE.fromHtml(finalString));
			}
			quiz_desc_layout.setVisibility(isSetLayout ? View.VISIBLE : View.GONE);
		} else {
			quiz_title_layout.setVisibility(View.GONE);
			quiz_option_layout.setVisibility(View.GONE);
			quiz_num_question_txt.setVisibility(View.GONE);
			quiz_take_quiz_btn.setVisibility(View.GONE);
			quiz_players_layout.setVisibility(View.GONE);
			quiz_desc_layout.setVisibility(View.GONE);
		}
	}
	// Forwards a long click on a feed item to the hosting screen
	public static boolean onItemLongClick(FeedsListRecyclerAdapter adapter, int position, View view) {
		// Host types are checked in this order, and ProjectWallScreen is matched through
		// isProjectWall. Other hosts receive nothing, and returning false leaves the long click
		// unconsumed.
		if (adapter.activityRef.get() instanceof BaseFeedListActivity) {
			((BaseFeedListActivity) adapter.activityRef.get()).onLongRecyclerItem(view, position);
		} else if (adapter.isProjectWall) {
			((ProjectWallScreen) adapter.activityRef.get()).onLongRecyclerItem(view, position);
		} else if (adapter.activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) adapter.activityRef.get()).onLongRecyclerItem(view, position);
		} else if (adapter.activityRef.get() instanceof QuestionsActivity) {
			((QuestionsActivity) adapter.activityRef.get()).onLongRecyclerItem(view, position);
		} else if (adapter.activityRef.get() instanceof RecognitionListView) {
			((RecognitionListView) adapter.activityRef.get()).onLongRecyclerItem(view, position);
		}
		return false;
	}
	/**
	 * Opens the quiz or survey screen without results. The tapped view's tag must hold the feed id
	 * as a String.
	 */
	public static void handleFeedClick(FeedsListRecyclerAdapter adapter, Feed feed, View view) {
		adapter.openQuizOrSurvey(view, false, feed.intCategory);
	}

	/**
	 * Footer row below the last feed. It shows a label and a progress bar, both tinted with the
	 * theme color, while older items load, or a clickable label that asks for more.
	 */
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
	 * Opens the story view for the feed
	 */
	public static void openMyStory(final FeedsListRecyclerAdapter adapter, Feed feed, View v) {
		// The host activity must be a BaseActivity for this cast.
		UiUtility.openShowMyStory((BaseActivity) adapter.activityRef.get(), feed);
	}
	/**
	 * Showing a translation switches off at once, and a stored translation switches on at once;
	 * both cases refresh the row at the end. Otherwise the row's spinner shows and an asynchronous
	 * request starts, and the method returns before notifyItemChanged.
	 */
	public static void toggleTranslation(final FeedsListRecyclerAdapter adapter, final Feed feed, final int currentIndex, LinearLayout translateLatoutMenuItem, View v) {
		if (feed.isShowingTranslatedlText) {
			feed.isShowingTranslatedlText = false;
		} else {
			String feedTranslatedText = feed.feedTranslatedText;
			if (feedTranslatedText == null || feedTranslatedText.isEmpty()) {
				View progressbar = translateLatoutMenuItem.findViewById(R.id.translation_action_progress);
				progressbar.setVisibility(View.VISIBLE);

				// The shared target language is narrowed to a two-letter code, so "en_US" becomes
				// "en". The narrowed value stays for every later request.
				if (adapter.targetLanguage.startsWith("en")) {
					adapter.targetLanguage = "en";
				} else if (adapter.targetLanguage.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
					adapter.targetLanguage = "zh";
				}

				AmazonTranslateAsyncClient translateClient = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(adapter.contextRef.get()));
				// <br> tags become newlines before the text is sent. The source language code is
				// the feed's own stored locale.
				TranslateTextRequest request = new TranslateTextRequest()
					.withText(feed.fullFeedMessage.replaceAll("<br>", "\n"))
					.withSourceLanguageCode(feed.feedMsgLocale)
					.withTargetLanguageCode(adapter.targetLanguage);

				Log.d("AWS Translate", "sourcelang:" + request.getSourceLanguageCode());
				Log.d("AWS Translate", "targetlang:" + request.getTargetLanguageCode());

				// The item is refreshed by the handler once the translation arrives
				translateClient.translateTextAsync(request, new TranslateRequestHandler(adapter, feed, currentIndex));
				return;
			} else {
				feed.isShowingTranslatedlText = true;
			}
		}
		adapter.notifyItemChanged(currentIndex);
	}
	/**
	 * An empty sender id does nothing; a null one throws on isEmpty.
	 */
	public static void onFeedTextClick(FeedsListRecyclerAdapter adapter, String feedSender, Feed feed, View v) {
		if (!feedSender.isEmpty()) {
			adapter.openProfile(feedSender, feed);
		}
	}
	public static void onCategoryClick(FeedsListRecyclerAdapter adapter, Feed feed, View v) {
		adapter.openQuizOrSurvey(v, true, feed.intCategory);
	}
	/**
	 * The swipe content's tag is the row position, set during binding, so itemClickListener
	 * receives the position.
	 */
	public static void onMediaItemClick(final FeedsListRecyclerAdapter adapter, final FeedBasicHolder holder, View view) {
		adapter.itemClickListener.onClick(holder.swipeContentView);
	}
	// A long press on a row goes to the host screen's long-click handler.
	static void handleLongClick(FeedsListRecyclerAdapter adapter, int position, View view) {
		// The value returned by the listener is dropped.
		if (adapter.longClickListener != null) {
			adapter.longClickListener.onLongClick(view);
		}
	}
	/**
	 * Uses the comment holder's swipe content, which is also tagged with its row position.
	 */
	public static void onPlayerItemClick(final FeedsListRecyclerAdapter adapter, final FeedWithCommentHolder holder, View view) {
		adapter.itemClickListener.onClick(holder.swipeContent);
	}
	/**
	 * openProfile still ignores category 18 feeds and guest users.
	 */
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
		// Only feed-list and project-wall hosts start the comment screen; other hosts return
		// before startActivity.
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
		// The tapped view's tag must hold the feed id as a String. Request code 13 is the same one
		// openQuizOrSurvey uses.
		String category = feed.category;
		String feedId = (String) v.getTag();
		Intent intent = new Intent(adapter.activityRef.get(), QuizPlayerList.class);
		intent.putExtra("feedID", feedId);
		intent.putExtra("category", category);
		if (adapter.activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) adapter.activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) adapter.activityRef.get()).updateWallTabDetails();
		} else if (adapter.isProjectWall) {
			((ProjectWallScreen) adapter.activityRef.get()).makeActivityPerfromed();
		} else if (adapter.activityRef.get() instanceof BaseActivity) {
			((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
		}
		adapter.activityRef.get().startActivityForResult(intent, 13);
	}
	public static void openGifView(final FeedsListRecyclerAdapter adapter, ArrayList<String> gifPath, View view) {
		// Opens only the first GIF path; an empty list throws.
		Utility.openGIFView(adapter.contextRef.get(), gifPath.get(0));
	}
	/**
	 * Sets the aspect ratio to width over height (800 by 400 gives 2.0) and switches the height to
	 * wrap content, so the height follows the width. A null info leaves the view unchanged.
	 */
	static void applyImageAspectRatio(FeedsListRecyclerAdapter feedAdapter, SimpleDraweeView draweeView, ImageInfo imageInfo) {
		if (imageInfo != null) {
			draweeView.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
			draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Types 4 to 9 hand the Feed to their dedicated holders, and type 2 runs the footer logic. Any
	 * other type binds a generic holder: type 3 with its latest comment, everything else as a
	 * basic card. getItem returns null past the end, so a generic bind there does nothing.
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
			// The cached layout manager is read again on every footer bind.
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (feeds.size() == 0) {
				return;
			}

			// When the first item sits at the top and the last feed is fully visible, the list
			// already fits, so the footer is dropped, paging is disarmed, and DispatchingRunnable
			// with code 2 is posted. For example, with 5 feeds the last fully visible index 4
			// gives 4+1 >= 5. A list of exactly 400 skips this step.
			if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= feeds.size() && feeds.size() != 400) {
				footerVisible = false;
				isEmpty = true;
				handler.post(new DispatchingRunnable(this, 2));
				return;
			}

			// Acts only when the footer is the row right after the last visible one, such as last
			// visible 9 and footer at 10.
			if (layoutManager != null && layoutManager.findLastVisibleItemPosition() + 1 == position) {
				// 400 or more feeds show the fetch-more label and poll screens the search label.
				// Both skip the auto-load and become clickable below.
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

					// Auto-load path: the spinner shows, clicks are removed, and loadMoreListener
					// is called once; setting isEmpty blocks a second call.
					oldFeedsViewHolder.footerProgressBar.setVisibility(View.VISIBLE);
					oldFeedsViewHolder.itemLayout.setOnClickListener(null);

					if(loadMoreListener != null && !isEmpty){
						loadMoreListener.onLoadMore();
						isEmpty = true;
					}
					return;
				}
				// Reached only for the 400-or-more and poll cases: the spinner hides and the row
				// takes itemClickListener.
				oldFeedsViewHolder.footerProgressBar.setVisibility(View.GONE);
				oldFeedsViewHolder.itemLayout.setOnClickListener(itemClickListener);
			}

		} else {
			Feed feed = (Feed) getItem(position);

			if (feed != null) {
				if(viewHolder.getItemViewType() == 3) {
					FeedWithCommentHolder commentHolder = (FeedWithCommentHolder) viewHolder;
					// The Feed is stored under the idle_str key so onViewRecycled can find it
					// after the row scrolls away.
					commentHolder.itemView.setTag(R.string.idle_str, feed);
					// Feeds with a non-default project visibility show the network marker and
					// highlighted backgrounds. The else branch resets them, which a recycled view
					// needs.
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

					// The comment area carries the Feed as its tag for itemClickListener.
					commentHolder.commentViewLayout.setTag(feed);

					String displayTitle = feed.title;

					// FAV and WAL feeds use the header title, except for categories 9, 13 and 21,
					// which keep the title.
					if (feed.feedType != null && (feed.feedType.equals("FAV") || feed.feedType.equals("WAL"))) {
						if (feed.intCategory != 9
								&& feed.intCategory != 13
								&& feed.intCategory != 21) {
							displayTitle = feed.feedHeaderTitle;
						} else {
							displayTitle = feed.title;
						}
					}
					bindDescription(commentHolder.feedText, feed, displayTitle);
					// the sender line (the author's name), as BaseFeedHolder shows it
					bindDescription(commentHolder.senderText, feed, displayTitle);
					commentHolder.feedText.setLinksClickable(false);
					// Categories 18, 19 and 20, and feeds with extra properties, hide
					// feedCommentText. Category 0 hides the text's parent when the message is
					// empty.
					if (feed.intCategory == 18
							|| feed.intCategory == 19
							|| feed.intCategory == 20
							|| !feed.extraPropertiesMap.isEmpty()) {
						commentHolder.feedCommentText.setVisibility(View.GONE);
					} else {
						commentHolder.feedCommentText.setVisibility(View.VISIBLE);
						if (feed.intCategory == 0) {
							if(feed.fullFeedMessage == null || feed.fullFeedMessage.length() == 0) {
								((View) commentHolder.feedCommentText.getParent()).setVisibility(View.GONE);
							} else {
								((View) commentHolder.feedCommentText.getParent()).setVisibility(View.VISIBLE);

								commentHolder.feedCommentText.setText(KUtility.INSTANCE.fromHtml(feed.fullFeedMessage));
								commentHolder.feedCommentText.setLinksClickable(true);
								Utility.linkifyTextView(commentHolder.feedCommentText, activityRef.get(), false, true);
							}
						} else {
							((View) commentHolder.feedCommentText.getParent()).setVisibility(View.VISIBLE);

							String textToShow="";
							if(feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty()){
								textToShow = feed.feedTranslatedText;
							}else{
								textToShow = feed.fullFeedMessage;
							}

							commentHolder.feedCommentText.setText(KUtility.INSTANCE.fromHtml(textToShow));
							commentHolder.feedCommentText.setLinksClickable(true);
							// The last argument turns on hashtag links only when the server allows
							// them and the feed has hashtags.
							Utility.linkifyTextView(commentHolder.feedCommentText, activityRef.get(), false, true,hashTagEnabled&&feed.isHashTag);
						}
					}

					// Taps on the message text go to ItemClickDispatcher2 along with this holder.
					commentHolder.feedCommentText.setOnClickListener(new ItemClickDispatcher2(this, commentHolder, 0));

					// Bind All Remaining Views..
					bindTimestamp(commentHolder.feedTime, feed, null);
					// The sender header shows for every category except 8. It also shows for
					// category 8 when acknowledgement is pending and the server does not pass
					// Utility.isServerVersion15_6. All other category 8 feeds show the post tile
					// instead. isEnhancementUpdates is always true, so its test never selects the
					// header.
					if ((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get())) || feed.intCategory != 8 || !isEnhancementUpdates) {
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
					// Unread feeds show the unread dot and a mark-as-read swipe action; read feeds
					// show mark-as-unread. Both actions hide when canManageFeeds is false, and the
					// action's tag is the row position.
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

					// A feed with no link hides copy link. With a link, bindClickTag makes the
					// view visible again and tags it with the position.
					if (feed.mLink == null || feed.mLink.length() == 0) {
						commentHolder.copyLinkView.setVisibility(View.GONE);
					} else {
						bindClickTag(commentHolder.copyLinkView, position, null, null);
					}
					bindClickTag(commentHolder.pinItView, position, null, null);

					// Watched feeds show the solid pin and the unwatch label. Others reset the
					// icon through init and show the watch label.
					if (canManageFeeds && feed.isWatched) {
						TextAwesome mTextAwesome = commentHolder.pinItView.findViewById(R.id.pin_icon_view);
						mTextAwesome.setFont("fas");
						((TextView) commentHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_dm_unwatch_it);
					} else {
						TextAwesome mTextAwesome = commentHolder.pinItView.findViewById(R.id.pin_icon_view);
						mTextAwesome.init();
						((TextView) commentHolder.pinItView.findViewById(R.id.pin_it_label)).setText(R.string.str_watch);
					}

					// showMoreView returns, at index 0, whether more actions exist, at index 1 the
					// option ids, and at index 2 extra strings. When shown, the last two go into
					// the more-action view's map tag.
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
					// Category 14 prefers the first comment when it is the accepted answer.
					// Otherwise, order NTO picks the first comment and any other order picks the
					// last. With comments [a, b, c] under any other order, c is picked.
					if (feed.comments.size() != 0) {
						if (feed.intCategory == 14) {
							cacheComment = feed.comments.get(0);
							if (!cacheComment.isAcceptedAnswer) {
								cacheComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO") ? feed.comments.get(0) : CacheLogger.getFromEnd(feed.comments, 1));
							}
						} else {
							cacheComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO") ? feed.comments.get(0) : CacheLogger.getFromEnd(feed.comments, 1));
						}
					}

					// A picked comment with replies is swapped for its first or last reply, by the
					// same order rule.
					if (cacheComment != null && cacheComment.childCommentList != null && cacheComment.childCommentList.size() > 0) {

						if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
							cacheComment = (Comment) cacheComment.childCommentList.get(0);
						} else {
							cacheComment = (Comment) CacheLogger.getFromEnd(cacheComment.childCommentList, 1);
						}

					}
					// The comment's title renders with profile anchors removed and links not
					// clickable; with no comment, the title is empty.
					renderText(commentHolder.titleText, cacheComment != null ? cacheComment.titleForFeed : "", true);

					// Passing the comment makes bindFeedContent fill feedText with the comment
					// body, while the feed's own message went to feedCommentText above.
					bindFeedContent(commentHolder.feedText, commentHolder.viewPostButton, commentHolder.itemView, null, null,
							null, commentHolder.viewPostLayout, feed, cacheComment, commentHolder.integrationFeedLayout, commentHolder.quizCommentText, position, commentHolder.teamPostLayout,
							commentHolder.awardPreviewLayout, commentHolder.webView, commentHolder.webLoadingIndicator, commentHolder.integrationCommentLayout);
					// This timestamp is the comment's; the header timestamp above came from the
					// feed.
					bindTimestamp(commentHolder.timeText, feed, cacheComment);

					if (feed.isHighlighted && isProjectWall) {
						commentHolder.visibilityImage1.setVisibility(View.VISIBLE);
					} else {
						commentHolder.visibilityImage1.setVisibility(View.GONE);
					}
					// Attachments bind twice: the feed's into feedAttachmentsLayout, and the
					// comment's into attachmentsLayout.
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
					// Runs after bindFeedContent so that it cuts the text just set, using the
					// comment's line limit.
					truncateMessage(commentHolder.feedText, position, cacheComment);
					bindFeedBadges(commentHolder.mustReadLayout, commentHolder.announcementChip, commentHolder.mustReadChip, commentHolder.ackPostInfoText, feed);

					commentHolder.swipeContent.setEnabled(true);
					commentHolder.commentsImage.setClickable(true);
					commentHolder.likeImage.setClickable(true);

					// The swipe content's tag is the row position, which onPlayerItemClick later
					// sends to itemClickListener.
					commentHolder.swipeContent.setOnLongClickListener(new FeedLongClickListener(this, position));
					commentHolder.swipeContent.setOnClickListener(itemClickListener);
					commentHolder.swipeContent.setTag(position);

					bindImageThumbnails(commentHolder.gifImage, commentHolder.gifLayout, feed.gifList);
					if (cacheComment != null) {
						bindImageThumbnails(commentHolder.gifCommentImage, commentHolder.gifCommentLayout, cacheComment.gifList);
					}

					bindPinButton(commentHolder.pinItButtonLayout, feed, position);


					TextView inboundEmailBtn = commentHolder.itemView.findViewById(R.id.inboundEmailBtn);
					if (feed.intCategory == 23) {
						inboundEmailBtn.setVisibility(View.VISIBLE);
						String subject = "";
						if (feed.feedRawTitle.trim().isEmpty()) {
							subject = contextRef.get().getString(R.string.str_subject) + ": " + "-";
						} else {
							subject = contextRef.get().getString(R.string.str_subject) + ": " + feed.feedRawTitle.trim();
						}
						inboundEmailBtn.setText(KUtility.INSTANCE.fromHtml(subject));
						// For inbound e-mail feeds the message text is hidden instead
						inboundEmailBtn = commentHolder.feedCommentText;
					}

					// For category 23 this hides feedCommentText and leaves the subject button
					// visible; for other categories it hides the button.
					inboundEmailBtn.setVisibility(View.GONE);


					bindHashTags(feed, commentHolder.hashtagsGroup);
					bindTranslationAction(feed, commentHolder.translationLayout, position);
					// The comment's translate action may receive null, which hides it.
					bindTranslationAction(cacheComment, commentHolder.commentTranslationLayout, position);

					// Training feeds show the approval tracker and hide the message text.
					if (isTrainingFeed(feed)) {
						commentHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.VISIBLE);
						commentHolder.feedCommentText.setVisibility(View.GONE);
						bindApprovalStatus(feed, commentHolder.itemView.findViewById(R.id.approvalTrackerContainer));
					} else {
						commentHolder.itemView.findViewById(R.id.approvalTrackerContainer).setVisibility(View.GONE);
					}

					//show link preview in feed
					if(feed.attachments.isEmpty() && feed.gifList.isEmpty()) {
						// Link previews are built only when the feed has no attachments and no
						// GIFs; otherwise the preview is hidden.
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

					// The feed title becomes both the title and the sender line.
					String comment = feed.title;
					if (isNonDefaultProjectFeed(feed)) {
						View ll_network = basicHolder.itemView.findViewById(R.id.networkUser);
						ll_network.setVisibility(View.VISIBLE);
						basicHolder.innerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
						((View) basicHolder.titleText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
						basicHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
						basicHolder.itemView.findViewById(R.id.feed_action_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.feed_color_highlight));
					} else {
						View ll_network = basicHolder.itemView.findViewById(R.id.networkUser);
						ll_network.setVisibility(View.GONE);

						final View feedInnerLayout = basicHolder.itemView.findViewById(R.id.feed_inner_layout);
						feedInnerLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
						((View) basicHolder.titleText.getParent()).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
						basicHolder.reactionLayout.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));
						basicHolder.itemView.findViewById(R.id.feed_action_layout).setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.translucent_100));

					}
					basicHolder.swipeContentView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.feed_item_bg));
					basicHolder.swipeContentView.invalidate();

					bindDescription(basicHolder.titleText, feed, comment);
					bindDescription(basicHolder.senderText, feed, comment);
					basicHolder.itemView.findViewById(R.id.event_option_layout).setVisibility(View.GONE);
					basicHolder.itemView.findViewById(R.id.event_detail_layout).setVisibility(View.GONE);
					basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
					// Basic rows pass eventOptionLayout as the divider and eventDetailLayout as
					// the footer view. They pass null for the comment, quiz text, web view,
					// spinner and comment extra view, so only the null-comment branch of
					// bindFeedContent runs.
					bindFeedContent(basicHolder.titleText, basicHolder.viewPostButton, basicHolder.itemView, basicHolder.eventOptionLayout, basicHolder.eventDetailLayout,
							basicHolder.wallFeedLayout, basicHolder.viewPostLayout, feed, null, basicHolder.integrationLayout, null, position, basicHolder.teamPostLayout, basicHolder.awardPreviewLayout,null,null,null);

					// Title taps go to ActionClickListener4 with this holder.
					basicHolder.titleText.setOnClickListener(new ActionClickListener4(this, basicHolder, 0));

					// The status row starts each bind with no click. Only idea feeds with a
					// campaign id get one back below.
					basicHolder.statusLayout.setOnClickListener(null);
					basicHolder.statusLayout.setClickable(false);
					// Category 10 shows milestone status and due date. Category 13 shows only an
					// idea status. Category 3 shows its status in the due-date row and its
					// campaign in the status row.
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
									if (feed.ideaCampId != null && !feed.ideaCampId.isEmpty()) {
										basicHolder.statusLayout.setOnClickListener(itemClickListener);
										// The row position lets the click handler find the feed
										// whose campaign was tapped.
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

					// A category 8 feed awaiting acknowledgement on servers that fail
					// Utility.isServerVersion15_6 keeps the classic layout and icon. Other
					// category 8 feeds use the post tile, and every other category keeps the
					// classic layout.
					if ((feed.intCategory == 8 && feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get()))) {
						basicHolder.itemView.findViewById(R.id.wall_feed_layout).setVisibility(View.VISIBLE);
						basicHolder.itemView.findViewById(R.id.post_tile_layout).setVisibility(View.GONE);
						bindFeedImage(basicHolder.activityImage, basicHolder.badgeImage, feed);
					} else if (feed.intCategory == 8 && isEnhancementUpdates) {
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

					// Category 6 rows fill the poll block; every other category hides it.
					bindPollView(basicHolder.voteCloseTimeText, basicHolder.pollLayout, feed, position);

					if (feed.isHighlighted && isProjectWall) {
						basicHolder.visImageFirst.setVisibility(View.VISIBLE);
					} else {
						basicHolder.visImageFirst.setVisibility(View.GONE);
					}

					// Basic rows pass no comment, so the feed's own attachments are used.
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
					truncateMessage(basicHolder.titleText, position, null);

					// Locally created feed whose request state is 3: show retry and delete actions
					if (Integer.parseInt(feed.id) < 0 && feed.feedRequestResponse == 3) {
						// The card body hides and the retry and delete actions appear, each
						// carrying the Feed as tag.
						basicHolder.cardBody.setVisibility(View.GONE);
						basicHolder.retryLayout.setVisibility(View.VISIBLE);
						basicHolder.retryLayout.setTag(feed);
						basicHolder.retryLayout.setOnClickListener(itemClickListener);
						basicHolder.deleteIcon.setVisibility(View.VISIBLE);
						basicHolder.deleteIcon.setOnClickListener(itemClickListener);
						basicHolder.deleteIcon.setTag(feed);
					} else {
						// Otherwise the card is greyed out and disabled, and its like row is
						// hidden. For non-negative ids, the next block restores all of it.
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
					// A negative id leaves swipe and the like and comment icons off.
					if(Integer.parseInt(feed.id) < 0) {
						//Disable Swipe for that Feed..
						basicHolder.swipeContentView.setEnabled(false);
						basicHolder.commentsImage.setClickable(false);
						basicHolder.likeImage.setClickable(false);

						basicHolder.swipeContentView.setOnClickListener(itemClickListener);
					} else {
						// Non-negative ids get every control back, and the card body returns to
						// its white background.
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
							// Category 22 keeps the comment button's space but hides it.
							if (feed.intCategory == 22) {
								basicHolder.commentLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
					// These listeners replace the click listener set above for negative ids.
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
						basicHolder.titleText.setVisibility(View.GONE);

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

	/**
	 * Item rows get their container height reset to MATCH_PARENT, and footer rows have their
	 * feed_txt invalidated if present. Then the recycled feed may be queued as read.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		if (holder.getItemViewType()!=2){
			View container = holder.itemView.findViewById(R.id.container);
			// -1 is MATCH_PARENT. Every non-footer layout must contain a view with the id
			// container.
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
		// Needs more than two rows and the mark-as-read-on-scroll setting.
		if (getItemCount() > 2 && ConfigurationCache.isFeedMarkAsReadInScroll) {
			Feed f = null;
			if (holder instanceof FeedBasicHolder) {
				f = (Feed) ((FeedBasicHolder) holder).itemView.getTag(R.string.idle_str);
			}
			else if (holder instanceof FeedWithCommentHolder) {
				f = (Feed) ((FeedWithCommentHolder) holder).itemView.getTag(R.string.idle_str);
			}
			if (layoutManager != null) {
				// multiple becomes true when the first and last fully visible positions differ and
				// one exists, as with 3 and 5.
				int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
				int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();
				if (lastIndex != firstIndex && lastIndex != -1) {
					multiple = true;
				}
			}
			if (f != null && f.isUnseen) {
				// Categories 8 and 9 are never queued, and an id already in the set is not added
				// again.
				if (f.intCategory != 8 && f.intCategory != 9 && !FeedsCache.unreadFeedIds.contains(f.id) && multiple) {
					FeedsCache.unreadFeedIds.add(f.id);
				}
			}
		}

		super.onViewRecycled(holder);
	}
	/**
	 * True only when the server passes Utility.isServerVersion15_1, category is "TR" and
	 * subCategory is P, F or M. feed.category must be non-null.
	 */
	private boolean isTrainingFeed(Feed feed){
		return Utility.isServerVersion15_1(activityRef.get()) && feed.category.equals("TR") && feed.subCategory != null && (feed.subCategory.equals("P") || feed.subCategory.equals("F") || feed.subCategory.equals("M"));

	}
	/**
	 * Linkifies the text. When that reports a change and the text ends with a space plus the
	 * continue-reading string, that trailing phrase turns bold. The text must then be Spannable
	 * for the cast.
	 */
	private void styleContinueReading(TextView textView, boolean boolValue) {
		if (Utility.linkifyTextView(textView, activityRef.get(), false, false, hashTagEnabled && boolValue)) {
			if (textView.getText().toString().endsWith(" " + activityRef.get().getResources().getString(R.string.str_continue_reading))) {
				Spannable d = (Spannable) textView.getText();
				// The span starts one character past the space. If the phrase were "More", then
				// "Hello More" would be bold from index 6 to the end.
				d.setSpan(new StyleSpan(Typeface.BOLD), d.toString().indexOf(" " + activityRef.get().getResources().getString(R.string.str_continue_reading)) + 1, d.length(), 0);
			}
		}
	}
	/**
	 * Photo shape 2 makes the avatar a circle when the hierarchy already has rounding params.
	 * Users with a default photo, or with no URL, show only the placeholder built from their name.
	 */
	private void setUserAvatar(SimpleDraweeView draweeView, EngageUser u) {
		if (Utility.getPhotoShape(contextRef.get()) == 2) {
			RoundingParams roundingParams = draweeView.getHierarchy().getRoundingParams();
			if (roundingParams != null) {
				roundingParams.setRoundAsCircle(true);
				draweeView.getHierarchy().setRoundingParams(roundingParams);
			}
		}
		draweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
		draweeView.setImageURI(!u.hasDefaultPhoto && u.imageUrl != null ? Uri.parse(u.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
	}
	/**
	 * Fills the post tile in one of three ways. A font icon is used when iconProperties is set. A
	 * colored title tile is used when hashtags are on and there is no usable image. Otherwise the
	 * tile image is loaded. After that, the title text and translation action are filled in.
	 */
	private void bindFeedBody(final SimpleDraweeView tile, TextView titleTextView, TextView iconTitleTextView, Feed feed, View holderItemView, final int position) {
		titleTextView.setVisibility(View.VISIBLE);

		String title;
		if (feed.isShowingTranslatedlText && feed.feedTranslatedText!=null && !feed.feedTranslatedText.isEmpty()) {
			title = feed.feedTranslatedText;
		} else {
			title = feed.feedHeaderMessage;
		}

		// Resizes the tile to each image's aspect ratio as it arrives, and shows post_default_bg
		// when loading fails.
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
		// iconProperties reads as iconName:bgColor:textColor. A malformed string throws and is
		// ignored, leaving whatever was set before the error.
		if (feed.iconProperties != null && !feed.iconProperties.isEmpty()) {
			iconTitleTextView.setVisibility(View.GONE);
			tile.setVisibility(View.GONE);

			TextView textAwesomeIcon = holderItemView.findViewById(R.id.post_text_awsome_view);
			textAwesomeIcon.setVisibility(View.VISIBLE);
			try {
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
			// With hashtags on, a missing tile URL, a default post URL or a missing imgUrl counts
			// as no usable image. With hashtags off, only a missing tile URL does.
			if ((feed.tileUrl == null || feed.tileUrl.isEmpty()) || (hashTagEnabled && (Utility.isDefaultPostUrl(feed.tileUrl) || (feed.imgUrl == null || feed.imgUrl.isEmpty())))) {
				if (hashTagEnabled) {
					iconTitleTextView.setVisibility(View.VISIBLE);
					tile.setVisibility(View.GONE);

					// The HTML title is reduced to plain text for the colored tile.
					String textTitle = KUtility.INSTANCE.fromHtml(title).toString();
					iconTitleTextView.setText(textTitle);
					// The background color is keyed on the first character of the lowercased
					// title; an empty title gets news_background.
					if (!textTitle.isEmpty())
						iconTitleTextView.setBackgroundColor(Color.parseColor(Utility.getPostColorOfChar(textTitle.toLowerCase().charAt(0))));
					else
						iconTitleTextView.setBackgroundResource(R.color.news_background);
					iconTitleTextView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.white));
					titleTextView.setVisibility(View.GONE);
				} else {
					iconTitleTextView.setVisibility(View.GONE);
					tile.setVisibility(View.VISIBLE);
				}
				// Clearing the URI drops an image a recycled tile may still hold.
				tile.setImageURI(Uri.EMPTY);

			} else {
				PipelineDraweeControllerBuilder customerControllerBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setTapToRetryEnabled(true).setRetainImageOnFailure(true);
				customerControllerBuilder.setControllerListener(imageControllerListener);
				DraweeController controller = customerControllerBuilder.setImageRequest((ImageRequest.fromUri(feed.tileUrl.replaceAll(" ", "%20")))).build();
				tile.setController(controller);
				iconTitleTextView.setVisibility(View.GONE);
				tile.setVisibility(View.VISIBLE);
			}
		}
		// Tile taps reach itemClickListener with the Feed as tag.
		tile.setOnClickListener(itemClickListener);
		tile.setTag(feed);

		titleTextView.setText(KUtility.INSTANCE.fromHtml(title));

		LinearLayout translateLayout = holderItemView.findViewById(R.id.post_translation_layout);

		// The translation row inside the tile is bound to the same feed and then recolored below.
		bindTranslationAction(feed, translateLayout, position);

		TextAwesome textAwesome = translateLayout.findViewById(R.id.translation_icon);
		textAwesome.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

		TextView translateTextView = translateLayout.findViewById(R.id.translation_txt);
		translateTextView.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

		ProgressBar progress = translateLayout.findViewById(R.id.translation_action_progress);
		MAThemeUtil.INSTANCE.setProgressBarColor(progress);
	}
	/**
	 * Binds up to two avatars. senderAvatar shows the feed author, or the commenter when a comment
	 * is given; authorAvatar, when present, always shows the feed author. Users missing from the
	 * colleague cache are built from the feed or comment fields and added to it.
	 */
	private void bindSenderAvatars(SimpleDraweeView senderAvatar, Object itemObject, Comment commentObject, SimpleDraweeView authorAvatar) {
		Feed feedCache = (Feed) itemObject;
		String userId = "";
		String name = "";
		String image = "";
		String feedAuthorId = "";

		// Without a comment, the first avatar shows the feed author. With a comment, it shows the
		// commenter, and feedAuthorId carries the feed author.
		if (commentObject == null) {
			userId = feedCache.fromUserId;
			name = feedCache.name;
			image = feedCache.imgUrl;
		} else {
			userId = commentObject.fromUserId;
			name = commentObject.senderName;
			image = commentObject.senderImgURL;
			feedAuthorId = feedCache.fromUserId;
		}


		if (senderAvatar != null) {
			PressEffectHelper.attach(senderAvatar);
			// The click carries the shown user's id to ActionClickListener6.
			senderAvatar.setOnClickListener(new ActionClickListener6(this, userId, feedCache, 0));

			EngageUser u = MAColleaguesCache.getColleague(userId);
			if (u == null) {
				u = new EngageUser(userId, name);
				u.presence = 1;
				u.presenceStr = "";
				u.userType = "";
				u.imageUrl = image;
				u.profileImage = null;
				MAColleaguesCache.addColleaguetoMasterAll(u);
				// hasDefaultPhoto decides below whether the URL loads or only the placeholder
				// shows.
				u.hasDefaultPhoto = Utility.isDefaultPhoto(u.imageUrl);
			}

			senderAvatar.setVisibility(View.VISIBLE);
			if (Utility.getPhotoShape(contextRef.get()) == 2) {
				RoundingParams roundingParams = senderAvatar.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					senderAvatar.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			// Category 18 placeholders are built from the sender's display name instead of the
			// user record.
			if (feedCache.intCategory == 18) {
				senderAvatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), name));
			} else {
				senderAvatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
			}

			senderAvatar.setImageURI(!u.hasDefaultPhoto && image != null ? Uri.parse(image.replaceAll(" ", "%20")) : Uri.EMPTY);

		}

		if (authorAvatar != null) {
			String authorId = feedCache.fromUserId;
			String authorName = feedCache.name;
			String authorImage = feedCache.imgUrl;

			PressEffectHelper.attach(authorAvatar);
			// The click uses feedAuthorId, which is set only when a comment was passed.
			authorAvatar.setOnClickListener(new ActionClickListener6(this, feedAuthorId, feedCache, 0));

			EngageUser u = MAColleaguesCache.getColleague(authorId);
			if (u == null) {
				u = new EngageUser(authorId, authorName);
				u.presence = 1;
				u.presenceStr = "";
				u.userType = "";
				u.imageUrl = authorImage;
				u.profileImage = null;
				MAColleaguesCache.addColleaguetoMasterAll(u);
				u.hasDefaultPhoto = Utility.isDefaultPhoto(u.imageUrl);
			}

			authorAvatar.setVisibility(View.VISIBLE);

			if (Utility.getPhotoShape(contextRef.get()) == 2) {
				RoundingParams roundingParams = authorAvatar.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					authorAvatar.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			if (feedCache.intCategory == 18) {
				authorAvatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), authorName));
			} else {
				authorAvatar.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(contextRef.get(), u));
			}

			authorAvatar.setImageURI(!u.hasDefaultPhoto && authorImage != null ? Uri.parse(authorImage.replaceAll(" ", "%20")) : Uri.EMPTY);

		}
	}
	/**
	 * Maps each category to a drawable. Category 0 gets the award drawable only when
	 * canManageFeeds is false. Category 6 draws a chart glyph from the branding font with 15
	 * pixels of padding. Unmapped categories, and -1, hide the icon.
	 */
	private void setFeedIcon(ImageView feedIconSrc, Feed feedCache) {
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
	/**
	 * With the recommended-view setting on, the announcement and must-read chips follow their
	 * flags, and the acknowledgement note shows while the feed is unacknowledged. With it off, the
	 * badge block and the note are hidden.
	 */
	private void bindFeedBadges(View companyMustReadView, Chip announcementView, Chip mustReadTxt, TextView announcementTxt, Feed feed) {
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
	/**
	 * Category 8 feeds hide their own attachments but still show a comment's. A pending
	 * acknowledgement on servers that fail Utility.isServerVersion15_6 hides both. Otherwise the
	 * comment's list, or the feed's, fills the layout through Utility.filterAttachments.
	 */
	private void bindAttachments(RelativeLayout attachmentsLayout, Feed feed, Comment comment) {
		if (((feed.intCategory == 8) && (comment == null)) || (feed.isAckRequired && !feed.isAcknowledge && !Utility.isServerVersion15_6(activityRef.get()))) {
			attachmentsLayout.setVisibility(View.GONE);
		} else {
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

	private boolean isFlagged;
	private final View.OnLongClickListener itemLongClickListener;
	/**
	 * Builds one line of rounded spans: "CC:" followed by a clickable gray part per tagged team,
	 * keyed by team id. ClickableMovementMethod sends taps to the CustomSpan under the finger.
	 */
	private void bindCcView(LinearLayout viewHolder, HashMap<String, String> taggedPeople) {

		int cc_team_view = R.id.cc_team_view;
		viewHolder.findViewById(cc_team_view).setPadding(10, 10, 10, 10);
		((TextView) viewHolder.findViewById(cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
		((TextView) viewHolder.findViewById(cc_team_view)).setHighlightColor(Color.TRANSPARENT);

		RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(contextRef.get());
		builder.setTextPadding(10)
				.setCornersRadius(0)
				.setTextAlignment(0)
				.setPartsSpacing(20);
		builder.addTextPart("CC:");
		for(Map.Entry<String, String> entry : taggedPeople.entrySet()) {
			SpannableString projectText = new SpannableString(entry.getValue());
			projectText.setSpan(new ClickSpan() {
				@Override
				public void onClick(View view) {
					String groupId = entry.getKey();
					Project group = MATeamsCache.getProject(groupId);
					// For guests, a missing team or one they do not belong to shows the
					// no-permission toast. A null id shows it for anyone, because && binds tighter
					// than ||.
					if (Engage.isGuestUser && (group == null || !group.isMyGroup) || groupId == null) {
						MAToast.makeText(contextRef.get(),
								contextRef.get().getString(R.string.str_you_do_not_permission), 0);
					} else {
						view.invalidate();
						Intent intent = new Intent(contextRef.get(), ProjectDetailsView.class);
						intent.putExtra("projectId", groupId);
						intent.putExtra("FROM_LINK", true);
						if(activityRef.get() instanceof ColleagueProfileView){
							((ColleagueProfileView)activityRef.get()).isActivityPerformed = true;
							((ColleagueProfileView)activityRef.get()).updateWallTabDetails();
						} else if(isProjectWall){
							ProjectWallScreen projectWallScreen = (ProjectWallScreen)activityRef.get();
							// Tapping the team whose wall is already open does nothing.
							if(projectWallScreen.projectId.equals(groupId)){return;}
							projectWallScreen.makeActivityPerfromed();
						} else if(activityRef.get() instanceof BaseActivity){
							((BaseActivity)activityRef.get()).isActivityPerformed = true;
						}
						contextRef.get().startActivity(intent);
					}
				}
			}, 0, projectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.addTextPart(projectText, contextRef.get().getResources().getColor(R.color.gray_txt));

		}
		((TextView)viewHolder.findViewById(R.id.cc_team_view)).setText(builder.build());
	}
	/**
	 * The anonymous subclass in bindCcView supplies the real onClick. The black color is only the
	 * base foreground color.
	 */
	private class ClickSpan extends CustomSpan {
		ClickSpan() {
			super(Color.BLACK);
		}

		protected void onClick(View view) {
			throw new AbstractMethodError();
		}
	}
	/**
	 * Shows the comment-count row, or for polls (category 6) the viewer's vote line, and sets its
	 * click. Category 22, and quizzes and surveys that are not tests, hide the row.
	 */
	private void bindVoteAndCommentInfo(LinearLayout viewHolder, TextView votesTextView, ImageView progressBar, Object feedObject) {
		Feed feed = (Feed) feedObject;
		int category = feed.intCategory;
		if (category != 22 && (category != 19 && category != 20 || Utility.isTestQuiz(feed))) {
			votesTextView.setText(String.valueOf(0));
			int commentCount = feed.commentCount;
			// A server count of zero falls back to the cached comment count, unless the only
			// cached comment has a negative id. For example, count 0 with two cached comments
			// shows 2.
			if (commentCount == 0 && (feed.comments.size() != 1 || Long.parseLong(((MModel) feed.comments.get(0)).id) >= 0L)) {
				commentCount = feed.comments.size();
			}
			category = feed.intCategory;
			String voteText = feed.yourVote;
			StringBuilder resId = new StringBuilder();
			resId.append(" ");
			Context context = contextRef.get();
			resId.append(context.getString(R.string.your_vote_txt));
			StringBuilder stringBuilder;
			// With no comments, the row hides unless the feed is a poll. Polls show "your vote"
			// plus the vote label, or "not voted".
			if (commentCount <= 0) {
				if (category != 6) {
					viewHolder.setVisibility(View.GONE);
				} else {
					viewHolder.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);

					if (voteText != null && voteText.length() != 0) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("<font color='");
						stringBuilder.append(Constants.COLOR_GREY);
						stringBuilder.append("'>");
						stringBuilder.append(resId);
						stringBuilder.append("</font>");
						stringBuilder.append(" ");
						stringBuilder.append(UiUtility.getVoteLabel(feed, false));
						votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
						votesTextView.setVisibility(View.VISIBLE);
					} else {
						stringBuilder = new StringBuilder();
						stringBuilder.append("<font color='");
						stringBuilder.append(Constants.COLOR_GREY);
						stringBuilder.append("'>");
						stringBuilder.append(resId);
						stringBuilder.append("</font>");
						stringBuilder.append(" ");
						stringBuilder.append(contextRef.get().getString(R.string.not_voted_txt));
						votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
						votesTextView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				viewHolder.setVisibility(View.VISIBLE);
				if (category != 6) {
					// Category 14 counts responses and other categories count comments, using the
					// singular word for exactly 1.
					if (category == 14) {
						stringBuilder = new StringBuilder();
						stringBuilder.append(commentCount);
						stringBuilder.append(" ");
						if (commentCount == 1) {
							stringBuilder.append(contextRef.get().getString(R.string.str_response));
						} else {
							stringBuilder.append(contextRef.get().getString(R.string.str_responses));
						}
						votesTextView.setText(stringBuilder.toString());
					} else {
						stringBuilder = new StringBuilder();
						stringBuilder.append(commentCount);
						stringBuilder.append(" ");
						if (commentCount == 1) {
							stringBuilder.append(contextRef.get().getString(R.string.one_comment_str));
						} else {
							stringBuilder.append(contextRef.get().getString(R.string.comments_str));
						}
						votesTextView.setText(stringBuilder.toString());
					}
					votesTextView.setVisibility(View.VISIBLE);
					votesTextView.setClickable(false);
				} else {
					progressBar.setVisibility(View.GONE);
					if (voteText != null && voteText.length() != 0) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("<font color='");
						stringBuilder.append(Constants.COLOR_GREY);
						stringBuilder.append("'>");
						stringBuilder.append(resId);
						stringBuilder.append("</font>");
						stringBuilder.append(" ");
						stringBuilder.append(UiUtility.getVoteLabel(feed, false));
						votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
						votesTextView.setVisibility(View.VISIBLE);
					} else {
						stringBuilder = new StringBuilder();
						stringBuilder.append("<font color='");
						stringBuilder.append(Constants.COLOR_GREY);
						stringBuilder.append("'>");
						stringBuilder.append(resId);
						stringBuilder.append("</font>");
						stringBuilder.append(" ");
						stringBuilder.append(contextRef.get().getString(R.string.not_voted_txt));
						votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
						votesTextView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (category != 6) {
				PressEffectHelper.attach(viewHolder);
				viewHolder.setTag(feedObject);
				// Guests can open comments only when the feed has no team, or the team exists and
				// gives them more than read-only access.
				if (!Engage.isGuestUser) {
					viewHolder.setOnClickListener(itemClickListener);
					viewHolder.setTag(feedObject);
				} else {
					String convIdCam = feed.convId;
					if (convIdCam == null || MATeamsCache.getProject(convIdCam) != null && !MATeamsCache.getProject(convIdCam).isReadOnlyAccessForGuest) {
						viewHolder.setOnClickListener(itemClickListener);
					} else {
						viewHolder.setOnClickListener(null);
					}
				}
			} else {
				// Poll rows lose the press effect and the click.
				PressEffectHelper.remove(viewHolder);
				viewHolder.setOnClickListener(null);
			}
		} else {
			viewHolder.setVisibility(View.GONE);
		}
	}
	/**
	 * Polls, and feeds with comments turned off, keep the comment button's space but hide it.
	 * Otherwise it carries the Feed as tag and the position under the comment_txt key. Guests lose
	 * the click in read-only or unknown teams.
	 */
	private void bindCommentArea(LinearLayout layout, Object feedObject, int position) {
		Feed feed = (Feed) feedObject;
		if(feed.intCategory == 6 || !feed.areCommentsEnabled) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
			layout.setTag(feed);
			layout.setTag(R.id.comment_txt, position);

			PressEffectHelper.attach(layout);

			if (Engage.isGuestUser) {
				String convIdComment = feed.convId;
				if (convIdComment != null && (MATeamsCache.getProject(convIdComment) == null || MATeamsCache.getProject(convIdComment).isReadOnlyAccessForGuest)) {
					layout.setOnClickListener(null);
				} else {
					layout.setOnClickListener(itemClickListener);
				}
			} else {
				layout.setOnClickListener(itemClickListener);
			}
		}
	}
	/**
	 * For a comment that offers translation, the label switches between original and translation.
	 * A tap either flips a stored translation and refreshes the row, or shows the spinner and
	 * requests a translation. Null comments hide the action.
	 */
	private void bindTranslationAction(Comment item, LinearLayout viewHolder, int position) {
		if(item != null && item.showTranslatedText) {
			viewHolder.setVisibility(View.VISIBLE);
			viewHolder.findViewById(R.id.comment_translation_action_progress).setVisibility(View.GONE);
			if(item.isShowingTranslatedlText) {
				((TextView)viewHolder.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_original);
			} else {
				((TextView)viewHolder.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_translation);
			}
			viewHolder.setOnClickListener(v -> {
				if(item.isShowingTranslatedlText) {
					item.isShowingTranslatedlText = false;
					notifyItemChanged(position);
				} else {
					if(item.commentTranslatedText == null || item.commentTranslatedText.isEmpty()) {
						viewHolder.findViewById(R.id.comment_translation_action_progress).setVisibility(View.VISIBLE);
						// Narrows the shared targetLanguage the same way toggleTranslation does.
						if(targetLanguage.startsWith("en")) {
							targetLanguage = "en";
						} else if(targetLanguage.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
							targetLanguage = "zh";
						}

						AmazonTranslateAsyncClient client = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(activityRef.get()));

						TranslateTextRequest textRequest = new TranslateTextRequest()
								.withText(item.fullMessage.replaceAll("<br>","\n"))
								.withSourceLanguageCode(item.commentMsgLocale)
								.withTargetLanguageCode(targetLanguage);
						Log.d("AWS Translate", "sourcelang:"+textRequest.getSourceLanguageCode());
						Log.d("AWS Translate", "targetlang:"+textRequest.getTargetLanguageCode());

						// The reply goes to FeedCommentTranslateResultHandler together with the comment and
						// row position.
						client.translateTextAsync(textRequest, new FeedCommentTranslateResultHandler(this, item, position));
					} else {
						item.isShowingTranslatedlText = true;
						notifyItemChanged(position);
					}
				}
			});
		} else {
			viewHolder.setVisibility(View.GONE);
		}
	}
	/**
	 * Cuts long text to the line limit and appends filterText. Comment rows use the comment body
	 * and its own limit; basic rows use the feed message and its limit, or 5 lines once the feed
	 * has comments. Before the first layout, the work is posted, and the feed is read again from
	 * the list by position.
	 */
	private void truncateMessage(TextView tv, int position, Comment commentAtPos) {
		tv.setTag(position); // the tag holds the row position
		boolean isContainsHashTag ;
		Layout layout = tv.getLayout();
		if(commentAtPos!=null){
			// Not laid out yet, so line counts are read after tv.post runs.
			if(layout==null){
				// the first row's view is kept for the posted runnable
				if((int)tv.getTag()==0){
					firstTextView = tv;
				}
				tv.post(() -> {
					// Get the layout of TextView and calculate the number of lines
					TextView tvRef = tv;
					// Position 0 measures the stored firstTextView rather than the captured view.
					if(position == 0) {
						tvRef = firstTextView;
					}
					boolean hasHashTag;
					// Rechecks the position, since the list may have shrunk before the runnable
					// runs.
					if(feeds.size()>0 && feeds.size()>position) {
						Feed currentFeed = feeds.get(position);
						if(currentFeed.comments.size()<=0) return;
						Comment currentComment = (Engage.commentsOrder.equalsIgnoreCase("NTO")?currentFeed.comments.get(0):currentFeed.comments.get(currentFeed.comments.size()-1));
						if(currentComment != null && currentComment.childCommentList != null && currentComment.childCommentList.size() > 0){
							currentComment = (Engage.commentsOrder.equalsIgnoreCase("NTO")?currentComment.childCommentList.get(0):currentComment.childCommentList.get(currentComment.childCommentList.size()-1));
						}
						Layout postedLayout = tvRef.getLayout();
						int lineLimit=currentFeed.viewProperty.maxLineCountToShow;
						tvRef.setMaxLines(lineLimit);
						if(postedLayout!=null){
							if(postedLayout.getLineCount()>=lineLimit) {
								// cutOff is the character index where the last allowed line ends.
								// With 4 lines ending at 180, the first 180 characters of the raw
								// message are kept. When cutOff is longer than the shown text, 20
								// fewer are taken.
								int cutOff=postedLayout.getLineEnd(lineLimit - 1);
								int fullMsgLen=tvRef.getText().toString().length();
								if(currentComment.fullMessage.length()>cutOff){
									String fullMsg=cutOff>fullMsgLen?currentComment.fullMessage.substring(0,cutOff-20)+" "+filterText:currentComment.fullMessage.substring(0,cutOff)+" "+filterText;
									tvRef.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
									tvRef.setLinksClickable(false);
								}
							}
						}
						hasHashTag=currentComment.isContainsHashTag;
						styleContinueReading(tvRef,hasHashTag);
					}
				});
				return;
			}
			// Already laid out, so the same cut runs at once using the comment picked by the order
			// rule.
			Feed feedAtPos = feeds.get(position);
			if(feedAtPos.comments.size()<=0) return;
			Comment tempComment = (Engage.commentsOrder.equalsIgnoreCase("NTO")?feedAtPos.comments.get(0):feedAtPos.comments.get(feedAtPos.comments.size()-1));
			if(tempComment != null && tempComment.childCommentList != null && tempComment.childCommentList.size() > 0){
				tempComment = (Engage.commentsOrder.equalsIgnoreCase("NTO")?tempComment.childCommentList.get(0):tempComment.childCommentList.get(tempComment.childCommentList.size()-1));
			}
			tv.setMaxLines(tempComment.viewProperty.maxLineCountToShow);
			int maxlines=tempComment.viewProperty.maxLineCountToShow;
			if(layout.getLineCount()>=maxlines) {
				int cutOff=layout.getLineEnd(maxlines - 1);
				int fullMsgLen=tv.getText().toString().length();
				if(tempComment.fullMessage.length()>cutOff){
					String fullMsg=cutOff>fullMsgLen?tempComment.fullMessage.substring(0,cutOff-20)+" "+filterText:tempComment.fullMessage.substring(0,cutOff)+" "+filterText;
					tv.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
					tv.setLinksClickable(false);
				}
			}
			isContainsHashTag = tempComment.isContainsHashTag;
		}else{
			Feed feedAtPos = feeds.get(position);
			int maxlines;
			if(layout==null){
				// the first row's view is kept for the posted runnable
				if((int)tv.getTag()==0){
					firstTextView = tv;
				}

				tv.post(() -> {
					// Get the layout of TextView and calculate the number of lines
					TextView tvRef = tv;
					if(position == 0) {
						tvRef = firstTextView;
					}
					boolean hasHashTag;
					if(feeds.size()>0 && feeds.size()>position){
						Feed currentFeed = feeds.get(position);
						Layout postedLayout = tvRef.getLayout();
						int lineLimit = currentFeed.viewProperty.maxLineCountToShow;
						if(feedAtPos.comments.isEmpty()){
							tvRef.setMaxLines(feedAtPos.viewProperty.maxLineCountToShow);
						}else{
							// Feeds with comments are limited to 5 lines, whatever their own
							// setting.
							tvRef.setMaxLines(5);
							lineLimit=5;
						}
						if(postedLayout!=null){
							if(postedLayout.getLineCount()>=lineLimit) {
								int cutOff=postedLayout.getLineEnd(lineLimit - 1);
								int fullMsgLen=tvRef.getText().toString().length();
								if(currentFeed.fullFeedMessage.length()>cutOff){
									String fullMsg=cutOff>fullMsgLen?currentFeed.fullFeedMessage.substring(0,cutOff-20)+" "+filterText:currentFeed.fullFeedMessage.substring(0,cutOff)+" "+filterText;
									tvRef.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
									tvRef.setLinksClickable(false);
								}
							}
						}
						hasHashTag=currentFeed.isHashTag;
						styleContinueReading(tvRef,hasHashTag);
					}
				});
				return;
			}
			maxlines=feedAtPos.viewProperty.maxLineCountToShow;
			if(feedAtPos.comments.isEmpty()){
				tv.setMaxLines(feedAtPos.viewProperty.maxLineCountToShow);
			}else{
				tv.setMaxLines(5);
				maxlines=5;
			}
			if(layout.getLineCount()>=maxlines) {
				int cutOff=layout.getLineEnd(maxlines - 1);
				int fullMsgLen=tv.getText().toString().length();
				if(feedAtPos.fullFeedMessage.length()>cutOff){
					String fullMsg=cutOff>fullMsgLen?feedAtPos.fullFeedMessage.substring(0,cutOff-20)+" "+filterText:feedAtPos.fullFeedMessage.substring(0,cutOff)+" "+filterText;
					tv.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
					tv.setLinksClickable(false);
				}
			}
			isContainsHashTag=feedAtPos.isHashTag;
		}
		// Only the two already-laid-out paths reach this styling; the posted paths style inside
		// their runnables.
		styleContinueReading(tv,isContainsHashTag);
	}

	/**
	 * Fills the award preview. It shows core values and the award image sized to its aspect ratio.
	 * When pollLable2 is set, it also shows the description with reward and gamification points. A
	 * single recipient's avatar and, for automation feeds with stories, the story strip complete
	 * the layout.
	 */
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

			@Override
			public void onIntermediateImageSet(String id, Object imageInfo) {
				ImageInfo ii = (ImageInfo) imageInfo;
				super.onIntermediateImageSet(id, ii);
				applyImageAspectRatio(FeedsListRecyclerAdapter.this, previewImage, ii);
			}
		};
		
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		// setOldController lets Fresco reuse the controller a recycled view already holds.
		previewImage.setController(builder.setImageRequest(ImageRequest.fromUri(feeds.activityImgurl))
										  .setOldController(previewImage.getController())
										  .setAutoPlayAnimations(true)
										  .setControllerListener(controllerListener).build());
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
	
			if (Constants.showGamificationPoints && feeds.gamificationPoints != null && !feeds.gamificationPoints.isEmpty()) {
				itemLayout.findViewById(R.ViewIds.points_layout).setVisibility(View.VISIBLE);
				((TextView) itemLayout.findViewById(R.ViewIds.points)).setText(contextRef.get().getString(R.string.str_gamification_point_fromated, feeds.gamificationPoints));
			}else itemLayout.findViewById(R.ViewIds.points_layout).setVisibility(View.GONE);
			
			// pollLable1 is bolded and followed by strippedDesc on the next line. pollLable1 must
			// be non-null.
			SpannableString spannableString = new SpannableString(KUtility.INSTANCE.fromHtml(new StringBuilder().append("<b>").append(feeds.pollLable1).append("</b><br>").append(feeds.strippedDesc).toString()));
			// Enlarges the first pollLable1.length() characters of the parsed text by 1.1 times,
			// which covers the label line when the label holds no markup.
			spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, feeds.pollLable1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView descTextView = (TextView) itemLayout.findViewById(R.ViewIds.award_desc_text_view);
			descTextView.setText(spannableString);
		}else {
			itemLayout.findViewById(R.ViewIds.award_title_view).setVisibility(View.GONE);
			itemLayout.findViewById(R.ViewIds.award_desc_text_view).setVisibility(View.GONE);
		}
	
		// Only AppMessage feeds with exactly one recipient show that person's avatar.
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
			// Adds one avatar per story user to the strip and collects bold names for the caption.
			for (EngageUser user : ((AppMessage) feeds).storyUsersList) {
				SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(contextRef.get()).inflate(R.layout.simple_drawee_view_layout, (ViewGroup) itemLayout.findViewById(R.ViewIds.user_story_img_layout), false);
				setUserAvatar(image, user);
				((LinearLayout) itemLayout.findViewById(R.ViewIds.user_story_img_layout)).addView(image);
				userNames.add("<b>" + user.name + "</b>");
			}
			if(!userNames.isEmpty()){ 
				String senderName = TextUtils.join(", ", userNames);
				String text;
				// A remaining count of "1" uses the singular format, and any other non-empty value
				// the plural one. An absent count uses the celebrate format.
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
	/**
	 * Rebuilds the layout with one row per map entry, in insertion order, with ids 1, 2, 3 and so
	 * on. Keys and values are limited to two lines each, and values are linkified and tappable.
	 * With hasEncodeTags on API levels below 24, values go through the rich-text parser; otherwise
	 * they go through fromHtml.
	 */
	private void populateIntegrationItems(LinkedHashMap<String, String> detailsDataMap, LinearLayout integrationLayout, boolean hasEncodeTags) {
		integrationLayout.removeAllViews();
		int count = 0;
		for (Map.Entry<String, String> entry : detailsDataMap.entrySet()) {
			count++;
			View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.integration_feed_item, null);

			TextView key = (TextView) view.findViewById(R.ViewIds.int_feed_key);
			key.setMaxLines(2);
			key.setEllipsize(TextUtils.TruncateAt.END);
			key.setText(KUtility.INSTANCE.fromHtml(entry.getKey().toString()));

			TextView value = (TextView) view.findViewById(R.ViewIds.int_feed_value);
			value.setMaxLines(2);
			value.setEllipsize(TextUtils.TruncateAt.END);
			CharSequence valueStr;
			if (hasEncodeTags && Build.VERSION.SDK_INT < 24) {
				Html.sContext = contextRef.get();
				AreTagHandler tagHandler = new AreTagHandler();
				valueStr = Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(entry.getValue().toString()), 1, null, tagHandler), Linkify.ALL));
			} else {
				valueStr = Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(entry.getValue().toString()), Linkify.ALL);
			}

			value.setText(valueStr);
			value.setMovementMethod(LinkMovementMethod.getInstance());

			view.setId(count);
			// handTrackerMention receives each entry after its value text is set.
			KUtility.INSTANCE.handTrackerMention(entry, value, contextRef.get());

			integrationLayout.addView(view);
		}
	}
	private void setHtmlText(final TextView textView, String str) {
		textView.setText(KUtility.INSTANCE.fromHtml(str));
		textView.setLinksClickable(true);
	}
	/**
	 * Shows only the first thumbnail and sizes it to its aspect ratio. A null list, an empty list,
	 * or an empty first entry hides the layout. A tap hands the whole list to
	 * DialogListClickDispatcher.
	 */
	private void bindImageThumbnails(final SimpleDraweeView imageView, View view, ArrayList<String> imgThumbNails) {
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
			imageView.setOnClickListener(new DialogListClickDispatcher(this, imgThumbNails, 0));

		} else {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Hashtag chips show only when the feed has hashtags and the server allows them.
	 */
	private void bindHashTags(Feed feeds, ChipGroup tagsGroup) {
		if (feeds.isHashTag && hashTagEnabled) {
			tagsGroup.setVisibility(View.VISIBLE);
			KUtility.INSTANCE.updateTagsToLayout(tagsGroup, contextRef.get(), feeds.hashTags, false);
		} else tagsGroup.setVisibility(View.GONE);
	}
	/**
	 * Guests lose the click and long-click in read-only or unknown teams, while feeds with no team
	 * keep both. The Feed is the tag either way.
	 */
	private void bindItemClickListeners(LinearLayout likeBtn, Feed info) {
		likeBtn.setTag(info);
		if (!Engage.isGuestUser || info.convId == null || MATeamsCache.getProject(info.convId) != null && (!MATeamsCache.getProject(info.convId).isReadOnlyAccessForGuest)) {
			likeBtn.setOnClickListener(this.itemClickListener);
			likeBtn.setOnLongClickListener(this.longClickListener);
		} else {
			likeBtn.setOnClickListener(null);
			likeBtn.setOnLongClickListener(null);
		}
	}
	/**
	 * Shown only for non-poll feeds that are category 4, acknowledged, or category 3, and that
	 * have a positive like count. Category 3 uses like icons and the others acknowledgement icons,
	 * tinted with theme_color when the viewer has liked. Anything else hides the summary.
	 */
	private void bindLikeSummary(LinearLayout likeSummaryLay, TextView likeCountTxt, ImageView likeImg, Object item) {
		Feed feed = (Feed) item;
		int category = feed.intCategory;
		if (category != 6 && (category == 4 || feed.isAcked || category == 3)) {
			int count = feed.likeCount;
			if (count > 0) {
				likeSummaryLay.setVisibility(View.VISIBLE);
				likeCountTxt.setTextColor(resources.getColor(R.color.comment_color));
				likeCountTxt.setText(String.valueOf(count));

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

				// The same guest rule as bindItemClickListeners applies to the like image.
				if (!Engage.isGuestUser || feed.convId == null || MATeamsCache.getProject(feed.convId) != null && (!MATeamsCache.getProject(feed.convId).isReadOnlyAccessForGuest))
					likeImg.setOnClickListener(this.itemClickListener);
				else likeImg.setOnClickListener(null);
				return;
			}
		}
		likeSummaryLay.setVisibility(View.GONE);
	}
	/**
	 * Polls show a people button only when there are comments and no vote yet. Categories 3 and 22
	 * hide the button, and 22 keeps its space. Other non-4, unacknowledged feeds show a thumbs-up
	 * tinted when liked. Category 4 and acknowledged feeds show an acknowledge button until the
	 * viewer has liked.
	 */
	private void bindLikeButton(LinearLayout likeLayout, TextView likeTxt, Object item, int position) {
		Feed feed = (Feed) item;
		int category = feed.intCategory;
		// The position is stored on likeTxt under the like_txt key, even when the button ends up
		// hidden.
		likeTxt.setTag(R.ViewIds.like_txt, position);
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
		PressEffectHelper.attach(likeLayout);
	}
	/**
	 * Watched feeds turn the pin glyph 45 degrees and use the theme color. Others reset to 0
	 * degrees and black_dark, which a recycled view needs. The tag is the row position.
	 */
	private void bindPinButton(LinearLayout feedBottomLayout, Feed feed, int position) {
		// The view with this id must be a TextAwesome.
		TextView pinButton = (TextAwesome)feedBottomLayout.findViewById(R.ViewIds.pin_it_btn_parent);
		pinButton.setTag(position);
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
	/**
	 * A positive count shows the icon with the Feed as tag. The first icon shown in a row gets no
	 * margin, and each later one a left margin of -20 so they overlap.
	 */
	private void bindReactionIcon(int count, View view, Feed feeds) {
		if (count > 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (!chartSelectable) {
				layoutParams.setMargins(0, 0, 0, 0);
				chartSelectable = true;
			} else {
				layoutParams.setMargins(-20, 0, 0, 0);
			}

			view.setTag(feeds);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this.itemClickListener);
			view.setLayoutParams(layoutParams);
		} else view.setVisibility(View.GONE);
	}
	/**
	 * Polls and category 3 hide reactions but keep the divider. Category 22 hides the row.
	 * Category 4 and acknowledged feeds hide reactions, and hide the row when they have no likes.
	 * Any other feed with a reaction count shows its icons and total. A non-zero comment count
	 * keeps the divider, except for quizzes and surveys that are not tests.
	 */
	private void bindReactionRow(RelativeLayout reactionLayout, Object item) {
		Feed feeds = (Feed) item;
		int fd = feeds.intCategory;
		reactionLayout.setVisibility(View.VISIBLE);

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
			// Reset before the six icons, so the first one shown gets no overlap margin.
			chartSelectable = false;
			reactionLayout.findViewById(R.ViewIds.feed_reaction_layout).setVisibility(View.VISIBLE);
			reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
			bindReactionIcon(feeds.likeCount,  reactionLayout.findViewById(R.ViewIds.reaction_like_img), feeds);
			bindReactionIcon(feeds.superlikeCount,  reactionLayout.findViewById(R.ViewIds.reaction_superlike_img), feeds);
			bindReactionIcon(feeds.hahaCount,  reactionLayout.findViewById(R.ViewIds.reaction_haha_img), feeds);
			bindReactionIcon(feeds.wowCount,  reactionLayout.findViewById(R.ViewIds.reaction_wow_img), feeds);
			bindReactionIcon(feeds.yayCount,  reactionLayout.findViewById(R.ViewIds.reaction_yay_img), feeds);
			bindReactionIcon(feeds.sadCount, reactionLayout.findViewById(R.ViewIds.reaction_sad_img), feeds);

			// The sum of all six counts; for example, 3 likes and 2 wows give 5, formatted by
			// Utility.formatTotalCount.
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

		if (feeds.commentCount != 0) {
			if ((feeds.intCategory != 19 && feeds.intCategory != 20) || Utility.isTestQuiz(feeds))
				reactionLayout.findViewById(R.ViewIds.divider_feed_reaction).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the view visible and tags it with the position, or with a map of "pos", "optionList"
	 * and "feedLink" when an option list is given. The shared click listener reads whichever tag
	 * it finds.
	 */
	private void bindClickTag(@NonNull View view, int pos, @Nullable ArrayList<Integer> feedOptionList,
							  @Nullable List<String> feedLink) {
		view.setVisibility(View.VISIBLE);
		if (feedOptionList == null) {
			view.setTag(pos);
		} else {
			final Map<String, Object> tagMap = new HashMap<>();
			tagMap.put("pos", pos);
			tagMap.put("optionList", feedOptionList);
			tagMap.put("feedLink", feedLink);
			view.setTag(tagMap);
		}
		view.setOnClickListener(itemClickListener);
	}
	/**
	 * Formats createdAt, which must parse as a long, from the feed or from the comment. When
	 * Utility.getPlatform returns a label, time and platform are joined. An edited item gets " . "
	 * plus the edited label.
	 */
	private void bindTimestamp(@NonNull TextView time, @NonNull Object feedObject, @Nullable Comment comment) {
		Feed feed = (Feed) feedObject;
		time.setVisibility(View.VISIBLE);
		String createAt, upadtedOn;
		String platform;
		if (comment == null) {
			createAt = feed.createdAt;
			upadtedOn = feed.platform;
		} else {
			createAt = comment.createdAt;
			upadtedOn = comment.platform;
		}
		String strPlatform = Utility.getPlatform(contextRef.get(), upadtedOn);
		platform = TimeUtility.formatTime(Long.parseLong(createAt));
		if (strPlatform.length() > 0) {
			platform = FeedTimeLineText.joinTimeAndPlatform(platform, strPlatform);
		}
		if (comment == null) {
			if (feed.isEdited) {
				platform = platform + " . " + resources.getString(R.string.str_edited);
			}
		} else {
			if (comment.isEdited) {
				platform = platform + " . " + resources.getString(R.string.str_edited);
			}
		}
		time.setText(platform);
	}
	/**
	 * Blank text hides the view, and so do GRP feeds whose platform is "E". Otherwise the trimmed
	 * text renders with clickable links.
	 */
	private void bindDescription(@NonNull TextView description, @NonNull Feed feed, @Nullable String extraID) {
		if (extraID == null || extraID.trim().length() <= 0) {
			description.setVisibility(View.GONE);
			return;
		}
		description.setVisibility(View.VISIBLE);
		extraID = extraID.trim();
		if ("E".equals(feed.platform)) {
			if ("GRP".equals(feed.feedType)) {
				description.setVisibility(View.GONE);
				return;
			}
		}
		renderText(description, extraID, false);
	}
	/**
	 * Feeds with an action, unless subCategory is M, show a title, a description and a colored
	 * status chip. F and M feeds without an action show their message instead. Anything else hides
	 * the tracker. Servers that pass Utility.isServerVersion15_2 read title, body and status from
	 * ApprovalInfo; others use the header message and the action's status.
	 */
	private void bindApprovalStatus(@NonNull final Feed feed, @NonNull final View v) {

		// subCategory must be non-null whenever feedAction is set.
		if (feed.feedAction != null && !feed.subCategory.equals("M")) {
			FeedActions feedAction = feed.feedAction;
			String status;
			if (Utility.isServerVersion15_2(contextRef.get())) {
				ApprovalInfo mention = feed.feedAction.getApprovalInfo();
				Html.sContext = activityRef.get();
				AreTagHandler areTagHandler = new AreTagHandler();

				String subject = "";
				if (mention != null) {
					subject = mention.getSubject();
				}
				if (subject.isEmpty()) {
					v.findViewById(R.id.trackerApprovalTitle).setVisibility(View.GONE);
				} else {
					Spanned title = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(subject),
							1, null, areTagHandler), 15);
					String str_title = title.toString().trim();
					TextView tracker_msg = (TextView) ChildViewVisibility.setVisibilityAndFind(v,
							R.id.trackerApprovalTitle, 0, R.id.trackerApprovalTitle);
					// Cuts the spanned text to its trimmed length, which drops trailing whitespace
					// while keeping the spans.
					tracker_msg.setText(title.subSequence(0, str_title.length()));
				}

				String body = "";
				if (mention != null)
					body = mention.getBody();
				Spanned description = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(body),
						1, null, areTagHandler), 15);
				String str_description = description.toString().trim();
				TextView tracker_desc = (TextView) ChildViewVisibility.setVisibilityAndFind(v,
						R.id.trackerApprovalDes, 0, R.id.trackerApprovalDes);
				tracker_desc.setText(description.subSequence(0, str_description.length()));
			} else {
				Html.sContext = activityRef.get();
				String header = feed.feedHeaderMessage;
				AreTagHandler areTagHandler = new AreTagHandler();

				Spanned description = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(header),
						1, null, areTagHandler), 15);
				String str_description = description.toString().trim();
				TextView tracker_desc = (TextView) ChildViewVisibility.setVisibilityAndFind(v,
						R.id.trackerApprovalDes, 0, R.id.trackerApprovalDes);
				tracker_desc.setText(description.subSequence(0, str_description.length()));
				v.findViewById(R.id.trackerApprovalTitle).setVisibility(View.GONE);
			}

			Chip approvalStatus = v.findViewById(R.id.statusChip);
			int color = 0;
			String status_text = "";
			if (Utility.isServerVersion15_2(contextRef.get())) {
				ApprovalInfo mention = feedAction.getApprovalInfo();
				status = mention != null ? mention.getProcessStatus() : feedAction.getStatus();
			} else {
				status = feedAction.getStatus();
			}
			// requested and pending, approved, and cancelled each get their own color and label;
			// any other status counts as declined. A configured button color is used over the
			// default when it is non-empty.
			if (status.equalsIgnoreCase("requested") || status.equalsIgnoreCase("pending")) {
				if (ColorConfigureUtil.INSTANCE.getPendingBtnColor().isEmpty())
					color = ContextCompat.getColor(activityRef.get(), R.color.pending_approval);
				else
					color = Color.parseColor(ColorConfigureUtil.INSTANCE.getPendingBtnColor());

				status_text = activityRef.get().getString(R.string.pending);
				approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
			} else if (status.equalsIgnoreCase("approved")) {
				if (ColorConfigureUtil.INSTANCE.getApprovalBtnColor().isEmpty())
					color = ContextCompat.getColor(activityRef.get(), R.color.approved_approval);
				else
					color = Color.parseColor(ColorConfigureUtil.INSTANCE.getApprovalBtnColor());

				status_text = activityRef.get().getString(R.string.approved);
				approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
			} else if (status.equalsIgnoreCase("cancelled")) {
				color = ContextCompat.getColor(activityRef.get(), R.color.cancelled_approval);
				status_text = activityRef.get().getString(R.string.cancelled_txt);
				approvalStatus.setChipStrokeColorResource(R.color.cancelled_approval);
			} else {
				if (ColorConfigureUtil.INSTANCE.getDeclineBtnColor().isEmpty())
					color = ContextCompat.getColor(activityRef.get(), R.color.decline_approval);
				else
					color = Color.parseColor(ColorConfigureUtil.INSTANCE.getDeclineBtnColor());
				status_text = activityRef.get().getString(R.string.str_declined);
				approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
			}
			// The status bar and the chip text share the color chosen above.
			v.findViewById(R.id.trackerApprovalStatus).setBackgroundColor(color);
			View trackerMsg = v.findViewById(R.id.trackerMsg);
			trackerMsg.setVisibility(View.GONE);
			View tracker_approval_titleLayout = v.findViewById(R.id.trackerApprovalTitleLayout);
			tracker_approval_titleLayout.setVisibility(View.VISIBLE);

			approvalStatus.setText(status_text);
			approvalStatus.setTextColor(color);

		} else {
			if (feed.subCategory != null && (feed.subCategory.equals("F") || feed.subCategory.equals("M"))) {
				TextView trackerMsg = v.findViewById(R.id.trackerMsg);
				Spanned c = KUtility.INSTANCE.fromHtml(Utility.encodeArrowTags(feed.feedMessage));
				trackerMsg.setText(c.subSequence(0, c.toString().trim().length()));
				trackerMsg.setVisibility(View.VISIBLE);
				View tracker_approval_titleLayout = v.findViewById(R.id.trackerApprovalTitleLayout);
				tracker_approval_titleLayout.setVisibility(View.GONE);
			} else {
				if (v != null)
					v.setVisibility(View.GONE);
			}
		}
	}
	// RecyclerView.NO_POSITION and any position at or past the end, such as the footer, give null.
	private Object getItem(int pos) {
		if (pos != RecyclerView.NO_POSITION && pos < feeds.size()) {
			return feeds.get(pos);
		}
		return null;
	}
	/**
	 * Shown only when the feed offers translation. The label switches between original and
	 * translation, and a tap goes to AdapterClickListener with the feed, position and this layout.
	 */
	private void bindTranslationAction(Feed feed, LinearLayout llTranslateAction, int position) {
		if (feed.showTranslatedText) {
			llTranslateAction.setVisibility(View.VISIBLE);
			View translation_action_progress = llTranslateAction.findViewById(R.id.translation_action_progress);
			translation_action_progress.setVisibility(View.GONE);
			TextView translation_txt = null;
			if (feed.isShowingTranslatedlText) {
				translation_txt = llTranslateAction.findViewById(R.id.translation_txt);
				translation_txt.setText(R.string.str_see_original);
			} else {
				translation_txt = llTranslateAction.findViewById(R.id.translation_txt);
				translation_txt.setText(R.string.str_see_translation);
			}

			llTranslateAction.setOnClickListener(new AdapterClickListener(this, feed, position, llTranslateAction, 1));
		} else {
			llTranslateAction.setVisibility(View.GONE);
		}
	}
	/**
	 * pos is the category code. When acknowledgement is not required, already given, or the server
	 * passes Utility.isServerVersion15_6, the link text follows the category; 8, 9 and TAR
	 * trackers stay hidden. A pending acknowledgement shows "tap to view" for every category. -1
	 * returns without setting a tag.
	 */
	private void bindViewAction(@NonNull TextView viewLink, int pos, @NonNull Feed feed) {

		if (pos == -1) {
			return;
		}
		if (!feed.isAckRequired || feed.isAcknowledge || Utility.isServerVersion15_6(activityRef.get())) {
			switch (pos) {
				case 11:
					viewLink.setText(contextRef.get().getString(R.string.view_wiki));
					viewLink.setVisibility(View.VISIBLE);
					break;
				case 3:
					viewLink.setText(contextRef.get().getString(R.string.view_idea));
					viewLink.setVisibility(View.VISIBLE);
					break;
				case 13:
					viewLink.setText(contextRef.get().getString(R.string.view_idea_camp));
					viewLink.setVisibility(View.VISIBLE);
					break;
				case 8:
				case 9:
					viewLink.setText(contextRef.get().getString(R.string.view_post));
					viewLink.setVisibility(View.GONE);
					break;
				case 15:
					viewLink.setText(contextRef.get().getString(R.string.view_page));
					viewLink.setVisibility(View.VISIBLE);
					break;
				case 16:
					if (feed.subCategory != null && (feed.subCategory.equalsIgnoreCase("R") || feed.subCategory.equalsIgnoreCase("F")
							|| feed.subCategory.equalsIgnoreCase("P") || feed.subCategory.equalsIgnoreCase("M"))) {
						viewLink.setText(contextRef.get().getString(R.string.str_view_entry));
					} else {
						viewLink.setText(contextRef.get().getString(R.string.view_tracker));
					}
					if (feed.subCategory != null && feed.subCategory.equalsIgnoreCase("TAR"))
						viewLink.setVisibility(View.GONE);
					else
						viewLink.setVisibility(View.VISIBLE);
					break;
				case 5:
					String str = String.format(activityRef.get().getResources().
							getString(R.string.str_format_view), TaskCache.taskNameSingular);
					viewLink.setText(str);
					viewLink.setVisibility(View.VISIBLE);
					break;

				default:
					break;
			}
		} else {
			// code to add tap to view
			viewLink.setText(contextRef.get().getString(R.string.tap_to_view));
			viewLink.setVisibility(View.VISIBLE);
		}

		// setting feed as a tag in tap to view.
		viewLink.setTag(feed);
		PressEffectHelper.attach(viewLink);
		viewLink.setOnClickListener(itemClickListener);
	}
	/**
	 * Category 18 senders and guest users open nothing. The current user's id opens the self
	 * profile and any other id the colleague profile on tab 1, after the host is flagged as having
	 * started an activity.
	 */
	private void openProfile(String fuid, @NonNull Feed feed) {
		if (feed.intCategory == 18) return;
		Cache.getInstance().buildColleaguesActionList(contextRef.get());
		Intent intent = null;
		if (fuid.equals(Engage.felixId)) {
			if (!Engage.isGuestUser)
				intent = new Intent(activityRef.get(), SelfProfileView.class);
		} else {
			if (!Engage.isGuestUser)
				intent = new Intent(activityRef.get(), ColleagueProfileView.class);
		}
		if (intent != null) {
			intent.putExtra("felixId", fuid);
			intent.putExtra("following", "");
			intent.putExtra("currentTabNumber", 1);
			if (activityRef.get() instanceof ColleagueProfileView) {
				((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
				((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
			} else if (isProjectWall) {
				((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
			} else if (activityRef.get() instanceof BaseActivity) {
				((BaseActivity) activityRef.get()).isActivityPerformed = true;
			}
			activityRef.get().startActivity(intent);
		}
	}
	/**
	 * The view tag must be the feed id as a String. Category 19 opens the quiz screen and every
	 * other code the survey screen, both with request code 13.
	 */
	private void openQuizOrSurvey(View v, boolean showResult, int intCategoryCode) {
		String quizFeedId = (String) v.getTag();

		Intent intent = null;
		if (intCategoryCode == 19) {
			intent = new Intent(activityRef.get(), QuizActivity.class);
		} else {
			intent = new Intent(activityRef.get(), SurveyActivity.class);
		}
		intent.putExtra("quizFeedID", quizFeedId);
		intent.putExtra("showResults", showResult);
		if (activityRef.get() instanceof ColleagueProfileView) {
			((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
			((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
		} else if (isProjectWall) {
			((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
		} else if (activityRef.get() instanceof BaseActivity) {
			((BaseActivity) activityRef.get()).isActivityPerformed = true;
		}
		activityRef.get().startActivityForResult(intent, 13);
	}
	/**
	 * True only for GRP feeds whose visibility is set and is anything other than DEFAULT, compared
	 * without case.
	 */
	private boolean isNonDefaultProjectFeed(Object feedObject) {
		Feed feed = (Feed) feedObject;
		if (feed.feedType != null && feed.feedType.trim().length() > 0) {
			if (feed.feedType.equalsIgnoreCase("GRP")) {
				if (feed.prjFeedVisibility == null || feed.prjFeedVisibility.trim().length() == 0
						|| "DEFAULT".equalsIgnoreCase(feed.prjFeedVisibility)) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Inserts unless pos is -1, a feed with the same id is already in the list, or pos is at or
	 * past the end, so nothing can be appended at feeds.size(). Any exception is caught and
	 * ignored.
	 */
	public void addFeedAt(int pos, Feed feed) {
		if (pos != -1) {
			try {
				boolean addFeed = true;
				for (int i = 0; i < feeds.size(); i++) {
					Feed oldFeed = feeds.get(i);
					if (oldFeed.id.equals(feed.id)) {
						addFeed = false;
						break;
					}
				}
				if (addFeed && pos < feeds.size()) {
					feeds.add(pos, feed);
					notifyItemInserted(pos);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Throws for positions outside the list, including the footer position.
	 */
	public Feed getItemByPosition(int position) {
		return feeds.get(position);
	}
	/**
	 * Linear search by id; it returns -1 when no feed matches.
	 */
	public int getPositionByID(@NonNull String id) {
		for (int i = 0; i < feeds.size(); i++) {
			Feed tempfeed = (Feed) feeds.get(i);
			if (tempfeed.id.equals(id)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * The footer gets 2 at feeds.size(). Category 12 maps to 4, 14 to 5, 0 and 21 to 6, 8 to 7, 18
	 * and 16 R or M to 8, and 19 and 20 to 9. The rest get 3 when their view property asks for
	 * comments and some exist, else 1. Other category 16 subcategories fall through to that
	 * comment test.
	 */
	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		if (footerVisible && feeds.size() == position) {
			return 2;
		}
		Feed data = (Feed) getItem(position);

		if (data != null && data.intCategory == 12) {
			return 4;
		} else if (data != null && data.intCategory == 14) {
			return 5;
		} else if (data != null && (data.intCategory == 0 ||
				data.intCategory == 21)) {
			return 6;
		} else if (data != null && data.intCategory == 8) {
			return 7;
		} else if (data != null && data.intCategory == 18) {
			return 8;
		} else if (data != null && data.intCategory == 16) {
			if (data.subCategory != null && (data.subCategory.equalsIgnoreCase("R") || data.subCategory.equalsIgnoreCase("M"))) {
				return 8;
			}
		} else if (data != null && (data.intCategory == 19 || data.intCategory == 20)) {
			return 9;
		}

		// data is non-null here because getItemCount keeps non-footer positions below
		// feeds.size().
		if (data.viewProperty.showCommentView && data.comments != null && !data.comments.isEmpty())
			return 3;

		return 1;
	}
	/**
	 * toro keys saved playback by adapter position, so an order and its key are the same Integer.
	 */
	@NonNull
	@Override
	public Object getKeyForOrder(int order) {
		return order;
	}
	@Nullable
	@Override
	public Integer getOrderForKey(@NonNull Object key) {
		// Keys that are not Integers have no order.
		if (key instanceof Integer)
			return (Integer) key;
		return null;
	}
	/**
	 * Fills the cached layout manager only while it is still null.
	 */
	void initLayoutManager() {
		if (layoutManager == null) {
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		}
	}
	/**
	 * 10 feeds with the footer gives 11; a null list with the footer gives 1.
	 */
	@Override
	public int getItemCount() {
		int size = 0;
		if (footerVisible) {
			size = feeds == null ? 1 : 1 + feeds.size();
		} else {
			size = feeds == null ? 0 : feeds.size();
		}

		return size;
	}

	private boolean isLoading;
	private boolean isSearchView;
	/**
	 * Removes without notifying the RecyclerView; the caller has to send the change.
	 */
	public void removeAt(int position) {
		feeds.remove(position);
	}
	public void setChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.chartValueListener = listener;
	}
	/**
	 * Clears the list and notifies before refilling, so the RecyclerView first sees it empty; the
	 * new items show on the caller's next notify. An empty list hides the footer. A non-empty one
	 * leaves footerVisible unchanged but sets isEmpty to false, which lets the footer start
	 * loading again.
	 */
	public void setFeedList(ArrayList<Feed> list) {
		initLayoutManager();
		if (list.size() == 0) {
			footerVisible = false;
		}
		isEmpty = list.size() == 0;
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
	 * Inflates each layout against the parent without attaching it. Types 4 to 9 get dedicated
	 * holders with the activity, listeners, handler and list; type 2 gets the footer holder, type
	 * 3 the comment holder, and any other type the basic holder.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		initLayoutManager();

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
	 * Generic rows request focus on their attachments layout each time they attach.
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
	 * Every detach, of any row, detaches the shared Utility.snapHelper from its list.
	 */
	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		Utility.snapHelper.attachToRecyclerView(null);
	}
	/**
	 * Holder for rows that show a comment. As a toro player over its attachment gallery, it lets
	 * videos in the row pause, resume and save progress per gallery item.
	 */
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
			// The web view is given the host activity, and a background of 0 makes it fully
			// transparent so the card shows through.
			webView.setActivity(activityRef.get());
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
			// The contrast color of the 30 percent alpha theme color keeps the note readable on
			// the themed background.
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
			// Both translation rows get home_text_color and a themed spinner once, at creation.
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

		/**
		 * Playing players report live info and leave the saved set, and the remaining saved orders
		 * use stored info. The first playing player's order becomes the resume window. No saved
		 * orders gives a plain PlaybackInfo.
		 */
		@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			Collection<Integer> keys = attachmentGallery.getSavedPlayerOrders();
			if (keys.isEmpty()) return new PlaybackInfo();

			SparseArray<PlaybackInfo> infoSparseArray = new SparseArray<>();

			Utility.ExtraPlaybackInfo info = new Utility.ExtraPlaybackInfo(infoSparseArray);

			List<ToroPlayer> playingPlayers = attachmentGallery.filterBy(Container.Filter.PLAYING);

			for (ToroPlayer player: playingPlayers) {
				infoSparseArray.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
				keys.remove(player.getPlayerOrder());
			}

			for (Integer position: keys) {
				PlaybackInfo playbackInfo = attachmentGallery.getPlaybackInfo(position);
				infoSparseArray.put(position, playbackInfo);
			}

			if (playingPlayers.size() >= 1) {
				info.setResumeWindow(playingPlayers.get(0).getPlayerOrder());
			}

			return info;
		}

		/**
		 * The adapter position, which matches the keys from getKeyForOrder.
		 */
		@Override
		public int getPlayerOrder() {
			return getAdapterPosition();
		}

		@NonNull
		@Override
		public View getPlayerView() {
			return attachmentGallery;
		}

		/**
		 * Copies each saved entry back into the gallery and keeps the resume window, then lets the
		 * gallery pick players by visible area.
		 */
		@Override
		public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
			Log.i("", "initialize: " + playbackInfo);

			if (playbackInfo instanceof Utility.ExtraPlaybackInfo) {
				Utility.ExtraPlaybackInfo info = (Utility.ExtraPlaybackInfo) playbackInfo;
				SparseArray<PlaybackInfo> array = info.actualInfo;

				if (array != null) {

					for (int i = 0; i < array.size(); i++) {
						int index = array.keyAt(i);
						attachmentGallery.savePlaybackInfo(index, array.get(index));
					}
				}

				resumeWindow = playbackInfo.getResumeWindow();
			}
			attachmentGallery.setPlayerSelector(PlayerSelector.BY_AREA);
		}

		@Override
		public boolean isPlaying() {
			return attachmentGallery.filterBy(Container.Filter.PLAYING).size() > 0;
		}

		/**
		 * Selecting no player stops playback without releasing the players.
		 */
		@Override
		public void pause() {
			attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
		}

		/**
		 * Scrolls the gallery to the saved window before letting it pick players again.
		 */
		@Override
		public void play() {
			attachmentGallery.scrollToPosition(resumeWindow);
			attachmentGallery.setPlayerSelector(PlayerSelector.DEFAULT);
		}

		/**
		 * Saves the progress of any playing player and pauses it before releasing every managed
		 * player.
		 */
		@Override
		public void release() {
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

		/**
		 * True when at least 85 percent of the gallery's drawn area is on screen. For example, 900
		 * of 1000 pixels is 90 percent. A zero-sized gallery gives 0.
		 */
		@Override
		public boolean wantsToPlay() {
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
	 * Created on first use and reused. It maps a touch to a text offset and, on ACTION_UP, clicks
	 * the CustomSpan there; on ACTION_DOWN it selects the span. Outside a span, it clears the
	 * selection and leaves the event unhandled.
	 */
	public static class ClickableMovementMethod extends LinkMovementMethod {
		private static ClickableMovementMethod instance;

		public static ClickableMovementMethod getInstance() {
			if (instance == null)
				instance = new ClickableMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Removes padding and adds scroll, turning view coordinates into text-layout
				// coordinates.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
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
	 * A colored span with a click hook that ClickableMovementMethod looks up at the touched
	 * offset.
	 */
	public abstract static class CustomSpan extends ForegroundColorSpan {
		protected CustomSpan(int color) {
			super(color);
		}

		protected abstract void onClick(View view);
	}

	/**
	 * Holder for basic feed cards. It is also a toro player over its attachment gallery, working
	 * the same way as FeedWithCommentHolder.
	 */
	class FeedBasicHolder extends RecyclerView.ViewHolder implements ToroPlayer {
		private final SimpleDraweeView profileImage,gifImage;
		private final TextView titleText, senderText;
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
			senderText = itemView.findViewById(R.id.feed_sender);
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
			ackPostInfoText.setTextColor(UiUtility.getContrastColor(themeColor));

			// Long presses on the row open the host's context menu.
			itemView.setOnCreateContextMenuListener(contextMenuListener);

			TextView translationIcon = translationLayout.findViewById(R.id.translation_icon);
			translationIcon.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));
			TextView translationText = translationLayout.findViewById(R.id.translation_txt);
			translationText.setTextColor(contextRef.get().getResources().getColor(R.color.home_text_color));

			ProgressBar translationActionProgress = translationLayout.findViewById(R.id.translation_action_progress);
			// The translation row is tinted once, at creation, as in the comment holder.
			MAThemeUtil.INSTANCE.setProgressBarColor(translationActionProgress);
		}

		@NonNull
		@Override
		public View getPlayerView() {
			return attachmentGallery;
		}

		/**
		 * Same merge as the comment holder: live info for playing players, stored info for the
		 * remaining saved orders.
		 */
		@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			Collection<Integer> savedOrders = attachmentGallery.getSavedPlayerOrders();
			if (savedOrders.isEmpty())
				return new PlaybackInfo();
			final SparseArray<PlaybackInfo> infos = new SparseArray<>();
			final Utility.ExtraPlaybackInfo extraInfo = new Utility.ExtraPlaybackInfo(infos);
			final List<ToroPlayer> playing = attachmentGallery.filterBy(Container.Filter.PLAYING);
			for (ToroPlayer player : playing) {
				infos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
				savedOrders.remove(player.getPlayerOrder());
			}

			// Merge the remaining saved orders
			for (Integer saved : savedOrders) {
				infos.put(saved, attachmentGallery.getPlaybackInfo(saved));
			}

			// Resume from the first playing player, if any
			if (playing.size() >= 1) {
				extraInfo.setResumeWindow(playing.get(0).getPlayerOrder());
			}
			return extraInfo;
		}

		/**
		 * Copies saved playback entries into the gallery, keeps the resume window, and lets the
		 * gallery pick players by visible area.
		 */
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
			attachmentGallery
					.setPlayerSelector(PlayerSelector.BY_AREA);
		}

		@Override
		public void play() {
			attachmentGallery.scrollToPosition(resumeWindow);
			attachmentGallery
					.setPlayerSelector(PlayerSelector.DEFAULT); // play with default selector
		}

		/**
		 * True when at least 85 percent of the drawn area is visible on screen; a zero-sized
		 * gallery gives 0.
		 */
		@Override
		public boolean wantsToPlay() {
			Rect window = new Rect();
			if (attachmentGallery.getGlobalVisibleRect(window, new Point())) {
				final Rect drawRect = new Rect();
				attachmentGallery.getDrawingRect(drawRect);
				final int drawArea = drawRect.width() * drawRect.height();
				float areaRatio = 0;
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

		/**
		 * Saves the progress of any playing player and pauses it before releasing every managed
		 * player.
		 */
		@Override
		public void release() {
			attachmentGallery.setPlayerSelector(PlayerSelector.NONE);
			for (ToroPlayer player : attachmentGallery.filterBy(Container.Filter.MANAGING)) {
				if (player.isPlaying()) {
					attachmentGallery.savePlaybackInfo(player.getPlayerOrder(),
							player.getCurrentPlaybackInfo());
					player.pause();
				}
				player.release();
			}
		}

		/**
		 * The adapter position, which matches the keys from getKeyForOrder.
		 */
		@Override
		public int getPlayerOrder() {
			return this.getAdapterPosition();
		}
	}
}
