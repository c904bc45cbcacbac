/*
 * Shows one course question with its answers, and launches QuestionReviewActivity to add an
 * answer, edit an answer or edit the question. Each list reload and the question refresh read from
 * Cache.questionMaster by questionId, so the question must be cached before the view is created.
 * Answer launches use request code 1010 and question edits use 1210, and onActivityResult then
 * reloads the answer list or only the question text. The extras sent use the same keys that
 * QuestionAnswerEditFragment reads: "subTag", "questionId", "courseId", "answerID" and
 * "msgComment".
 */
package com.ms.engage.ui.learns.fragments

import android.content.Intent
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
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.adapters.AnswerAdapter
import com.ms.engage.ui.learns.adapters.EditClickListener
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView

import java.util.ArrayList
import com.ms.engage.datetimepicker.ClickActionListener

class QuestionDetailsFragment : Fragment(), EditClickListener {

    private var questionId: String? = null
    private var courseId: String? = null

    private var answerAdapter: AnswerAdapter? = null

    /**
     * Shared with the adapter, so each reload clears and refills this same list.
     */
    private var answers: ArrayList<AnswersModel> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first question text comes from the arguments, while later refreshes take it from the
        // cache.
        val message = arguments?.getString("msgComment", "")
        questionId = arguments?.getString("questionId", "")
        courseId = arguments?.getString("courseId", "")
        requireView().findViewById<TextView>(R.id.questionTxt).text = message
        requireView().findViewById<EmptyRecyclerView>(R.id.answer_List).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<EmptyRecyclerView>(R.id.answer_List).layoutManager = LinearLayoutManager(context)

        MAThemeUtil.setViewBackgroundThemeColor(requireView().findViewById(R.id.add_answer) as LinearLayout)
        // Opens the editor to add a new answer to this question
        requireView().findViewById<LinearLayout>(R.id.add_answer).setOnClickListener(ClickActionListener(this, 11))

        setListData()
    }

    fun launchAddAnswer(view: View) {
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", QuestionAnswerEditFragment.TAG)
        intent.putExtra("subTag", "ADD_ANSWER")
        intent.putExtra("questionId", questionId)
        intent.putExtra("courseId", courseId)
        // Passes an empty message because add mode starts with a blank editor.
        intent.putExtra("msgComment", "")
        // Set on the host before each launch made by this fragment.
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }

    fun setListData() {
        answers.clear()
        // Throws if questionId has no entry in Cache.questionMaster.
        answers.addAll(Cache.questionMaster[questionId]!!.answers)
        // The adapter is built once with this fragment as its EditClickListener; after that a
        // notify is enough, because the adapter holds the same list.
        if (answerAdapter == null) {
            answerAdapter = AnswerAdapter(
                parentActivity, courseId, questionId, answers,
                this
            )
            requireView().findViewById<EmptyRecyclerView>(R.id.answer_List).adapter = answerAdapter
        } else answerAdapter!!.notifyDataSetChanged()
    }

    /**
     * Called from the adapter with the chosen answer. Its id and current text go to the editor,
     * and the shared 1010 code reloads the list on return.
     */
    override fun editListener(model: AnswersModel) {
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", QuestionAnswerEditFragment.TAG)
        intent.putExtra("subTag", "EDIT_ANSWER")
        intent.putExtra("answerID", model.id)
        intent.putExtra("questionId", questionId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("msgComment", model.msgComment)
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 1010)
    }

    private val parentActivity: QuestionReviewActivity
        get() = (activity as QuestionReviewActivity?)!!

    fun clearAskQ() {
        // Needs an attached host, since parentActivity throws otherwise.
        Utility.hideKeyboard(parentActivity)
        setListData()
    }

    fun handleEditQuestion() {
        val intent = Intent(context, QuestionReviewActivity::class.java)
        intent.putExtra("tag", QuestionAnswerEditFragment.TAG)
        intent.putExtra("subTag", "EDIT_QUESTION")
        intent.putExtra("questionId", questionId)
        intent.putExtra("courseId", courseId)
        intent.putExtra("msgComment", Cache.questionMaster[questionId]!!.msgComment)
        parentActivity.isActivityPerformed = true
        // Code 1210 keeps question edits apart from answer changes, so the return refreshes only
        // the question text.
        startActivityForResult(intent, 1210)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads run for any result code, including cancel, because they only re-read the cache;
        // other request codes do nothing here but still reach super.
        when (requestCode) {
            1010 -> setListData()
            1210 -> updateQuestionData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_details_layout, container, false)
    }

    companion object {
        const val TAG = "QuestionDetailsFragment"
    }
    fun updateQuestionData(){
        // Reads the edited text back from the cache, not from the result Intent.
        requireView().findViewById<TextView>(R.id.questionTxt).text = Cache.questionMaster[questionId]!!.msgComment
    }
}
