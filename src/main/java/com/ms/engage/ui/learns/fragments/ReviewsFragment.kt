/*
 * Shows a course's reviews in a list fed from Cache.tempReviewsList, which is emptied when the
 * view is created. On resume, setListData copies the cached reviews into listData. If there are
 * none, it shows the progress bar and requests page 1; otherwise it builds or refreshes the
 * adapter. onLoadMore asks for later pages sized by 200, and isReqSend blocks overlapping
 * requests.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ReviewsModel
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import kotlinx.android.synthetic.main.reviews_fragment.*
import ms.imfusion.comm.ICacheModifiedListener

class ReviewsFragment : Fragment(), OnLoadMoreListener {

    private var reviewsAdapter: AllReviewsAdapter? = null
    private var courseId: String? = null
    /**
     * Set when a request goes out. Only setListData(true) clears it, so resume and load-more calls
     * in the meantime send nothing.
     */
    var isReqSend: Boolean = false
    /**
     * When true, later buildList calls hide the load-more footer.
     */
    var isGotZero: Boolean = false

    var listData = ArrayList<ReviewsModel>()


    /**
     * The first call creates the adapter over listData and attaches it. Later calls only update
     * the footer and redraw, because listData is refilled in place rather than replaced.
     */
    fun buildList() {
        if (reviewsAdapter == null) {
            reviewsAdapter = AllReviewsAdapter(context, courseId, listData, this)
            this.reviewList.adapter = reviewsAdapter
            // hide the load-more footer when less than a full page of 200 was loaded
            if (listData.size < 200) {
                reviewsAdapter!!.setFooter(false)
            }
        } else {
            reviewsAdapter!!.setFooter(isGotZero.not())
            reviewsAdapter!!.notifyDataSetChanged()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reviews_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view != null) {
            if (!isReqSend) {
                // Derives the next page from the loaded count. For example, 200 reviews gives 1,
                // then 2. 250 gives 1, then 2, then 3.
                var start = listData.size / 200
                if (listData.size > 200) {
                    if (listData.size % 200 > 0)
                        ++start
                }
                start++
                RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, start)
                isReqSend = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseId = requireArguments().getString("courseId")
        reviewList.layoutManager = LinearLayoutManager(context)
        reviewList.addItemDecoration(SimpleDividerItemDecoration(context))
        reviewList.setEmptyView(emptyLayout)
        // Emptying the cache here makes the first resume find nothing and fetch page 1.
        Cache.tempReviewsList.clear()
        MAThemeUtil.setProgressBarColor(progressBar) // Theme Color
    }


    fun sendRequest() {
        if (view != null) {
            if (!isReqSend) {
                // The cast throws if the host activity does not implement ICacheModifiedListener.
                RequestUtility.getAllReviews(activity as ICacheModifiedListener, courseId, 1)
                isReqSend = true
            }
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        if (view != null) {
            listData.clear()
            listData.addAll(Cache.tempReviewsList)
            // An empty result that came back from a request skips the refetch, so page 1 is not
            // sent again and the empty view shows.
            if (listData.isEmpty() && !fromReq) {
                progressBar.show()
                sendRequest()
            } else {
                progressBar.hide()
                buildList()
            }
        }
    }


    companion object {
        const val TAG = "ReviewsFragment"
        var instanceObj: ReviewsFragment? = null

        /**
         * Each call makes a new fragment and overwrites instanceObj with it.
         */
        fun getInstance(): ReviewsFragment {
            instanceObj = ReviewsFragment()
            return instanceObj!!
        }
    }
}
