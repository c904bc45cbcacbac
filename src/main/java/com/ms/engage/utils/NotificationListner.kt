/*
 * Broadcast receiver that toggles podcast playback in the shared web view of
 * NewReaderPostDetailActivity. It flips JsInterface.playing and reposts the audio notification
 * with the control for the new state.
 */
package com.ms.engage.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ms.engage.ui.NewReaderPostDetailActivity

class NotificationListner : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var remoteViews: RemoteViews?
        if (JsInterface.playing) {
            NewReaderPostDetailActivity.wv?.let { webView ->
                webView.evaluateJavascript("mediaElement.pause();", null)
                JsInterface.playing = false
            }
            // After pausing, the notification offers play.
            remoteViews = KUtility.getPodcastPlayView(context)
        } else {
            NewReaderPostDetailActivity.wv?.let { webView ->
                webView.evaluateJavascript("mediaElement.play();", null)
                JsInterface.playing = true
            }
            remoteViews = KUtility.getPodcastPauseView(context)
        }

        // Not ongoing and auto-cancelled, so the user can dismiss it.
        val builder = NotificationCompat.Builder(context, "0")
            .setSmallIcon(Utility.getNotificationIcon())
            .setCustomContentView(remoteViews)
            .setCustomBigContentView(remoteViews)
            .setOngoing(false)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id makes each post replace the previous audio notification instead of adding
        // another.
        notificationManager.notify(AUDIO_NOTIFICATION_IS, builder.build())
    }

    companion object {
        const val AUDIO_NOTIFICATION_IS = -2021
    }
}
