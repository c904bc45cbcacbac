/*
 * Handles a broadcast carrying a feed id by sending a GET request for that id to the server and,
 * on HTTP 200, cancelling the notification whose id is that feed id. onReceive stores the id in an
 * instance field and starts a plain thread, because the OkHttp call blocks. The companion function
 * reads the id back through the receiver instance passed to it.
 */
package com.ms.engage.reminderwidget

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ms.engage.utils.Constants
import com.ms.engage.utils.Utility
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Hashtable
import java.util.concurrent.TimeUnit

class FeedMarkAsReadReceiver : BroadcastReceiver() {

    private var feedId: String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Kept in a field so that the background thread can build both the URL and the
        // notification id from it. The intent must be non-null because of the !!.
        feedId = intent!!.getStringExtra("feed_Id")
        val hashtablehashtable = Hashtable<String, Any>()
        hashtablehashtable["from"] = 9
        hashtablehashtable["isDirectMessage"] = false
        hashtablehashtable["fromTab"] = ""
        Log.v(TAG, "markAsReadActionRequest")
        // The request runs off the main thread because execute() blocks until the server answers
        // or a timeout passes.
        Thread { markFeedAsRead(context, this) }.start()
    }

    companion object {
        const val TAG: String = "FeedMarkAsReadReceiver"

        private fun markFeedAsRead(context: Context?, feedReadReceiver: FeedMarkAsReadReceiver) {
            try {
                val client: OkHttpClient =
                    OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build()
                // The feed id is appended directly after Constants.JSON_UNREAD_FEEDS_URL, with no
                // separator added here.
                val url: String =
                    "https://" + Utility.getDomainUrl(context) + "/api/" + Constants.JSON_UNREAD_FEEDS_URL + feedReadReceiver.feedId
                Log.v("Feed url:", url)
                val request: Request = Request.Builder()
                    .addHeader("Cookie", Utility.getSessionCookie(context)).url(url).get()
                    .build()
                // use closes the response after the status check, even if the block throws.
                client.newCall(request).execute().use { response: Response ->
                if (response.isSuccessful && response.code == 200) {
                    Log.v(TAG, "isSuccessful: $response")
                    val mNotificationManager: NotificationManager =
                        context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The notification id is the feed id parsed as an integer, so feed "1234"
                    // cancels notification 1234. A non-numeric id throws NumberFormatException,
                    // which the IOException catch below does not handle.
                    mNotificationManager.cancel(Integer.parseInt(feedReadReceiver.feedId!!))
                } else {
                    Log.v(TAG, "isFail: $response")
                }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
