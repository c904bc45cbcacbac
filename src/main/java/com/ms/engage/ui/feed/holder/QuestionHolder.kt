/*
 * Binds a question feed row after the base holder's shared binding. It shows the full feed message
 * as HTML, or the translated text when a translation is flagged and non-empty.
 */
package com.ms.engage.ui.feed.holder

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class QuestionHolder(it: View, context: Context, isFromProject : Boolean, listener: View.OnClickListener, longClickListener : View.OnLongClickListener, handler : Handler,
	recyclerView: SwipeMenuRecyclerView, activity: Activity, contextMenuListener: View.OnCreateContextMenuListener) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity, contextMenuListener)
{
	override fun onBind(feed: Feed)
	{
		super.onBind(feed)
		val feedTranslatedText = if(feed.isShowingTranslatedlText)
		{
			if (!feed.feedTranslatedText.isNullOrEmpty()) {
				feed.feedTranslatedText
			} else {
				feed.fullFeedMessage
			}
		}
		else
		{
			feed.fullFeedMessage
		}

		// Continue-reading handling and link detection (including hashtags, per the feed flag)
		// both run only after the text has been set.
		itemView.findViewById<TextView>(R.id.feed_txt).text = KUtility.fromHtml(feedTranslatedText)
		itemView.findViewById<TextView>(R.id.feed_txt).linksClickable = true
		setContinueReading(itemView.findViewById(R.id.feed_txt), null, feed)
		Utility.linkifyTextView(itemView.findViewById<TextView>(R.id.feed_txt), context, false, true, feed.isHashTag)
	}
}
