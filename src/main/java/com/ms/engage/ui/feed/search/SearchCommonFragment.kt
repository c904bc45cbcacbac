/*
 * A search fragment shared by several list screens. It fills the inherited dataList from the
 * FeedsCache collection that matches its host activity, then builds the list and hides the
 * recentView layout. One instance is created in the companion object and returned by getInstance,
 * so every caller shares the same fragment. A host that matches none of the earlier checks falls
 * through to the greeting source.
 */
package com.ms.engage.ui.feed.search

import android.widget.LinearLayout

import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.greeting.GreetingActivity
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.ui.feed.recognition.RecognitionListView
import com.ms.engage.utils.hide

import java.util.Collections

class SearchCommonFragment : SearchFeedsFragment() {
    companion object {
        /**
         * This is created once when the companion is initialised, and getInstance never makes
         * another.
         */
        private val instance = SearchCommonFragment()

        @JvmStatic
        fun getInstance(): SearchCommonFragment {
            return instance
        }
        const val TAG = "SearchCommonFragment"
    }

    /**
     * Each branch only casts the activity; a host outside the first four types must be a
     * GreetingActivity or the final cast throws ClassCastException.
     */
    override fun getParentActivity(){
        when (activity) {
            is BaseFeedListActivity -> (activity as BaseFeedListActivity)
            is QuestionsActivity -> (activity as QuestionsActivity)
            is RecognitionListView -> (activity as RecognitionListView)
            is DirectMessagesListView -> (activity as DirectMessagesListView)
            else -> (activity as GreetingActivity)
        }
    }

    override fun setDataList(fromReq : Boolean) {

        // Clearing first makes each call replace the previous contents instead of appending to
        // them.
        dataList.clear()
        if (activity is BaseFeedListActivity) {
            for (entry in FeedsCache.getMasterFeedsList().values) {
                // Direct messages are left out of the main feed results.
                if (entry !is DirectMessage) {
                    dataList.add(entry)
                } 
            }
            // Only this source is re-sorted, with the cache's feed comparator; the other sources
            // keep their cached order.
            Collections.sort(dataList, FeedsCache.getInstance().FeedListComparer())
        } else if (activity is QuestionsActivity) {
                 if (FeedsCache.allQuestions.isNotEmpty()) { dataList.addAll(FeedsCache.allQuestions) } 
        } else if (activity is RecognitionListView) {
            if (FeedsCache.recognitionFeedList.isNotEmpty()) { dataList.addAll(FeedsCache.recognitionFeedList) } 
        } else if (activity is DirectMessagesListView) {
            if (FeedsCache.directMessagesList.isNotEmpty()) { dataList.addAll(FeedsCache.directMessagesList) } 
        } else {
            if (FeedsCache.allGreetring.isNotEmpty()) {  dataList.addAll(FeedsCache.allGreetring) } 
        }
        buildList()
        // view!! throws if this runs while the fragment has no view, such as before onCreateView
        // or after onDestroyView.
        view!!.findViewById<LinearLayout>(R.id.recentView).hide()
    }

}
