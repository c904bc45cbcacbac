/*
 * Drives a two-factor verification screen hosted by VaultActivity, where the user enters a code
 * from an authenticator app or one sent by email. onViewCreated wires the code field and buttons
 * and draws the screen for the parent's selectedType; onResume then starts a code-generation
 * request through RequestUtility unless the companion flag isReqSent shows one was already sent.
 * Responses arrive through the public methods updatedQRImage, setError and hideProgress, which
 * redraw the same views. Resends are capped by a VAULT_RESET_COUNT value kept in
 * SettingPreferencesUtility, so the cap holds across fragment instances. All of these methods use
 * requireView(), so they must only run while the view exists.
 */
package com.ms.engage.ui.vault

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.MultiActionClickListener4
import com.ms.engage.ui.MultiActionTabClickListener
import com.ms.engage.ui.feed.setting.RoutingClickListener
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText
import java.util.HashMap

class TwoFactorAuthFragment : Fragment() {

    companion object {
        const val TAG = "TwoFactorAuthFragment"
        /**
         * Lives in the companion, so one value is shared by every instance and survives recreation
         * of the fragment; only onRetryClick and onSwitchAuthTypeClick reset it to false.
         */
        var isReqSent = false

        /**
         * isTimeOut goes into the arguments Bundle so it survives recreation; onViewCreated reads
         * it back.
         */
        fun getInstance(isTimeOut: Boolean): TwoFactorAuthFragment {
            val fragment = TwoFactorAuthFragment()
            val args = Bundle()
            args.putBoolean("isTimeOut", isTimeOut)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Used in the email message until a response supplies valid_time_for_email.
     */
    var timeOut = "15"
    /**
     * Set from Utility in onViewCreated and may be replaced by the email_id value of a response.
     */
    var emailID = ""
    /**
     * While true, the TextWatcher keeps the verify button disabled whatever is typed.
     */
    var isAttemptReach = false
    /**
     * When true, each message built for the screen starts with the expired-code text.
     */
    var isTimeOut = false

    /**
     * Throws if the fragment is detached or hosted by a different activity.
     */
    val parentActivity: VaultActivity
        get() = activity as VaultActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.two_factor_auth, container, false)
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated has already run at this point, so sendAuthRequest can reach the views;
        // returning to the screen does not request a second code while the flag is set.
        if (!isReqSent) sendAuthRequest()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false
        MAThemeUtil.setChatBtnThemeColor(requireContext(), requireView().findViewById<TextView>(R.id.verifyBtn))
        requireView().findViewById<TextView>(R.id.verifyBtn).setTextColor(MAThemeUtil.getButtonTextColor(requireContext()))

        // Must be read before updateAuthTypeUi below, because that method builds its message from
        // isTimeOut.
        isTimeOut = requireArguments().getBoolean("isTimeOut", false)
        requireView().findViewById<CustomClearEditText>(R.id.codeEdit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, typing "4" enables verify and clearing the field disables it again;
                // once the attempt limit is reached it stays disabled.
                if (!isAttemptReach) {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = s!!.isNotEmpty()
                } else {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // Loaded before updateAuthTypeUi so that the email message can include the address.
        emailID = Utility.getUserEmailID(context)
        // Needed for links inside the HTML message text to respond to taps.
        requireView().findViewById<TextView>(R.id.message).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.verifyBtn).setOnClickListener(MultiActionTabClickListener(
            this, 14
        ))
        requireView().findViewById<TextView>(R.id.retry_button)
            .setOnClickListener(MultiActionClickListener4(this, 16))
        requireView().findViewById<TextView>(R.id.userGoogleAuth)
            .setOnClickListener(RoutingClickListener(this, 4))
        updateAuthTypeUi()
        requireView().findViewById<TextView>(R.id.helloUser).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
        requireView().findViewById<TextView>(R.id.userGoogleAuth).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
        requireView().findViewById<TextView>(R.id.retry_button).setTextColor(MAThemeUtil.getThemeColor(requireContext()))
    }


    /**
     * Shows an error from the backend. The error may carry a flag after a "||" separator;
     * "false" means no more attempts are allowed.
     *
     * @param error - Error string received from backend
     */
    fun setError(error: String) {
        show(requireView().findViewById<TextView>(R.id.errorString))
        hide(requireView().findViewById<ProgressBar>(R.id.progressBar))
        // Every error changes the retry label to the resend wording, whatever the selected type.
        requireView().findViewById<TextView>(R.id.retry_button).setText(R.string.str_resend_new_code)
        // Clearing the field fires the TextWatcher, which disables verify for the now empty text.
        requireView().findViewById<CustomClearEditText>(R.id.codeEdit).setText("")
        // "Wrong code||false" shows "Wrong code" and locks the field and retry button; "Wrong
        // code||true" shows the same text and keeps the field usable. Parts after the second are
        // ignored.
        if (error.contains("||")) {
            val errorArray = error.split("||")
            requireView().findViewById<TextView>(R.id.errorString).text = errorArray[0]
            if (errorArray[1] == "false") {
                // The lock lasts until updatedQRImage or a later error without the "false" flag
                // clears it.
                isAttemptReach = true
                requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = false
                hide(requireView().findViewById<TextView>(R.id.retry_button))
                if (requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled) {
                    requireView().findViewById<TextView>(R.id.verifyBtn).isEnabled = false
                }
            } else {
                isAttemptReach = false
                // When the resend count has reached 3, this also hides errorString, so the text
                // set above is not visible.
                updateRetryVisibility()
                requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = true
            }
        } else {
            requireView().findViewById<TextView>(R.id.errorString).text = error
            isAttemptReach = false
            requireView().findViewById<CustomClearEditText>(R.id.codeEdit).isEnabled = true
            updateRetryVisibility()
        }
        requireView().findViewById<TextView>(R.id.errorString)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
    }


    fun onRetryClick(view: View) {
        // With no network the click does nothing.
        if (Utility.isNetworkAvailable(context)) {
            // Cleared before the limit check, so even when the limit is hit the next onResume
            // sends a request.
            isReqSent = false
            // Starting from 0, the first three clicks store 1, 2 and 3 and each sends a request;
            // the fourth finds 3 and only hides the retry button and the error text. The shown
            // code never lowers this count.
            var count = SettingPreferencesUtility[requireContext()].getInt("VAULT_RESET_COUNT", 0)
            if (count == 3) {
                val retryButton = requireView().findViewById<TextView>(R.id.retry_button)
                hide(retryButton)
                hide(requireView().findViewById<TextView>(R.id.errorString))
            } else {
                SettingPreferencesUtility[requireContext()].edit().putInt("VAULT_RESET_COUNT", ++count).apply()
                sendAuthRequest()
            }
        }
    }


    private fun sendAuthRequest() {
        // Request auth generation for the selected type
        if (!isReqSent) {
            // Set before the request goes out, so a later onResume or a second call does not send
            // a duplicate.
            isReqSent = true
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
            show(progressBar)
            hide(requireView().findViewById<TextView>(R.id.retry_button))
            hide(requireView().findViewById<TextView>(R.id.errorString))
            Utility.hideKeyboard(activity)
            // The request is for whichever type the parent activity currently holds.
            RequestUtility.sendAuthGenerationReq(activity as BaseActivity, parentActivity.selectedType)
        }
    }

    fun updatedQRImage(hashMap: HashMap<String, Any>) {
        hide(requireView().findViewById<ProgressBar>(R.id.progressBar))
        // A new response lifts the attempt lock for the TextWatcher.
        isAttemptReach = false
        // Any value type is accepted through toString(), e.g. 10 becomes "10" in the email
        // message.
        if (hashMap["valid_time_for_email"] != null) timeOut = hashMap["valid_time_for_email"].toString()
        if (parentActivity.selectedType == "AUTHAPP") {
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).hierarchy.setPlaceholderImage(R.drawable.google_auth_img)
            hide(requireView().findViewById<TextView>(R.id.retry_button))
            hide(requireView().findViewById<TextView>(R.id.errorString))
            requireView().findViewById<TextView>(R.id.userGoogleAuth).text = getString(R.string.str_send_code_over_email)

            var msg = ""
            if (isTimeOut) msg = getString(R.string.str_prev_mfa_code_expired)

            msg += getString(R.string.str_twofa_auth_app)
            requireView().findViewById<TextView>(R.id.message).text = msg
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).hierarchy.setPlaceholderImage(R.drawable.google_auth_img)

            // The QR code is loaded only when qr_url is present and vault_first_2fa is the Boolean
            // true; a missing or false flag falls through to the plain app prompt.
            if (hashMap.containsKey("qr_url") && hashMap["vault_first_2fa"] != null && hashMap["vault_first_2fa"] is Boolean && hashMap["vault_first_2fa"] as Boolean) {
                requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).setImageURI(hashMap["qr_url"].toString())
                var qrPrompt = ""
                if (isTimeOut) qrPrompt = getString(R.string.str_prev_mfa_code_expired)
                qrPrompt += getString(R.string.str_twofa_qr_code)
                requireView().findViewById<TextView>(R.id.message).text =
                    KUtility.fromHtml(qrPrompt)
            } else {
                // The email from this response is kept for the email message shown if the user
                // switches types later.
                if (hashMap["email_id"] != null) emailID = hashMap["email_id"].toString()
                requireView().findViewById<TextView>(R.id.message).text = getString(R.string.str_twofa_auth_app)
            }
        } else {
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).hierarchy.setPlaceholderImage(R.drawable.verfy_auth_icon)
            // Retry and error visibility in email mode follows the stored resend count.
            updateRetryVisibility()
            requireView().findViewById<TextView>(R.id.userGoogleAuth).text = getString(R.string.str_use_google_authenticator)

            var msg = ""
            // The message is rendered as HTML, so "<br>" places the expired-code text on its own
            // line.
            if (isTimeOut) msg = getString(R.string.str_prev_mfa_code_expired) + "<br>"
            // The format string takes emailID first and the timeout second, e.g. the default "15".
            msg += String.format(getString(R.string.str_twofa_email), emailID, timeOut)

            requireView().findViewById<TextView>(R.id.message).text = KUtility.fromHtml(msg)
        }
    }


    /**
     * Redraws the screen for the current type from local state only and sends no request.
     */
    private fun updateAuthTypeUi() {
        // Emptying the field also disables verify through the TextWatcher.
        requireView().findViewById<EditText>(R.id.codeEdit).setText("")
        hide(requireView().findViewById<ProgressBar>(R.id.progressBar))

        if (parentActivity.selectedType == "AUTHAPP") {
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).hierarchy.setPlaceholderImage(R.drawable.google_auth_img)
            // In app mode the retry button is hidden and only its label is prepared, while
            // errorString stays visible.
            hide(requireView().findViewById<TextView>(R.id.retry_button))
            requireView().findViewById<TextView>(R.id.retry_button).text = getString(R.string.str_resend_new_code)
            show(requireView().findViewById<TextView>(R.id.errorString))
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).setImageURI("")
            requireView().findViewById<TextView>(R.id.userGoogleAuth).text = getString(R.string.str_send_code_over_email)

            var msg = ""
            if (isTimeOut) msg = getString(R.string.str_prev_mfa_code_expired)
            msg += getString(R.string.str_twofa_auth_app)

            requireView().findViewById<TextView>(R.id.message).text = msg

        } else {
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).hierarchy.setPlaceholderImage(R.drawable.verfy_auth_icon)
            requireView().findViewById<SimpleDraweeView>(R.id.googleAuthIcon).setImageURI("")
            // In email mode retry and error visibility depends on the stored resend count, as in
            // updatedQRImage.
            updateRetryVisibility()
            requireView().findViewById<TextView>(R.id.userGoogleAuth).text = getString(R.string.str_use_google_authenticator)

            var msg = ""
            if (isTimeOut) msg = getString(R.string.str_prev_mfa_code_expired) + "<br>"
            msg += String.format(getString(R.string.str_twofa_email), emailID, timeOut)

            requireView().findViewById<TextView>(R.id.message).text = KUtility.fromHtml(msg)
        }
    }

    fun onSwitchAuthTypeClick(view: View) {
        // Only a switch to EMAIL sends a new request; switching to AUTHAPP just redraws the
        // screen.
        if (parentActivity.selectedType == "AUTHAPP") {
            parentActivity.selectedType = "EMAIL"
            isReqSent = false // on switch of auth type always send new request
            sendAuthRequest()
        } else
            parentActivity.selectedType = "AUTHAPP"

        // This runs after sendAuthRequest and hides the progress bar that sendAuthRequest just
        // showed.
        updateAuthTypeUi()
    }

    /**
     * Uses the same limit of 3 as onRetryClick: at 3 both the retry button and the error text are
     * hidden, and at 0, 1 or 2 both are shown.
     */
    private fun updateRetryVisibility() {
        val count = SettingPreferencesUtility[requireContext()].getInt("VAULT_RESET_COUNT", 0)
        if (count == 3) {
            val retryButton = requireView().findViewById<TextView>(R.id.retry_button)
            hide(retryButton)
            hide(requireView().findViewById<TextView>(R.id.errorString))
        } else {
            val retryButton = requireView().findViewById<TextView>(R.id.retry_button)
            show(retryButton)
            show(requireView().findViewById<TextView>(R.id.errorString))
        }
    }

    /**
     * Shows retry and the error text regardless of the resend count or the selected type.
     */
    fun hideProgress() {
        hide(requireView().findViewById<ProgressBar>(R.id.progressBar))
        show(requireView().findViewById<TextView>(R.id.retry_button))
        show(requireView().findViewById<TextView>(R.id.errorString))
    }
}
