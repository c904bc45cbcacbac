/*
 * Lists a course's instructors, choosing one of two row layouts from the list size when each
 * holder is created. With more than one instructor each row shows only the avatar. With one or
 * none, the fuller row also shows the name and an optional designation. Tapping an avatar calls
 * openProfile, which opens either the viewer's own profile screen or a colleague's.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

class CourseInfoAdapter(var context: Context?, var instructorList: ArrayList<LearnUserModel>) : RecyclerView.Adapter<CourseInfoAdapter.ViewHolder>() {
    /**
     * Avatar placeholder size in pixels. The init block replaces it with 50dp converted for this
     * context.
     */
    var DP_50 = 50

    override fun getItemCount(): Int {
        return instructorList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = instructorList[position]
        // The placeholder is set first, so a missing or default photo still shows a drawable based
        // on the name.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context, model.name, DP_50))
        if (model.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(model.profileImg)) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(model.profileImg)
        }
        // Only the avatar is clickable here, not the whole row.
        holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener { v -> openProfile(this, model, v) }
        // This must match the layout rule in onCreateViewHolder: name and designation are bound
        // only when the single-instructor layout was inflated. Example: with 3 instructors the
        // check fails, and only avatars are filled.
        if (instructorList.size <= 1) {
            holder.itemView.findViewById<TextView>(R.id.name).text = model.name
            if (model.designation.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.designation).text = model.designation
                show(holder.itemView.findViewById<TextView>(R.id.designation))
            } else {
                hide(holder.itemView.findViewById<TextView>(R.id.designation))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // There is a single view type, so the layout is chosen from the list size at creation
        // time. Holders created before the list grows or shrinks keep their old layout.
        return if (instructorList.size > 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.all_intructor_list_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder(view)
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    companion object {
        @JvmStatic
        fun openProfile(adapter : CourseInfoAdapter,model: LearnUserModel, v: View) {
            val felixId = model.id
            Log.d("ColleaguesListView", "showDetailsView() - felixId :: $felixId")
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
                baseActivity?.isActivityPerformed = true
                // context!! throws when the adapter was given a null context.
                adapter.context!!.startActivity(intent)
            }
        }
    }

    init {
        DP_50 = UiUtility.dpToPx(context, 50f);
    }
}
