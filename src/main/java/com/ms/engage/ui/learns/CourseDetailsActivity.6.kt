package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ViewClickRouter
import com.ms.engage.ui.docs.ActionClickListener
import com.ms.engage.ui.feed.setting.DialogClickHandler
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Locale
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener,
    OnCurricullumCourseListener, EnrollSessionClickListener {

    private var courseModel: LearnModel? = null
    lateinit var headerBar: MAToolBar
    private var courseId: String? = null

    private var fragmentTag: String? = null

    private var monthFilter: String? = null

    private fun showMessageDialog(title: String, myMsg: String, which: Int) {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(title)
        builder.setMessage(
            when (which) {
                // Types 4 and 5 carry HTML with links, so their message is linkified. Other types
                // show the text unchanged.
                4 -> {
                    Utility.linkifyHtml(myMsg, Linkify.ALL)
                }
                5 -> {
                    Utility.linkifyHtml(myMsg, Linkify.ALL)
                }
                else -> {
                    myMsg
                }
            }
        )
        var yes: String? = null
        var no: String? = null
        when (which) {
            1, 2, 3 -> {
                yes = getString(R.string.str_yes_sure)
                no = getString(R.string.no_thanks)
            }
            4, 5
            -> {
                yes = getString(R.string.ok)
            }
        }
        // Only types 1–3 get a yes and no pair, and 4 and 5 get a lone OK. Any other type leaves
        // both labels null. Positive clicks go to DialogClickHandler with the dialog type, so the
        // handler must know every type passed here.
        builder.setPositiveButton(yes, DialogClickHandler(which, this, 1))
        builder.setNegativeButton(no, CourseDetailsDismissListener)
        val alertDialog = builder.create()
        UiUtility.showThemeAlertDialog(alertDialog, instance.get() as Context, title)
        // The title view has no public R id, so it is looked up by name in the "android" package.
        // Both lookups run after UiUtility.showThemeAlertDialog, and ?. leaves the default sizes
        // if a view is absent.
        val titletext = alertDialog.findViewById<TextView>(
            resources.getIdentifier(
                "alertTitle",
                "id",
                "android"
            )
        )
        titletext?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val bodytext = alertDialog.findViewById<TextView>(android.R.id.message)
        bodytext?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Without LinkMovementMethod, the spans from linkifyHtml would draw as links but ignore
        // taps.
        bodytext?.movementMethod = LinkMovementMethod.getInstance()
        bodytext?.setLinksClickable(true)
    }

    private fun updateGovernanceIcon() {
        // The icon is shown only when a course is loaded and governance or archive display is
        // enabled for it. Otherwise it is hidden.
        if (courseModel != null && KUtility.isGovernanceOrArchivedEnabled(
                instance.get()!!,
                courseModel?.governanceModel,
                courseModel!!.govEnabled,
                false
            )
        ) {
            findViewById<TextAwesome>(R.id.govIcon).apply {
                show()
                KUtility.setGovernanceIconColor(
                    instance.get()!!,
                    this,
                    courseModel!!.governanceModel!!.govStatus
                )
            }
            // A governance icon tap is routed through ViewClickRouter with action 9.
            findViewById<TextAwesome>(R.id.govIcon).setOnClickListener(
                ViewClickRouter(
                    this,
                    9
                )
            )
        } else {
            findViewById<TextAwesome>(R.id.govIcon).apply {
                hide()
            }
        }
    }


    private fun showPreRequisiteDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.course_prerequest_dialog_layout, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        // The transparent window background lets the dialog layout supply its own shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        // The dialog can't be dismissed by back or an outside tap. okBtn, through
        // ActionClickListener type 2, is the only exit.
        dialog.setCancelable(false)
        dialogView.findViewById<EmptyRecyclerView>(R.id.rvCourseList).layoutManager =
            LinearLayoutManager(this)

        dialogView.findViewById<TextView>(R.id.preHeaderName).text =
            String.format(
                getString(R.string.str_pre_requisite_title),
                ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
            )

        // The curriculum label is used only when the curriculum itself is shown, with no inner
        // course open. Requires courseModel to be non-null.
        dialogView.findViewById<TextView>(R.id.preHeaderDescription).text =
            if (courseModel!!.isCurriculum && curriculumCourseModel == null) {
                String.format(
                    getString(R.string.str_pre_requisite_subtitle),
                    ConfigurationCache.lmsCurriculumLabel.lowercase(Locale.getDefault()),
                    ConfigurationCache.lmsCourseLabelPlural.lowercase(Locale.getDefault())
                )
            } else {
                String.format(
                    getString(R.string.str_pre_requisite_subtitle),
                    ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()),
                    ConfigurationCache.lmsCourseLabelPlural.lowercase(Locale.getDefault())
                )
            }
        // When an inner curriculum course is open, its prerequisites are listed instead of the
        // outer model's.
        dialogView.findViewById<EmptyRecyclerView>(R.id.rvCourseList).adapter =
            if (curriculumCourseModel != null) CoursePreRequisiteAdapter(
                this,
                curriculumCourseModel!!.preRequisiteList
            ) else CoursePreRequisiteAdapter(
                this,
                courseModel!!.preRequisiteList
            )

        dialogView.findViewById<Button>(R.id.okBtn)
            .setOnClickListener(ActionClickListener(dialog, 2))

        dialog.show()

    }


    private var curriculumCourseModel: LearnModel? = null
    private var curriculumRefreshLite: Boolean = false

    /**
     * Method used to perform rating action for course.
     * @param courseId as String
     * @param isCourseDone as Boolean
     */

    private fun openRatingForCourse(courseId: String, isCourseDone:Boolean) {
        val ratingIntent = Intent(instance.get(), RatingActivity::class.java)
        ratingIntent.putExtra("courseId",courseId)
        ratingIntent.putExtra("ratingDone", false)
        ratingIntent.putExtra("isCourseDone", isCourseDone)
        isActivityPerformed = true
        startActivity(ratingIntent)
    }

    private fun openRatingActivity(ratingDone: Boolean, isCourseDone:Boolean, forResult: Boolean) {
        val ratingIntent = Intent(instance.get(), RatingActivity::class.java)
        ratingIntent.putExtra("courseId", courseId)
        ratingIntent.putExtra("ratingDone", ratingDone)
        ratingIntent.putExtra("isCourseDone", isCourseDone)
        // The parent curriculum id is added only when the rating is for a course opened inside a
        // curriculum.
        if (curriculumCourseModel != null) {
            ratingIntent.putExtra("mainCurriculumCourseId", curriculumCourseModel!!.id)
        }
        // isActivityPerformed is set before launching, as in the other navigation paths here.
        isActivityPerformed = true
        if (forResult) {
            // Request code 4040 identifies this rating result when it returns to the activity.
            startActivityForResult(ratingIntent, 4040)
        } else startActivity(ratingIntent)
    }

    private var iltSessionModel: ILTSessionModel? = null
    private var switchSession: Boolean = false

    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    private fun updateHeaderBar() {
        // Existing action views are removed first so that repeated calls don't stack duplicate
        // buttons.
        headerBar.removeAllActionViews()
        if (courseModel != null) {
            // Only a non-curriculum course whose delivery mode is empty or "lms_online_learning"
            // gets the ellipsis menu. Every other course gets the pin toggle.
            if (!courseModel!!.isCurriculum && (courseModel!!.deliveryMode.isEmpty() || courseModel!!.deliveryMode == "lms_online_learning")) {
                headerBar.setTextAwesomeButtonAction(
                    R.drawable.main_menu_logo,
                    R.string.far_fa_ellipsis_v,
                    (instance.get() as View.OnClickListener)
                )
            } else {
                if (courseModel!!.isPinned) {
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.pin_it,
                        R.string.far_fa_thumbtack,
                        (instance.get() as View.OnClickListener)
                    )
                    // A pinned course shows the thumbtack tilted 45° in the theme colour. Unpinned
                    // resets to 0° and the title colour, so toggling needs no separate reset.
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).rotation = 45f
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.theme_color
                        )
                    )
                } else {
                    headerBar.setTextAwesomeButtonAction(
                        R.drawable.pin_it,
                        R.string.far_fa_thumbtack,
                        (instance.get() as View.OnClickListener)
                    )
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).rotation = 0f
                    headerBar.getActionBtnTextByTag(R.drawable.pin_it).setTextColor(
                        ContextCompat.getColor(
                            instance.get()!!, R.color.header_bar_title_txt_color
                        )
                    )
                }
            }

        } else {
            // With no course model loaded, the menu button is shown as the default.
            headerBar.setTextAwesomeButtonAction(
                R.drawable.main_menu_logo,
                R.string.far_fa_ellipsis_v,
                (instance.get() as View.OnClickListener)
            )
        }
    }

    override fun UIStale(requestType: Int) {
        when (requestType) {
            // A stale 606 request is reported as what 1 with arg2 3, the same shape as a success
            // message.
            606 -> {
                mHandler.sendMessage(
                    mHandler.obtainMessage(
                        1,
                        requestType,
                        3
                    )
                )
            }
            else -> {
                super.UIStale(requestType)
            }
        }
    }

    override fun cacheModified(mTransaction: MTransaction?): MResponse {
        Log.d("CourseDetailsActivity", "cacheModified() : BEGIN")
        val mResponse = super.cacheModified(mTransaction)
        // The progress bar is hidden for every transaction, including handled and failed ones,
        // before any branching.
        if (this.findViewById<LinearLayout>(R.id.llProgressBar) != null) {
            findViewById<LinearLayout>(R.id.llProgressBar)?.hide()
        }
        // Responses the base class already consumed return early and get none of the
        // course-specific handling below.
        if (mResponse.isHandled) {
            Log.d("CourseDetailsActivity", "cacheModified() : END")
            return mResponse
        }

        if (mResponse.isError) {
            when (mTransaction?.requestType) {

                600,
                624,

                621,
                602,
                659,
                660,
                661,
                668,
                670,
                671,
                672 -> {
                    // All these error codes post what 1, arg1 the request type, arg2 4 and the
                    // error string, so the handler shows the failure.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            4,
                            mResponse.errorString
                        )
                    )
                }
                604 -> {
                    // Question posts also show a "Question" progress dialog, which must be
                    // dismissed on both error and success.
                    ProgressDialogHandler.dismiss(instance.get(), "Question")
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            4,
                            mResponse.errorString
                        )
                    )
                }
                else -> {
                    super.cacheModified(mTransaction)
                }
            }
        } else {
            when (mTransaction?.requestType) {

                604 -> {
                    ProgressDialogHandler.dismiss(instance.get(), "Question")
                    // A response carrying "question" prepends it to the cached course's list, so
                    // the newest question is at index 0. totalQuestions is then re-synced to the
                    // list size.
                    if (mTransaction.mResponse.response != null && mTransaction.mResponse.response["question"] != null) {
                        val message =
                            mTransaction.mResponse.response["message"]
                        // The temporary question list is emptied on every successful post that
                        // returns a question.
                        Cache.tempCourseQuestionList.clear()
                        val tempModel: LearnModel? =
                            Cache.learnMasterMap[courseId]

                        tempModel?.questions?.let {
                            tempModel.questions.add(
                                0,
                                mTransaction.mResponse.response["question"] as CourseQuestionsModel
                            )
                        }
                        if (tempModel != null) {
                            tempModel.totalQuestions = tempModel.questions!!.size
                        }
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                mTransaction.requestType,
                                3,
                                message
                            )
                        )
                    } else {
                        val tempModel: LearnModel? =
                            Cache.learnMasterMap[courseId]

                        if (tempModel != null) {
                            tempModel.questions.add(
                                0,
                                mTransaction.mResponse.response["question"] as CourseQuestionsModel
                            )
                            tempModel.totalQuestions = tempModel.questions.size
                            // This path redraws the course details directly instead of posting a
                            // message to mHandler.
                            refreshCourseDetails()
                        }

                    }
                }
                600,
                624 -> {
                    // Only an explicit "success" value other than true counts as failure. A
                    // missing key is success. So {"success": false} posts arg2 4 with the server
                    // message, while a response without the key posts 3 with a null message.
                    val isFailed = mResponse.response["success"] != null && mResponse.response["success"] != true
                    val message = if (isFailed) {
                        mTransaction.mResponse.response["message"]
                    } else null
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            if (isFailed) 4 else 3,
                            message
                        )
                    )
                }
                621,
                602,
                659,
                660 -> {
                    if (mTransaction.mResponse.response != null) {
                        val message = mTransaction.mResponse.response["message"]
                        // The presence of a "success" key, whatever its value, selects arg2 4.
                        // Only a response without the key posts 3. A null response posts nothing.
                        if (mTransaction.mResponse.response["success"] != null) {
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    mTransaction.requestType,
                                    4,
                                    message
                                )
                            )
                        } else {
                            mHandler.sendMessage(
                                mHandler.obtainMessage(
                                    1,
                                    mTransaction.requestType,
                                    3,
                                    message
                                )
                            )
                        }
                    }
                }
                661, 668,
                670, 671,
                672 -> {
                    // These codes post arg2 3 with no payload. The handler gets only the request
                    // type.
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            3
                        )
                    )
                }
                else -> {

                    super.cacheModified(mTransaction)
                }
            }
        }
        Log.d("CourseDetailsActivity", "cacheModified() : END")
        return mResponse
    }

}
