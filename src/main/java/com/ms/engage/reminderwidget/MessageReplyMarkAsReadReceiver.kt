/*
 * Handles notification actions for a conversation, either an inline text reply or a mark-as-read
 * request. A reply is posted to /api/httpsMessaging on a background thread. On success, another
 * thread marks the conversation read and the notification is cancelled; on failure, a warning
 * notification replaces it. A mark-as-read request starts the server call on a thread and cancels
 * the notification at once. onReceive fills the instance fields before any thread starts, and the
 * companion functions read them through the receiver instance. All notification calls use convId
 * parsed as an integer as the notification id.
 */
package com.ms.engage.reminderwidget

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.communication.JsonEncoder
import com.ms.engage.communication.RequestEncoder
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class MessageReplyMarkAsReadReceiver : BroadcastReceiver() {

    /**
     * Each field is set in onReceive before a thread starts and is later read by the companion
     * functions through the receiver passed to them.
     */
    private var senderId: String? = null
    private var convId: String? = null
    /**
     * Chooses "groupchat" or "chat" in the reply, and chooses which id goes into slot 1 of the
     * mark-as-read request.
     */
    private var groupConv: Boolean = false
    private var felixId: String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Non-null only when the broadcast comes from an inline-reply action. This decides which
        // of the two branches below runs.
        val remoteInput = RemoteInput.getResultsFromIntent(intent!!)
        convId = intent.getStringExtra("convId")
        intent.getStringExtra("appId")
        senderId = intent.getStringExtra("senderId")
        intent.getIntExtra("notifyId", 0)
        groupConv = intent.getBooleanExtra("isGroupConv", false)
        felixId = Utility.getFelixID(context)

        if (remoteInput != null) {
            val reply = remoteInput.getCharSequence(KEY_TEXT_REPLY).toString()
            Log.v(TAG, reply)
            // With no network the reply is not attempted. The failure notification is posted at
            // once under convId, so it replaces the conversation's notification.
            if (Utility.isNetworkAvailable(context)) {
                val thread = Thread(Runnable {
                    sendReply(context, this, reply)
                })

                thread.start()
            } else {
                showFailureNotification(context)
            }
        } else if (intent.hasExtra("key_text_mark_as_read") && intent.getStringExtra("key_text_mark_as_read") == "key_text_mark_as_read") {
            Log.v(TAG, "markAsReadActionRequest")
            Thread { markAsReadMessageConv(context, this) }.start()
            // Cancelled immediately, without waiting for the server call started above to finish
            // or succeed.
            cancelNotification(context)
        }
    }

    private fun showFailureNotification(context: Context?) {
        // Puts the alert_red colour, as an integer, into a font tag before a warning sign, then
        // turns the HTML into styled text with KUtility.fromHtml.
        val errorText = "<font color='" + ContextCompat.getColor(
            context!!, R.color.alert_red
        ) + "'>\u26A0</font> " + context.resources.getString(R.string.str_reply_failed)
        val notificationText: SpannableString =
            SpannableString(KUtility.fromHtml(errorText))

        val notification = NotificationCompat.Builder(
            context, Utility.getNotificationChannel(
                -1
            )
        )
            .setSmallIcon(Utility.getNotificationIcon(context))
            .setContentText(notificationText)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setColor(
                ContextCompat.getColor(
                    context,
                    if (context.resources.getBoolean(R.bool.isPortalApp)) R.color.notif_icon_color else R.color.theme_color
                )
            )

        val applicationTitle = KUtility.getAppName(context)
        // Below Android N the app name is the content title. From N on it is set as subtext, and
        // only for portal builds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notification.setContentTitle(applicationTitle)
        } else if (context.resources.getBoolean(R.bool.isPortalApp)) {
            notification.setSubText(applicationTitle)
        }

        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under convId replaces the conversation's existing notification instead of adding
        // a second one. A non-numeric convId throws NumberFormatException.
        mNotificationManager.notify(
            Integer.parseInt(convId!!),
            notification.build()
        )
    }

    /**
     * Needs a non-null context and a numeric convId. It removes the notification posted under that
     * id.
     */
    private fun cancelNotification(context: Context?) {
        val mNotificationManager =
            context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(Integer.parseInt(convId!!))
    }

    companion object {
        const val TAG: String = "DirectMessageReply"
        private const val KEY_TEXT_REPLY: String = "key_text_reply"

        /**
         * On HTTP 200 this marks the conversation read and cancels its notification. Any other
         * status shows the failure notification. An IOException is logged and also shows the
         * failure notification.
         */
        private fun sendReply(
            context: Context?,
            directReplyReceiver: MessageReplyMarkAsReadReceiver,
            msg: String
        ) {
            try {
                val client: OkHttpClient =
                    OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build()
                // The same timestamp goes into slot 4 of the encoded message and into the outer
                // request array.
                val timestamp: Long = System.currentTimeMillis()
                val url: String =
                    "https://" + Utility.getDomainUrl(context) + "/api/httpsMessaging"
                val myFullName = Engage.myFullName
                // A null or empty full name becomes an empty string.
                val sName: String =
                    if (myFullName == null || myFullName.length == 0) "" else Engage.myFullName
                val cookie: String = Utility.getServerCookie(context)

                // Eleven slots passed to RequestEncoder with code -210, in order: cookie,
                // conversation id, felix id, chat type, timestamp, sender name, escaped text, then
                // four fixed values.
                val reqData = arrayOfNulls<String>(11)
                reqData[0] = cookie
                reqData[1] = directReplyReceiver.convId!!
                reqData[2] = directReplyReceiver.felixId!!
                reqData[3] = if (directReplyReceiver.groupConv) "groupchat" else "chat"
                reqData[4] = timestamp.toString()
                reqData[5] = sName
                // Only '&' is escaped here, so "a & b" becomes "a &amp; b". Other characters pass
                // through unchanged.
                reqData[6] = (msg.replace("&".toRegex(), "&amp;"))
                reqData[7] = "false"
                reqData[8] = ""
                reqData[9] = ""
                reqData[10] = "true"
                val res = RequestEncoder.getInstance()
                    .encode(-210, reqData)

                val mediaType: MediaType? =
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                // The encoded inner request is wrapped with the felix id, cookie, conversation id
                // and timestamp, then JSON-encoded with code 12.
                val serverReqData = arrayOf<String?>(
                    directReplyReceiver.felixId, cookie, res, reqData[1],
                    reqData[4]
                )
                val messageResponse: String = JsonEncoder.getInstance().encode(
                    12,
                    serverReqData,
                    Any()
                )

                val body = RequestBody.create(
                    mediaType,
                    messageResponse.toByteArray(charset("UTF-8"))
                )
                val request: Request =
                    Request.Builder().addHeader("Cookie", Utility.getSessionCookie(context))
                        .url(url).post(body).build()
                // Blocks this background thread. The response is closed at once, and only its
                // status fields are read afterwards.
                val response: Response = client.newCall(request).execute()
                response.close()
                if (response.isSuccessful && response.code == 200) {
                    Log.v(TAG, "reply successful now make chat mark as read")
                    Log.d("isValidaRedirectUrl", "isSuccessful: $response")
                    Log.v(TAG, "markAsReadActionRequest")
                    // Mark-as-read runs on yet another thread, and the notification is cancelled
                    // without waiting for that call.
                    Thread { markAsReadMessageConv(context, directReplyReceiver) }.start()
                    directReplyReceiver.cancelNotification(context)
                } else {
                    directReplyReceiver.showFailureNotification(context)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                directReplyReceiver.showFailureNotification(context)
            }
        }

        private fun markAsReadMessageConv(
            context: Context?,
            directReplyReceiver: MessageReplyMarkAsReadReceiver
        ) {
            try {
                val client: OkHttpClient =
                    OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build()
                val url: String =
                    "https://" + Utility.getDomainUrl(context) + "/api/httpsMessaging"
                val cookie: String = Utility.getServerCookie(context)
                // Both branches fill the same eight slots except slot 1, which is "0" for a group
                // conversation and the sender id for a one-to-one chat. The conversation id always
                // goes in slot 5.
                val reqData = arrayOfNulls<String>(8)
                reqData[0] = cookie
                if (directReplyReceiver.groupConv) {
                    reqData[1] = "0"
                    reqData[2] = ""
                    reqData[3] = "F"
                    reqData[4] = ""
                    reqData[5] = directReplyReceiver.convId!!
                    reqData[6] = ""
                    reqData[7] = "false"
                } else {
                    reqData[1] = directReplyReceiver.senderId!!
                    reqData[2] = ""
                    reqData[3] = "F"
                    reqData[4] = ""
                    reqData[5] = directReplyReceiver.convId!!
                    reqData[6] = ""
                    reqData[7] = "false"
                }
                val message = RequestEncoder.getInstance()
                    .encode(66, reqData)

                val mediaType: MediaType? =
                    "application/json; charset=utf-8".toMediaTypeOrNull()
                // The conversation id from slot 5 appears twice and the "false" from slot 7 comes
                // last. The outer JSON uses code 66, the same code as the inner request.
                val serverReqData = arrayOf<String?>(
                    directReplyReceiver.felixId,
                    cookie, message, reqData[5], reqData[5], reqData[7]
                )
                val messageResponse: String = JsonEncoder.getInstance().encode(
                    66,
                    serverReqData,
                    Any()
                )
                val body = RequestBody.create(
                    mediaType,
                    messageResponse.toByteArray(charset("UTF-8"))
                )
                val request: Request =
                    Request.Builder().addHeader("Cookie", Utility.getSessionCookie(context))
                        .url(url).post(body).build()
                // The response is closed without being read. A failed mark-as-read is only
                // printed, and the user gets no notice of it.
                client.newCall(request).execute().close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
