// Stand-in for the LinkedIn sign-in page (a sign-in service, not rebuilt): the web view shows a
// local page saying that LinkedIn sign-in is not available, whose link is the sign-in's error
// redirect, so LinkedinWebViewClient clears the credentials and the screen ends with
// RESULT_CANCELED.
package com.ms.engage.invitecontacts;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.ms.engage.R;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class LinkedinWebView extends EngageBaseActivity {
    static WeakReference<LinkedinWebView> _instance;
    static final String STAND_IN_PAGE = "<html><body><p>LinkedIn sign-in is not available in this build.</p>"
            + "<p><a href=\"http://app.example/?error=sign_in_unavailable\">Close</a></p></body></html>";

    final String logTag = "LinkedinWebView";
    Dialog progressDialog;
    SharedPreferences sharedPreferences;
    private WebView webView;

    /** Holds the screen for the web view client. */
    static class LinkedinLoginTask {
        final LinkedinWebView linkedinWebView;

        LinkedinLoginTask(LinkedinWebView linkedinWebView) {
            this.linkedinWebView = linkedinWebView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        sharedPreferences = SettingPreferencesUtility.INSTANCE.get(this);
        webView = new WebView(this);
        webView.setWebViewClient(new LinkedinWebViewClient(new LinkedinLoginTask(this)));
        setContentView(webView);
        webView.loadDataWithBaseURL(null, STAND_IN_PAGE, "text/html", "utf-8", null);
    }

    static void showProgressDialog2(LinkedinWebView activity) {
        if (activity.progressDialog == null)
            activity.progressDialog = new CustomProgressDialog(activity, R.layout.progress_component_layout);
        activity.progressDialog.show();
    }

    static void access$13200(LinkedinWebView activity, Dialog dialog) {
        activity.progressDialog = dialog;
    }

    /** The token request for a sign-in code; the stand-in token service takes the code as it is. */
    String getAccessUrl(String code) {
        return code;
    }

    void storeAccessToken(String token) {
        SharedPreferencesCredentialStore.getInstance(sharedPreferences).storeLinkedInToken(token);
    }

    @Override
    public void finish() {
        if (webView != null)
            webView.stopLoading();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.finish();
    }
}
