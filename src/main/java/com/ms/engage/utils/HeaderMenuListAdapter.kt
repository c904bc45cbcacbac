/*
 * Backs the RecyclerView inside a header PopupWindow, turning each HeaderIconModel into a row
 * whose view type comes from the model's type. onCreateViewHolder picks a holder for each type,
 * and onBindViewHolder then dispatches on the holder's class. Chat rows show an
 * unread-conversation badge, notification rows show a "new" badge driven by
 * Cache.hasNewNotification, divider rows show nothing, and any other row shows only its name.
 * Every row except dividers gets a DispatchClickListener4 built from this adapter, the model and
 * 5. onItemClick dismisses the popup and then calls the model's listener.
 */
package com.ms.engage.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.DispatchClickListener4

class HeaderMenuListAdapter(
    val context: BaseActivity,
    val menuList: ArrayList<HeaderIconModel>,
    val pw: PopupWindow
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return menuList.size
    }

    override fun getItemViewType(position: Int): Int {
        return menuList[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = menuList[position]

        // Divider holders have no text or click to bind, so that branch is left empty.
        if(holder is ChatViewHolder) {
            holder.bind(model)
        } else if(holder is NotificationViewHolder) {
            holder.bind(model)
        } else if(holder is DividerViewHolder) {
        } else {
            (holder.itemView.findViewById<View>(R.id.optionItem) as TextView).text = model.name
            holder.itemView.setOnClickListener(DispatchClickListener4(this, model, 5))
        }
    }

    private fun inflateItem(layoutId: Int, parent: ViewGroup): View
    {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        return LayoutInflater.from(context).inflate(layoutId, parent, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types: 1 = chat, 2 = notifications, 4 = divider, anything else = plain option
        return when (viewType) {
            1 -> ChatViewHolder(inflateItem(R.layout.chat_header_menu, parent))
            // Notification and plain rows reuse the chat layout, so they share the optionItem and
            // updateChatCountIcon ids.
            2 -> NotificationViewHolder(inflateItem(R.layout.chat_header_menu, parent))
            4 -> DividerViewHolder(inflateItem(R.layout.divider_header_menu_item, parent))
            else -> NormalViewHolder(inflateItem(R.layout.chat_header_menu, parent))
        }
    }

    inner class ChatViewHolder(val it: View) : RecyclerView.ViewHolder(it) {
        fun bind(model: HeaderIconModel) {
            (it.findViewById<View>(R.id.optionItem) as TextView).text = model.name
            it.setOnClickListener(DispatchClickListener4(this@HeaderMenuListAdapter, model, 5))
            MAThemeUtil.setUnreadCountColor(context, it.findViewById(R.id.updateChatCountIcon))
            // Rows are reused across binds, so each branch sets the badge's visibility explicitly.
            // For example, a count of 3 shows "3", and a count of 0 shows the "new" string only
            // when both conditions below hold.
            if (MAConversationCache.convUnreadCount > 0)
            {
                (it.findViewById<View>(R.id.updateChatCountIcon) as TextView).text = MAConversationCache.convUnreadCount.toString()
                it.findViewById<View>(R.id.updateChatCountIcon).show()
            }
            else
            {
                // A negative count fails the == 0 check and falls through to hide.
                if (MAConversationCache.convUnreadCount == 0 && !Utility.isServerVersion16_0(context) && ConfigurationCache.isNewChatNotification)
                {
                    (it.findViewById<View>(R.id.updateChatCountIcon) as TextView).text = context.getString(R.string.str_new)
                    it.findViewById<View>(R.id.updateChatCountIcon).show()
                }
                else
                {
                    it.findViewById<View>(R.id.updateChatCountIcon).hide()
                }
            }
        }
    }

    inner class NotificationViewHolder(val it: View) : RecyclerView.ViewHolder(it) {
        fun bind(model: HeaderIconModel) {
            (it.findViewById<View>(R.id.optionItem) as TextView).text = model.name
            it.setOnClickListener(DispatchClickListener4(this@HeaderMenuListAdapter, model, 5))
            MAThemeUtil.setUnreadCountColor(context, it.findViewById(R.id.updateChatCountIcon))
            (it.findViewById<View>(R.id.updateChatCountIcon) as TextView).text = context.getString(R.string.str_new)
            // Visibility is set both ways on every bind, so a cleared flag hides a badge left over
            // from an earlier bind.
            it.findViewById<View>(R.id.updateChatCountIcon).visibility = if (Cache.hasNewNotification) View.VISIBLE else View.GONE
        }
    }

    /**
     * Plain rows keep no view references; onBindViewHolder looks up optionItem on them directly.
     */
    class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Also exposes the method as a static method on HeaderMenuListAdapter for Java callers.
         */
        @JvmStatic
        fun onItemClick(adapter: HeaderMenuListAdapter, model: HeaderIconModel, view: View) {
            // The popup is dismissed first; if the model has no listener, dismissing is the only
            // effect.
            adapter.pw.dismiss()
            model.listener?.onClick(view)
        }
    }
}
