/*
 * Runnable whose work is chosen by kind, with first, second and third as untyped arguments cast
 * inside each branch. Kind 0 makes a blocking OkHttp GET and reports the outcome through
 * one-element BooleanArray flags that the caller shares and reads afterwards, so it must run off
 * the main thread. Kind 1 builds a non-cancelable password-expiration dialog on an
 * MFALoginAuthentication screen and shows it. Any other kind asks a QuestionInSingleViewAdapter to
 * position a label against a seek bar.
 */
package com.ms.engage.communication

import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ms.engage.R
import com.ms.engage.ui.DialogActionHandler
import com.ms.engage.ui.DialogClickDispatcher
import com.ms.engage.ui.MFALoginAuthentication
import com.ms.engage.ui.QuestionInSingleViewAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.CustomSeekBar
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class MultiActionRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> try {
                val URL = first as String
                val hasError = second as BooleanArray
                val isValidURLRedirectionCallSucceeded = third as BooleanArray
                // A new client is built on every call, with 30 s connect, 10 s write and 60 s read
                // timeouts; hitting any of them throws an IOException, which the catch below turns
                // into hasError.
                val httpClient = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).build()
                val request = Request.Builder().url(URL).build()
                val response = httpClient.newCall(request).execute()
                // Only code 200 counts as success; any other 2xx code also takes the else branch
                // and sets hasError.
                if (response != null && response.isSuccessful && response.code == 200) {
                    Log.d("isValidaRedirectUrl", "isSuccessful: " + response.isSuccessful)
                    val strResponse = response.body?.string()
                    // A 200 response whose body is null or equals "Unknown action" in any letter
                    // case writes neither flag, so both keep whatever values the caller gave them.
                    if (strResponse != null && !strResponse.equals("Unknown action", ignoreCase = true)) {
                        hasError[0] = false
                        isValidURLRedirectionCallSucceeded[0] = true
                    }
                } else {
                    // Closing releases the connection, because the body is never read on this
                    // path.
                    response.close()
                    hasError[0] = true
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // The array is cast again because the local declared in the try block is out of
                // scope here.
                val hasError = second as BooleanArray
                hasError[0] = true
            }

            1 -> {
                val view = first as MFALoginAuthentication
                val noOfDays = second
                val formParams = third as HashMap<String, String>
                // noOfDays is Any?, so these are equality checks against boxed Ints; for example,
                // 1 selects the singular string, 5 the plural, and a non-Int value matches neither
                // and falls to the plural branch.
                val message: String = if (noOfDays == 0) {
                    view.getString(R.string.your_password_will_expire_later_today)
                } else if (noOfDays == 1) {
                    val str = view.getString(R.string.your_password_will_expire_in_x_day)
                    String.format(str,  noOfDays)
                } else {
                    val str = view.getString(R.string.your_password_will_expire_in_x_days)
                    String.format(str,  noOfDays)
                }
                val builder =
                    MaterialAlertDialogBuilder(view, R.style.MAMaterialAlertDialogTheme)
                builder.setTitle("Password Expiration")
                builder.setMessage(message)
                builder.setCancelable(false)
                // The positive button passes the form parameters to DialogActionHandler with kind
                // 0; the negative button passes only the view to DialogClickDispatcher.
                builder.setPositiveButton(
                    view.resources.getString(R.string.change_password),
                    DialogActionHandler(view, formParams, 0)
                )
                builder.setNegativeButton(
                    view.resources.getString(R.string.reminder_me_later),
                    DialogClickDispatcher(
                        view,
                        0
                    )
                )
                val alertDialog = builder.create()
                alertDialog.setCanceledOnTouchOutside(false)
                UiUtility.showThemeAlertDialog(alertDialog, view, "Password Expiration")
                // AlertDialog.getButton returns null until the dialog has been created, so these
                // lines must stay after the show call above.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
            }

            else -> (first as QuestionInSingleViewAdapter).positionLabel(
                second as CustomSeekBar,
                third as TextView
            )
        }
    }
}
