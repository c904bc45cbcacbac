package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams")
public class ShareScreen extends EngageBaseActivity implements IPushNotifier {

	Feed
			feed;
	private RelativeLayout
			ccContainer;
	private AutoCompleteTextView
			recipientInput;

	protected boolean
			isArchivePost;

	boolean
			deliveryModeChanged;

	private String
			postCategories,
			escapedTitle,
			ideaCampaignId;

	private boolean
			isCcEnabled2;

	protected Date
			archiveDateObj;

	/**
	 * Replaces the CC button with the CC input and links the team selector to its field and chips.
	 */
	public static void showCcInput(ShareScreen activity, View view) {
		activity.findViewById(R.id.cc_btn).setVisibility(View.GONE);
		activity.ccContainer.setVisibility(View.VISIBLE);
		activity.ccContainer.setOnClickListener(null);
		((TextView) activity.findViewById(R.id.cc_plus_icon)).setText(R.string.fal_fa_users_medical);
		activity.findViewById(R.id.cc_plus_icon).setVisibility(View.VISIBLE);

		activity.setupTeamSelector(
				(AutoCompleteTextView) activity.findViewById(R.id.ccAutoCompleteTextView),
				(ChipGroup) activity.findViewById(R.id.cc_title_chips)
		);
	}

	/**
	 * Builds a Feed from the server values and merges it into this.feed, which must already be
	 * set.
	 */
	private void buildAndMergeFeed(String orgId, String userId, String perma,
	                               String text, String date, String imKey, String channel,
	                               String channelName, String type, String feedId, String visibility,
	                               String otherUserId, String imageId, String ccUserIds,
	                               String responseParent, String responsePerma, String responseId,
	                               int responseCount, String cc_flag) {
		// This local shadows the field; this.feed refers to the existing feed.
		Feed feed;

		// Only visibility "I" passes the decoded title and idea campaign id to the feed; other
		// visibilities use the shorter constructor without them. A null visibility throws here.
		if (visibility.equals("I")) {
			feed = new Feed(orgId, userId, perma, text, date, imKey, channel,
					channelName, "Android", type, feedId, visibility, "", "", "",
					otherUserId, imageId, false, ccUserIds, "",
					responseParent, responsePerma, "", responseId, responseCount, cc_flag, Utility.decodeUnicode(escapedTitle), ideaCampaignId);
		} else {
			feed = new Feed(orgId, userId, perma, text, date, imKey, channel,
					channelName, "Android", type, feedId, visibility, "", "", "",
					otherUserId, imageId, false, ccUserIds, "",
					responseParent, responsePerma, "", responseId, responseCount, cc_flag);
		}

		feed.feedRawTitle = "";
		// If no colleague matches channelName, the header title is built with an empty name.
		MUser oser = MAColleaguesCache.getColleague(channelName);
		String name = "";

		if (oser != null) {
			name = oser.name;
		}

		feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(name, channelName, perma, channel, visibility, imKey, feed.feedRawTitle, userId);
		feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(text);

		// Attachments and GIFs come from the existing feed, not from the parameters.
		feed.attachments = this.feed.attachments;
		feed.gifList = this.feed.gifList;
		feed.isFeedArchived = isArchivePost;
		feed.postCategories = postCategories;
		feed.icon_url = formatDate(archiveDateObj);
		/*for tagged topic*/
		ArrayList<HashtagModel> list = new ArrayList<>();
		// Tags come from the shared compose selection. An empty selection gives an empty list.
		for (Map.Entry<String, HashtagModel> stringHashtagModelEntry : Cache.selectedHashTagsForCompose.entrySet()) {
			list.add(Cache.selectedHashTagsForCompose.get(stringHashtagModelEntry.getKey().toString()));
		}
		feed.hashTags = list;

		this.feed.merge(feed);
		// Attachments are filtered only when the merged feed has any.
		if(!this.feed.attachments.isEmpty()) {
			Utility.filterAttachments(this.feed);
		}
	}

	private Comment currentComment;
}
