/*
 * Runs the SMS step of a multi-factor login inside an MFALoginAuthentication host. onCreate takes
 * the factor list from Cache.mfaFactor, and onActivityCreated picks the sms factor for the
 * provider argument, shows its phone number and a remember-device checkbox, and wires the buttons.
 * resendCode posts the stored state token to the factor's verify endpoint, or its resend path once
 * the button reads as resend; verifyCode posts the state token, the entered code and the remember
 * flag. Both send through OkHttp with this fragment as the Callback, so onResponse and onFailure
 * report errors or pass the reply to the host.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.DelicateCoroutinesApi
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

@DelicateCoroutinesApi
class SMSVerification : Fragment(), Callback {
    /**
     * Factors from the cached MFA response's "_embedded" map; set in onCreate and read in
     * onActivityCreated.
     */
    private var factors: ArrayList<HashMap<*, *>>? = null
    /**
     * Null until onActivityCreated sets it; verifyCode and resendCode need it set.
     */
    var hashMap: HashMap<*, *>? = null
    lateinit var parentActivity: MFALoginAuthentication
    private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These casts throw if Cache.mfaFactor has no "_embedded" map, so the host must store the
        // factor response before this fragment is created.
        val factorsMap: HashMap<*, *> = Cache.mfaFactor["_embedded"] as HashMap<*, *>
        factors = factorsMap["factors"] as ArrayList<HashMap<*, *>>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.sms_verficaton, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val provider = requireArguments().getString("provider", "")
        // Starts empty so that, when no factor matches, the id lookups find nothing and an empty
        // id is used.
        hashMap = HashMap<Any?, Any?>()
        // Keeps the last factor whose provider equals the argument and whose factorType is "sms";
        // with provider "X" and factors [sms/X, call/X, sms/Y], the match is sms/X.
        for (t in factors!!) {
            if (provider == t["provider"] && t["factorType"].toString() == "sms") {
                hashMap = t
            }
        }

        if (parentActivity.allowRememberDevice) {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility =
                View.VISIBLE

            // A positive lifetime is formatted into the keep-session text; zero or less shows the
            // generic keep-again text.
            requireView().findViewById<CheckBox>(R.id.keepSession)!!.text = if (parentActivity.rememberDeviceLifetimeInMinutes > 0) {
                String.format(
                    getString(R.string.keep_session_7days),
                    TimeUtility.formatTimeDay(parentActivity.rememberDeviceLifetimeInMinutes)
                )
            } else {
                getString(R.string.keep_session_again)
            }

        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility =
                View.GONE
        }

        hashMap?.let {
            // The number is shown only when the factor has a profile; a profile without
            // phoneNumber makes the !! throw.
            if (it["profile"] != null) {
                val number =
                    ((it["profile"] as HashMap<*, *>)["phoneNumber"] as String?)!!
                requireView().findViewById<TextView>(R.id.description)!!.text = KUtility.fromHtml(
                    java.lang.String.format(getString(R.string.str_verification), number)
                )
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.sendCode)!!.setOnClickListener { resendCode(it) }
        requireView().findViewById<AppCompatButton>(R.id.verify)!!.setOnClickListener { onVerifyClick(it) }
    }

    fun onVerifyClick(view: View?) {
        verifyCode()
    }

    val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyCode()
            }
            return false
        }
    }

    /**
     * An empty code puts an error on the field, and without network nothing happens; otherwise the
     * request is posted and a progress dialog keyed "1" is shown, which onResponse or onFailure
     * dismisses.
     */
    private fun verifyCode() {
        if (requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.editText!!.text.length == 0) {
            requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.requestFocus()
            requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.error =
                getString(R.string.please_enter_code)
        } else if (Utility.isNetworkAvailable(context)) {
            Utility.hideKeyboard(
                activity
            )
            val mOtaConnectedUrl = (activity as MFALoginAuthentication?)!!.connectedOtaUrl
            val code = requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!
                .editText!!.text.trim().toString()
            Utility.hideKeyboard(
                activity
            )
            val client: OkHttpClient =
                OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
            val request: Request.Builder = Request.Builder()
            val factorID =
                if (hashMap!!["id"] != null) hashMap!!["id"] as String else ""
            // Remember is true only when the checkbox is both shown and ticked, so a hidden
            // checkbox never asks to remember the device.
            val isChecked = requireView().findViewById<AppCompatCheckBox>(R.id.keepSession)!!.visibility == View.VISIBLE && requireView().findViewById<AppCompatCheckBox>(
                R.id.keepSession
            )!!.isChecked
            // With base B, factor id f1 and a ticked box, this gives
            // B/api/v1/authn/factors/f1/verify?rememberDevice=true.
            val url =
                "$mOtaConnectedUrl/api/v1/authn/factors/$factorID/verify?rememberDevice=$isChecked"
            request.url(url)
            Log.e(TAG, url)
            request.addHeader("Accept", "application/json")
            request.addHeader("Content-Type", "application/json")
            var rawBody: String = ""
            if (Cache.mfaFactor["stateToken"] != null) {
                rawBody = Cache.mfaFactor["stateToken"] as String
            }
            client.cookieJar
            // JSONObject escapes the values, giving e.g.
            // {"stateToken":"…","passCode":"123456","rememberDevice":true}.
            rawBody = JSONObject()
                .put("stateToken", rawBody)
                .put("passCode", code)
                .put("rememberDevice", isChecked)
                .toString()
            request.post(RequestBody.create(jsonMediaType, rawBody))
            val build: Request = request.build()
            try {
                val mCall: Call = client.newCall(build)
                // enqueue returns at once; the result arrives later in onResponse or onFailure on
                // an OkHttp worker thread, not the UI thread.
                mCall.enqueue(this)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1")
        }
    }

    /**
     * Disables the send button, posts the state token, then relabels the button as sent and posts
     * ViewActionRunnable(this, 3) to run ten seconds later; it also focuses the code field,
     * attaches the done-key listener and asks for the keyboard.
     */
    fun resendCode(view: View) {
        parentActivity.showProgressBar()
        requireView().findViewById<AppCompatButton>(R.id.sendCode)!!.isEnabled = false
        val client: OkHttpClient =
            OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
        val request: Request.Builder = Request.Builder()
        val factorID =
            if (hashMap!!["id"] != null) hashMap!!["id"] as String else ""
        // "/resend" is appended only when the button text equals the resend string, so a first tap
        // asks the verify endpoint itself to send the code.
        val url = (getActivity() as MFALoginAuthentication?)!!.connectedOtaUrl + "/api/v1/authn/factors/" + factorID + "/verify" + (if (requireView().findViewById<AppCompatButton>(R.id.sendCode)!!.text == getString(
                R.string.str_resend_code
            )
        ) "/resend" else "")
        Log.e(TAG, url)
        request.url(url)
        request.addHeader("Accept", "application/json")
        request.addHeader("Content-Type", "application/json")
        var rawBody: String = ""
        if (Cache.mfaFactor["stateToken"] != null) {
            rawBody = Cache.mfaFactor["stateToken"] as String
        }
        client.cookieJar
        rawBody = "{\"stateToken\":\"" + java.lang.String.valueOf(rawBody) + "\"}"
        request.post(RequestBody.create(jsonMediaType, rawBody))
        // The "req" tag lets onResponse tell this send request from a verify request, so its reply
        // is not passed to handleVerificationResult.
        request.tag("req")
        val build: Request = request.build()
        try {
            val mCall: Call = client.newCall(build)
            mCall.enqueue(this)
            (activity as MFALoginAuthentication?)!!.handleVerificationResult(Unit.toString())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        requireView().findViewById<AppCompatButton>(R.id.sendCode)!!.text = getString(R.string.str_code_sent)
        requireView().findViewById<AppCompatButton>(R.id.sendCode)!!
            .postDelayed(
                ViewActionRunnable(
                    this,
                    3
                ), 10000
            )
        requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.editText!!.requestFocus()
        requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.editText!!
            .setOnEditorActionListener(editorActionListener)
        val imm: InputMethodManager? =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm !== null) {
            imm.showSoftInput(
                requireView().findViewById<TextInputLayout>(R.id.verificationCode)!!.editText!!,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * Runs on OkHttp's thread; it closes dialog "1" and forwards the failure to the host when the
     * fragment is still attached.
     */
    override fun onFailure(
        call: Call,
        e: IOException
    ) {
        e.printStackTrace()
        ProgressDialogHandler.dismiss(activity, "1")
        // The host hides its progress bar and shows the network error.
        (activity as MFALoginAuthentication?)?.onFailure(call, e)
    }

    @Throws(IOException::class)
    override fun onResponse(
        call: Call,
        response: Response
    ) {
        // An OkHttp body can be read only once, and this read consumes it.
        val res: String = response.body!!.string()
        // A body that is not a JSON object closes the dialog and ends here, without telling the
        // host.
        val jObject = try {
            JSONObject(res)
        } catch (e: JSONException) {
            e.printStackTrace()
            ProgressDialogHandler.dismiss(activity, "1")
            return
        }
        // An errorSummary reply is handled on the UI thread through DeferredAction(jObject, this,
        // 2); other replies to verify requests go to the host, while replies to the tagged send
        // request are dropped.
        if (jObject.has("errorSummary")) {
            activity?.runOnUiThread(
                DeferredAction(
                    jObject,
                    this,
                    2
                )
            )

        }else if (call.request().tag() != "req") {
            (activity as MFALoginAuthentication?)?.handleVerificationResult(res)
        }
        // Reached on both branches, closing the dialog keyed "1" that verifyCode opened.
        ProgressDialogHandler.dismiss(activity, "1")
    }

    companion object {
        const val TAG: String = "SMSVerification"
    }
}
