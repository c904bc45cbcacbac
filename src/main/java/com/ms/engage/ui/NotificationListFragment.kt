/*
 * Shows a preview of at most five cached notifications, with special notifications first, along
 * with a progress bar, an empty label and a mark-as-read control. buildList runs from
 * onViewCreated, from later resumes and from the host activity after its request results. When
 * both caches are empty, the first call requests data and later calls show the empty label. Mark
 * as read removes special notifications from the cache locally and sends one request for the
 * unread ids of the regular ones.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class NotificationListFragment : Fragment() {

    /**
     * Set in onCreateView and cleared on the first onResume, so the build done in onViewCreated is
     * not repeated right away.
     */
    private var viewJustCreated: Boolean = false
    private var adapter: NotificationsRecyclerAdapter?= null

    /**
     * Taken from the hosting activity in onCreateView; hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    var notificationCombinationScreen: NotificationCombinationScreen?= null
    /**
     * False until the first empty build has passed through the request branch; after that, an
     * empty build shows the empty label.
     */
    private var isInitialLoad: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewJustCreated = true
        notificationCombinationScreen = activity as NotificationCombinationScreen
        return inflater.inflate(R.layout.notification_fragment_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (!viewJustCreated)
            buildList()
        else
            viewJustCreated = false
    }

    /**
     * Copies both caches into a fresh list so nothing is added to the cache lists themselves. For
     * example, 3 special plus 4 regular notifications give 7 entries, which are cut to the 3
     * specials and the first 2 regular ones.
     */
    fun buildList() {
        var allNotifications = Cache.notificationsList
        if (allNotifications.isEmpty()) {
            val allSpNotifications = Cache.specialNotificationsList
            if (allSpNotifications.isEmpty()) {
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.GONE

                // After the first load with nothing to mark as read, show the empty label; otherwise request the data
                if (isInitialLoad && requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE) {
                    requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                } else {
                    // Requests are sent only while the cache's request flag is set; isInitialLoad
                    // becomes true either way.
                    if (Cache.isNotificationReqSend) {
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE

                        RequestUtility.sendNotificationsRequest(notificationCombinationScreen, 0, notificationCombinationScreen)

                        // Special notifications are requested only when the mark-as-read row is
                        // hidden.
                        if (requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE)
                            RequestUtility.sendSpecialNotificationsRequest(notificationCombinationScreen)
                    }
                    isInitialLoad = true
                }

                // Hiding the row here means the next empty build, once isInitialLoad is set, takes
                // the empty-label branch.
                requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = View.GONE
                return
            } else {
                allNotifications = ArrayList()
                allNotifications.addAll(allSpNotifications)
            }
        } else {
            val allSpNotifications = Cache.specialNotificationsList
            allNotifications = ArrayList()
            allNotifications.addAll(allSpNotifications)
            allNotifications.addAll(Cache.notificationsList)
        }
        if (allNotifications.size > 5) {
            // The sublist is copied so the adapter holds its own list rather than a view into the
            // longer one.
            allNotifications = ArrayList(allNotifications.subList(0, 5))
        }

        // The adapter is created once and attached to the recycler; later builds only swap its
        // data and notify.
        if (adapter == null) {
            adapter = NotificationsRecyclerAdapter(activity, context, allNotifications, null, null)
            adapter!!.isNotificationFragment = true
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).adapter = adapter
        } else {
            adapter!!.setData(allNotifications)
            adapter!!.notifyDataSetChanged()
        }

        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = if (allNotifications.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.emptyLabel).text = getString(R.string.nothing_new_to_catch_up)
        requireView().findViewById<TextView>(R.id.unreadText).text = getString(R.string.str_unread_notifications)

        // The recycler shows the entries; the older ListView in the same layout stays hidden.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<ListView>(R.id.notificationsList).visibility = View.GONE

        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).layoutManager = linearLayoutManager
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).isNestedScrollingEnabled = false
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable),
            R.id.emptyLabel, activity, null)
        buildList()

        // Listeners are set after the first build, so the row can already be visible before they
        // are attached.
        requireView().findViewById<TextView>(R.id.viewAll).setOnClickListener { onViewAllClicked(it) }
        requireView().findViewById<RelativeLayout>(R.id.markAsRead).setOnClickListener { onMarkAsReadClicked(it) }
    }

    fun onViewAllClicked(view: View) {
        val notificationsListView = Intent(notificationCombinationScreen, NotificationListView::class.java)
        // The unread filter is added only when either cache still has entries.
        if (!Cache.notificationsList.isEmpty() || !Cache.specialNotificationsList.isEmpty())
            notificationsListView.putExtra("filter", "unread")
        notificationsListView.putExtra("showAppListDialog", true)
        // Flags the host so its base class treats the switch to the full list as user-driven.
        notificationCombinationScreen!!.isActivityPerformed = true
        startActivity(notificationsListView)
    }

    /**
     * Does nothing before the first non-empty build, because the adapter is null until then.
     */
    fun onMarkAsReadClicked(view: View) {
        if (adapter != null) {
            val notificationsToMark : MutableList<String> = ArrayList()
            var isSpecialNotification: Boolean
            for (notification in adapter!!.notifications) {
                isSpecialNotification = false
                // Types B, WA, H and D are special: they are removed from the cache and never sent
                // to the server.
                if (notification.notifType != null && (notification.notifType == "B" ||
                            notification.notifType == "WA" ||
                            notification.notifType == "H" ||
                            notification.notifType == "D")) {
                    isSpecialNotification = true
                }

                if (isSpecialNotification) {
                    Cache.getInstance().removeEngageSpecialNotification(notification, context)
                    continue
                } else if (!notification.isRead) notificationsToMark.add(notification.id)
            }
            // When ids are sent, the host toolbar loader is shown. When only special notifications
            // were removed, the list is rebuilt at once so the removal shows.
            if (!notificationsToMark.isEmpty()) {
                RequestUtility.sendMarkNotificationAsReadRequest(
                    notificationCombinationScreen,
                    TextUtils.join(",", notificationsToMark),
                    false
                )
                if (notificationCombinationScreen!!.maHeaderBar != null) {
                    notificationCombinationScreen!!.maHeaderBar!!.showProgressLoaderInUI()
                }
            } else {
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "NotificationListFragment"

        /**
         * Builds a new fragment on every call; it does not return a shared instance.
         */
        fun getInstance(): NotificationListFragment {
            return NotificationListFragment()
        }
    }
}
