/*
 * Shows a list of users in a RecyclerView, each row with a name and avatar that opens that user's
 * profile on tap, plus an optional trailing footer row with a loading indicator. getItemCount adds
 * one slot when isFooter is true, and getItemViewType maps that last slot to FOOTER_ITEM. When the
 * footer view is attached to the window, the adapter calls moreListener.onLoadMore, so reaching
 * the end of the list asks the owner for more users. isFooter is public so the owner can turn the
 * footer off.
 */
package com.ms.engage.ui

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
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.OnLoadMoreListener

class AlertAcknowledgedAdapter(val context: Context, private val userlist: ArrayList<ShareUser>,var moreListener:OnLoadMoreListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val USER_ITEM = 1
        const val FOOTER_ITEM = 2
        var DP_50 = 50
        }

    /**
     * When true, one extra footer slot follows the users, and while it stays true, each attach of
     * the footer triggers another load request.
     */
    var isFooter = true

    inner class ViewHolder( itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class FooterHolder(it: View) :
        RecyclerView.ViewHolder(it) {
        /**
         * Text and theme colours are set once when the footer is created, because onBindViewHolder
         * does nothing for footer holders.
         */
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text =context.getString(R.string.fetching_older)
            MAThemeUtil.setThemColorTextSelector(it.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(it.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    private fun openProfile(i: Int, view: View) {
        // Tapping the current user (id equal to Engage.felixId) opens SelfProfileView and anyone
        // else opens ColleagueProfileView; guest users get no intent, so the tap does nothing.
        val intent = if(userlist[i].id == Engage.felixId){
            if (!Engage.isGuestUser)
                Intent(context,SelfProfileView::class.java)
            else null
        }else{
            if (!Engage.isGuestUser)
            Intent(context, ColleagueProfileView::class.java)
        else null }
        if(intent!=null) {
            intent.putExtra("felixId", userlist[i].id)
            intent.putExtra("currentTabNumber", 1)
            // The flag is set on BaseActivity hosts before the profile starts; other context types
            // just start the activity.
            if (context is BaseActivity) {
                context.isActivityPerformed = true
            }
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        // Example: 3 users with isFooter true gives 4 items, and position 3 is the footer.
        return if(isFooter)
        userlist.size +1
         else{
             userlist.size
        }
    }


    override fun getItemViewType(position: Int): Int {
        // Any position at or past userlist.size is the footer, which relies on getItemCount adding
        // at most one extra slot.
        return if(position < userlist.size){
            return USER_ITEM
        }else{
            FOOTER_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if(holder is ViewHolder) {
           val user = userlist[position]
           holder.itemView.findViewById<TextView>(R.id.name).text = userlist[position].name

           // The placeholder is derived from the user's name, so it shows while the photo loads or
           // when there is none.
           holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy
               .setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context,user.name))
           if (user.photo.isNotEmpty() && !Utility.isDefaultPhoto(user.photo)) {
               holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                   .setImageURI(user.photo)
           } else {
               // Clearing the URI keeps a recycled row from showing the previous user's photo when
               // this user has no real one.
               holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                   .setImageURI(null as String?)
           }
           // The position is captured at bind time and is looked up in userlist when the tap
           // happens.
           holder.itemView.setOnClickListener {
               openProfile(position, it)
           }
       }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than USER_ITEM gets the footer layout.
        return if(viewType== USER_ITEM){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder( view)
        }else{
            val view = LayoutInflater.from(context)
                .inflate(R.layout.old_feeds_footer_layout, parent, false)
           FooterHolder( view)

        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Only the footer triggers loading, once per attach, so loading fires again each time the
        // footer scrolls back into view.
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }
}
