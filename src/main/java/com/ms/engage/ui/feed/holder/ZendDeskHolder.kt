/*
 * Feed list row holder for integration feeds. After the base holder binds the shared fields, it
 * fills the integration layout from the feed's extra properties map and sets the visibility of the
 * view-post button.
 */
package com.ms.engage.ui.feed.holder

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class ZendDeskHolder(it: View, context: Context, isFromProject: Boolean, listener: View.OnClickListener, longClickListener: View.OnLongClickListener, handler: Handler, recyclerView: SwipeMenuRecyclerView, activity: Activity, contextMenuListener: View.OnCreateContextMenuListener) : BaseFeedHolder(it, context, isFromProject, listener, longClickListener, handler, recyclerView, activity, contextMenuListener){

    override fun onBind(feed: Feed) {
        super.onBind(feed)
        val extraPropertiesMap = feed.extraPropertiesMap
        val layout = itemView.findViewById<LinearLayout>(R.id.integration_feed_layout)
        setDataForIntegrationItem(extraPropertiesMap, layout, false)
        // The view-post button is hidden only when intCategory is 18, and every other category
        // shows it, so a recycled row never keeps an earlier hidden state.
        if(feed.intCategory == 18)
            itemView.findViewById<TextView>(R.id.view_post_btn).hide()
        else itemView.findViewById<TextView>(R.id.view_post_btn).show()
    }
}
