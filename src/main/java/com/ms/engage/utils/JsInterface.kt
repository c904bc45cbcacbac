/*
 * Bridge exposed to WebView JavaScript through @JavascriptInterface. mediaAction turns the
 * incoming string into the shared playing flag and, on Android O and later, registers channel "0".
 * It then posts a notification whose custom views show pause controls while playing and play
 * controls otherwise.
 */
package com.ms.engage.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

class JsInterface(val mContext: Context) {

    @JavascriptInterface
    fun mediaAction(type: String?) {
        Log.e("Info", type!!)
        // toBoolean is true only for "true" in any letter case, so "TRUE" gives true while "1" or
        // "yes" give false.
        playing = type.toBoolean()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("0", "Demo", importance)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = mContext.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        // While playing show the pause controls, otherwise the play controls
        val contentView: RemoteViews = if (playing) {
            KUtility.getPodcastPauseView(mContext)
        } else {
            KUtility.getPodcastPlayView(mContext)
        }
        val builder = NotificationCompat.Builder(mContext, "0")
            .setSmallIcon(Utility.getNotificationIcon())
            .setCustomContentView(contentView)
            .setCustomBigContentView(contentView)
            .setAutoCancel(false)
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id means each call replaces the previous notification rather than adding
        // another.
        notificationManager.notify(-2021, builder.build())
    }

    companion object {
        /**
         * Shared by all instances and holds the value from the latest mediaAction call.
         */
        var playing = false
    }
}
