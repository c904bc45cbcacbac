/*
 * Runs one of three deferred UI actions chosen by kind, casting target and extra to the types that
 * kind expects. Kind 0 clears an image tint and submits the compose screen, 1 hands an error JSON
 * to OKTAVerification, and any other value shows an error alert for an SMSVerification fragment.
 */
package com.ms.engage.ui

import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.ms.engage.R
import com.ms.engage.utils.UiUtility

import org.json.JSONArray
import org.json.JSONObject

class DeferredAction(
    private val target: Any,
    private val extra: Any,
    private val kind: Int
) : Runnable {

    override fun run() {
        // A kind that does not match the argument types fails with a ClassCastException when run.
        when (kind) {

            0 -> {
                val fragment = target as MAComposeScreen.ComposeAnimationListener
                val imageView = extra as ImageView
                imageView.clearColorFilter()
                fragment.screen.onSubmit()
            }

            1 -> OKTAVerification.showFirstErrorCause(target as JSONObject, extra as OKTAVerification)

            else -> {
                val json = target as JSONObject
                var errorMessage: String


                val frag = extra as SMSVerification
                // Prefer the first error cause's summary, then the top-level summary
                val jsonArray: JSONArray = json.getJSONArray("errorCauses")
                errorMessage = if (jsonArray.length() > 0)
                    (jsonArray[0] as JSONObject).let {
                        if (it.has("errorSummary")) it.getString("errorSummary") else ""
                    }
                else
                    ""

                // For example, an empty errorCauses array with a top-level summary of "Invalid
                // code" shows "Invalid code".
                if (errorMessage.isEmpty() && json.has("errorSummary"))
                    errorMessage = json.getString("errorSummary")

                // With no summary at either level, no dialog is made.
                if (errorMessage.isNotEmpty()) {
                    val alertDialog: AlertDialog =
                        UiUtility.showAlertDialog(
                            frag.activity, errorMessage,
                            ""
                        )
                    alertDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        frag.getString(R.string.ok),
                        SmsDismissListener.INSTANCE
                    )
                    alertDialog.setCanceledOnTouchOutside(false)
                }
            }
        }
    }
}
