/*
 * Routes one click to a handler chosen by type, with target and extra cast to the types that
 * branch expects; a mismatch throws ClassCastException. Types 0 to 2 delegate to static helpers.
 * Types 3 and 4 open quiz or story screens from a feed holder. Any other value closes a header
 * popup menu and forwards the click.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.ms.engage.Cache.Feed
import com.ms.engage.ui.feed.holder.RecognizeHolder
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.utils.HeaderIconModel
import com.ms.engage.utils.HeaderMenuListAdapter
import com.ms.engage.utils.UiUtility

class BarClickListener(
    val target: Any,
    val extra: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> FeedDetailsView.showPopupMenu(target as FeedDetailsView, extra as ArrayList<*>, v)
            1 -> FeedsListRecyclerAdapter.openPollComments(target as FeedsListRecyclerAdapter, extra as Feed, v)
            2 -> MAComposeScreen.confirmRemoveSpecialMenu(target as MAComposeScreen, extra as Dialog, v)
            // The clicked view's tag must be the feed id as a String; it and the feed category are
            // passed to QuizPlayerList.
            3 -> (target as QuizSurveyHolder).run {
                val feed = extra as Feed
                val category = feed.category
                val tag = v.tag as String
                val quiztype = Intent(activity, QuizPlayerList::class.java)
                quiztype.putExtra("feedID", tag)
                quiztype.putExtra("category", category)
                // The host activity is marked before it is left; a colleague profile also
                // refreshes its wall tab, and a team wall is picked by isProjectWall before the
                // BaseActivity fallback.
                if (activity is ColleagueProfileView) {
                    (activity as ColleagueProfileView).isActivityPerformed = true
                    (activity as ColleagueProfileView).updateWallTabDetails()
                } else if (isProjectWall) {
                    (activity as ProjectWallScreen).makeActivityPerfromed()
                } else if (activity is BaseActivity) {
                    (activity as BaseActivity).isActivityPerformed = true
                }
                // Started from the holder's activity with request code 13, so that activity
                // receives the result.
                activity.startActivityForResult(
                    quiztype,
                    13
                )
            }
            4 -> (target as RecognizeHolder).run {
                val feed = extra as Feed
                UiUtility.openShowMyStory((activity as BaseActivity), feed)
            }
            else -> {
                (target as HeaderMenuListAdapter).pw.dismiss()
                // The popup has already been dismissed by this point; the model's listener, when
                // set, then receives the same view.
                val listener = (extra as HeaderIconModel).listener
                if (null != listener) {
                    listener.onClick(v)
                }
            }
        }
    }
}
