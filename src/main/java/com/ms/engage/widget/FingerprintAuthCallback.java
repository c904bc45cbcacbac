/*
 * Adapts the platform BiometricPrompt callback to the handler's own authCallback, passing each of
 * the four authentication events straight through; authCallback must be set on the handler before
 * any event arrives, or the call throws a NullPointerException.
 */
package com.ms.engage.widget;

import android.hardware.biometrics.BiometricPrompt;

class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {
    final FingerprintHandler fingerprintHandler;

    FingerprintAuthCallback(FingerprintHandler handler)
    {
        this.fingerprintHandler = handler;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        fingerprintHandler.authCallback.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        fingerprintHandler.authCallback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        fingerprintHandler.authCallback.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // The AuthenticationResult is dropped, so the handler's callback only learns that
        // authentication succeeded.
        fingerprintHandler.authCallback.onAuthenticationSucceeded();
    }
}
