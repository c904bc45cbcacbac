/*
 * Declares callbacks for an authentication error with its code and text, a failure and a success.
 */
package com.ms.engage.callback;

public interface BiometricsAuthentication {
    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationSucceeded();
}
