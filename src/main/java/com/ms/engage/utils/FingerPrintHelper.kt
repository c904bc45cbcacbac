package com.ms.engage.utils

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.ms.engage.ui.PasscodeScreen
import com.ms.engage.widget.BiometricHandler
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Unlocks the passcode screen with the fingerprint: a key in the Android key store that needs the
 * user's biometric, and a cipher on it that the prompt unlocks.
 */
class FingerPrintHelper(private val context: PasscodeScreen) {
    private var cryptoObject: BiometricPrompt.CryptoObject? = null

    /** True when the device can check a strong biometric and the cipher is ready. */
    fun initializedFigurePrint(): Boolean {
        val canAuthenticate = BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) return false
        return try {
            val cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" +
                        KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
            try {
                cipher.init(Cipher.ENCRYPT_MODE, getKey())
            } catch (e: KeyPermanentlyInvalidatedException) {
                // A new enrollment voids the key: this unlock takes the passcode, the next one gets a new key.
                KeyStore.getInstance(KEY_STORE).apply { load(null) }.deleteEntry(KEY_NAME)
                throw e
            }
            cryptoObject = BiometricPrompt.CryptoObject(cipher)
            true
        } catch (e: Exception) {
            Log.e("FingerPrintHelper", "initializedFigurePrint: $e")
            false
        }
    }

    fun authenticateUser(handler: BiometricHandler): Boolean = handler.authenticateUser(cryptoObject)

    fun cancelAuthentication(handler: BiometricHandler) {
        handler.cancelAuthentication()
    }

    private fun getKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KEY_STORE)
        keyStore.load(null)
        (keyStore.getKey(KEY_NAME, null) as SecretKey?)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
        generator.init(
            KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build()
        )
        return generator.generateKey()
    }

    companion object {
        private const val KEY_STORE = "AndroidKeyStore"
        private const val KEY_NAME = "engage_passcode_key"
    }
}
