package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import com.ms.engage.Cache.EngageMMessage
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.Cache.Feed
import com.ms.engage.R
import java.util.ArrayList

// Fields: target (Any), arg (Any), action (Int)
// action encoding:
//  0 = MAChatSwipeExpandableAdapter.onHeaderClick(target as adapter, arg as HeaderViewHolder, view)
//  1 = ColleagueInfoRecyclerAdapterCard: more-options popup for the HeaderCardHolder in arg
//  2 = FeedDetailsView.onItemsClick(target as FeedDetailsView, arg as ArrayList<*>, view)
//  3 = MessageListRecyclerView.onSuperlikeClick(target as MessageListRecyclerView, arg as EngageMMessage, view)
//  4 = NotificationsRecyclerAdapter.onMarkReadClicked(target as NotificationsRecyclerAdapter, arg as EngageNotification, view)
//  else = QuizSurveyHolder.onStartQuizClicked(target as QuizSurveyHolder, arg as Feed, view)
class MultiActionClickDispatcher(
    val target: Any,
    val arg: Any,
    val action: Int
) : View.OnClickListener {

    /**
     * Each branch casts target and arg without checking them, so a mismatch with action throws
     * ClassCastException on click. Any action outside 0 to 4 falls through to the quiz branch,
     * which needs a QuizSurveyHolder and a Feed.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // onHeaderClick(adapter, HeaderViewHolder, view)
                val adapter = target as MAChatSwipeExpandableAdapter
                val headerHolder = arg as MAChatSwipeExpandableAdapter.HeaderViewHolder
                MAChatSwipeExpandableAdapter.onHeaderClick(adapter, headerHolder, view)
            }
            1 -> {
                val adapterCard = target as ColleagueInfoRecyclerAdapterCard
                val cardHolder = arg as ColleagueInfoRecyclerAdapterCard.HeaderCardHolder
                val parentActivity = adapterCard.parentActivity
                // The anchor is looked up inside this holder's actionsIcon row, so the popup is
                // placed on this card's more icon. A card layout without that row or icon makes
                // the lookup chain throw.
                val linearLayout = cardHolder.itemView.findViewById<LinearLayout>(R.id.actionsIcon)
                parentActivity.showMoreOptionPopup(true, linearLayout.findViewById<View>(R.id.more_action_icon))
            }
            2 -> {
                // FeedDetailsView.onItemsClick(feedDetailsView, items, view)
                val feedDetailsView = target as FeedDetailsView
                @Suppress("UNCHECKED_CAST")
                val items = arg as ArrayList<*>
                // The list elements are passed on unchecked, and their types are left to
                // onItemsClick.
                FeedDetailsView.onItemsClick(feedDetailsView, items, view)
            }
            3 -> {
                // MessageListRecyclerView.onSuperlikeClick(mrv, message, view)
                val mrv = target as MessageListRecyclerView
                val message = arg as EngageMMessage
                MessageListRecyclerView.onSuperlikeClick(mrv, message, view)
            }
            4 -> {
                // NotificationsRecyclerAdapter.onMarkReadClicked(adapter, notification, view)
                val notifsAdapter = target as NotificationsRecyclerAdapter
                val notification = arg as EngageNotification
                NotificationsRecyclerAdapter.onMarkReadClicked(notifsAdapter, notification, view)
            }
            else -> {
                // QuizSurveyHolder.onStartQuizClicked(target as QuizSurveyHolder, arg as Feed, view)
                val quizHolder = target as QuizSurveyHolder
                val feed = arg as Feed
                QuizSurveyHolder.onStartQuizClicked(quizHolder, feed, view)
            }
        }
    }
}
