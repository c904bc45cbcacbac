/*
 * Builds a vertical list of two tappable text rows in code, with no layout resource. Each row
 * comes from row(), so both share the same padding, text size and click handling, and each click
 * starts one fixed activity.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.R

/**
 * The settings MAShortSettingsScreen offers before sign-in: About and Share feedback, the two
 * entries of the full settings (PreferencesFragment) that need no session.
 */
class MAShortSettingsFragment : Fragment() {

    /**
     * Called each time the view is made. It returns a new LinearLayout without attaching it to
     * container. Rows are added in the order shown, so About sits above Share feedback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        list.addView(row(R.string.about_header, About::class.java))
        list.addView(row(R.string.preference_share_feedback, ShareFeedbackPreferences::class.java))
        return list
    }

    private fun row(title: Int, target: Class<*>): TextView {
        val row = TextView(requireContext())
        // Turns 16 dp into pixels. At a density of 2.0 this gives 32 px on each side, and toInt()
        // drops any fraction.
        val pad = (16 * resources.displayMetrics.density).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        row.setText(title)
        row.setOnClickListener {
            (activity as? BaseActivity)?.isActivityPerformed = true
            startActivity(Intent(requireContext(), target))
        }
        return row
    }

    companion object {
        const val TAG = "MAShortSettingsFragment"
    }
}
