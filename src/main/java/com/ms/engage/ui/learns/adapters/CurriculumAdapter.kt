/*
 * Shows a course curriculum as an expandable list, with each step as a header row and that step's
 * courses as child rows beneath it. The constructor looks up the course's LearnModel in Cache and
 * copies the steps into dataList, which is then handed to the base adapter. Bind methods search
 * dataList to number steps and courses. The parent course's stage and instructor flag decide how
 * each course's action button looks and which of several click outcomes it triggers. A locked
 * action shows a message dialog instead of calling the listener, and setListData swaps the steps
 * and redraws every row.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.ui.SwitchClickListener2
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder
import kotlinx.android.synthetic.main.curriculum_child.view.*
import kotlinx.android.synthetic.main.curriculum_header.view.*
import java.util.Locale

@Suppress("NAME_SHADOWING", "RedundantSuppression")
class CurriculumAdapter(
    courseId: String?,
    data: ArrayList<CurriculumStepsModel>,
    var context: Context,
    private var courseListener: OnCurricullumCourseListener?
) :
    ExpandableRecyclerAdapter<CurriculumAdapter.SectionViewHolder, CurriculumAdapter.LearningViewHolder>(
        ArrayList()
    ) {

    /**
     * Parent course looked up by courseId at construction; child binding dereferences it with !!,
     * so a courseId missing from Cache.learnMasterMap fails on the first child bind.
     */
    var learnModel: LearnModel? = null
    /**
     * The same list instance is passed to the base adapter, so setListData refills it in place
     * rather than replacing it.
     */
    var dataList = ArrayList<CurriculumStepsModel>()

    init {
        learnModel = Cache.learnMasterMap[courseId]
        // Header and footer rows are turned off, which is why the header and footer holder
        // factories below return null.
        setFooter(false)
        setHeader(false)
        dataList.addAll(data)
        super.setData(dataList)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindParentViewHolder(
        parentViewHolder: SectionViewHolder?,
        position: Int,
        parentListItem: ParentListItem?
    ) {
        // Step numbers come from the step's position in dataList, found by the first stepId match;
        // the third step is labelled "3. name". A step whose stepId is not in dataList makes
        // stepNo!! throw.
        val model = parentListItem as CurriculumStepsModel
        var stepNo: Int? = null
        for (c in dataList) {
            if (c.stepId == model.stepId) {
                stepNo = dataList.indexOf(c)
                break
            }
        }
        parentViewHolder!!.itemView.sectionLabel.text = "${stepNo!! + 1}. ${model.stepName}"
        parentViewHolder.itemView.sectionDescription.text = model.stepDesc
        if (model.isStepComplete)
            parentViewHolder.itemView.stepCompletedIcon.show()
        else
            parentViewHolder.itemView.stepCompletedIcon.hide()
        // A non-zero takeCourseCount takes precedence over the sequence flag. Otherwise a
        // non-sequential step gets an empty suffix and a sequential one gets the in-sequence text
        // in parentheses.
        if (model.takeCourseCount != 0) {
            parentViewHolder.itemView.courseLabel.text = KUtility.fromHtml(context.getString(R.string.str_courses_take_any_no).format(
                ConfigurationCache.lmsCourseLabelPlural,
                context.getString(R.string.str_take_any).format(
                    model.takeCourseCount.toString()
                )
            ))
        } else if (!model.isSequential) {
            parentViewHolder.itemView.courseLabel.text = KUtility.fromHtml(context.getString(R.string.str_courses_take_any_no).format(ConfigurationCache.lmsCourseLabelPlural, ""))
        } else {
            parentViewHolder.itemView.courseLabel.text = KUtility.fromHtml(context.getString(R.string.str_courses_take_any_no).format(ConfigurationCache.lmsCourseLabelPlural,
                "(${context.getString(R.string.str_complete_steps_in_sequence).format(ConfigurationCache.lmsCourseLabelPlural)
                })"))
        }
        parentViewHolder.itemView.sectionDescription.viewTreeObserver.addOnGlobalLayoutListener(ShowMoreLayoutListener(parentViewHolder.itemView.sectionDescription, parentViewHolder.itemView))
        parentViewHolder.itemView.showMore.setOnClickListener(SwitchClickListener2(parentViewHolder, this, 4))

        // Clears any click listener left on the whole header row.
        parentViewHolder.itemView.setOnClickListener(null)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int, childListItem: Any?) {
        // Each course is numbered within its own step, so the second course of step 3 reads "2.
        // name". The break only leaves the inner loop, so when the same id appears in several
        // steps the last match wins.
        val model = childListItem as LearnModel
        var courseIndex: Int? = null
        var courseModel: LearnModel? = null
        for (c in dataList) {
            for (course in c.courses) {
                if (course.id == model.id) {
                    courseIndex = c.courses.indexOf(course)
                    courseModel = course
                    break
                }
            }
        }

        childViewHolder!!.itemView.learnLabel.text = "${courseIndex!! + 1}. ${model.name}"
        if (model.isCourseComplete)
            childViewHolder.itemView.course_completed_icon.show()
        else
            childViewHolder.itemView.course_completed_icon.hide()
        // The action button is styled here only for a parent stage other than 2 or -1 when the
        // user is not the instructor. An instructor gets the view-detail button, and anyone else
        // gets no button.
        if (learnModel!!.stage != 2 && learnModel!!.stage != -1 && !learnModel!!.isInstructor) {
            val step = findStepForCourse(model)

            // The transparent background and default text colour are set first because rows are
            // recycled. Without this, a row that was styled as a filled start button would keep
            // that look when it is rebound to another course.
            childViewHolder.itemView.courseStartBtn.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.transparentColor
                )
            )
            childViewHolder.itemView.courseStartBtn.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.home_text_color
                )
            )
            val finalCourseModel = courseModel
            // A go_to_course action at stage 1 gets the formatted go-to label. Every other action
            // shows courseActionName, and start or resume actions also get a filled button when
            // neither the step nor the course is disabled.
            childViewHolder.itemView.courseStartBtn.text =
                if (finalCourseModel!!.courseActionId == "go_to_course" && finalCourseModel.stage == 1) {
                    (context.getString(R.string.str_goto_course).format(
                        ConfigurationCache.lmsCourseLabelSingular
                    ))
                } else {
                    // step!! requires that findStepForCourse finds the course by equality in some
                    // step's courses. This is a stricter test than the id match used for numbering
                    // above.
                    if ((finalCourseModel.courseActionId == "start_course" || finalCourseModel.courseActionId == "resume_course") && !(step!!.isStepDisable || model.isStepCourseDisable)) {
                        val shape = ContextCompat.getDrawable(
                            context,
                            R.drawable.curriculum_start_btn
                        ) as GradientDrawable
                        shape.setColor(ContextCompat.getColor(context, R.color.home_text_color))
                        childViewHolder.itemView.courseStartBtn.background = shape
                        childViewHolder.itemView.courseStartBtn.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                    }
                    finalCourseModel.courseActionName
                }

            childViewHolder.itemView.viewLayout.show()
            childViewHolder.itemView.courseStartBtn.show()
            // Tints only the progress layer of the bar's LayerDrawable with the theme colour,
            // leaving the background layer untouched.
            val progressDrawable =
                childViewHolder.itemView.courseProgressbar.getProgressDrawable() as LayerDrawable
            val progress = progressDrawable.findDrawableByLayerId(android.R.id.progress) as ClipDrawable
            progress.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.theme_color),
                PorterDuff.Mode.SRC_IN
            )

            // The bar appears only for a non-scorm course at stage 0 whose model is not an
            // instructor. Its value is courseProgress.
            if (model.courseType == "scorm" || model.stage != 0)
                childViewHolder.itemView.courseProgressbar.hide()
            else if (model.stage == 0 && !model.isInstructor) {
                childViewHolder.itemView.courseProgressbar.show()
                childViewHolder.itemView.courseProgressbar.progress =
                    model.courseProgress
            } else
                childViewHolder.itemView.courseProgressbar.hide()

            if (learnModel!!.isInstructor) {
                childViewHolder.itemView.viewLayout.hide()
                childViewHolder.itemView.courseStartBtn.hide()
            }
            // Grey out the action when the step or course is locked and not yet started
            if ((step!!.isStepDisable || model.isStepCourseDisable) && model.stage != 1) {
                childViewHolder.itemView.courseStartBtn.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_about
                    )
                )
            }
        } else if (learnModel!!.isInstructor) {
            childViewHolder.itemView.viewLayout.show()
            childViewHolder.itemView.courseStartBtn.show()
            childViewHolder.itemView.courseStartBtn.text = context.getString(R.string.str_view_detail)
            // The tag marks this button so that handleCourseClick opens course detail instead of
            // running the normal checks.
            childViewHolder.itemView.courseStartBtn.tag = context.getString(R.string.str_view_detail)
        } else {
            childViewHolder.itemView.viewLayout.hide()
            childViewHolder.itemView.courseStartBtn.hide()
        }

        // The click checks run in a fixed order. A view-detail tag opens detail, and
        // instructor-led training opens detail with an extra flag. If the step is enabled, a
        // disabled course not at stage 1 shows the mandatory-course dialog and anything else calls
        // the listener. If the step is disabled, only a stage 1 course reaches the listener and
        // all others show the mandatory-step dialog.
        fun handleCourseClick(view: View) {
            val stepModel = findStepForCourse(model)
            val courseModel = courseModel
            if (view.tag != null && view.tag == context.getString(R.string.str_view_detail)) {
                KUtility.openCourseDetail(courseModel!!, context, true)
            } else if (courseModel!!.deliveryMode == "lms_instructor_led_training") {
                KUtility.openCourseDetail(courseModel, context, true, true)
            } else if (!stepModel!!.isStepDisable) {
                if (model.isStepCourseDisable && model.stage != 1)
                    showMessageDialog(
                        context.getString(R.string.str_mandatory_course_taken).format(
                            ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault()),
                            ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
                        )
                    )
                else
                    courseListener!!.onCurricullumCourseClicked(model)

            } else {
                if (model.stage == 1)
                    courseListener!!.onCurricullumCourseClicked(model)
                else
                    showMessageDialog(
                        context.getString(R.string.str_mandatory_step_started).format(
                            ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault()),
                            ConfigurationCache.lmsStepLabel.lowercase(Locale.getDefault())
                        )
                    )

            }
        }

        // The listener is replaced on every bind, so it always captures the model and courseModel
        // of the course currently in the row.
        childViewHolder.itemView.courseStartBtn.setOnClickListener { handleCourseClick(it) }

        // The curriculum flag wins over delivery mode, and any delivery mode other than online
        // learning gets the ILT label. Color.parseColor throws IllegalArgumentException if a
        // configured colour string cannot be parsed.
        if (model.isCurriculum) {
            childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsCurriculumLabel
            childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
        } else if (model.deliveryMode == "lms_online_learning") {
            childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsSelfPacedLearningLabel
            childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
        } else {
            childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsILTLabel
            childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
        }
        childViewHolder.itemView.selfLearning.show()
        // The duration is hidden both when it is empty and when it is exactly "0h 00m".
        if (model.estimatedDuration.isNotEmpty() && model.estimatedDuration != "0h 00m") {
            childViewHolder.itemView.estimatedTimeText.text = model.estimatedDuration
            childViewHolder.itemView.estimatedTimeText.show()
        } else
            childViewHolder.itemView.estimatedTimeText.hide()

        if (model.categoryNames.isNotEmpty()) {
            // Strips the brackets from the collection's string form, so [Math, Art] becomes "Math,
            // Art". Brackets inside the names themselves are removed as well.
            val categoryName: String = model.categoryNames.toString().replace("[", "").replace("]", "")
            childViewHolder.itemView.categoryName?.text = categoryName
            childViewHolder.itemView.categoryName?.show()
        } else {
            childViewHolder.itemView.categoryName?.hide()
        }

    }

    /**
     * Returns the first step whose courses contain the model by equality, or null when no step
     * holds it.
     */
    private fun findStepForCourse(model: LearnModel): CurriculumStepsModel? {
        for (c in dataList) {
            if (c.courses.contains(model)) {
                val stepIndex = dataList.indexOf(c)
                return dataList[stepIndex]
            }
        }

        return null
    }

    private fun showMessageDialog(message: String) {
        // Builds a dialog with the no-title style whose only button, OK, simply dismisses it.
        // UiUtility then applies the theme and shows it.
        val alertDialog = AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            context.getString(R.string.ok), CurriculumDismissListener
        )
        val alert = alertDialog.create()
        UiUtility.showThemeAlertDialog(alert, context, null)
    }

    /**
     * The listener keeps no state, so one shared object serves every dialog.
     */
    private object CurriculumDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder {
        // Inflates without attaching to the parent, as RecyclerView requires, because it adds the
        // view itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.curriculum_header, parentViewGroup, false)
        return SectionViewHolder(view)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): CurriculumAdapter.LearningViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.curriculum_child, childViewGroup, false)
        return LearningViewHolder(view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clears any long-click listener before handing the holder back to the base adapter, so a
        // reused row carries none over.
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    override fun onCreateHeaderHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onCreateFooterHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    }

    inner class SectionViewHolder(itemView: View) : ParentViewHolder(itemView)
    inner class LearningViewHolder(itemView: View) : ChildViewHolder(itemView)
    companion object {
        /**
         * Number of description lines shown while a step description is collapsed.
         */
        const val MAX_LINES = 3

        /**
         * The showMore text acts as the state. If it reads show-more, the description expands to
         * unlimited lines and the label flips to show-less; any other text collapses it to
         * MAX_LINES and restores show-more.
         */
        fun toggleDescription(holder: SectionViewHolder, adapter: CurriculumAdapter, v: View) {
            val context = adapter.context
            if (holder.itemView.showMore.text == context.getString(R.string.show_more_arrow)) {
                holder.itemView.sectionDescription.maxLines = Int.MAX_VALUE
                holder.itemView.showMore.text = context.getString(R.string.show_less_arrow)
            } else {
                holder.itemView.sectionDescription.maxLines = MAX_LINES
                holder.itemView.showMore.text = context.getString(R.string.show_more_arrow)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setListData(listData: ArrayList<CurriculumStepsModel>) {
        dataList.clear()
        dataList.addAll(listData)
        super.setData(dataList)
        notifyDataSetChanged()
    }
}
