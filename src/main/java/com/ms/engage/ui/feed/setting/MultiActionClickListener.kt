/*
 * Routes a click to one of several screens: the integer kind decides what type target is cast to
 * and which action runs. Kind 0 swaps a ShowInFeedFragment into a FeedSettingScreen, kinds 1 to 4
 * call a method on the cast target, and any other kind opens MAChatListView from a BaseActivity. A
 * kind paired with a target of the wrong type only fails, with a ClassCastException, when the view
 * is clicked.
 */
package com.ms.engage.ui.feed.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.MAChatListView
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.ui.people.ColleaguesListView
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

/** Click listener that picks its action and the type of [target] by [kind]. */
class MultiActionClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val screen = target as FeedSettingScreen
                // The fragment is tagged "showInFeed", and the container is shown while mainLayout
                // is hidden so it covers the settings list.
                screen.supportFragmentManager.beginTransaction().replace(R.id.container, ShowInFeedFragment(),"showInFeed").commit()
                screen.findViewById<FrameLayout>(R.id.container).show()
                screen.findViewById<LinearLayout>(R.id.mainLayout).hide()
                screen.headerBar.setActivityName(screen.getString(R.string.str_show_in_feed),
                    screen.instance.get() as AppCompatActivity?, true)
            }
            
            1 -> (target as CourseDetailsActivity).selectContentTab()
            
            2 -> {
                (target as CourseQuestionsAdapter).openVotesActivity()
            }
            
            3 -> (target as TranscriptPeriodFragment).onPeriodClick(v)
            
            4 -> (target as ColleaguesListView).openInviteScreen()
            else -> {
                val activity = target as BaseActivity

                // The intent's context comes from the shared base instance, while the launch
                // itself goes through the cast activity.
                val intent = Intent(BaseActivity.getBaseInstance().get() as Context?, MAChatListView::class.java)
                // Unread conversations take priority: with 3 unread and the notification flag set,
                // the extra is 0; with none unread it is 1 only if the flag is set; otherwise no
                // tab extra is added.
                if (MAConversationCache.convUnreadCount != 0) {
                    intent.putExtra("landing_tab_pos",0)
                }
                else if (ConfigurationCache.isNewChatNotification){
                    intent.putExtra("landing_tab_pos",1)
                }
                // The flag is set on the launching activity before startActivity is called.
                activity.isActivityPerformed = true
                activity.startActivity(intent)
            }
            
        }
    }
}
