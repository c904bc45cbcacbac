/*
 * Shows an in-app notification banner as a popup over the current activity and remembers it so it
 * can be shown again for its remaining time. makeText builds the view and window, then posts a
 * ToastShowRunnable that displays it and sets lastToast. A handler on the main looper runs
 * dismissShownToast after the delay. lastShownToast holds the notification until it times out or
 * is touched, and showLastSeenToaster replays it through makeText with isNew false.
 */
package com.ms.engage.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility

object NotificationToast {

    /**
     * Popup now on screen; ToastShowRunnable assigns it, and dismissLastToast clears it from the
     * popup's dismiss listener.
     */
    @JvmStatic
    var lastToast: RelativePopupWindow? = null
    /**
     * Notification still owed to the user; it survives popup dismissals so it can be replayed, and
     * is cleared only on timeout or touch.
     */
    var lastShownToast: MAToastItem? = null
    /**
     * Full display time in milliseconds; showLastSeenToaster subtracts elapsed time from this
     * value.
     */
    const val delay: Long = 10000

    /**
     * Timeout path: hides the popup, forgets the notification so it is not replayed, and drops the
     * handler's pending work.
     */
    fun dismissShownToast(handler: Handler) {
        dismissPopUp()
        lastShownToast = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs from the popup's dismiss listener and keeps lastShownToast, so a popup closed any other
     * way can still be replayed.
     */
    fun dismissLastToast(handler: Handler) {
        dismissPopUp()
        handler.removeCallbacksAndMessages(null)
        lastToast = null
    }

    @JvmStatic
    fun dismissPopUp() {
        if (lastToast != null) {
            lastToast?.dismiss()
        }
    }

    fun makeText(text: String?, intent: Intent, fromUserImageUrl: String?, fromUserName: String?, isImp: Boolean, delay: Long, isNew: Boolean = true) {
        try {
            if (BaseActivity.getBaseInstance() != null) {
                val mActivity = BaseActivity.getBaseInstance().get()!!
                val baseSharePreference = mActivity.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
                val showInAppToaster = baseSharePreference.getBoolean("notify_in_app_toaster", true)
                // Only the first call records the item, so a replay keeps the original item and
                // its start time.
                if (lastShownToast == null){
                    lastShownToast = MAToastItem(text, intent, fromUserImageUrl, fromUserName, isImp)
                }

                // With this setting off the item is still recorded, but nothing is shown or
                // scheduled.
                if (showInAppToaster) {
                    val inflater: LayoutInflater = LayoutInflater.from(mActivity)
                    val view: View = inflater.inflate(R.layout.notification_toast_layout,null)
                    val txtMsg = view.findViewById<TextView>(R.id.toast_text)
                    val profileImg = view.findViewById<View>(R.id.profile_img) as SimpleDraweeView

                    if (isImp){
                        var `val`: Spanned?
                        val str = "<b>"+mActivity.getString(R.string.str_imp_msg)+"</b>"+text

                        // From Android N the bold label gets its own line through a break; on
                        // older versions it runs straight into the text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            `val` = KUtility.fromHtml("<b>"+mActivity.getString(R.string.str_imp_msg)+"</b>"+"<br>"+text, 0);
                        }  else {
                            `val` = KUtility.fromHtml(str)
                        }
                        txtMsg.text = `val`;
                    }else{
                        txtMsg.text = KUtility.fromHtml(text)
                    }

                    val mainLayout = view.findViewById<CardView>(R.id.mainLayout)
                    mainLayout.setCardBackgroundColor(ContextCompat.getColor(mActivity,R.color.pop_toaster_color))
                    txtMsg.setTextColor(ContextCompat.getColor(mActivity, R.color.popup_toaster_text))
                    val popupWindow = RelativePopupWindow(mActivity)
                    popupWindow.contentView = view
                    popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                    popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    popupWindow.isOutsideTouchable = false
                    popupWindow.isFocusable = false
                    popupWindow.setBackgroundDrawable(null)
                    popupWindow.animationStyle = R.style.Animations_PopDownMenu_Center

                    // Handler owned by this toast; ToastShowRunnable hands it to the touch
                    // listener, which cancels it so the timed dismissal does not fire after a
                    // touch.
                    val mHandler = Handler(mActivity.mainLooper)
                    val mStatusRunnable = ToastShowRunnable(mActivity, view, popupWindow, profileImg, fromUserName, fromUserImageUrl, isNew, isImp, mHandler, intent)
                    mActivity.mHandler.post(mStatusRunnable)

                    popupWindow.setOnDismissListener {
                        dismissLastToast(mHandler)
                    }
                    // Clearing first leaves a single pending dismissal, which hides the popup and
                    // drops lastShownToast after delay ms.
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.postDelayed({ dismissShownToast(mHandler) }, delay)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-shows the remembered notification for the rest of its time: if it appeared 4000 ms ago,
     * the replay lasts 10000 - 4000 = 6000 ms. Passing isNew false skips sound and vibration.
     */
    fun showLastSeenToaster() {
        if (lastShownToast != null) {
            val time = System.currentTimeMillis()

            // Calculate remaining time for toast
            val remainingTime = delay - (time - lastShownToast!!.startTime)
            Log.e("@@",remainingTime.toString())
            makeText(lastShownToast!!.text, lastShownToast!!.intent, lastShownToast!!.fromUserImageUrl, lastShownToast!!.fromUserName, lastShownToast!!.isImp, remainingTime, false)
        }
    }
}
