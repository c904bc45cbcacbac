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

/**
 * Adapter over its own copy of the feed list. It holds the context softly and the activity weakly,
 * so both must still be live while the constructor runs and when rows bind.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements CacheManager {
	private boolean footerVisible;
	private boolean footerError;
	private boolean isEmpty;
	
	private final boolean isEnhancementUpdates;

	private final OnLoadMoreListener loadMoreListener;
	private final SwipeMenuRecyclerView recyclerView;
	private final boolean canManageFeeds;
	
	private boolean isPollScreen;

	final Handler handler;

	private String targetLanguage;
	private final View.OnClickListener itemClickListener;
	private final View.OnLongClickListener longClickListener;
	private final View.OnCreateContextMenuListener contextMenuListener;

	private final SoftReference<Context> contextRef;
	private final WeakReference<Activity> activityRef;
	private ArrayList<Feed> feeds;

	private final boolean hashTagEnabled;
	private LinearLayoutManager layoutManager;

	private String continueReadingText = "";
	private int themeColor;
	private boolean isProjectWall;
	
	public FeedsListRecyclerAdapter(Activity activity, Context context, ArrayList<Feed> feeds, Handler handler,
			View.OnClickListener onclickListener, OnLoadMoreListener onLoadMoreListener, View.OnCreateContextMenuListener onCreateContextMenuListener, SwipeMenuRecyclerView listView,
									View.OnLongClickListener onLongClickListener) {
		this.contextRef = new SoftReference<>(context);
		this.activityRef = new WeakReference<>(activity);
		// Copy the caller's list, so later changes to that list do not reach the adapter until it
		// is given new data.
		this.feeds = new ArrayList<>();
		this.feeds.addAll(feeds);
		this.itemClickListener = onclickListener;
		this.handler = handler;
		footerVisible = true;
		this.loadMoreListener = onLoadMoreListener;
		recyclerView = listView;
		this.contextMenuListener = onCreateContextMenuListener;
		this.longClickListener = onLongClickListener;
		
		// An empty starting list hides the load-more footer and marks the adapter empty.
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
		
		// Resources and pixel sizes are read once here, so contextRef.get() must not be null at
		// construction.
		resources = contextRef.get().getResources();
		tileSizePx = Utility.convertPixelToDP(contextRef.get(), 100);
		awardSizePx = Utility.convertPixelToDP(contextRef.get(), 30);
		// The leading space keeps the styled "continue reading" text apart from the text it is
		// appended to.
		continueReadingText = " "+ UiUtility.formatContinueReading(activityRef.get().getResources().getString(R.string.str_continue_reading),ContextCompat.getColor(activityRef.get(),R.color.black_dark));
		// Theme color at 30% alpha.
		themeColor = UiUtility.adjustAlpha(MAThemeUtil.INSTANCE.getThemeColor(activityRef.get()),0.3f);
		isProjectWall = activityRef.get() instanceof ProjectWallScreen;
		initLayoutManager();

		// Falls back to the default_lang string when no user_locale has been saved.
		targetLanguage=SettingPreferencesUtility.INSTANCE.get(context)
				.getString("user_locale", context.getString(R.string.default_lang));
	}

	private Resources resources;
	private TextView firstTextView;
	private OnChartValueSelectedListener chartValueListener;
	private boolean chartSelectable;
	private int tileSizePx;
	private int awardSizePx;

	/**Bind the Feed Icon Image according to the Category
	 * @param image icon view for text or resource icons
	 * @param imageFresco view for remote images (award or tile)
	 * @param object the Feed to bind
	 */
	private void bindFeedImage(ImageView image,SimpleDraweeView imageFresco,Object object) {
		Feed feed = (Feed) object;
		int intCategory = feed.intCategory;
		// A category of -1 shows no icon at all.
		if (intCategory != -1) {
			if (intCategory == 17) {
				// award image
				image.setVisibility(View.GONE);
				imageFresco.setVisibility(View.VISIBLE);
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
						// Spaces become %20 before parsing. Any failure falls back to an empty
						// image, so the placeholder award drawable shows.
						imageFresco.setImageURI(Uri.parse(url.replaceAll(" ", "%20")));
					}catch (Throwable t){
						imageFresco.setImageURI(Uri.EMPTY);
						Log.d("NewFeedListAdapter","Exception trying to fetch image",t);
					}
				}else {
					imageFresco.setImageURI(Uri.EMPTY);
				}
				// Rows are recycled, so this clears a listener that the tile branch may have set
				// on this view.
				imageFresco.setOnClickListener(null);
			}else {
				if(Utility.isTileImageAvailable(feed)){
					// The tile shows unless acknowledgement is required, not yet given, and the
					// server is older than 15.6. In that case control falls past the category-16
					// check to the generic icon below.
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
						imageFresco.setOnClickListener(itemClickListener);
						imageFresco.setTag(feed);
						// Return so the tile is not replaced by setFeedIcon.
						return;
					}
				}else if (feed.intCategory == 16) {
					imageFresco.setVisibility(View.GONE);
					String iconText;
					// Feeds with these subcategories, and training feeds, show no icon in category
					// 16.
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
						// A non-empty colorCode must be a string Color.parseColor accepts, or it
						// throws.
						int color = feed.colorCode !=null && !feed.colorCode.isEmpty()?Color.parseColor(feed.colorCode):resources.getColor(R.color.theme_color);
						image.setImageDrawable(TextDrawable.createDrawable(contextRef.get(), iconText, 85.0, color, 150,Color.parseColor("#FFFFFF"), 2, true));
					}
					return;
				}
				imageFresco.setVisibility(View.GONE);
				setFeedIcon(image, feed);
			}
		}else{
			image.setVisibility(View.GONE);
			imageFresco.setVisibility(View.GONE);
		}
	}

	private void renderText(TextView textView, String htmlString, boolean isSpan){
		if(isSpan) {
			// Once any of these markers appears, every "<a href" anchor is removed, not only
			// profile or team ones. For example, <a href="x/senderId/5">Ann</a> said becomes Ann
			// said.
			if(htmlString.contains("senderId/") || htmlString.contains("recipientId/") || htmlString.contains("projectId/")){
				// strip profile/team anchors, keeping their text
				int index = htmlString.indexOf("<a href");
				while (index != -1){
					int index2 = htmlString.indexOf(">", index);
					index2++;
					try {
						String part = htmlString.substring(index, index2);
						// replace drops every identical opening tag at once, and the next line
						// drops all closing tags.
						htmlString = htmlString.replace(part, "");
						htmlString = htmlString.replace("</a>", "");
						index = htmlString.indexOf("<a href");
					} catch (Exception ignored) {}
				}
			}

			textView.setText(KUtility.INSTANCE.fromHtml(htmlString));
			// In span mode links are not clickable. The other branch strips underlines and uses
			// LinkMovementMethod so links respond to taps.
			textView.setLinksClickable(false);
		}else{
			textView.setText(UiUtility.removeUnderlines(htmlString));
			textView.setLinksClickable(true);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
