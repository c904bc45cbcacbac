/*
 * Puts a prepared notification popup on screen from the activity's handler. It wires up touch
 * handling, replaces any previous popup and loads the sender's avatar, then shows the popup after
 * 50 ms if the activity is alive. It also stamps the first display time used for replay, and plays
 * sound and vibration for new notifications when that setting is on.
 */
package com.ms.engage.widget

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility

class ToastShowRunnable(val activity: BaseActivity, val view: View, val popupWindow: RelativePopupWindow, val profileImg: SimpleDraweeView,
                        val fromUserName: String?, val fromUserImageUrl: String?, val isNew: Boolean, val isImp: Boolean,
                        val handler: Handler, val intent: Intent) : Runnable {

    override fun run() {
        val mainLayout: View = view.findViewById(R.id.mainLayout)
        mainLayout.setOnTouchListener(NotificationToastTouchListener(handler, intent, activity))
        // The old popup is dismissed before this one is recorded, because the old popup's dismiss
        // listener sets lastToast to null.
        NotificationToast.dismissPopUp()
        NotificationToast.lastToast = popupWindow

        profileImg.visibility = View.VISIBLE

        var photoShape = Utility.getPhotoShape(activity)
        // Circular cropping applies only when getPhotoShape returns 2 and the hierarchy already
        // has rounding params.
        if (photoShape == 2) {
            val roundingParams = profileImg.hierarchy.roundingParams
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true)
                profileImg.hierarchy.roundingParams = roundingParams
            }
        }
        profileImg.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, fromUserName))
        // Spaces are encoded as %20; null or default photos load an empty URI, leaving the
        // name-based placeholder.
        profileImg.setImageURI(
                if (fromUserImageUrl != null && !Utility.isDefaultPhoto(fromUserImageUrl))
                    fromUserImageUrl.replace(" ".toRegex(), "%20")
                else
                    ""
        )

        if (UiUtility.isActivityAlive(activity)) {
            Handler().postDelayed({ popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0) }, 50L)
            // The start time is stamped only once, so a replay keeps measuring from the first
            // appearance.
            if (NotificationToast.lastShownToast != null && NotificationToast.lastShownToast?.startTime == 0L) NotificationToast.lastShownToast?.startTime = System.currentTimeMillis()
            if (isNew && activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("notify_play_sound", false)) {
                Utility.playMedia(activity, isImp)
                Utility.vibrateDevice(activity)
            }

        }
    }
}
