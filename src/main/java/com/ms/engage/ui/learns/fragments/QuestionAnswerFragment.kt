/*
 * Lists a course's answered questions and asks the server for more pages, numbered in blocks of
 * 200 items. The list is always rebuilt from Cache.tempCourseQuestionList. setListData copies the
 * cache into dataList, which the adapter shares, and then either attaches or refreshes the adapter
 * or, when nothing is cached, fires the page-1 request. onLoadMore requests the next page.
 * isReqSend blocks any further request until setListData is called with isFromReq = true.
 * isGotZero is never set in this class, yet it decides whether the footer shows once the adapter
 * exists.
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList

class QuestionAnswerFragment : Fragment(), OnLoadMoreListener {
    var model: LearnModel? = null
    var isGotZero = false
    var isReqSend = false

    var adapter: CourseQuestionsAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * replaced.
     */
    var dataList: ArrayList<CourseQuestionsModel> = ArrayList()
    var courseId: String = ""

    fun setListData(isFromReq: Boolean = false) {
        // A true flag means a page has arrived, so the in-flight guard is released before anything
        // else is decided.
        if (isFromReq) isReqSend = false
        // Does nothing when the view is gone, so a response that arrives after the view is
        // destroyed changes nothing.
        view?.let{view ->

            dataList.clear()
            dataList.addAll(Cache.tempCourseQuestionList)
            view.findViewById<RelativeLayout>(R.id.progressBar).hide()

            // An empty result that came from a request still goes down the display path, so the
            // empty view appears and page 1 is not requested again.
            if (isFromReq || dataList.isNotEmpty()) {
                if (adapter == null) {
                    adapter =
                        CourseQuestionsAdapter(requireContext(), dataList, this, courseId, this)
                    // On first creation the footer shows while fewer items are loaded than the
                    // course's answered-question total, e.g. 200 of 350 shows it and 350 of 350
                    // hides it; a null model always shows it.
                    adapter!!.isFooter = dataList.size != model?.totalAnsweredQuestions
                    view.findViewById<EmptyRecyclerView>(R.id.questionList).adapter = adapter
                } else {
                    adapter!!.isFooter = !isGotZero
                    adapter!!.notifyDataSetChanged()
                }
            }
            else{
                // First load with an empty cache: request page 1 only once and keep the spinner up
                // until setListData is called again.
                if (view != null && !isReqSend) {
                    RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get(), courseId, 1)
                    isReqSend = true
                }
                view.findViewById<RelativeLayout>(R.id.progressBar).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Returning from a screen launched with code 1010 only re-reads the cache and sends no
            // new request.
            1010 -> setListData(false)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // requireArguments throws if the fragment was created without arguments; model stays null
        // when the course is not in Cache.learnMasterMap.
        courseId = requireArguments().getString("courseId", "")
        model = Cache.learnMasterMap[courseId]
        Log.v(TAG, courseId)
        return inflater.inflate(R.layout.question_answer_fragment, container, false)
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            var reqPag: Int
            val fullPages = dataList.size / 200
            // Counts the number of full 200-item blocks, adds one for a partial block once past
            // 200 items, then adds one more for the next page. For example, 200 items request page
            // 2 and 400 items request page 3.
            reqPag = if (dataList.size > 200 && dataList.size % 200 > 0) {
                fullPages + 1
            } else fullPages
            reqPag += 1
            RequestUtility.getAllQuestion(BaseActivity.baseIntsance.get(), courseId, reqPag)
            isReqSend = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MAThemeUtil.setProgressBarColor(requireView().findViewById(R.id.quesProgressBar))
        requireView().findViewById<TextView>(R.id.emptyText).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_questions_answers))
        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).setEmptyView(requireView().findViewById(R.id.emptyLayout))
        // The empty view and layout manager must be in place before setListData can attach the
        // adapter.
        requireView().findViewById<EmptyRecyclerView>(R.id.questionList).layoutManager = LinearLayoutManager(context)

        setListData()
    }

    companion object {
        const val TAG = "QuestionAnswerFragment"
    }
}
