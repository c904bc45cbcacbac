/*
 * Shows the current project's trackers from Cache.projectTrackerList and loads more from the
 * server through RequestUtility.getTeamTracker. setListData copies the cache into trackerList. If
 * the list is empty, showList is false and no empty result has been reported, it shows the spinner
 * and calls sendRequest; otherwise it builds the list. The reply arrives in handleUI as message
 * 577, which either shows an error toast or stores the empty flag and rebuilds the list. isReqSend
 * is set on each request and cleared when that reply is handled.
 */
package com.ms.engage.ui.trackers

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class ProjectTrackerFragment : BaseTrackerFragment() {
    override fun handleUI(message: Message) {
        // Only messages with what 1 and arg1 577 are handled here; everything else goes to the
        // base class.
        if (message.what == 1) {
            when (message.arg1) {
                577 -> {
                    val errorCode = message.arg2
                    val obj = message.obj
                    // Error code 4 carries the error text in obj and leaves the list untouched.
                    if (errorCode == 4) {
                        val err = obj.toString()
                        MAToast.makeText(parentActivity, err, 0)
                    } else {
                        if (obj != null) {
                            // A non-null obj must be a Boolean; any other type throws
                            // ClassCastException.
                            val mGotEmpty: Boolean = obj as Boolean
                            // A true flag stops setListData from requesting again when the list
                            // comes back empty.
                            isGotEmpty = mGotEmpty
                        }
                        setListData(true)
                    }

                    // Cleared on both the error and the success path.
                    isReqSend = false
                }

                else -> super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    override fun setListData(showList: Boolean) {
        trackerList!!.clear()
        if (Cache.projectTrackerList != null && Cache.projectTrackerList.size > 0) {
            trackerList.addAll(Cache.projectTrackerList)
        }

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false

        // Example: with an empty cache, showList false and isGotEmpty false, the spinner shows and
        // page 1 is requested.
        if (trackerList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE

            buildListView()

            // An empty list for a cached project that is not the user's group switches the parent
            // to its join screen.
            if (trackerList.isEmpty() && MATeamsCache.getProject(
                    parentActivity.projectIDLocal
                ) != null
            ) {
                if (!MATeamsCache.getProject(parentActivity.projectIDLocal).isMyGroup) {
                    parentActivity.setJointFragment()
                }
            }
        }
    }

    override fun onRefresh() {
        // A refresh always asks for page 1, whatever count is already loaded.
        RequestUtility.getTeamTracker(
            parentActivity,
            1,
            parentActivity.projectIDLocal,
            parentActivity.sortInt
        )
        isReqSend = true
    }

    override fun sendRequest() {
        // Trackers are fetched in pages of 200
        val pageNo = trackerList!!.size / 200 + 1
        // Example: 400 loaded trackers give pageNo 400 / 200 + 1 = 3.
        RequestUtility.getTeamTracker(
            parentActivity,
            pageNo,
            parentActivity.projectIDLocal,
            parentActivity.sortInt
        )
        isReqSend = true
    }

    override fun updateEmptyView() {
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).text =
            java.lang.String.format(getString(R.string.str_format_no_available), ConfigurationCache.TrackersLabel)

        (requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView).setImageResource(R.drawable.empty_tracker)
    }

    /**
     * Intentionally empty: the empty text is set in updateEmptyView.
     */
    override fun setEmptyViewText() {
    }

    companion object {
        var instanceObject: ProjectTrackerFragment? = null
        const val TAG: String = "ProjectTrackerFragment"

        fun getInstance(): ProjectTrackerFragment {
            // Each call creates a new fragment and replaces the stored instance.
            instanceObject = ProjectTrackerFragment()
            return instanceObject as ProjectTrackerFragment
        }
    }
}
