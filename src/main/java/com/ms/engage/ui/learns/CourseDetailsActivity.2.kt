package com.ms.engage.ui.learns

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.CertificateClickListener
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ViewClickDispatcher4
import com.ms.engage.ui.ViewClickListener
import com.ms.engage.ui.learns.adapters.EnrollSessionClickListener
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

/**
 * Course detail screen. It reacts to app bar collapse and to curriculum-course and session-enroll
 * callbacks.
 */
class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener,
    EnrollSessionClickListener {

    lateinit var controller: DraweeController
    private var courseModel: LearnModel? = null

    // Shows or hides the course summary, rating and certificate views for the current course.
    private fun updateCourseViews() {
        // courseModel must be set before this runs, or the !! throws.
        courseModel!!.let { course ->

            // Course via automation
            if (course.isAutomation) {
                // Automation courses always hide the assigned-by row, even when assignedBy is set.
                findViewById<TextView>(R.id.courseVia).show()
                findViewById<TextView>(R.id.courseAssignedBy).hide()
            }
            else {
                findViewById<TextView>(R.id.courseVia).hide()

                // Course AssignedBy
                if (course.assignedBy.isNotEmpty()) {
                    findViewById<TextView>(R.id.courseAssignedBy).text = String.format(
                        getString(R.string.str_by), course.assignedBy
                    )
                    findViewById<TextView>(R.id.courseAssignedBy).show()
                }
                else {
                    findViewById<TextView>(R.id.courseAssignedBy).hide()
                }
            }

            when (course.stage) {
                //Ongoing
                0 -> {
                    findViewById<TextView>(R.id.courseStatus).text = String.format(
                        getString(R.string.str_course_status),
                        String.format(getString(R.string.ongoing_course_count), "").trim()
                    )
                    findViewById<TextView>(R.id.courseStatus).show()
                }
                //Completed
                1 -> {
                    findViewById<TextView>(R.id.courseStatus).text = String.format(
                        getString(R.string.str_course_status), getString(R.string.completed)
                    )
                    findViewById<TextView>(R.id.courseStatus).show()
                }
                else -> {
                    // For stages other than 0 and 1, the incomplete status appears only on courses
                    // that someone assigned.
                    if (course.assignedBy.isNotEmpty()) {
                        findViewById<TextView>(R.id.courseStatus).text = String.format(
                            getString(R.string.str_course_status), getString(R.string.str_incomplete)
                        )
                        findViewById<TextView>(R.id.courseStatus).show()
                    }
                    else {
                        findViewById<TextView>(R.id.courseStatus).hide()
                    }
                }
            }

            //Due Date
            if (course.dueIn.isNotEmpty()) {
                findViewById<TextView>(R.id.courseDueIn).text = course.dueIn
                findViewById<TextView>(R.id.courseDueIn).show()
            }
            else {
                findViewById<TextView>(R.id.courseDueIn).hide()
            }

            //Assigned On
            if (course.assignedOn.isNotEmpty()) {
                findViewById<TextView>(R.id.courseAssignedOn).text = String.format(
                    getString(R.string.str_assigned_on_date),
                    TimeUtility.formatTimeOfByUserDate(course.assignedOn.toLong())
                )
                findViewById<TextView>(R.id.courseAssignedOn).show()
            }
            else {
                findViewById<TextView>(R.id.courseAssignedOn).hide()
            }

            //Completed On
            if (course.completedOn.isNotEmpty()) {
                findViewById<TextView>(R.id.courseCompletedOn).text = String.format(
                    getString(R.string.str_completed_on_date),
                    TimeUtility.formatTimeOfByUserDate(course.completedOn.toLong())
                )
                findViewById<TextView>(R.id.courseCompletedOn).show()
                // A completion date replaces the due date. This works only because it runs after
                // the due-date block, which may have just shown the due-date row.
                findViewById<TextView>(R.id.courseDueIn).hide()
            }
            else {
                findViewById<TextView>(R.id.courseCompletedOn).hide()
            }

            // Course Summary Layout
            if (!(findViewById<TextView>(R.id.courseStatus).isShowing() || findViewById<TextView>(R.id.courseDueIn).isShowing() ||
                        findViewById<TextView>(R.id.courseVia).isShowing() || findViewById<TextView>(R.id.courseAssignedBy).isShowing() ||
                        findViewById<TextView>(R.id.courseAssignedOn).isShowing() || findViewById<TextView>(R.id.courseCompletedOn).isShowing())) {
                // Runs only when none of the six summary rows ended up visible. This check must
                // stay below every block that shows or hides those rows, or it reads stale
                // visibility.
                findViewById<TextView>(R.id.courseSummaryTitle).hide()
                findViewById<CardView>(R.id.courseSummaryLayout).hide()
            }
            else {
                findViewById<TextView>(R.id.courseSummaryTitle).text = if (course.isCurriculum) {
                    String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCurriculumLabel)
                } else {
                    String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCourseLabelSingular)
                }
                findViewById<TextView>(R.id.courseSummaryTitle).show()
                findViewById<CardView>(R.id.courseSummaryLayout).show()
            }

            if (courseModel != null) {
                // The rating row appears only for a completed course (stage 1) that has not been
                // rated, and only when review rating is enabled in the configuration.
                if (courseModel!!.stage == 1 && !courseModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown) {
                    // Rating Bar
                    findViewById<FrameLayout>(R.id.ratingLayout).show()
                    val bgShape: GradientDrawable =
                        ContextCompat.getDrawable(
                            getInstance().get()!!,
                            R.drawable.button_outline_bg_theme_color
                        ) as GradientDrawable
                    bgShape.setStroke(
                        1,
                        ContextCompat.getColor(getInstance().get()!!, R.color.home_text_color)
                    )
                    findViewById<FrameLayout>(R.id.ratingLayout).background = bgShape

                    var starImage: Drawable =
                        ContextCompat.getDrawable(
                            getInstance().get()!!,
                            R.drawable.star_unfilled_icon_theme_20dp
                        )!!
                    // The drawable is wrapped and mutated before tinting so the tint stays on this
                    // copy and does not reach other users of the same resource.
                    starImage = DrawableCompat.wrap(starImage)
                    DrawableCompat.setTint(
                        starImage.mutate(), ContextCompat.getColor(
                            getInstance().get()!!, R.color.home_text_color
                        )
                    )
                    // setCompoundDrawables draws nothing without bounds, so the icon gets its
                    // intrinsic size here.
                    starImage.setBounds(
                        0, 0, starImage.intrinsicWidth, starImage.intrinsicHeight
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setCompoundDrawables(
                        starImage,
                        null,
                        null,
                        null
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setTextColor(
                        ContextCompat.getColor(
                            getInstance().get()!!, R.color.home_text_color
                        )
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).text = if (courseModel!!.isCurriculum) {
                        String.format(
                            getString(R.string.str_rate_this_course),
                            ConfigurationCache.lmsCurriculumLabel
                        )
                    } else {
                        String.format(
                            getString(R.string.str_rate_this_course),
                            ConfigurationCache.lmsCourseLabelSingular
                        )
                    }

                    findViewById<FrameLayout>(R.id.ratingLayout).setOnClickListener(
                        ViewClickDispatcher4(
                            this, 13
                        )
                    )
                    findViewById<AppCompatButton>(R.id.ratebtn).setOnClickListener(
                        ViewClickListener(
                            this, 12
                        )
                    )
                } else {
                    findViewById<FrameLayout>(R.id.ratingLayout).hide()
                }
            } else {
                findViewById<FrameLayout>(R.id.ratingLayout).hide()
            }

            // Certificate
            if (course.certificateDetails != null) {
                // A course-level certificate uses the single-certificate layout, so the
                // per-session list is hidden.
                findViewById<RelativeLayout>(R.id.singleCertificateLayout).show()
                findViewById<EmptyRecyclerView>(R.id.sessionCertificateList).hide()
                val certificateDetails = course.certificateDetails!!
                findViewById<CardView>(R.id.certificateContainer1).show()
                findViewById<TextView>(R.id.myCompletedLebel1).show()
                findViewById<TextView>(R.id.obtainAt1).text = String.format(
                    getString(R.string.str_obtained), TimeUtility.formatTimeOfByUserDate(
                        certificateDetails.obtainedAt
                    )
                )

                // An empty validity, or "No Expiry" in any letter case, hides the validity row
                // instead of showing it.
                if (certificateDetails.validity != "" && !certificateDetails.validity
                        .equals("No Expiry", ignoreCase = true)
                ) {
                    findViewById<TextView>(R.id.validity1).text = String.format(
                        getString(R.string.str_validity), certificateDetails.validity
                    )
                }
                else {
                    findViewById<TextView>(R.id.validity1).hide()
                }

                // Status 1 shows the server-supplied expiring text, status 2 shows the fixed
                // expired label, and any other value hides the row.
                when (certificateDetails.certificatetatus) {
                    1 -> {
                        findViewById<TextView>(R.id.expiredOn1).text =
                            certificateDetails.expiringText
                        findViewById<TextView>(R.id.expiredOn1).show()
                    }

                    2 -> {
                        findViewById<TextView>(R.id.expiredOn1).text = getString(R.string.str_expired)
                        findViewById<TextView>(R.id.expiredOn1).show()
                    }

                    else -> findViewById<TextView>(R.id.expiredOn1).hide()
                }

                findViewById<SimpleDraweeView>(R.id.certificateImage1).show()

                val controllerListener: ControllerListener<ImageInfo> =
                    CertificateControllerListener(this)
                // The bundled placeholder loads as the low-res image while the preview URL
                // fetches. Passing the old controller lets Fresco reuse it, and the last image
                // stays on failure.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(
                        ImageRequest.fromUri(
                            UiUtility.resourceToUri(
                                getInstance().get(), R.drawable.placeholder_1
                            )
                        )!!
                    )
                    .setImageRequest(ImageRequest.fromUri(certificateDetails.certificatePreviewUrl))
                    .setOldController(findViewById<SimpleDraweeView>(R.id.certificateImage1).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener).build()
                if (controller != null) {
                    findViewById<SimpleDraweeView>(R.id.certificateImage1).controller = controller
                }

                findViewById<CardView>(R.id.certificateContainer1).setOnClickListener(
                    CertificateClickListener(
                        this, certificateDetails, course, 2
                    )
                )
                findViewById<CardView>(R.id.certificateContainer1).show()
                findViewById<TextView>(R.id.myCompletedLebel1).show()
            } else {
                findViewById<CardView>(R.id.certificateContainer1).hide()
                findViewById<TextView>(R.id.myCompletedLebel1).hide()
            }
        }
    }

    private var isShow = false
    /**
     * -1 means the scroll range has not been read yet.
     */
    private var scrollRange = -1

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The range is read once, on the first callback with a non-null layout, and then cached.
        if (scrollRange == -1) {
            appBarLayout?.totalScrollRange?.let {
                scrollRange = it
            }
        }
        // verticalOffset runs from 0 (expanded) down to -totalScrollRange (collapsed). For
        // example, with a range of 300 an offset of -300 gives 0, so isShow is true only when the
        // bar is fully collapsed.
        if (scrollRange + verticalOffset == 0) {
            isShow = true
        }
        else if (isShow) {
            isShow = false
        }
    }

    private var toolbarExpanded = false
}
