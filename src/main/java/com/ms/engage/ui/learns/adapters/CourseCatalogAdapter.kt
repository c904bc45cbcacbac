/*
 * Shows a list of learning items in a RecyclerView, with an optional trailing footer row that asks
 * the listener for more items whenever it scrolls into view. Two lists are kept: datalist is what
 * the rows display, and dataListOriginal is the unfiltered copy that the name filter searches.
 * setListData replaces both lists, while the filter replaces only datalist. Binding reads each
 * LearnModel and sets the visibility of many child views, and most branches set both the shown and
 * hidden state so recycled rows do not keep state from an earlier item.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

/**
 * sectionKey switches rows to the enrolled-session layout when it equals "enrolled_sessions", and
 * moreListener is called each time the footer row attaches.
 */
class CourseCatalogAdapter(
    var sectionKey: String,
    var datalist: ArrayList<LearnModel>,
    var context: Context,
    private var moreListener: OnLoadMoreListener?,
    val activity: LMSActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Created on first call to getFilter and reused after that, so its count and oldConstraint
     * persist between filter runs.
     */
    private var filter: CourseCatalogFilter? = null
    /**
     * When true, getItemCount adds one footer row after the items. Within this class only
     * publishResults changes it, and only to false, when a filter run finds no matches.
     */
    var isFooter = true
    /**
     * When true, binding hides progress, mandatory and elective labels, all date labels and the
     * category name.
     */
    var fromCategory = false
    /**
     * Holds the full list that the filter searches, so filtering can narrow datalist and later
     * restore it without losing items.
     */
    var dataListOriginal: ArrayList<LearnModel> = ArrayList()
    var isShareFragment = false

    /**
     * Copies the item references into a separate list, so later structural changes to datalist do
     * not change the filter's source.
     */
    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(datalist)
    }

    /**
     * Caches no child views, so onBindViewHolder looks up every child by id on each bind.
     */
    inner class CourseCatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * viewType comes from getItemViewType; any value other than VIEW_ITEM gets the footer layout
     * and a FooterHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEM) {
            val croplist = LayoutInflater.from(context).inflate(R.layout.learn_lms_child, parent, false)
            return CourseCatalogViewHolder(croplist)
        } else {
            val croplist = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(croplist)
        }
    }
    
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseCatalogViewHolder) {
            // The index is always within datalist, because getItemViewType returns VIEW_ITEM only
            // for positions below datalist.size.
            val model: LearnModel = datalist[position]
            (holder.itemView.findViewById(R.id.learnLabel) as? TextView)?.text = model.name

            val itemView = holder.itemView
            // A non-empty image URL shows the remote image and hides the glyph placeholder;
            // otherwise the placeholder text view is styled and shown instead.
            if (model.imageUrl.isNotEmpty()) {

                (itemView.findViewById(R.id.placeHolder) as TextView).hide()
                (itemView.findViewById(R.id.image) as SimpleDraweeView).show()

                // Resizes the view for both intermediate and final images, so the aspect ratio
                // follows whichever image has arrived most recently.
                val controllerListener: BaseControllerListener<ImageInfo> =
                    object : BaseControllerListener<ImageInfo>() {
                        override fun onFinalImageSet(
                            id: String,
                            imageInfo: ImageInfo?,
                            animatable: Animatable?
                        ) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            updateViewSize(itemView.findViewById(R.id.image), imageInfo)
                        }

                        override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
                            super.onIntermediateImageSet(id, imageInfo)
                            updateViewSize(itemView.findViewById(R.id.image), imageInfo)
                        }
                    }

                // The low-resolution request shows the bundled placeholder drawable while the
                // remote image loads. Passing the view's current controller as the old controller
                // lets Fresco reuse it on a recycled row, and retaining the image on failure keeps
                // the last shown image instead of clearing it.
                val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(context, R.drawable.placeholder_1))!!)
                    .setImageRequest(ImageRequest.fromUri(model.imageUrl)).setOldController((itemView.findViewById<View>(R.id.image) as SimpleDraweeView).controller).setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener).build()
                if (controller != null) {
                    itemView.findViewById<SimpleDraweeView>(R.id.image).controller = controller
                }

            } else {
                try {
                    // The property is read as three colon-separated parts: icon color, background
                    // color and icon name. For example, "#FFFFFF:#3366CC:fa_book" gives white
                    // glyph text on a #3366CC background, with font and text looked up from
                    // "fa_book". Fewer than three parts or an unparsable color throws, and the
                    // catch below swallows it.
                    if (model.iconProperty.isNotEmpty()) {
                        val iconPropery = model.iconProperty.split(":")
                        val iconColor = iconPropery[0]
                        val bgColor = iconPropery[1]
                        val iconName = iconPropery[2]
                        itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(Color.parseColor(bgColor))
                        itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(Color.parseColor(iconColor))
                        itemView.findViewById<TextView>(R.id.placeHolder).typeface = TextDrawable.getFont(context, iconName)
                        itemView.findViewById<TextView>(R.id.placeHolder).text = Utility.getStringResourceByName(context, iconName)
                    } else {
                        // Without an icon property the placeholder uses the default course
                        // background, white text and a generic image glyph string.
                        itemView.findViewById<TextView>(R.id.placeHolder).setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                        itemView.findViewById<TextView>(R.id.placeHolder).setTextColor(ContextCompat.getColor(context, R.color.white))
                        itemView.findViewById<TextView>(R.id.placeHolder).text = context.getString(R.string.far_fa_image)
                    }
                }catch (e:Exception){
                    // A malformed icon property leaves the placeholder as it is
                }
                (itemView.findViewById(R.id.image) as SimpleDraweeView).hide()
                (itemView.findViewById(R.id.placeHolder) as TextView).show()
            }

            // Category browsing shows only name, image, badge, estimate and credits, so every
            // enrollment-specific widget is hidden here.
            if (fromCategory) {
                (itemView.findViewById(R.id.rlProgressBarResume) as RelativeLayout).hide()
                (itemView.findViewById(R.id.mandatoryLabel) as TextView).hide()
                (itemView.findViewById(R.id.electiveLabel) as TextView).hide()
                (itemView.findViewById(R.id.dueDays) as TextView).hide()
                (itemView.findViewById(R.id.pastDue) as TextView).hide()
                (itemView.findViewById(R.id.assignedOn) as TextView).hide()
                (itemView.findViewById(R.id.completedOn) as TextView).hide()
                (itemView.findViewById(R.id.categoryName) as TextView).hide()
            } else {
                if (model.categoryNames.isNotEmpty()) {
                    if (model.categoryNames.size > 1) {
                        // Only the first category name is shown, plus a "more" suffix formatted
                        // with the remaining count. For example, three categories show the first
                        // name followed by the suffix formatted with "2".
                        val categoryNames = ArrayList(model.categoryNames.subList(0, 1)).formatCategoryNames()
                        (itemView.findViewById(R.id.categoryName) as? TextView)?.text = categoryNames + context.getString(R.string.str_count_more).format((model.categoryNames.size - 1).toString())
                    } else {
                        val categoryNames = model.categoryNames.formatCategoryNames()
                        (itemView.findViewById(R.id.categoryName) as? TextView)?.text = categoryNames
                    }
                    itemView.findViewById<TextView>(R.id.categoryName)?.let{
                        it.show()
                    }
                } else{
                    itemView.findViewById<TextView>(R.id.categoryName)?.let{
                        it.hide()
                    }
                }
                if (!model.isMandatory) {
                    (itemView.findViewById(R.id.mandatoryLabel) as TextView).hide()
                } else {
                    (itemView.findViewById(R.id.mandatoryLabel) as TextView).show()
                }
                if (!model.isElective) {
                    (itemView.findViewById(R.id.electiveLabel) as TextView).hide()
                } else {
                    (itemView.findViewById(R.id.electiveLabel) as TextView).show()
                }
                // A due-in text takes priority; the past-due label is considered only when dueIn
                // is empty.
                if (model.dueIn.isNotEmpty()) {
                    (itemView.findViewById(R.id.dueDays) as? TextView)?.text = model.dueIn
                    (itemView.findViewById(R.id.dueDays) as TextView).show()
                    (itemView.findViewById(R.id.pastDue) as TextView).hide()
                } else {
                    (itemView.findViewById(R.id.dueDays) as TextView).hide()
                    if (model.pastDueDate.isNotEmpty()) {
                        // pastDueDate is held as a string and parsed here as a Long timestamp
                        // before being formatted for the user.
                        val duedate = TimeUtility.formatTimeOfByUserDate(model.pastDueDate.toLong())
                        (itemView.findViewById(R.id.pastDue) as? TextView)?.text = context.getString(R.string.str_past_due_date).format(duedate)

                        (itemView.findViewById(R.id.pastDue) as TextView).show()
                    } else {
                        (itemView.findViewById(R.id.pastDue) as TextView).hide()
                    }
                }
                // The assigned date is shown for any stage other than 1, provided a timestamp is
                // present.
                if (model.stage != 1 && model.assignedOn.isNotEmpty()) {
                    (itemView.findViewById(R.id.assignedOn) as? TextView)?.text = context.getString(R.string.str_assigned_on_date).format(TimeUtility.formatTimeOfByUserDate(model.assignedOn.toLong()))
                    (itemView.findViewById(R.id.assignedOn) as TextView).show()
                } else {
                    (itemView.findViewById(R.id.assignedOn) as TextView).hide()
                }
                // This check runs after the due-date logic, so a completed item hides the due and
                // past-due labels even if they were just shown above.
                if (model.completedOn.isNotEmpty()) {
                    (itemView.findViewById(R.id.completedOn) as? TextView)?.text = context.getString(R.string.str_completed_on_date).format(TimeUtility.formatTimeOfByUserDate(model.completedOn.toLong()))
                    (itemView.findViewById(R.id.completedOn) as TextView).show()
                    (itemView.findViewById(R.id.dueDays) as TextView).hide()
                    (itemView.findViewById(R.id.pastDue) as TextView).hide()
                } else {
                    (itemView.findViewById(R.id.completedOn) as TextView).hide()
                }
                // The progress bar appears only for a non-curriculum, non-SCORM item at stage 0
                // where the user is not the instructor; every other case hides it.
                if (model.isCurriculum) {
                    (itemView.findViewById(R.id.rlProgressBarResume) as RelativeLayout).hide()
                }
                else if (model.courseType != "scorm" && model.stage == 0 && !model.isInstructor) {
                    (itemView.findViewById(R.id.rlProgressBarResume) as RelativeLayout).show()
                    itemView.findViewById<ProgressBar>(R.id.courseProgressbar).progress = model.courseProgress
                } else {
                    (itemView.findViewById(R.id.rlProgressBarResume) as RelativeLayout).hide()
                }
                // This runs after the progress logic, so the enrolled-sessions section hides the
                // progress bar even when the branch above showed it, and it swaps the status block
                // for session title, dates, location and type.
                when (sectionKey) {
                    "enrolled_sessions" -> {
                        (itemView.findViewById(R.id.rlProgressBarResume) as RelativeLayout).hide()
                        (itemView.findViewById(R.id.statusLayout) as LinearLayout).hide()
                        (itemView.findViewById(R.id.sessionTitle) as TextView).show()
                        (itemView.findViewById(R.id.enrolledSessionLayout) as LinearLayout).show()
                        (itemView.findViewById(R.id.sessionTitle) as? TextView)?.text = context.getString(R.string.str_enrolled_session_title).format(ConfigurationCache.lmsSessionLabelSingular,model.iltSessionModel.iltSessionTitle)
                        (itemView.findViewById(R.id.sessionDate) as? TextView)?.text = context.getString(R.string.str_session_date).format(TimeUtility.formatTimeOfByUserDate(model.iltSessionModel.iltStartDate.toLong())+" - "+TimeUtility.formatTimeOfByUserDate(model.iltSessionModel.iltEndDate.toLong()))
                        (itemView.findViewById(R.id.sessionLocation) as? TextView)?.text = context.getString(R.string.str_location).format(model.iltSessionModel.iltSessionLocation)
                        // Session type code "c" means classroom and "w" means webinar. Any other
                        // code, including an empty one, shows both labels joined by a comma.
                        val sessionType = when (model.iltSessionModel.iltSessionType.lowercase(Locale.getDefault())) {
                            "c" -> context.getString(R.string.str_session_classroom)
                            "w" -> context.getString(R.string.str_session_webinar)
                            else -> "${context.getString(R.string.str_session_classroom)},${context.getString(R.string.str_session_webinar)}"
                        }
                        (itemView.findViewById(R.id.sessionType) as? TextView)?.text = context.getString(R.string.str_session_type).format(ConfigurationCache.lmsSessionLabelSingular,sessionType)
                    }
                    else -> {
                        (itemView.findViewById(R.id.statusLayout) as LinearLayout).show()
                        (itemView.findViewById(R.id.sessionTitle) as TextView).hide()
                        (itemView.findViewById(R.id.enrolledSessionLayout) as LinearLayout).hide()
                    }
                }
            }
            (itemView.findViewById(R.id.selfLearning) as TextView).show()
            // Badge text and color come from ConfigurationCache and are chosen in order:
            // curriculum first, then instructor-led training, then self-paced for everything else.
            if (model.isCurriculum) {
                itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsCurriculumLabel
                itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
            } else if (model.deliveryMode.isNotEmpty() && model.deliveryMode == "lms_instructor_led_training"){
                itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsILTLabel
                itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsILTLabelColor))
            }
            else {
                itemView.findViewById<TextView>(R.id.selfLearning).text = ConfigurationCache.lmsSelfPacedLearningLabel
                itemView.findViewById<TextView>(R.id.selfLearning).setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
            }
            // The literal "0h 00m" counts as no estimate, so the estimate block is hidden for it
            // as well as for an empty value.
            if (model.estimatedDuration.isNotEmpty() && model.estimatedDuration != "0h 00m") {
                (itemView.findViewById(R.id.estimatedTimeText) as? TextView)?.text = model.estimatedDuration
                itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).show()
                // The divider between the badge and the estimate is shown only while the badge
                // itself is visible.
                if ((itemView.findViewById<TextView>(R.id.selfLearning)).isShowing()) {
                    itemView.findViewById<View>(R.id.estimatedVertical).show()
                } else {
                    itemView.findViewById<View>(R.id.estimatedVertical).hide()
                }
            }
            else{
                itemView.findViewById<LinearLayout>(R.id.llEstimatedTime).hide()
            }
            // A credits value of "0" hides the label. A value containing "::" shows only the text
            // before the first "::", so "3::x" shows 3 and "::x" hides the label.
            if(model.credits.isNotEmpty() && model.credits != "0"){
                if(model.credits.contains("::")){
                    val credit = model.credits.split("::")[0]

                    if(!credit.isNullOrEmpty())
                    {
                        (itemView.findViewById(R.id.creditsLabel) as? TextView)?.text = context.getString(R.string.str_credits_count).format(credit)
                        (itemView.findViewById(R.id.creditsLabel) as TextView).show()
                    }
                    else
                        (itemView.findViewById(R.id.creditsLabel) as TextView).hide()
                }
                else{
                    (itemView.findViewById(R.id.creditsLabel) as? TextView)?.text = context.getString(R.string.str_credits_count).format(model.credits)
                    (itemView.findViewById(R.id.creditsLabel) as TextView).show()
                }
            }
            else
                (itemView.findViewById(R.id.creditsLabel) as TextView).hide()

            // The listener is reattached on every bind, so a recycled row opens the item it
            // currently shows.
            holder.itemView.setOnClickListener { KUtility.openCourseDetail(model, context) }
        }
    }

    
    /**
     * Strips the brackets from the list's toString output, so names join as "A, B" using each
     * element's toString. Any bracket characters inside a name are removed as well.
     */
    private fun ArrayList<LearnUserModel>.formatCategoryNames(): String? {
        return this.toString().replace("[","").replace("]","")
            
    }
    
    /**
     * Returns the single lazily created filter instance.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = CourseCatalogFilter()
        }
        return filter
    }
    
    override fun getItemCount(): Int {
        // With the footer enabled, 10 items give 11 rows, and row index 10 is the footer.
        return if (isFooter) datalist.size + 1 else datalist.size
    }
    
    override fun getItemViewType(position: Int): Int {
        // Positions at or beyond datalist.size are the footer; with 10 items, position 10 returns
        // FOOTER_ITEM.
        return if (position < datalist.size) VIEW_ITEM else FOOTER_ITEM
    }
    
    @SuppressLint("SetTextI18n")
    inner class FooterHolder(it: View) : RecyclerView.ViewHolder(it) {
        init {
            (itemView.findViewById(R.id.old_feeds_id) as TextView).text = context.getString(R.string.fetch_more)+" "+ConfigurationCache.lmsCourseLabelPlural
            MAThemeUtil.setThemColorTextSelector((itemView.findViewById(R.id.old_feeds_id) as TextView))
            MAThemeUtil.setProgressBarColor((itemView.findViewById(R.id.old_feeds_footer_progressbar) as ProgressBar))
        }
    }
    
    /**
     * Called each time the footer attaches, so onLoadMore can fire again whenever the footer
     * scrolls out of view and back in.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener?.onLoadMore()
        }
    }
    
    /**
     * Filters by case-insensitive substring match on item name, always searching dataListOriginal
     * rather than the currently shown list.
     */
    inner class CourseCatalogFilter : Filter() {
        var count = 0
        /**
         * Records the constraint from the most recent publish.
         */
        var oldConstraint: CharSequence? = ""
        
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraintMain: CharSequence): FilterResults {
            val constraint = constraintMain.toString().lowercase(Locale.getDefault())
            val result = FilterResults()
            val original = dataListOriginal
            if (constraint.trim().isNotEmpty()) {
                val matches = ArrayList<LearnModel>()
                if (original.isNotEmpty()) {
                    val size = original.size
                    for (i in 0 until size) {
                        val model = original[i]
                        if (model.name.lowercase(Locale.getDefault()).contains(constraint))
                            matches.add(model)
                    }
                }
                result.values = matches
                result.count = matches.size
            } else {
                val allItems = ArrayList(original)
                result.values = allItems
                result.count = allItems.size
            }
            
            return result
        }
        
        /**
         * Runs on the main thread and swaps datalist for the result list. A result with zero
         * matches switches the footer off, and this filter never switches it back on.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                datalist = results.values as ArrayList<LearnModel>
                count = results.count
                if (count == 0) {
                    isFooter = false
                }
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    /**
     * Replaces both lists and redraws. datalist keeps the caller's list object, while
     * dataListOriginal gets its own copy.
     */
    fun setListData(listData: ArrayList<LearnModel>) {
        datalist = listData
        dataListOriginal = ArrayList(listData)
        notifyDataSetChanged()
    }

    /**
     * The aspect ratio is width divided by height, so a 400 by 200 image gives 2.0. If either side
     * is under 100 pixels, the image is centered inside without stretching; otherwise it is
     * stretched to fill the view.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            drawView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            if (imageInfo.width < 100 || imageInfo.height < 100){
                drawView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            }
            else {
                drawView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
            }
        }
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder.
     */
    companion object {
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
