/*
 * Sends a view click to one of several screens or adapters, chosen by the integer kind given at
 * construction. The target is cast to the type that its kind expects, so a wrong pairing throws
 * ClassCastException only when the click happens. Kinds 0 to 6 each call one action on their own
 * target type. Any other kind treats the target as a BaseActivity and opens hashtag selection.
 */
package com.ms.engage.ui.docs

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.ms.engage.ui.ActivitiesFragment
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity
import com.ms.engage.ui.hashtag.HashTagsActivity
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.ui.people.ColleaguesListView

class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as DocsBottomSheetMenu).onRowClick(v)
            1 -> (target as HashTagsActivity).onFollowClick(v)
            2 -> (target as AlertDialog).dismiss()
            3 -> (target as LMSActivity).headerBar.activateSearch()
            4 -> (target as CourseQuestionsAdapter).openVotesActivity()
            5 -> (target as TranscriptPeriodFragment).showDateDialog(true, true)
            6 -> {
                val colleaguesListView = target as ColleaguesListView
                // The flag is set before finish(), so it is already true while the screen closes.
                colleaguesListView.isActivityPerformed = true
                colleaguesListView.finish()
            }
            else -> {
                val activity = target as BaseActivity
                val intent = Intent(activity, ChooseHashTagsActivity::class.java)
                // The extra under the key "class" tells the launched screen which caller it came
                // from.
                intent.putExtra("class", ActivitiesFragment.TAG)
                activity.isActivityPerformed = true
                activity.startActivity(intent)
            }
        }
    }
}
