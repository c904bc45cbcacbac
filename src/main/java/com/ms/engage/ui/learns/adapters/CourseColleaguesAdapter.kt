/*
 * Shows a paged list of learners as rows with a name, an optional designation and an avatar,
 * followed by an optional footer row that asks for more data. While isFooter is true the footer
 * counts as one extra item, and attaching it to the window calls the OnLoadMoreListener, so
 * scrolling to the end drives paging. Tapping a user row goes through openProfile, which picks a
 * profile screen from the user's id and the guest flag.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseColleaguesAdapter(
        val context: Context?,
        private var learnUsersList: ArrayList<LearnUserModel>,
        private var moreListener: OnLoadMoreListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * While true, one footer row follows the users. Each time that footer is attached, onLoadMore
     * fires again, so the owner sets this to false once no pages remain.
     */
    var isFooter = true
    override fun getItemCount(): Int {
        // Example: 10 users with isFooter true give 11 rows, and the last of them is the footer.
        return if (isFooter) learnUsersList.size + 1 else learnUsersList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the list size is the footer, and that position only exists when
        // isFooter adds the extra row.
        return if (position < learnUsersList.size) USER_ITEM else FOOTER_ITEM
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders carry no data for their position, so only user rows are bound.
        if (holder is ViewHolder) {
            val learnUserModel = learnUsersList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = learnUserModel.name
            if (learnUserModel.designation.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.designation).text = learnUserModel.designation
                show(holder.itemView.findViewById<TextView>(R.id.designation))
            } else {
                hide(holder.itemView.findViewById<TextView>(R.id.designation))
            }
            // The placeholder is set before any URL, so a row with no photo still shows a drawable
            // built from the name at dp50 pixels.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context, learnUserModel.name, dp50))

            // Empty or default photo URLs are skipped, which leaves the placeholder showing.
            if (learnUserModel.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(learnUserModel.profileImg)) {
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(learnUserModel.profileImg)
            }
            holder.itemView.setOnClickListener { v -> openProfile(this, learnUserModel, v) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == USER_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Paging is triggered by attachment rather than binding, so it fires again whenever the
        // footer scrolls back into view.
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }


    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context?.getString(R.string.fetching_older)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val USER_ITEM = 1

        const val FOOTER_ITEM = 2
        /**
         * All instances share this value, and each adapter's init overwrites it with 50dp
         * converted to pixels for its own context.
         */
        var dp50 = 50

        @JvmStatic
        fun openProfile(adapter: CourseColleaguesAdapter, model: LearnUserModel, v: View) {
            val felixId = model.id
            val intent: Intent?
            if (felixId == Engage.felixId) {
                intent = Intent(adapter.context, SelfProfileView::class.java)
            } else if (!Engage.isGuestUser) {
                intent = Intent(adapter.context, ColleagueProfileView::class.java)
            } else {
                intent = null
            }
            if (intent != null) {
                intent.putExtra("felixId", felixId)
                intent.putExtra("currentTabNumber", 1)
                val baseActivity = BaseActivity.baseIntsance?.get()

                // The flag on the current base activity is set before the new screen starts. Here
                // context!! throws if the adapter was built with a null context.
                baseActivity?.isActivityPerformed = true
                adapter.context!!.startActivity(intent)
            }
        }
    }

    init {
        dp50 = UiUtility.dpToPx(context, 50f)
    }
}
