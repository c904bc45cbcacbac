/*
 * Binds an event post in a feed list, filling the event card that sits below the shared post
 * layout. onBind runs BaseFeedHolder's binding first and then setEventDetails. setEventDetails
 * reads the Feed to set up the RSVP button, the add-to-calendar button, the date and time lines,
 * the recurrence line, notes, location and the attendance status, showing or hiding each view.
 * Some Feed fields are rewritten in place while binding: null event dates become "0" and the
 * message is re-encoded. Both buttons use the holder's shared clickListener and carry the Feed in
 * their tags, and the RSVP button also carries the position, so one listener can tell which row
 * was tapped.
 */
package com.ms.engage.ui.feed.holder

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ms.engage.Cache.Feed
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Holder for event-type feed rows; every constructor argument is passed unchanged to
 * BaseFeedHolder.
 */
class EventHolder(it: View, context: Context, isFromProject: Boolean, listener: View.OnClickListener, longClickListener: View.OnLongClickListener, handler: Handler, recyclerView: SwipeMenuRecyclerView, activity: Activity, contextMenuListener: View.OnCreateContextMenuListener) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity, contextMenuListener) {

    /**
     * Uses the adapter position at bind time, which setEventDetails stores in the RSVP button's
     * keyed tag.
     */
    override fun onBind(feed: Feed) {
        super.onBind(feed)
        setEventDetails(itemView, feed, position)
    }

    /**
     * headerView is the root that every view lookup searches. The method returns early for an
     * upcoming event with no RSVP value, leaving the status line hidden.
     */
    fun setEventDetails(headerView: View, feed: Feed, pos: Int) {
        // rsvp stays empty unless event_detail_hash parses as JSON holding "rsvp". A malformed
        // hash or a missing key raises JSONException, which is caught, so the button logic below
        // treats it as empty.
        var rsvp = ""
        // The RSVP button is only considered for events posted by someone other than the current
        // user. On the current user's own posts it is hidden.
        if (!Engage.felixId.equals(feed.fromUserId,ignoreCase = true)) {
            feed.event_detail_hash?.let {
                if (it.isNotEmpty()){
                    try {
                        val jsonObject = JSONObject(it)
                        rsvp = jsonObject.get("rsvp") as String
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // The button shows when the detail hash gave no rsvp or gave "O"; any other value
            // hides it. For example, rsvp "O" with feedEventRSVPValue "Y" shows the attending
            // background with white text.
            if (rsvp.isEmpty() || rsvp.equals("O",ignoreCase = true)) {
                // A non-blank stored response labels the button with that response's message; a
                // null or blank one falls back to the generic RSVP text. Trimming with it <= ' '
                // strips spaces and control characters.
                if (feed.feedEventRSVPValue != null && feed.feedEventRSVPValue.trim { it <= ' ' } != "") {
                    headerView.findViewById<TextView>(R.id.rsvp_now).text = Utility.getMessageFromValue(feed.feedEventRSVPValue, context)
                    if (feed.feedEventRSVPValue != null && feed.feedEventRSVPValue.trim { it <= ' ' } != "") {
                        val color: Int
                        // "N" and "Y" (any case) get their own backgrounds with white text; any
                        // other non-blank value gets the maybe background and summary colour.
                        if (feed.feedEventRSVPValue.equals("N",ignoreCase = true)) {
                            headerView.findViewById<TextView>(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_not_attending_bg_selector)
                            color = R.color.white
                        } else if (feed.feedEventRSVPValue.equals("Y",ignoreCase = true)) {
                            headerView.findViewById<TextView>(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_attending_bg_selector)
                            color = R.color.white
                        } else {
                            headerView.findViewById<TextView>(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector)
                            color = R.color.msg_summary_color
                        }
                        headerView.findViewById<TextView>(R.id.rsvp_now).setTextColor(ContextCompat.getColor(context, color))
                    } else {
                        headerView.findViewById<TextView>(R.id.rsvp_now).setBackgroundResource(R.drawable.rsvp_maybe_bg_selector)
                    }
                } else {
                    headerView.findViewById<TextView>(R.id.rsvp_now).setText(R.string.str_rsvp_now)
                }
                headerView.findViewById<TextView>(R.id.rsvp_now).show()
            } else {
                headerView.findViewById<TextView>(R.id.rsvp_now).hide()
            }

        } else {
            headerView.findViewById<TextView>(R.id.rsvp_now).hide()
        }
        // The listener and tags are set even when the button is hidden. The plain tag holds the
        // Feed and the R.id.rsvp_now-keyed tag holds the position.
        headerView.findViewById<TextView>(R.id.rsvp_now).setOnClickListener(clickListener)
        headerView.findViewById<TextView>(R.id.rsvp_now).tag = feed
        headerView.findViewById<TextView>(R.id.rsvp_now).setTag(R.id.rsvp_now, pos)

        headerView.findViewById<TextView>(R.id.add_to_calendar).setOnClickListener(clickListener)
        headerView.findViewById<TextView>(R.id.add_to_calendar).tag = feed
        MAThemeUtil.setThemeToEventBtnFeed(headerView.findViewById<TextView>(R.id.add_to_calendar), context)
        MAThemeUtil.setThemeToEventBtnFeed(headerView.findViewById<TextView>(R.id.rsvp_now), context)

        val holder = headerView.findViewById<LinearLayout>(R.id.event_detail_layout)
        holder.show()

        // Null or the literal "null" is replaced by "0" on the Feed itself, so toLong() below
        // parses instead of throwing and the date becomes epoch 0.
        if (feed.feedEventStartDate == null || feed.feedEventStartDate == "null") {
            feed.feedEventStartDate = "0"
        }

        if (feed.feedEventEndDate == null || feed.feedEventEndDate == "null") {
            feed.feedEventEndDate = "0"
        }

        val startTime = Date(feed.feedEventStartDate.toLong())
        val endTime = Date(feed.feedEventEndDate.toLong())
        // hours is the duration truncated to whole hours: 9:00 to 17:30 gives 30,600,000 ms and 8
        // hours. startDate and endDate are only the day of the month in the default time zone.
        val diff = endTime.time - startTime.time
        val hours = diff / (60 * 60 * 1000)
        val calendar = Calendar.getInstance()
        calendar.time = startTime
        val startDate = calendar[Calendar.DATE]
        calendar.time = endTime
        val endDate = calendar[Calendar.DATE]

        // to display start date at start date
        val startTimeText = headerView.findViewById<TextView>(R.id.feed_event_start_time_txt)
        val recurrenceText = headerView.findViewById<TextView>(R.id.feed_event_rec_last)
        // Applies to a recurring event whose series has already started. It shows "started on"
        // with feedEventStartDate plus a recurrence line. feedEventRecStartDate is only
        // dereferenced when isRecEvent is true, because && short-circuits.
        if (feed.isRecEvent && feed.feedEventRecStartDate!!.toLong() <= System.currentTimeMillis()) {
            val startText = context.getString(R.string.str_started_on) + TimeUtility.formatTimeForEvent(feed.feedEventStartDate!!.toLong())
            startTimeText.text = KUtility.fromHtml(startText)
            recurrenceText.show()
            val last = feed.feedEventLastRecEndDate
            val next = feed.feedEventNextRecEndDate
            // The last occurrence is shown only when there is no next end date and the last one is
            // already past. Otherwise the next end date is used whenever it exists.
            val showLast = next == null && last != null && last.toLong() < System.currentTimeMillis()
            if (showLast || next != null) {
                val time = if (showLast) last!!.toLong() else next!!.toLong()
                val title = context.getString(if (showLast) R.string.str_last_rec_on else R.string.str_next_rec_on)
                recurrenceText.text = KUtility.fromHtml(title + TimeUtility.formatTimeForEvent(time))
            }
        } else {
            val startText = context.getString(R.string.str_when) + TimeUtility.formatTimeForEvent(feed.feedEventStartDate!!.toLong())
            startTimeText.text = KUtility.fromHtml(startText)
            recurrenceText.hide()
        }

        val display = TimeUtility.getTimeZoneObjectDisplayName()
        // Picks the suffix after the clock range. A same-day event of at most 24 hours gets only
        // the time zone name, and 24 to 47 hours adds "next day". Anything else adds the end date.
        // For example, 22:00 to 02:00 is 4 hours on different days, so it reaches else and shows
        // "on <end date>".
        val next = when {
            hours <= 24 && startDate == endDate -> {
                " $display"
            }
            hours >= 24 && hours < 48 -> {
                val day = context.getString(R.string.str_next_day)
                " $display ( $day )"
            }
            else -> {
                // Recurring events take the end date from the series end rather than the
                // single-occurrence end.
                val time = if (feed.isRecEvent) feed.feedEventRecEndDate!! else feed.feedEventEndDate!!
                val day = TimeUtility.formatTimeForEvent(time.toLong())
                val on = context.getString(R.string.str_on)
                " $display ( $on $day )"
            }
        }.run {
            val time = context.getString(R.string.str_time)
            val createContent = time + TimeUtility.getTimeFormateForEventStart(if (feed.isRecEvent) feed.feedEventRecStartDate else feed.feedEventStartDate) + " - " + TimeUtility.getTimeFormateForEventStart(feed.feedEventEndDate)
            createContent + this
        }
        val timeText = headerView.findViewById<TextView>(R.id.feed_event_time_txt)
        timeText.text = KUtility.fromHtml(next)

        // Day based events: hide the time line and show the dates only
        if (feed.event_day_based_flag == "true") {
            headerView.findViewById<TextView>(R.id.feed_event_time_txt).hide()
            val string = StringBuilder()
            // The same day-of-month test as above chooses a single date marked all day over a
            // start–end date range.
            if (startDate == endDate) {
                string.append(context.getString(R.string.str_when))
                string.append(TimeUtility.formatTimeForEvent(feed.feedEventStartDate!!.toLong()))
                string.append(" (")
                string.append(context.getString(R.string.str_all_day))
                string.append(')')
            } else {
                string.append(context.getString(R.string.str_when))
                string.append(TimeUtility.formatTimeForEvent(feed.feedEventStartDate!!.toLong()))
                string.append(" - ")
                string.append(TimeUtility.formatTimeForEvent(feed.feedEventEndDate!!.toLong()))
            }
            startTimeText.text = KUtility.fromHtml(string.toString())
        } else {
            headerView.findViewById<TextView>(R.id.feed_event_time_txt).show()
        }

        if (!TextUtils.isEmpty(feed.feedMessage)) {
            // The encoded text is written back to feed.feedMessage, so every bind of the same Feed
            // runs encodeArrowTags on the stored value again.
            feed.feedMessage = Utility.encodeArrowTags(feed.feedMessage)
            val view = headerView.findViewById<TextView>(R.id.feed_event_agenda_txt)
            val feedstr = StringBuilder()
            feedstr.append(context.getString(R.string.notes_txt))
                .append(": ").append(feed.feedMessage)
            view.text = KUtility.fromHtml(feedstr.toString())
            headerView.findViewById<TextView>(R.id.feed_event_agenda_txt).show()
        } else {
            headerView.findViewById<TextView>(R.id.feed_event_agenda_txt).hide()
        }
        // The location line shows only when there is text, prefixed with the "where" label.
        if (!TextUtils.isEmpty(feed.feedEventLocation)) {
            val view = headerView.findViewById<TextView>(R.id.feed_event_where_txt)
            val feedstr = StringBuilder()
            feedstr.append(context.getString(R.string.str_where))
                .append(feed.feedEventLocation)
            view.text = KUtility.fromHtml(feedstr.toString())
            headerView.findViewById<TextView>(R.id.feed_event_where_txt).show()
        } else {
            headerView.findViewById<TextView>(R.id.feed_event_where_txt).hide()
        }

        // Upcoming events show the current response as a black status line. Past events also hide
        // the RSVP button, overriding the earlier show, and show the past-event label in the
        // timestamp colour.
        if (!feed.isPastEvent) {
            // Null and blank responses are checked separately, but both hide the status line and
            // return, since nothing follows.
            if (feed.feedEventRSVPValue == null) {
                headerView.findViewById<TextView>(R.id.feed_event_end_time_txt).hide()
                return
            }
            if (feed.feedEventRSVPValue.trim { it <= ' ' } == "") {
                headerView.findViewById<TextView>(R.id.feed_event_end_time_txt).hide()
                return
            }

            // "N" maps to not attending, "Y" to the organiser-by text with the attending word
            // lowercased, and anything else to maybe attending.
            val string = if (feed.feedEventRSVPValue.equals("N", ignoreCase = true)) {
                context.getString(R.string.str_not_attending)
            } else if (feed.feedEventRSVPValue.equals("Y", ignoreCase = true)) {
                val roomString: String = StringBuilder().append(context.getString(R.string.str_org_by)).append(" ").append(context.getString(R.string.str_attending).lowercase(Locale.getDefault())).toString()
                // When the current user posted the event, the organizer word is appended to the
                // attending text.
                if (Engage.felixId.equals(feed.fromUserId, ignoreCase = true)) {
                    StringBuilder().append(roomString).append(' ').append(context.getString(R.string.str_organizer)).toString()
                } else {
                    roomString
                }
            } else {
                context.getString(R.string.str_maybe_attending)
            }
            val rsvpText = headerView.findViewById<TextView>(R.id.feed_event_end_time_txt)
            rsvpText.text = string
            rsvpText.setTextColor(ContextCompat.getColor(context, R.color.black))
            rsvpText.show()
        } else {
            headerView.findViewById<TextView>(R.id.rsvp_now).hide()
            val rsvpText = headerView.findViewById<TextView>(R.id.feed_event_end_time_txt)
            rsvpText.setText(R.string.str_past_event)
            rsvpText.setTextColor(ContextCompat.getColor(context, R.color.time_stamp_color))
            rsvpText.show()

        }
    }

}
