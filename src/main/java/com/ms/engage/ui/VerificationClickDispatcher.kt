/*
 * Routes one click to one of thirteen handlers chosen by kind, casting target to the type that
 * branch expects. Most branches pass the click to a static helper or method of that screen, or
 * close a dialog or popup. Kind 4 switches an OKTA screen between entering a code and sending a
 * push, using the code layout's visibility as the only record of which mode is showing.
 */
package com.ms.engage.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.R
import com.ms.engage.ui.feed.RecommendedFeedListFragment
import com.ms.engage.ui.feed.team.ProjectWallRecommendedFeedsFragment

/**
 * Click listener shared by several screens; [kind] selects which
 * handler runs for [target].
 */
class VerificationClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    /**
     * A kind paired with the wrong target type fails at that branch's cast.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val t = target as ActivitiesFragment
                ActivitiesFragment.onMarkAllReadClicked(t, view)
            }
            1 -> {
                val t = target as FeedDetailsView
                FeedDetailsView.onDetailsActionClick(t, view)
            }
            2 -> {
                val t = target as LoginDialog
                t.dismiss()
            }
            3 -> {
                val t = target as MAComposeScreen
                t.popupWindow!!.dismiss()
            }
            4 -> {
                val t = target as OKTAVerification
                // Enter Verification code
                if (t.view!!.findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility == View.GONE) {
                    // The divider label names the other option, here the push.
                    t.view!!.findViewById<TextView>(R.id.or_layout).setText("Or Send Push")
                    t.view!!.findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.VISIBLE
                    // The code field takes focus before the keyboard is requested, so the soft
                    // input opens for that field. A missing InputMethodManager just skips the
                    // keyboard.
                    t.view!!.findViewById<TextInputLayout>(R.id.verificationCode).editText!!.requestFocus()
                    val imm = t.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.showSoftInput(t.view!!.findViewById<TextInputLayout>(R.id.verificationCode).editText!!, InputMethodManager.SHOW_IMPLICIT)
                    t.view!!.findViewById<AppCompatButton>(R.id.sendPush).visibility = View.GONE
                } else {
                    // Reverses the code-entry step: the label offers code entry, the push button
                    // returns, and the code layout is hidden.
                    t.view!!.findViewById<TextView>(R.id.or_layout).setText("Or Enter Code")
                    t.view!!.findViewById<AppCompatButton>(R.id.sendPush).visibility = View.VISIBLE
                    t.view!!.findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
                }
            }
            5 -> {
                val t = target as ProjectBaseActivity
                // Share Link
                (t as MediaGalleryListActivity).showShareLinkDialog()
            }
            6 -> {
                val t = target as RecentSearchAdapter
                t.showClearDialog(view)
            }
            7 -> {
                val t = target as ShareScreen
                ShareScreen.toggleRichText(t, view)
            }
            8 -> {
                val t = target as AlertDialog
                t.dismiss()
            }
            9 -> {
                val t = target as SingleSignOnWebView
                SingleSignOnWebView.clearPasswordField(t, view)
            }
            10 -> {
                val t = target as UploadMediaAdapter
                // Passes the click, with the same view, to the adapter's own listener.
                t.clickListener.onClick(view)
            }
            11 -> {
                val t = target as RecommendedFeedListFragment
                t.selectMyPinnedFilter()
            }
            else -> {
                // Handles every kind other than 0 to 11.
                val t = target as ProjectWallRecommendedFeedsFragment
                ProjectWallRecommendedFeedsFragment.onFilterMyPostedClick(t, view)
            }
        }
    }
}
