/*
 * Runs a system BiometricPrompt with a title and a negative button. Results go to the
 * FingerprintAuthCallback and the button to the FingerprintCancelListener, each built with this
 * handler. Each authenticate call makes a new cancellation signal, which cancel() uses to end that
 * prompt.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;

/**
 * Asks the system for a fingerprint with its own prompt and passes the outcome to authCallback;
 * the prompt's cancel button is reported to cancelListener.
 */
public class FingerprintHandler {

    public interface AuthCallback {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded();
    }

    public interface CancelListener {
        void onDialogCancelled();
    }

    /**
     * Package-visible, not private, so code in this package holding the handler can reach the two
     * listeners.
     */
    final AuthCallback authCallback;
    final CancelListener cancelListener;
    private CancellationSignal cancellation;

    public FingerprintHandler(AuthCallback authCallback, CancelListener cancelListener) {
        this.authCallback = authCallback;
        this.cancelListener = cancelListener;
    }

    /**
     * BiometricPrompt exists only from API 28, so callers must check the version first.
     */
    @RequiresApi(28)
    public void authenticate(Context context, String title, String cancelText) {
        // A fresh signal per prompt, since one that was cancelled cannot be reused; cancel() then
        // targets the latest prompt.
        cancellation = new CancellationSignal();
        new BiometricPrompt.Builder(context)
                .setTitle(title)
                .setNegativeButton(cancelText, context.getMainExecutor(), new FingerprintCancelListener(this))
                .build()
                .authenticate(cancellation, context.getMainExecutor(), new FingerprintAuthCallback(this));
    }

    public void cancel() {
        // Does nothing if authenticate was never called.
        if (cancellation != null)
            cancellation.cancel();
    }
}
