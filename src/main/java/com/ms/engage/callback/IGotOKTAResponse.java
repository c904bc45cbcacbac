/*
 * Callbacks for an OKTA exchange: a response or error message, the MFA parsing result, and showing
 * or hiding a progress dialog by id.
 */
package com.ms.engage.callback;

public interface IGotOKTAResponse {
    void gotOKTAResponse(String errorMsg, String response);

    void mfaParsing(boolean isConfigured, String response);

    void presentProgressDialog(int id);

    void hideProgressDialog(int id);
}
