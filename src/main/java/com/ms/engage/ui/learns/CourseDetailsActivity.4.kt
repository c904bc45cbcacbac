package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.ui.clicks.ClickDispatcher
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.ILTSessionModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.ClickDispatcher3
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.MultiActionClickListener6
import com.ms.engage.ui.TouchDispatcher
import com.ms.engage.ui.ViewClickDispatcher2
import com.ms.engage.ui.feed.questions.QuestionsClickRouter
import com.ms.engage.ui.feed.setting.RoutingClickListener
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.ui.learns.fragments.ILTCourseFragment
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.FontDrawable
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.maratingbar.MaRatingBar

class CourseDetailsActivity : EngageBaseActivity(),
    AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener,
    EnrollSessionClickListener {
    private var courseId: String? = null
    private var courseName: String? = null
    private var courseModel: LearnModel? = null
    private var isMenuVisible = false
    private var currentStage = 0
    private var isEnrollInProgress = false
    private var toolbarExpanded = false
    private var iltSessionModel: ILTSessionModel? = null
    private var switchSession = false
    private var fragmentTag: String? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun refreshCourseDetails() {
        // isMenuVisible acts as a one-shot flag. When it is set, the rating and reviews are copied
        // back into Cache.myLearningList once, then it is cleared so later refreshes skip the
        // copy.
        if (isMenuVisible) {
            // change to original property
            isMenuVisible = false

            // sync rating and reviews into the cached learning lists
            for (learnSectionModel in Cache.myLearningList) {
                // applicable only for compeleted & pinned courses.
                if (learnSectionModel.keyName == "completed_courses" || learnSectionModel.keyName == "my_pinned_courses") {
                    for (learnModel in learnSectionModel.courses) {
                        // The same course can appear in both sections, so every match is updated,
                        // not just the first.
                        if (learnModel.id == courseId) {
                            learnModel.myAnonymousRating = courseModel!!.myAnonymousRating
                            // The personal rating comes from Cache.myRating, not from courseModel.
                            learnModel.myRating = Cache.myRating
                            // Only cached reviews whose id matches a review on courseModel are
                            // changed. Cached reviews with no match stay as they are, and new
                            // reviews on courseModel are not added here.
                            for (reviewsModel2 in learnModel.reviews) {
                                for (reviewsModel in courseModel!!.reviews) {
                                    if (reviewsModel2.id == reviewsModel.id) {
                                        reviewsModel2.comment = reviewsModel.comment
                                        reviewsModel2.rating = reviewsModel.rating
                                        // When the course rating is anonymous, the matched
                                        // review's user id is overwritten with "-1".
                                        if (courseModel!!.myAnonymousRating) reviewsModel2.users.id =
                                            "-1"
                                        // Ids are treated as unique, so the search stops at the
                                        // first match.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A fragment whose view has not been created yet is skipped. It would have nothing to
        // update.
        val fragment = currentFragment
        if (fragment != null && fragment.view != null) {
            if (fragment is CourseInfoFragment) {
                fragment.updateUI(courseModel)
            } else if (fragment is CourseContentFragment) {
                fragment.setListData()
            } else if (fragment is CurriculumContentFragment) {
                fragment.setListData()
            } else if (fragment is ILTCourseFragment) {
                fragment.setListData(true)
            }
        }
        // The start button applies to automated courses, assigned courses (non-empty assignedBy)
        // and self-enroll courses. Any other course gets the how-to-enroll button instead, so the
        // two buttons are never shown together.
        val isStartVisible: Boolean =
            courseModel!!.isAutomation || !courseModel!!.assignedBy.isNullOrEmpty()

        // Display start course button at bottom
        if (isStartVisible || courseModel!!.isSelfEnroll) {
            findViewById<AppCompatButton>(R.id.howToEnrollBtn).hide()
            var buttonText: String = ""
            // The label is the curriculum label for curricula, the session label for
            // instructor-led training, and the course label otherwise, including an empty
            // deliveryMode.
            val startButtonTextString =
                if (courseModel!!.isCurriculum) ConfigurationCache.lmsCurriculumLabel else if (courseModel!!.deliveryMode.length > 0) if (courseModel!!.deliveryMode == "lms_instructor_led_training") ConfigurationCache.lmsSessionLabelSingular else ConfigurationCache.lmsCourseLabelSingular else ConfigurationCache.lmsCourseLabelSingular
            // Stage 0 shows resume, stage 1 shows go-to, and any other stage shows start.
            // Instructors are the exception: they get the view texts below.
            if (courseModel!!.stage == 0) buttonText =
                java.lang.String.format(getString(R.string.str_resume_course), startButtonTextString) else {
                if (courseModel!!.isInstructor && !courseModel!!.isCurriculum) {
                    // For instructors on a non-online course the text stays empty, which later
                    // hides the button.
                    buttonText = if (courseModel!!.deliveryMode.length > 0) {
                        if (courseModel!!.deliveryMode == "lms_online_learning") getString(R.string.str_view_as_learner) else ""
                    } else {
                        ""
                    }
                } else if (courseModel!!.isCurriculum && courseModel!!.isInstructor) {
                    buttonText = java.lang.String.format(
                        getString(R.string.str_format_view),
                        String.format(
                            getString(R.string.str_curriculum_content),
                            ConfigurationCache.lmsCurriculumLabel
                        )
                    )
                } else {
                    buttonText = if (courseModel!!.stage == 1) java.lang.String.format(
                        getString(R.string.str_goto_course),
                        startButtonTextString
                    ) else java.lang.String.format(
                        getString(R.string.str_start_course),
                        startButtonTextString
                    )
                }
            }
            MAThemeUtil.setButtonBackgroundColor(
                findViewById<AppCompatButton>(R.id.startCourseBtn),
                instance.get()!!
            )
            findViewById<AppCompatButton>(R.id.startCourseBtn).setTextColor(MAThemeUtil.getButtonTextColor(instance.get()!!))
            if (courseModel!!.isCurriculum) {
                // On the first curriculum page the button shows whenever it has text. On other
                // pages it shows only to non-instructors at stage 2 or -1.
                if (findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem == 0) {
                    if (buttonText.isNotEmpty()) {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).text =
                            buttonText
                        findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    } else {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                    }
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = buttonText
                    if (!courseModel!!.isInstructor && (courseModel!!.stage == 2 || courseModel!!.stage == -1)) {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    } else {
                        findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                    }
                }
                findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(
                    QuestionsClickRouter(
                        this, 2
                    )
                )
            } else if (courseModel!!.deliveryMode.length == 0 ||
                courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_online_learning"
            ) {
                if (buttonText.isNotEmpty()) {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = buttonText
                    findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(
                        ClickDispatcher(this, 4)
                    )
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                }
            } else {
                // hide start button in other course types except online learning
                findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
            }
        } else {
            findViewById<AppCompatButton>(R.id.howToEnrollBtn).apply {
                MAThemeUtil.setButtonBackgroundColor(this, instance.get()!!)
                setTextColor(MAThemeUtil.getButtonTextColor(instance.get()!!))
                show()
                setOnClickListener(
                    ViewClickDispatcher2(
                        this@CourseDetailsActivity, 17
                    )
                )
            }
        }
        // Opens the rating prompt only when an enrollment is in progress and the stage has moved
        // to 1 from a different value held in currentStage. The course must also be unrated and
        // reviews enabled, so the prompt does not reappear on every refresh.
        if (isEnrollInProgress && currentStage != 1 && courseModel!!.stage == 1 && !courseModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown) openRatingForCourse(
            courseId,
            true
        )
        findViewById<TextView>(R.id.courseLearningType).run {
            if (courseModel!!.isCurriculum) {
                setText(ConfigurationCache.lmsCurriculumLabel)
                // Color.parseColor throws IllegalArgumentException if the configured colour string
                // is malformed. The same applies to the two label colours below.
                setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
            } else {
                if (courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_instructor_led_training") {
                    text = ConfigurationCache.lmsILTLabel
                    setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
                } else {
                    text = ConfigurationCache.lmsSelfPacedLearningLabel
                    setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
                }
            }
        }
        val appbartitle = findViewById<TextView>(R.id.courseTitle)
        appbartitle.text = courseName

        // Display rating for course
        if (courseModel!!.averageRating != 0.0 && ConfigurationCache.isLMSReviewRatingShown) {
            findViewById<MaRatingBar>(R.id.ratingBar).rating =
                courseModel!!.averageRating.toFloat()
            findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener(
                TouchDispatcher(
                    this, 1
                )
            )
            findViewById<MaRatingBar>(R.id.ratingBar).show()
            MAThemeUtil.setRatingBarColor(findViewById<MaRatingBar>(R.id.ratingBar))
        } else {
            findViewById<MaRatingBar>(R.id.ratingBar).hide()
        }

        // Display reviewcount for course
        if (courseModel!!.reviewsCount != 0 && ConfigurationCache.isLMSReviewRatingShown) {
            // A count of exactly 1 takes the singular string. For example, 3 gives "3 " followed
            // by the plural string.
            findViewById<TextView>(R.id.reviewCount).text =
                if (courseModel!!.reviewsCount == 1) courseModel!!.reviewsCount
                    .toString() + " " + getString(R.string.str_review) else courseModel!!.reviewsCount
                    .toString() + " " + getString(R.string.str_reviews)
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.reviewCount),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.reviewCount).setOnClickListener(
                MultiActionClickListener4(
                    CourseQuestionReviewClickListener(
                        this,
                        "ReviewsFragment",
                        courseModel!!
                    ), 11
                )
            )
            findViewById<LinearLayout>(R.id.llReview).show()
            // Each vertical divider shows only if some item to its left is visible. The blocks
            // must therefore keep this order: rating bar, reviews, answered questions, views. Each
            // check reads the visibility that the previous blocks have just set.
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing()) findViewById<View>(R.id.reviewVertical).show() else findViewById<View>(
                R.id.reviewVertical
            ).hide()
        } else {
            findViewById<LinearLayout>(R.id.llReview).hide()
        }

        // Display answered ques count for course
        if (courseModel!!.totalAnsweredQuestions != 0 && ConfigurationCache.isQuesAnsShown) {
            findViewById<TextView>(R.id.answeredQues).text =
                if (courseModel!!.totalAnsweredQuestions == 1) java.lang.String.format(
                    getString(R.string.str_question_answered_singular),
                    courseModel!!.totalAnsweredQuestions.toString()
                ) else java.lang.String.format(
                    getString(R.string.str_question_answered),
                    courseModel!!.totalAnsweredQuestions.toString()
                )
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.answeredQues),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.answeredQues).setOnClickListener(
                RoutingClickListener(
                    CourseQuestionReviewClickListener(
                        this,
                        "QuestionAnswerFragment",
                        courseModel!!
                    ), 1
                )
            )
            findViewById<LinearLayout>(R.id.llAnsweredQues).show()
            // The divider before answered questions depends on the rating bar or the review row
            // already being visible.
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing() || findViewById<LinearLayout>(
                    R.id.llReview
                ).isShowing()
            ) {
                findViewById<View>(R.id.ansQuesVertical).show()
            } else {
                findViewById<View>(R.id.ansQuesVertical).hide()
            }
        } else {
            findViewById<LinearLayout>(R.id.llAnsweredQues).hide()
        }

        // Show course views count
        if (courseModel!!.totalReadCount != 0 && ConfigurationCache.isLMSCourseViewsShown) {
            findViewById<TextView>(R.id.totalViews).text = String.format(
                getString(R.string.views_count),
                courseModel!!.totalReadCount
            )
            MAThemeUtil.setTextViewColor(
                findViewById<TextView>(R.id.totalViews),
                ContextCompat.getColor(
                    this@CourseDetailsActivity,
                    R.color.home_text_color
                )
            )
            findViewById<TextView>(R.id.totalViews).setOnClickListener(
                ClickDispatcher3(
                    this,
                    5
                )
            )
            findViewById<LinearLayout>(R.id.llTotalViews).show()
            // The divider before the view count shows if any of the three earlier items is
            // visible.
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing() || findViewById<LinearLayout>(
                    R.id.llReview
                ).isShowing() || findViewById<LinearLayout>(R.id.llAnsweredQues).isShowing()
            ) {
                findViewById<View>(R.id.viewCountVertical).show()
            } else {
                findViewById<View>(R.id.viewCountVertical).hide()
            }
        } else {
            findViewById<LinearLayout>(R.id.llTotalViews).hide()
        }
        findViewById<LinearLayout>(R.id.llDetailsHeader).show()
        updateCourseViews()
        // The session card appears only for instructor-led training. It is filled only when the
        // enrolled session has a title; otherwise the card and its label are hidden.
        if (courseModel!!.deliveryMode.length > 0 && courseModel!!.deliveryMode == "lms_instructor_led_training") {
            val iltSessionModel = courseModel!!.iltSessionModel
            if (!iltSessionModel.iltSessionTitle.isNullOrEmpty()) {
                // A completed session hides the more-actions menu, so no further session actions
                // are offered.
                if (iltSessionModel.isSessionCompleted) {
                    findViewById<TextView>(R.id.enrolledSessionSummary).text =
                        getString(R.string.str_my_complted) + " " + ConfigurationCache.lmsSessionLabelSingular
                    findViewById<TextAwesome>(R.id.more_action_menu).hide()
                } else {
                    findViewById<TextView>(R.id.enrolledSessionSummary).text = String.format(
                        getString(R.string.str_my_per),
                        String.format(
                            getString(R.string.str_enrolled_session),
                            ConfigurationCache.lmsSessionLabelSingular
                        )
                    )
                    findViewById<TextAwesome>(R.id.more_action_menu).run {
                        show()
                        // The icon is drawn as the view's background at 23dp, with 12dp of
                        // horizontal padding on each side.
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        background = FontDrawable.Builder(
                            instance.get(), '\uf111', ResourcesCompat.getFont(
                                instance.get()!!, R.font.fa_regular_400
                            )
                        ).setColor(instance.get()!!.resources.getColor(R.color.grey_about))
                            .setSizeDp(23).build()
                        setPadding(
                            UiUtility.dpToPx(instance.get(), 12f),
                            0,
                            UiUtility.dpToPx(instance.get(), 12f),
                            0
                        )
                        setOnClickListener(MultiActionClickListener6(this@CourseDetailsActivity, 8))
                    }
                }
                findViewById<TextView>(R.id.sessionDetails).setText(
                    String.format(
                        getString(R.string.str_session_details),
                        ConfigurationCache.lmsSessionLabelSingular
                    )
                )
                findViewById<RelativeLayout>(R.id.sessionLabelLayout).show()
                findViewById<CardView>(R.id.enrolledSessionLayout).show()
                findViewById<TextView>(R.id.sessionTitle).setText(iltSessionModel.iltSessionTitle)
                // Shows the session as "start - end" in the user's date format, without a
                // timezone.
                findViewById<TextView>(R.id.sessionDate).text = String.format(
                    getString(R.string.str_session_date),
                    TimeUtility.formatTimeOfByUserDateWithoutTimezone(iltSessionModel.iltStartDate.toLong()) + " - " + TimeUtility.formatTimeOfByUserDateWithoutTimezone(
                        iltSessionModel.iltEndDate.toLong()
                    )
                )
                // add Location, where, by, sessionurl and description
                if (!iltSessionModel.iltSessionAddress.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionLocation).text = String.format(
                        getString(R.string.str_location),
                        iltSessionModel.iltSessionLocation
                    )
                    findViewById<TextView>(R.id.sessionLocation).show()
                } else {
                    findViewById<TextView>(R.id.sessionLocation).hide()
                }
                if (!iltSessionModel.iltSessionAddress.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionWhere).text = String.format(
                        getString(R.string.str_session_where),
                        iltSessionModel.iltSessionAddress
                    )
                    findViewById<TextView>(R.id.sessionWhere).show()
                } else {
                    findViewById<TextView>(R.id.sessionWhere).hide()
                }
                if (!iltSessionModel.iltSessionUrl.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionURL).text =
                        Utility.linkifyHtml(
                            String.format(
                                getString(R.string.str_url),
                                iltSessionModel.iltSessionUrl
                            ), 15
                        )
                    // Without LinkMovementMethod, the links created by linkifyHtml would render
                    // but not respond to taps.
                    findViewById<TextView>(R.id.sessionURL).movementMethod =
                        LinkMovementMethod.getInstance()
                    findViewById<TextView>(R.id.sessionURL).show()
                } else {
                    findViewById<TextView>(R.id.sessionURL).hide()
                }
                // Only the first instructor in the list is named.
                val instructorsList = iltSessionModel.iltSessionByUserModel
                if (!instructorsList.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.sessionBy).text =
                        String.format(
                            getString(R.string.str_by),
                            instructorsList[0].name
                        )
                    findViewById<TextView>(R.id.sessionBy).show()
                } else {
                    findViewById<TextView>(R.id.sessionBy).hide()
                }
                // The details link is offered only when the session has a description to show.
                if (!iltSessionModel.iltSessionDesc.isNullOrEmpty()) {
                    MAThemeUtil.setTextViewThemeColor(findViewById<TextView>(R.id.sessionDetails))
                    findViewById<TextView>(R.id.sessionDetails).show()
                    findViewById<TextView>(R.id.sessionDetails).setOnClickListener(
                        LearnsViewClickListener(
                            this,
                            iltSessionModel, 0
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.sessionDetails).hide()
                }
            } else {
                findViewById<RelativeLayout>(R.id.sessionLabelLayout).hide()
                findViewById<CardView>(R.id.enrolledSessionLayout).hide()
            }
        }
    }

}
