package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.datetimepicker.ClickActionListener
import com.ms.engage.datetimepicker.MultiViewClickListener
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView
import ms.imfusion.model.MConversation

/**
 * Chat pane of NotificationCombinationScreen: up to five unread conversations, those with
 * important messages first (MAConversationCache.unreadImportnatConvList and unreadConvList,
 * filled by request 275, as the chat list's unread tab takes them), with "view all" (opens
 * MAChatListView) and "mark as read" (request 535). The twin of NotificationListFragment and
 * built on the same notification_fragment_layout, using its ListView.
 */
class ChatNotificationListFragment : Fragment() {

    /** Null until the first non-empty build; ClickActionListener sends nothing while it is null. */
    var adapter: ChatAdapter? = null

    /** Conversations now shown; their ids are sent by "mark as read". */
    var tempConvList: ArrayList<MConversation> = ArrayList()

    /** Set by the host while the unread-conversation or mark-as-read request is out. */
    private var requestPending = false
    private var viewJustCreated = false

    fun setReqSend(pending: Boolean) {
        requestPending = pending
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewJustCreated = true
        return inflater.inflate(R.layout.notification_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.emptyLabel).text = getString(R.string.nothing_new_to_catch_up)
        view.findViewById<TextView>(R.id.unreadText).text = getString(R.string.str_unread)
        view.findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.GONE
        view.findViewById<View>(R.id.viewAll).setOnClickListener(MultiViewClickListener(this, 1))
        view.findViewById<View>(R.id.markAsRead).setOnClickListener(ClickActionListener(this, 1))
        buildList()
    }

    override fun onResume() {
        super.onResume()
        if (viewJustCreated) viewJustCreated = false
        else Handler(Looper.getMainLooper()).post(DeferredTaskRunnable(this, 0))
    }

    fun buildList() {
        val root = view ?: return
        tempConvList = ArrayList((MAConversationCache.unreadImportnatConvList + MAConversationCache.unreadConvList).take(5))
        val listView = root.findViewById<ListView>(R.id.notificationsList)
        val empty = tempConvList.isEmpty()
        root.findViewById<View>(R.id.progressBar).visibility = if (empty && requestPending) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.emptyLabel).visibility = if (empty && !requestPending) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.markAsRead).visibility = if (empty) View.GONE else View.VISIBLE
        listView.visibility = if (empty) View.GONE else View.VISIBLE
        if (empty) return
        if (adapter == null) {
            adapter = ChatAdapter()
            listView.adapter = adapter
        }
        adapter!!.notifyDataSetChanged()
    }

    /** chatIds is a comma-joined id list; the host's handleUI rebuilds the list on 535. */
    fun sendMarkAsReadChatRequest(chatIds: String) {
        val host = activity as? NotificationCombinationScreen ?: return
        requestPending = true
        host.maHeaderBar?.showProgressLoaderInUI()
        RequestUtility.sendMarkChatsAsUnreadRequest(host, chatIds)
    }

    /** Rows: conversation name and last message; a tap opens the conversation. */
    inner class ChatAdapter : BaseAdapter() {
        override fun getCount() = tempConvList.size
        override fun getItem(position: Int) = tempConvList[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            val conv = tempConvList[position]
            row.findViewById<TextView>(android.R.id.text1).text = conv.name
            val last = conv.lastMessage
            row.findViewById<TextView>(android.R.id.text2).text =
                if (last?.data != null) String(last.data) else ""
            row.setOnClickListener(DispatchClickListener6(null, conv, 0))
            return row
        }
    }

    companion object {
        const val TAG = "ChatNotificationListFragment"

        /** "View all": opens the full chat list. */
        @JvmStatic
        fun openChatList(fragment: ChatNotificationListFragment, v: View?) {
            val host = fragment.activity as? BaseActivity ?: return
            host.isActivityPerformed = true
            fragment.startActivity(Intent(host, MAChatListView::class.java))
        }
    }
}
