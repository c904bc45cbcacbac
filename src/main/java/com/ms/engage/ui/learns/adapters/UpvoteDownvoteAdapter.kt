/*
 * Lists users with their name and avatar and opens a profile screen when one is tapped. Every row
 * uses the same layout, so there is a single view type. The profile screen is chosen at tap time
 * and is opened with the user's id and tab number 1.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.Utility

class UpvoteDownvoteAdapter(val context: Context, private val userlist: ArrayList<ShareUser>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return userlist.size
    }

    override fun getItemViewType(position: Int): Int {
        return USER_ITEM
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val user = userlist[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = userlist[position].name
            // The placeholder is derived from the user's name, so a row shows it whenever no photo
            // is loaded.
            holder.itemView.findViewById<SimpleDraweeView?>(R.id.profileImg).hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromMessageSenderName(
                    context,
                    user.name
                )
            )
            // An empty or default photo sets a null URI. This clears any image left by the row's
            // previous user, so only the placeholder shows.
            if (user.photo.isNotEmpty() && !Utility.isDefaultPhoto(user.photo)) {
                holder.itemView.findViewById<SimpleDraweeView?>(R.id.profileImg).setImageURI(user.photo)
            } else {
                holder.itemView.findViewById<SimpleDraweeView?>(R.id.profileImg).setImageURI(null as String?)
            }
            holder.itemView.setOnClickListener {
                var profileViewIntent: Intent? = null
                // A user whose id equals Engage.felixId gets SelfProfileView, and any other user
                // gets ColleagueProfileView. For a guest user both branches leave the intent null,
                // so the tap does nothing.
                if (userlist[position].id == Engage.felixId) {
                    if (!Engage.isGuestUser) profileViewIntent =
                        Intent(context, SelfProfileView::class.java) else {
                        profileViewIntent
                    }
                } else {
                    if (!Engage.isGuestUser) profileViewIntent =
                        Intent(context, ColleagueProfileView::class.java) else {
                        profileViewIntent
                    }
                }

                if (profileViewIntent != null) {
                    profileViewIntent.putExtra("felixId", userlist[position].id)
                    profileViewIntent.putExtra("currentTabNumber", 1)
                    // isActivityPerformed is set before the start, and only when the context is a
                    // BaseActivity.
                    if (context is BaseActivity)
                        context.isActivityPerformed = true
                    context.startActivity(profileViewIntent)
                }

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflated from parent.context, whereas binding and clicks use the constructor's context.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.intructor_list_item, parent, false)
        return ViewHolder(view)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val USER_ITEM = 1
        var DP_50 = 50
    }
}
