/*
 * Feeds an expandable RecyclerView in which each LearnSectionModel is a parent row and its
 * LearnModel items are child rows. The constructor copies the given sections into dataList and
 * passes that list to the base adapter, and setListData later refills the same list and redraws
 * everything. Parent binding shows the section title with its count and wires a "view all" control
 * when there are more than three items. Child binding fills the image or icon placeholder, tags,
 * dates, course-type label, progress, credits and click handlers. It switches to a session layout
 * when the nearest parent row above the child is the "enrolled_sessions" section.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.model.LearnUserModel
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder

import java.util.Locale

import kotlinx.android.synthetic.main.learn_lms_child.view.*
import kotlinx.android.synthetic.main.section_lms_header.view.*

class LMSAdapter(data: ArrayList<LearnSectionModel>, context: Context, onViewAllCourse: OnViewAllCourse?) : ExpandableRecyclerAdapter<LMSAdapter.SectionViewHolder, LMSAdapter.LearningViewHolder>(ArrayList<ParentListItem>()) {
    // Set to the child's model on a long press and only overwritten by the next long press, so
    // callers read it after the press to know which course was pressed.
    var selectedModel: LearnModel? = null

    // Shared between parent and child binding, so its value at any moment is whatever the most
    // recent bind wrote; each child bind recomputes it from the child's own section before using
    // it.
    private var isEnrolledSessions = false

    var context: Context

    // Nullable, but notifyViewAllClick dereferences it with !!, so a null listener throws as soon
    // as that method is called.
    private var viewAllListener: OnViewAllCourse?

    var dataList: ArrayList<LearnSectionModel>

    // Header and footer are switched off before setData, so the base adapter lays out only section
    // and item rows; dataList is a new list, so later changes to the caller's list do not reach
    // the adapter.
    init {
        this.context = context
        viewAllListener = onViewAllCourse
        dataList = ArrayList()
        setFooter(false)
        setHeader(false)
        dataList.addAll(data)
        super.setData(dataList)
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup?): SectionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.section_lms_header, parentViewGroup, false)
        return SectionViewHolder(view)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup?): LearningViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.learn_lms_child, childViewGroup, false)
        return LearningViewHolder(view)
    }

    override fun onBindParentViewHolder(parentViewHolder: SectionViewHolder?, position: Int, parentListItem: ParentListItem?) {
        val learnSectionModel = parentListItem as LearnSectionModel
        // For example, a section named "Assigned" with count 5 gets the title "Assigned (5)".
        val sectionTitle = """${learnSectionModel.name} (${learnSectionModel.count})"""
        parentViewHolder!!.itemView.sectionLabel.text = sectionTitle
        // Child rows set this flag again from their own section when they are bound.
        isEnrolledSessions = learnSectionModel.keyName == "enrolled_sessions"
        // Count 0 hides the whole header, counts above 3 add the "view all" control, and any other
        // count (1 to 3, or a negative value) shows only the label; e.g. count 4 shows both.
        if (learnSectionModel.count == 0) {
            parentViewHolder.itemView.sectionLabel.hide()
            parentViewHolder.itemView.viewAll.hide()
        } else if (learnSectionModel.count > 3) {
            parentViewHolder.itemView.sectionLabel.show()
            parentViewHolder.itemView.viewAll.show()
            MAThemeUtil.setTextViewThemeColor(parentViewHolder.itemView.viewAll)
            parentViewHolder.itemView.viewAll.setOnClickListener(ClickDispatchListener(this, learnSectionModel, 0))
        } else {
            parentViewHolder.itemView.sectionLabel.show()
            parentViewHolder.itemView.viewAll.hide()
        }
        // Removes any click handler the recycled header row may carry, so a tap on the header
        // itself triggers nothing set by this adapter.
        parentViewHolder.itemView.setOnClickListener(null)
    }

    // Forwards a section to the listener given at construction; it throws if that listener was
    // null.
    fun notifyViewAllClick(learnSectionModel: LearnSectionModel) {
        viewAllListener!!.onViewAllClick(learnSectionModel)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(childViewHolder: LearningViewHolder?, position: Int, childListItem: Any?) {
        val model = childListItem as LearnModel
        childViewHolder!!.itemView.learnLabel.text = model.name
        // The bar's drawable must be a LayerDrawable whose android.R.id.progress layer is a
        // ClipDrawable, otherwise these casts throw; the fill is tinted with theme_color on every
        // bind.
        var progressImage = childViewHolder.itemView.courseProgressbar.progressDrawable
        progressImage = (progressImage as LayerDrawable).findDrawableByLayerId(android.R.id.progress)
        progressImage = progressImage as ClipDrawable
        progressImage.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.SRC_IN))
        // Picks one of three visuals: the remote image when imageUrl is set, otherwise an icon
        // glyph from iconProperty, otherwise a default image glyph on a default background.
        if (model.imageUrl.isNotEmpty()) {
            childViewHolder.itemView.placeHolder.hide()
            childViewHolder.itemView.image.show()
            // Both the intermediate and the final image resize the view, so the aspect ratio and
            // scale type follow whatever image is currently shown.
            val listener: ControllerListener<Any?> = object : BaseControllerListener<Any?>() {
                override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
                    super.onFinalImageSet(id, imageInfo, animatable)
                    updateViewSize(childViewHolder.itemView.image, imageInfo as ImageInfo?)
                }

                override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                    super.onIntermediateImageSet(id, imageInfo)
                    updateViewSize(childViewHolder.itemView.image, imageInfo as ImageInfo?)
                }
            }
            // The placeholder drawable is loaded as the low-resolution request, the view's
            // previous controller is passed in for reuse, and on failure the last image stays on
            // screen.
            val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(context, R.drawable.placeholder_1))!!)
                    .setImageRequest(ImageRequest.fromUri(model.imageUrl))
                    .setOldController(childViewHolder.itemView.image.controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(listener)
                    .build()
            if (controller != null) {
                childViewHolder.itemView.image.controller = controller
            }
        } else if (model.iconProperty.isNotEmpty()) {
            try {
                // iconProperty is read as "textColor:backgroundColor:iconName"; with fewer than
                // three parts or an unparsable color, the exception is swallowed and the
                // placeholder keeps the values already set on it.
                val iconProperty = model.iconProperty.split(":").toTypedArray()
                val textColor = iconProperty[0]
                val backgroundColor = iconProperty[1]
                val iconName = iconProperty[2]
                childViewHolder.itemView.placeHolder.setBackgroundColor(Color.parseColor(backgroundColor))
                childViewHolder.itemView.placeHolder.setTextColor(Color.parseColor(textColor))
                // The font comes from TextDrawable.getFont for the icon name, and the glyph text
                // is the string resource with that same name.
                childViewHolder.itemView.placeHolder.typeface = TextDrawable.getFont(context, iconName)
                childViewHolder.itemView.placeHolder.text = Utility.getStringResourceByName(context, iconName)
            } catch (e: Exception) { /*nothing*/
            }
            childViewHolder.itemView.image.hide()
            childViewHolder.itemView.placeHolder.show()
        } else {
            try {
                // Without an image or iconProperty, the placeholder shows the far_fa_image glyph
                // in white on course_bg_default.
                childViewHolder.itemView.placeHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                childViewHolder.itemView.placeHolder.setTextColor(ContextCompat.getColor(context, R.color.white))
                childViewHolder.itemView.placeHolder.text = context.getString(R.string.far_fa_image)
            } catch (e: Exception) { /*nothing*/
            }
            childViewHolder.itemView.image.hide()
            childViewHolder.itemView.placeHolder.show()
        }

        //Mandatory
        if (!model.isMandatory) childViewHolder.itemView.mandatoryLabel.hide() else childViewHolder.itemView.mandatoryLabel.show()

        //Elective
        if (!model.isElective) childViewHolder.itemView.electiveLabel.hide() else childViewHolder.itemView.electiveLabel.show()

        //Category
        if (model.categoryNames.isNotEmpty()) {
            // With several categories only the first is named, followed by the "more" text
            // carrying the count of the rest; e.g. three categories show the first name with "2".
            if (model.categoryNames.size > 1) {
                val categoryName = joinNames(ArrayList(model.categoryNames.subList(0, 1)))
                if (childViewHolder.itemView.categoryName != null) childViewHolder.itemView.categoryName.text = categoryName +
                        String.format(context.getString(R.string.str_count_more),
                        (model.categoryNames.size - 1).toString())
            } else {
                val categoryName = joinNames(model.categoryNames)
                if (childViewHolder.itemView.categoryName != null) childViewHolder.itemView.categoryName.text = categoryName
            }
            if (childViewHolder.itemView.categoryName != null) childViewHolder.itemView.categoryName.show()
        } else if (childViewHolder.itemView.categoryName != null) childViewHolder.itemView.categoryName.hide()

        //Due Date or Past Due Date
        if (model.dueIn.isNotEmpty()) {
            // A due-in text takes priority and hides the past-due line; the past-due date is shown
            // only when dueIn is empty and is parsed as a Long, so a non-numeric value throws.
            childViewHolder.itemView.dueDays.text = model.dueIn
            childViewHolder.itemView.dueDays.show()
            childViewHolder.itemView.pastDue.hide()
        } else {
            childViewHolder.itemView.dueDays.hide()
            if (model.pastDueDate.isNotEmpty()) {
                childViewHolder.itemView.pastDue.text = String.format(context.getString(R.string.str_past_due_date), TimeUtility.formatTimeOfByUserDate(model.pastDueDate.toLong()))
                childViewHolder.itemView.pastDue.show()
            } else childViewHolder.itemView.pastDue.hide()
        }

        //Assigned On Date
        if (model.stage != 1 && model.assignedOn.isNotEmpty()) {
            // Shown only when stage is not 1 and assignedOn is non-empty; the value is parsed as a
            // Long timestamp.
            childViewHolder.itemView.assignedOn.text = String.format(context.getString(R.string.str_assigned_on_date), TimeUtility.formatTimeOfByUserDate(model.assignedOn.toLong()))
            childViewHolder.itemView.assignedOn.show()
        } else childViewHolder.itemView.assignedOn.hide()

        //Completed On Date
        if (model.completedOn.isNotEmpty()) {
            // This runs after the due-date block, so a completed course always hides both the due
            // and past-due lines, whatever that block showed.
            childViewHolder.itemView.completedOn.text = String.format(context.getString(R.string.str_completed_on_date), TimeUtility.formatTimeOfByUserDate(model.completedOn.toLong()))
            childViewHolder.itemView.completedOn.show()
            childViewHolder.itemView.dueDays.hide()
            childViewHolder.itemView.pastDue.hide()
        } else childViewHolder.itemView.completedOn.hide()

        //LMS Course Label
        childViewHolder.itemView.selfLearning.show()
        // Curriculum takes precedence over instructor-led delivery; each branch sets the label
        // text and a color from ConfigurationCache, and Color.parseColor throws if that color
        // string is invalid.
        when {
            model.isCurriculum -> {
                childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsCurriculumLabel
                childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
                childViewHolder.itemView.rlProgressBarResume.hide()
            }
            model.deliveryMode.isNotEmpty() && model.deliveryMode == "lms_instructor_led_training" -> {
                childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsILTLabel
                childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
                childViewHolder.itemView.rlProgressBarResume.hide()
            }
            else -> {
                childViewHolder.itemView.selfLearning.text = ConfigurationCache.lmsSelfPacedLearningLabel
                childViewHolder.itemView.selfLearning.setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
                // The progress row appears only for self-paced courses that are not "scorm", are
                // at stage 0 and are not viewed as instructor; e.g. a stage 1 course hides it.
                if (model.courseType != "scorm" && model.stage == 0 && !model.isInstructor) {
                    childViewHolder.itemView.rlProgressBarResume.show()
                    childViewHolder.itemView.courseProgressbar.progress = model.courseProgress
                } else childViewHolder.itemView.rlProgressBarResume.hide()
            }
        }

        //Estimated Time
        if (model.estimatedDuration.isNotEmpty() && model.estimatedDuration != "0h 00m") {
            // Reached only when the duration is non-empty and not exactly "0h 00m", which is
            // treated as having no estimate.
            childViewHolder.itemView.estimatedTimeText.text = model.estimatedDuration
            childViewHolder.itemView.llEstimatedTime.show()
            // The vertical separator depends on the visibility of the course-type label set in the
            // block above.
            if (childViewHolder.itemView.selfLearning.isShowing) childViewHolder.itemView.estimatedVertical.show()
            else childViewHolder.itemView.estimatedVertical.hide()
        } else {
            childViewHolder.itemView.llEstimatedTime.hide()
        }

        //Credits
        if (model.credits.isNotEmpty() && model.credits != "0") {
            // A credits value such as "3::x" shows "3"; "::x" leaves an empty count and hides the
            // label; only the literal "0" counts as zero, so "0::x" still shows "0".
            if (model.credits.contains("::")) {
                val creditCount = model.credits.split("::").toTypedArray()[0]
                if (creditCount.isNullOrEmpty()) childViewHolder.itemView.creditsLabel.hide() else {
                    childViewHolder.itemView.creditsLabel.text = String.format(context.getString(R.string.str_credits_count), creditCount)
                    childViewHolder.itemView.creditsLabel.show()
                }
            } else {
                childViewHolder.itemView.creditsLabel.text = String.format(context.getString(R.string.str_credits_count), model.credits)
                childViewHolder.itemView.creditsLabel.show()
            }
        } else childViewHolder.itemView.creditsLabel.hide()

        //long click
        childViewHolder.itemView.setOnLongClickListener {
            // Returning false leaves the long press unconsumed; the only effect here is recording
            // the pressed model.
            selectedModel = model
            false
        }

        //On click
        childViewHolder.itemView.setOnClickListener {
            // A tap opens the course detail through KUtility with this row's model.
            KUtility.openCourseDetail(model, context)
        }
        //Session Layout Visibility
        isEnrolledSessions = ((mItemList.subList(0, position).last { it is ParentWrapper } as ParentWrapper).parentListItem as LearnSectionModel).keyName == "enrolled_sessions"
        // The section is found by taking the items before this position and picking the last
        // ParentWrapper; e.g. with items [P(a), c, c, P(b), c], position 4 resolves to P(b). This
        // throws if no parent row precedes the position.
        if (isEnrolledSessions) {
            childViewHolder.itemView.rlProgressBarResume.hide()
            childViewHolder.itemView.categoryName.hide()
            childViewHolder.itemView.statusLayout.hide()
            childViewHolder.itemView.enrolledSessionLayout.show()
            if (model.iltSessionModel.iltSessionTitle.isNullOrEmpty().not()) {
                childViewHolder.itemView.sessionTitle.text = String.format(context.getString(R.string.str_enrolled_session_title), ConfigurationCache.lmsSessionLabelSingular, model.iltSessionModel.iltSessionTitle)
                childViewHolder.itemView.sessionTitle.show()
            } else childViewHolder.itemView.sessionTitle.hide()
            if (model.iltSessionModel.iltStartDate.isNullOrEmpty().not() && model.iltSessionModel.iltEndDate.isNullOrEmpty().not()) {
                // The range is built as "start - end", each formatted without timezone; if either
                // end is missing, the text is cleared but the view's visibility is left unchanged.
                val sessionDate = """${TimeUtility.formatTimeOfByUserDateWithoutTimezone(model.iltSessionModel.iltStartDate.toLong())} - ${TimeUtility.formatTimeOfByUserDateWithoutTimezone(model.iltSessionModel.iltEndDate.toLong())}"""
                childViewHolder.itemView.sessionDate.text = String.format(context.getString(R.string.str_session_date), sessionDate)
            } else childViewHolder.itemView.sessionDate.text = ""
            if (model.iltSessionModel.iltSessionLocation.isNullOrEmpty().not()) {
                childViewHolder.itemView.sessionLocation.text = String.format(context.getString(R.string.str_location), model.iltSessionModel.iltSessionLocation)
                childViewHolder.itemView.sessionLocation.show()
            } else childViewHolder.itemView.sessionLocation.hide()
            if (model.iltSessionModel.iltSessionUrl.isNullOrEmpty().not()) {
                childViewHolder.itemView.sessionUrl.text = String.format(context.getString(R.string.str_url), model.iltSessionModel.iltSessionUrl)
                childViewHolder.itemView.sessionUrl.show()
            } else childViewHolder.itemView.sessionUrl.hide()
            // "c" maps to classroom and "w" to webinar, in any case; any other value, including
            // empty, shows both names joined by ", ".
            val sessionType = when (model.iltSessionModel.iltSessionType.lowercase(Locale.getDefault())) {
                "c" -> context.getString(R.string.str_session_classroom)
                "w" -> context.getString(R.string.str_session_webinar)
                else -> context.getString(R.string.str_session_classroom) + ", " + context.getString(R.string.str_session_webinar)
            }
            childViewHolder.itemView.sessionType.text = String.format(context.getString(R.string.str_session_type), ConfigurationCache.lmsSessionLabelSingular, sessionType)
        } else {
            // Holders are reused across sections, so rows outside the session section must restore
            // the status layout and hide the session views that a session row may have shown.
            childViewHolder.itemView.statusLayout.show()
            childViewHolder.itemView.sessionTitle.hide()
            childViewHolder.itemView.enrolledSessionLayout.hide()
        }
    }

    // Relies on ArrayList.toString producing "[a, b]" and strips the brackets, giving "a, b" built
    // from each element's own toString.
    private fun joinNames(list: ArrayList<LearnUserModel>): String {
        return list.toString().replace("[", "").replace("]", "")
    }

    // Headers are disabled in init, so no header holder is ever needed and null is returned.
    override fun onCreateHeaderHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    // Footers are likewise disabled in init, so this returns null and the bind below does nothing.
    override fun onCreateFooterHolder(holder: ViewGroup?): RecyclerView.ViewHolder? {
        return null
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
    // Drops the long-click listener before handing the holder back, so the recycled view no longer
    // refers to the previous row's model.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnLongClickListener(null)
        super.onViewRecycled(holder)
    }

    // Both holders add nothing to their base classes; binding reaches the row views through
    // synthetic properties on itemView.
    inner class SectionViewHolder(view: View) : ParentViewHolder(view)
    inner class LearningViewHolder(view: View) : ChildViewHolder(view)
    // Refills the same dataList instance rather than replacing it, hands it to the base adapter
    // again, then redraws every row.
    fun setListData(listData: ArrayList<LearnSectionModel>) {
        dataList.clear()
        dataList.addAll(listData)
        super.setData(dataList)
        notifyDataSetChanged()
    }

    // The aspect ratio is width over height, e.g. 400x200 gives 2.0; images at least 100 pixels in
    // both dimensions use FIT_XY, smaller ones such as 80x300 use CENTER_INSIDE. The division is
    // done in floats, so a zero height gives an infinite or NaN ratio rather than an exception.
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            val ratio = imageInfo.width.toFloat() / imageInfo.height
            drawView.aspectRatio = ratio
            if (imageInfo.width >= 100 && imageInfo.height >= 100) drawView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            else drawView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
        }
    }
}
