/*
 * Lists approval audience entries inside a popup, each row showing a black name and either a
 * circular avatar or a text icon. Rows whose audianceType is "user" get their avatar from icon and
 * a ClickRouter click listener, while other rows show the icon view and have no click handling.
 * openApprovalLink opens an entry's mlink as a view intent through LinkifyWithMangoApps and then
 * dismisses the popup window passed to the adapter. The companion exposes openApprovalLink to code
 * outside the adapter.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.ApprovalUser
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.RelativePopupWindow

class ApprovalUserAdapter(
    val context: Context,
    val users: ArrayList<ApprovalUser>,
    val popupWindow: RelativePopupWindow
) :
    RecyclerView.Adapter<ApprovalUserAdapter.UserHolder>() {
    inner class UserHolder(it: View) : RecyclerView.ViewHolder(it)

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: UserHolder, p: Int) {
        val approvalUser = users[p]
        // Both branches set visibility and the listener explicitly, because a recycled holder may
        // still carry the other type's state.
        if(approvalUser.audianceType == "user"){
            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).show()
            holder.itemView.findViewById<TextView>(R.id.icon).hide()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg)
                .setImageURI(approvalUser.icon)
            holder.itemView.setOnClickListener(ClickRouter(approvalUser, this, 0))
        }else{
            holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).hide()
            holder.itemView.findViewById<TextView>(R.id.icon).show()
            // Removing the listener keeps a recycled row from reacting to taps meant for an
            // earlier user entry.
            holder.itemView.setOnClickListener(null)
        }
        // Circle rounding is reapplied on every bind, even for rows whose avatar is hidden.
        val roundingParams = RoundingParams()
        roundingParams.roundAsCircle = true
        holder.itemView.findViewById<SimpleDraweeView>(R.id.userImg).hierarchy
            .setRoundingParams(
                roundingParams
            )
        holder.itemView.findViewById<TextView>(R.id.userName).text = approvalUser.name
        holder.itemView.findViewById<TextView>(R.id.userName)
            .setTextColor(ContextCompat.getColor(context,R.color.black))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val holder = UserHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.location_user_item, parent, false)
        )
        return holder
    }

    private fun openApprovalLink(it: ApprovalUser, view: View) {

        // The link is handed to LinkifyWithMangoApps instead of going straight to startActivity,
        // and the popup closes right after.
        var linkIntent = Intent(Intent.ACTION_VIEW,Uri.parse(it.mlink))
        LinkifyWithMangoApps(context,linkIntent).handleLinkifyText()
        popupWindow.dismiss()
    }

    companion object {
        @JvmStatic
        fun openApprovalLink(it: ApprovalUser, adapter: ApprovalUserAdapter, view: View) = adapter.openApprovalLink(it, view)
    }

}
