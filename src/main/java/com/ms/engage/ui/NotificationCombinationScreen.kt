/*
 * Hosts a chat list fragment and a notification list fragment, removing either one in onCreate
 * depending on the app type, the chat flag and the server version. onRefresh shows the toolbar
 * loader and sends the unread-conversation and notification requests, but only for the fragments
 * that onCreate keeps. Results come back through cacheModified, which posts a message whose what
 * is 1, arg1 is the request type and arg2 is 4 or 3. handleUI then rebuilds the matching fragment
 * and hides the loader. IM and push callbacks feed the same handler, and they are registered with
 * PushService in onResume.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageMMessage
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IGotIMPushCallback
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.communication.PushService
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class NotificationCombinationScreen : EngageBaseActivity(),
    OnRefreshListener,
    IPushNotifier,
    IUpdateFeedCountListener {
    /**
     * Toolbar wrapper created in onCreate; handleUI and onRefresh null-check it, while the 414
     * branch and onCreate dereference it directly.
     */
    var maHeaderBar: MAToolBar? = null

    /**
     * Only messages with what 1 are handled here; any other what (2 from gotIM, -1 from gotPush)
     * goes to the base class. arg2 is not read, so error and success results rebuild the lists
     * alike.
     */
    public override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            when (msg.arg1) {
                275,
                137,
                535 -> {
                    // Type 535 clears the chat fragment's request-sent flag, which onRefresh set
                    // to true before sending the unread-conversation request.
                    if (msg.arg1 == 535) {
                        val chatFragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
                        if (chatFragment != null) {
                            (chatFragment as ChatNotificationListFragment).setReqSend(false)
                        }
                    }
                    if (msg.arg1 == 275 || msg.arg1 == 535)
                        buildChatList()
                    if (msg.arg1 == 137)
                        buildNotificationList()
                    if (maHeaderBar != null)
                        maHeaderBar!!.hideProgressLoaderInUI()
                }

                // Type 457 rebuilds the notification list but leaves the toolbar loader as it is.
                457 -> buildNotificationList()

                414 -> {buildChatList()
                    buildNotificationList()
                    maHeaderBar!!.hideProgressLoaderInUI()}
            }
        } else {
            super.handleUI(msg)
        }
    }

    /**
     * Set at the start of onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException. It is the object handed to PushService, the feed-count
     * registry and team-join requests as a listener.
     */
    internal lateinit var instance : WeakReference<NotificationCombinationScreen>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.notifications_combination_list)

        maHeaderBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<View>(R.id.headerBar) as Toolbar)
        maHeaderBar!!.setActivityName(
            getString(R.string.str_notifications),
            instance.get() as AppCompatActivity?,
            true,
            true
        )

        // The chat fragment is dropped under the same condition that onRefresh negates, so the
        // unread-conversation request is only sent when its fragment exists.
        if (EngageApp.getAppType() == 7 || !AppManager.isMangoChat) {
            var fragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            findViewById<View>(R.id.chatFragment).visibility = View.GONE
        }

        // On this server version the notification fragment is removed and the title changes;
        // onRefresh skips the notification requests in the same case.
        if (Utility.isServerVersion13_2(instance.get() as Context?)) {
            maHeaderBar!!.setActivityName(getString(R.string.uppercase_chat_notification),
                instance.get() as AppCompatActivity?, true, true)

            var fragment = supportFragmentManager.findFragmentById(R.id.notificationFragment)
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            findViewById<View>(R.id.notificationFragment).visibility = View.GONE
        }

        // Starts the first load; its results arrive later through cacheModified and handleUI.
        onRefresh()
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //back key pressed
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home finishes the same way as back, but still passes the item to super.
                isActivityPerformed = true
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when onCreate removed the chat fragment; a fragment of any other type in that
     * slot would throw ClassCastException.
     */
    private fun buildChatList() {
        val chatFragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
        if (chatFragment != null) {
            (chatFragment as ChatNotificationListFragment).buildList()
        }
    }

    fun buildNotificationList() {
        val chatFragment = supportFragmentManager.findFragmentById(R.id.notificationFragment)
        if (chatFragment != null) {
            (chatFragment as NotificationListFragment).buildList()
        }
    }

    /**
     * Skips responses already marked handled. Errors post arg2 4, except type 457, which posts 3
     * just like a success. The base class still receives every transaction.
     */
    override fun cacheModified(tran: MTransaction?): MResponse {
        if (tran != null) {
            val response = tran.mResponse
            if (!response.isHandled) {
                val nType = tran.requestType
                if (response.isError) {
                    when (nType) {
                        137,
                        275,
                        414 -> mHandler.sendMessage(mHandler.obtainMessage(
                            1, nType, 4
                        ))

                        457 -> mHandler.sendMessage(mHandler.obtainMessage(
                            1, nType, 3
                        ))

                        535 -> mHandler.sendMessage(mHandler.obtainMessage(
                            1, nType, 4
                        ))
                    }
                } else {
                    when (nType) {
                        137,
                        275,
                        414,
                        457,
                        535 -> mHandler.sendMessage(mHandler.obtainMessage(
                            1, nType, 3
                        ))
                    }
                }
            }
        }
        return super.cacheModified(tran)
    }

    override fun gotIM(msg: EngageMMessage) {
        Log.d("NotificationCombine", "gotIM() :: BEGIN ")
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Clears the system notification that uses this layout id as its notification id.
        mNotificationManager.cancel(R.layout.dynamic_dashboard)

        when (msg.type.toInt()) {
            1 -> {
                // For type 1, subtype 13 ends here with no UI update. Subtypes 5 and 12 also go to
                // the base class, and then every type-1 message except subtype 13 posts a what-2
                // message that handleUI passes to super.
                when (msg.subType.toInt()) {
                    // Ignored here, without sending any UI update
                    13 -> return
                    5, 12 -> super.gotIM(msg)
                }
                mHandler.sendMessage(mHandler.obtainMessage(2, msg.type.toInt(), msg.type.toInt()))
            }
            else -> {
                when (msg.subType.toInt()) {
                    // For other types, any subtype besides 5 and 12 refreshes the chat list via a
                    // 275 message unless the type is 3 or the activity is gone. For example, type
                    // 2 with subtype 1 leads to buildChatList and hides the loader.
                    5, 12 -> handleLeaveConversationFlow(msg)
                    else -> if (msg.type.toInt() != 3 && instance.get() != null && UiUtility.isActivityAlive(instance.get() as Activity?)) mHandler.sendMessage(mHandler.obtainMessage(
                        1, 275, 275
                    ))
                }
            }
        }
        Log.d("NotificationCombine", "gotIM() :: END")
    }

    override fun gotPush(hm: HashMap<*, *>?) {
        // Throws NullPointerException on a null map; the cast is unchecked, so wrongly typed
        // values only fail at the later casts.
        val hashMap = hm!! as HashMap<String, Any?>
        if (hashMap.containsKey("code")) {
            val code = hashMap["code"] as String
            // These four codes post a what -1 message carrying the push's text, which handleUI
            // forwards to the base class.
            if (code == "ERR_001" || code == "ERR_002" || code == "MSSUB_001" || code == "MSSUB_002") {
                val error = hashMap["text"] as String
                val msg = mHandler.obtainMessage(
                    -1,
                    1,
                    1,
                    error
                )
                mHandler.sendMessage(msg)
            }
        } else if (hashMap.containsKey("pushType")) {
            // Push types 7 and 8 rebuild the chat list; any other type is ignored.
            val type = hashMap["pushType"] as Int
            if (type == 7 || type == 8) {
                updateWhatsNewChats()
            }
        }
    }

    override fun onClick(aView: View?) {
        var iCacheModifiedListener : ICacheModifiedListener ?= null
        var flag = false
        // The refresh button reloads everything and returns before the team-join request is built.
        if (aView!!.id == R.id.image_action_btn) {
            onRefresh()
            return
        } else if (aView.id == R.id.accept_team_join) {
            // Accept and reject both pass this activity as the response listener, with flag true
            // for accept and false for reject. The view's tag must be the EngageNotification being
            // answered.
            iCacheModifiedListener = instance.get()
            flag = true
        } else if (aView.id == R.id.reject_team_join) {
            iCacheModifiedListener = instance.get()
            flag = false
        } else {
            super.onClick(aView)
            return
        }
        RequestUtility.acceptRejectTeamJoinRequest(iCacheModifiedListener, flag, aView.tag as EngageNotification)
    }

    public override fun onPause() {
        super.onPause()
        // Marks that a custom exit transition is running and plays the slide-down animation on
        // every pause.
        isOverridePendingTransition = true
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    public override fun onRefresh() {
        // The loader stays visible until handleUI hides it for a 137, 275, 535 or 414 result.
        if (maHeaderBar != null) maHeaderBar!!.showProgressLoaderInUI()
        if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
            val chatFragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
            if (chatFragment != null) {
                (chatFragment as ChatNotificationListFragment).setReqSend(true)
            }
            RequestUtility.sendOCGetUnreadConversationsRequest(
                BaseActivity.baseIntsance.get(), DEFAULT_VALUE, applicationContext,
                "0", true, Cache.responseHandler
            )
        }
        if (!Utility.isServerVersion13_2(instance.get() as Context?)) {
            RequestUtility.sendNotificationsRequest(BaseActivity.baseIntsance.get(),
                DEFAULT_VALUE, BaseActivity.baseIntsance.get()
            )
            RequestUtility.sendSpecialNotificationsRequest(BaseActivity.baseIntsance.get())
        }
    }

    public override fun onResume() {
        super.onResume()
        // Registers this activity as both push notifier and IM listener each time it resumes,
        // along with the feed-count listener.
        if (PushService.getPushService() != null) {
            PushService.getPushService()!!.registerPushNotifier(instance.get() as IPushNotifier?)
            PushService.getPushService()!!.setGotIMListener(instance.get() as IGotIMPushCallback?)
        }
        registerFeedCountListener(instance.get() as IUpdateFeedCountListener?)
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the push notifier and the feed-count listener registered in onResume.
        if (PushService.getPushService() != null) PushService.getPushService()!!.unRegisterPushNotifier(
            instance.get() as IPushNotifier?
        )
        unRegisterFeedCountListener()
    }
	
	override fun updateCounts() {
		// Posted through mHandler so the menu is rebuilt by the handler rather than on the
		// caller's thread.
		mHandler.post { invalidateOptionsMenu() }
	}

    override fun updateWhatsNewChats() {
        // Reached from gotPush for push types 7 and 8; the rebuild is posted to mHandler.
        mHandler.post { buildChatList() }
    }

    companion object {
        /**
         * Passed as the numeric second argument of the unread-conversation and notification
         * requests.
         */
        private const val DEFAULT_VALUE = 0
    }
}
