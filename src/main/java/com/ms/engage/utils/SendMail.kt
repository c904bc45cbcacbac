/*
 * Emails a diagnostic report with the app's log file attached, sending it through an authenticated
 * SMTP session over SSL. doInBackground starts the work on an IO coroutine and returns null at
 * once, so the caller never learns whether sending worked. Inside the coroutine the code picks a
 * recipient from the stored channel, builds a body of app, device and user details, attaches the
 * file from Utility.readLogsAndStoreInFile when it exists, and sends the message. Any failure is
 * only printed as a stack trace.
 */
package com.ms.engage.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.ms.engage.EngageApp
import com.ms.engage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.DataSource
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Multipart
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/**
 * The Context supplies package info, string resources and the Utility lookups used while building
 * the message.
 */
class SendMail(private val context: Context) {
    companion object {
        const val EMAIL : String = "debug.logs@mail.example"
        const val PASSWORD : String = "YOUR_PASSWORD"
    }

    /**
     * The launched scope is a fresh CoroutineScope not bound to any lifecycle, so the send keeps
     * running after this method returns or the caller finishes.
     */
    fun doInBackground(): Void? {
        val props = Properties()
        CoroutineScope(Dispatchers.IO).launch {
            //Configuring properties for gmail
            props.put("mail.smtp.host", "smtp.gmail.com")
            // Port 465 with an SSL socket factory means the connection is encrypted from the start
            // rather than upgraded after connecting.
            props.put("mail.smtp.socketFactory.port", "465")
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory")
            // Auth must be true for the session to ask the Authenticator below for credentials
            // when it connects.
            props.put("mail.smtp.auth", "true")
            props.put("mail.smtp.port", "465")
            //Creating a new session
            val session = Session.getInstance(props,
                object : Authenticator() {
                    override fun getPasswordAuthentication(): PasswordAuthentication {
                        return PasswordAuthentication(EMAIL, PASSWORD)
                    }
                }
            )
            try {
                val channel = Utility.getTag(EngageApp.baseAppIntsance.get(), "", "prod")
                // Only the exact value "prod" routes to the support recipient; a null, empty or
                // any other channel goes to the logs recipient.
                val recipient = if (channel != null && channel.isNotEmpty()) {
                    if (channel == "prod") {
                        "support@support.example"
                    } else {
                        "logs@hub.example"
                    }
                } else {
                    "logs@hub.example"
                }
                //Creating MimeMessage object
                val message: Message = MimeMessage(session)
                message.setFrom(InternetAddress(EMAIL))

                //Adding receiver
                message.addRecipient(Message.RecipientType.TO, InternetAddress(recipient))
                //Adding subject
                message.subject = "Logs requested by admin"
                val packageManager = context.packageManager
                val packageName = context.packageName
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // versionName can be null, and string concatenation then writes the text "null"
                // into the body.
                val appVersion = packageInfo.versionName
                //Adding message
                val appInfo =
                    context.resources.getString(R.string.str_app_name) + " " + Utility.getApplicationName(context) + "<br/>" +
                    context.resources.getString(R.string.str_android_version) + " " + Build.VERSION.RELEASE + "<br/>" +
                    context.resources.getString(R.string.str_android_device) + " " + Build.MANUFACTURER + " : " + Build.MODEL + "<br/>" +
                    context.resources.getString(R.string.str_app_version) + " " + appVersion

                val userInfo =
                    context.resources.getString(R.string.server_hint) + ": " + Utility.getServerUrl(context) + "<br/>" +
                    context.resources.getString(R.string.str_user_email) + " " + Utility.getUserEmailID(context) + "<br/>" +
                    context.resources.getString(R.string.str_user_role) + " " + Utility.getUserRole(context) + "<br/>" +
                    context.resources.getString(R.string.str_channel) + " " + Utility.getCurrentChannel(
                        context)

                // Sections are joined with <br/> tags because the whole string goes through
                // KUtility.fromHtml below.
                val messageContent = "$appInfo<br/><br/>$userInfo<br/><br/>"

                val messageBodyPart = MimeBodyPart()
                // The body is set from the converted text's plain string, so it is sent as text,
                // not as HTML content.
                messageBodyPart.setText(KUtility.fromHtml(messageContent).toString())

                val attachmentFile = Utility.readLogsAndStoreInFile(context)

                val multipart: Multipart = MimeMultipart()
                multipart.addBodyPart(messageBodyPart)

                // A missing log file is not treated as an error; the mail then carries only the
                // text part.
                if (attachmentFile.exists()) {

                    //Attachment Data
                    val attachmentBodyPart = MimeBodyPart()
                    val source: DataSource = FileDataSource(attachmentFile.absolutePath)

                    attachmentBodyPart.dataHandler =
                        DataHandler(source)
                    attachmentBodyPart.fileName = attachmentFile.name
                    multipart.addBodyPart(attachmentBodyPart)
                }

                message.setContent(multipart)

                //Sending email
                Transport.send(message)
            } catch (e: PackageManager.NameNotFoundException) {
                // getPackageInfo can throw NameNotFoundException; every catch here only prints, so
                // no failure reaches the caller.
                e.printStackTrace()
            } catch (e: MessagingException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return null
    }
}
