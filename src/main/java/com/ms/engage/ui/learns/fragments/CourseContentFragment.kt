/*
 * Shows a course's chapters in a list, reading the course model from Cache.learnMasterMap under
 * the "courseId" argument. onViewCreated reads the arguments and prepares the list, its divider
 * and its empty view. Each onResume then calls setListData, which either renders the cached
 * chapters through updateUI or asks RequestUtility for the course detail and shows the spinner.
 * Calling setListData(true) clears the pending-request flag and renders whatever the cache holds
 * at that moment. The fromDetailsWebView argument picks which host activity the request is sent
 * with and whether a themed header is shown.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.LearnDetailsWebView
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.adapters.ChaptersAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class CourseContentFragment : Fragment(){
    private var courseId: String? = null
    private var fromDetailsWebView = false
    private var adapter: ChaptersAdapter? = null
    /**
     * Set when a course-detail request is sent and cleared only by setListData(true), so repeated
     * resumes while a request is pending send nothing more.
     */
    var isRequestSend = false
    override fun onResume() {
        super.onResume()
        // Re-reads the cache on every resume, so returning to the screen shows chapters that
        // arrived in the meantime.
        setListData()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseId = arguments?.getString("courseId")
        // requireArguments throws if the fragment has no arguments bundle, while courseId above
        // just stays null in that case.
        fromDetailsWebView = requireArguments().getBoolean("fromDetailsWebView")
        val emptyTv: TextView = requireView().findViewById(R.id.emptyText)
        emptyTv.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.lmsChapterLabelPlural);
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).addItemDecoration(
            SimpleDividerItemDecoration(context)
        )
        // EmptyRecyclerView swaps in emptyLayout whenever the adapter has no items.
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
    }

    /**
     * Example: on the first resume with no cached chapters and fromReq false, one request is sent
     * and the spinner shows. A second resume before the reply sends nothing, because isRequestSend
     * is still true. A call with fromReq true resets the flag and falls through to render even if
     * the chapters are still empty, so the spinner is hidden instead of another request being
     * sent.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isRequestSend = false
        }
        // Every branch looks up views, so nothing runs before the view exists or after it is
        // destroyed.
        if (view != null) {
            val model = Cache.learnMasterMap[courseId]
            if (!fromDetailsWebView && model != null && model.chapters.isNotEmpty()) {
                updateUI(model)
                requireView().findViewById<View>(R.id.progressBar).hide()
                return
            }else if((model == null || model.chapters.isEmpty()) && !fromReq) {
                if (!isRequestSend) {
                    isRequestSend = true
                    // The host must be LearnDetailsWebView when fromDetailsWebView is set and
                    // CourseDetailsActivity otherwise, or the cast throws.
                    RequestUtility.getCourseDetail(if (fromDetailsWebView) activity as LearnDetailsWebView else activity as CourseDetailsActivity,courseId,true)
                }
                requireView().findViewById<View>(R.id.progressBar).show()
                return
            }
            updateUI(model)
            requireView().findViewById<View>(R.id.progressBar).hide()
        }
    }

    fun updateUI(mLearnModel:LearnModel?){
        // Only a LearnDetailsWebView host receives chapter clicks; under any other host the
        // adapter gets a null listener.
        val courseActivityTemp =  if (activity is LearnDetailsWebView) activity as ChapterClickListener else null
        // The adapter is built once from the first model's chapters list; later calls only notify
        // it and do not hand it a new model's list.
        if (adapter == null) {
            adapter = ChaptersAdapter(context,mLearnModel!!.chapters,courseActivityTemp)
            requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
        // The header is shown only in the web-view host, titled with the plural chapter label and
        // tinted with the theme color.
        if(fromDetailsWebView) {
            val headerTitle = requireView().findViewById<TextView>(R.id.headerTitle)
            headerTitle.text = ConfigurationCache.lmsChapterLabelPlural
            requireView().findViewById<LinearLayout>(R.id.llContentHeader).apply {
                MAThemeUtil.setViewBackgroundThemeColor(this)
                show()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    companion object {
        const val TAG = "CourseContentFragment"
    }
}
