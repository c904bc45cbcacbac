/*
 * Shows one tracker submission at a time from Cache.allMySubmission in a web view, with previous
 * and next buttons that step through that list. onViewCreated calls setList. If the cache is empty
 * and setList was not called after a request, it shows the web progress view and fetches the
 * submissions through the hosting TrackerSubmissionScreen; otherwise it selects the first
 * submission when none is selected and then either shows the empty view or loads the submission's
 * page and updates the buttons. The hosting activity must be a TrackerSubmissionScreen. The
 * selected submission survives view recreation and is cleared only in onDestroy.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.MultiActionTabClickListener
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility

import kotlinx.android.synthetic.main.my_submission_details.view.*

open class MySubmissionDetailFragment() : Fragment() {
    private var submission: TrackerSubmission? = null
    // Holds the submission's link before it is rewritten to the mobile path.
    var baseURL: String = ""

    companion object {
        const val TAG = "MySubmissionDetailFragment"

        var sharedInstance: MySubmissionDetailFragment? = null

        /**
         * One shared instance is kept in sharedInstance and reused across screens.
         */
        fun getInstance(): MySubmissionDetailFragment {
            if (sharedInstance == null) {
                sharedInstance = MySubmissionDetailFragment()
            }
            return sharedInstance!!
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_submission_details, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        submission = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web view reports loading through the webProgress view.
        requireView().webView.setProgressView(requireView().webProgress)
        setList()
        requireView().leftIcon.setOnClickListener(MultiActionTabClickListener(this, 11))
        requireView().rightIcon.setOnClickListener(MultiActionClickListener4(this, 13))
    }

    fun setList(isFromReq: Boolean = false) {
        if (Cache.allMySubmission.isEmpty() && !isFromReq) {
            requireView().webProgress.show()
            RequestUtility.getAllMySubmissionsList(screen, screen.linkID, 0);
        } else {
            // When nothing is selected, the first submission is selected.
            if(submission == null && Cache.allMySubmission.isNotEmpty()) {
                submission = Cache.allMySubmission[0]
            }

            if (Cache.allMySubmission.isEmpty()){
                requireView().emptyView.show()
                requireView().webProgress.hide()
                // With no submissions, the header's action views are removed.
                screen.headerBar.removeAllActionViews()
            } else {
                loadSubmissionUrl()
                updateNavButtons()
            }

        }

    }

    fun onPreviousClick(view: View?) {
        // The position is found by looking up the current submission in the cache, so both buttons
        // depend on that submission still being in the list; updateNavButtons disables the left
        // button at index 0.
        val index = Cache.allMySubmission.indexOf(submission) - 1
        submission = Cache.allMySubmission[index]
        // The buttons and index label are updated before the new page loads.
        updateNavButtons()
        loadSubmissionUrl()
    }

    fun onNextClick(view: View?) {
        val index = Cache.allMySubmission.indexOf(submission) + 1
        submission = Cache.allMySubmission[index]
        updateNavButtons()
        loadSubmissionUrl()
    }

    private fun loadSubmissionUrl() {
        baseURL = submission!!.mLink
        var url = baseURL

        // Load the mobile variant of the tracker page
        if (url.contains("/tracker/share/")) {
            url = url.replace("/tracker/share/", "/mobile/v2/trackers/share/")
        } else if (url.contains("/user/v2/tracker/data")) {
            url = url.replace(
                "/user/v2/tracker/data",
                "/mobile/v2/tracker/data"
            )
        }

        requireView().webView.loadUrl(url)
    }

    private val screen: TrackerSubmissionScreen
        get() = activity as TrackerSubmissionScreen

    private fun updateNavButtons() {
        val index = Cache.allMySubmission.indexOf(submission)
        // Each end of the list disables and dims its button; with one submission, both buttons are
        // disabled.
        if (index == 0) {
            requireView().leftIcon.isEnabled = false
            requireView().leftIcon.alpha = 0.5f
        } else {
            requireView().leftIcon.isEnabled = true
            requireView().leftIcon.alpha = 1.0f
        }
        if (index == Cache.allMySubmission.size - 1) {
            requireView().rightIcon.isEnabled = false
            requireView().rightIcon.alpha = 0.5f
        } else {
            requireView().rightIcon.isEnabled = true
            requireView().rightIcon.alpha = 1.0f
        }
        // The label is 1-based, so index 2 of 3 submissions shows "3".
        requireView().index.text = "" + (index + 1)
    }


}
