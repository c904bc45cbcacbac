/*
 * Provides a single-field editor that adds an answer to a course question, edits a question's
 * text, or edits an existing answer, and requires QuestionReviewActivity as its host. onCreate
 * picks the mode from the "subTag" argument. onViewCreated reads the ids and prefilled text from
 * the arguments and adds a watcher that keeps the header's save button enabled only while the
 * field has text. onClick sends the trimmed text through the matching RequestUtility call. The
 * mode flags are set in onCreate before onViewCreated runs, because the prefill step depends on
 * them.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MentionMultiAutoCompleteTextView

class QuestionAnswerEditFragment : Fragment(),
    View.OnClickListener {
    private var questionId: String? = null
    private var courseId: String? = null
    private var answerId: String? = null
    private var editQuestionMode = false
    private var addAnswerMode = false
    /**
     * Public flag that is set to true on every text change; nothing in this class clears it.
     */
    var isDirty = false

    /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    override fun onClick(v: View?) {
        // Only the header action button tagged with the save string does any work, and any other
        // click or tag is ignored; a null view throws here.
        when (v!!.id) {
            R.id.action_btn -> if (v.tag == R.string.save_txt) {
                // The progress dialog is shown before the request is dispatched and is not
                // dismissed in this class.
                ProgressDialogHandler.show(
                    parentActivity,
                    getString(R.string.processing_str),
                    true,
                    false,
                    "Question"
                )
                // Exactly one branch runs. addAnswerMode and editQuestionMode are never both true,
                // and when both are false (EDIT_ANSWER) the answer-edit call is used, which is the
                // only call that needs answerId.
                if (addAnswerMode) {
                    RequestUtility.answerCourseQuestion(
                        parentActivity, requireView().findViewById<MentionMultiAutoCompleteTextView>(
                            R.id.editView
                        ).text.toString()
                            .trim(), questionId, courseId
                    )
                } else if (editQuestionMode) {
                    RequestUtility.editCourseQuestion(
                        parentActivity, courseId, questionId, requireView().findViewById<MentionMultiAutoCompleteTextView>(
                            R.id.editView
                        ).text.toString()
                            .trim())
                } else {
                    RequestUtility.editCourseAnswer(
                        parentActivity, courseId, questionId, answerId,
                        requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).text.toString()
                            .trim()
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unknown subTag, including null arguments, falls through to add-answer mode;
        // "EDIT_ANSWER" leaves both flags false, and onClick treats that as answer editing.
        val mode = arguments?.getString("subTag", "")
        when (mode) {
            "EDIT_QUESTION" -> editQuestionMode = true
            "EDIT_ANSWER" -> {}
            else -> addAnswerMode = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.question_anwser_edit_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives an empty string, but if the fragment has no arguments at all these
        // values are null.
        val message = arguments?.getString("msgComment", "")
        questionId = arguments?.getString("questionId", "")
        courseId = arguments?.getString("courseId", "")
        answerId = arguments?.getString("answerID", "")

        //Edit view
        requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).addTextChangedListener(
            object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val saveTxt: TextView? = parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt)
                    // Enables save only while the field holds at least one character, and throws
                    // if the header has no button tagged with the save string.
                    saveTxt!!.isEnabled = s!!.length > 0
                    isDirty = true
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        // Both edit modes prefill the current text and place the cursor after its last character,
        // while add mode starts empty.
        if (!addAnswerMode){
            requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).setText(message)
            requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).setSelection(message!!.length)
        }
        // Sets the starting state of the save button, which covers add mode, where no text change
        // has fired: an empty field starts disabled and a prefilled edit starts enabled.
        val saveTxt: TextView? = parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt)
        saveTxt!!.isEnabled = requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).text.length > 0
    }
    /**
     * Throws when the fragment is detached or is hosted by a different activity type.
     */
    val parentActivity: QuestionReviewActivity
        get() = (activity as QuestionReviewActivity?)!!

    companion object {
        const val TAG = "QuestionAnswerEditFragment"
    }
}
