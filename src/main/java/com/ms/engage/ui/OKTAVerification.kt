/*
 * Runs the second-factor step of a login: it verifies either a push sent to the user or a code
 * they type, against the factor endpoints under the parent activity's connectedOtaUrl. onCreate
 * reads the factor list from Cache.mfaFactor and binds the parent activity. onViewCreated then
 * picks the push and TOTP ids for the "provider" argument and shows only the sections those ids
 * allow. Both request paths enqueue OkHttp calls with this fragment as the Callback. onResponse
 * tells push calls apart by their "token" tag and hands finished results to
 * MFALoginAuthentication.handleVerificationResult.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Acts as the OkHttp Callback for every request it sends, so onResponse and onFailure run on
 * OkHttp's background thread.
 */
class OKTAVerification : Fragment(), Callback {
    private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    var hashMap: HashMap<*, *>? = null
    /**
     * Factor maps from Cache.mfaFactor["_embedded"]["factors"]; each map is read for its
     * "provider", "factorType" and "id" keys.
     */
    private var factorList: ArrayList<HashMap<*, *>>? = null
    /**
     * Empty means no push factor matched the provider, and the view uses that to hide the push
     * section; the same rule applies to totpFactorId.
     */
    private var pushFactorId: String = ""
    private var totpFactorId: String = ""
    /**
     * Set in onCreate; the companion handlers use it, so calling them before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentActivity: MFALoginAuthentication
    /**
     * Once true, WAITING responses stop scheduling another poll; it is set by the reject dialog
     * and by any push response carrying errorCauses, and nothing here resets it.
     */
    private var pushRejected = false

    companion object {
        const val TAG = "OKTAVerification"

        /**
         * Posts the typed code to the TOTP verify endpoint; the call has no tag, so onResponse
         * handles it in its code branch and dismisses progress dialog "1" there.
         */
        fun onVerifyClicked(fragment: OKTAVerification, view: View) {
            with(fragment) {
                val verificationCode = requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text
                // An empty field only shows an inline error and sends nothing; with no network the
                // method also returns without any message.
                if (verificationCode.isEmpty()) {
                    requireView().findViewById<TextInputLayout>(R.id.verificationCode)
                        .requestFocus()
                    requireView().findViewById<TextInputLayout>(R.id.verificationCode)
                        .error =
                        getString(R.string.please_enter_code)
                } else {
                    if (Utility.isNetworkAvailable(context)) {
                        val code = requireView().findViewById<TextInputLayout>(R.id.verificationCode).editText!!.text.trim()
                            .toString()
                        Utility.hideKeyboard(activity)
                        val client =
                            OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
                        val builder = Request.Builder()
                        // rememberDevice goes both into the query string (as "true"/"false") and
                        // into the JSON body.
                        builder.url(
                            (activity as MFALoginAuthentication).connectedOtaUrl +
                                    "/api/v1/authn/factors/$totpFactorId/verify?rememberDevice=" + requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked
                        )
                        Log.e(TAG, (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + totpFactorId + "/verify?rememberDevice=" + requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked)

                        builder.addHeader("Accept", "application/json")
                        builder.addHeader("Content-Type", "application/json")
                        // A missing stateToken is sent as an empty string rather than failing.
                        val stateToken = if (Cache.mfaFactor["stateToken"] != null) Cache.mfaFactor["stateToken"] as String else ""
                        client.cookieJar
                        val postJson = JSONObject()
                            .put("stateToken", stateToken)
                            .put("passCode", code)
                            .put("rememberDevice", requireView().findViewById<AppCompatCheckBox>(
                                R.id.keepSession
                            ).isChecked)
                            .toString()
                        builder.post(RequestBody.create(jsonMediaType, postJson))
                        val request = builder.build()

                        try {
                            // enqueue returns at once; the result arrives later through onResponse
                            // or onFailure.
                            client.newCall(request).enqueue(this)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Dialog id "1" pairs this dialog with the dismiss calls in onResponse and
                        // onFailure.
                        ProgressDialogHandler.show(
                            activity,
                            getString(R.string.processing_str),
                            true,
                            false,
                            "1"
                        )
                    }
                }
            }
        }

        /**
         * Disables the button while a push is pending and posts DeferredTask(this, 5) on the
         * button after 10 * 1000 = 10000 ms. requestPushVerification runs before the label
         * changes, so its resend check sees the label the button had when it was clicked.
         */
        fun onSendPushClicked(fragment: OKTAVerification, view: View) {
            with(fragment) {
                parentActivity.showProgressBar()
                requireView().findViewById<AppCompatButton>(R.id.sendPush).isEnabled = false
                requestPushVerification(true)
                requireView().findViewById<AppCompatButton>(R.id.sendPush).text =
                    getString(R.string.str_push_sent)
                requireView().findViewById<AppCompatButton>(R.id.sendPush).postDelayed(DeferredTask(this, 5), 10 * 1000.toLong())
            }
        }

        /**
         * Uses the first cause's errorSummary only when there are two or more causes; with exactly
         * one cause it falls back to the top-level errorSummary. It shows nothing when both are
         * empty. getJSONArray throws if "errorCauses" is absent, so callers check for it first.
         */
        private fun showErrorCausesIfMultiple(
            jObjError: JSONObject,
            dialogInterface: OKTAVerification
        ) {
            //Displays if Multiple Erros are present in the jObjError object
            val errorCauses = jObjError.getJSONArray("errorCauses")
            var msg = if (errorCauses.length() > 1) {
                val error = (errorCauses[0] as JSONObject)
                if (error.has("errorSummary")) {
                    error.getString("errorSummary")
                } else {
                    ""
                }
            } else {
                ""
            }
            if (TextUtils.isEmpty(msg)) {
                msg = if (jObjError.has("errorSummary")) {
                    jObjError.getString("errorSummary")
                } else {
                    ""
                }
            }

            if (msg.isNotEmpty()) {
                dialogInterface.showErrorDialog(msg)
            }
        }

        /**
         * Any non-empty errorCauses array yields the first cause's errorSummary. An empty array,
         * or a first cause without a summary, falls back to the top-level errorSummary.
         */
        fun showFirstErrorCause(
            jObjError: JSONObject,
            dialogInterface: OKTAVerification
        ) {
            //Even if Multiple Erros are present in the jObjError object,It always displays only first Error
            val errorCauses = jObjError.getJSONArray("errorCauses")
            var msg = if (errorCauses.length() > 0) {
                val error = (errorCauses[0] as JSONObject)
                if (error.has("errorSummary")) {
                    error.getString("errorSummary")
                } else {
                    ""
                }
            } else {
                ""
            }
            if (TextUtils.isEmpty(msg)) {
                msg = if (jObjError.has("errorSummary")) {
                    jObjError.getString("errorSummary")
                } else {
                    ""
                }
            }

            if (msg.isNotEmpty()) {
                dialogInterface.showErrorDialog(msg)
            }
        }

        /**
         * Returns early if the view is already destroyed. Otherwise it re-enables the push button
         * and sends a plain verify request (showToUser false, so never "/resend"), which starts
         * polling again through onResponse.
         */
        @JvmStatic
        fun runDeferredAction(fragment: OKTAVerification) = with(fragment) {
            parentActivity.dismissProgressBar()
            if (view == null) return@with
            requireView().findViewById<AppCompatButton>(R.id.sendPush).isEnabled = true
            requestPushVerification(false)
        }

        /**
         * Setting pushRejected stops further WAITING polls. OK closes the dialog and the parent
         * progress bar, and an outside touch cannot close it.
         */
        @JvmStatic
        fun showRejectDialog(okatDelegate: OKTAVerification) {
            //OnReject click of Push,this dialog get displays
            val dialogRejectPush = UiUtility.showAlertDialog(
                okatDelegate.activity,
                okatDelegate.getString(R.string.reject_push_msg), ""
            )
            okatDelegate.pushRejected = true
            dialogRejectPush.setButton(
                DialogInterface.BUTTON_POSITIVE,
                okatDelegate.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    okatDelegate.parentActivity.dismissProgressBar()
                }
            )
            dialogRejectPush.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Any status outside the handled values falls through silently in the push branch. A body that
     * is not JSON makes JSONObject throw on this callback thread.
     */
    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body!!
        val responseBodyInfo = responseBody.string()
        val jObject = JSONObject(responseBodyInfo)
        if (activity != null && UiUtility.isActivityAlive(activity)) {
            // "token" is the tag set only by requestPushVerification, so this branch handles push
            // polling and the else branch handles the typed-code call.
            if (call.request().tag() != null && call.request().tag() == "token") {
                // WAITING reposts a new poll 4000 ms later on the main thread via the verify
                // button, and only while pushRejected is false and the view exists.
                if (jObject.has("factorResult") && jObject.getString("factorResult") == "WAITING") {
                    if (!pushRejected) view?.findViewById<AppCompatButton>(R.id.verify)
                        ?.postDelayed(Runnable {
                            if (view != null) requestPushVerification(false)
                        }, 4000)
                } else if (jObject.has("factorResult") && jObject.getString("factorResult") == "REJECTED") {
                    requireActivity().runOnUiThread(DispatchingRunnable(this, 3))
                } else if (jObject.has("status") && (jObject.getString("status") == "SUCCESS" || jObject.getString(
                        "status"
                    ) == "PASSWORD_WARN" || jObject.getString(
                        "status"
                    ) == "PASSWORD_EXPIRED")
                ) {
                    (activity as MFALoginAuthentication).handleVerificationResult(
                        responseBodyInfo
                    )
                }
                // Checked separately from the factorResult/status chain above, so an error body
                // both stops polling and shows a dialog.
                if (jObject.has("errorCauses")) {
                    pushRejected = true
                    requireActivity().runOnUiThread {
                        showErrorCausesIfMultiple(
                            jObject,
                            this
                        )
                    }
                }
            } else {
                // In the code branch, any body without errorCauses, whatever its status, goes to
                // handleVerificationResult.
                if (jObject.has("errorCauses")) {
                    pushRejected = true
                    requireActivity().runOnUiThread {
                        showFirstErrorCause(
                            jObject,
                            this
                        )
                    }
                } else {
                    (activity as MFALoginAuthentication).handleVerificationResult(
                        responseBodyInfo
                    )
                }
                // Runs for both outcomes of the code call; push calls never touch dialog "1".
                ProgressDialogHandler.dismiss(
                    activity,
                    "1"
                )
            }
        }
    }

    /**
     * A failed push call is only logged; nothing reschedules it, so polling stops there. A failed
     * code call dismisses dialog "1" and shows the exception message if it has one.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        if (call.request().tag() != "token" && activity != null && UiUtility.isActivityAlive(activity)) {
            ProgressDialogHandler.dismiss(
                activity,
                "1"
            )
            val msg = e.localizedMessage
            if (!msg.isNullOrEmpty()) activity?.runOnUiThread { showErrorDialog(msg) }
        }
    }

    /**
     * Needs Cache.mfaFactor["_embedded"] to be present (the !! throws otherwise) and the host
     * activity to be MFALoginAuthentication.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hashMap = Cache.mfaFactor["_embedded"] as HashMap<*, *>?
        factorList = hashMap!!["factors"] as ArrayList<HashMap<*, *>>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.okat_verficaton, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MAThemeUtil.setThemeColorToTextInputLayout(requireContext(), requireView().findViewById(R.id.verificationCode))
        // requireArguments throws if the fragment was created without arguments; a missing
        // "provider" becomes "", which matches no factor.
        val type = requireArguments().getString("provider", "")

        //Setting Title
        requireView().findViewById<TextView>(R.id.title).text =
            getString(if (type == "GOOGLE") R.string.google_authentication else R.string.okta_verify)

        /*Getting list of factors from HashMap and looping through all factors to get push and totp ids.*/

        for (i in factorList!!) {
            val hashMap: HashMap<*, *> = i
            // A factor counts only when its provider equals the argument; if several match the
            // same type, the last one in the list wins.
            if (type == hashMap["provider"]) {
                if (hashMap["factorType"].toString() == "push") {
                    pushFactorId = hashMap["id"].toString()
                } else if (hashMap["factorType"].toString() == "token:software:totp") {
                    totpFactorId = hashMap["id"].toString()
                }
            }
        }
        //Displaying or Hiding following view based upon Remember Device
        if (parentActivity.allowRememberDevice) {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility = View.VISIBLE
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).text =
                if (parentActivity.rememberDeviceLifetimeInMinutes > 0) {
                    String.format(
                        getString(R.string.keep_session_7days),
                        TimeUtility.formatTimeDay(parentActivity.rememberDeviceLifetimeInMinutes)
                    )
                } else {
                    getString(R.string.keep_session_again)
                }
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility = View.GONE
        }

        //Displaying or Hiding following view based upon Push and totp ids
        if ((pushFactorId.isNotEmpty() && totpFactorId.isEmpty()) || type != "OKTA" || pushFactorId.isEmpty()) {
            requireView().findViewById<TextView>(R.id.or_layout).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.or_layout).visibility = View.VISIBLE
        }
        if (pushFactorId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.VISIBLE
        }
        val isNotContainsTotpIndex = totpFactorId.isEmpty()
        if (isNotContainsTotpIndex) {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility =
                View.VISIBLE
        }
        // When both choices exist, the code section starts hidden and appears only after the "Or
        // Enter Code" row is tapped.
        if (type == "OKTA") {
            if (requireView().findViewById<TextView>(R.id.or_layout).visibility == View.VISIBLE && requireView().findViewById<AppCompatButton>(
                    R.id.sendPush
                ).visibility == View.VISIBLE
            ) {
                requireView().findViewById<TextView>(R.id.or_layout).text =
                    "Or Enter Code"
                requireView().findViewById<TextView>(R.id.or_layout)
                    .setOnClickListener { requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility =
                        View.VISIBLE }
                requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.sendPush)
            .setOnClickListener(ViewClickDispatcher4(this, 5))
        requireView().findViewById<AppCompatButton>(R.id.verify).setOnClickListener(ViewClickListener(this, 5))
    }


    /**
     * Tags the call "token" so onResponse routes it to the polling branch; with no network it
     * returns silently and nothing is retried.
     */
    private fun requestPushVerification(showToUser: Boolean) {
        if (Utility.isNetworkAvailable(context)) {
            val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
            val builder = Request.Builder()
            // A hidden checkbox always counts as unchecked, so rememberDevice is false whenever
            // the parent does not allow remembering the device.
            val checked =
                if (requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility == View.VISIBLE) requireView().findViewById<AppCompatCheckBox>(
                    R.id.keepSession
                ).isChecked else false
            var url = (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + pushFactorId + "/verify"
            // Example: with pushFactorId "abc", checked true and no resend, the URL is
            // connectedOtaUrl + "/api/v1/authn/factors/abc/verify?rememberDevice=true". With the
            // resend label and showToUser true, "/resend" goes before the query.
            url += if (requireView().findViewById<AppCompatButton>(R.id.sendPush).text == getString(
                    R.string.str_resend_push
                ) && showToUser
            ) "/resend" else ""
            url += "?rememberDevice=$checked"
            builder.url(url)
            Log.e(TAG, url)

            builder.addHeader("Accept", "application/json")
            builder.addHeader("Content-Type", "application/json")
            val stateToken = if (Cache.mfaFactor["stateToken"] != null) Cache.mfaFactor["stateToken"] as String else ""
            client.cookieJar
            val postJson = JSONObject()
                .put("stateToken", stateToken)
                .put("rememberDevice", checked)
                .toString()
            builder.post(RequestBody.create(jsonMediaType, postJson))
            builder.tag("token")
            val request = builder.build()
            request.tag()

            try {
                client.newCall(request).enqueue(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a dialog, so it must run on the UI thread; the callback paths reach it through
     * runOnUiThread.
     */
    private fun showErrorDialog(msg: String) {
        // Show an alert dialog with the appropriate messages.
        val dialog = UiUtility.showAlertDialog(activity, msg, "")
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getString(R.string.ok),
            OktaDismissClickListener.OKTA_DISMISS
        )
        dialog.setCanceledOnTouchOutside(false)
    }
}
