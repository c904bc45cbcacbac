/*
 * Shows a password-policy checklist built from a JSON map passed in the fragment arguments,
 * prefills the stored old password, and checks the new one locally before posting a
 * change-password request to connectedOktaUrl. The hint views set visible or hidden in initUI
 * later decide which character checks validateAndChangePassword runs, so initUI must run first.
 * The request carries the stateToken from Cache.mfaFactor and is enqueued with the hosting
 * MFALoginAuthentication activity as its OkHttp callback, so the response is handled there. The
 * remind-later link clears that cached factor before asking the activity to finish.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.reflect.TypeToken
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.EncryptDecryptUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.BaseFragment
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class MFAChangePassword : BaseFragment() {

    /**
     * Gson reads JSON numbers in a Map<String, Any> as Double, hence the type. It stays 0.0 when
     * no "data" argument is given, so the length check can never fail.
     */
    var minLength = 0.0
    var connectedOktaUrl = ""
    /**
     * When true, the expired message wins over any expiredays value and the remind-later link is
     * hidden.
     */
    var fromExpired = false
    override fun getLayoutId(): Int {
        return R.layout.change_password_layout_mfa
    }

    override fun initUI() {
        connectedOktaUrl = requireArguments().getString("OktaUrl", "")
        fromExpired = requireArguments().getBoolean("fromExpired", false)
        val dataMap = requireArguments().getString("data", "")
        if (!dataMap.isNullOrEmpty()) {
            // With this type every JSON number arrives as Double, so a policy value of 1 is
            // compared below as 1.0.
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            val map = Utility.gson.fromJson<Any>(
                dataMap,
                type
            ) as HashMap<*, *>

            // The cast needs minLength present and numeric. toInt truncates, so 8.0 is shown as
            // "8".
            minLength = map["minLength"] as Double
            requireView().findViewById<TextView>(R.id.charCount).text =
                String.format(getString(R.string.at_least_characters), "" + minLength.toInt())
            requireView().findViewById<TextView>(R.id.charCount).show()

            // Only a value of exactly 1.0 shows the hint; a missing key or any other number, such
            // as 2, hides it.
            if (map.containsKey("minLowerCase") && map["minLowerCase"] == 1.0)
                requireView().findViewById<TextView>(R.id.lowerCaseLatter).show()
            else requireView().findViewById<TextView>(R.id.lowerCaseLatter).hide()

            if (map.containsKey("minUpperCase") && map["minUpperCase"] == 1.0)
                requireView().findViewById<TextView>(R.id.upperCaseLatter).show()
            else requireView().findViewById<TextView>(R.id.upperCaseLatter).hide()


            if (map.containsKey("minNumber") && map["minNumber"] == 1.0)
                requireView().findViewById<TextView>(R.id.aNumber).show()
            else requireView().findViewById<TextView>(R.id.aNumber).hide()


            if (map.containsKey("minSymbol") && map["minSymbol"] == 1.0)
                requireView().findViewById<TextView>(R.id.aSymbol).show()
            else requireView().findViewById<TextView>(R.id.aSymbol).hide()


            // The value is compared with the boolean true, so a JSON true is needed; 1 or "true"
            // hides the hint.
            if (map.containsKey("excludeUsername") && map["excludeUsername"]!! == true)
                requireView().findViewById<TextView>(R.id.noPartOfUserName).show()
            else requireView().findViewById<TextView>(R.id.noPartOfUserName).hide()

            // excludeAttributes must be a JSON array, and its entries are matched as the exact
            // strings "firstName" and "lastName".
            if (map.containsKey("excludeAttributes") && (map["excludeAttributes"] as ArrayList<*>).contains(
                    "firstName"
                )
            )
                requireView().findViewById<TextView>(R.id.noPartOfFirstName).show()
            else requireView().findViewById<TextView>(R.id.noPartOfFirstName).hide()

            if (map.containsKey("excludeAttributes") && (map["excludeAttributes"] as ArrayList<*>).contains(
                    "lastName"
                )
            )
                requireView().findViewById<TextView>(R.id.noPartOfLastName).show()
            else requireView().findViewById<TextView>(R.id.noPartOfLastName).hide()



            // Any count is accepted and truncated, so 4.0 reads "last 4 passwords" despite the
            // view id.
            if (map.containsKey("historyCount")) {
                val value = (map["historyCount"] as Double).toInt()
                requireView().findViewById<TextView>(R.id.noLast4Password).text =
                    String.format(
                        getString(R.string.your_password_cannot_be_any_of_your_last_x_passwords),
                        "" + value
                    )
                requireView().findViewById<TextView>(R.id.noLast4Password).show()
            } else requireView().findViewById<TextView>(R.id.noLast4Password).hide()

            // This view is hidden whenever policy data is present; without data it keeps its
            // layout state.
            requireView().findViewById<TextView>(R.id.pwd_info2).hide()

            // Order of cases: fromExpired first, then expiredays, else both the message and the
            // remind-later link are hidden.
            if (fromExpired){
                requireView().findViewById<TextView>(R.id.pwd_info1).show()
                requireView().findViewById<TextView>(R.id.pwd_info1).text = getString(R.string.str_password_expired)
                requireView().findViewById<TextView>(R.id.remind_later_view).hide()
            }
            else if (map.containsKey("expiredays")) {
                requireView().findViewById<TextView>(R.id.pwd_info1).show()
                // A safe cast: a non-numeric value gives null, which skips the 0 and 1 branches
                // and formats the plural text with null.
                val value = (map["expiredays"] as? Number)?.toInt()
                requireView().findViewById<TextView>(R.id.pwd_info1).text =
                    if (value == 0)
                        getString(R.string.your_password_will_expire_later_today)
                    else if (value == 1)
                        String.format(getString(R.string.your_password_will_expire_in_x_day), value)
                    else String.format(
                        getString(R.string.your_password_will_expire_in_x_days),
                        value
                    )
                requireView().findViewById<TextView>(R.id.remind_later_view).show()
            }
            else {
                requireView().findViewById<TextView>(R.id.pwd_info1).hide()
                requireView().findViewById<TextView>(R.id.remind_later_view).hide()
            }
        }
        // Pressing Done on the confirm field reaches validateAndChangePassword through the
        // companion's onEditorAction.
        requireView().findViewById<TextInputEditText>(R.id.confirm_pwd)
            .setOnEditorActionListener(editorActionListener)
        requireView().findViewById<AppCompatButton>(R.id.changePwd)
            .setOnClickListener(ActivityClickListener(this, 4))

        // The old password is read back from encrypted storage under "O_PW_KEY" and placed in the
        // field, so the user need not retype it.
        val oldPwd = EncryptDecryptUtility.getDecryptedValue(
            "O_PW_KEY",
            activity
        )
        requireView().findViewById<TextInputEditText>(R.id.old_pwd).setText(oldPwd)

        // Clearing the cached factor drops the stateToken before the activity finishes.
        requireView().findViewById<TextView>(R.id.remind_later_view).setOnClickListener {
            Cache.setMFAFactor(hashMapOf())
            (activity as MFALoginAuthentication).callFinishLater()
        }
    }


    /**
     * EditText editor listener
     */
    private val editorActionListener = EditorActionListener(this, 1)


    /**
     * Checks run in a fixed order and only the first failure is reported. The lowercase, uppercase
     * and number rules apply only when initUI made their hints visible; the symbol, username and
     * history hints are shown but not checked here.
     */
    private fun validateAndChangePassword() {
        // All three values are trimmed, so leading or trailing spaces are neither compared nor
        // sent.
        val oldPassword = requireView().findViewById<TextInputEditText>(R.id.old_pwd).text.toString().trim()
        val newPassword = requireView().findViewById<TextInputEditText>(R.id.new_pwd).text.toString().trim()
        val confirmPassword = requireView().findViewById<TextInputEditText>(R.id.confirm_pwd).text.toString().trim()

        var errorMsg: String? = null

        if ((oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword
                .isEmpty())
        ) errorMsg = getString(R.string.login_validation_msg)
        else if (newPassword != confirmPassword) {
            errorMsg = "New and confirm passwords should match"
        } else if (newPassword.length < minLength.toInt()) {
            errorMsg = "New Password should have at least ${minLength.toInt()} characters"
        } else if (requireView().findViewById<TextView>(R.id.lowerCaseLatter).isVisible
            && !newPassword.matches(Regex(".*\\p{Lower}.*"))
        ) {
            errorMsg = "Password should contain a lowercase letter"
        } else if (requireView().findViewById<TextView>(R.id.upperCaseLatter).isVisible
            && !newPassword.matches(Regex(".*\\p{Upper}.*"))
        ) {
            errorMsg = "Password should contain an uppercase letter"
        } else if (requireView().findViewById<TextView>(R.id.aNumber).isVisible
            && !newPassword.matches(Regex(".*\\d+.*"))
        ) {
            errorMsg = "Password should contain a number"
        }

        // Any failure shows a dialog and returns without touching the network.
        if (errorMsg != null) {
            showErrorDialog(errorMsg)
            return
        } else {
            Utility.hideKeyboard(activity)

            if (Utility.isNetworkAvailable(context)) {
                ProgressDialogHandler.show(
                    activity, getString(R.string.processing_str),
                    true, false, "1"
                )
                // A new client is built per attempt, with WebViewCookieHandler as its cookie jar.
                val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
                val request: Request.Builder = Request.Builder()

                val url = "$connectedOktaUrl/api/v1/authn/credentials/change_password"

                request.url(url)
                Log.e("OKTAVerification", url)

                request.addHeader("Accept", "application/json")
                request.addHeader("Content-Type", "application/json")

                // A missing token is sent as an empty string; a present value must be a String or
                // the cast throws.
                val stateToken = if (Cache.mfaFactor["stateToken"] != null)
                    Cache.mfaFactor["stateToken"] as String
                else ""
                client.cookieJar
                // JSONObject escapes quotes and backslashes inside the passwords
                val okataJson = JSONObject()
                    .put("stateToken", stateToken)
                    .put("oldPassword", oldPassword)
                    .put("newPassword", newPassword)
                    .toString()
                // The JSON string above becomes a UTF-8 JSON body for the POST.
                val body: RequestBody =
                    RequestBody.create("application/json; charset=utf-8".toMediaType(), okataJson)
                request.post(body)

                // The new password is attached as the request tag, so the callback can read it
                // back from the call's request.
                request.tag(newPassword)

                val okHttpRequest: Request = request.build()
                okHttpRequest.tag()
                // enqueue(Callback) will asynchronously send the request and notify your
                // callback of its response
                try {
                    // The response goes to the activity's Callback methods; the progress dialog
                    // opened above is not closed here. A failure to enqueue is only printed.
                    client.newCall(okHttpRequest).enqueue(requireActivity() as MFALoginAuthentication)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                // Without a network connection the user sees an error and no request is built.
                showErrorDialog(getString(R.string.network_error))
            }
        }
    }

    private fun showErrorDialog(errorMessage: String) {
        // The dialog's only button, OK, just dismisses it.
        UiUtility.showAlertDialog(activity, errorMessage, "")
            .setButton(
                DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            )
    }

    companion object{
        const val TAG = "MFAChangePassword"

        /** Done on the confirm field; EditorActionListener returns false, leaving the action to the default handling. */
        @JvmStatic
        fun onEditorAction(fragment: MFAChangePassword, view: TextView?, actionId: Int, event: KeyEvent?) {
            // Any action other than IME_ACTION_DONE, such as Next, is ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) fragment.validateAndChangePassword()
        }

        /**
         * Runs the same validation as Done, whatever view is passed in.
         */
        @JvmStatic
        fun handleChangeClick(fragment: MFAChangePassword, view: View) = fragment.validateAndChangePassword()
    }
}
