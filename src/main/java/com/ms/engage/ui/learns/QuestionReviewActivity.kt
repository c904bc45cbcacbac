package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.feed.ApprovalMsgFragment
import com.ms.engage.ui.learns.fragments.CompletedCourseFragment
import com.ms.engage.ui.learns.fragments.OngoingCourseFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerEditFragment
import com.ms.engage.ui.learns.fragments.QuestionAnswerFragment
import com.ms.engage.ui.learns.fragments.QuestionDetailsFragment
import com.ms.engage.ui.learns.fragments.ReviewsFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import java.util.Locale
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Hosts one fragment chosen by the "tag" extra. Request results arrive in cacheModified, are
 * relayed through mHandler, and are handled in handleUI, which refreshes or closes the screen.
 */
class QuestionReviewActivity : EngageBaseActivity() {
    private var courseId: String? = null
    private var questionId: String? = null
    private var answerId: String? = null
    private var fragmentTag: String? = null
    lateinit var headerBar: MAToolBar
    private var reviewDeletedFlag = false
    lateinit var instance: WeakReference<QuestionReviewActivity>
    lateinit var moreOptionsPopup: PopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_question_review)
        val intent = intent
        courseId = intent.getStringExtra("courseId")
        questionId = intent.getStringExtra("questionId")
        answerId = intent.getStringExtra("answerID")
        val msgComment = intent.getStringExtra("msgComment")
        fragmentTag = intent.getStringExtra("tag")
        // instance must be set before this point, since the toolbar and every branch below take
        // the activity from it.
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
        headerBar.removeAllActionViews()
        val extras = Bundle()
        extras.putString("courseId", courseId)
        // Each fragment is added under fragmentTag, and the fragment getter finds it again by that
        // tag. An unknown or missing tag falls through to the questions-and-answers list.
        when (fragmentTag) {
            "ReviewsFragment" -> {
                val reviews = ReviewsFragment()
                reviews.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, reviews, fragmentTag).commit()

                setActivityTitle(getString(R.string.str_reviews))
            }
            "OngoingCourseFragment" -> {
                val ongoingCourseFragment = OngoingCourseFragment()
                ongoingCourseFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ongoingCourseFragment, fragmentTag).commit()
                setActivityTitle(
                    String.format(
                        getString(R.string.ongoing_course_count),
                        ""
                    )
                )
            }
            "CompletedCourseFragment" -> {
                val completedCourseFragment = CompletedCourseFragment()
                completedCourseFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, completedCourseFragment, fragmentTag).commit()
                setActivityTitle(
                    (getString(R.string.completed))
                )
            }
            "QuestionAnswerEditFragment" -> {
                val questionAnswerEditFragment = QuestionAnswerEditFragment()
                questionAnswerEditFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, questionAnswerEditFragment, fragmentTag).commit()
                val subTag = intent.getStringExtra("subTag")
                extras.putString("questionId", questionId)
                extras.putString("answerID", answerId)
                extras.putString("subTag", subTag)
                extras.putString("msgComment", msgComment)
                // "EDIT_QUESTION" and "EDIT_ANSWER" get their edit titles. Anything else,
                // including null, is titled as submitting an answer.
                val headerText = getString(if (subTag == "EDIT_QUESTION") R.string.str_edit_question else if (subTag == "EDIT_ANSWER") R.string.edit_answer else R.string.str_submit_answer)
                headerBar.setLastActionTextBtn(
                    R.string.save_txt,
                    getString(R.string.save_txt),
                    questionAnswerEditFragment
                )
                // The button is found by the R.string.save_txt tag set just above, so this must
                // follow setLastActionTextBtn. Only question edits keep the save label.
                if (subTag != "EDIT_QUESTION") headerBar.getActionBtnTextByTag(R.string.save_txt).setText(
                    getString(
                        R.string.done
                    )
                )
                headerBar.setActivityName(headerText, instance.get() as AppCompatActivity, true, true)
            }
            "QuestionDetailsFragment" -> {
                extras.putString("questionId", questionId)
                extras.putString("msgComment", msgComment)
                val questionDetailsFragment = QuestionDetailsFragment()
                questionDetailsFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, questionDetailsFragment, fragmentTag).commit()
                setActivityTitle("")
                val ques = Cache.questionMaster[questionId]
                // The question must already be in Cache.questionMaster, or the !! throws. Only its
                // author or an admin gets the more-options button.
                if (ques!!.quesAuthorID == Engage.felixId || Engage.isAdmin) {
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.more_action,
                        R.string.far_fa_ellipsis_v,
                        instance.get()
                    )
                }
            }
            "ApprovalMsgFragment" -> {
                // isApproval defaults to false, so a missing extra opens the decline variant for
                // both the title and the button label.
                val isApproval = intent.getBooleanExtra("isApproval", false)
                extras.putBoolean("isApproval", isApproval)
                extras.putBoolean("isDM", intent.getBooleanExtra("isDM", false))
                extras.putString("feedId", intent.getStringExtra("feedId"))
                val approvalMsgFragment = ApprovalMsgFragment()
                approvalMsgFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, approvalMsgFragment, fragmentTag).commit()
                headerBar.setActivityName(
                    if (isApproval) getString(R.string.str_approval_request) else getString(R.string.str_decline_request),
                    instance.get() as AppCompatActivity, true, true
                )
                headerBar.setLastActionTextBtn(
                    R.string.save_txt,
                    if (isApproval) getString(R.string.approve) else getString(R.string.str_decline),
                    approvalMsgFragment
                )
            }
            else -> {
                val questionAnswersFragment = QuestionAnswerFragment()
                questionAnswersFragment.setArguments(extras)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, questionAnswersFragment, fragmentTag).commit()
                setActivityTitle(getString(R.string.str_questions_answers))
            }
        }
    }

    private fun setActivityTitle(title: String) {
        headerBar.setActivityName(title, instance.get() as AppCompatActivity, true)
    }

    /**
     * Looks up the hosted fragment by the tag it was added with. The non-null cast throws if no
     * fragment is registered under fragmentTag.
     */
    private val fragment: Fragment
        get() = supportFragmentManager.findFragmentByTag(fragmentTag) as Fragment

    override fun onClick(v: View) {
        // The more_action tag marks the ellipsis button added for authors and admins. Every other
        // click goes to the base class.
        if (v.id == R.id.image_action_btn && Utility.getViewTag(v) == R.drawable.more_action) {
            // Only the question's author may edit it; delete is always offered
            val help_string_res_id = if (Cache.questionMaster[questionId]!!
                    .quesAuthorID == Engage.felixId
            ) intArrayOf(R.string.str_edit, R.string.str_delete) else intArrayOf(R.string.str_delete)
            val popup = UiUtility.showMoreOptionsAsPopup(
                help_string_res_id, instance.get(),
                MoreOptionsClickListener(), getString(R.string.str_mark_everything_as_read)
            )
            // Kept so the item listener can dismiss the popup after a choice.
            moreOptionsPopup = popup
            // Anchored top-right, shifted in by arrow_padding and down by half the header height
            // plus arrow_padding.
            popup.showAtLocation(
                findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.RIGHT,
                resources.getDimension(R.dimen.arrow_padding).toInt(),
                (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(
                    R.dimen.arrow_padding
                ).toInt()
            )
        } else super.onClick(v)
    }

    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {
            if (parent.id == R.id.more_option_list) {
                // Each row's tag holds the string resource id of its label, which is how the
                // choice is told apart.
                val viewTag = view.tag as Int
                if (viewTag == R.string.str_edit) {
                    handleEditQuestion()
                } else if (viewTag == R.string.str_delete) handleDeleteQuestion()
                moreOptionsPopup.dismiss()
            }
        }
    }

    private fun handleDeleteQuestion() {
        var deletePrompt = getString(R.string.delete_alert_are_you_sure_you)
        // Builds the prompt as the confirmation text, a space, the lowercased "question" noun in
        // the default locale, and "?".
        deletePrompt += " " + getString(R.string.str_question).lowercase(Locale.getDefault()) + "?"
        val dialog: AppCompatDialog = UiUtility.getDialogBox(
            instance.get(),
            instance.get(), getString(R.string.str_delete), deletePrompt
        )
        dialog.setTitle(R.string.str_delete)
        // The dialog layout must contain signout_yes_btn_id and signout_no_btn_id, or the !!
        // throws.
        val dialogYesBtn = dialog.findViewById<View>(R.id.signout_yes_btn_id)!!
        dialogYesBtn.setOnClickListener { onReviewDialogClick(dialog, this, it) }
        val dialogNoBtn = dialog.findViewById<View>(R.id.signout_no_btn_id)!!
        dialogNoBtn.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Unsaved edits ask for confirmation first, and the reviews screen returns whether a review
     * was removed. isActivityPerformed is set before every finish here.
     */
    private fun handleBack() {
        if (fragmentTag == "QuestionAnswerEditFragment") {
            val frag = fragment
            if (frag is QuestionAnswerEditFragment && frag.isDirty) {
                val builder = AlertDialog.Builder(instance.get()!!, R.style.AppCompatAlertDialogStyle)
                builder.setTitle("")
                builder.setMessage(R.string.str_cancel_edit_text)
                builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                    isActivityPerformed = true
                    finish()
                }
                builder.setNegativeButton(
                    getString(android.R.string.no)
                ) { dialog, _ -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)
                UiUtility.showThemeAlertDialog(dialog, instance.get(), null)
                // Returning leaves the activity open until the user confirms.
                return
            }
        } else if (fragmentTag == "ReviewsFragment") {
            val intent = Intent()
            // reviewDeletedFlag is set by handleUI after a review is deleted or flagged.
            intent.putExtra("isReviewDeletedFlag", reviewDeletedFlag)
            setResult(RESULT_OK, intent)
        }
        isActivityPerformed = true
        finish()
    }

    private fun handleEditQuestion() {
        val frag = fragment
        if (frag is QuestionDetailsFragment) {
            frag.handleEditQuestion()
        }
    }

    @SuppressLint("NewApi")
    override fun cacheModified(transaction: MTransaction?): MResponse {
        // Runs the base handler first and acts only on results it left unhandled. Every branch
        // reports to handleUI as message what 1, with the request type in arg1 and 3 for success
        // or 4 for error in arg2. handleUI keys on those same values, so both sides must change
        // together.
        Log.d(TAG, "cacheModified() : BEGIN")
        val rt = super.cacheModified(transaction)
        if (!rt.isHandled) {
            if (rt.isError) {
                when (transaction?.requestType) {
                    601, 603 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            transaction!!.requestType,
                            4, rt.errorString
                        )
                    )

                    // These three dismiss the "Question" progress dialog before reporting,
                    // matching their success paths, which dismiss it too. Below, the delete, flag
                    // and accept errors dismiss their own keyed dialog the same way.
                    605, 633, 643 -> {
                        ProgressDialogHandler.dismiss(
                            instance.get(),
                            "Question"
                        )
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                transaction!!.requestType,
                                4, rt.errorString
                            )
                        )
                    }

                    607, 608,
                    625, 626, 627, 628, 629, 630,
                    634, 635, 636, 637, 638, 639, 640,
                    644, 678 -> {
                        when (transaction!!.requestType) {
                            625 -> ProgressDialogHandler.dismiss(instance.get(), "Delete Review")
                            644 -> ProgressDialogHandler.dismiss(instance.get(), "Delete Question")
                            634 -> ProgressDialogHandler.dismiss(instance.get(), "Delete Answer")
                            640 -> ProgressDialogHandler.dismiss(instance.get(), "Flag Answer")
                            630 -> ProgressDialogHandler.dismiss(instance.get(), "Flag Review")
                            639 -> ProgressDialogHandler.dismiss(instance.get(), "Accept Answer")
                        }
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                transaction!!.requestType,
                                4, rt.errorString
                            )
                        )
                    }

                    else -> super.cacheModified(transaction)
                }
            } else {
                when (transaction?.requestType) {
                    // List refreshes: the fragment reads the cache, only the extra info is passed on
                    601, 603, 607, 608, 626, 627, 628, 629, 635, 636, 637, 638 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            transaction!!.requestType, 3,
                            transaction.extraInfo
                        )
                    )

                    625 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Review")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            // The review id sits at requestParam[0] for this request type, whereas
                            // the flag requests read their id from requestParam[2]. Each branch
                            // depends on its own request's parameter layout.
                            val reviewID = transaction.requestParam[0]
                            val avgRatingMap =
                                transaction.mResponse.response["data"] as HashMap<*, *>?
                            if (avgRatingMap != null) courseModel!!.averageRating =
                                avgRatingMap["average_rating"] as Double
                            // The break right after remove ends the loop before its iterator
                            // advances again, which is what lets the list be changed while it is
                            // walked. The same pattern recurs in the branches below.
                            for (reviewModel in courseModel!!.reviews) {
                                if (reviewModel.id == reviewID) {
                                    courseModel!!.reviews.remove(reviewModel)
                                    // The removed review is treated as the user's own: personal
                                    // rating, anonymity and rated flag are reset, and both counts
                                    // follow the list size.
                                    courseModel!!.myRating = 0f
                                    courseModel!!.myAnonymousRating = false
                                    courseModel!!.isRated = false
                                    courseModel!!.totalUserRatings = courseModel!!.reviews.size
                                    courseModel!!.reviewsCount = courseModel!!.reviews.size
                                    break
                                }
                            }
                            for (reviewModel in Cache.tempReviewsList) {
                                if (reviewModel.id == reviewID) {
                                    Cache.tempReviewsList.remove(reviewModel)
                                    break
                                }
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    644 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Question")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            // Questions are walked only when the course reports any.
                            // totalQuestions is then recomputed from the list.
                            if (courseModel!!.totalQuestions > 0) {
                                for (questionModel in courseModel!!.questions) {
                                    if (questionModel.id == questionId) {
                                        courseModel!!.questions.remove(questionModel)
                                        break
                                    }
                                }
                                courseModel.totalQuestions = courseModel.questions.size
                            }
                            val questionModel = Cache.questionMaster[questionId]
                            // The two-argument remove drops the entry only while it still maps to
                            // this same model. The !! requires the question to be cached.
                            Cache.questionMaster.remove(
                                questionModel!!.id,
                                questionModel
                            )
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    634 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Delete Answer")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            val dataMap =
                                transaction.mResponse.response["data"] as HashMap<*, *>?
                            if (dataMap != null) courseModel!!.totalAnsweredQuestions =
                                dataMap["total_answered_questions"] as Int
                            val answerID = transaction.requestParam[0]
                            // Every course question is scanned because the break leaves only the
                            // inner loop. The answer is dropped from whichever question holds it.
                            for (questionModel in courseModel!!.questions) {
                                if (!questionModel.answers.isEmpty()) {
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerID) {
                                            questionModel.answers.remove(answersModel)
                                            questionModel.ansCount = questionModel.answers.size
                                            break
                                        }
                                    }
                                }
                            }
                            // The cached question's answer list is updated as well. If it is the
                            // very list changed above, the loop simply finds nothing to remove.
                            val questionModel = Cache.questionMaster[questionId]
                            val answerModels =
                                if (questionModel != null) questionModel.answers else null
                            if (answerModels != null && answerModels.size > 0) {
                                for (answersModel in answerModels) {
                                    if (answersModel.id == answerID) {
                                        answerModels.remove(answersModel)
                                        val cachedQuestion =
                                            Cache.questionMaster[questionId]
                                        if (cachedQuestion != null) cachedQuestion.ansCount =
                                            answerModels.size

                                        break
                                    }
                                }
                            }
                            for (questionModel in Cache.tempCourseQuestionList) {
                                if (questionModel.id == questionId) questionModel.ansCount =
                                    questionModel.answers.size
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    643 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        // Without a "success" key nothing is sent, so handleUI neither shows a
                        // toast nor closes the screen.
                        if (transaction!!.mResponse.response != null && transaction.mResponse.response["success"] != null) {
                            val loginMsg = transaction.mResponse.response["message"]
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    transaction.requestType, 3,
                                    loginMsg
                                )
                            )
                        }
                    }
                    633 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        if (transaction!!.mResponse.response != null && transaction.mResponse.response["success"] != null) {
                            val loginMsg = transaction.mResponse.response["message"]
                            val success: Boolean =
                                transaction.mResponse.response["success"] as Boolean
                            // A false success is sent as an error, which leaves the activity open
                            // in handleUI.
                            if ((success)) {
                                val totalAnsQuestionsCount: String =
                                    (transaction.mResponse.response["total_answered_questions"] as String)
                                setResult(RESULT_OK, Intent().putExtra(
                                    "total_answered_questions",
                                    totalAnsQuestionsCount
                                ))
                                // A missing cached question is caught here, so the success message
                                // is still sent.
                                try {
                                    val questionModel = Cache.questionMaster[questionId]!!
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerId) {
                                            // For this request, requestParam[0] holds the comment
                                            // text.
                                            val msgComment =
                                                transaction.requestParam[0]
                                            answersModel.msgComment = msgComment
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        1,
                                        transaction.requestType, 3, loginMsg
                                    )
                                )
                            } else {
                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        1,
                                        transaction.requestType, 4, loginMsg
                                    )
                                )
                            }
                        }
                    }
                    640 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Flag Answer")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            // The flagged answer's id is at requestParam[2]. It is removed from
                            // the course question, the cached question and the temporary list, and
                            // each keeps ansCount equal to its list size.
                            val answerID = transaction.requestParam[2]
                            for (questionModel in courseModel!!.questions) {
                                if (questionModel.id == questionId) {
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerID) {
                                            questionModel.answers.remove(answersModel)
                                            questionModel.ansCount = questionModel.answers.size
                                            break
                                        }
                                    }
                                }
                            }
                            val questionModel = Cache.questionMaster[questionId]
                            if (questionModel != null) {
                                for (answersModel in questionModel.answers) {
                                    if (answersModel.id == answerID) {
                                        questionModel.answers.remove(answersModel)
                                        questionModel.ansCount = questionModel.answers.size
                                        break
                                    }
                                }
                            }
                            for (questionModel in Cache.tempCourseQuestionList) {
                                if (questionModel!!.id == questionId) {
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerID) {
                                            questionModel.answers.remove(answersModel)
                                            questionModel.ansCount = questionModel.answers.size
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // This message is sent even when the response is null, so the details view
                        // refreshes either way.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                    }
                    630 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Flag Review")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            // The flagged review's id is at requestParam[2]. Unlike a deletion,
                            // the user's own rating fields are left untouched.
                            val id = transaction.requestParam[2]
                            for (reviewModel in courseModel!!.reviews) {
                                if (reviewModel.id == id) {
                                    courseModel!!.reviews.remove(reviewModel)
                                    courseModel!!.totalUserRatings = courseModel!!.reviews.size
                                    courseModel!!.reviewsCount = courseModel!!.reviews.size
                                    break
                                }
                            }
                            for (reviewModel in Cache.tempReviewsList) {
                                if (reviewModel.id == id) {
                                    Cache.tempReviewsList.remove(reviewModel)
                                    break
                                }
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                        }
                    }
                    639 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Accept Answer")
                        if (transaction!!.mResponse.response != null) {
                            val courseModel =
                                Cache.learnMasterMap[courseId]
                            val answerID = transaction.requestParam[0]
                            for (questionModel in courseModel!!.questions) {
                                if (questionModel.id == questionId) {
                                    // Exactly one answer ends up accepted: the match is flagged
                                    // and every other answer is cleared. If the id is not found,
                                    // all flags are cleared and the order is left as is.
                                    var acceptedAnswer: AnswersModel? = null
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerID) {
                                            answersModel.isAcceptedAns = true
                                            acceptedAnswer = answersModel
                                        } else answersModel.isAcceptedAns = false
                                    }
                                    // The accepted answer is moved to the top
                                    if (acceptedAnswer != null) {
                                        questionModel.answers.remove(acceptedAnswer)
                                        questionModel.answers.add(0, acceptedAnswer)
                                    }
                                    break
                                }
                            }
                            val questionModel = Cache.questionMaster[questionId]
                            if (questionModel != null) {
                                var acceptedAnswer: AnswersModel? = null
                                for (answersModel in questionModel.answers) {
                                    if (answersModel.id == answerID) {
                                        answersModel.isAcceptedAns = true
                                        acceptedAnswer = answersModel
                                    } else answersModel.isAcceptedAns = false
                                }
                                if (acceptedAnswer != null) {
                                    // The accepted answer moves to index 0 here too, as in the
                                    // course list.
                                    Cache.questionMaster[questionId]!!.answers.remove(
                                        acceptedAnswer
                                    )
                                    Cache.questionMaster[questionId]!!.answers.add(
                                        0,
                                        acceptedAnswer
                                    )
                                }
                            }
                            for (questionModel in Cache.tempCourseQuestionList) {
                                if (questionModel!!.id == questionId) {
                                    var acceptedAnswer: AnswersModel? = null
                                    for (answersModel in questionModel.answers) {
                                        if (answersModel.id == answerID) {
                                            answersModel.isAcceptedAns = true
                                            acceptedAnswer = answersModel
                                        } else answersModel.isAcceptedAns = false
                                    }
                                    if (acceptedAnswer != null) {
                                        questionModel.answers.remove(acceptedAnswer)
                                        questionModel.answers.add(0, acceptedAnswer)
                                    }
                                    break
                                }
                            }
                        }
                        // As with the flag result, the refresh message goes out even when the
                        // response is null.
                        mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3))
                    }
                    678 -> {
                        // Only a response with "data" yields a message. Its "message" field
                        // becomes the dialog text in handleUI.
                        if (transaction!!.mResponse.response != null && transaction.mResponse.response["data"] != null) {
                            val courseDetailsMap =
                                transaction.mResponse.response["data"] as HashMap<*, *>
                            val sResponse = courseDetailsMap["message"]
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    transaction.requestType, 3,
                                    sResponse
                                )
                            )
                        }
                    }
                    // On success the answer is inserted into the cached question and the counts
                    // are synced to the course and temporary lists. A response without "answer" is
                    // reported as an error with whatever message came back.
                    605 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "Question")
                        if (transaction!!.mResponse.response != null && transaction.mResponse.response["answer"] != null) {
                            val answersModel =
                                transaction.mResponse.response["answer"] as AnswersModel
                            // A new answer goes below an accepted answer, otherwise to the top
                            val index =
                                if (Cache.questionMaster[questionId]!!.answers
                                        .isEmpty()
                                ) 0 else {
                                    // With answers [accepted A, B] the index is 1, giving [A, new,
                                    // B]. With [A, B] and none accepted it is 0, giving [new, A,
                                    // B]. With no answers it is 0.
                                    if (Cache.questionMaster[questionId]!!
                                            .answers[0].isAcceptedAns
                                    ) 1 else 0
                                }
                            Cache.questionMaster[questionId]?.answers?.add(
                                index,
                                answersModel
                            )
                            val questionModel = Cache.questionMaster[questionId]
                            if (questionModel != null) questionModel.ansCount =
                                questionModel.answers.size
                            // count starts from the cached question's list size and is replaced by
                            // the course question's count when that question is found.
                            var count =
                                Cache.questionMaster[questionId]!!.answers.size
                            for (cQuestionModel in Cache.learnMasterMap[courseId]!!.questions) {
                                if (cQuestionModel.id == questionId) {
                                    // The contains check keeps the answer from being added twice
                                    // when this list already holds it. Here it always goes to
                                    // index 0, and count is then taken from this list rather than
                                    // from the cached question.
                                    if (!cQuestionModel.answers.contains(answersModel)) cQuestionModel.answers.add(
                                        0,
                                        answersModel
                                    )
                                    cQuestionModel.ansCount = cQuestionModel.answers.size
                                    count = cQuestionModel.ansCount
                                }
                            }

                            for (cQuestionModel in Cache.tempCourseQuestionList) {
                                if (cQuestionModel.id == questionId) cQuestionModel.ansCount =
                                    count
                            }
                            val loginMsg =
                                transaction.mResponse.response["message"]
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    transaction.requestType, 3,
                                    loginMsg
                                )
                            )
                        } else {
                            // The message may be null, in which case handleUI shows no toast.
                            val loginMsg =
                                transaction.mResponse.response?.get("message")
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    transaction.requestType, 4,
                                    loginMsg
                                )
                            )
                        }
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return rt
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs the back handling, and the base class still sees the item afterwards.
        if (item.itemId == android.R.id.home) handleBack()
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The key is consumed, and handleBack decides whether to finish.
                handleBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Messages with what 1 carry the request type in arg1 and 3 or 4 in arg2. Anything else goes
     * to the base class.
     */
    override fun handleUI(message: Message?) {
        if (message != null) {
            when (message.what) {
                1 -> when (message.arg1) {
                    601 -> {
                        // This return exits handleUI, not only the run block.
                        run {
                            if (message.arg2 == 4) {
                                val msgComment = message.obj
                                if (msgComment != null) {
                                    MAToast.makeText(this, msgComment.toString(), Toast.LENGTH_SHORT)
                                }
                            }
                            val fragment = fragment
                            if (fragment is ReviewsFragment) {
                                if (message.arg2 == 3) {
                                    val mOb = message.obj
                                    // gotZero is set only when the forwarded extraInfo is a
                                    // Boolean.
                                    if (mOb is Boolean) fragment.isGotZero = mOb
                                }
                                fragment.setListData(true)
                            }
                            return
                        }
                    }
                    678 -> {
                        ProgressDialogHandler.dismiss(instance.get(), "0")
                        // A success message is shown in a dialog that cannot be cancelled, and OK
                        // finishes the activity. Anything else becomes a toast.
                        if (message.arg2 == 3 && message.obj != null) {
                            val builder = AlertDialog.Builder(
                                BaseActivity.baseIntsance.get()!!,
                                R.style.customMaterialDialogNoTiitle
                            )
                            builder.setMessage(message.obj.toString())
                            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                                isActivityPerformed = true
                                finish()
                            }
                            builder.setCancelable(false)
                            val dialog = builder.create()
                            UiUtility.showThemeAlertDialog(dialog, instance.get(), null)
                            return
                        }
                        if (message.obj != null) {
                            MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        return
                    }
                    603 -> {
                        if (message.arg2 == 4) {
                            val msgComment = message.obj
                            if (msgComment != null) MAToast.makeText(
                                this,
                                msgComment.toString(),
                                Toast.LENGTH_SHORT
                            )
                        }
                        val fragment = fragment
                        if (fragment is QuestionAnswerFragment) {
                            if (message.arg2 == 3) {
                                val mOb = message.obj
                                if (mOb is Boolean) fragment.isGotZero = mOb
                            }
                            fragment.setListData(true)
                        }
                        return
                    }
                    605 -> {
                        if (message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        // An error keeps the activity open, and success finishes it.
                        if (message.arg2 == 4) return
                        isActivityPerformed = true
                        finish()
                    }
                    633 -> {
                        if (message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        if (message.arg2 == 4) return
                        isActivityPerformed = true
                        finish()
                    }
                    607 -> {
                        if (message.arg2 == 4) {
                            val msgComment = message.obj
                            if (msgComment != null) MAToast.makeText(
                                this,
                                msgComment.toString(),
                                Toast.LENGTH_SHORT
                            )
                        }
                        val fragment = fragment
                        if (fragment is OngoingCourseFragment) {
                            if (message.arg2 == 3) {
                                val mOb = message.obj
                                if (mOb is Boolean) fragment.isGotZero = mOb
                            }
                            fragment.setListData(true)
                        }
                        return
                    }
                    608 -> {
                        if (message.arg2 == 4) {
                            val msgComment = message.obj
                            if (msgComment != null) MAToast.makeText(
                                this,
                                msgComment.toString(),
                                Toast.LENGTH_SHORT
                            )
                        }
                        val fragment = fragment
                        if (fragment is CompletedCourseFragment) {
                            if (message.arg2 == 3) {
                                val mOb = message.obj
                                if (mOb is Boolean) fragment.isGotZero = mOb
                            }
                            fragment.setListData(true)
                        }
                        return
                    }
                    626, 627, 628, 629 -> {
                        if (message.arg2 == 3 || message.obj == null) return
                        val fragment = fragment
                        if (fragment !is ReviewsFragment) return
                        fragment.setListData(true)
                    }

                    635, 636, 637, 638 -> {
                        if (message.arg2 == 3 || message.obj == null) return
                        val fragment = fragment
                        if (fragment is QuestionAnswerFragment) fragment.setListData(true) else return
                    }

                    643 -> {
                        if (message.obj != null) {
                            MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                        if (message.arg2 == 4) return
                        isActivityPerformed = true
                        finish()
                    }
                    634 -> {
                        if (message.arg2 == 3) {
                            val fragment = fragment
                            if (fragment !is QuestionDetailsFragment) return
                            fragment.setListData()
                        } else return
                    }
                    625 -> {
                        if (message.arg2 == 3) {
                            val fragment = fragment
                            if (fragment !is ReviewsFragment) return
                            // Recorded so that handleBack reports the removal to the caller.
                            reviewDeletedFlag = true
                            fragment.setListData(true)
                        }
                        return
                    }
                    644 -> {
                        // A deleted question leaves nothing to show, so the activity closes.
                        if (message.arg2 == 3) {
                            isActivityPerformed = true
                            finish()
                        }
                        return
                    }
                    639, 640 -> {
                        if (message.arg2 == 3) {
                            val fragment = fragment
                            if (fragment is QuestionDetailsFragment) fragment.setListData()
                        }
                        return
                    }
                    630 -> {
                        if (message.arg2 == 3) {
                            val fragment = fragment
                            if (fragment !is ReviewsFragment) return
                            reviewDeletedFlag = true
                            fragment.setListData(true)
                        }
                        return
                    }
                    else -> super.handleUI(message)
                }
                else -> super.handleUI(message)
            }
        }
    }

    /**
     * Links opened from text in this app carry its package name in Browser.EXTRA_APPLICATION_ID.
     * Those ACTION_VIEW intents are offered to LinkifyWithMangoApps first and are started normally
     * only when it declines. A null intent throws on the !!.
     */
    override fun startActivity(intent: Intent?) {
        val handled = if (TextUtils.equals(
                intent!!.action,
                Intent.ACTION_VIEW
            )
        ) TextUtils.equals(
            applicationContext.packageName,
            intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
        ) && LinkifyWithMangoApps(
            instance.get(),
            intent
        ).handleLinkifyText() else false
        if (handled) isActivityPerformed = true
        // Nothing is started once the weak reference no longer holds this activity.
        if (!handled && instance.get() != null) {
            super.startActivity(intent)
        }
    }

    companion object {
        @JvmStatic
        fun onReviewDialogClick(dialog: AppCompatDialog, activity: QuestionReviewActivity, view: View) = with(activity) {
            dialog.dismiss()
            // The "Delete Question" key must match the one the delete-question result dismisses in
            // cacheModified, or the progress dialog stays up.
            ProgressDialogHandler.show(
                this,
                getString(R.string.processing_str),
                true, false, "Delete Question"
            )
            // The request is issued through BaseActivity.baseIntsance rather than through this
            // activity.
            RequestUtility.deleteCourseQuestion(
                BaseActivity.baseIntsance.get(),
                courseId, questionId
            )
        }

        const val TAG = "QuestionReviewActivity"
    }
}
