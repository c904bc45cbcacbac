/*
 * Chrome client for the SSO apps web view. It mirrors page load progress into the owner's progress
 * bar and hides the bar at 100. It falls back to Google login when the page title signals a
 * missing page.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SsoAppsWebChromeClient extends WebChromeClient {
   final SSOAppsWebView.WebSetupTask owner;

   SsoAppsWebChromeClient(SSOAppsWebView.WebSetupTask owner) {
      this.owner = owner;
   }

   public void onProgressChanged(WebView view, int progress) {
      owner.outer.progressBar.setProgress(progress);
      // The bar is hidden only at exactly 100. Earlier values just move the progress.
      if(progress == 100) {
         owner.outer.progressBar.setVisibility(View.INVISIBLE);
      }

   }

   public void onReceivedTitle(WebView view, String title) {
      Log.d(owner.outer.logTag, " title " + title);
      // The check is a case-sensitive substring match on the title, so other wordings of an error
      // page don't trigger the fallback.
      if(title.contains("404 error") || title.contains("Page doesn't exist")) {
         SSOAppsWebView.openGoogleLogin(owner.outer);
      }

   }

}
