/*
 * Shows a course's curriculum steps, read from the model cached in Cache.learnMasterMap under the
 * "courseId" argument, and fetches them through RequestUtility.getCurriculumContent when none are
 * cached. onActivityCreated sets up the list and its empty message, and each onResume calls
 * setListData. That method copies the cached steps into listdata, then either shows the spinner
 * and sends a request or renders the steps, adding a hint when the course must be taken in
 * sequence. Requests and the curriculumRefreshLite flag both go through the host cast to
 * CourseDetailsActivity. isRequestSend allows one request at a time and is cleared by
 * setListData(true).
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
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CurriculumAdapter
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.Locale

class CurriculumContentFragment : Fragment(){
    private var courseId: String? = null
    private var adapter: CurriculumAdapter? = null
    var isRequestSend = false
    /**
     * The steps shown. It is cleared and refilled in place, then handed to the adapter, which
     * keeps its own copy.
     */
    var listdata: ArrayList<CurriculumStepsModel> = ArrayList()

    override fun onResume() {
        super.onResume()
        setListData()
    }

    /**
     * Example: with no cached steps and fromReq false, the spinner shows and one request is sent.
     * A later call with fromReq true renders even an empty list, so the empty view appears instead
     * of a repeat request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isRequestSend = false
        }
        if (view != null) {
            // The course model must already be in the cache, because the next lines dereference it
            // with !!.
            val modelTemp = Cache.learnMasterMap[courseId]
            // Cleared and refilled in place, so the same list object passed to the adapter at
            // creation receives the new steps.
            listdata.clear()
            listdata.addAll(modelTemp!!.curriculumStepsList)
            if (listdata.isEmpty() && !fromReq) {
                requireView().findViewById<View>(R.id.progressBar).show()
                sendRequest()
            }else{
                requireView().findViewById<View>(R.id.progressBar).hide()
                // The sequence hint appears only for sequential courses and uses the step label
                // lowercased with the default locale.
                if(!modelTemp.isSequential) {
                    requireView().findViewById<LinearLayout>(R.id.llContentSequence).hide()
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llContentSequence).show()
                    requireView().findViewById<TextView>(R.id.hintStepsSequence).text = String.format(requireContext().getString(R.string.str_complete_steps_in_sequence),ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()))
                }
                if (adapter == null) {
                    // Only a CourseDetailsActivity host gets step clicks, and the cast assumes
                    // that activity implements OnCurricullumCourseListener.
                    var mItemClickListener: OnCurricullumCourseListener? = null
                    if(activity is CourseDetailsActivity)
                        mItemClickListener = activity as OnCurricullumCourseListener
                    adapter = CurriculumAdapter(courseId,listdata, requireContext(),mItemClickListener)
                    requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).adapter = adapter
                } else {
                    adapter!!.setListData(listdata)
                }

                // A lite refresh set by the activity fires once after a render. The flag is
                // cleared even when sendRequest skips the call because a request is already
                // pending.
                if (courseDetailsActivity.curriculumRefreshLite) {
                    // Lite refresh requested by the activity
                    sendRequest(true)
                    courseDetailsActivity.curriculumRefreshLite = false
                }
            }
        }
    }

    /**
     * Re-evaluated on every access, and throws when the fragment is detached or hosted by another
     * activity type.
     */
    private val courseDetailsActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs before onResume, so courseId is set before the first setListData
        // call.
        courseId = arguments?.getString("courseId")
        val emptyTv: TextView = requireView().findViewById(R.id.emptyText)
        // The empty message uses the plural course label.
        emptyTv.text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.lmsCourseLabelPlural);
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    /**
     * Does nothing while a request is pending; isLite is passed straight through to the request.
     */
    fun sendRequest(isLite: Boolean = false) {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getCurriculumContent(courseDetailsActivity,courseId, isLite)
        }
    }

    companion object {
        const val TAG = "CurriculumContentFragment"
    }

}
