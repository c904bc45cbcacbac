/*
 * Shows one project's posts in a paged, swipe-refreshable list, fetched through RequestUtility and
 * read back from the MATeamsCache entry for projectID. sendRequest, onRefresh and onLoadMore start
 * fetches. cacheModified receives each finished transaction, clears isReqSend and posts a what=2
 * message, and handleUI then rebuilds the list through setListData. The shared flags isReqSend and
 * isGotEmpty stop a second page request while one is pending, and stop an empty result from being
 * fetched again.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ProjectPostFragment : BasePost1Fragment() {

    /**
     * Set from the "projectID" argument in onViewCreated; until then, requests and cache lookups
     * use the empty string.
     */
    var projectID=""
    companion object{
        const val TAG = "ProjectPostFragment"
        var instanceObject: ProjectPostFragment? = null

        /**
         * Return singleton instance of the ProjectPostFragment
         *
         * @return Project Post Fragment
         */
        fun getInstance(): ProjectPostFragment
        {
            // Once created, every later call returns the same fragment object until instanceObject
            // is reassigned or that fragment is destroyed.
            if (instanceObject == null)
                instanceObject = ProjectPostFragment()
            return instanceObject as ProjectPostFragment
        }

    }

    /**
     * Acts only on unhandled responses to request 176 or 182, and posts work to mHandler instead
     * of touching views. Returns the response while attached to an activity, otherwise null.
     */
    override fun cacheModified(transaction: MTransaction?):MResponse? {
        if (activity != null) {
            val response = transaction!!.mResponse
            val transactionCode = transaction!!.requestType
            if (!response.isHandled) {
                if (response.isError) {
                    val str = response.errorString
                    if (transactionCode == 176 || transactionCode == 182) {
                        if (str != null && str.trim { it <= ' ' }.length > 0) {
                            // A non-blank error string goes out first as a what=-1 message, ahead
                            // of the what=2 error notice.
                            val msg = mHandler.obtainMessage(-1, 0,
                                0, str)

                            mHandler.sendMessage(msg)
                        }
                        isReqSend = false
                        // arg2 4 marks a failed fetch; handleUI still rebuilds the list from
                        // whatever the cache holds.
                        val msg = mHandler.obtainMessage(2, transactionCode, 4)
                        mHandler.sendMessage(msg)
                    }
                } else if (transactionCode == 176 || transactionCode == 182) {
                    // arg2 3 marks success, with extraInfo attached as the message object.
                    val msg = mHandler.obtainMessage(2, transactionCode,
                        3, transaction!!.extraInfo)
                    mHandler.sendMessage(msg)
                    // isGotEmpty becomes true when the returned page has zero posts. It is changed
                    // only when data.posts is present, and it stops setListData from requesting
                    // again on an empty list.
                    if(transaction.mResponse.response.get("data")!=null&&transaction.mResponse.response.get("data")!=null&&(transaction.mResponse.response.get("data") as java.util.HashMap<*, *>).get("posts")!=null)
                    isGotEmpty= ((transaction.mResponse.response.get("data") as java.util.HashMap<*, *>).get("posts") as java.util.ArrayList<*>).size==0

                    // Clearing isReqSend lets onLoadMore issue the next page.
                    isReqSend=false
                }
            }


            return response
        }
        return null

    }


    override fun handleUI(message: Message?) {
        // Both outcomes call setListData(true), which always takes its list-building branch, so
        // neither one starts another fetch. The view check keeps requireView in setListData from
        // throwing once the view is gone.
        if (message!!.what == 2) {
            if (message.arg1 == 176 || message.arg1 == 182) {
                if (message.arg2 == 3 && view!= null) {
                    setListData(true)
                } else if (message.arg2 == 4 && view!= null) {
                    setListData(true)
                }
            }
        }
    }

    override fun onLoadMore() {
        // Blocks a second page request while isReqSend is still set.
        if (isReqSend) {
            return
        }
        sendRequest()
        isReqSend = true
    }

    override fun onRefresh() {
        // A refresh always reloads the first page of 20 with request 176, however many posts are
        // already listed.
        RequestUtility.getProjectPostsOrWikis(parentActivity, projectID, requireContext(), 176, 1, 20)
        isReqSend = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared instance only when it is this one, so a newer instance stays
        // registered.
        if (instanceObject === this)
            instanceObject = null
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG,"onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (requireArguments().containsKey("projectID"))
             projectID = requireArguments().getString("projectID", "")


    }

    override fun sendRequest() {
        // Pages of 20 posts; the first page uses request 176, later pages 182
        val pageNumber = feedsList.size / 20 + 1
        // With 40 posts listed, 40 / 20 + 1 gives page 3 through request 182; with 25 posts it
        // gives page 2; with none, page 1 through 176.
        RequestUtility.getProjectPostsOrWikis(parentActivity, projectID, requireContext(), if (pageNumber == 1) 176 else 182, pageNumber, 20)
        isReqSend = true

    }

    override fun setListData(showList: Boolean) {
        // The list is rebuilt wholly from the cached project posts each time, so clearing first
        // avoids duplicates.
        feedsList.clear()


        if (MATeamsCache.master.get(projectID) != null && (MATeamsCache.master.get(projectID) as Project).posts != null&&!(MATeamsCache.master.get(projectID) as Project).posts.isNullOrEmpty()) {
            feedsList.addAll((MATeamsCache.master.get(projectID) as Project).posts)
        }


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // Only an initial load (showList false), with nothing cached and no earlier empty page,
        // shows the spinner and fetches. Every other case hides the spinner and builds the list,
        // even an empty one.
        if ((feedsList.isEmpty())&&!showList&&!isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

        }



    }

    override fun updateEmptyText() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = getString(R.string.str_schedule_post_empty_msg)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.scheduled_post_empty)
    }
}
