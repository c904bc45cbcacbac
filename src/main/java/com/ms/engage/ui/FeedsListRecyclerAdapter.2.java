package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chinalwb.are.android.inner.Html;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomWebView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds feed and comment rows for a RecyclerView and also acts as a toro CacheManager.
 * InflateParams is suppressed because rows are inflated without a parent.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    /**
     * A single listener serves the RSVP and add-to-calendar buttons and tells them apart by view
     * and tags.
     */
    private final android.view.View.OnClickListener itemClickListener;
    /**
     * This flag gates the award layout for categories 0 and 21 in both feed and comment rows.
     */
    private final boolean canManageFeeds;
    /**
     * The Context is held softly and the Activity weakly so the adapter does not keep them alive.
     * Either get() returns null once the referent is collected.
     */
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private final OnLoadMoreListener loadMoreListener;
    private boolean chartSelectable;
    private int themeColor;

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
        // A non-null comment means a comment row is being bound. The feed argument is still cast
        // to Feed in both branches and must be one.
        if (comment != null) {
            final Feed feedItem = (Feed) feed;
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
            // The line limit comes from the comment's own view property, not from the feed's.
            feedTextView.setMaxLines(comment.viewProperty.maxLineCountToShow);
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

            // For HTML comments the spinner shows and the web view stays hidden while the URL
            // loads. FeedPageLoadedListener receives both views.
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

                if (comment.extraPropertiesMap != null && !comment.extraPropertiesMap.isEmpty()) {
                    feedTextView.setVisibility(View.GONE);
                    commentBodyExtraView.setVisibility(View.VISIBLE);
                    populateIntegrationItems(comment.extraPropertiesMap, commentBodyExtraView, true);
                } else {
                    commentBodyExtraView.setVisibility(View.GONE);
                    feedTextView.setVisibility(View.VISIBLE);
                    // Translated text is used only when translation is switched on and the
                    // translation is non-empty. Otherwise the full message is shown.
                    final String feedMessage = comment.isShowingTranslatedlText && comment.commentTranslatedText != null &&
                            !comment.commentTranslatedText.isEmpty() ? comment.commentTranslatedText : comment.fullMessage;
                    setHtmlText(feedTextView, feedMessage);
                    // For category 16 with any sub-category other than "R", the feed header is
                    // shown above the comment. feed_txt may be absent from the layout, hence the
                    // null check.
                    if ((feedItem.intCategory == 16) && feedItem.subCategory != null && !feedItem.subCategory.equalsIgnoreCase("R")) {
                        TextView feedTxt = (TextView) itemView.findViewById(R.ViewIds.feed_txt);
                        if (feedTxt != null) {
                            feedTxt.setVisibility(View.VISIBLE);
                            // Html.sContext is a static shared by every parse. It is reassigned
                            // from this adapter's context immediately before each Html.fromHtml
                            // call that uses AreTagHandler.
                            Html.sContext = contextRef.get();
                            com.chinalwb.are.render.AreTagHandler areTagHandler = new com.chinalwb.are.render.AreTagHandler();
                            feedTxt.setText(Html.noTrailingwhiteLines(Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(feedItem.feedHeaderMessage), 1, null, areTagHandler), Linkify.ALL)));
                        }
                    }
                }
            }

            // CC teams show for category 8 only when the feed is not in multiple teams, or for
            // category 23, and only with a non-empty team map.
            if (((feedItem.intCategory == 8 && !feedItem.isInMultipleTeams) || feedItem.intCategory == 23) && !feedItem.ccTeamDataMap.isEmpty()) {
                ccLayout.setVisibility(View.VISIBLE);
                bindCcView(ccLayout, feedItem.ccTeamDataMap);
            } else {
                ccLayout.setVisibility(View.GONE);
            }
            if (feedItem.intCategory == 0 || feedItem.intCategory == 21) {
                if (canManageFeeds) {
                    bindAwardLayout(awardLayout, feedItem);
                } else {
                    // awardLayout may be null in comment rows, so it is checked before use.
                    if (awardLayout != null) {
                        awardLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (awardLayout != null) {
                    awardLayout.setVisibility(View.GONE);
                }
            }
            // Only categories 8 and 16 offer quick actions under a comment.
            if (feedItem.intCategory == 8 || feedItem.intCategory == 16) {
                bindViewAction(feedActionTextView, feedItem.intCategory, feedItem);
                quickOptionView.setVisibility(View.VISIBLE);
            } else {
                quickOptionView.setVisibility(View.GONE);
            }
        } else {
            // A null comment means the row is the feed itself.
            final Feed feedItem = (Feed) feed;
            // Rows are recycled, so both branches reset the typeface and the grandparent
            // background. Otherwise a quiz row's bold text and background would carry over to the
            // next feed bound into the same holder.
            if (feedItem.intCategory == 19 || feedItem.intCategory == 20) {
                feedTextView.setTypeface(feedTextView.getTypeface(), Typeface.BOLD);
                ((LinearLayout) feedTextView.getParent().getParent()).setBackgroundResource(R.color.quiz_feed_bg);
            } else {
                feedTextView.setTypeface(null, Typeface.NORMAL);
                ((LinearLayout) feedTextView.getParent().getParent()).setBackgroundResource(R.color.cardWhite);
            }

            final String feedMessage = feedItem.isShowingTranslatedlText && feedItem.feedTranslatedText != null && !feedItem.feedTranslatedText.isEmpty() ? feedItem.feedTranslatedText : feedItem.fullFeedMessage;

            // Integration-style feeds are training feeds, category 18, or category 16 with
            // sub-category "R" or "M" and non-empty extra properties.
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
                // Category 18 shows no quick actions. The other integration feeds get the view
                // action.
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
                // Category 7 shows its stripped description. A blank description hides the whole
                // body along with actions, CC and footer.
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
                    orientedFeedLayout.setVisibility(View.VISIBLE);
                    orientedFeedLayout.findViewById(R.ViewIds.integration_feed_layout).setVisibility(View.GONE);
                    feedTextView.setMaxLines(feedItem.viewProperty.maxLineCountToShow);
                    feedTextView.setVisibility(View.VISIBLE);
                    // The text is cleared first because several branches below set no text. A
                    // recycled view would otherwise keep the previous feed's message.
                    feedTextView.setText("");
                    if (feedItem.intCategory != -1) {
                        // Category 4 and acknowledged feeds always take the plain HTML path.
                        if (feedItem.intCategory == 4 || feedItem.isAcked) {
                            setHtmlText(feedTextView, feedMessage);
                        } else if (feedItem.intCategory == 12) {
                            // Category 12 with category "V" is rendered as an event.
                            // feedItem.category must be non-null here.
                            if (feedItem.category.equals("V")) {
                                itemView.findViewById(R.ViewIds.event_option_layout).setVisibility(View.VISIBLE);
                                itemView.findViewById(R.ViewIds.event_detail_layout).setVisibility(View.VISIBLE);
                                itemView.findViewById(R.ViewIds.wall_feed_layout).setVisibility(View.GONE);
                                TextView feedTxt = (TextView) itemView.findViewById(R.ViewIds.feed_txt);
                                feedTxt.setText("");
                                // Engage.felixId is compared with the sender. The RSVP button is
                                // never shown on events the current user posted.
                                if (!Engage.felixId.equalsIgnoreCase(feedItem.fromUserId)) {
                                    String jsonString = "";
                                    // A missing "rsvp" key or malformed JSON raises JSONException,
                                    // which is caught here. jsonString then stays empty and the
                                    // button is treated like the "O" case below.
                                    if (feedItem.event_detail_hash != null && feedItem.event_detail_hash.length() > 0) {
                                        JSONObject json;
                                        try {
                                            json = new JSONObject(feedItem.event_detail_hash);
                                            String idRSVPString;
                                            idRSVPString = (String) json.get("rsvp");
                                            jsonString = idRSVPString;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The RSVP button appears only when the stored rsvp value is
                                    // empty or "O". Any other value hides it.
                                    if (jsonString.isEmpty() || jsonString.equalsIgnoreCase("O")) {
                                        // The label reflects the user's current RSVP. "N" and "Y"
                                        // get their own styles, and any other non-blank value gets
                                        // the "maybe" style.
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
                                // Listeners and tags are set on every bind, whether or not the
                                // button is visible. The click listener reads the Feed from the
                                // default tag and the adapter position from the tag keyed by
                                // rsvp_now.
                                itemView.findViewById(R.ViewIds.rsvp_now).setOnClickListener(itemClickListener);
                                itemView.findViewById(R.ViewIds.rsvp_now).setTag(feedItem);
                                itemView.findViewById(R.ViewIds.rsvp_now).setTag(R.ViewIds.rsvp_now, position);
                                itemView.findViewById(R.ViewIds.add_to_calendar).setOnClickListener(itemClickListener);
                                itemView.findViewById(R.ViewIds.add_to_calendar).setTag(feedItem);
                                MAThemeUtil util = MAThemeUtil.INSTANCE;
                                util.setThemeToEventBtnFeed((TextView) itemView.findViewById(R.ViewIds.add_to_calendar), contextRef.get());
                                util.setThemeToEventBtnFeed((TextView) itemView.findViewById(R.ViewIds.rsvp_now), contextRef.get());

                                itemView.findViewById(R.ViewIds.event_detail_layout).setVisibility(View.VISIBLE);
                                // A missing or literal "null" start or end is written back to the
                                // feed as "0", which parseLong reads as the epoch. Any other
                                // non-numeric string makes parseLong throw NumberFormatException.
                                if (feedItem.feedEventStartDate == null || feedItem.feedEventStartDate.equals("null"))
                                    feedItem.feedEventStartDate = "0";
                                if (feedItem.feedEventEndDate == null || feedItem.feedEventEndDate.equals("null"))
                                    feedItem.feedEventEndDate = "0";
                                Date startDate = new Date(Long.parseLong(feedItem.feedEventStartDate));
                                Date endDate = new Date(Long.parseLong(feedItem.feedEventEndDate));
                                // Integer division drops the remainder, so the span counts whole
                                // hours only. For example, 5,400,000 ms (1.5 h) gives 1, and
                                // 90,000,000 ms (25 h) gives 25. A negative span results when the
                                // end precedes the start.
                                long diffInHours = (endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000);

                                // Calendar.DATE is the day of the month in the default time zone.
                                // Dates in different months with the same day number therefore
                                // compare as equal here.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(startDate);
                                int start_day = cal.get(Calendar.DATE);
                                cal.setTime(endDate);
                                int end_day = cal.get(Calendar.DATE);
                                TextView feedEventTimeTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_start_time_txt);
                                TextView reccuringeventTxt = (TextView) itemView.findViewById(R.ViewIds.feed_event_rec_last);
                                // The recurring layout is used only when the series start is at or
                                // before now. feedEventRecStartDate must then hold a numeric
                                // string.
                                if (feedItem.isRecEvent && Long.parseLong(feedItem.feedEventRecStartDate) <= System.currentTimeMillis()) {
                                    feedEventTimeTxt.setText(KUtility.INSTANCE.fromHtml(
                                            contextRef.get().getString(R.string.str_started_on)
                                                    + TimeUtility.formatTimeForEvent(Long.parseLong(feedItem.feedEventStartDate))));
                                    reccuringeventTxt.setVisibility(View.VISIBLE);
                                    // "Last on" is shown only when there is no next occurrence and
                                    // the last one has ended. A known next occurrence takes
                                    // precedence.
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

                                // The suffix depends on both the hour span and the day of month.
                                // Same day within 24 h shows only the time zone. 24 to 47 h shows
                                // "next day". Anything else shows "on <end date>". For example,
                                // 20:00 to 02:00 is 6 h but spans two dates, so it falls through
                                // to the "on <date>" form.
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
                                // For recurring events the start time comes from the recurrence
                                // start. The end time always comes from feedEventEndDate.
                                String timeSpan = "" + contextRef.get().getString(R.string.str_time) + TimeUtility.getTimeFormateForEventStart(feedItem.isRecEvent ? feedItem.feedEventRecStartDate : feedItem.feedEventStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feedItem.feedEventEndDate) + day;
                                ((TextView) itemView.findViewById(R.ViewIds.feed_event_time_txt)).setText(KUtility.INSTANCE.fromHtml(timeSpan));
                                // event_day_based_flag is compared as the string "true" and must
                                // be non-null. All-day events hide the time line and overwrite
                                // feedEventTimeTxt. This replaces the "started on" or "when" text
                                // set above.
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
                                // encodeArrowTags is applied to feedItem.feedMessage and the
                                // result is stored back on the feed, not only on the view.
                                if (!TextUtils.isEmpty(feedItem.feedMessage)) {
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
                                if (feedItem.isPastEvent) {
                                    itemView.findViewById(R.ViewIds.rsvp_now).setVisibility(View.GONE);
                                    ((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setText(R.string.str_past_event);
                                    ((TextView) itemView.findViewById(R.ViewIds.feed_event_end_time_txt)).setTextColor(contextRef.get().getResources().getColor(R.color.time_stamp_color));
                                } else {
                                    // A blank RSVP value hides the status line. Past events
                                    // instead always show the past-event label and hide the RSVP
                                    // button.
                                    if (feedItem.feedEventRSVPValue == null || feedItem.feedEventRSVPValue.trim().equals("")) {
                                        itemView.findViewById(R.ViewIds.feed_event_end_time_txt).setVisibility(View.GONE);
                                    } else {
                                        String eventStatus = "";
                                        if (feedItem.feedEventRSVPValue.equalsIgnoreCase("N")) {
                                            eventStatus = contextRef.get().getString(R.string.str_not_attending);
                                        } else if (feedItem.feedEventRSVPValue.equalsIgnoreCase("Y")) {
                                            // A "Y" value reads as organized by / attending. The
                                            // organizer suffix is added only when the current user
                                            // sent the event.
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
                            // RICH messages go through AreTagHandler and are linkified. An empty
                            // non-rich message hides the text view entirely.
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
                        // An unknown category (-1) falls back to plain HTML text.
                        setHtmlText(feedTextView, feedMessage);
                    }

                    // Only these categories get the view action and quick options. The CC rule
                    // matches the one used for comment rows.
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
                        // In this path ccLayout is assumed non-null whenever quickOptionView is.
                        if (quickOptionView != null) {
                            ccLayout.setVisibility(View.GONE);
                            quickOptionView.setVisibility(View.GONE);
                        }
                    }
                    // Category 23 replaces the message with a "Subject:" line built from
                    // feedRawTitle, which must be non-null. An empty title shows "-". The early
                    // return skips the award binding, but the award layout was already hidden
                    // above.
                    if (feedItem.intCategory == 23) {
                        quickOptionView.setVisibility(View.GONE);
                        feedTextView.setVisibility(View.VISIBLE);
                        String feedText = feedItem.feedRawTitle.isEmpty() ? "-" : feedItem.feedRawTitle.trim();
                        String subjectTopText = contextRef.get().getString(R.string.str_subject) + ": " + feedText;
                        feedTextView.setText(KUtility.INSTANCE.fromHtml(subjectTopText));
                        return;
                    }

                    // Award controls appear only for categories 0 and 21, and only for users who
                    // can manage feeds.
                    if ((feedItem.intCategory == 0 || feedItem.intCategory == 21) && canManageFeeds) {
                        bindAwardLayout(awardLayout, feedItem);
                    } else {
                        awardLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With no message and no body-forcing category, the text and quick options are
                    // hidden.
                    feedTextView.setVisibility(View.GONE);
                    if (quickOptionView != null) {
                        quickOptionView.setVisibility(View.GONE);
                        ccLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
}
