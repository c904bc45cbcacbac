/*
 * WebViewClient that drives a LinkedIn sign-in page and watches each page start for the redirect
 * to the app's callback URL. On a redirect carrying a code, it exchanges the code for an access
 * token and either stores it and starts contact retrieval, or clears the stored LinkedIn
 * credentials and finishes the activity with RESULT_CANCELED. Progress dialog handling is split
 * across onPageStarted, which shows the dialog, and onPageFinished, which hides it. The pageState
 * field tells onPageFinished whether a redirect was just handled.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

class LinkedinWebViewClient extends WebViewClient {
    final LinkedinWebView.LinkedinLoginTask webViewHolder;
    /**
     * Reset to 0 on every page start and set to 1 once the redirect branch runs, including its
     * failure path; onPageFinished only dismisses the dialog while it is still 0.
     */
    private int pageState;

    LinkedinWebViewClient(LinkedinWebView.LinkedinLoginTask holder) {
        webViewHolder = holder;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        // Without a network the load is stopped and the activity is told to report it, so no
        // dialog is shown and no redirect is handled.
        if(Utility.isNetworkAvailable(LinkedinWebView._instance.get()))
        {
            super.onPageStarted(view, url, favicon);
            pageState = 0;


            // The show is posted to the activity's handler and re-checks that the activity is
            // alive, because the activity may have finished by the time the posted task runs.
            if (webViewHolder.linkedinWebView.progressDialog == null || !webViewHolder.linkedinWebView.progressDialog.isShowing()) {

                webViewHolder.linkedinWebView.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LinkedinWebView._instance != null && UiUtility.isActivityAlive(LinkedinWebView._instance.get()))
                            LinkedinWebView.showProgressDialog2(webViewHolder.linkedinWebView);
                    }
                });
            }
            if (url.startsWith("http://app.example/")) {
                // Handle the OAuth redirect: exchange the code for an access token, or give up on error
                try {
                    LinkedinWebView linkedinWebView;
                    // A redirect with neither "code=" nor "error=" does nothing here, but still
                    // sets pageState to 1.
                    if (url.indexOf("code=") != -1) {
                        String code = Uri.parse(url).getQueryParameter("code");
                        AccessTokenWebService service = new AccessTokenWebService(LinkedinWebView._instance.get(),
                                webViewHolder.linkedinWebView.getAccessUrl(code));
                        view.setVisibility(View.VISIBLE);
                        view.loadData("Please Wait...", "text/html", "utf-8");
                        // The token exchange returns its result directly, so this callback waits
                        // for the request before deciding; a null or blank token counts as
                        // failure.
                        String accessToken = service.execute();
                        if (accessToken != null && accessToken.trim().length() != 0) {
                            webViewHolder.linkedinWebView.storeAccessToken(accessToken);
                            new RetreiveLinkedInContactsTask(LinkedinWebView._instance.get(), true, true).execute();
                        } else {
                            // On a failed exchange, stored credentials are cleared so the next
                            // attempt starts a fresh sign-in.
                            SharedPreferencesCredentialStore.getInstance(webViewHolder.linkedinWebView.sharedPreferences).clearLinkedInCredentials();
                            webViewHolder.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                            linkedinWebView = webViewHolder.linkedinWebView;
                            linkedinWebView.isActivityPerformed = true;
                            linkedinWebView.finish();
                        }
                    } else if (url.indexOf("error=") != -1) {
                        SharedPreferencesCredentialStore.getInstance(webViewHolder.linkedinWebView.sharedPreferences).clearLinkedInCredentials();
                        webViewHolder.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                        linkedinWebView = webViewHolder.linkedinWebView;
                        linkedinWebView.isActivityPerformed = true;
                        linkedinWebView.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (webViewHolder.linkedinWebView.progressDialog != null)
                            webViewHolder.linkedinWebView.progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    webViewHolder.linkedinWebView.setResult(Activity.RESULT_CANCELED);
                    webViewHolder.linkedinWebView.isActivityPerformed = true;
                    webViewHolder.linkedinWebView.finish();
                }
                pageState = 1;
            }
        }
        else
        {
            view.stopLoading();
            String message = "";
            webViewHolder.linkedinWebView.handleNoNetworkMessage(message);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url){


       if(Utility.isNetworkAvailable(LinkedinWebView._instance.get())) {
           // Pages that went through redirect handling keep their dialog, since that path either
           // finishes the activity or moves on to contact retrieval.
           if (pageState == 0) {
               try {
                   if (webViewHolder.linkedinWebView.progressDialog != null) {
                       webViewHolder.linkedinWebView.progressDialog.dismiss();
                       LinkedinWebView.access$13200(webViewHolder.linkedinWebView, null);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }

       }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        super.onReceivedError(view, errorCode, description, failingUrl);

        Log.e(webViewHolder.linkedinWebView.logTag, "ERR"+errorCode+":"+description);
    }

    /**
     * Returning false lets the WebView load every URL itself, so the callback redirect still
     * reaches onPageStarted.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        return false;
    }
}
