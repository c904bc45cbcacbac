/*
 * Shows a paged list of staff members' learning summaries in a RecyclerView, with an optional
 * trailing footer row that asks for more data. The constructor copies the given list into
 * dataListOriginal and stores the avatar placeholder size in a companion field shared by every
 * instance. onBindViewHolder fills each staff row from its model, hands the avatar to processView,
 * and wires a tap to openProfile, which starts either the self or the colleague profile screen.
 * Each time the footer row is attached to the window, the load-more listener is called; isFooter
 * decides whether that row exists at all.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MyStaffLearningModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class MyStaffLearningAdapter(
    var dataList: java.util.ArrayList<MyStaffLearningModel>,
    var context: Context,
    private val moreListener: OnLoadMoreListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While true, one extra position follows the data, and each time it comes into view another
     * load is requested.
     */
    var isFooter = true
    /**
     * Copy of the last list supplied; after setListData, dataList and this copy hold the same
     * items.
     */
    var dataListOriginal : java.util.ArrayList<MyStaffLearningModel> = ArrayList()
    init {
        this.isFooter = true
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
        // dp50 lives in the companion object, so constructing any adapter changes the placeholder
        // size used by all instances.
        dp50 = UiUtility.dpToPx(context, 50f)
    }
    /**
     * Keeps no view references, so every bind looks the child views up again with findViewById.
     */
    class TranscriptHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return if (isFooter) {
            // Example: 10 staff with isFooter true gives 11 positions, and position 10 is the
            // footer.
            dataList.size + 1 // +1 for the footer
        } else dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the data size is the footer; with isFooter false no such
        // position is requested.
        return if (position < dataList.size) {
            VIEW_ITEM
        } else {
            FOOTER_ITEM
        }
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Footer holders are not bound here; their label is set once when they are created.
        if (holder is TranscriptHolder) {
            val model = dataList[position]

            holder.itemView.findViewById<TextView>(R.id.name).text = model.name

            // Hours and minutes are wrapped in bold HTML and inserted into the localized template,
            // so 2 and 15 become a bold "2hr 15min".
            holder.itemView.findViewById<TextView>(R.id.trainingTime).text = KUtility.fromHtml(
                context.getString(R.string.str_staff_training_time).format(
                    "<b>" + "${model.trainigTimeHr}hr" + " " + "${model.trainigTimeMin}min" + "</b>"
                )
            )
            processView(holder.itemView.findViewById<SimpleDraweeView>(R.id.profile_img), position)

            // Rows with no learner activity swap the course counters for a single message; both
            // branches set visibility because recycled views keep the previous row's state.
            if (model.noLearnerActivity) {
                holder.itemView.findViewById<LinearLayout>(R.id.myLearnHeaderLayout).hide()
                holder.itemView.findViewById<TextView>(R.id.nolearnerLayout).show()
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.myLearnHeaderLayout).show()
                holder.itemView.findViewById<TextView>(R.id.nolearnerLayout).hide()


                // Each counter label is formatted with the configured plural course label, then
                // the count is appended in grey through a font tag.
                holder.itemView.findViewById<TextView>(R.id.tvAssignedCourses).text = KUtility.fromHtml(
                    context.getString(R.string.str_assigned_courses).format(ConfigurationCache.lmsCourseLabelPlural) + " " +
                            "<font color='" + Constants.COLOR_GREY + "'>" + "${model.assignedCourses}" + "</font>"
                )
                holder.itemView.findViewById<TextView>(R.id.tvCompletedCourses).text = KUtility.fromHtml(
                    context.getString(R.string.str_completed_courses).format(ConfigurationCache.lmsCourseLabelPlural) + " " +
                            "<font color='" + Constants.COLOR_GREY + "'>" + "${model.completedCourses}" + "</font>"
                )
                // Unlike the other counters, the grey count is the template's second argument and
                // the closing font tag is added after formatting, so the string resource decides
                // where the number appears.
                holder.itemView.findViewById<TextView>(R.id.tvOverDueCourses).text =
                    KUtility.fromHtml(context.getString(R.string.str_overdue_courses).format(
                        ConfigurationCache.lmsCourseLabelPlural,
                        "<font color='" + Constants.COLOR_GREY + "'>" + "${model.overdueCourses}"
                    ) + "</font>");
                holder.itemView.findViewById<TextView>(R.id.tvInProgressCourses).text =
                    KUtility.fromHtml(context.getString(R.string.str_in_progress_courses).format(ConfigurationCache.lmsCourseLabelPlural) + " " +
                            "<font color='" + Constants.COLOR_GREY + "'>" + "${model.inprogressCourses}" + "</font>"
                    )
                // Certificates use no course label, only the fixed string and the grey count.
                holder.itemView.findViewById<TextView>(R.id.tvCertificatesEarned).text =
                    KUtility.fromHtml(
                        context.getString(R.string.str_certificates_earned) + " " +
                                "<font color='" + Constants.COLOR_GREY + "'>" + "${model.certificatesEarned}" + "</font>"
                    )
            }

            // Opens the staff member's profile on the learn tab
            holder.itemView.setOnClickListener { openProfile(model, this, it) }
        }

    }

    /**
     * Any view type other than VIEW_ITEM inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_ITEM -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.my_staff_learning_item, parent, false)
                TranscriptHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(
                    R.layout.old_feeds_footer_layout,
                    parent,
                    false
                )
                FooterHolder(itemView)
            }
        }
    }

    /**
     * The list object held in dataList is cleared and refilled rather than replaced;
     * notifyDataSetChanged then rebinds every row, including the footer.
     */
    fun setListData(listData: java.util.ArrayList<MyStaffLearningModel>) {
        dataListOriginal.clear()
        dataListOriginal.addAll(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    /**
     * Inner so it can read the adapter's context for the label text.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text =
                context.getString(R.string.fetch_more)
        }
    }

    /**
     * Loading is triggered on attach rather than on bind, so a load is requested every time the
     * footer re-enters the screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }



    /**
     * A null image view leaves the row untouched.
     */
    fun processView(image: SimpleDraweeView?, position: Int) {
        if (image != null) {
            val model = dataList[position]
            image.visibility = View.VISIBLE
            // Photo shape setting 2 turns the rounding into a circle, but only when the hierarchy
            // already has rounding parameters.
            if (Utility.getPhotoShape(context) == 2) {
                val roundingParams = image.hierarchy.roundingParams
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true)
                    image.hierarchy.roundingParams = roundingParams
                }
            }
            // Placeholder drawn from the staff name at dp50 pixels; it stays visible while loading
            // or when no photo is loaded.
            image.hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromSenderName(
                    context,
                    model.name, dp50
                )
            )
            // Spaces in the URL become %20 before loading; an empty or default-photo URL loads an
            // empty URI, so a recycled view drops the previous row's photo and shows the
            // placeholder.
            val urlAvailable = model.profileImg.isNotEmpty()
            if (urlAvailable && !Utility.isDefaultPhoto(model.profileImg)) {
                model.profileImg?.let { image.setImageURI(it.replace(" ".toRegex(), "%20")) }
            } else {
                image.setImageURI("")
            }
        }
    }



    companion object {
        @JvmStatic
        fun openProfile(model: MyStaffLearningModel, adapter: MyStaffLearningAdapter, view: View) = with(adapter) {
            val id = model.id
            // A case-insensitive match against Engage.felixId picks the self profile; any other id
            // opens the colleague profile.
            val mainIntent: Intent = if (id.equals(Engage.felixId, ignoreCase = true)) {
                Intent(
                    context,
                    SelfProfileView::class.java
                )
            } else {
                Intent(
                    context,
                    ColleagueProfileView::class.java
                )
            }
            // The id, tab number 1 and the learn-module and link flags are passed as extras for
            // the profile screen to read.
            mainIntent.putExtra("felixId", id)
            mainIntent.putExtra("currentTabNumber", 1)
            mainIntent.putExtra("openLearnModule", true)
            mainIntent.putExtra("FROM_LINK", true)
            // The flag is set on the hosting BaseActivity before the new screen starts; other
            // contexts skip it.
            if (context is BaseActivity) {
                (context as BaseActivity).isActivityPerformed = true
            }
            context.startActivity(mainIntent)
        }

        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
        /**
         * Stays 50 until an adapter is constructed or setDp50 is called.
         */
        private var dp50 = 50
        fun getDp50() = dp50

        fun setDp50(data : Int) {
            dp50 = data
        }
    }
}
