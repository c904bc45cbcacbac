/*
 * Wraps an androidx BiometricPrompt for a PasscodeScreen and forwards its error, failure and
 * success callbacks to a BiometricsAuthentication listener. createBiometricPrompt must run before
 * authenticateUser. It builds the prompt on the main executor and then fills promptInfo, and
 * authenticateUser reads both fields. Until the prompt exists, or when no CryptoObject is given,
 * authenticateUser returns false and shows nothing.
 */
package com.ms.engage.widget

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.ms.engage.R
import com.ms.engage.callback.BiometricsAuthentication
import com.ms.engage.ui.PasscodeScreen
import com.ms.engage.utils.KUtility

class BiometricHandler(var mContext: PasscodeScreen, var mAuthentication: BiometricsAuthentication) {
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null

    /**
     * Authenticates the user using the BiometricPrompt API
     */
    fun authenticateUser(cryptoObject: BiometricPrompt.CryptoObject?): Boolean {
        // A false result means no prompt was shown. True only means authentication was requested,
        // and the outcome arrives later through the callback.
        if (biometricPrompt == null || cryptoObject == null) return false
        biometricPrompt!!.authenticate(promptInfo!!, cryptoObject)
        return true
    }

    /**
     * cancels the authentication process
     */
    fun cancelAuthentication() {
        biometricPrompt!!.cancelAuthentication()
    }

    /**
     * Creates the BiometricPrompt object, callback object, and initializes the promptInfo.
     */
    fun createBiometricPrompt() {
        // The main executor runs the callbacks on the main thread, so the listener receives them
        // there.
        val executor = ContextCompat.getMainExecutor(mContext)
        val callback: BiometricPrompt.AuthenticationCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                mAuthentication.onAuthenticationError(errorCode, errString)
            }
            override fun onAuthenticationFailed() {
                mAuthentication.onAuthenticationFailed()
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // The AuthenticationResult, including any crypto object, is not passed on, so the
                // listener learns only that authentication succeeded.
                mAuthentication.onAuthenticationSucceeded()
            }
        }
        biometricPrompt = BiometricPrompt(mContext, executor, callback)
        createPromptInfo()
    }
    fun createPromptInfo() {
        try {
            // The app name is formatted into the title resource, and the negative button text is
            // set because the builder needs it when device credentials are not allowed.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(String.format(mContext.getString(R.string.touch_id_alert_title), KUtility.getAppName(mContext)))
                    .setSubtitle(mContext.getString(R.string.txt_authenticate_touchid))
                    .setNegativeButtonText(mContext.getString(R.string.cancel_txt)).build()
        } catch (e: Exception) {
            cancelAuthentication()
        }
    }
}
