/*
 * WebViewClient that decides, for each navigation in the BaseWebView screen, whether a URL renders
 * in the same WebView, is handed to another activity or app, or closes the screen. Apart from
 * loadingState it keeps no page state of its own; the flags it reads and sets (pageLoading,
 * forceOpenUrl, forceHeaderBack, isActivityPerformed, pendingTitle, baseURL) live on host.webView.
 * When shouldOverrideUrlLoading loads a URL itself it sets pageLoading, and onPageStarted reads
 * that flag before clearing it, so an in-place load goes straight to rendering while other starts
 * pass through the routing checks. onPageFinished ends the progress display and flushes cookies,
 * and onReceivedError hands unsupported schemes to an external app.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

class BaseWebViewClient extends WebViewClient {
    /**
     * Whatever 0 signal -> PAGE_STARTED (And he being under process)
     * 1 signal -> PAGE_FINISHED (The process is done)
     */
    private int loadingState;
    /**
     * Owning init task; every page flag this client reads or changes is on host.webView, so the
     * activity and this client share that state.
     */
    final BaseWebView.WebViewInitTask host;
    /**
     * Settings of the hosted WebView; onPageStarted switches overview mode and wide viewport for
     * each URL before the page renders.
     */
    final WebSettings settings;

    BaseWebViewClient(BaseWebView.WebViewInitTask host, WebSettings settings) {
        this.host = host;
        this.settings = settings;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // loadingState is 0 after a start this client let render, so this body runs once per such
        // load; later finish callbacks are ignored until a new start sets it back to 0.
        if (loadingState != 1) {
            // Forces the bar to full, whatever progress was last reported.
            host.webView.progressBar.setProgress(100);


            // To stop displaying loading
            loadingState = 1;

            // Pages opened with isLHSMenu set the shared static BaseWebView.isdashboard flag once
            // they finish loading.
            if (host.webView.isLHSMenu)
                BaseWebView.isdashboard = true;

            // Writes the cookies the page set to persistent storage, so the session survives the
            // process being stopped.
            CookieManager.getInstance().flush();
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("BaseWebView", "onPageStarted url - " + url);
        // Both HTTP and HTTPS
        if (url.startsWith("https://") || url.startsWith("http://")) {
            // Keeps the latest web URL; non-web schemes are not stored, so pendingTitle stays on
            // the last http(s) page.
            host.webView.pendingTitle = url;
        }

        // Must be read before pageLoading is cleared below; it is true when
        // shouldOverrideUrlLoading has just loaded this URL itself without forceOpenUrl.
        boolean loadInPlace = !host.webView.forceOpenUrl && host.webView.pageLoading;
        // With forceOpenUrl set, pageLoading survives every start except the one for baseURL
        // (compared case-insensitively), so pages reached after a forced open keep rendering in
        // place; without it, each start clears the flag.
        if (host.webView.forceOpenUrl) {
            if (host.webView.baseURL != null  && host.webView.baseURL.equalsIgnoreCase(url))
                host.webView.pageLoading = false;
        } else
            host.webView.pageLoading = false;

        // App-scheme links that reach this method without going through shouldOverrideUrlLoading,
        // such as redirects, are sent to MAIntentChooserActivity, and this screen is torn down.
        if (url.startsWith("mangoapps://")) {
            host.webView.mWebView.stopLoading();
            Intent intent = new Intent(host.webView.activityRef.get(), MAIntentChooserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("key", host.webView.key);
            if(host.webView.fromCustomLanding) {
                intent.putExtra("fromCustomLanding", host.webView.fromCustomLanding);
            }
            if (host.webView.baseURL.lastIndexOf('/') != -1)
                Cache.tempProjectName = host.webView.baseURL.substring(
                        host.webView.baseURL.lastIndexOf('/') + 1, host.webView.baseURL.length());
            host.webView.startActivity(intent);

            host.webView.mWebView.destroy();
            // isActivityPerformed is set together with finish or startActivity on each route that
            // leaves this screen for another activity.
            host.webView.isActivityPerformed = true;
            host.webView.finish();
            return;
        }

        // In that app variant, three specific scheduling pages get overview mode and a wide
        // viewport so they load zoomed out to fit; every other URL resets both settings, so they
        // never carry over to the next page.
        if (host.webView.getResources().getBoolean(R.bool.isTeamHealthApp) &&
                (url.equalsIgnoreCase("https://scheduling.example/TangierWeb/default.aspx") ||
                        url.equalsIgnoreCase("https://scheduling.example/TangierWeb/provider/ProvCalendar.aspx") ||
                        url.equalsIgnoreCase("https://scheduling.example/TangierWeb/admin/AdminCalendar.aspx"))) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

        } else {
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(false);
        }

        // In-place loads render directly and skip all of the routing checks below; the variant
        // flagged by the same boolean resource never takes this shortcut.
        if ((host.webView.pageLoading || loadInPlace) && !host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
            super.onPageStarted(view, url, favicon);
            // Arms onPageFinished for this load.
            loadingState = 0;
            host.webView.progressBar.setVisibility(View.VISIBLE);
            return;
        }

        // Document callback URLs carry the attachment in their query string; loading stops, and
        // the file is opened or downloaded instead of being rendered.
        if (url.contains("document_received")) {
            host.webView.mWebView.stopLoading();
            HashMap<String, String> urlMap = Utility.getURLQueryMap(url);
            Attachment attachment = Utility.createAttachmentFromURLMap(urlMap, host.webView.feedID);
            Intent intent;
            // If images cannot be shown, only an alert appears and no activity starts.
            if (!Utility.canShowImage(host.webView.activityRef.get())) {
                UiUtility.showAlertDialog(host.webView.activityRef.get(), host.webView.getString(R.string.str_not_logged_into_box),
                        host.webView.getString(R.string.str_not_configured));
                return;
            } else if (Utility.isBoxStorageEnabled(host.webView.activityRef.get())) {
                Log.d(" ", " URL to Download " + attachment.url);
                intent = new Intent(host.webView.activityRef.get(), MAWebView.class);
                intent.putExtra("url", "https://" + Engage.domain + "."
                        + Engage.url + "/mobile/files/box_viewer?file_id=" + attachment.id);
                intent.putExtra("title", attachment.name);
            } else {
                // Attachments whose URL already has a "&path=" parameter go straight to an
                // external viewer; all others go through the download view tied to the cached
                // feed.
                if (attachment.url.contains("&path=")) {
                    Log.d(" BaseWebView ", " URL to Download " + attachment.url);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.url));
                } else {
                    Feed feed = FeedsCache.getInstance().getFeed(host.webView.feedID);
                    Utility.createDownloadView(feed, attachment, host.webView.activityRef.get(), host.webView.mHandler, host.webView.feedID);
                    return;
                }
            }
            host.webView.isActivityPerformed = true;
            host.webView.startActivity(intent);
            return;

        } else if (Utility.isManngoAppsURL(url, false) || (!url.contains("/mobile/pages/dashboard") &&
                host.webView.baseURL.contains("/mobile/pages/dashboard"))) {
            host.webView.mWebView.stopLoading();

            // A screen opened from the menu drawer closes itself; otherwise it stays open beneath
            // the opened link.
            if (host.webView.getIntent() != null && host.webView.getIntent().hasExtra("from_menu_drawer")) {
                host.webView.isActivityPerformed = true;
                host.webView.finish();
            }
            Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.putExtra("key", host.webView.key);
            LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(host.webView.activityRef.get(), intent);
            linkifyWithMangoApps.handleLinkifyText();

            return;
        }

        if (url.endsWith("?exit=true") || url.endsWith("&exit=true")) {
            host.webView.mWebView.stopLoading();
            url = url.substring(0, url.contains("?exit=true") ? url.lastIndexOf("?exit=true") : url.lastIndexOf("&exit=true"));
            host.webView.isActivityPerformed = true;
            host.webView.finish();

            // A failure to start the external viewer is only logged, because the screen is already
            // finishing.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                host.webView.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // In the variant, login pages are not passed on to super; a URL that starts with the
        // stored login-provider prefix starts BaseWebView's static login helper.
        if (url.contains("/login/login.htm") && host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
            SharedPreferences spf = PulsePreferencesUtility.INSTANCE.get(host.webView.activityRef.get());

            if (url.startsWith(spf.getString("OKTA_URL", ""))) {
                BaseWebView.loginWithOkta(host.webView);
            }
            return;
        }

        // The open_in_app_browser setting, which defaults to the openInAppBrowser resource,
        // chooses a custom tab for outside links.
        boolean isOpenInBrowser = SettingPreferencesUtility.INSTANCE.get(host.webView.activityRef.get()).getBoolean("open_in_app_browser", host.webView.getResources().getBoolean(R.bool.openInAppBrowser));
        boolean isPublicTokURL = false;
        boolean exLinkFlag = true;

        // External launch links are always kept in this WebView. One-time-password links, and
        // screens opened with FROM_EXT_LINK, clear exLinkFlag; this stops the own-domain rule
        // below from keeping them and skips the custom tab and social-link handling.
        if (url.contains("external/") && url.contains("/launch")) {
            isPublicTokURL = true;
        } else if (url.contains("otp") && url.contains("email_id") && url.contains("domain_key") || host.webView.getIntent().getExtras().getBoolean("FROM_EXT_LINK")) {
            exLinkFlag = false;
        }

        // The page is kept in place when hosted by DashboardWebView, when a forcing boolean
        // resource is set, for own-domain links with exLinkFlag, for launch links, or when opened
        // as a fallback; anything else leaves this screen.
        if (host.webView.activityRef.get() instanceof DashboardWebView || host.webView.getResources().getBoolean(R.bool.forceOpenInAppBrowser) || host.webView.getResources().getBoolean(R.bool.isAlteon) ||
                (url.contains(Engage.domain + "." + Engage.url) && exLinkFlag) || isPublicTokURL || host.webView.getResources().getBoolean(R.bool.isAlteon) || host.webView.fromFallBack) {

            super.onPageStarted(view, url, favicon);
            loadingState = 0;
            host.webView.progressBar.setVisibility(View.VISIBLE);
        } else {
            // After a custom tab or social-link intent, control falls through to stop loading and
            // close this screen.
            if (isOpenInBrowser && exLinkFlag) {
                UiUtility.openCustomTab(host.webView.activityRef.get(), url);
            } else {
                try {
                    if (exLinkFlag && Utility.isFacebookURL(url)) {
                        Utility.getFacebookIntent(url, host.webView.activityRef.get());
                    } else {
                        String modifiedURL = url.trim();
                        if (!URLUtil.isValidUrl(url.trim())) {
                            modifiedURL = URLUtil.guessUrl(url.trim());
                        }
                        Log.d("showCustomTab: ", modifiedURL);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(modifiedURL));
                        ((BaseWebView) host.webView.activityRef.get()).isActivityPerformed = true;
                        host.webView.startActivity(intent);
                        host.webView.mWebView.stopLoading();
                        host.webView.finish();
                        return;
                    }
                } catch (Exception e) {
                    super.onPageStarted(view, url, favicon);
                    loadingState = 0;

                    host.webView.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Every path in this branch that did not return ends here: loading stops and the
            // screen closes.
            host.webView.mWebView.stopLoading();
            host.webView.isActivityPerformed = true;
            host.webView.finish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d("BaseWebView", "errorCode - " + failingUrl);
        Log.d("BaseWebView", "errorCode - " + host.webView.pendingTitle);
        Log.d("BaseWebView", "errorCode - " + errorCode + " description " + description);

        // The URL is handed to an external app,
        // using the last web URL seen in onPageStarted, or baseURL if none was seen.
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || (description != null && description
                .contains("ERR_UNKNOWN_URL_SCHEME"))) {
            try {
                if (host.webView.pendingTitle == null || host.webView.pendingTitle.isEmpty())
                    host.webView.pendingTitle = host.webView.baseURL;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(host.webView.pendingTitle));

                host.webView.isActivityPerformed = true;
                host.webView.startActivity(intent);
                host.webView.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // resumed is set after every reported error, including the ones handed off above.
        host.webView.resumed = true;

        // The variant shows no toast; every other build briefly shows the error description.
        if (!host.webView.getResources().getBoolean(R.bool.isTeamHealthApp))
            MAToast.makeText(host.webView.getApplicationContext(), description , Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("BaseWebView", "shouldOverrideUrlLoading url - " + url);
        // Each branch that returns true has already dealt with the URL, so WebView does not load
        // it; returning false lets WebView load it normally.
        if (url.startsWith("mangoapps://")) {

            host.webView.mWebView.stopLoading();
            Intent intent = new Intent(host.webView.activityRef.get(), MAIntentChooserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("key", host.webView.key);
            if(host.webView.fromCustomLanding) {
                intent.putExtra("fromCustomLanding", host.webView.fromCustomLanding);
            }
            // Unlike the same handoff in onPageStarted, this one also records the baseURL-to-url
            // pair in Cache.shourtcutUrlMap before leaving.
            Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
            if (host.webView.baseURL.lastIndexOf('/') != -1)
                Cache.tempProjectName = host.webView.baseURL.substring(
                        host.webView.baseURL.lastIndexOf('/') + 1, host.webView.baseURL.length());
            host.webView.startActivity(intent);

            host.webView.mWebView.destroy();
            host.webView.isActivityPerformed = true;
            host.webView.finish();
            return true;

        } else if (url.startsWith("tel:")) {
            // Phone links open the dialer only when a TelephonyManager is available; without one,
            // control reaches the final return false.
            host.webView.mWebView.stopLoading();
            TelephonyManager tm = (TelephonyManager) host.webView.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                host.webView.isActivityPerformed = true;
                host.webView.startActivity(intent);
                return true;
            }
        } else if (url.startsWith("mailto:")) {
            host.webView.mWebView.stopLoading();
            String recipientEmail = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
            Intent intent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 narrows the chooser to mail apps.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(recipientEmail)});
            // Subject and body are read from the query map only when either word appears in the
            // URL; each is URL-decoded, and a missing one becomes an empty string.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> urlQueryMap = Utility.getURLQueryMap(url);
                intent.putExtra(Intent.EXTRA_SUBJECT, urlQueryMap.get("subject") != null ? UrlUtils.urlDecode(urlQueryMap.get("subject")) : "");
                intent.putExtra(Intent.EXTRA_TEXT, urlQueryMap.get("body") != null ? UrlUtils.urlDecode(urlQueryMap.get("body")) : "");
            }
            host.webView.isActivityPerformed = true;
            host.webView.startActivity(intent);
            return true;
        } else if (!host.webView.forceOpenUrl && (host.webView.getResources().getBoolean(R.bool.isTeamHealthApp) || !host.webView.pageLoading)) {
            if (Utility.isTrackerLink(url)) {

                host.webView.mWebView.stopLoading();

                // A tracker link equal to baseURL is reloaded here, with share and data paths
                // rewritten to their mobile forms. The exception is a ?row_id= link inside a
                // TrackerDetailsWebView whose originalUrl is a share URL or whose tracker id is
                // valid; that link, like every other tracker link, goes to handleTrackerUrl.
                if (url.equalsIgnoreCase(host.webView.baseURL) &&
                        (!url.contains("?row_id=") || !(host.webView.activityRef.get() instanceof TrackerDetailsWebView)
                                || (!host.webView.originalUrl.contains("/tracker/share/") && !((TrackerDetailsWebView) host.webView.activityRef.get()).isValidTrackerID()))) {
                    if (url.contains("/tracker/share/"))
                        url = url.replace("/tracker/share/", "/mobile/v2/trackers/share/");
                    else if( url.contains("/user/v2/tracker/data"))
                        url = url.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");

                    host.webView.mWebView.loadUrl(url);
                } else {
                    host.webView.handleTrackerUrl(url);
                }
                return true;

            } else if (Utility.isManngoAppsURL(url, false) || (!url.contains("/mobile/pages/dashboard") &&
                    host.webView.baseURL.contains("/mobile/pages/dashboard"))) {
                host.webView.mWebView.stopLoading();

                // This is the same handoff as in onPageStarted, except that a drawer-opened search
                // page stays open.
                if (host.webView.getIntent() != null && host.webView.getIntent().hasExtra("from_menu_drawer") &&
                        !host.webView.baseURL.contains("/mobile/search/index")) {
                    host.webView.isActivityPerformed = true;
                    host.webView.finish();
                }
                Cache.shourtcutUrlMap.put(host.webView.baseURL, url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.putExtra("key", host.webView.key);
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(host.webView.activityRef.get(), intent);
                linkifyWithMangoApps.handleLinkifyText();

                return true;
            } else if (url.contains("/login/login.htm") && host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
                SharedPreferences spf = PulsePreferencesUtility.INSTANCE.get(host.webView.activityRef.get());
                if (url.startsWith(spf.getString("OKTA_URL", "")))
                    return BaseWebView.loginWithOkta(host.webView);
                else {
                    view.loadUrl(url);
                    return false;
                }
            } else if (host.webView.forceHeaderBack && !host.webView.baseURL.contains("/mobile/search/index")) {
                if (host.webView.baseURL.contains("/mobile/search/index")) {
                    host.webView.mWebView.stopLoading();
                    Intent intent = new Intent(host.webView.activityRef.get(), BaseWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("headertitle", "");
                    intent.putExtra("forceHeaderBack", true);
                    ((BaseWebView) host.webView.activityRef.get()).isActivityPerformed = true;
                    host.webView.startActivity(intent);
                    return true;
                } else {
                    // Loads the URL in this WebView and sets pageLoading, so the next
                    // onPageStarted renders it without routing.
                    view.loadUrl(url);
                    host.webView.pageLoading = true;
                    return true;
                }
            } else
                host.webView.pageLoading = false;

            // pageLoading has just been cleared, so WebView loads the URL itself and onPageStarted
            // then applies its full routing.
            return false;

        } else {
            host.webView.mWebView.stopLoading();

            // Under forceOpenUrl, reaching a /mobile/pages/ URL on the app's own host ends the
            // forced view: Cache.forceRefreshWebView is set, the flag is cleared and the screen
            // closes.
            if (host.webView.forceOpenUrl && url.contains(Engage.domain + "." + Engage.url + "/mobile/pages/")) {
                Cache.forceRefreshWebView = true;
                host.webView.forceOpenUrl = false;
                host.webView.isActivityPerformed = true;
                host.webView.finish();
            } else {
                // Otherwise the URL loads in place with pageLoading set; forceHeaderBack also
                // turns on forceOpenUrl, so later navigations keep coming to this branch.
                view.loadUrl(url);
                host.webView.pageLoading = true;
                if (host.webView.forceHeaderBack) {
                    host.webView.forceOpenUrl = true;
                }
            }
            return true;
        }
        return false;
    }
}
