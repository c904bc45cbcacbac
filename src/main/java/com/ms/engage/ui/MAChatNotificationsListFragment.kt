/*
 * Shows a paged list of chat notifications inside the MAChatListView host, grouping rows by day
 * with sticky headers and dividers. Rows come from Cache.notificationsConvList into dataList
 * through setListData. setListData either asks for the first page when the list is empty or builds
 * and refreshes the adapter through buildList. isReqSend keeps requests from overlapping:
 * sendRequest, onLoadMore and onRefresh set it, and only setListData(true) clears it after a
 * response. The host's forceRefresh flag is set in onResume unless the user is coming back from
 * the compose screen, and it triggers one refresh after cached rows are shown.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RelativeWeekday
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.RecyclerSectionItemDecoration
import com.ms.engage.widget.RecyclerSectionItemDecorationDivider
import com.ms.engage.widget.recycler.OnLoadMoreListener
import kotlinx.android.synthetic.main.my_chat_notifications_list.view.*
import ms.imfusion.comm.ICacheModifiedListener
import java.util.Calendar

/**
 * Acts as its own load-more and click listener, so the adapter calls back into onLoadMore and
 * onClick.
 */
class MAChatNotificationsListFragment : Fragment(), OnLoadMoreListener, View.OnClickListener {

    var maChatNotificationsAdapter: MAChatNotificationsAdapter? = null
    /**
     * True while a page request is outstanding. While it is true, sendRequest and onLoadMore send
     * nothing.
     */
    var isReqSend: Boolean = false
    /**
     * Read only by buildList on later rebuilds, where true hides the adapter's loading footer.
     */
    var isGotZero: Boolean = false
    /**
     * Set by onActivityResult on return from the compose screen, so the next onResume skips the
     * forced refresh.
     */
    var fromComposeDetails: Boolean = false
    /**
     * The adapter and both section callbacks share this list by reference, so headers are computed
     * against the same order the adapter shows.
     */
    var dataList: ArrayList<ChatNotificationModel> = ArrayList()

    /**
     * Casts the host on every access and throws if the fragment sits in any other activity.
     */
    private val parentActivity
        get() = activity as MAChatListView

    /**
     * Only the first call creates the adapter and adds the two decorations. Later calls just push
     * data and redraw decorations, so decorations are never added twice.
     */
    fun buildList() {
        if (maChatNotificationsAdapter == null) {
            maChatNotificationsAdapter = MAChatNotificationsAdapter(dataList, requireContext(), this, this)
            // Pages hold 50 rows. A first load of, say, 30 rows was not a full page, so no loading
            // footer is shown.
            if (dataList.size < 50 || dataList.isEmpty())
                maChatNotificationsAdapter!!.isFooter = false

            val headerDecoration = RecyclerSectionItemDecoration(resources.getDimensionPixelOffset(R.dimen.stickyHeader), false,
                    object : RecyclerSectionItemDecoration.SectionCallback {
                        // A header starts at row 0 and at any row whose createdAt falls on a
                        // different day from the row above. Position dataList.size, one past the
                        // last data row, never gets one.
                        override fun isSection(position: Int): Boolean {
                            return position != dataList.size && (position == 0
                                    || !KUtility.isSameDay(dataList[position].createdAt.toLong(), dataList[position - 1].createdAt.toLong()))
                        }

                        // createdAt holds epoch milliseconds as a string. It is parsed into a
                        // Calendar, and RelativeWeekday's text becomes the header label.
                        override fun getSectionHeader(position: Int): CharSequence {
                            return RelativeWeekday(Calendar.getInstance().also {
                                it.timeInMillis = dataList[position].createdAt.toLong()
                            }).toString()
                        }
                    })
            requireView().notificationsList.addItemDecoration(headerDecoration)
            // Uses the same day-change test as the header decoration, so dividers line up with
            // headers.
            requireView().notificationsList.addItemDecoration(RecyclerSectionItemDecorationDivider(
                    object : RecyclerSectionItemDecorationDivider.SectionCallback {
                        override fun isSection(position: Int): Boolean {
                            return position != dataList.size && (position == 0
                                    || !KUtility.isSameDay(dataList[position].createdAt.toLong(), dataList[position - 1].createdAt.toLong()))
                        }
                    }))
            requireView().notificationsList.adapter = maChatNotificationsAdapter
        } else {
            // On rebuilds the footer shows unless isGotZero is true.
            maChatNotificationsAdapter?.isFooter = !isGotZero
            maChatNotificationsAdapter?.setListData(dataList)
            // Row positions may have changed, so headers and dividers are recomputed.
            requireView().notificationsList.invalidateItemDecorations()
        }
    }

    override fun onClick(view: View?) {
        // Each clickable view carries its row's model as its tag. A null view or a non-model tag
        // throws here.
        val tag = view!!.tag as ChatNotificationModel
        when (view.id) {

            R.id.mark_as_read_btn -> {
                // Acks only when online and not yet acked. The button is hidden at once, and the
                // last argument is the row's index in the cache as text, "-1" if absent.
                if (Utility.isNetworkAvailable(context) && !tag.isAcked) {
                    view.findViewById<View>(R.id.mark_as_read_btn).hide()
                    RequestUtility.sendChatAckMsgRequest(tag.teamID, tag.createdAt, "", parentActivity, Cache.notificationsConvList.indexOf(tag).toString())
                }
            }

            // All six reaction icons open the same member list screen. Only the "type" extra
            // differs.
            R.id.reaction_like_img,
            R.id.reaction_superlike_img,
            R.id.reaction_haha_img,
            R.id.reaction_wow_img,
            R.id.reaction_yay_img,
            R.id.reaction_sad_img -> {
                val intent = Intent(parentActivity, LikeMembersListView::class.java).apply {
                    putExtra("isChatReaction", true)
                    putExtra("conv_message_id", tag.createdAt)
                    when (view.id) {
                        R.id.reaction_like_img -> putExtra("type", "liked_list")
                        R.id.reaction_superlike_img -> putExtra("type", "superlike_list")
                        R.id.reaction_haha_img -> putExtra("type", "haha_list")
                        R.id.reaction_wow_img -> putExtra("type", "wow_list")
                        R.id.reaction_yay_img -> putExtra("type", "yay_list")
                        R.id.reaction_sad_img -> putExtra("type", "sad_list")
                    }
                }
                // The host is flagged before every navigation this fragment starts.
                parentActivity.isActivityPerformed = true
                startActivity(intent)
            }

            R.id.content -> {
                parentActivity.isActivityPerformed = true
                // Launches only while the fragment still has a view. Inside apply, `this` is the
                // Intent being started.
                this@MAChatNotificationsListFragment.view?.let {
                    Intent(context, MAComposeScreen::class.java).apply {
                        putExtra("isNewConversation", false)
                        putExtra("fromInfo", false)

                        // Team chats pass the conversation name, and one-to-one chats pass the
                        // other user's id. Both send teamID as conv_id.
                        if (tag.isTeamChat == "Y") {
                            putExtra("conv_id", tag.teamID)
                            putExtra("conv_name", tag.teamName)
                        } else {
                            putExtra("colleague_felix_id", tag.userID)
                            putExtra("conv_id", tag.teamID)
                        }
                        putExtra("message_id", tag.createdAt)
                        putExtra("fromChatNotification", true)
                        // This request code is what lets onActivityResult recognise the return
                        // from this screen.
                        startActivityForResult(this, MESSAGES_SCREEN_REQUEST_CODE)
                    }
                }
            }

            R.id.profile_img -> {
                // Guest users get no profile screen, so the tap does nothing.
                if (!Engage.isGuestUser) {
                    val intent = Intent(context, ColleagueProfileView::class.java)

                    // Picks the profile id in order: the reacting user when the reaction has a
                    // name, else the sender when ackType is "T", else null.
                    val felixId = if (!tag.reactionModel.name.isNullOrEmpty())
                        tag.reactionModel.userReactionID
                    else {
                        if (tag.ackType.isNotEmpty() && tag.ackType == "T") {
                            tag.userID
                        } else
                            null
                    }

                    intent.putExtra("felixId", felixId)
                    intent.putExtra("currentTabNumber", 1)
                    parentActivity.isActivityPerformed = true
                    parentActivity.startActivity(intent)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().mSwipeView, requireContext())
        requireView().mSwipeView.setOnRefreshListener { onRefresh() }
        UiUtility.setRecyclerDecoration(requireView().notificationsList, R.id.emptyView, activity, requireView().mSwipeView!!)
        requireView().emptyText.text = String.format(getString(R.string.str_no_data_available), getString(R.string.str_chat_notifications))
        requireView().notificationsList.setEmptyView(requireView().emptyView)
    }

    /**
     * Asks for page 1 only when nothing is outstanding. It clears forceRefresh because this fetch
     * already gets fresh data.
     */
    fun sendRequest() {
        if (!isReqSend) {
            RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener, 1)
            isReqSend = true
            parentActivity.forceRefresh = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_chat_notifications_list, container, false)
    }

    /**
     * Page count rounds up, then one is added. For example, 120 rows gives 120/50 = 2, the
     * remainder 20 makes it 3, and offset 4 is requested. Skipped once the view is gone or a
     * request is pending.
     */
    override fun onLoadMore() {
        view?.let {
            if (!isReqSend) {
                dataList.apply {
                    var pageCount = size / 50
                    if (size % 50 > 0)
                        pageCount += 1
                    val offsetVal = pageCount + 1
                    RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener, offsetVal)
                }
                isReqSend = true
            }
        }
    }

    /**
     * Unlike sendRequest, it ignores isReqSend and always fetches page 1. It also clears the
     * new-notification marker in ConfigurationCache.
     */
    fun onRefresh() {
        isReqSend = true
        parentActivity.forceRefresh = false
        ConfigurationCache.isNewChatNotification = false
        RequestUtility.getMyChatNotifications(activity as ICacheModifiedListener, 1)
    }

    override fun onResume() {
        super.onResume()
        view?.let {
            // Returning from compose skips the forced refresh once. The flag is then reset so
            // later resumes refresh again.
            if (!fromComposeDetails) {
                parentActivity.forceRefresh = true
            }
            fromComposeDetails = false
            setListData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MESSAGES_SCREEN_REQUEST_CODE)
            fromComposeDetails = true

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * fromReq marks a call made after a response arrived. It clears isReqSend, and an empty result
     * then shows the empty state instead of sending another request, which would otherwise loop.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false

        view?.let {
            // Rebuilt from the cache on every call, so the cache is the single source of rows.
            dataList.clear()
            if (Cache.notificationsConvList.size > 0) {
                dataList.addAll(Cache.notificationsConvList)
            }

            if (dataList.isEmpty() && !fromReq) {
                requireView().progressBar.show()
                sendRequest()
            } else {
                requireView().progressBar.hide()
                requireView().mSwipeView.isRefreshing = false
                buildList()
                // Runs the pending forced refresh once, after cached rows are on screen, so the
                // user sees old data while new data loads.
                if (parentActivity.forceRefresh) {
                    onRefresh()
                    parentActivity.forceRefresh = false
                }
            }
        }
    }

    companion object {
        const val TAG = "MAChatNotificationsListFragment"
        /**
         * Request code for the compose screen, checked in onActivityResult.
         */
        const val MESSAGES_SCREEN_REQUEST_CODE = 1001
    }
}
