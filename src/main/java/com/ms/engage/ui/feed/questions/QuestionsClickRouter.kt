/*
 * Sends the clicks of one shared listener class to several screens, with the action index choosing
 * the branch and the untyped target being cast to the type that branch needs. Index 0 opens
 * toolbar search, 1 starts the hashtag category picker, and 2 and 3 forward the click to a screen
 * method. Index 4 restyles the team and people selector on the post configuration screen, and any
 * other index toggles mute on a streaming view. A target that does not match the branch's type
 * throws ClassCastException only at click time, so each listener must be built with a matching
 * target and index.
 */
package com.ms.engage.ui.feed.questions

import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat

import com.ms.engage.R
import com.ms.engage.ui.hashtag.AddHashTagActivity
import com.ms.engage.ui.hashtag.HashTagCategoryActivity
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.fragments.MyGoalFragment
import com.ms.engage.ui.post.CreatePostConfigurationScreen
import com.ms.engage.utils.KUtility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.exoplyer2.StreamingView

// Shared click listener; the action index selects which screen handles the click.
class QuestionsClickRouter(
    private val target: Any,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The header bar is nullable, and when it is null the click does nothing.
                val headerBar: MAToolBar? = (target as QuestionsActivity).headerBar
                headerBar?.activateSearch()
            }
            1 -> {
                val activity = target as AddHashTagActivity
                val intent = Intent(activity, HashTagCategoryActivity::class.java)
                // The flag is set on the activity before the picker starts, and 9595 is the
                // request code that comes back with the picker's result.
                activity.isActivityPerformed = true
                activity.startActivityForResult(intent, 9595)
            }
            2 -> (target as CourseDetailsActivity).onEnrollButtonClicked(view)
            3 -> (target as MyGoalFragment).onSelectSkillClick(view)
            4 -> {
                val screen = target as CreatePostConfigurationScreen
                // The team button gets the unselected background and the selected text color, and
                // the people button gets the selected background and white text.
                screen.findViewById<TextView>(R.id.select_team_btn).setBackground(ContextCompat.getDrawable(screen.findViewById<TextView>(R.id.select_team_btn).context, R.drawable.team_selector_bg_unselected))
                screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_people_btn).context, R.color.compose_tab_selected))
                // The cast relies on the drawable just set being a layer list with layer1 and
                // layer2 ids; otherwise the cast or the tint calls below throw.
                val bgShape = screen.findViewById<TextView>(R.id.select_team_btn).background as LayerDrawable
                bgShape.findDrawableByLayerId(R.id.layer1)
                    .setColorFilter(KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN))
                // Both layers use SRC_IN color filters, so each layer takes the given color within
                // its own shape.
                bgShape.findDrawableByLayerId(R.id.layer2)
                    .setColorFilter(KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_unselected), BlendModeCompat.SRC_IN))
                // toInt() turns the Long literal into the signed ARGB Int that setTextColor takes.
                screen.findViewById<TextView>(R.id.select_people_btn).setTextColor(0xffffffff.toInt())
                screen.findViewById<TextView>(R.id.select_people_btn).setBackground(ContextCompat.getDrawable(screen.baseContext, R.drawable.people_selector_bg_selected))
                val peopleBgShape = screen.findViewById<TextView>(R.id.select_people_btn).background as LayerDrawable
                peopleBgShape.findDrawableByLayerId(R.id.layer1)
                    .setColorFilter(KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN))
                peopleBgShape.findDrawableByLayerId(R.id.layer2)
                    .setColorFilter(KUtility.geColorFilter(ContextCompat.getColor(screen.findViewById<TextView>(R.id.select_team_btn).context, R.color.compose_tab_selected), BlendModeCompat.SRC_IN))
                // After restyling, the pager switches to page 1.
                screen.findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(1)
                // Boolean resources can override the team button's text color set above, with the
                // first condition winning when both hold; if neither holds, the earlier color
                // stays.
                if (screen.resources.getBoolean(R.bool.isLeapApp) || screen.resources.getBoolean(R.bool.isColgateApp)) {
                    screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.baseContext, R.color.ack_done_color))
                } else if (screen.resources.getBoolean(R.bool.isAlteon)) {
                    screen.findViewById<TextView>(R.id.select_team_btn).setTextColor(ContextCompat.getColor(screen.baseContext, R.color.home_text_color))
                }
            }
            else -> (target as StreamingView).toggleMute(view)
        }
    }
}
